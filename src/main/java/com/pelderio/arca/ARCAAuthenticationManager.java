package com.pelderio.arca;

import com.pelderio.arca.auth.AbstractAuthenticationInfoSource;
import com.pelderio.arca.auth.ProxySessionAuthenticationInfoSource;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.internal.cache.Cache;
import com.pelderio.arca.types.CIS;

import java.util.HashSet;
import java.util.Set;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPControl;
import netscape.ldap.LDAPException;
import netscape.ldap.controls.LDAPPasswordExpiredControl;

/**
 * Gestionnaire d'authentification et de sessions des utilisateurs ARCA.
 */
public class ARCAAuthenticationManager {
    /**
     * Nom de l'attribut spcial * qui signifie
     * tous les attributs utilisateur.
     */
    private static final ARCAAttributeName ATTRIBUTE_NAME_ALL_USER_ATTRIBUTES = new ARCAAttributeName("*");
    
    /**
     * Nom de l'attribut spcial 1.1 qui signifie
     * AUCUN attribut utilisateur.
     */
    private static final ARCAAttributeName ATTRIBUTE_NO_ATTRIBUTE = new ARCAAttributeName("1.1");

	/**
	 * Le gestionnaire de context ARCA
     */
	private ARCAContextManager mgr;

    /**
     * Gestionnaire d'accs aux utilisateurs.
     */
    private PersonDAO personDAO;

    /**
     * Cache des sessions utilisateurs.
     */
    private Cache userSessionCache;
    
    /**
     * Tableau des identifiants des attributs mis en cache pour les sessions utilisateurs.
     */
    private ARCAAttributeName[] userSessionCacheAttributeArray;

    /**
     * Instanciateur de gestionnaire de visibilit.
     */
    private VisibilityManagerInstanciator visibilityManagerInstanciator;
    
    /**
     * Constructeur de cette classe.
     * 
     * @param mgr Le gestionnaire de context ARCA
     * @param visibilityManagerInstanciator Instanciateur de gestionnaire de visibilit.
     * 
     * @exception ARCASystemException En cas de problme technique.
     */
    ARCAAuthenticationManager(ARCAContextManager mgr, VisibilityManagerInstanciator visibilityManagerInstanciator) throws ARCASystemException {
        super();
        
        this.mgr = mgr;
        this.visibilityManagerInstanciator = visibilityManagerInstanciator;
        personDAO = mgr.getObjectDAOManager().getPersonDAO();
        userSessionCache = mgr.getCacheManager().getUserSessionCache();
        userSessionCacheAttributeArray = mgr.getCacheManager().getUserSessionCacheAttributeArray();
    }
    
    private HashSet asHashSet(ARCAAttributeName[] attributes) {
    	if (attributes == null) {
    		return null;
    	}
    	HashSet attributesSet = new HashSet();
        for (int i = 0; i < attributes.length; i++) {
        	attributesSet.add(attributes[i]);
        }
        return attributesSet; 
    }

