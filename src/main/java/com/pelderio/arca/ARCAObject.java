package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.internal.RelationRule;
import com.pelderio.arca.types.ByteArray;
import com.pelderio.arca.types.CIS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;

/**
 * Classe générique pour représenter les entrées de l'annuaire.
 */
public abstract class ARCAObject implements Comparable {

    /** Préfixe utilisé pour les lang-XX subtypes. */
    private static final String LANG_PREFIXE = "lang-";

    /** Constante utilisée pour renvoyer une chaîne vide. */
    protected static final String EMPTY_STRING = new String();

    /** Constante utilisée pour renvoyer un tableau de chaînes vide. */
    protected static final String[] EMPTY_STRING_ARRAY = new String[0];

    /** Constante utilisée pour renvoyer un tableau d'ARCAIdentifier vide. */
    protected static final ARCAIdentifier[] EMPTY_ARCA_IDENTIFIER_ARRAY = new ARCAIdentifier[0];

    /** Constante utilisée pour renvoyer un CIS vide. */
    protected static final CIS EMPTY_CIS = new CIS();

    /** Constante utilisée pour renvoyer un tableau de CIS vide. */
    protected static final CIS[] EMPTY_CIS_ARRAY = new CIS[0];

    /** Gestionnaire de contexte. */
    protected ARCAContextManager mgr = null;

    /** Entrée LDAP modélisée. */
    private LDAPEntry entry = null;

    /** ARCAIdentifier de cet objet. */
    private ARCAIdentifier arcaId = null;

    /** Valeur de l'attribut "nom" de cet objet */
    protected String nameValue = null;

    /** Valeur de l'attribut "Nom Affichage" de cet objet. */
    protected String displayNameValue = null;

    /** Date de création de cet objet. */
    protected Date creationDate = null;

    /** Date de dernière modification de cet objet. */
    protected Date lastModificationDate = null;

    /**
     * Constructeur.
     * 
     * @param mgr
     *        gestionnaire de contexte.
     * @param entry
     *        entrée LDAP.
     */
    protected ARCAObject(ARCAContextManager mgr, LDAPEntry entry) {
        this.mgr = mgr;
        this.entry = entry;
    }

    /**
     * Prend en compte le changement de valeur d'un attribut.
     * 
     * @param attributeName
     *        nom de l'attribut modifié.
     */
    protected void attributeChanged(ARCAAttributeName attributeName) {

        // Each cache is cleared when one of its source attributes changes (the display name also
        // falls back to the name), and the next getter rereads it from the entry. The identifier is
        // never cleared here because it comes from the DN, not from an attribute.
        if (attributeName.equals(mgr.getObjectSchemaInfoManager().getCreationDateAttributeName()))
            creationDate = null;

        if (attributeName.equals(mgr.getObjectSchemaInfoManager().getLastModificationDateAttributeName()))
            lastModificationDate = null;

        // Name and display-name attributes are looked up per concrete class, so two subclasses can
        // use different attributes.
        ObjectSchemaInfo objectSchemaInfo = mgr.getObjectSchemaInfoManager().getObjectSchemaInfo(this.getClass());

        if (attributeName.equals(objectSchemaInfo.getNameAttributeName())) {
            nameValue = null;
            displayNameValue = null;
        }

        if (attributeName.equals(objectSchemaInfo.getDisplayNameAttributeName()))
            displayNameValue = null;
    }

    /**
     * Compare cet objet à un autre selon leur <em>nom d'affichage</em> (voir {@link #getDisplayName()}).
     * 
     * @param arcaEntry
     *        objet à comparer.
     * @return un entier strictement négatif, nul ou strictement positif selon que cet objet est inférieur, égal ou
     *         supérieur à {@code arcaEntry}.
     */
    private int compareTo(ARCAObject arcaEntry) {
        // The ordering uses the display name without regard to case, so "abc" and "ABC" compare as
        // 0. It is unrelated to equals, which compares identifiers, so compareTo can return 0 for
        // objects that are not equal. getDisplayName() never returns null.
        return this.getDisplayName().compareToIgnoreCase(arcaEntry.getDisplayName());
    }

    /**
     * Compare cet objet à un autre selon leur <em>nom d'affichage</em> (voir {@link #getDisplayName()}).
     * 
     * @param obj
     *        objet à comparer ; doit être une instance d'une sous-classe d'ARCAObject.
     * @return un entier strictement négatif, nul ou strictement positif selon que cet objet est inférieur, égal ou
     *         supérieur à {@code obj}.
     * @throws ClassCastException
     *         si {@code obj} ne représente pas une instance d'une sous-classe d'ARCAObject.
     */
    public int compareTo(Object obj) {
        // A non-ARCAObject argument throws ClassCastException. A null argument passes the cast and
        // then throws NullPointerException when its display name is read.
        return this.compareTo((ARCAObject) obj);
    }

    /**
     * Teste l'égalité self et 'obj' au moyen de leur {@link ARCAIdentifier}.
     * 
     * @param obj
     *        un {@code Object}.
     * @return {@code true} si 'obj' est une instance d'une sous-classe d'ARCAObject et que self et 'obj' ont le même
     *         {@link ARCAIdentifier} ; {@code false} sinon.
     */
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false. The concrete subclass is
        // not compared: two different subclasses with the same DN are equal.
        if (!(obj instanceof ARCAObject))
            return false;

