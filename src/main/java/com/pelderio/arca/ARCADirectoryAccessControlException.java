package com.pelderio.arca;

/**
 * Cette exception est déclenchée lorsque l'utilisateur ne possède pas les permissions requises pour réaliser l'opération demandée sur l'objet de l'annuaire.
 * Cette exception est utilisée lors de la réalisation d'une modification (création, suppression, modification) d'un objet de l'annuaire.
 * 
 * L'accesseur toString() retourne une chaine de la forme :
 * <pre>
 *   [com.pelderio.arca.ARCADirectoryAccessControlException] - UserId : ${USER_ID} - ObjectId : ${OBJECT_ID} - Operation : ${OPERATION} - ProxyId : ${PROXY_ID}
 * </pre>
 * où {@code ${USER_ID}} correspond à l'identifiant de l'utilisateur, {@code ${OBJECT_ID}} correspond à l'identifiant d'un objet de l'annuaire sur lequel l'utilisateur n'a pas le droit d'effectuer l'opération demandée, {@code ${OPERATION}} correspond à l'opération non autorisée et {@code ${PROXY_ID}} correspond à l'identifiant du proxy de l'utilisateur.
 */
public class ARCADirectoryAccessControlException extends ARCAPermissionException {

	/**
	 * Numéro unique pour la sérialisation.
	 */
	private static final long serialVersionUID = 105864181988798421L;

	/**
	 * Identifiant d'un objet de l'annuaire sur lequel l'utilisateur n'a pas le droit d'effectuer l'opération demandée.
	 */
	private ARCAIdentifier objectId;

	/**
	 * Opération non autorisée.
	 */
	private String       operation;

	/**
	 * Identifiant du proxy de l'utilisateur.
	 */
	private ARCAIdentifier proxyId;

	/**
	 * Construit une exception <b>ARCA</b> de contrôle d'accés lors de la modification d'un objet d'annuaire par un utilisateur donné.
	 * 
	 * @param userId    Identifiant de l'utilisateur.
	 * @param objectId  Identifiant de l'objet de l'annuaire sur lequel l'utilisateur n'a pas le droit d'effectuer l'opération demandée.
	 * @param operation Opération non autorisée.
	 */
	public ARCADirectoryAccessControlException(final ARCAIdentifier userId, final ARCAIdentifier objectId, final String operation) {
		// This delegates with a null proxy, so toString() then prints ProxyId : null.
		this(userId, objectId, operation, null);
	}

	/**
	 * Construit une exception <b>ARCA</b> de contrôle d'accés lors de la modification d'un objet d'annuaire par un utilisateur donné en interrogeant un proxy spécifique.
	 * 
	 * @param userId    Identifiant de l'utilisateur.
	 * @param objectId  Identifiant de l'objet de l'annuaire sur lequel l'utilisateur n'a pas le droit d'effectuer l'opération demandée.
	 * @param operation Opération non autorisée.
	 * @param proxyId   Identifiant du proxy de l'utilisateur.
	 */
	public ARCADirectoryAccessControlException(final ARCAIdentifier userId, final ARCAIdentifier objectId, final String operation, final ARCAIdentifier proxyId) {
		// The user identifier is held by the superclass. toString() reads it through the inherited
		// userId field.
		super(userId);
		this.objectId  = objectId;
		this.operation = operation;
		this.proxyId   = proxyId;
	}

	/**
	 * Retourne l'objet de l'annuaire sur lequel l'utilisateur n'a pas le droit d'effectuer l'opération demandée.
	 * 
	 * @return L'objet de l'annuaire sur lequel l'utilisateur n'a pas le droit d'effectuer l'opération demandée.
	 */
	public ARCAIdentifier getObjectId() {
		return objectId;
	}

	/**
	 * Retourne l'opération non autorisée.
	 * 
	 * @return L'opération non autorisée.
	 */
	public String getOperation() {
		return operation;
	}

	/**
	 * Retourne l'identifiant du proxy de l'utilisateur.
	 * 
	 * @return L'identifiant du proxy de l'utilisateur.
	 */
	public ARCAIdentifier getProxyId() {
		return proxyId;
	}

	/**
	 * Retourne une représentation de cette exception sous la forme d'une <i>String</i> contenant sa classe et l'identifiant de l'utilisateur, l'identifiant d'un objet de l'annuaire sur lequel l'utilisateur n'a pas le droit d'effectuer l'opération demandée, l'opération non autorisée et l'identifiant du proxy.
	 * 
	 * @return Une représentation de cette exception sous la forme d'une <i>String</i>.
	 */
	public String toString() {
		// Fields appear in a fixed order: user, object, operation, proxy. Each null prints as
		// "null", so the layout stays the same whichever values are missing.
		return new StringBuffer("[")
		  .append(getClass().getName())
		  .append("] - UserId : ")
		  .append(userId)
		  .append(" - ObjectId : ")
		  .append(objectId)
		  .append(" - Operation : ")
		  .append(operation)
		  .append(" - ProxyId : ")
		  .append(proxyId)
		  .toString();
	}
}
