/*
 * Subclasses write one PNG into the shared in-memory buffer by calling writeSignature,
 * writeHeader, any further chunks and writeImageData, and last of all finish. finish appends IEND,
 * returns the bytes and empties the buffer, so the encoder can be used again.
 */
package com.f1j.image;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Common part of the PNG encoders: signature, chunks and the compressed image data.
 */
abstract class PngEncoder extends ImageEncoder
{
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	void writeSignature()
	{
		out.write(PngDecoder.signature, 0, PngDecoder.signature.length);
	}

	void writeHeader(int width, int height, int bitDepth, int colorType)
	{
		// IHDR is 13 bytes; the compression, filter and interlace bytes stay 0.
		byte[] data = new byte[13];
		putInt(data, 0, width);
		putInt(data, 4, height);
		data[8] = (byte) bitDepth;
		data[9] = (byte) colorType;
		writeChunk("IHDR", data);
	}

	/**
	 * Compresses the rows; each row is preceded by filter type 0.
	 */
	void writeImageData(byte[][] rows)
	{
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		try
		{
			DeflaterOutputStream deflater = new DeflaterOutputStream(compressed);
			for (int row = 0; row < rows.length; ++row)
			{
				// Filter byte 0 means the row is stored unfiltered.
				deflater.write(0);
				deflater.write(rows[row]);
			}
			deflater.close();
		}
		catch (java.io.IOException e)
		{
			throw new IllegalStateException(e.getMessage());
		}
		writeChunk("IDAT", compressed.toByteArray());
	}

	byte[] finish()
	{
		writeChunk("IEND", new byte[0]);
		byte[] bytes = out.toByteArray();
		out.reset();
		return bytes;
	}

	void writeChunk(String type, byte[] data)
	{
		byte[] header = new byte[8];
		putInt(header, 0, data.length);
		// type must have at least four characters; each char is stored as one byte.
		for (int i = 0; i < 4; ++i)
			header[4+i] = (byte) type.charAt(i);
		CRC32 crc = new CRC32();
		// The CRC covers the type and the data but not the length.
		crc.update(header, 4, 4);
		crc.update(data, 0, data.length);
		out.write(header, 0, 8);
		out.write(data, 0, data.length);
		byte[] trailer = new byte[4];
		putInt(trailer, 0, (int) crc.getValue());
		out.write(trailer, 0, 4);
	}

	static void putInt(byte[] data, int offset, int value)
	{
		// Big-endian: 300 becomes 00 00 01 2C.
		data[offset] = (byte) (value>>24);
		data[offset+1] = (byte) (value>>16);
		data[offset+2] = (byte) (value>>8);
		data[offset+3] = (byte) value;
	}
}
