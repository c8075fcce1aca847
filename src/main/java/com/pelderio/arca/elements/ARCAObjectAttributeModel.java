/*
 * Holds ARCAObject values, either in the inherited language-free set or in a per-language set. In
 * the add, set and remove methods a null lang selects the language-free set; any other value
 * selects that language's set, which add and set create on demand. Removal works by the object
 * itself or by matching its ARCAIdentifier, drops a language once its last value goes, and only
 * logs a warning when the value or language is missing.
 */
package com.pelderio.arca.elements;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCAObject;

import java.util.Iterator;
import java.util.Set;

public class ARCAObjectAttributeModel extends ARCAMultiLangAttributeModel {

	public ARCAObjectAttributeModel( ARCAAttributeName attributeName ) {
		super( attributeName );
	}

	public void addValue( ARCAObject obj ) {
		addValue( obj, null );
	}
	
	/**
	 * The object is added as given, null included; the set keeps one copy of objects that are
	 * equal under their equals method.
	 */
	public void addValue( ARCAObject obj, String lang ) {
		Set destinationSet;
		
		destinationSet = null;
		if( null == lang ) {
			destinationSet = noLangValues;
		} else {
			destinationSet = getLangValuesSet( lang );
		}
		destinationSet.add( obj );
	}

	public void addValues( ARCAObject[ ] values ) {
		addValues( values, null );
	}
	
	/**
	 * A null values array throws NullPointerException at values.length. For a non-null lang the
	 * language set is created even when values is empty, so an empty call still registers the
	 * language.
	 */
	public void addValues( ARCAObject[ ] values, String lang ) {
		Set    destinationSet;
		
		destinationSet = null;
		if( null == lang ) {
			destinationSet = noLangValues;
		} else {
			destinationSet = getLangValuesSet( lang );
		}
		for( int i = 0 ; i < values.length ; i++ ) {
			destinationSet.add( values[ i ] );
		}
	}
	
	/**
	 * Returns null in two cases, with no map at all and with an unknown language, and only the
	 * second logs a warning. The array follows the set's iteration order, not insertion order.
	 */
	public ARCAObject [ ] getLangValues( String lang ) {
		Set        langValuesSet;
		ARCAObject langValuesArray [ ];
		Iterator   it;
		int        index;
		
		if( null == langValuesMap ) {
			return null;
		}
		langValuesSet = (Set)langValuesMap.get( lang );
		if( null == langValuesSet ) {
			ARCALogService.warning( this.getClass( ).getName( ) + ".getLangValues() - lang : " + lang + " - La langue n'est pas disponible" );
			return null;
		}
		langValuesArray = new ARCAObject[ langValuesSet.size( ) ];
		index = 0;
		for( it = langValuesSet.iterator( ) ; it.hasNext( ) ; ) {
			langValuesArray[ index++ ] = (ARCAObject)it.next( );
		}
		return langValuesArray;
	}
	
	/**
	 * Returns null, not an empty array, when there are no language-free values, so callers must
	 * check for null.
	 */
	public ARCAObject [ ] getNoLangValues( ) {
		ARCAObject           noLangValuesArray [ ];
		Iterator             it;
		int                  index;
		
		if( noLangValues.isEmpty( ) ) {
			return null;
		}
		noLangValuesArray = new ARCAObject[ noLangValues.size( ) ];
		index = 0;
		for( it = noLangValues.iterator( ) ; it.hasNext( ) ; ) {
			noLangValuesArray[ index++ ] = (ARCAObject)it.next( );
		}
		return noLangValuesArray;
	}
	
	public void removeValue( ARCAIdentifier id ) {
		removeValue( id, null );
	}
	
	/**
	 * Scans the chosen set for the first object whose identifier equals id and removes only that
	 * one; other objects sharing the identifier stay. The removal happens after the scan stops
	 * iterating. Each object's getARCAIdentifier must return non-null, since equals is called on
	 * it.
	 */
	public void removeValue( ARCAIdentifier id, String lang ) {
		Set        langValues;
		Iterator   it;
		ARCAObject object;
		ARCAObject objectToRemove;
		
		if( null == lang ) { // noLangValues
			objectToRemove = null;
			for( it = noLangValues.iterator( ) ; it.hasNext( ) ; ) {
				object = (ARCAObject)it.next( );
				if( object.getARCAIdentifier( ).equals( id ) ) {
					objectToRemove = object;
					break;
				}
			}

			if( null != objectToRemove ) {
				noLangValues.remove( objectToRemove );
			} else {
				ARCALogService.warning( this.getClass( ).getName( ) + ".removeValue() - id : " + id + " - Valeur absente de l'attribut " + attributeName );
			}
		} else {
			if( null != langValuesMap ) {
				langValues = (Set)langValuesMap.get( lang );
				if( null != langValues ) {
					objectToRemove = null;
					for( it = langValues.iterator( ) ; it.hasNext( ) ; ) {
						object = (ARCAObject)it.next( );
						if( object.getARCAIdentifier( ).equals( id ) ) {
							objectToRemove = object;
							break;
						}
					}
					if( null != objectToRemove ) {
						langValues.remove( objectToRemove );
						// Dropping the emptied set keeps hasLangValues and the language list from
						// reporting a language with no values.
						if( langValues.isEmpty( ) ) {
							langValuesMap.remove( lang );
						}
					} else {
						ARCALogService.warning( this.getClass( ).getName( ) + ".removeValue() - id : " + id + " - Valeur absente de l'attribut " + attributeName );
					}
				} else {
					ARCALogService.warning( this.getClass( ).getName( ) + ".removeValue() - lang : " + lang + " - id : " + id + " - Langue absente de l'attribut " + attributeName );
				}
			} else {
				ARCALogService.warning( this.getClass( ).getName( ) + ".removeValue() - lang : " + lang + " - id : " + id + " - Langue absente de l'attribut " + attributeName );
			}
		}
	}

