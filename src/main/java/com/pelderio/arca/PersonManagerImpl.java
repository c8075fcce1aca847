/*
 * Manages directory persons on behalf of one session user. The constructor resolves schema
 * attribute names and DAOs, then loads the SDM and PDM applications and, from the user's roles in
 * them, caches the super-domain identifiers and management domains the user manages. The
 * manageability checks read those caches. The variants taking another Person recompute the same
 * data from the directory on every call. createPerson and updatePerson turn a PersonModel into
 * LDAP attribute or modification sets and hand them to the person DAO, and createPerson may finish
 * with a second update that sets the password state.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.interfaces.PersonManagementDomainBrowser;
import com.pelderio.arca.interfaces.PersonManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

/**
 * Uses mgr, userSession, userGroupList, managementManager, roleManagedObjectAttributeName and
 * lastModificationDateAttributeName from ARCAObjectManagerImpl, which the constructor initialises
 * through super before any field here is set.
 */
class PersonManagerImpl extends ARCAObjectManagerImpl implements PersonManager {

    /**
     * Schema attribute names resolved once in the constructor; their toString() is the LDAP
     * attribute type used in every attribute or modification built below.
     */
    protected ARCAAttributeName personIPNAttributeName;
    protected ARCAAttributeName personPasswordAttributeName;
    protected ARCAAttributeName personAccountExpirationDateAttributeName;
    protected ARCAAttributeName personPasswordExpirationDateAttributeName;
    /**
     * Value written into the password expiration attribute when a person is created with a
     * password that never expires.
     */
    protected String personPasswordNeverExpiresDate;
    /**
     * RDN attribute of Person entries; createPerson takes its first value to build the new entry's
     * identifier.
     */
    protected ARCAAttributeName personRDNAttributeName;
    protected PersonDAO personDAO;
    protected PersonManagementDomainDAO personManagementDomainDAO;
    protected PersonFactory personFactory;
    /**
     * Roles the user holds in this application name the super-domains they manage; pdmApplication
     * plays the same part for management domains.
     */
    protected Application sdmApplication;
    protected Application pdmApplication;
    /**
     * Management domains the session user manages, keyed by the domain's ARCAIdentifier;
     * isMemberOfManagedDomain looks up a person's parent identifier in it.
     */
    protected Map managedDomainMap;
    /**
     * ARCAIdentifiers of the PersonSuperDomains the session user manages through SDM roles; an
     * empty set means the user has no SDM role.
     */
    protected Set managedSuperDomainIdSet;
    /**
     * Built lazily on first request and reused afterwards.
     */
    protected PersonManagementDomainBrowser personManagementDomainBrowser;
    /**
     * ARCARelation objects; a person holding any of them with the session user counts as
     * manageable.
     */
    protected Set manageabilityRelationSet;

    /**
     * @param mgr
     * @param userSession
     * @param userGroupList
     * @throws ARCASystemException
     * @throws ARCADirectoryException
     */
    public PersonManagerImpl(ARCAContextManager mgr, ARCAUserSession userSession, List userGroupList) throws ARCASystemException, ARCADirectoryException {
        super(mgr, userSession, userGroupList);
        personIPNAttributeName = mgr.getObjectSchemaInfoManager().getPersonSchemaInfo().getIPNAttributeName();
        personPasswordAttributeName = mgr.getObjectSchemaInfoManager().getAccountSchemaInfo().getPasswordAttributeName();
        personAccountExpirationDateAttributeName = mgr.getObjectSchemaInfoManager().getAccountSchemaInfo().getAccountExpirationDateAttributeName();
        personPasswordExpirationDateAttributeName = mgr.getObjectSchemaInfoManager().getAccountSchemaInfo().getPasswordExpirationDateAttributeName();
        personPasswordNeverExpiresDate = mgr.getAccountSystemInfo().getPasswordNeverExpiresDate();
        personRDNAttributeName = mgr.getObjectDITInfoManager().getObjectDITInfo(Person.class).getRDNAttributeName();
        personDAO = mgr.getObjectDAOManager().getPersonDAO();
        personManagementDomainDAO = mgr.getObjectDAOManager().getPersonManagementDomainDAO();
        try {
            personFactory = new PersonFactory(mgr);
        } catch (ClassNotFoundException exc) {
            // NoClassDefFoundError is an Error, so this failure reaches callers without being
            // declared, and it carries only the message of the original exception.
            throw new NoClassDefFoundError(exc.getMessage());
        }
        // Both applications must be loaded before the two loaders below, which fetch roles against
        // them.
        sdmApplication = mgr.loadApplication(managementManager.getSDMApplicationId());
        pdmApplication = mgr.loadApplication(managementManager.getPDMApplicationId());
        // Uses the session user and userGroupList, so the cached map reflects that user's roles
        // and group memberships as of construction.
        loadManagedDomainMap();
        loadManagedSuperDomainIdSet();
        manageabilityRelationSet = managementManager.getPersonManagementInfo().getManageabilityRelationSet();
    }

