package com.pelderio.arca;

import java.util.Comparator;

// Private ARCA Class
// Description : Abstract
// Log category : -
public abstract class ARCAReader {


    /** Empty string */
    protected static final String EMPTY_STRING = new String();

    /** Empty string array */
    protected static final String[] EMPTY_STRING_ARRAY = new String[] {};

    /**
     * Context manager.
     */
    protected ARCAContextManager mgr;

    /**
     * Extra language array, read from the reader manager.
     */
    protected String[] extraLanguageArray;
    
    /**
     * User session.
     */
    protected ARCAUserSession userSession;

	/**
	 * Use user preferred languages.
	 */
    protected boolean useUserPreferredLanguages;
    
    /**
     * Comparator.
     */
    protected Comparator comparator;

    
    
    /**
     * mgr must not be null, since the extra languages are read from its reader manager right here.
     */
    protected ARCAReader(ARCAContextManager mgr, ARCAUserSession userSession) {
        this.mgr = mgr;
        this.userSession = userSession;
        // Preferred languages are on by default; call setUseUserPreferredLanguages(false) to turn
        // them off.
        useUserPreferredLanguages = true;
        extraLanguageArray = mgr.getReaderManager().getExtraLanguageArray();
    }

    
    
    /**
     * Each subclass supplies its own ordering; this class never sets the comparator field.
     */
    public abstract Comparator getComparator();
    

    
    /**
     * Sets the use user preferred languages.
     * 
     * @param useUserPreferredLanguages flag indicating if user preferred languages
     * are used as read languages.
     */
    public void setUseUserPreferredLanguages(boolean useUserPreferredLanguages) {
    	this.useUserPreferredLanguages = useUserPreferredLanguages;
    }
    
    
    /**
     * @return true if user preferred languages are used as read languages.
     */
    public boolean useUserPreferredLanguages() {
    	return useUserPreferredLanguages;
    }


}