    /**
     * Vrification des informations de connexion.
     * 
     * @param authInfoSource Informations de connexion de l'utilisateur.
     * @param attributes Attributes to return 
     * @param contextUser if true, context user
     * 
     * @exception ARCASystemException En cas de problme technique.
     * @exception ARCADirectoryException En cas de problme technique avec l'annuaire LDAP.
     * @exception ARCAAuthenticationException En cas de problme d'authentification. 
     */
	Person authenticateUser(
			AbstractAuthenticationInfoSource authInfoSource, 
			ARCAAttributeName[] attributes, 
			boolean contextUser)
				throws ARCASystemException, ARCADirectoryException, ARCASecurityException {
		Person authPerson = null;
		HashSet attributesSet = null;
		if (! contextUser) {
			attributesSet = asHashSet(attributes);
			attributesSet.remove(ARCAAuthenticationManager.ATTRIBUTE_NAME_ALL_USER_ATTRIBUTES);
			attributesSet.remove(ARCAAuthenticationManager.ATTRIBUTE_NO_ATTRIBUTE);
		}
		else {
			attributesSet = new HashSet();
			attributesSet.add(ARCAAuthenticationManager.ATTRIBUTE_NAME_ALL_USER_ATTRIBUTES);
		}

		// lire les donnes de la personne
		authPerson = personDAO.getPersonByIPN(authInfoSource.getLogin(), attributesSet);


        if (authPerson == null) {
            ARCALogService.warning(this.getClass().getName()
                    + ".authenticate() - Person " + authInfoSource.getLogin() 
					+ " not found");
            throw new ARCASubjectNotFoundException(authInfoSource.getLogin());
        }


        if (! authInfoSource.isAuthenticated()) {
            // Un bind LDAP sans mot de passe est un bind anonyme : il est refus
            String password = authInfoSource.getPassword();
            if (password == null || password.length() == 0) {
                ARCALogService.info(this.getClass().getName()
                        + ".authenticate() - Personne " + authPerson.getDN()
                        + " - Mot de passe absent");
                throw new ARCABadOrMissingCredentialException(authPerson.getARCAIdentifier());
            }
            LDAPConnection ld = null;
            ld = mgr.getLDAPConnectionFromDefaultPool();
            long beginTime = System.currentTimeMillis();
            try {
                ld.bind(3, authPerson.getDN(), authInfoSource.getPassword());
                ARCAAuditService.auditRequestBind(
                    this.getClass().getName() + ".authenticate()",
                    authPerson.getARCAIdentifier(),
                    beginTime);
                ARCALogService.info(this.getClass().getName()
                        + ".authenticate() - Person " + authPerson.getDN() 
						+ " authenticated");
                
                // Vrification de l'expiration du mot de passe
                LDAPControl[] controls = ld.getResponseControls();
                if (controls != null) {
                    for (int i = 0 ; i < controls.length ; ++i) {
                        if (controls[i] instanceof LDAPPasswordExpiredControl) {
                            ARCALogService.notice(this.getClass().getName()
                                + ".authenticate() - Person " + authPerson.getDN()
                                + " - Password expired");
                            throw new ARCAExpiredCredentialException(authPerson.getARCAIdentifier());
                        }
                    }
                }
            } catch (LDAPException exc) {
                ARCAAuditService.auditRequestBind(
                    this.getClass().getName() + ".authenticate()",
                    authPerson.getARCAIdentifier(),
                    exc,
                    beginTime);
                ARCALogService.info(this.getClass().getName()
                        + ".authenticate() - Personne " + authPerson.getDN() 
						+ " - LDAPException : " + exc);    
                    
                switch (exc.getLDAPResultCode()) {
                    case LDAPException.CONSTRAINT_VIOLATION :
                        throw new ARCAAccountLockedException(authPerson.getARCAIdentifier(), authPerson.getAccountInfo().getAccountUnlockDate());
                    case LDAPException.INVALID_CREDENTIALS :
                        throw new ARCABadOrMissingCredentialException(authPerson.getARCAIdentifier());
                    case LDAPException.UNWILLING_TO_PERFORM :
                        throw new ARCAExpiredCredentialException(authPerson.getARCAIdentifier());
                    case LDAPException.INAPPROPRIATE_AUTHENTICATION :
                        throw new ARCASubjectNotAuthenticableException(authPerson.getARCAIdentifier());
                    case LDAPException.NO_SUCH_OBJECT :
                        throw new ARCASubjectNotFoundException();
                    // Erreur non rpertorie, erreur interne
                    default :
                        throw new ARCAInternalException(
                            this.getClass().getName(),
                            "authenticate(AbstractAuthenticationModule)",
                            exc);
                }
            } finally {
            
                // remettre la connexion LDAP dans le pool
                if ((ld != null) && ld.isConnected()) {
                    if (ld.getAuthenticationDN() != null) {
                        if (ld.isAuthenticated()) {
                            try {
                                beginTime = System.currentTimeMillis();
                                ld.bind(3, null, null);
                	            ARCAAuditService.auditRequestBind(
                		            this.getClass().getName() + ".authenticate()",
                		            null,
                		            beginTime);    
                            } catch (LDAPException exc) {
                	            ARCAAuditService.auditRequestBind(
                		            this.getClass().getName() + ".authenticate()",
                		            null,
                		            exc,
                		            beginTime);    
                                ARCALogService.warning(this.getClass().getName()
                                    + ".authenticate() - bind(3, null, null) - LDAPException : " 
                                    + exc);    
                            }
                        } else {
                            try {
                                ld.disconnect();                    
                            } catch (LDAPException exc) {
                                ARCALogService.warning(this.getClass().getName()
                                    + ".authenticate() - disconnect() - LDAPException : " 
                                    + exc);    
                            }
                        }
                    }
                    mgr.freeLDAPConnectionFromDefaultPool(ld);    
                }
            }

        }
		AccountInfo accountInfo = authPerson.getAccountInfo();
		
		// Test sur le mot de passe, il ne peut pas avoir expir !
		if (accountInfo.isPasswordExpired()) {
			ARCALogService.notice(this.getClass().getName()
					+ ".authenticate() - Personne : " + authPerson.getDN()
					+ " - Mot de passe expir\u00e9");
			throw new ARCAExpiredCredentialException(authPerson.getARCAIdentifier());
		} 
		// Test sur le statut suspendu de l'compte
		if (accountInfo.isAccountSuspended()) {
			ARCALogService.notice(this.getClass().getName()
					+ ".authenticate() - Personne : " + authPerson.getDN()
					+ " - Compte suspendu"); 
			throw new ARCAAccountSuspendedException(authPerson.getARCAIdentifier(), accountInfo.getAccountSuspensionDate());
		} 
		// Test sur le statut expir de l'compte
		if (accountInfo.isAccountExpired()) {
			ARCALogService.notice(this.getClass().getName()
					+ ".authenticate() - Personne : " + authPerson.getDN()
					+ " - Compte expir\u00e9"); 
			throw new ARCAAccountExpiredException(authPerson.getARCAIdentifier(), accountInfo.getAccountExpirationDate());
		}

		return authPerson;
	}

