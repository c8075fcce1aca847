package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.types.CIS;

import netscape.ldap.LDAPEntry;

/*
 * Cette classe Factory permet de transformer une LDAPEntry en une reelle
 * instance de la classe PersonManagementDomain.
 */
class PersonManagementDomainFactory extends ARCAObjectFactory {
    private ARCAAttributeName superDomainAttributeName;
    private PersonSuperDomainManager personSuperDomainManager;

    public PersonManagementDomainFactory(ARCAContextManager mgr) throws ClassNotFoundException {
        // Fixes the expected object class that isExpectedObject checks against.
        super(mgr, PersonManagementDomain.class);
        superDomainAttributeName =
            mgr.getObjectSchemaInfoManager().getPersonManagementDomainSchemaInfo().getSuperDomainAttributeName();
        personSuperDomainManager = mgr.getPersonSuperDomainManager();
    }

    //-------------------------------------------------------------------------------------
    //-- return an instance of the object from a ldapentry -------------------------------
    //-------------------------------------------------------------------------------------
    /**
     * Fabriquer une nouvelle instance de domaine de gestion a partir d'une entree de l'annuaire LDAP.
     * 
     * @param entry Entree de l'annuaire LDAP
     * @param isAbsoluteId True pour verifier que l'entree de l'annuaire est bien un domaine de gestion
     * @return PersonManagementDomain Nouvelle instance de domaine de gestion
     * @throws ARCADirectoryException Erreur de l'annuaire au cours de l'accès
     */
    public PersonManagementDomain getPersonManagementDomain(LDAPEntry entry, boolean isAbsoluteId)
        throws ARCADirectoryException {
        // The class check runs only when asked. A failure throws the unchecked ClassCastException,
        // not ARCADirectoryException.
        if (isAbsoluteId) {
            if (isExpectedObject(entry) == false) {
                ARCALogService.warning("[Factory ] Entry '" + entry.getDN() + "' is not a PersonManagementDomain");
                throw new ClassCastException(
                    "Entry '" + entry.getDN() + "' is not a PersonManagementDomain");
            }
        }

        PersonManagementDomain personManagementDomain = new PersonManagementDomain(mgr, entry);

        // Every domain must name its super domain; an empty value rejects the entry.
        CIS personSuperDomainName = personManagementDomain.getCISAttribute(superDomainAttributeName);
        if (personSuperDomainName.isEmpty() == true) {
            ARCALogService.alert(
                "[Factory ] Entry '"
                    + entry.getDN()
                    + " has no attribute '"
                    + superDomainAttributeName);
            throw new ARCAInvalidAttributeValueException(
                personManagementDomain.getARCAIdentifier(),
                superDomainAttributeName);
        }
        // The name must resolve to an existing super domain. After this, every returned domain has
        // a non-null super domain, which the browser's filtering relies on.
        try {
            PersonSuperDomain personSuperDomain = personSuperDomainManager.getSuperDomainByName(personSuperDomainName);
            personManagementDomain.setPersonSuperDomain(personSuperDomain);
        } catch (ARCAObjectNotFoundException exc) {
            throw new ARCAInvalidAttributeValueException(
                personManagementDomain.getARCAIdentifier(),
                superDomainAttributeName,
                personSuperDomainName.toString());
        }

        return personManagementDomain;
    }
}
