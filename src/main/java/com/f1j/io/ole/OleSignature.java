package com.f1j.io.ole;

/**
 * The eight bytes a compound file starts with.
 */
public final class OleSignature
{
	/**
	 * Written unchanged as the first eight bytes of every built file.
	 */
	static final byte[] SIGNATURE = { (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1 };

	/**
	 * True when the first count bytes (at most eight) are those of the signature.
	 */
	public static boolean matches(byte[] bytes, int count)
	{
		// More than eight bytes can never match, and neither can an array shorter than count.
		if (count > SIGNATURE.length || bytes.length < count)
			return false;
		for (int i = 0; i < count; i++)
			if (bytes[i] != SIGNATURE[i])
				return false;
		return true;
	}
}
