/*
 * Stores binary attribute values as ByteArray wrappers in the inherited language-free set,
 * skipping null and zero-length arrays. The add methods extend the set, the set methods clear it
 * first.
 */
package com.pelderio.arca.elements;

import com.pelderio.arca.types.ByteArray;

import java.util.Iterator;

public class ARCABinaryAttributeModel extends ARCAAttributeModel {

	public ARCABinaryAttributeModel( ARCAAttributeName attributeName ) {
		super( attributeName );
	}
	
	public void addValue( byte[ ] value ) {
		if( null != value ) {
			if( value.length > 0 ) {
				noLangValues.add( new ByteArray( value ) );
			}
		}
	}

	/**
	 * Null entries in values are skipped, but a null values array itself throws
	 * NullPointerException at values.length.
	 */
	public void addValues( byte[ ][ ] values ) {
		for( int i = 0 ; i < values.length ; i++ ) {
			if( null != values[ i ] ) {
				if( values[ i ].length > 0 ) {
					noLangValues.add( new ByteArray( values[ i ] ) );
				}
			}
		}
	}
	
	public ByteArray [ ] getValues( ) {
		ByteArray[ ] values = new ByteArray[ noLangValues.size( ) ];
		return (ByteArray [ ])noLangValues.toArray( values );
	}	

	/**
	 * The clear runs before the check, so setValue(null) or a zero-length array empties the
	 * attribute.
	 */
	public void setValue( byte[ ] value ) {
		noLangValues.clear( );
		if( null != value ) {
			if( value.length > 0 ) {
				noLangValues.add( new ByteArray( value ) );
			}
		}		
	}
	
	public void setValues( byte[ ][ ] values ) {
		noLangValues.clear( );
		for( int i = 0 ; i < values.length ; i++ ) {
			byte[ ] value = values[ i ];
			if( null != value ) {
				if( value.length > 0 ) {
					noLangValues.add( new ByteArray( value ) );
				}
			}
		}
	}
	
	/**
	 * Prints sizes, not content, in set iteration order: values of 3 and 5 bytes on jpegphoto give
	 * "{ attributeName='jpegphoto' values='<3 bytes>','<5 bytes>' }".
	 */
	public String toString( ) {
		StringBuffer   sb;
		Iterator       noLangIt;
		Object         object;
		
		sb = new StringBuffer( );
		sb.append( "{ attributeName='" );
		sb.append( attributeName );
		sb.append( "' values=" );
		if( !noLangValues.isEmpty( ) ) {
			noLangIt = noLangValues.iterator( );
			while( noLangIt.hasNext( ) ) {
				object = noLangIt.next( );
				sb.append( "'<" );
				sb.append( ((ByteArray)object).size( ) );
				sb.append( " bytes>" );
				if( noLangIt.hasNext( ) ) {
					sb.append( "'," );
				} else {
					sb.append( "'" );
				}
			}
		}
		sb.append( " }" );
		return sb.toString( );
	}
}
