/*
 * Decodes bitmap pixel data from a byte array into a PixelImage. decode checks the info header and
 * reads the palette. It then passes control to one row reader, chosen by compression and bit
 * depth. Every reader works through the shared reader field, which decode creates at the start and
 * clears at the end, so the readers rely on being called from inside decode. Data rows run
 * bottom-up and are flipped so that image row 0 is the top, and any exception ends in a null
 * result.
 */
package com.f1j.image;

import com.quavivan.util.ByteWriter;

public class BmpReader extends ImageDecoder
{
	public static final long serialVersionUID = 1L;
	
	/**
	 * Cursor over the input for the current decode call; the row readers start from wherever
	 * decode leaves it, just past the palette.
	 */
	private ByteWriter reader;

	public PixelImage decode(byte[] bytes, int offset)
	{
		PixelImage image = null;
		this.reader = new ByteWriter(bytes, 0);
		try
		{
			this.reader.setPosition(offset);
			// When the two bytes match the two checked values, a 14-byte block comes before the
			// info header and is skipped; otherwise the info header is read from offset itself, so
			// data with or without that block is accepted.
			if (this.reader.readInt(1) == 66 && this.reader.readInt(1) == 77)
				this.reader.setPosition(offset+14);
			else
				this.reader.setPosition(offset);
			int infoSize = this.reader.readInt(4);	// info header size
			if (infoSize != 40 && infoSize != 12)	// only 40- and 12-byte info headers are supported
				return image;
			int width = 0;
			int height = 0;
			int planes = 0;
			int bitDepth = 24;

			// Compression and the fields after it exist only in the 40-byte header, so a 12-byte
			// header leaves them 0: uncompressed, with no stated palette size.
			int compression = 0;
			int sizeImage = 0;
			int xPixelsPerMeter = 0;
			int yPixelsPerMeter = 0;
			int colorsUsed = 0;
			int colorsImportant = 0;
			if (infoSize == 40)							// 40-byte info header
			{
				width = this.reader.readInt(4);
				height = this.reader.readInt(4);
				planes = this.reader.readInt(2);
				bitDepth = this.reader.readInt(2);
				compression = this.reader.readInt(4);
				sizeImage = this.reader.readInt(4);
				xPixelsPerMeter = this.reader.readInt(4);
				yPixelsPerMeter = this.reader.readInt(4);
				colorsUsed = this.reader.readInt(4);
				colorsImportant = this.reader.readInt(4);
			}
			else							// 12-byte core header
			{
				width = this.reader.readInt(2);
				height = this.reader.readInt(2);
				planes = this.reader.readInt(2);
				bitDepth = this.reader.readInt(2);
			}
			// Rejects non-positive sizes, any plane count other than 1, unknown depths and
			// negative header fields; compression 3 passes here but is refused by the next check.
			if (	width <= 0||height <= 0||planes != 1||bitDepth != 0&&bitDepth != 1&&bitDepth != 4
				&&	bitDepth != 8&&bitDepth != 16&&bitDepth != 24&&bitDepth != 32||compression < 0||compression > 3
				||	sizeImage < 0||xPixelsPerMeter < 0||yPixelsPerMeter < 0||colorsUsed < 0||colorsImportant < 0)
				return null;
			if (compression < 0||compression > 2)
				return null;
			// A stated palette size of 0 means the full palette for 1, 4 and 8 bits, so those get
			// 2, 16 and 256 entries; other depths keep 0 and read no palette.
			if (colorsUsed == 0)
				switch (bitDepth)
				{
				case 1:
					colorsUsed = 2;
					break;
				case 4:
					colorsUsed = 16;
					break;
				case 8:
					colorsUsed = 256;
					break;
				}
			byte[] red = null;
			byte[] green = null;
			byte[] blue = null;
			// Core-header palettes use 3 bytes per entry and 40-byte headers use 4, the fourth
			// byte being skipped below.
			int entrySize = infoSize == 12?3:4;
			// Dividing the remaining length, rather than multiplying the count, avoids overflow;
			// with 100 bytes left and 4-byte entries, at most 25 entries are allowed.
			if (colorsUsed > (bytes.length-this.reader.getPosition())/entrySize)
				return null;
			// The product is taken in long so that a pixel count too large for an int array is
			// refused instead of wrapping.
			if ((long) width*height > Integer.MAX_VALUE)
				return null;
			if (colorsUsed > 0)
			{
				red = new byte[colorsUsed];
				green = new byte[colorsUsed];
				blue = new byte[colorsUsed];
				for (int color = 0; color < colorsUsed; ++color)
				{
					// Entries are stored blue, green, red.
					blue[color] = (byte) this.reader.readInt(1);
					green[color] = (byte) this.reader.readInt(1);
					red[color] = (byte) this.reader.readInt(1);
					if (infoSize != 12)
						this.reader.readInt(1);
				}
			}
			if (compression == 0 && (bitDepth == 1||bitDepth == 4||bitDepth == 8||bitDepth == 24))
			{
				// Each row is padded to a multiple of 4 bytes, but the last row needs only its
				// unpadded bytes. Width 10 at 24 bits gives rows of (240+31)/32*4 = 32 bytes and a
				// last row of 30, so height 3 needs at least 32*2+30 = 94 bytes; only uncompressed
				// 1, 4, 8 and 24-bit data is checked this way.
				long rowBytes = ((long) width*bitDepth+31)/32*4;
				long minBytes = rowBytes*(height-1)+((long) width*bitDepth+7)/8;
				if (minBytes > bytes.length-this.reader.getPosition())
					return null;
			}
			// Compression 1 selects the 8-bit run decoder and 2 the 4-bit one; uncompressed depths
			// 0, 16 and 32 pass validation yet match no case, leaving image null.
			switch (compression)
			{
			case 0:
				switch (bitDepth)
				{
				case 1:
					image = this.readRows1(width, height, red, green, blue);
					break;
				case 4:
					image = this.readRows4(width, height, red, green, blue);
					break;
				case 8:
					image = this.readRows8(width, height, red, green, blue);
					break;
				case 24:
					// The 24-bit result goes through optimize, which may return a palette or gray
					// image in its place.
					image = this.readRows24(width, height).optimize();
					break;
				}
				break;

			case 2:
				image = this.readRle4(width, height, red, green, blue);
				break;
			case 1:
				image = this.readRle8(width, height, red, green, blue);
				break;
			}
		}
		catch (Exception exception)
		{
		}
		// Any exception above is swallowed with image still null, since every assignment is the
		// last step of its case; the reader is then dropped so it holds no reference to the input
		// after the call.
		this.reader = null;
		return image;
	}

