package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.internal.SearchRulesManager;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;

/**
 * Classe abstraite commune à tous les DAO
 */
abstract class ARCAObjectDAO
{
	//=========================================================
	//			CONSTANTES
	//=========================================================
	/**
	 * Constante indiquant à l'DirectoryManager qu'il doit charger tous les attributs utilisateurs
	 */
	protected final static ARCAAttributeName ATTRIBUTE_ALL_USER_ATTRIBUTES = new ARCAAttributeName("*");
	
	/**
	* Une chaîne vide
	*/
	protected final static String EMPTY_STRING = new String();
	
	//=========================================================
	//			VARIABLES MEMBRES
	//=========================================================
	/**
	 * Référence au gestionnaire des paramètres et du chargement.
	 */
	protected ARCAContextManager mgr;
	
	/**
	 * Attribute loads are delegated to this controller, which is taken from mgr once in the
	 * constructor.
	 */
	protected ARCARequestController requestController;
	
	/**
	 * Référence au gestionnaire des paramètres de recherche.
	 */
	protected SearchRulesManager searchRulesManager;

	/**
	 * Nom de l'attribut de date de dernière modification d'un objet
	 */	
	protected String[] lastModificationDateAttributeArray;
	
	/**
	 * Temps maximum d'attente à un appel de l'DirectoryManager.
	 */
	protected int timeLimitMS = 0;

	/**
	 * Nombre d'enregistrements maximum pour une recherche simples.
	 */
	protected int sizeLimit = 0;
	
	/**
	* Nombre d'enregistrements d'un objet, maximum pour une recherche simples.
	*/
	protected int chunkSizeObject = 0;
	
	//=========================================================
	//			CONSTRUCTEUR
	//=========================================================
	/**
	 * Constructeur. Initialise les paramètres à partir du gestionnaire des contextes.
	 */
	protected ARCAObjectDAO(ARCAContextManager mgr)
	{
		this.mgr = mgr;

		this.requestController = mgr.getRequestController();
		
		this.searchRulesManager = mgr.getSearchRulesManager();

		// The limits are copied as plain values from the system settings here. A DAO keeps the
		// values it saw when it was built.
		this.timeLimitMS = mgr.getSystemManager().getTimeLimitMS();

		this.sizeLimit = mgr.getSystemManager().getSizeLimit();
		
		this.chunkSizeObject = mgr.getSearchRulesManager().getChunkSizeObject();
		
		// One-element array holding the last-modification attribute name, in the String[] form
		// that the attribute loads take.
		this.lastModificationDateAttributeArray= new String[]{mgr.getObjectSchemaInfoManager().getLastModificationDateAttributeName().toString()};
 	}


