/*
 * Adds values grouped by language to the base model. The map from language to value set is created
 * lazily on first write, so every reader here checks it for null first. Subclasses write through
 * getLangValuesSet and read the map directly.
 */
package com.pelderio.arca.elements;

import com.pelderio.arca.ARCALogService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ARCAMultiLangAttributeModel extends ARCAAttributeModel {

	protected HashMap langValuesMap; // Maps each language to the set of its values
	
	public ARCAMultiLangAttributeModel( ARCAAttributeName attributeName ) {
		super( attributeName );
	}

	public int countLangValues( String lang ) {
		Set langValuesSet;
		
		if( null == langValuesMap ) {
			return 0;
		}
		langValuesSet = (Set)langValuesMap.get( lang );
		if( null == langValuesSet ) {
			return 0;
		}
		return langValuesSet.size( );
	}
	
	/**
	 * Returns the language keys, not any values, and an empty array when no language was ever
	 * registered.
	 */
	public String [ ] getLangValues( ) {
		if( null == langValuesMap ) {
			return new String[0];
		}
		String[ ] langValues = new String[ langValuesMap.size( ) ];
		return (String [ ])langValuesMap.keySet( ).toArray( langValues );
	}

	protected Map getLangValuesMap( ) {
		if( null == langValuesMap ) {
			langValuesMap = new HashMap( );
		}
		return langValuesMap;
	}

	/**
	 * Creates and stores an empty set for an unknown language, so calling this alone registers the
	 * language and hasLangValues then reports true. The field read below is non-null because
	 * getLangValuesMap has just created the map if needed.
	 */
	protected Set getLangValuesSet( String lang ) {
		Map langMap;
		Set langValuesSet;
		
		langMap       = getLangValuesMap( );
		langValuesSet = (Set)langValuesMap.get( lang );
		if( null == langValuesSet ) {
			langValuesSet = new HashSet( );
			langMap.put( lang, langValuesSet );
		}
		return langValuesSet;
	}

	public boolean hasLangValues( String lang ) {
		if( null == langValuesMap ) {
			return false;
		}
		return langValuesMap.containsKey( lang );
	}

	public boolean isEmpty( ) {
		if( noLangValues.isEmpty( ) && ( null == langValuesMap || langValuesMap.isEmpty( ) ) ) {
			return true;
		}
		return false;
	}
	
	/**
	 * An unknown language, or no map at all, only logs a warning; nothing is thrown.
	 */
	public void removeLang( String lang ) {
		Set langValues;

		if( null != langValuesMap ) {
			langValues = (Set)langValuesMap.get( lang );
			if( null != langValues ) {
				langValuesMap.remove( lang );
			} else {
				ARCALogService.warning( this.getClass( ).getName( ) + ".removeLang() - lang : " + lang + " - Langue absente de l'attribut " + attributeName );
			}
		} else {
			ARCALogService.warning( this.getClass( ).getName( ) + ".removeLang() - lang : " + lang + " - Langue absente de l'attribut " + attributeName );
		}
	}
}