    /**
     * @see com.pelderio.arca.interfaces.PersonManager#createPerson(com.pelderio.arca.PersonManagementDomain, com.pelderio.arca.PersonModel, com.pelderio.arca.AccountParameters)
     */
    public Person createPerson(PersonManagementDomain personManagementDomain, PersonModel personModel, AccountParameters accountParameters) throws ARCASystemException, ARCAObjectModelException, ARCADirectoryException, ARCASecurityException {
        // Contrôle du IPN
        if (personModel.getIPN().length() == 0) {
            // An empty IPN is rejected before plugins or directory calls run; a null IPN throws
            // NullPointerException on length() instead.
            ARCALogService.warning(getClass().getName() + ".createPerson() - IPN non renseigné");
            throw new ARCAMissingModelElementException("IPN");
        }

        // Invocation des PrePersistManager
        invokeObjectModelPlugins(personModel);

        // Constitution de l'ensemble d'attributs LDAP
        LDAPAttributeSet personAttributeSet = new LDAPAttributeSet();
        // The model's attributes go in first; the IPN, password and account expiration are added
        // to the same set afterwards.
        computeAttributeSet(personModel, personAttributeSet);
        personAttributeSet.add(new LDAPAttribute(personIPNAttributeName.toString(), personModel.getIPN()));

        // With neither the never-expires flag nor the must-change flag, the stored password is the
        // password repeated twice, e.g. "abc" is written as "abcabc". The branch after creation
        // binds with that doubled value and replaces it with "abc".
        if (accountParameters.hasPassword()) {
            if (accountParameters.getPasswordNeverExpires() || accountParameters.getUserMustChangePassword()) {
                personAttributeSet.add(new LDAPAttribute(personPasswordAttributeName.toString(), accountParameters.getPassword()));
            } else {
                // Mot de passe doublé : il est rendu actif après la création de la personne
                personAttributeSet.add(new LDAPAttribute(personPasswordAttributeName.toString(), accountParameters.getPassword() + accountParameters.getPassword()));
            }
        }
        // The date goes through formatDate, which sets the string form written to the attribute.
        if (accountParameters.hasAccountExpirationDate()) {
            personAttributeSet.add(new LDAPAttribute(personAccountExpirationDateAttributeName.toString(), formatDate(accountParameters.getAccountExpirationDate())));
        }

        // The RDN attribute must come from the model's attribute set; without it no identifier can
        // be built, so creation stops here.
        LDAPAttribute rdnAttribute = personAttributeSet.getAttribute(personRDNAttributeName.toString());
        if (rdnAttribute == null) {
            ARCALogService.warning(getClass().getName() + ".createPerson() - Attribut " + personRDNAttributeName + " absent du modèle");
            throw new ARCAMissingModelElementException(personRDNAttributeName.toString());
        }

        String[] rdnAttributeValues = rdnAttribute.getStringValueArray();
        // The attribute exists but has no string value, so there is nothing to name the entry
        // with.
        if (rdnAttributeValues == null || rdnAttributeValues.length == 0) {
            ARCALogService.warning(getClass().getName() + ".createPerson() - Attribut " + personRDNAttributeName + " non valué");
            throw new ARCAInternalException(getClass().getName(), "createPerson(PersonModel, PersonManagementDomain)",
                    "Attribut " + personRDNAttributeName + " non valué");
        }

        // The new entry sits directly under the management domain. The identifier is the domain's
        // identifier plus RDN=first value, and any extra RDN values are ignored. This parent link
        // is what isMemberOfManagedDomain and movePerson compare later.
        ARCAIdentifier personId = personManagementDomain.getARCAIdentifier().add(new ARCARelativeIdentifier(personRDNAttributeName, rdnAttributeValues[0]));
        // Création de la personne
        Person person = personDAO.createPerson(personId, personAttributeSet, userSession);
        // These tests match the ones above. The branch that stored the single password skips the
        // rebind, only the doubled password reaches the default-pool rebind below, and a person
        // created without a password gets neither.
        if (accountParameters.hasPassword()
                && (accountParameters.getPasswordNeverExpires() || accountParameters.getUserMustChangePassword())) {
            // Only the never-expires case adds a modification; with just must-change set, the set
            // stays empty and no update is sent.
            LDAPModificationSet modificationSet = new LDAPModificationSet();
            if (accountParameters.getPasswordNeverExpires()) {
                // La date d'expiration du mot de passe est celle d'un compte valide
                modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(personPasswordExpirationDateAttributeName.toString(),
                		personPasswordNeverExpiresDate));
            }
            if (modificationSet.size() > 0) {
                personDAO.updatePerson(person, modificationSet, userSession);
            }
        } else if (accountParameters.hasPassword()) {
            // Ouverture d'une connexion sur défaut pour rendre actif le mot de passe stocké
            LDAPConnection ld = null;
            try {
                // A connection from the default pool is bound as the new person, using the doubled
                // password, and the real password is written through that connection instead of
                // through userSession.
                ld = mgr.getLDAPConnectionFromDefaultPool();
                LDAPModificationSet modificationSet = new LDAPModificationSet();
                personDAO.bindLDAPConnection(ld, person.getARCAIdentifier(), accountParameters.getPassword() + accountParameters.getPassword());
                modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(personPasswordAttributeName.toString(), accountParameters.getPassword()));
                personDAO.updatePerson(person, modificationSet, ld);
            } catch (ARCASystemException exc) {
                throw exc;
            } catch (ARCADirectoryException exc) {
                throw exc;
            } catch (ARCASecurityException exc) {
                throw exc;
            } finally {
                // ld stays null if taking a connection from the pool failed, so only a connection
                // actually obtained is returned to the pool.
                if (ld != null) {
                    mgr.freeLDAPConnectionFromDefaultPool(ld);
                }
            }
        }
        // Links the model to the created entry, which updatePerson requires when this model is
        // reused.
        personModel.setPerson(person);
        return person;
    }

    /* (non-Javadoc)
     * @see com.pelderio.arca.interfaces.PersonManager#getManagedDomainsOf(com.pelderio.arca.PersonSuperDomain)
     */
    public List getManagedDomainsOf(PersonSuperDomain personSuperDomain) {
        // Teste si l'utilisateur est manager du SuperDomain
        if (isUserManagerOfSuperDomain(personSuperDomain)) {
			// When the user manages the whole super-domain, the result is null rather than a list,
			// so callers must test for null before iterating.
			ARCALogService.warning(getClass().getName() + ".getManagedDomainsOf()" +
					" - User : " + userSession.getUser().getDN() +
					" - PersonSuperDomain : " + personSuperDomain.getName() +
					" - User est manager du super-domaine"					
				);
            return null;
        }

        // Parcours les domaines gérés et extrait ceux du SuperDomain
        List list = new ArrayList();
        // Filters the cached map to the domains whose super-domain equals the argument; an empty
        // list means none match.
        Iterator it = managedDomainMap.values().iterator();
        while (it.hasNext()) {
            PersonManagementDomain personManagementDomain = (PersonManagementDomain) it.next();
            if (personManagementDomain.getPersonSuperDomain().equals(personSuperDomain)) {
                list.add(personManagementDomain);
            }
        }
        return list;        
    }
    
    /* (non-Javadoc)
     * @see com.pelderio.arca.interfaces.PersonManager#getManagedDomainsOf(com.pelderio.arca.Person, com.pelderio.arca.PersonSuperDomain)
     */
    public List getManagedDomainsOf(Person person, PersonSuperDomain personSuperDomain) throws ARCASystemException, ARCADirectoryException {
        // Teste si l'utilisateur est manager du SuperDomain
        if (isManagerOfSuperDomain(person, personSuperDomain)) {
			// Same contract as the session-user variant: null when the given person manages the
			// super-domain.
			ARCALogService.warning(getClass().getName() + ".getManagedDomainsOf()" +
					" - User : " + person.getDN() +
					" - PersonSuperDomain : " + personSuperDomain.getName() +
					" - User est manager du super-domaine"					
				);
            return null;
        }

        // Parcours les domaines gérés et extrait ceux du SuperDomain

        List list = new ArrayList();
		GroupDAO groupDAO = mgr.getObjectDAOManager().getGroupDAO();
        // The person's groups are looked up inside the person's own super-domain, matching how
        // roles are scoped in the loaders.
        List personGroups = groupDAO.getGroupsIdentifiersOf(person.getPersonSuperDomain().getARCAIdentifier(), person);
        // Builds a fresh map for this person on every call without touching managedDomainMap, so
        // each call costs directory lookups.
        Map pdmMap = loadManagedDomainMap(person, personGroups);
        Iterator it = pdmMap.values().iterator();
        while (it.hasNext()) {
            PersonManagementDomain personManagementDomain = (PersonManagementDomain) it.next();
            if (personManagementDomain.getPersonSuperDomain().equals(personSuperDomain)) {
                list.add(personManagementDomain);
            }
        }
        return list;        
    }

    /**
     * <p>
     * Renvoie la racine de la liste des domaine de gestion auxquels l'utilisateur a accès par ses rôles.<br>
     * Construit la liste au premier appel.
     * </p>
     * 
     * @see com.pelderio.arca.interfaces.PersonManager#getPersonManagementDomainBrowser()
     */
    public PersonManagementDomainBrowser getPersonManagementDomainBrowser() throws ARCASystemException {
        if (personManagementDomainBrowser == null) {
            // The browser receives the same managedDomainMap and managedSuperDomainIdSet objects
            // that the checks in this class read.
            personManagementDomainBrowser = new PersonManagementDomainBrowserImpl(mgr, userSession, managedDomainMap, managedSuperDomainIdSet);
        }
        return personManagementDomainBrowser;
    }

    /**
     * @see com.pelderio.arca.interfaces.PersonManager#getPersonModel(com.pelderio.arca.Person, ARCAAttributeName[])
     */
    public PersonModel getPersonModel(Person person, ARCAAttributeName[] personAttributes) throws ARCASystemException, ARCADirectoryException {
        Properties subProperties = new Properties();
        // The super-domain ID is passed to PersonModel as a string property under the key
        // PersonSuperDomainID; the overload below does the same with the super-domain's own ID.
        subProperties.setProperty("PersonSuperDomainID", String.valueOf(person.getPersonSuperDomainID()));
        PersonModel personModel = new PersonModel(mgr, person, subProperties);
        // Positionne les Objets cibles des relations
        setRelationObjects(personModel, personAttributes);
        return personModel;
    }

    public PersonModel getPersonModel(PersonSuperDomain personSuperDomain) throws ARCASystemException {
        Properties subProperties = new Properties();
        subProperties.setProperty("PersonSuperDomainID", String.valueOf(personSuperDomain.getID()));
        return new PersonModel(mgr, personSuperDomain, subProperties);
    }

    /* (non-javadoc)
     * @see com.pelderio.arca.interfaces.PersonManager#isManageable(com.pelderio.arca.Person)
     */
    public boolean isManageable(Person person) {
        // L'utilisateur lui-même est manageable
        if (person.equals(userSession.getUser())) {
            // The checks run in order and the first true one returns: the user themself, then
            // managed domain or super-domain membership, then a manageability relation.
            return true;
        }
        if (isMemberOfManagedDomain(person)) {
            return true;
        }
        if (userHasManageabilityRelation(person)) {
            return true;
        }

		ARCALogService.debug(getClass().getName() + ".isManageable()" +
				" - User : " + userSession.getUser().getDN() +
				" - Person : " + person.getDN() +
				" - isManageable : false"
			);

        return false;
    }

    /* (non-javadoc)
     * @see com.pelderio.arca.interfaces.PersonManager#isMemberOfManagedDomain(com.pelderio.arca.Person)
     */
    public boolean isMemberOfManagedDomain(Person person) {
        // Recherche de l'appartenance à un SuperDomain manager
        boolean memberOfManagedSuperDomain = isMemberOfManagedSuperDomain(person);
        // Recherche de l'appartenance à un PersonManagementDomain manager
        boolean memberOfManagedDomain = managedDomainMap.containsKey(person.getARCAIdentifier().getParent());
 
		ARCALogService.debug(getClass().getName() + ".isMemberOfManagedDomain()" +
				" - User : " + userSession.getUser().getDN() +
				" - Person : " + person.getDN() +
				" - memberOfManagedSuperDomain : " + memberOfManagedSuperDomain +
				" - memberOfManagedDomain : " + memberOfManagedDomain
			);
 
        if (memberOfManagedSuperDomain || memberOfManagedDomain) {
            return true;
        }
        return false;
    }

    /**
     * <p>
     * Teste si la <code>Person</code> appartient à un <code>PersonSuperDomain</code> manager.
     * </p>
     * 
     * @param person
     * @return boolean <code>true</code> si la <code>Person</code> appartient à un <code>PersonSuperDomain</code> manager, <code>false</code> sinon
     */
    private boolean isMemberOfManagedSuperDomain(Person person) {
        // Matches on the super-domain of the person, not on its management domain.
        return managedSuperDomainIdSet.contains(person.getPersonSuperDomain().getARCAIdentifier());
    }
    
    
    /**
     * @see com.pelderio.arca.interfaces.PersonManager#isUserManagerOfSuperDomain()
     */
    public boolean isUserManagerOfSuperDomain() {
        // Teste si l'utilisateur possède le rôle SDM sur un domaine
        // L'utilisateur possède un rôle SDM :
        // il est manager au moins d'un SuperDomain
        if (!managedSuperDomainIdSet.isEmpty()) {
            return true;
        }

        // L'utilisateur ne possède pas de rôle SDM
        return false;
    }


    /**
     * <p>
     * Teste si l'utilisateur est manageur du <code>PersonSuperDomain</code> spécifié.
     * </p>
     * 
     * @param superDomain SuperDomain
     * @return boolean <code>true</code> si l'utilisateur est manageur du <code>PersonSuperDomain</code> spécifié, <code>false</code> sinon
     */
    public boolean isUserManagerOfSuperDomain(PersonSuperDomain superDomain) {	
        return managedSuperDomainIdSet.contains(superDomain.getARCAIdentifier());
    }
    
    /**
     * <p>
     * Teste si la <code>Person</code> est manageur du <code>PersonSuperDomain</code> spécifié.
     * </p>
     */
    public boolean isManagerOfSuperDomain(Person person, PersonSuperDomain superDomain) throws ARCASystemException, ARCADirectoryException {
		// Recherche des groupes auxquels l'utilisateur appartient
        GroupDAO groupDAO = mgr.getObjectDAOManager().getGroupDAO();
        // Recomputed from the directory for the given person rather than read from the session
        // cache.
        List personGroups = groupDAO.getGroupsIdentifiersOf(person.getPersonSuperDomain().getARCAIdentifier(), person);
		Set sdmIdSet = loadManagedSuperDomainIdSet(person, personGroups);

		return sdmIdSet.contains(superDomain.getARCAIdentifier());
	}

    private void loadManagedDomainMap() throws ARCASystemException, ARCADirectoryException {
        // Replaces the cached map, which the constructor calls this method to build.
        managedDomainMap = loadManagedDomainMap(userSession.getUser(), userGroupList);
    }
    
    /**
     * <p>
     * Construit la liste des <code>PersonManagementDomain</code> manageables par l'utilisateur.
     * </p>
     * 
     * @throws ARCASystemException
     */
    private Map loadManagedDomainMap(Person user, List userGroups) throws ARCASystemException, ARCADirectoryException {
        // Roles are fetched for pdmApplication within the user's super-domain, taking both the
        // user and their groups into account.
        List userRoles = mgr.getObjectDAOManager().getRoleDAO().getRolesOf(pdmApplication, user.getPersonSuperDomain().getARCAIdentifier(), user, userGroups);
        Map pdmMap = new HashMap();
        for (Iterator it = userRoles.iterator(); it.hasNext();) {
            Role pdmRole = (Role) it.next();
            // Each role must name its managed object. A single role without that attribute raises
            // an exception and aborts the whole load, including construction.
            ARCAIdentifier id = pdmRole.getARCAIndentifierAttribute(roleManagedObjectAttributeName);
            if (id == null) {
    			ARCALogService.alert(getClass().getName() + ".loadManagedDomainIdSet()" +
    					" - Rôle : " + pdmRole.getDN() +
    					" - L'attribut " + roleManagedObjectAttributeName + " est absent"
    				);
                throw new ARCAInvalidAttributeValueException(pdmRole.getARCAIdentifier(), roleManagedObjectAttributeName);
            }
            // Obtention du domaine manageable par le rôle
            PersonManagementDomain personManagementDomain = personManagementDomainDAO.getPersonManagementDomainById(id);
            // Rafraîchissement de la branche utile de la liste des domaines managés
            pdmMap.put(personManagementDomain.getARCAIdentifier(), personManagementDomain);
        }
        return pdmMap;
    }

    /**
     * <p>
     * Construit l'ensemble des identifiants des <code>PersonSuperDomain</code> manageables par l'utilisateur.
     * </p>
     * 
     * @throws ARCASystemException
     */
    private void loadManagedSuperDomainIdSet() throws ARCASystemException, ARCADirectoryException {
		// Replaces the cached set, which the constructor calls this method to build.
		managedSuperDomainIdSet = loadManagedSuperDomainIdSet(userSession.getUser(), userGroupList);
    }

    // Identifiants des SuperDomain gérés par les rôles SDM de la personne
	private Set loadManagedSuperDomainIdSet(Person user, List userGroups) throws ARCASystemException, ARCADirectoryException {
		// Same shape as the management-domain loader, but uses sdmApplication and keeps only
		// identifiers without loading the domains.
		List userRoles = mgr.getObjectDAOManager().getRoleDAO().getRolesOf(sdmApplication, user.getPersonSuperDomain().getARCAIdentifier(), user, userGroups);
        Set sdmIdSet = new HashSet();
		for (Iterator it = userRoles.iterator(); it.hasNext();) {
		    Role sdmRole = (Role) it.next();
		    ARCAIdentifier id = sdmRole.getARCAIndentifierAttribute(roleManagedObjectAttributeName);
            if (id == null) {
    			ARCALogService.alert(getClass().getName() + ".loadManagedSuperDomainIdSet()" +
    					" - Rôle : " + sdmRole.getDN() +
    					" - L'attribut " + roleManagedObjectAttributeName + " est absent"
    				);
                throw new ARCAInvalidAttributeValueException(sdmRole.getARCAIdentifier(), roleManagedObjectAttributeName);
            }
		    // The HashSet removes duplicates when several roles name the same super-domain.
		    sdmIdSet.add(id);
		}
		return sdmIdSet;
	}

    public void movePerson(Person person, PersonManagementDomain destinationPersonManagementDomain) throws ARCASystemException, ARCADirectoryException, ARCASecurityException {
        // Moves without any references to maintain, by passing null.
        movePerson(person, destinationPersonManagementDomain, null);
    }
    
    public void movePerson(Person person, PersonManagementDomain destinationPersonManagementDomain, String[] referencesToMaintain) throws ARCASystemException, ARCADirectoryException, ARCASecurityException {
        // A move to the current parent domain only logs a warning; no exception is raised and the
        // DAO is not called.
        if (person.getARCAIdentifier().getParent().equals(destinationPersonManagementDomain.getARCAIdentifier())) {
			ARCALogService.warning(getClass().getName() + ".movePerson()" +
					" - Person : " + person.getDN() +
					" - DestinationPersonManagementDomain : " + destinationPersonManagementDomain.getDN() +
					" - Aucun déplacement"
				);
        } else {
            personDAO.movePerson(person, destinationPersonManagementDomain.getARCAIdentifier(), referencesToMaintain, userSession);
		}
    }
    
    public void updatePerson(PersonModel personModel) throws ARCASecurityException, ARCASystemException, ARCADirectoryException {
        Person updatedPerson = personModel.getPerson();
        // The model must be linked to a Person, for example through createPerson's setPerson,
        // otherwise there is no entry to modify.
        if (updatedPerson == null) {
			ARCALogService.warning(getClass().getName() + ".updatePerson()" +
					" - L'objet PersonModel n'est pas associé à un objet Person"
				);
            throw new IllegalArgumentException("L'objet PersonModel n'est pas associé à un objet Person");
        }

        // Invocation des PreModifyManager
        invokeObjectModelPlugins(personModel);

        LDAPModificationSet modificationSet = new LDAPModificationSet();
        // Builds the LDAP modifications from the person and the model; the resulting set then
        // drives which attributes are reloaded.
        computeModificationSet(updatedPerson, personModel, modificationSet);
        personDAO.updatePerson(updatedPerson, modificationSet, userSession);
        // charge tous les attributs modifiés
        Set attributesToLoadSet = new HashSet();
        // Le champ lastModificationDate sera toujours modifié sur l'objet
        attributesToLoadSet.add(lastModificationDateAttributeName.toString());
        // Collects the name of each modified attribute; the set keeps one entry when an attribute
        // appears in several modifications.
        for (int i = 0; i < modificationSet.size(); i++) {
            LDAPAttribute attribute = modificationSet.elementAt(i).getAttribute();
            attributesToLoadSet.add(attribute.getName());
        }
        String[] attributesToLoad = new String[attributesToLoadSet.size()];
        attributesToLoad = (String[]) attributesToLoadSet.toArray(attributesToLoad);
        // Reloads exactly those attributes, plus lastModificationDate, so the in-memory Person
        // matches what the directory now holds.
        personDAO.loadAttributes(updatedPerson, attributesToLoad, userSession);
    }

    /**
     * <p>
     * Teste si l'utilisateur a une relation de gestion avec la <code>Person</code>.
     * </p>
     */
    private boolean userHasManageabilityRelation(Person person) {
        // Parcours des relations de gestion connues de l'application
        Iterator it = manageabilityRelationSet.iterator();
        // Returns at the first relation the person has with the session user; an empty relation
        // set always yields false.
        while (it.hasNext()) {
        	ARCARelation manageabilityRelation = (ARCARelation) it.next();
        	// Teste si la relation existe sur la Person
        	if (person.hasRelationWith(manageabilityRelation, userSession.getUser())) {
                // Trace de la relation
        		ARCALogService.debug(getClass().getName() + ".hasManageabilityRelation()" +
						" - User : " + userSession.getUser().getDN() +
						" - Person : " + person.getDN() +
						" - Relation " + manageabilityRelation.getName() +
						" - true"
					);
            	return true;
        	}
        }

        // Aucune relation de gestion sur la Person pour l'utilisateur
		ARCALogService.debug(getClass().getName() + ".hasManageabilityRelation()" +
				" - User : " + userSession.getUser().getDN() +
				" - Person : " + person.getDN() +
				" - Aucune relation"
			);
        return false;
    }
}
