/*
 * Holds the ID attribute name read from a person super domain configuration once at construction
 * and returns that same value from its getter.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenSchemaPersonSuperDomainCfg;
import com.pelderio.arca.elements.ARCAAttributeName;

/**
 * This class contains the super domain schema informations.
 */
public class PersonSuperDomainSchemaInfo {

    //------------------------------------------------------------
    // Fields
    //------------------------------------------------------------
    /** ID attribute name */
    private ARCAAttributeName idAttributeName;

    //------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------
    public PersonSuperDomainSchemaInfo(ARCAGenSchemaPersonSuperDomainCfg personSuperDomainConfig) {
        // Reads the name once at construction; a null configuration argument throws
        // NullPointerException here.
        this.idAttributeName = personSuperDomainConfig.getIDAttributeName();
    }

    //------------------------------------------------------------
    // Service methods
    //------------------------------------------------------------
    public ARCAAttributeName getIDAttributeName() {
        return this.idAttributeName;
    }
}
