package com.f1j.spreadsheet;

import com.f1j.crypto.StreamCipher;
import com.quavivan.util.Obj;

/**
 * The XOR obfuscation of the binary file format: each byte is rotated and combined with the
 * entry of the 16-byte array that its place in the stream selects. reserve sets that place at
 * the end of the record about to be written, as the format counts it.
 */
public class XorCipher extends Obj implements StreamCipher
{
	private final byte[] array;
	/**
	 * The index runs 0..size-1, so size must be positive and at most array.length.
	 */
	private final int size;
	private int index;

	public XorCipher(byte[] array, int size)
	{
		this.array = array;
		this.size = size;
	}

	public void init(byte[] key, int length)
	{
		// The key is ignored; only the place in the stream restarts.
		index = 0;
	}

	public void discard(int n)
	{
		index = (index + n) % size;
	}

	public void reserve(int position)
	{
		index = position % size;
	}

	public void encrypt(byte[] data, int offset, int end)
	{
		for (int i = offset; i < end; i++)
		{
			int value = data[i] & 0xFF;
			// Rotate left by 3 before the XOR, e.g. 0x81 becomes 0x0C.
			value = ((value << 3) | (value >>> 5)) & 0xFF;
			data[i] = (byte) (value ^ array[index]);
			index = (index + 1) % size;
		}
	}

	public void decrypt(byte[] data, int offset, int end)
	{
		for (int i = offset; i < end; i++)
		{
			// XOR first, then rotate right by 3 (left by 5), undoing encrypt in reverse order.
			int value = (data[i] ^ array[index]) & 0xFF;
			data[i] = (byte) (((value << 5) | (value >>> 3)) & 0xFF);
			index = (index + 1) % size;
		}
	}

	public Object clone()
	{
		XorCipher copy = new XorCipher(array, size);
		// The copy shares array and continues from the same place.
		copy.index = index;
		return copy;
	}
}