	public void removeValue( ARCAObject object ) {
		removeValue( object, null );
	}
	
	/**
	 * Matches through the set's own remove, so the result depends on ARCAObject equality rather
	 * than on identifiers as in the overload above.
	 */
	public void removeValue( ARCAObject object, String lang ) {
		Set langValues;

		if( null == lang ) {
			if( !noLangValues.remove( object ) ) {
				ARCALogService.warning( this.getClass( ).getName( ) + ".removeValue() - obj : " + object + " - Valeur absente de l'attribut " + attributeName );
			}
		} else {
			if( null != langValuesMap ) {
				langValues = (Set)langValuesMap.get( lang );
				if( null != langValues ) {
					if( !langValues.remove( object ) ) {
						ARCALogService.warning( this.getClass( ).getName( ) + ".removeValue() - lang : " + lang + " - obj : " + object + " - Valeur absente de l'attribut " + attributeName );
					} else if( langValues.isEmpty( ) ) {
						langValuesMap.remove( lang );
					}
				} else {
					ARCALogService.warning( this.getClass( ).getName( ) + ".removeValue() - lang : " + lang + " - obj : " + object + " - Langue absente de l'attribut " + attributeName );
				}
			} else {
				ARCALogService.warning( this.getClass( ).getName( ) + ".removeValue() - lang : " + lang + " - obj : " + object + " - Langue absente de l'attribut " + attributeName );
			}
		}
	}

	public void setValue( ARCAObject obj ) {
		setValue( obj, null );
	}
	
	/**
	 * Replaces the chosen set's contents with the single object; for a new language
	 * getLangValuesSet creates the set first, so the clear then has nothing to remove.
	 */
	public void setValue( ARCAObject obj, String lang ) {
		Set    destinationSet;
		
		destinationSet = null;
		if( null == lang ) {
			destinationSet = noLangValues;
		} else {
			destinationSet = getLangValuesSet( lang );
		}
		destinationSet.clear( );
		destinationSet.add( obj );
	}

	public void setValues( ARCAObject[ ] values ) {
		setValues( values, null );
	}

	/**
	 * Clears before adding, so an empty values array leaves the selected set empty, and for a
	 * language that set stays registered.
	 */
	public void setValues( ARCAObject[ ] values, String lang ) {
		Set    destinationSet;
		
		destinationSet = null;
		if( null == lang ) {
			destinationSet = noLangValues;
		} else {
			destinationSet = getLangValuesSet( lang );
		}
		destinationSet.clear( );
		for( int i = 0 ; i < values.length ; i++ ) {
			destinationSet.add( values[ i ] );
		}
	}
	
	/**
	 * Example: language-free objects whose identifiers print as a and b, plus one object c under
	 * fr, give "{ attributeName='owner' objects='a','b'  objects(fr)='c' }". The double space
	 * comes from the single space appended before the language loop plus the leading space of each
	 * " objects(" label.
	 */
	public String toString( ) {
		StringBuffer sb;
		Iterator     noLangIt;
		Iterator     langValuesIt;
		Iterator     valuesIt;
		String       lang;
		Object       object;
		Set          langValues;
		
		sb = new StringBuffer( );
		sb.append( "{ attributeName='" );
		sb.append( attributeName );
		sb.append( "' objects=" );
		if( !noLangValues.isEmpty( ) ) {
			noLangIt = noLangValues.iterator( );
			while( noLangIt.hasNext( ) ) {
				object = noLangIt.next( );
				sb.append( "'" );
				sb.append( ((ARCAObject)object).getARCAIdentifier( ) );
				if( noLangIt.hasNext( ) ) {
					sb.append( "'," );
				} else {
					sb.append( "'" );
				}
			}
		}
		if( null != langValuesMap ) {
			sb.append(' ');
			for( langValuesIt = langValuesMap.keySet( ).iterator( ) ; langValuesIt.hasNext( ) ; ) {
				lang = (String)langValuesIt.next( );
				langValues = (Set)langValuesMap.get( lang );
				sb.append( " objects(" );
				sb.append( lang );
				sb.append( ")=" );
				for( valuesIt = langValues.iterator( ) ; valuesIt.hasNext( ) ; ) {
					object = valuesIt.next( );
					sb.append( "'" );
					sb.append( ((ARCAObject)object).getARCAIdentifier( ) );
					if( valuesIt.hasNext( ) ) {
						sb.append( "'," );
					} else {
						sb.append( "'" );
					}
				}
			}
		}
		sb.append( " }" );
		return sb.toString( );
	}
}
