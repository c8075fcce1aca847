package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.Application;
import com.pelderio.arca.ApplicationDomain;

import java.util.List;

/**
 * Looks up application domains by identifier, by the name of the application tree root, or from an
 * application they contain. getRoots returns only the domains this user can browse, as a raw List
 * of ApplicationDomain.
 */
public interface ApplicationDomainBrowser {
	/**
	 * Retrieves an application domain given its identifier
	 */
	public ApplicationDomain getDomain(ARCAIdentifier identifier) throws ARCADirectoryException;

	/**
	 * Retrieves an application domain given the name of the application tree root.
	 */
	public ApplicationDomain getDomainByRootName(String rootName) throws ARCADirectoryException;

	/**
	 * Retrieves the application domain of which this application is part.
	 */
	public ApplicationDomain getDomainOf(Application application) throws ARCADirectoryException;

	/**
	 * Retrieves the roots of the application domains that this user can browse.
	 * 
	 * @return a List of ApplicationDomain.
	 */
	public List getRoots();
}