	private PixelImage readRows1(int width, int height, byte[] red, byte[] green, byte[] blue)
	{
		int startPos = this.reader.getPosition();
		PixelImage image = new PixelImage(width, height, 1, red, green, blue, null);
		byte[] indices = image.indices;
		int srcIndex, value;
		// Row length in 32-bit words, multiplied by 4 below to get bytes; width 33 gives 2 words,
		// so 8 bytes per row.
		int rowSize = (width+31)/32;
		for (int row = 0; row < height; ++row)
		{
			// Data row 0 is the bottom of the picture, so it fills the last image row.
			srcIndex = (height-row-1)*width;
			// Each row is sought from startPos, which passes over the padding without reading it.
			this.reader.setPosition(startPos+rowSize*row*4);
			int bit = 7;
			value = 0;
			for (int column = 0; column < width; ++column)
			{
				// A new byte is read every 8 pixels, and pixels are taken from the most
				// significant bit down.
				if (bit == 7)
					value = this.reader.readInt(1);
				indices[srcIndex++] = (byte) (value>>bit&1);
				--bit;
				if (bit < 0)
					bit = 7;
			}
		}
		return image;
	}

	private PixelImage readRows4(int width, int height, byte[] red, byte[] green, byte[] blue)
	{
		int startPos = this.reader.getPosition();
		PixelImage image = new PixelImage(width, height, 4, red, green, blue, null);
		byte[] indices = image.indices;
		int srcIndex, value;
		int rowSize = (width*4+31)/32;
		for (int row = 0; row < height; ++row)
		{
			srcIndex = (height-row-1)*width;
			this.reader.setPosition(startPos+rowSize*row*4);
			// bit alternates between 4 and 0, so the high nibble is the left pixel; a byte of 0xA3
			// gives indices 10 then 3.
			int bit = 4;
			value = 0;
			for (int column = 0; column < width; ++column)
			{
				if (bit == 4)
					value = this.reader.readInt(1);
				indices[srcIndex++] = (byte) (value>>bit&15);
				bit = bit != 0?bit-4:4;
			}
		}
		return image;
	}

	private PixelImage readRows8(int width, int height, byte[] red, byte[] green, byte[] blue)
	{
		PixelImage image = new PixelImage(width, height, 8, red, green, blue, null);
		byte[] indices = image.indices;
		// Fills indices from the last row upward, reading on from the reader's current position
		// instead of seeking; the skip drops the row padding, for example 3 bytes for width 5,
		// where rowSize is 2 words.
		int pixelPos = width*height;
		int rowSize = (width+3)/4;
		for (int row = 0; row < height; ++row)
		{
			pixelPos -= width;
			this.reader.readBytes(indices, pixelPos, width);
			this.reader.skip(rowSize*4-width);
		}
		return image;
	}