	//=========================================================
	//			MÉTHODES PROTÉGÉES
	//=========================================================
	/**
	 * Emmène une connection LDAP à un état bindé. En cas d'échec, la connexion est fermée
	 * et rendue au pool par défaut.
	 * @param ld pointeur vers la connexion à bindée.
	 * @param authId identifiant utilisé pour le bind.
	 * @param authPassword mot de passe à fournir pour le bind.
	 * @return pointeur vers la connexion, déjà bindé. Il est inutile de rebinder la connexion si
	 * elle vient de cette méthode.
	 * @throws ARCASystemException si une erreur système empêche la connexion.
	 * @throws ARCASecurityException si la connexion n'est pas possible à cause d'un problème d'authentification.
	 */
	protected LDAPConnection bindLDAPConnection(LDAPConnection ld, ARCAIdentifier authId, String authPassword)
		throws ARCASecurityException, ARCASystemException
	{
		// Moment où la demande de bind a été générée
		long beginTime = System.currentTimeMillis();
		// Bind with LDAP protocol version 3. On success the same ld is returned. On any bind
		// failure the connection is disconnected and handed back to the default pool before the
		// exception leaves, so the caller must not use or free ld after a throw.
		try
		{
			// Bind de la connection (LDAP v3)
			ld.bind(3, authId.toString(), authPassword);

			// Audit de requête
			ARCAAuditService.auditRequestBind(
				new StringBuffer(getClass().getName()).append(".bindLDAPConnection()").toString(), 
				authId, 
				beginTime);
		}
		catch (LDAPException exc)
		{
			// Fermeture propre de la connexion
			try
			{
				// A failure while disconnecting is only logged, so the bind error still decides
				// which exception is thrown.
				ld.disconnect();
			}
			catch (LDAPException excBis)
			{
				ARCALogService.alert(new StringBuffer("ARCAObjectDAO.bindLDAPConnection()").
					append(" - LDAPException while disconnecting {").append(excBis.getLDAPResultCode()).append(", ").append(excBis.getLDAPErrorMessage()).append("}").toString());
			}
			// Libération de la ressource utilisée
			mgr.freeLDAPConnectionFromDefaultPool(ld);

			// Audit de requête
			ARCAAuditService.auditRequestBind(
				new StringBuffer(getClass().getName()).append(".bindLDAPConnection()").toString(), 
				authId, 
				exc, 
				beginTime);
				
			// The audit and the warning come before the switch because every branch of the switch
			// throws.
			ARCALogService.warning(new StringBuffer("ARCAObjectDAO.bindLDAPConnection() - AuthId '").append(authId).
	                     append("' - LDAPException while connecting {").append(exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append("}").toString());
			// Génération des exceptions systèmes à partir du code retour LDAP
			switch (exc.getLDAPResultCode())
			{
				// Erreur du Directory
				case LDAPException.OPERATION_ERROR:
					// The LDAP result code picks the exception. Any code not listed becomes
					// ARCAInternalException, which carries the original LDAPException.
					throw new ARCADirectoryErrorException();
				// Dépassement de temps
				case LDAPException.TIME_LIMIT_EXCEEDED:
				case LDAPException.LDAP_TIMEOUT:
					// Both codes give the same exception. It reports the configured timeLimitMS,
					// not a value from the server.
					throw new ARCATimeLimitExceededException(timeLimitMS);
				// Erreurs de sécurité
				case LDAPException.INAPPROPRIATE_AUTHENTICATION:
					// The authentication failures carry authId, the identity used for the bind.
					throw new ARCASubjectNotAuthenticableException(authId);
				case LDAPException.INVALID_CREDENTIALS:
					throw new ARCABadOrMissingCredentialException(authId);
				// Non disponibilité du Directory
				case LDAPException.BUSY:
				case LDAPException.UNAVAILABLE:
				case LDAPException.SERVER_DOWN:
					throw new ARCADirectoryUnavailableException();
				case LDAPException.UNWILLING_TO_PERFORM:
					throw new ARCAExpiredCredentialException(authId);
				// Autres exceptions
				default:
					throw new ARCAInternalException(getClass().getName(), "getBindedLDAPConnection(String, String)", exc);
			}
		}
		// Renvoi la connexion
		return ld;
	}

	/**
	 * Charge tous les attributs demandés sur l'objet fourni.
	 * @param object l'objet à charger.
	 * @param attributes tableau d'attributs à charger. Si <code>null<code/> l'ensemble des
	 * attributs définis pour l'objet est chargé.
	 * @throws ARCASystemException si l'environnement ne permet pas de charger
	 * l'objet, notamment si aucun gestionnaire personnalisé n'a été enregistré.
	 * @throws ARCADirectoryException en cas d'erreur de charge.
	 */
	protected void loadAttributes(ARCAObject object, String[] attributes)
		throws ARCASystemException, ARCADirectoryException
	{
		// The rule that null means all attributes, and every failure, come from the request
		// controller. Nothing is done here before or after.
		requestController.loadAttributes(object, attributes);
	}

	/**
	 * Charge tous les attributs demandés sur l'objet fourni.
	 * @param object l'objet à charger.
	 * @param attributes tableau d'attributs à charger. Si <code>null<code/> l'ensemble des
	 * attributs définis pour l'objet est chargé.
	 * @param userSession pointeur vers la session de l'utilisateur.
	 * @throws ARCASystemException si l'environnement ne permet pas de charger
	 * l'objet, notamment si aucun gestionnaire personnalisé n'a été enregistré.
	 * @throws ARCADirectoryException en cas d'erreur de charge.
	 */
	protected void loadAttributes(ARCAObject object, String[] attributes, ARCAUserSession userSession)
		throws ARCASystemException, ARCADirectoryException
	{
		requestController.loadAttributes(object, attributes, userSession);
	}

}
