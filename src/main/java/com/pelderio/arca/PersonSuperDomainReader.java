/*
 * Supplies a case-insensitive ordering of person super domains by display name; the comparator is
 * built on first request and kept in the inherited comparator field.
 */
package com.pelderio.arca;

import java.util.Comparator;

public class PersonSuperDomainReader extends ARCAObjectReader {


	/**
	 * An inner, non-static class, so compare can call the enclosing reader's getDisplayNameOf; an
	 * argument that is not a PersonSuperDomain fails with ClassCastException.
	 */
	private class PersonSuperDomainComparator implements Comparator {

		PersonSuperDomainComparator() {
			super();
		}

		public int compare(Object o1, Object o2) {
			return compare((PersonSuperDomain)o1,(PersonSuperDomain)o2);
		}

		private int compare(PersonSuperDomain o1, PersonSuperDomain o2) {
			return
				getDisplayNameOf(o1).compareToIgnoreCase(getDisplayNameOf(o2));
		}

	}


	protected PersonSuperDomainReader
		(ARCAContextManager mgr, ARCAUserSession userSession)
	{
		super(mgr, userSession);
	}


	public Comparator getComparator() {
		if (comparator == null) {
			comparator = new PersonSuperDomainComparator();
		}
		return comparator;
	}

	public String getDisplayNameOf(PersonSuperDomain personSuperDomain) {
		return super.getDisplayNameOf(personSuperDomain);
	}


}