	/**
	 * Cration d'une session utilisateur. Les attributs mis en cache sont renvoys.
     * 
     * @param authInfoSource Informations de connexion de l'utilisateur.
     * 
     * @return Instance de la session utilisateur.
     * 
	 * @exception ARCASystemException En cas de problme technique.
	 * @exception ARCADirectoryException En cas de problme technique avec l'annuaire LDAP.
	 * @exception ARCAAuthenticationException En cas de problme d'authentification. 
	 */
    public ARCAUserSession createUserSession(AbstractAuthenticationInfoSource authInfoSource) throws ARCASystemException, ARCADirectoryException, ARCASecurityException {
        if (userSessionCache == null) {
            ARCALogService.warning(
                this.getClass().getName()
                    + ".createUserSession() - Cache des objets ARCAUserSession non configur\u00e9");
            throw new ARCAUnavailableCacheException("ARCAUserSession");
        } else {
        	// Vrifier si la session est en cache
            CIS cisIPN = new CIS(authInfoSource.getLogin());
            ARCAUserSession userSession = (ARCAUserSession) userSessionCache.getObject(cisIPN);
        	if (userSession != null) {
        		// pour une connexion Proxy
        		if (authInfoSource instanceof ProxySessionAuthenticationInfoSource) {
        			return userSession;
        		}
        		
        		// pour une connexion standard vrification du mot de passe
        		else if (authInfoSource.getPassword() != null && authInfoSource.getPassword().equals(userSession.getAuthenticationInfo().getPassword())) {
                 	return userSession;
        		}
        	}
        	
        	// Construire la session et la mettre en cache
            userSession = createUserSession(authInfoSource, userSessionCacheAttributeArray, false);
            userSessionCache.putObject(cisIPN, userSession);
            return userSession;
        }
    }