        return this.getARCAIdentifier().equals(((ARCAObject) obj).getARCAIdentifier());
    }

    /**
     * Renvoie la première valeur non vide d'un tableau de chaînes (sans ses espaces extrêmes).
     * 
     * @param values
     *        un tableau de chaînes.
     * @return la première valeur non vide sans ses espaces extrêmes, ou <code>null</code> si le tableau est vide ou si
     *         aucune de ses valeurs n'est non vide.
     */
    private String filterFirstNotEmptyValue(String[] values) {

        if (values == null)
            return null;

        if (values.length == 0)
            return null;

        for (int n = 0; n < values.length; n++) {
            // Values are trimmed before testing: {"  ", " a "} gives "a".
            String value = values[n].trim();

            if (value.length() > 0)
                return value;
        }

        return null;
    }

    /**
     * Renvoie un tableau en filtrant les valeurs vides (et les espaces extrêmes) d'un tableau de chaînes.
     * 
     * @param values
     *        un tableau de chaînes (éventuellement {@code null} ou vide).
     * @return un tableau de chaînes sans valeurs vides, ou <code>null</code> si le tableau de chaîne d'entrée est
     *         <code>null</code>, vide, ou ne contient aucune valeur non vide (après suppression des espaces extrêmes).
     */
    private String[] filterStringArray(String[] values) {

        if (values == null)
            return null;

        if (values.length == 0)
            return null;

        // The capacity is an upper bound, since blank values are skipped.
        List list = new ArrayList(values.length);

        for (int n = 0; n < values.length; n++) {
            // Values {" x", "", " "} give {"x"}.
            String value = values[n].trim();

            if (value.length() > 0)
                list.add(value);
        }

        // null, not an empty array, lets callers tell "no usable value" apart and log it before
        // returning their own empty constant.
        if (list.size() == 0)
            return null;

        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Renvoie l'identifiant de cet objet.
     * 
     * @return l'identifiant.
     */
    public ARCAIdentifier getARCAIdentifier() {
        // Built from the DN on first use and then reused until setLDAPEntry clears it.
        if (this.arcaId == null)
            this.arcaId = new ARCAIdentifier(this.entry.getDN());

        return this.arcaId;
    }

    /**
     * Renvoie la valeur d'un attribut selon un nom d'attribut ARCA donné. L'attribut doit être mono-valué. La valeur est
     * convertie en ARCAIdentifier et celle-ci doit avoir au moins un RDN.
     * 
     * @param attributeName
     *        nom ARCA de l'attribut.
     * @return la valeur de l'attribut sous la forme d'un ARCAIdentifier, ou {@code null} si l'attribut est absent, si
     *         sa valeur est une chaîne vide, ou si sa valeur n'est pas un DN valide (i.e. que l'ARCAIdentifier ne
     *         contient aucun RDN).
     * @see #getStringAttribute(ARCAAttributeName)
     * @see #getARCAIndentifierAttributeArray(ARCAAttributeName)
     */
    protected ARCAIdentifier getARCAIndentifierAttribute(ARCAAttributeName attributeName) {
        // getStringAttribute returns the empty string, never null, for an absent, valueless or
        // blank-only attribute.
        String value = this.getStringAttribute(attributeName);
        if (value.length() == 0)
            return null;

        ARCAIdentifier id = new ARCAIdentifier(value);
        // An identifier with no RDN means the value could not be read as a DN. It is logged and
        // treated like an absent attribute.
        if (id.countRelativeIdentifiers() == 0) {
            ARCALogService.warning(new StringBuffer("ARCAObject.getARCAIndentifierAttribute() - Entry '").append(
                    this.getARCAIdentifier()).append("' - Attribute '").append(attributeName).append("' - Value '")
                    .append(value).append("' - Value is not a valid DN").toString());
            return null;
        }

        return id;
    }

    /**
     * Renvoie la valeur d'un attribut selon un nom d'attribut ARCA donné. La valeur est convertie en ARCAIdentifier et
     * celle-ci doit avoir au moins un RDN. Seules les valeurs non nulles et contenant au moins un RDN sont incluses dans
     * le tableau résultat.
     * 
     * @param attributeName
     *        nom ARCA de l'attribut.
     * @return un tableau (potentiellement vide) contenant la valeur de l'attribut sous la forme d'ARCAIdentifiers.
     * @see #getARCAIndentifierAttributeList(ARCAAttributeName)
     * @see #getARCAIndentifierAttributeSet(ARCAAttributeName)
     * @see #getARCAIndentifierAttribute(ARCAAttributeName)
     * @see #getStringAttributeArray(ARCAAttributeName)
     */
    protected ARCAIdentifier[] getARCAIndentifierAttributeArray(ARCAAttributeName attributeName) {
        // Every empty result shares one zero-length array.
        List list = this.getARCAIndentifierAttributeList(attributeName);

        if (list.size() == 0)
            return EMPTY_ARCA_IDENTIFIER_ARRAY;

        return (ARCAIdentifier[]) list.toArray(new ARCAIdentifier[list.size()]);
    }

    /**
     * Renvoie la valeur d'un attribut selon un nom d'attribut ARCA donné. La valeur est convertie en ARCAIdentifier et
     * celle-ci doit avoir au moins un RDN. Seules les valeurs non nulles et contenant au moins un RDN sont incluses dans
     * l'objet résultat.
     * 
     * @param attributeName
     *        nom ARCA de l'attribut.
     * @return une collection (potentiellement vide) contenant la valeur de l'attribut sous la forme d'ARCAIdentifiers.
     * @see #getARCAIndentifierAttributeArray(ARCAAttributeName)
     * @see #getARCAIndentifierAttributeSet(ARCAAttributeName)
     * @see #getARCAIndentifierAttribute(ARCAAttributeName)
     * @see #getStringAttributeArray(ARCAAttributeName)
     */
    protected List getARCAIndentifierAttributeList(ARCAAttributeName attributeName) {
        String[] values = this.getStringAttributeArray(attributeName);

        // Collections.EMPTY_LIST is immutable. Only a non-empty result is a new ArrayList that the
        // caller can modify.
        if (values.length == 0)
            return Collections.EMPTY_LIST;

        List list = new ArrayList(values.length);

        for (int n = 0; n < values.length; n++) {
            ARCAIdentifier id = new ARCAIdentifier(values[n]);
            // Unlike the single-valued variant, values that give no RDN are dropped here without
            // any log.
            if (id.countRelativeIdentifiers() > 0)
                list.add(id);
        }

        return list;
    }

    /**
     * Renvoie la valeur d'un attribut selon un nom d'attribut ARCA donné. La valeur est convertie en ARCAIdentifier et
     * celle-ci doit avoir au moins un RDN. Seules les valeurs non nulles et contenant au moins un RDN sont incluses dans
     * l'objet résultat.
     * 
     * @param attributeName
     *        nom ARCA de l'attribut.
     * @return un ensemble (potentiellement vide) contenant la valeur de l'attribut sous la forme d'ARCAIdentifiers.
     * @see #getARCAIndentifierAttributeArray(ARCAAttributeName)
     * @see #getARCAIndentifierAttributeList(ARCAAttributeName)
     * @see #getARCAIndentifierAttribute(ARCAAttributeName)
     * @see #getStringAttributeArray(ARCAAttributeName)
     */
    protected Set getARCAIndentifierAttributeSet(ARCAAttributeName attributeName) {
        String[] values = this.getStringAttributeArray(attributeName);

        // Collections.EMPTY_SET is immutable. Only a non-empty result is a new HashSet.
        if (values.length == 0)
            return Collections.EMPTY_SET;

        // Values whose identifiers are equal collapse into one entry.
        Set set = new HashSet(values.length);

        for (int n = 0; n < values.length; n++) {
            ARCAIdentifier id = new ARCAIdentifier(values[n]);
            if (id.countRelativeIdentifiers() > 0)
                set.add(id);
        }

        return set;
    }

    /**
     * Renvoie l'attribut de l'entrée LDAP selon un nom donné.
     * 
     * @param attributeName
     *        nom de l'attribut.
     * @return l'objet {@link LDAPAttribute} correspondant, ou <code>null</code> si l'entrée ne contient pas l'attribut.
     * @see #getAttributeSet()
     * @see #getAttribute(ARCAAttributeName, String)
     */
    private LDAPAttribute getAttribute(ARCAAttributeName attributeName) {
        return this.entry.getAttribute(attributeName.toString());
    }

    /**
     * Renvoie l'attribut de l'entrée LDAP selon un nom et un langage donnés.
     * 
     * @param attributeName
     *        nom de l'attribut.
     * @param lang
     *        langage utilisé pour la localisation.
     * @return l'objet {@link LDAPAttribute} correspondant, ou <code>null</code> si l'entrée ne contient pas l'attribut.
     * @see #getAttributeSet()
     * @see #getAttribute(ARCAAttributeName)
     */
    private LDAPAttribute getAttribute(ARCAAttributeName attributeName, String lang) {
        // The lookup key is the name, ';' and the language subtype: for a name rendering as "cn"
        // and lang "fr", the key is "cn;lang-fr".
        return this.entry.getAttribute(new StringBuffer(attributeName.toString()).append(';')
                .append(getLangSubType(lang)).toString());
    }

    /**
     * Renvoie l'ensemble des attributs de l'entrée LDAP.
     * 
     * @return un objet {@link LDAPAttributeSet}.
     * @see #getAttribute(ARCAAttributeName)
     * @see #getAttribute(ARCAAttributeName, String)
     */
    protected LDAPAttributeSet getAttributeSet() {
        // removeAttribute and setAttribute edit this set and then clear caches. Code that edits it
        // directly gets no cache reset.
        return this.entry.getAttributeSet();
    }

    /**
     * Renvoie la valeur de l'attribut (mono-valué) dont le nom logique est celui donné.
     * 
     * @param attributeName
     *        nom logique de l'attribut.
     * @return la première valeur, ou <code>null</code> si l'attribut n'existe pas ou n'a aucune valeur.
     */
    protected ByteArray getBinaryAttribute(ARCAAttributeName attributeName) {

        // Unlike the string getters, byte values are neither trimmed nor checked for emptiness.
        LDAPAttribute attribute = this.getAttribute(attributeName);
        if (attribute == null)
            return null;

        if (attribute.size() == 0) {
            return null;
        }

        // Extra values are logged at warning level and ignored; only the first value is returned.
        if (attribute.size() > 1) {
            ARCALogService.warning(new StringBuffer("ARCAObject.getBinaryAttribute() - Attribute '").append(
                    attributeName).append("' of entry '").append(this.getARCAIdentifier()).append("' has ").append(
                    attribute.size()).append(" values").toString());
        }

        byte[][] values = attribute.getByteValueArray();
        return new ByteArray(values[0]);
    }

    /**
     * Renvoie la valeur de l'attribut dont le nom logique est celui donné. L'attribut doit être mono-valué. La valeur
     * est convertie en CIS ; elle doit être non vide.
     * 
     * @param attributeName
     *        nom logique de l'attribut.
     * @return la valeur sous la forme d'un CIS, ou un CIS vide si l'attribut est absent de l'entrée ou s'il contient une
     *         chaîne vide.
     * @see #getStringAttribute(ARCAAttributeName)
     * @see #getCISAttributeSet(ARCAAttributeName)
     */
    protected CIS getCISAttribute(ARCAAttributeName attributeName) {
        // The same shared EMPTY_CIS instance is returned for every empty case.
        String value = this.getStringAttribute(attributeName);
        if (value.length() == 0)
            return EMPTY_CIS;

        return new CIS(value);
    }

    /**
     * Renvoie la valeur d'un attribut selon un nom d'attribut ARCA donné. La valeur est convertie en CIS et celui-ci
     * doit être non vide. Seules les valeurs non vides sont incluses dans l'ensemble résultat.
     * 
     * @param attributeName
     *        nom ARCA de l'attribut.
     * @return un ensemble potentiellement vide contenant la valeur de l'attribut sous la forme d'objets CIS.
     * @see #getCISAttribute(ARCAAttributeName)
     * @see #getStringAttributeList(ARCAAttributeName)
     * @see #getStringAttributeArray(ARCAAttributeName)
     */
    protected Set getCISAttributeSet(ARCAAttributeName attributeName) {
        // Values are not trimmed here; emptiness is decided by CIS.isEmpty(). An absent or
        // valueless attribute gives an empty set with no log, unlike the string getters.
        LDAPAttribute attribute = this.getAttribute(attributeName);

        if (attribute == null) {
            return Collections.EMPTY_SET;
        }

        if (attribute.size() == 0) {
            return Collections.EMPTY_SET;
        }

        String[] values = attribute.getStringValueArray();
        // Values with equal CIS collapse into one entry.
        Set set = new HashSet(values.length);

        for (int n = 0; n < values.length; n++) {
            CIS value = new CIS(values[n]);

            if (!value.isEmpty())
                set.add(value);
        }

        return set;
    }

    /**
     * Renvoie la date de création de cet objet. Cette méthode renvoie <code>null</code> si l'information ne peut être
     * obtenue.
     * 
     * @return la date de création de cet objet, ou <code>null</code> si elle ne peut pas être déterminée.
     */
    public Date getCreationDate() {
        // A null result is not distinguished from "not loaded yet". If the attribute is absent or
        // unparsable, every call reads and parses it again, and logs again.
        if (this.creationDate == null)
            this.creationDate = this.getDateAttribute(this.mgr.getObjectSchemaInfoManager()
                    .getCreationDateAttributeName());

        return this.creationDate;
    }

    /**
     * Renvoie la valeur de l'attribut (mono-valué) dont le nom logique est celui donné, interprétée comme une date
     * selon le format de date configuré. La méthode renvoie <code>null</code> si l'attribut n'existe pas, est vide ou
     * n'est pas convertible en date.
     * 
     * @param attributeName
     *        nom logique de l'attribut.
     * @return une date, ou <code>null</code> si l'attribut est absent, vide ou ne peut être convertie en date.
     */
    protected Date getDateAttribute(ARCAAttributeName attributeName) {

        String dateString = this.getStringAttribute(attributeName);

        // The empty string covers an absent attribute, one with no value, and one with only blank
        // values.
        if (dateString.length() == 0) {
            ARCALogService.info(new StringBuffer(this.getClass().getName()).append(".getDateAttribute() - DN : ")
                    .append(this.getARCAIdentifier()).append(" - AttributeName : ").append(attributeName).append(
                            " - Attribut absent de l'entrée").toString());
            return null;
        }

        try {
            // SimpleDateFormat keeps state while parsing, so a new one is built on every call
            // instead of being shared.
            SimpleDateFormat sdf = new SimpleDateFormat(mgr.getObjectSchemaInfoManager().getDatePattern());
            GregorianCalendar gcPwdExpTime = new GregorianCalendar(mgr.getObjectSchemaInfoManager().getTimeZone());
            // Parsing fills this calendar, so the configured time zone applies to any string that
            // has no zone field. The date is read from the calendar, not from the return value of
            // parse.
            sdf.setCalendar(gcPwdExpTime);
            // parse(String) only needs a match at the start of the text, so trailing characters
            // after a valid date are accepted. A string that does not match from its first
            // character raises ParseException.
            sdf.parse(dateString);
            return gcPwdExpTime.getTime();
        }
        catch (Exception exc) {
            ARCALogService.warning(new StringBuffer(this.getClass().getName()).append(".getDate() - DN : ").append(
                    this.getDN()).append(" - AttributeName : ").append(attributeName).append(" - DateString : ").append(
                    dateString).append(" - Exception : ").append(exc).toString());
        }

        return null;
    }

    /**
     * Renvoie le nom d'affichage de l'objet dans l'annuaire. Si la valeur du champ "nom affichage" n'existe pas, la
     * valeur du champ "nom" est utilisée.
     * 
     * @return le nom d'affichage.
     */
    public String getDisplayName() {

        // An empty display name falls back to getName(). The result may still be the empty string,
        // but it is non-null and is cached, so the lookup is not repeated.
        if (this.displayNameValue == null) {
            this.displayNameValue = this.getStringAttribute(this.mgr.getObjectSchemaInfoManager().getObjectSchemaInfo(
                    this.getClass()).getDisplayNameAttributeName());

            if (this.displayNameValue.length() == 0)
                this.displayNameValue = this.getName();
        }

        return this.displayNameValue;
    }

    /**
     * Renvoie le "Distinguished Name" de cet objet.
     * 
     * @return le "Distinguished Name".
     */
    protected String getDN() {
        return this.entry.getDN();
    }

    /**
     * Renvoie le subtype d'un attribut correspondant à un langage.
     * 
     * @param lang
     *        identifiant du langage (par exemple, "fr").
     * @return le subtype permettant de sélectionner un attribut pour ce langage (par exemple,
     *         "<code>lang-fr</code>").
     */
    private static String getLangSubType(String lang) {
        // "fr" gives "lang-fr". A null lang is appended as "null", giving "lang-null".
        return new StringBuffer(LANG_PREFIXE).append(lang).toString();
    }

    /**
     * Renvoie la date de dernière modification de cet objet.
     * 
     * @return la date de modification de cet objet, ou <code>null</code> si elle ne peut pas être déterminée.
     */
    public Date getLastModificationDate() {

        // Same rule as the creation date: a null result is never remembered, so a missing or bad
        // attribute is reread and logged on every call.
        if (this.lastModificationDate == null)
            this.lastModificationDate = this.getDateAttribute(this.mgr.getObjectSchemaInfoManager()
                    .getLastModificationDateAttributeName());

        return this.lastModificationDate;
    }

    /**
     * Renvoie la valeur de l'attribut spécial "date de dernière modification" pour cet objet. Le résultat est la chaîne
     * telle que stockée dans l'annuaire, et non une date telle que renvoyée par {@link #getLastModificationDate()}.
     * 
     * @return une chaîne donnant la date de dernière modification, ou une chaîne vide si l'attribut est absent.
     * @see #getLastModificationDate()
     */
    protected String getLastModificationDateStringValue() {
        // This returns the trimmed first non-blank value as stored, with no date parsing, or the
        // empty string.
        return this.getStringAttribute(this.mgr.getObjectSchemaInfoManager().getLastModificationDateAttributeName());
    }

    /**
     * Renvoie l'entrée LDAP modélisée par cet objet.
     * 
     * @return l'entrée LDAP correspondante.
     */
    protected LDAPEntry getLDAPEntry() {
        return this.entry;
    }

    /**
     * Renvoie le nom de cet objet dans l'annuaire.
     * 
     * @return le nom, ou une chaîne vide si l'attribut est absent.
     * @see #getDisplayName()
     */
    public String getName() {

        // The empty string returned for an absent attribute is non-null, so it is cached too. It
        // is only cleared by attributeChanged or ldapEntryChanged.
        if (this.nameValue == null)
            this.nameValue = this.getStringAttribute(this.mgr.getObjectSchemaInfoManager().getObjectSchemaInfo(
                    this.getClass()).getNameAttributeName());

        return this.nameValue;
    }

    /**
     * Renvoie la valeur d'un attribut selon un nom d'attribut ARCA donné. L'attribut doit être mono-valué. La valeur
     * doit avoir un contenu non vide.
     * 
     * @param attributeName
     *        nom ARCA de l'attribut.
     * @return la valeur de l'attribut, ou une chaîne vide si l'attribut est absent de l'entrée ou s'il contient une
     *         chaîne vide.
     * @see #getStringAttribute(ARCAAttributeName, String)
     * @see #getStringAttributeArray(ARCAAttributeName)
     */
    protected String getStringAttribute(ARCAAttributeName attributeName) {

        // Four outcomes: absent, no value, only blank values, or the first non-blank value
        // trimmed. The first three all return EMPTY_STRING, so callers test length(), not null.
        LDAPAttribute attribute = this.getAttribute(attributeName);

        if (attribute == null) {

            // The check avoids building the message when debug output is off, since a missing
            // attribute is a normal case.
            if (ARCALogService.isDebugEnabled())
                ARCALogService.debug(new StringBuffer("ARCAObject.getStringAttribute() - Entry '").append(
                        this.getARCAIdentifier()).append("' has no attribute '").append(attributeName).append("'")
                        .toString());

            return EMPTY_STRING;
        }

        if (attribute.size() == 0) {
            ARCALogService.warning(new StringBuffer("ARCAObject.getStringAttribute() - Attribute '").append(
                    attributeName).append("' of entry '").append(this.getARCAIdentifier()).append("' has no value")
                    .toString());

            return EMPTY_STRING;
        }

        // Extra values only get a notice; the first non-blank value is still used.
        if (attribute.size() > 1) {
            ARCALogService.notice(new StringBuffer("ARCAObject.getStringAttribute() - Attribute '").append(
                    attributeName).append("' of entry '").append(this.getARCAIdentifier()).append("' has ").append(
                    attribute.size()).append(" values").toString());
        }

        // Values {"", " Paris "} give "Paris".
        String value = this.filterFirstNotEmptyValue(attribute.getStringValueArray());
        if (value == null) {
            ARCALogService.warning(new StringBuffer("ARCAObject.getStringAttribute() - Attribute '").append(
                    attributeName).append("' of entry '").append(this.getARCAIdentifier()).append(
                    "' has no non-empty value").toString());

            return EMPTY_STRING;
        }

        return value;
    }

    /**
     * Renvoie la valeur localisée d'un attribut donné pour un nom de langue donné. Si l'attribut n'existe pas (ou s'il
     * n'a aucune valeur pour cette langue), la fonction renvoie la valeur <em>non localisée</em> obtenue par
     * {@link #getStringAttribute(ARCAAttributeName)}.
     * 
     * @param attributeName
     *        nom logique de l'attribut.
     * @param lang
     *        libellé du langage.
     * @return la valeur, ou une chaîne vide si l'attribut est absent de l'entrée ou s'il contient une chaîne vide.
     */
    protected String getStringAttribute(ARCAAttributeName attributeName, String lang) {
        return this.getStringAttribute(attributeName, lang, true);
    }

    /**
     * Renvoie la valeur localisée d'un attribut donné pour un nom de langue donné. Si {@code returnNoLangValue} est
     * {@code true} et que l'attribut n'existe pas (ou s'il n'a aucune valeur pour cette langue), la fonction renvoie la
     * valeur <em>non localisée</em> obtenue par {@link #getStringAttribute(ARCAAttributeName)}.
     * 
     * @param attributeName
     *        nom logique de l'attribut.
     * @param lang
     *        libellé du langage.
     * @param returnNoLangValue
     *        indique si la valeur non localisée de l'attribut doit être renvoyée si aucune valeur spécifique au langage
     *        n'a été trouvée.
     * @return la valeur, ou une chaîne vide si l'attribut est absent de l'entrée ou s'il contient une chaîne vide.
     */
    protected String getStringAttribute(ARCAAttributeName attributeName, String lang, boolean returnNoLangValue) {

        // The localized attribute is tried first. Only if it is absent, has no value, or has only
        // blank values does the method fall back to the plain attribute, and only when
        // returnNoLangValue is true.
        String subType = getLangSubType(lang);
        LDAPAttribute attribute = this.getAttribute(attributeName, lang);

        // A missing localized attribute is not logged, but one that is present and empty is.
        if (attribute == null) {

            if (!returnNoLangValue)
                return EMPTY_STRING;
        }
        else {

            if (attribute.size() == 0) {
                ARCALogService.warning(new StringBuffer(this.getClass().getName()).append(
                        ".getStringAttribute() - DN : ").append(this.getDN()).append(" - AttributeName : ").append(
                        attributeName).append(";").append(subType).append(" -  L'attribut n'a aucune valeur")
                        .toString());
            }
            else {

                if (attribute.size() > 1) {
                    ARCALogService
                            .info(new StringBuffer(this.getClass().getName())
                                    .append(".getStringAttribute() - DN : ").append(this.getDN()).append(
                                            " - AttributeName : ").append(attributeName).append(";").append(subType)
                                    .append(" -  L'attribut a ").append(attribute.size()).append(" valeurs").toString());
                }

                String value = this.filterFirstNotEmptyValue(attribute.getStringValueArray());

                if (value != null) {
                    return value;
                }

                ARCALogService.warning(new StringBuffer(this.getClass().getName()).append(
                        ".getStringAttribute() - DN : ").append(this.getDN()).append(" - AttributeName : ").append(
                        attributeName).append(";").append(subType).append(" -  L'attribut n'a aucune valeur non vide")
                        .toString());
            }
        }

        // Reached when the localized attribute is present but has no value, or has only blank
        // values.
        if (!returnNoLangValue)
            return EMPTY_STRING;

        // The fallback may log on its own when the plain attribute is also absent or empty.
        return this.getStringAttribute(attributeName);
    }

    /**
     * Renvoie la valeur de l'attribut (multi-valué) dont le nom logique est celui donné. Les chaînes vides ou réduites à
     * des espaces sont déterminées, mais elles sont {@code trim()}-ées et ignorées lors de la création de la liste
     * résultat.
     * 
     * @param attributeName
     *        nom logique de l'attribut.
     * @return les valeurs de l'attributs, ou un tableau vide si l'attribut est absent de l'entrée.
     */
    protected String[] getStringAttributeArray(ARCAAttributeName attributeName) {

        // Absence is normal and only logged at debug level. A present attribute with no value, or
        // with only blank values, gets a warning.
        LDAPAttribute attribute = this.getAttribute(attributeName);
        if (attribute == null) {

            if (ARCALogService.isDebugEnabled())
                ARCALogService.debug(new StringBuffer("ARCAObject.getStringAttributeArray() - Entry '").append(
                        this.getARCAIdentifier()).append("' has no attribute '").append(attributeName).append("'")
                        .toString());

            return EMPTY_STRING_ARRAY;
        }

        if (attribute.size() == 0) {
            ARCALogService.warning(new StringBuffer("ARCAObject.getStringAttributeArray() - Attribute '").append(
                    attributeName).append("' of entry '").append(this.getARCAIdentifier()).append("' has no value")
                    .toString());

            return EMPTY_STRING_ARRAY;
        }

        // Les chaînes vides ou réduites à des espaces sont déterminées, mais elles sont
        // trim()-ées et ignorées lors de la création de la liste résultat

        String[] values = filterStringArray(attribute.getStringValueArray());
        // null here means every value was blank after trimming.
        if (values == null) {
            ARCALogService.warning(new StringBuffer("ARCAObject.getStringAttributeArray() - Attribute '").append(
                    attributeName).append("' of entry '").append(this.getARCAIdentifier()).append(
                    "' has no non-empty value").toString());

            return EMPTY_STRING_ARRAY;
        }

        return values;
    }

    /**
     * Renvoie la valeur localisée d'un attribut donné pour un nom de langue donné. Si l'attribut n'existe pas (ou s'il
     * n'a aucune valeur pour cette langue), la fonction renvoie la valeur <em>non localisée</em> obtenue par
     * {@link #getStringAttributeArray(ARCAAttributeName)}.
     * 
     * @param attributeName
     *        nom logique de l'attribut.
     * @param lang
     *        libellé du langage.
     * @return les valeurs de l'attributs, ou un tableau vide si l'attribut est absent de l'entrée.
     */
    protected String[] getStringAttributeArray(ARCAAttributeName attributeName, String lang) {
        return this.getStringAttributeArray(attributeName, lang, true);
    }

    /**
     * Renvoie la valeur localisée d'un attribut donné pour un nom de langue donné. Si {@code returnNoLangValue} est
     * {@code true} et que l'attribut n'existe pas (ou s'il n'a aucune valeur pour cette langue), la fonction renvoie la
     * valeur <em>non localisée</em> obtenue par {@link #getStringAttributeArray(ARCAAttributeName)}.
     * 
     * @param attributeName
     *        nom logique de l'attribut.
     * @param lang
     *        libellé du langage.
     * @param returnNoLangValue
     *        indique si la valeur non localisée de l'attribut doit être renvoyée si aucune valeur spécifique au langage
     *        n'a été trouvée.
     * @return les valeurs de l'attributs, ou un tableau vide si l'attribut est absent de l'entrée.
     */
    protected String[] getStringAttributeArray(ARCAAttributeName attributeName, String lang, boolean returnNoLangValue) {

        // Same order as the single-valued variant: localized values first, the plain attribute
        // only as a fallback.
        String subType = getLangSubType(lang);
        LDAPAttribute attribute = this.getAttribute(attributeName, lang);

        if (attribute == null) {

            if (!returnNoLangValue)
                return EMPTY_STRING_ARRAY;
        }
        else {

            if (attribute.size() == 0) {
                ARCALogService.warning(new StringBuffer(this.getClass().getName()).append(
                        ".getStringAttributeArray() - DN : ").append(this.getDN()).append(" - AttributeName : ").append(
                        attributeName).append(";").append(subType).append(" -  L'attribut n'a aucune valeur")
                        .toString());
            }
            else {

                // Several localized values are expected here, so unlike the single-valued variant
                // the value count is not logged.
                String[] values = filterStringArray(attribute.getStringValueArray());
                if (values != null) {
                    return values;
                }

                ARCALogService.warning(new StringBuffer(this.getClass().getName()).append(
                        ".getStringAttribute() - DN : ").append(this.getDN()).append(" - AttributeName : ").append(
                        attributeName).append(";").append(subType).append(" -  L'attribut n'a aucune valeur non vide")
                        .toString());
            }
        }

        if (!returnNoLangValue)
            return EMPTY_STRING_ARRAY;

        // The fallback returns the plain attribute's filtered values, or an empty array.
        return this.getStringAttributeArray(attributeName);
    }

    /**
     * Renvoie la valeur de l'attribut (multi-valué) dont le nom logique est celui donné. Les chaînes vides ou réduites à
     * des espaces sont déterminées, mais elles sont {@code trim()}-ées et ignorées lors de l'extraction dans la liste
     * résultat.
     * 
     * @param attributeName
     *        nom logique de l'attribut.
     * @return les valeurs de l'attributs dans une liste, ou un liste vide si l'attribut est absent de l'entrée.
     */
    protected List getStringAttributeList(ARCAAttributeName attributeName) {
        String[] values = this.getStringAttributeArray(attributeName);

        if (values.length == 0)
            return Collections.EMPTY_LIST;

        // Arrays.asList gives a fixed-size view of the new array from filterStringArray: set
        // works, but add and remove throw UnsupportedOperationException. The empty case is the
        // immutable EMPTY_LIST.
        return Arrays.asList(values);
    }

    /**
     * Détermine si l'entrée LDAP possède un attribut avec une valeur non vide (c'est-à-dire une chaîne non vide après
     * {@code trim()}).
     * 
     * @param attributeName
     *        nom logique de l'attribut.
     * @return <code>true</code> si l'attribut existe et possède une valeur ; <code>false</code> sinon.
     */
    protected boolean hasAttribute(ARCAAttributeName attributeName) {

        // An absent attribute returns false without logging. One with no value, or only blank
        // values, is logged.
        LDAPAttribute attribute = this.getAttribute(attributeName);
        if (attribute == null)
            return false;

        if (attribute.size() == 0) {
            ARCALogService.warning(new StringBuffer(this.getClass().getName()).append(".hasAttribute() - DN : ")
                    .append(this.getDN()).append(" - AttributeName : ").append(attributeName).append(
                            " - Aucune valeur").toString());
            return false;
        }

        String[] values = attribute.getStringValueArray();
        for (int n = 0; n < values.length; n++) {
            // A value made only of spaces does not count, so {" "} gives false with a warning.
            if (values[n].trim().length() > 0)
                return true;
        }

        ARCALogService.warning(new StringBuffer(this.getClass().getName()).append(".hasAttribute() - DN : ").append(
                this.getDN()).append(" - AttributeName : ").append(attributeName).append(" - Aucune valeur non vide")
                .toString());

        return false;
    }

    /**
     * Renvoie un haché correspondant à l'identifiant de cet objet.
     * 
     * @return le hashcode de l'identifiant.
     * @see ARCAIdentifier#hashCode()
     */
    public int hashCode() {
        // The hash comes from the identifier, the same source as equals, so equal objects always
        // share a hash.
        return this.getARCAIdentifier().hashCode();
    }

    /**
     * Détermine si une relation donnée existe entre cet objet et un objet 'obj' particulier.
     * 
     * @param relation
     *        la relation.
     * @param obj
     *        l'objet de l'autre côté de la relation.
     * @return {@code true} si la relation existe ; {@code false} sinon.
     */
    public boolean hasRelationWith(ARCARelation relation, ARCAObject obj) {

        RelationRule relationRule = this.mgr.getRelationManager().getRelationRule(this, relation, obj);

        // A combination of classes and relation that is missing from the configuration is treated
        // as "no relation", not as an error.
        if (relationRule == null) {
            ARCALogService.warning(new StringBuffer(this.getClass().getName()).append(".hasRelation() - This : ")
                    .append(this.getDN()).append(" - Relation : ").append(relation.getName()).append(" - Obj : ")
                    .append(obj.getDN()).append(" - Combinaison absente de la configuration").toString());
            return false;
        }

        int format = relationRule.getFormat();
        ARCAAttributeName attributeName = relationRule.getAttributeName();
        Set valuesSet;
        Object value;

        // Format 0 compares obj's full identifier with the attribute values read as DNs. Format 1
        // compares only the value of obj's first RDN, wrapped in CIS, with the attribute values
        // wrapped in CIS.
        switch (format) {
        case RelationRule.FORMAT_DN:
            // Valeurs stockées sous forme de DN
            valuesSet = this.getARCAIndentifierAttributeSet(attributeName);
            value = obj.getARCAIdentifier();
            break;
        case RelationRule.FORMAT_RDN:
            // Valeurs stockées sous forme de valeur du premier RDN
            valuesSet = this.getCISAttributeSet(attributeName);
            value = new CIS(obj.getARCAIdentifier().getFirstRelativeIdentifier().getValue());
            break;
        // Any other format code comes from the relation configuration. It is logged as an alert
        // and then thrown as an unchecked exception instead of returning false.
        default:
            ARCALogService.alert(new StringBuffer(this.getClass().getName()).append(".hasRelation() - This : ")
                    .append(this.getClass().getName()).append(" - Relation : ").append(relation.getName()).append(
                            " - Obj : ").append(obj.getClass().getName()).append(" - Format : ").append(format).append(
                            " - Format inattendu").toString());
            throw new RuntimeException(new StringBuffer(this.getClass().getName()).append(".hasRelation() - This : ")
                    .append(this.getClass().getName()).append(" - Relation : ").append(relation.getName()).append(
                            " - Obj : ").append(obj.getClass().getName()).append(" - Format : ").append(format).append(
                            " - Format inattendu").toString());
        }

        // Membership relies on equals and hashCode of ARCAIdentifier or CIS. With format 0, values
        // that give no RDN have already been dropped.
        return valuesSet.contains(value);
    }

    /**
     * Invalide les caches internes lorsque l'entrée LDAP modélisée par cet objet a été modifiée.
     */
    protected void ldapEntryChanged() {
        // The identifier is kept here. setLDAPEntry clears it separately, because only a new entry
        // can change the DN.
        this.creationDate = null;
        this.lastModificationDate = null;
        this.nameValue = null;
        this.displayNameValue = null;
    }

    /**
     * Supprime un attribut (s'il existe) de l'entrée LDAP modélisée par cet objet.
     * 
     * @param attributeName
     *        nom ARCA de l'attribut.
     * @see #setAttribute(LDAPAttribute)
     * @see #attributeChanged(ARCAAttributeName)
     */
    protected void removeAttribute(ARCAAttributeName attributeName) {
        // Caches are cleared even when no attribute of that name was present.
        this.entry.getAttributeSet().remove(attributeName.toString());
        this.attributeChanged(attributeName);
    }

    /**
     * Supprime un attribut (s'il existe) de l'entrée LDAP modélisée par cet objet.
     * 
     * @param attribute
     *        un attribut LDAP.
     * @see #setAttribute(LDAPAttribute)
     * @see #attributeChanged(ARCAAttributeName)
     */
    protected void removeAttribute(LDAPAttribute attribute) {
        this.entry.getAttributeSet().remove(attribute.getName());
        this.attributeChanged(new ARCAAttributeName(attribute.getName()));
    }

    /**
     * Modifie l'attribut de l'entrée LDAP modélisée par cet objet qui porte le même nom que 'attribute'. S'il
     * n'existait pas, il est ajouté.
     * 
     * @param attribute
     *        l'attribut à modifier dans cet objet.
     * @see #removeAttribute(ARCAAttributeName)
     * @see #removeAttribute(LDAPAttribute)
     * @see #attributeChanged(ARCAAttributeName)
     */
    protected void setAttribute(LDAPAttribute attribute) {
        // Removing first makes this a replacement: afterwards the set holds only the given
        // attribute under that name, not old values merged with new ones.
        this.entry.getAttributeSet().remove(attribute.getName());
        this.entry.getAttributeSet().add(attribute);
        // Clearing caches after the set changes means the next getter reads the new value.
        this.attributeChanged(new ARCAAttributeName(attribute.getName()));
    }

    /**
     * Remplace l'entrée LDAP de cet objet. La valeur des caches internes est réinitialisée (voir
     * {@link #ldapEntryChanged()}) et l'identifiant ARCA est également réinitialisé.
     * 
     * @param ldapEntry
     *        l'entrée LDAP.
     * @see #ldapEntryChanged()
     */
    protected void setLDAPEntry(LDAPEntry ldapEntry) {

        // The new entry is stored before the identifier and caches are cleared, so the next getter
        // rebuilds from the new entry.
        this.entry = ldapEntry;
        this.arcaId = null;
        this.ldapEntryChanged();
    }

    /**
     * Renvoie une représentation textuelle de cet objet.
     * 
     * @return une chaîne.
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Every attribute of the entry is printed, so the output grows with the entry.
        return new StringBuffer("[").append(this.getARCAIdentifier()).append("] - ").append(
                this.entry.getAttributeSet()).toString();
    }
}
