/*
 * Keeps the extra language codes from the object reader part of the general configuration. They
 * are fetched once at construction and handed out unchanged by the getter.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenConfig;

/**
 * This class manages the information relative to the readers
 */
public class ReaderManager {

    //------------------------------------------------------------
    // Fields
    //------------------------------------------------------------
	/** List of extra languages */
    private String[] extraLanguageArray;

    //------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------
    public ReaderManager(ARCAGenConfig generalConfig) {
        // Walks readers, then object reader, then extra languages; a null at any step throws
        // NullPointerException during construction.
        this.extraLanguageArray = generalConfig.getReadersConfig().getObjectReaderConfig().getExtraLanguagesConfig().getExtraLanguageArray();
    }

    //------------------------------------------------------------
    // Service methods
    //------------------------------------------------------------
    public String[] getExtraLanguageArray() {
    	// Returns the stored array itself, not a copy, so a caller that modifies it changes what
    	// later callers see.
    	return this.extraLanguageArray;
    }
}
