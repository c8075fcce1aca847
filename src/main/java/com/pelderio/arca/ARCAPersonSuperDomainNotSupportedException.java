/*
 * System exception naming, by identifier, the person super-domain that is not supported; the
 * identifier feeds getPersonSuperDomainId and toString.
 */
package com.pelderio.arca;

public class ARCAPersonSuperDomainNotSupportedException extends ARCASystemException {

	private static final long serialVersionUID = 478790885971885583L;

	
	private ARCAIdentifier personSuperDomainId;
	
	public ARCAPersonSuperDomainNotSupportedException(ARCAIdentifier personSuperDomainId) {
		this.personSuperDomainId = personSuperDomainId;
	}

	public ARCAIdentifier getPersonSuperDomainId() {
		return personSuperDomainId;
	}

	/**
	 * Produces "[class name] - PersonSuperDomain : id", with "null" if no identifier was given.
	 */
	public String toString() {
		return new StringBuffer("[").append(this.getClass().getName()).append("] - PersonSuperDomain : ").append(personSuperDomainId).toString();
	}
}
