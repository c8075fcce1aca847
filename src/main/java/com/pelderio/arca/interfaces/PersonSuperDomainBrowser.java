/*
 * Declares lookup of person super domains: listing all of them, optionally only the combinable
 * ones, or fetching one by name, which may fail with security or directory errors.
 */
package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCASecurityException;
import com.pelderio.arca.PersonSuperDomain;

import java.util.List;

public interface PersonSuperDomainBrowser
{
    public List getAll();

    public List getAll(boolean combinableOnly);

    public PersonSuperDomain getPersonSuperDomainByName(String name) throws ARCASecurityException, ARCADirectoryException;
}
