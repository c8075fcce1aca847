package com.pelderio.arca;

import netscape.ldap.LDAPEntry;

/**
 * Builds Person objects from LDAP entries and attaches the super domain of each one.
 */
class PersonFactory extends ARCAObjectFactory {
  /**
   * Class constructor.
   * 
   * @param mgr
   *            Reference to Context Manager
   */
  public PersonFactory(ARCAContextManager mgr) throws ClassNotFoundException {
    super(mgr, Person.class);
    personSuperDomainManager = mgr.getPersonSuperDomainManager();
  }

  /**
   * Get a Person from the LDAP entry
   * 
   * @param entry
   *            The LDAP entry
   * @param checkObject
   *            true: the entry is checked
   * @throws ClassCastException
   *            if the checked entry is not a Person
   */
  public Person getPerson(LDAPEntry entry, boolean checkObject) throws ARCASystemException,
      ARCADirectoryException {
    // The DAO always passes false, so entries built there are not checked.
    if (checkObject && !isExpectedObject(entry)) {
      ARCALogService.warning(new StringBuffer().append("[Factory ] Entry '").append(entry.getDN())
          .append("' is not a Person").toString());
      throw new ClassCastException(new StringBuffer().append("Entry '").append(entry.getDN())
          .append("' is not a Person").toString());
    }
    Person person = new Person(mgr, entry);
    // getSuperDomainOf is called once for every Person built, including each search result.
    person.setPersonSuperDomain(personSuperDomainManager.getSuperDomainOf(person));
    return person;
  }

  /**
   * Check if the specified ARCA identifier is a Person
   * 
   * @param id
   *            The ARCA identifier
   */
  public boolean isPerson(ARCAIdentifier id) {
    // Only the identifier is examined, with no directory read. The first RDN attribute must match
    // Person's RDN attribute ignoring case, so "UID" matches "uid", and the identifier must lie
    // under the base DN.
    if (!id.getFirstRelativeIdentifier().getAttribute()
        .equalsIgnoreCase(objectDITInfo.getRDNAttributeName().toString())) {
      return false;
    }
    if (!id.isDescendantOf(baseDN)) {
      return false;
    }
    return true;
  }

  private PersonSuperDomainManager personSuperDomainManager;
}
