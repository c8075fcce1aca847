/*
 * Resolves a context element's code and description for the session user. When
 * useUserPreferredLanguages is set, it tries the user's preferred languages in order; otherwise,
 * or when none matches, it falls back to the defaults. The comparator sorts metadata by that
 * resolved code, so the sort order depends on the session's user.
 */
package com.pelderio.arca;

import java.util.Comparator;

public class ApplicationUserContextElementMetaDataReader extends ARCAReader	{


    /**
     * Orders metadata by resolved code ignoring case, with null codes first; it is an inner class
     * so it can call its reader's getCodeOf.
     */
    private class ApplicationUserContextElementMetaDataComparator implements Comparator	{

	ApplicationUserContextElementMetaDataComparator	()	{
	}

	public int compare(Object pO1, Object pO2)	{

	    return compare((ApplicationUserContextElementMetaData) pO1, (ApplicationUserContextElementMetaData) pO2);
	}

	private int compare(ApplicationUserContextElementMetaData pMETADATA1, ApplicationUserContextElementMetaData pMETADATA2)	{

	    String	code1 = getCodeOf(pMETADATA1);
	    String	code2 = getCodeOf(pMETADATA2);

	    if (code1 == null)	{
		return (code2 == null) ? 0 : -1;
	    }
	    if (code2 == null)	{
		return 1;
	    }
	    return code1.compareToIgnoreCase(code2);
	}

    }

    

    protected	ApplicationUserContextElementMetaDataReader(ARCAContextManager contextManager, ARCAUserSession userSession)	{
	super(contextManager, userSession);
    }


    

    /**
     * Returns the code of the first preferred language the metadata has a presentation for; for
     * example, preferences {"fr", "en"} with only an "en" presentation give the "en" code. A null
     * or empty preference array, or no match, gives the default code.
     */
    public String getCodeOf(ApplicationUserContextElementMetaData pApplicationUserContextElementMetaData)	{
	String	userPreferredLanguageArray[];
	String	language;
	
	if (useUserPreferredLanguages == true)	{
	    userPreferredLanguageArray = userSession.getUser().getPreferredLanguages();

	    if (userPreferredLanguageArray != null && userPreferredLanguageArray.length > 0)	{
		
		for (int i = 0 ; i < userPreferredLanguageArray.length ; i++) {
		    language = userPreferredLanguageArray[i];
		    if (pApplicationUserContextElementMetaData.isLangAvailable(language) == true) {
			return pApplicationUserContextElementMetaData.getCode(language);
		    }
		}
	    }
	}

	return pApplicationUserContextElementMetaData.getDefaultCode();
    }

    public Comparator getComparator()	{
	// Created on first use and cached in the inherited comparator field.
	if (comparator == null)	{
	    comparator = new ApplicationUserContextElementMetaDataComparator();
	}

	return comparator;
    }

    /**
     * Same language walk as getCodeOf, but returns the description.
     */
    public String getDescriptionOf(ApplicationUserContextElementMetaData pApplicationUserContextElementMetaData)	{
	String	userPreferredLanguageArray[];
	String	language;

	if (useUserPreferredLanguages == true)	{
	    userPreferredLanguageArray = userSession.getUser().getPreferredLanguages();

	    if (userPreferredLanguageArray != null && userPreferredLanguageArray.length > 0)	{
		
		for (int i = 0 ; i < userPreferredLanguageArray.length ; i++)	{
		    language = userPreferredLanguageArray[i];
		    if (pApplicationUserContextElementMetaData.isLangAvailable(language) == true)	{
			return pApplicationUserContextElementMetaData.getDescription(language);
		    }
		}
	    }
	}

	return pApplicationUserContextElementMetaData.getDefaultDescription();
    }

}
