/*
 * Contract for types that can expose their contents as a byte array.
 */
package com.pelderio.arca.types;


public interface ByteArrayType
{
	byte[]	getBytes();
}
