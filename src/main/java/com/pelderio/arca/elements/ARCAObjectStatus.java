/*
 * Status value compared through its wrapped CIS rather than by identity, with ACTIVE and INACTIVE
 * as shared instances; equals, hashCode and toString all delegate to it.
 */
package com.pelderio.arca.elements;

import com.pelderio.arca.types.CIS;

public class ARCAObjectStatus {

    // Static predefined ARCAObjectStatus

    public static final ARCAObjectStatus ACTIVE   = new ARCAObjectStatus( "active"   );
    public static final ARCAObjectStatus INACTIVE = new ARCAObjectStatus( "inactive" );
    
    // ARCAObjectStatus member
    
    private CIS status;
    
    public ARCAObjectStatus( String status ) {
        this.status = new CIS( status );
    }

    // Private methods

    private boolean equals( ARCAObjectStatus obj ) {
        return status.equals( obj.status );
    }

    // Public methods

    public boolean equals( Object obj ) {
        // No identity shortcut: even a comparison with itself goes through CIS.equals, and null
        // fails the instanceof test and returns false.
        if ( !( obj instanceof ARCAObjectStatus ) ) {
            return false;
        } else {
            return equals( (ARCAObjectStatus) obj );
        }
    }
	
    public int hashCode( ) {
    	return status.hashCode( );
    }
    
    public String toString( ) {
    	return status.toString( );
    }
}