	/**
	 * Cration d'une session utilisateur. Les attributs spcifis par parametre sont obligatoirement renvoyes.
	 * Cette mdthode surcharge la methode createUserSession(AbstractAuthenticationInfoSource)
     * 
     * @param authInfoSource Informations de connexion de l'utilisateur.
     * @param personAttributes Attributs  renvoyer. 
     * 
     * @return Instance de la session utilisateur.
     * 
	 * @exception ARCASystemException En cas de problme technique.
	 * @exception ARCADirectoryException En cas de problme technique avec l'annuaire LDAP.
	 * @exception ARCAAuthenticationException En cas de problme d'authentification. 
	 */
    public ARCAUserSession createUserSession(AbstractAuthenticationInfoSource authInfoSource, ARCAAttributeName[] personAttributes) throws ARCASystemException, ARCADirectoryException, ARCASecurityException {
		return createUserSession(authInfoSource, personAttributes, false);
	}

	/**
	 * Cration d'une session utilisateur. Les attributs spcifis par parametre sont obligatoirement renvoyes.
	 * Cette mdthode surcharge la methode createUserSession(AbstractAuthenticationInfoSource)
     * 
     * @param authInfoSource Informations de connexion de l'utilisateur.
     * @param personAttributeArray Attributs  renvoyer. 
     * @param contextUser if true, context user 
     * 
     * @return Instance de la session utilisateur.
     * 
	 * @exception ARCASystemException En cas de problme technique.
	 * @exception ARCADirectoryException En cas de problme technique avec l'annuaire LDAP.
	 * @exception ARCAAuthenticationException En cas de problme d'authentification. 
	 */
    ARCAUserSession createUserSession(AbstractAuthenticationInfoSource authInfoSource, ARCAAttributeName[] personAttributeArray, boolean contextUser) throws ARCASystemException, ARCADirectoryException, ARCASecurityException {
        Set personAttributeSet = null;
        if (! contextUser) {
			personAttributeSet = (personAttributeArray == null) ? new HashSet() : asHashSet(personAttributeArray);
        	personAttributeSet.remove(ARCAAuthenticationManager.ATTRIBUTE_NAME_ALL_USER_ATTRIBUTES);
        	personAttributeSet.remove(ARCAAuthenticationManager.ATTRIBUTE_NO_ATTRIBUTE);
        }
        else {
        	personAttributeSet = new HashSet();
        	personAttributeSet.add(ARCAAuthenticationManager.ATTRIBUTE_NAME_ALL_USER_ATTRIBUTES);
        }
		return createUserSession(authInfoSource, personAttributeSet);
	}

