package com.f1j.spreadsheet;

/**
 * The 16-bit password values of the binary file format: the verifier that protection records
 * and the obfuscation header keep, the obfuscation key, and the 16-byte array the XOR
 * obfuscation runs with. Passwords are the bytes of their characters in the file's code page.
 */
public final class PasswordHash
{
	/**
	 * Indexed by password length less one, so there is one entry for each length from 1 to 15.
	 */
	static final int[] INITIAL_CODE = { 0xE1F0, 0x1D0F, 0xCC9C, 0x84C0, 0x110C, 0x0E10, 0xF1CE, 0x313E, 0x1872, 0xE139,
			0xD40F, 0x84F9, 0x280C, 0xA96A, 0x4EC3 };

	/**
	 * Fills the positions past the password: position i of the array takes PAD[i - length].
	 */
	static final byte[] PAD = { (byte) 0xBB, (byte) 0xFF, (byte) 0xFF, (byte) 0xBA, (byte) 0xFF, (byte) 0xFF, (byte) 0xB9,
			(byte) 0x80, 0x00, (byte) 0xBE, 0x0F, 0x00, (byte) 0xBF, 0x0F, 0x00 };

	/**
	 * 15 rows of 7, one row a character position and one column a bit of the character; each
	 * entry is the one before shifted left, folded with 0x1021 when it overflows, and the rows
	 * run in that sequence from the last to the first with one step between rows.
	 */
	static final int[] XOR_MATRIX = new int[105];

	static
	{
		// Row 14 starts the sequence, so the entry for a password's last character and lowest bit
		// is 0x1021.
		int value = 0x1021;
		for (int row = 14; row >= 0; row--)
		{
			for (int column = 0; column < 7; column++)
			{
				XOR_MATRIX[row * 7 + column] = value;
				value = next(value);
			}
			// One extra step between rows, so each row starts two steps after the last entry of
			// the row before.
			value = next(value);
		}
	}

	private static int next(int value)
	{
		value <<= 1;
		if ((value & 0x10000) != 0)
			value = (value & 0xFFFF) ^ 0x1021;
		return value;
	}

	private PasswordHash()
	{
	}

	/**
	 * The password verifier. With limited, only the first 15 bytes count, as for the passwords
	 * of encrypted files; protection passwords are hashed in full.
	 */
	public static short computeVerifier(byte[] password, int length, boolean limited)
	{
		if (limited && length > 15)
			length = 15;
		int verifier = 0;
		// Runs one step past the first byte so that the length itself is folded in last.
		for (int i = length - 1; i >= -1; i--)
		{
			int b = i >= 0 ? password[i] & 0xFF : length;
			// Rotates the 15-bit value left by one: 0x4001 becomes 0x0003.
			int shifted = ((verifier & 0x4000) == 0 ? 0 : 1) | ((verifier << 1) & 0x7FFF);
			verifier = shifted ^ b;
		}
		return (short) (verifier ^ 0xCE4B);
	}

	/**
	 * The obfuscation key of a password of at most 15 bytes.
	 */
	public static short computeKey(byte[] password, int length)
	{
		if (length > 15)
			length = 15;
		// An empty password has key 0 and reads no matrix entry.
		if (length == 0)
			return 0;
		int key = INITIAL_CODE[length - 1];
		// Entry 104 is row 14, column 6: the last character's highest bit counts first, and one
		// entry is used for each bit.
		int element = 104;
		for (int i = length - 1; i >= 0; i--)
		{
			int c = password[i] & 0xFF;
			for (int bit = 0; bit < 7; bit++)
			{
				// Only the 7 low bits count, bit 6 first; bit 7 of the byte is never looked at.
				if ((c & 0x40) != 0)
					key ^= XOR_MATRIX[element];
				c <<= 1;
				element--;
			}
		}
		return (short) key;
	}

	/**
	 * The 16 bytes the XOR obfuscation combines the data with, from the key and the password.
	 */
	public static byte[] createXorArray(short key, byte[] password, int length)
	{
		if (length > 15)
			length = 15;
		byte[] array = new byte[16];
		int high = (key >> 8) & 0xFF;
		int low = key & 0xFF;
		int index = length;
		// With an odd length, the byte at position length is padding; even positions take the
		// key's low byte, odd positions the high one.
		if (index % 2 == 1)
		{
			array[index] = xorRor(PAD[0], high);
			index--;
			array[index] = xorRor(password[length - 1], low);
		}
		// The remaining password bytes go in pairs from the end, odd position with high, even with
		// low.
		while (index > 0)
		{
			index--;
			array[index] = xorRor(password[index], high);
			index--;
			array[index] = xorRor(password[index], low);
		}
		index = 15;
		// Example: with length 4, positions 15 down to 4 take PAD[11] down to PAD[0].
		int pad = 15 - length;
		while (pad > 0)
		{
			array[index] = xorRor(PAD[pad], high);
			index--;
			pad--;
			array[index] = xorRor(PAD[pad], low);
			index--;
			pad--;
		}
		return array;
	}

	private static byte xorRor(int b, int key)
	{
		int value = (b ^ key) & 0xFF;
		// Rotates right by one bit: 0x03 becomes 0x81.
		return (byte) ((value >>> 1) | ((value & 1) << 7));
	}
}
