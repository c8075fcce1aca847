/*
 * Declares person management over management domains: creating, updating and moving persons,
 * reading person models, listing managed domains, returning a domain browser, and yes/no checks on
 * manageability and super-domain management. Methods that create, move or update declare
 * ARCASecurityException along with system and directory exceptions; only createPerson also
 * declares ARCAObjectModelException.
 */
package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCAObjectModelException;
import com.pelderio.arca.ARCASecurityException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.AccountParameters;
import com.pelderio.arca.Person;
import com.pelderio.arca.PersonManagementDomain;
import com.pelderio.arca.PersonModel;
import com.pelderio.arca.PersonSuperDomain;
import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.List;

public interface PersonManager {
    public Person createPerson(
            PersonManagementDomain personManagementDomain,
            PersonModel personModel,
            AccountParameters accountParameters)
    throws ARCASystemException, ARCAObjectModelException, ARCADirectoryException, ARCASecurityException;

    /**
     * The overload without a Person declares no checked exceptions, while the one that also takes
     * a Person declares system and directory exceptions; both return a raw List.
     */
    public List getManagedDomainsOf(
            PersonSuperDomain personSuperDomain);

    public List getManagedDomainsOf(
            Person person,
            PersonSuperDomain personSuperDomain)
    throws ARCASystemException, ARCADirectoryException;

    public PersonManagementDomainBrowser getPersonManagementDomainBrowser()
    throws ARCASystemException;

    /**
     * Takes the attribute names to include, whereas the other overload obtains a model from a
     * PersonSuperDomain alone and declares only a system exception.
     */
    public PersonModel getPersonModel(
            Person person,
            ARCAAttributeName[] attributes)
    throws ARCASystemException, ARCADirectoryException;

    public PersonModel getPersonModel(
            PersonSuperDomain personSuperDomain)
    throws ARCASystemException;

    /**
     * isManageable, isMemberOfManagedDomain and isUserManagerOfSuperDomain declare no checked
     * exceptions, unlike isManagerOfSuperDomain, which also takes a Person.
     */
    public boolean isManageable(
            Person person);

    public boolean isMemberOfManagedDomain(
            Person person);

    public boolean isUserManagerOfSuperDomain(
            PersonSuperDomain personSuperDomain);

    public boolean isManagerOfSuperDomain(
            Person person,
            PersonSuperDomain personSuperDomain)
    throws ARCASystemException, ARCADirectoryException;

    public void movePerson(
            Person person,
            PersonManagementDomain targetPersonManagementDomain)
    throws ARCASystemException, ARCADirectoryException, ARCASecurityException;

    public void updatePerson(
            PersonModel personModel)
    throws ARCASystemException, ARCADirectoryException, ARCASecurityException;

    /**
     * Overload of movePerson with an extra String array; it declares the same three exceptions as
     * the two-argument form.
     */
    public void movePerson(Person person, PersonManagementDomain personManagementDomain, String[] names)
    throws ARCASecurityException, ARCASystemException, ARCADirectoryException;
}