	private PixelImage readRle8(int width, int height, byte[] red, byte[] green, byte[] blue)
	{
		try
		{
			PixelImage returnImage = new PixelImage(width, height, 8, red, green, blue, null);
			byte[] indices = returnImage.indices;
			int repeat;
			int value;
			// pixelPos starts at the left of the bottom image row, and row counts data rows from
			// the bottom.
			int pixelPos = indices.length-width;
			int srcPixelPos, srcRow;
			int row = 0;
			// The loop ends only at the end-of-bitmap code or when an exception, such as an index
			// out of range, reaches the catch, which turns it into null.
			while (true)
			{
				repeat = this.reader.readInt(1);
				value = this.reader.readInt(1);
				// escape codes: 0 end of line, 1 end of bitmap, 2 delta
				if (repeat == 0)
					switch (value)
					{
					case 0:
						++row;
						pixelPos = indices.length-(row+1)*width;
						continue;
					case 1:
						return returnImage;
					case 2:
						repeat = this.reader.readInt(1);
						srcRow = this.reader.readInt(1);
						// For a delta, repeat holds the column step and srcRow the row step; the
						// current column is kept and both steps are added, so column 3 of row 0
						// with steps 2 and 1 moves to column 5 of row 1.
						srcPixelPos = pixelPos-(indices.length-(row+1)*width);
						row += srcRow;
						pixelPos = indices.length-(row+1)*width+srcPixelPos+repeat;
						continue;
					}
				if (repeat == 0)
				{
					// absolute run, padded to an even byte count
					repeat = value&1;
					while (value-- > 0)
						indices[pixelPos++] = (byte) this.reader.readInt(1);
					this.reader.skip(repeat);
				}
				else
					while (repeat-- > 0)
						indices[pixelPos++] = (byte) value;
			}
		}
		catch (Exception exception)
		{
			return null;
		}
	}

	private PixelImage readRle4(int width, int height, byte[] red, byte[] green, byte[] blue)
	{
		try
		{
			PixelImage returnImage = new PixelImage(width, height, 4, red, green, blue, null);
			byte[] indices = returnImage.indices;
			int repeat;
			int value;
			int pixelPos = indices.length-width;
			int srcPixelPos, srcRow;
			int row = 0;
			while (true)
			{
				repeat = this.reader.readInt(1);
				value = this.reader.readInt(1);
				// escape codes: 0 end of line, 1 end of bitmap, 2 delta
				if (repeat == 0)
					switch (value)
					{
					case 0:
						++row;
						pixelPos = indices.length-(row+1)*width;
						continue;
					case 1:
						return returnImage;
					case 2:
						repeat = this.reader.readInt(1);
						srcRow = this.reader.readInt(1);
						srcPixelPos = pixelPos-(indices.length-(row+1)*width);
						row += srcRow;
						pixelPos = indices.length-(row+1)*width+srcPixelPos+repeat;
						continue;
					}
				if (repeat == 0)
				{
					// absolute run, padded to an even byte count
					repeat = ((value/2)+(value%2))%2;
					boolean first = true;
					byte pixel = 0;
					while (value-- > 0)
					{
						// Each byte yields two pixels, high nibble first; with an odd count the
						// last low nibble is read but not used.
						if (first)
						{
							pixel = (byte) this.reader.readInt(1);
							indices[pixelPos++] = (byte) ((pixel&240)>>4);
							pixel = (byte) (pixel&15);
						}
						else
							indices[pixelPos++] = pixel;
						first = !first;
					}
					this.reader.skip(repeat);
				}
				else
				{
					// An encoded run alternates the two nibbles, so repeat 5 writes p1 p2 p1 p2
					// p1.
					byte pixel1 = (byte) ((value&240)>>4);
					byte pixel2 = (byte) (value&15);
					boolean first = true;
					while (repeat-- > 0)
					{
						indices[pixelPos++] = first?pixel1:pixel2;
						first = !first;
					}
				}
			}
		}
		catch (Exception exception)
		{
			return null;
		}
	}

	private PixelImage readRows24(int width, int height)
	{
		int startPos = this.reader.getPosition();
		PixelImage image = new PixelImage(width, height, false);
		int[] pixels = image.pixels;
		int srcIndex;
		// Row length in 32-bit words; width 5 gives (120+31)/32 = 4 words, or 16 bytes.
		int rowSize = (width*24+31)/32;
		for (int row = 0; row < height; ++row)
		{
			srcIndex = (height-row-1)*width;
			this.reader.setPosition(startPos+rowSize*row*4);
			for (int column = 0; column < width; ++column)
				pixels[srcIndex++] = this.reader.readInt(1)|this.reader.readInt(1)<<8|this.reader.readInt(1)<<16;
		}
		return image;
	}
}
