/*
 * Immutable value wrapper around a byte array: contents are copied in and out, equality compares
 * bytes, and the hash is computed once and cached.
 */
package com.pelderio.arca.types;

import java.util.Arrays;


public class ByteArray implements ByteArrayType
{
	private byte[]		byteArray;
	private Integer		hashCode;

	public	ByteArray(byte[] byteArray)
	{
		// Copying the caller's array keeps later changes to it from altering this value or its
		// cached hash; a null argument throws NullPointerException.
		this.byteArray = new byte[byteArray.length];
		System.arraycopy(byteArray, 0, this.byteArray, 0, byteArray.length);
	}

	private boolean	equals(ByteArray anotherByteArray)
	{
		if (anotherByteArray == this) {
			return true;
		}
		if (this.byteArray.length != anotherByteArray.byteArray.length) {
			return false;
		}
		// Cheap length and cached hash checks reject most unequal arrays before the full byte
		// comparison.
		if (this.hashCode() != anotherByteArray.hashCode()) {
			return false;
		}
		return Arrays.equals(this.byteArray, anotherByteArray.byteArray);
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof ByteArray)) {
			return false;
		}
		return equals((ByteArray)obj);
	}

	public byte[] getBytes()
	{
		byte[] byteArrayOnly = new byte[this.byteArray.length];
		System.arraycopy(this.byteArray, 0, byteArrayOnly, 0, this.byteArray.length);
		return byteArrayOnly;
	}

	public int hashCode()
	{
		if (hashCode == null) {
			int		h = 0;
			int		len = byteArray.length;
			for (int i = 0; i < len; i++) {
				// Polynomial hash over signed byte values: for {1, 2} it gives 31*1 + 2 = 33, and
				// an empty array hashes to 0.
				h = (31 * h) + byteArray[i];
			}
			hashCode = new Integer(h);
		}
		return hashCode.intValue();
	}

	public int size()
	{
		return byteArray.length;
	}
}
