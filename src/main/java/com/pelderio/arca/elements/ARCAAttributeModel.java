/*
 * Base model for a named attribute whose values are not bound to a language: subclasses fill the
 * shared noLangValues set, and the count and emptiness checks here read it.
 */
package com.pelderio.arca.elements;

import java.util.HashSet;
import java.util.Set;

public class ARCAAttributeModel {

	protected ARCAAttributeName attributeName;
	protected Set               noLangValues; // Values that are not bound to a language
	
	public ARCAAttributeModel( ARCAAttributeName attributeName ) {
		this.attributeName = attributeName;
		noLangValues       = new HashSet( );
	}
	
	public int countNoLangValues( ) {
		return noLangValues.size( );
	}
	
	public ARCAAttributeName getAttributeName( ) {
		return attributeName;
	}
	
	public boolean hasNoLangValues( ) {
		if( !noLangValues.isEmpty( ) ) {
			return true;
		}
		return false;
	}
	
	public boolean isEmpty( ) {
		return noLangValues.isEmpty( );
	}	
}
