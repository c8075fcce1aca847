/*
 * Password policy exception raised for one account, identified by the ARCAIdentifier kept in
 * accountId.
 */
package com.pelderio.arca;

public class ARCAPasswordConstraintViolationException extends ARCAPasswordPolicyException {

	private static final long serialVersionUID = -3135496686298288978L;
	
	
	protected ARCAIdentifier accountId;

    public ARCAPasswordConstraintViolationException(ARCAIdentifier accountId) {
		this.accountId = accountId;
	}

	public ARCAIdentifier getAccountId() {
		return accountId;
	}

	/**
	 * Appends accountId as an Object, so its own toString supplies the text, or "null" when no
	 * identifier was given.
	 */
	public String toString() {
		return new StringBuffer("[").append(this.getClass().getName()).append("] - AccountId : ").append(accountId).toString();
	}
}
