/*
 * Encodes a PixelImage as bitmap bytes: a 12-byte core header, a palette of 3 bytes per entry for
 * non-packed images, then bottom-up rows padded to 4 bytes. encode sizes one buffer and writes the
 * palette, then the rows, through the shared buffer, position and rowStride fields. It writes the
 * header last by moving position back to 0, and releases the buffer field before returning the
 * array.
 */
package com.f1j.image;

public class BmpWriter extends ImageEncoder
{
	private transient byte[] buffer;
	private transient int position;
	/**
	 * Set by encode for the row writers; rowStride counts 4-byte words, not bytes.
	 */
	int imageSize;
	int rowStride;
	int written;

	// writes the low length bytes of value, least significant first
	private void writeInt(int value, int length)
	{
		for (int byteIndex = 0; byteIndex < length; ++byteIndex)
			this.buffer[this.position++] = (byte) (value>>byteIndex*8);
	}

	public byte[] encode(PixelImage pixelImage)
	{
		// Writing starts after the 12 header bytes, which are filled in once the pixels are
		// written.
		this.position = 12;
		this.written = 0;
		pixelImage.optimize();
		// a bitmap has no 2-bit form, so a 2-bit image is written with 4 bits a pixel
		int bitDepth = pixelImage.bitDepth == 2?4:pixelImage.bitDepth;
		if (pixelImage.kind != 0)
		{
			this.rowStride = (pixelImage.width*bitDepth+31)/32;
			this.imageSize = this.rowStride*pixelImage.height*4;
			// The palette is padded with zero entries up to 2 to the power of the bit depth, so a
			// 4-bit image with 5 colors writes 5 entries followed by 11 zero entries.
			int size = 1<<bitDepth;
			this.buffer = new byte[this.imageSize+this.position+size*4];
			int index = 0;
			while (index < pixelImage.redTable.length)
			{
				this.writeInt(pixelImage.blueTable[index], 1);
				this.writeInt(pixelImage.greenTable[index], 1);
				this.writeInt(pixelImage.redTable[index], 1);
				++index;
			}
			while (index < size)
			{
				this.writeInt(0, 3);
				++index;
			}
			switch (pixelImage.bitDepth)
			{
			case 1:
				this.writeRows1(pixelImage);
				break;
			case 2:
			case 4:
				this.writeRows4(pixelImage);
				break;
			case 8:
				this.writeRows8(pixelImage);
				break;
			}
		}
		else
		{
			// Row stride in words for 24 bits: width 5 needs 15 bytes, rounded up to 4 words.
			this.rowStride = (pixelImage.width*3+3)/4;
			this.imageSize = this.rowStride*pixelImage.height*4;
			this.buffer = new byte[this.imageSize+this.position];
			this.writeRows24(pixelImage);
		}
		// 12-byte core header
		this.position = 0;
		this.writeInt(12, 4);
		this.writeInt(pixelImage.width, 2);
		this.writeInt(pixelImage.height, 2);
		this.writeInt(1, 2);
		this.writeInt(pixelImage.kind == 0?24:bitDepth, 2);
		byte[] buffer2 = this.buffer;
		this.buffer = null;
		return buffer2;
	}

	private void writeRows1(PixelImage pixelImage)
	{
		int dstPos, srcPos;
		for (int row = 0; row < pixelImage.height; ++row)
		{
			srcPos = (pixelImage.height-row-1)*pixelImage.width;
			// Rows are written bottom-up at fixed offsets from the end of the palette, so padding
			// bytes keep the 0 they got at allocation.
			dstPos = this.position+this.rowStride*row*4;
			int byteValue = 0;
			int shift = 7;
			for (int column = 0; column < pixelImage.width; ++column)
			{
				// Pixels are packed from the most significant bit, and a partial last byte is
				// stored after the loop; width 10 leaves 2 pixels in the second byte.
				byteValue |= pixelImage.indices[srcPos++]<<shift;
				shift--;
				if (shift < 0)
				{
					this.buffer[dstPos++] = (byte) byteValue;
					shift = 7;
					byteValue = 0;
				}
			}
			if (shift < 7)
				this.buffer[dstPos] = (byte) byteValue;
		}
	}

	private void writeRows4(PixelImage pixelImage)
	{
		int dstPos, srcPos;
		for (int row = 0; row < pixelImage.height; ++row)
		{
			srcPos = (pixelImage.height-row-1)*pixelImage.width;
			dstPos = this.position+this.rowStride*row*4;
			int byteValue = 0;
			int shift = 4;
			for (int column = 0; column < pixelImage.width; ++column)
			{
				// High nibble first, so an odd width stores its last pixel alone in the high
				// nibble.
				byteValue |= pixelImage.indices[srcPos++]<<shift;
				if (shift == 0)
				{
					this.buffer[dstPos++] = (byte) byteValue;
					shift = 4;
					byteValue = 0;
				}
				else
					shift -= 4;
			}
			if (shift < 4)
				this.buffer[dstPos] = (byte) byteValue;
		}
	}

	private void writeRows8(PixelImage pixelImage)
	{
		int startPos = this.position;
		int srcIndex = pixelImage.width*pixelImage.height;
		for (int row = 0; row < pixelImage.height; ++row)
		{
			srcIndex -= pixelImage.width;
			// Copies image rows last-first, advancing by the padded stride each time.
			System.arraycopy(pixelImage.indices, srcIndex, this.buffer, this.position, pixelImage.width);
			this.position += this.rowStride*4;
		}
		this.position = startPos;
	}

	private void writeRows24(PixelImage pixelImage)
	{
		int srcIndex, pixel;
		int startPos = this.position;
		for (int row = 0; row < pixelImage.height; ++row)
		{
			srcIndex = (pixelImage.height-row-1)*pixelImage.width;
			this.position = startPos+this.rowStride*row*4;
			for (int column = 0; column < pixelImage.width; ++column)
			{
				pixel = pixelImage.pixels[srcIndex++];
				// Each pixel is written blue, green, red, and its top byte is dropped.
				this.writeInt(pixel, 1);
				this.writeInt(pixel>>8, 1);
				this.writeInt(pixel>>16, 1);
			}
		}
	}
}
