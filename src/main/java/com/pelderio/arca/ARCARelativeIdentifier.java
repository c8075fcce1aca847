/*
 * Holds one attribute=value pair, both parts trimmed, and compares pairs without regard to case
 * through their cached "attribute=value" text.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import java.io.Serializable;

import netscape.ldap.util.RDN;

// Private ARCA Class
// Description : A relative identifier
class ARCARelativeIdentifier implements Serializable {

    /**
     * stringValue is not transient, so a cached string is serialized along with the pair.
     */
    static final long serialVersionUID = -3778689615221330091L;

	
    /** Attribute */
    private String attribute;

    /** Value */
    private String value;

    /** String value */
    private String stringValue;

    public ARCARelativeIdentifier(ARCAAttributeName attributeName, String value) {
        this(attributeName.toString(), value);
    }


    /**
     * Keeps only the first type and first value of the parsed RDN; any further pairs in a
     * multi-valued RDN are dropped.
     */
    public ARCARelativeIdentifier(String rdn) {
        RDN newRDN = new RDN(rdn);
        attribute = newRDN.getTypes()[0].trim();
        value = newRDN.getValues()[0].trim();
    }


    /**
     * A null attribute or value throws NullPointerException at trim.
     */
    public ARCARelativeIdentifier(String attribute, String value) {
        this.attribute = attribute.trim();
        this.value = value.trim();
    }


    private boolean equals(ARCARelativeIdentifier obj) {
        // Compares whole strings ignoring case, so "cn=Bob" equals "CN=bob"; surrounding spaces
        // were already removed by the constructors.
        return toString().equalsIgnoreCase(obj.toString());
    }


	/**
     * {@inheritDoc}
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ARCARelativeIdentifier)) {
            return false;
        }
        return equals((ARCARelativeIdentifier)obj);
    }


    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // Folds each character to upper then lower case so strings equal ignoring case hash alike:
        // "a=b" and "A=B" both give ((97*31)+61)*31+98 = 95206.
        String s = toString();
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }


    public String getAttribute() {
        return attribute;
    }


    public String getValue() {
        return value;
    }


    /**
     * {@inheritDoc}
     */
    public String toString() {
        // Built lazily on first use and reused; attribute and value never change after
        // construction, so the cache stays correct.
        if (stringValue == null) {
            stringValue = new StringBuffer(attribute).append('=').append(value).toString();
        }
        return stringValue;
    }

}
