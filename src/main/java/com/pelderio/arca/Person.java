package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import netscape.ldap.LDAPEntry;

/**
 * ARCA Person.
 */
public class Person extends ARCAObject
{
    /**
     * The fields below are lazy caches in which null means not yet computed. The change callbacks
     * reset them to null so the next read reloads them from the entry.
     */
    private PersonSuperDomain           personSuperDomain;
    private String                      ipnValue;
    private String[]                    preferredLanguagesArray;
    private AccountInfo                 accountInfo;
    
    protected Person(ARCAContextManager mgr, LDAPEntry ldapEntry)
    {
        super(mgr, ldapEntry);
    }
    
    
    /**
     * Réinitialise le cache des informations de compte.
     */
    protected void accountInfoChanged()
    {
        accountInfo = null;
    }
    
    
    /**
     * Appelé lors de la modification d'un attribut.<br>
     * Réalise la mise à jour des attributs internes de l'objet.
     */
    @Override
    protected void attributeChanged(ARCAAttributeName attributeName)
    {
        super.attributeChanged(attributeName);
        // Only the attribute named as IPN in PersonSchemaInfo clears the cached IPN, so a change
        // of that name in the schema changes which edits invalidate it.
        if(attributeName.equals(mgr.getObjectSchemaInfoManager().getPersonSchemaInfo().getIPNAttributeName()))
            ipnValue = null;
        if(attributeName.equals(ARCAAttributeName.ATT_PREFERREDLANGUAGE))
            preferredLanguagesArray = null;
        accountInfo = null;
    }
    
    
    
    /**
     * Retourne les informations relatives à la gestion du compte de l'utilisateur.
     */
    public AccountInfo getAccountInfo()
    {
        if(accountInfo == null)
            this.accountInfo = mgr.getAccountInfoFactory().getAccountInfo(this);
        return accountInfo;
    }
    
    
    /**
     * Retourne le premier code langue de la liste préférentielle des langues de l'utilisateur.
     * @return le code langue.<br>Ou <strong>null</strong> si pas de langue préférentielle
     */
    public String getFirstLanguage()
    {
        String[] preferredLanguages = getPreferredLanguages();
        if(preferredLanguages == null)
            return null;
        // getPreferredLanguages returns null instead of an empty array, so index 0 always exists
        // here.
        return preferredLanguages[0];
    }
    
    
    
    /**
     * Retourne l'information de l'IPN.<br>
     * Lecture de l'attribut dont le nom est défini dans PersonSchemaInfo.
     */
    public String getIPN()
    {
        if(ipnValue == null)
        {
            ipnValue = getStringAttribute(mgr.getObjectSchemaInfoManager().getPersonSchemaInfo().getIPNAttributeName());
        }
        return ipnValue;
    }
    
    
    
    /**
     * Définition de l'attribut <strong>PersonSuperDomain</strong>.
     */
    void setPersonSuperDomain(PersonSuperDomain personSuperDomain)
    {
        this.personSuperDomain = personSuperDomain;
    }
    
    
    
    /**
     * Accesseur à l'attribut <strong>PersonSuperDomain</strong>.
     * @return l'objet <strong>PersonSuperDomain</strong>, <strong>null</strong> s'il n'a pas été défini
     */
    public PersonSuperDomain getPersonSuperDomain()
    {
        return personSuperDomain;
    }
    
    
    /**
     * Accesseur à l'Id de <strong>PersonSuperDomain</strong>.<br>
     * @return l'ID du <strong>PersonSuperDomain</strong>
     */
    public int getPersonSuperDomainID()
    {
        // setPersonSuperDomain must have been called first; a null field raises
        // NullPointerException here.
        return personSuperDomain.getID();
    }
    
        
    
    /**
     * Retourne la liste ordonnée des codes langues préférentiels de l'utilisateur.
     * @return un tableau de String (les codes langues, dont le premier est le plus préférentiel).<br>Ou <strong>null</strong> si pas de langue préférentielle
     */
    public String[] getPreferredLanguages()
    {
        if(preferredLanguagesArray == null)
        {
            String preferredLanguage = getStringAttribute(ARCAAttributeName.ATT_PREFERREDLANGUAGE);
            // An empty attribute is cached as EMPTY_STRING_ARRAY rather than null, so the
            // attribute is not read again on later calls.
            if(preferredLanguage.length() == 0)
            {
                preferredLanguagesArray = EMPTY_STRING_ARRAY;
            }
            else
            {
                // Codes are lowercased before being split on space and comma, so the case stored
                // in the directory is not kept.
                preferredLanguagesArray = ARCAUtil.tokenizeString(preferredLanguage.toLowerCase(), " ,");
            }
        }
        // An empty cached array is turned into null, so callers never receive a zero-length array.
        if(preferredLanguagesArray.length == 0)
            return null;
        return preferredLanguagesArray;
    }



    /**
     * Réalise la mise à jour des éléments de cache en cas d'une initialisation ou d'un rafraichissement de l'objet.
     */
    @Override
    protected void ldapEntryChanged()
    {
        super.ldapEntryChanged();
        // A new or refreshed entry clears all three caches, while attributeChanged clears the
        // account info and only the other cache tied to the changed attribute.
        ipnValue = null;
        preferredLanguagesArray = null;
        accountInfo = null;
    }
}