    /**
	 * Cration d'une session utilisateur
     * 
     * @param authInfoSource Informations de connexion de l'utilisateur.
     * @param personAttributeSet Attributs  renvoyer. 
     * 
     * @return Instance de la session utilisateur.
     * 
	 * @exception ARCASystemException En cas de problme technique.
	 * @exception ARCADirectoryException En cas de problme technique avec l'annuaire LDAP.
	 * @exception ARCAAuthenticationException En cas de problme d'authentification. 
	 */
    ARCAUserSession createUserSession(AbstractAuthenticationInfoSource authInfoSource, Set personAttributeSet) throws ARCASystemException, ARCADirectoryException, ARCASecurityException {
		Person authPerson = null;

		authPerson = personDAO.getPersonByIPN(authInfoSource.getLogin(), personAttributeSet);

        if (authPerson == null) {
            ARCALogService.warning(this.getClass().getName()
                    + ".createUserSession() - Person " + authInfoSource.getLogin() 
					+ " not found");
            throw new ARCASubjectNotFoundException(authInfoSource.getLogin());
        }

        if (! authInfoSource.isAuthenticated()) {
            // Un bind LDAP sans mot de passe est un bind anonyme : il est refus
            String password = authInfoSource.getPassword();
            if (password == null || password.length() == 0) {
                ARCASecurityException arcaExc =
                    new ARCABadOrMissingCredentialException(authPerson.getARCAIdentifier());
                ARCALogService.info(this.getClass().getName()
                        + ".createUserSession() - Personne " + authPerson.getDN()
                        + " - Mot de passe absent");
                // Auditer la cration de la session
                ARCAAuditService.auditSessionCreate(
                    authPerson.getARCAIdentifier(),
                    authInfoSource,
                    arcaExc);
                throw arcaExc;
            }
            LDAPConnection ld = null;
            // recuperer une connexion LDAP du pool
            ld = mgr.getLDAPConnectionFromDefaultPool();
            long beginTime = System.currentTimeMillis();
            try {
                ld.bind(3, authPerson.getDN(), authInfoSource.getPassword());
                ARCAAuditService.auditRequestBind(
                    this.getClass().getName() + ".createUserSession()",
                    authPerson.getARCAIdentifier(),
                    beginTime);

                // Vrification de l'expiration du mot de passe
                LDAPControl[] controls = ld.getResponseControls();
                if (controls != null) {
                    for (int i = 0 ; i < controls.length ; ++i) {
                        LDAPControl control = controls[i];
                        if (control instanceof LDAPPasswordExpiredControl) {
                            ARCASecurityException arcaExc =
                                new ARCAExpiredCredentialException(authPerson.getARCAIdentifier());
                            ARCALogService.info(this.getClass().getName()
                                + ".createUserSession() - Person " + authPerson.getDN()
                                + " - Password expired");
                        	// Auditer la cration de la session
                            ARCAAuditService.auditSessionCreate(
                                authPerson.getARCAIdentifier(),
                                authInfoSource,
                                arcaExc);
                            throw arcaExc;
                        }
                    }
                }
            } catch (LDAPException exc) {
                ARCAAuditService.auditRequestBind(
                    this.getClass().getName() + ".createUserSession()",
                    authPerson.getARCAIdentifier(),
                    exc,
                    beginTime);
                ARCALogService.info(this.getClass().getName()
                        + ".createUserSession() - Personne " + authPerson.getDN() 
						+ " - LDAPException : " + exc);    
                    
                switch (exc.getLDAPResultCode()) {
                    case LDAPException.CONSTRAINT_VIOLATION :
                        {
                            ARCASecurityException arcaExc =
                                new ARCAAccountLockedException(authPerson.getARCAIdentifier(), authPerson.getAccountInfo().getAccountUnlockDate());
                            // Auditer la cration de la session
                            ARCAAuditService.auditSessionCreate(
                                authPerson.getARCAIdentifier(),
                                authInfoSource,
                                arcaExc);
                            throw arcaExc;
                        }
                    case LDAPException.INVALID_CREDENTIALS :
                        {
                            ARCASecurityException arcaExc =
                                new ARCABadOrMissingCredentialException(authPerson.getARCAIdentifier());
                            // Auditer la cration de la session
                            ARCAAuditService.auditSessionCreate(
                                authPerson.getARCAIdentifier(),
                                authInfoSource,
                                arcaExc);
                            throw arcaExc;
                        }
                    case LDAPException.UNWILLING_TO_PERFORM :
                        {
                            ARCASecurityException arcaExc =
                                new ARCAExpiredCredentialException(authPerson.getARCAIdentifier());
                            // Auditer la cration de la session
                            ARCAAuditService.auditSessionCreate(
                                authPerson.getARCAIdentifier(),
                                authInfoSource,
                                arcaExc);
                            throw arcaExc;
                        }
                    case LDAPException.INAPPROPRIATE_AUTHENTICATION :
                        {
                            ARCASecurityException arcaExc =
                                new ARCASubjectNotAuthenticableException(authPerson.getARCAIdentifier());
                            // Auditer la cration de la session
                            ARCAAuditService.auditSessionCreate(
                                authPerson.getARCAIdentifier(),
                                authInfoSource,
                                arcaExc);
                            throw arcaExc;
                        }
                    case LDAPException.NO_SUCH_OBJECT :
                        {
                            ARCASecurityException arcaExc =
                                new ARCASubjectNotFoundException();
                            // Auditer la cration de la session
                            ARCAAuditService.auditSessionCreate(
                                authPerson.getARCAIdentifier(),
                                authInfoSource,
                                arcaExc);
                            throw arcaExc;
                        }
                    // Erreur non rpertorie, erreur interne
                    default :
                        {
                            ARCASystemException arcaExc =
                                new ARCAInternalException(
                                    this.getClass().getName(),
                                    "createUserSession(AbstractAuthenticationInfoSource,  ARCAAttributeName[], boolean)",
                                    exc);
                            // Auditer la cration de la session
                            ARCAAuditService.auditSessionCreate(
                                authPerson.getARCAIdentifier(),
                                authInfoSource,
                                arcaExc);
                            throw arcaExc;
                        }
                }
            } finally {
            
                // remettre la connexion LDAP dans le pool
                if ((ld != null) && ld.isConnected()) {
                    if (ld.getAuthenticationDN() != null) {
                        if (ld.isAuthenticated()) {
                            try {
                                beginTime = System.currentTimeMillis();
                                ld.bind(3, null, null);
                	            ARCAAuditService.auditRequestBind(
                		            this.getClass().getName() + ".createUserSession()",
                		            null,
                		            beginTime);    
                            } catch (LDAPException exc) {
                	            ARCAAuditService.auditRequestBind(
                		            this.getClass().getName() + ".createUserSession()",
                		            null,
                		            exc,
                		            beginTime);    
                                ARCALogService.warning(this.getClass().getName()
                                    + ".createUserSession() - bind(3, null, null) - LDAPException : " 
                                    + exc);    
                            }
                        } else {
                            try {
                                ld.disconnect();                    
                            } catch (LDAPException exc) {
                                ARCALogService.warning(this.getClass().getName()
                                    + ".createUserSession() - disconnect() - LDAPException : " 
                                    + exc);    
                            }
                        }
                    }
                    mgr.freeLDAPConnectionFromDefaultPool(ld);    
                }
            }
        }
		AccountInfo accountInfo = authPerson.getAccountInfo();
		
		// Test sur le mot de passe, il ne peut pas avoir expir !
		if (accountInfo.isPasswordExpired()) {
			ARCASecurityException arcaExc = new ARCAExpiredCredentialException(authPerson.getARCAIdentifier());
            // Auditer la cration de la session
            ARCAAuditService.auditSessionCreate(
                authPerson.getARCAIdentifier(),
                authInfoSource,
                arcaExc);
			ARCALogService.notice(this.getClass().getName()
					+ ".createUserSession() - Personne : " + authPerson.getDN()
					+ " - Mot de passe expir\u00e9");
            throw arcaExc;
		} 
		// Test sur le statut suspendu de l'compte
		if (accountInfo.isAccountSuspended()) {
			ARCASecurityException arcaExc = new ARCAAccountSuspendedException(authPerson.getARCAIdentifier(), accountInfo.getAccountSuspensionDate());
            // Auditer la cration de la session
            ARCAAuditService.auditSessionCreate(
                authPerson.getARCAIdentifier(),
                authInfoSource,
                arcaExc);
			ARCALogService.notice(this.getClass().getName()
					+ ".createUserSession() - Personne : " + authPerson.getDN()
					+ " - Compte suspendu"); 
            throw arcaExc;
		} 
		// Test sur le statut expir de l'compte
		if (accountInfo.isAccountExpired()) {
			ARCASecurityException arcaExc = new ARCAAccountExpiredException(authPerson.getARCAIdentifier(), accountInfo.getAccountExpirationDate());
            // Auditer la cration de la session
            ARCAAuditService.auditSessionCreate(
                authPerson.getARCAIdentifier(),
                authInfoSource,
                arcaExc);
			ARCALogService.notice(this.getClass().getName()
					+ ".createUserSession() - Personne : " + authPerson.getDN()
					+ " - Compte expir\u00e9"); 
            throw arcaExc;
		}


        // Auditer la cration de cette session
        ARCAAuditService.auditSessionCreate(authPerson.getARCAIdentifier(), authInfoSource);

        // Instancier le gestionnaire de visibilit
		VisibilityManager visibilityManager = this.visibilityManagerInstanciator.instanciateVisibilityManager(authPerson);

        // Crer l'objet ARCAUserSession
		return new ARCAUserSession(mgr, authPerson, authInfoSource.getAuthenticationInfo(), visibilityManager);

	}
}
