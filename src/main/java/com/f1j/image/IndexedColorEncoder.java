/*
 * Builds an indexed-color PNG: palette bytes from the three color tables, pixel indices packed
 * into rows, then the chunks written through PngEncoder in the order signature, header, PLTE,
 * optional tRNS, IDAT and IEND.
 */
package com.f1j.image;

/**
 * Writes a palette PNG from a palette image (at most 256 colors); the palette's alpha values or
 * its transparent index go into a tRNS chunk.
 */
public class IndexedColorEncoder extends PngEncoder
{
	public byte[] encode(PixelImage pixelImage)
	{
		int width = pixelImage.width;
		int height = pixelImage.height;
		int colors = pixelImage.redTable.length;
		int bitDepth = pixelImage.bitDepth;
		// Depths other than 1, 2 or 4 are written as 8 bits per index.
		if (bitDepth != 1 && bitDepth != 2 && bitDepth != 4)
			bitDepth = 8;
		byte[] palette = new byte[colors*3];
		for (int i = 0; i < colors; ++i)
		{
			palette[i*3] = pixelImage.redTable[i];
			palette[i*3+1] = pixelImage.greenTable[i];
			palette[i*3+2] = pixelImage.blueTable[i];
		}
		// Width 10 at 4 bits gives rowBytes (40+7)/8 = 5, with two indices per byte.
		int rowBytes = (width*bitDepth+7)/8;
		byte[][] rows = new byte[height][rowBytes];
		int perByte = 8/bitDepth;
		for (int y = 0; y < height; ++y)
		{
			byte[] row = rows[y];
			for (int x = 0; x < width; ++x)
			{
				int pos = y*width+x;
				int index = pixelImage.indices != null ? pixelImage.indices[pos]&255 : pixelImage.pixels[pos]&255;
				// The leftmost pixel goes in the highest bits: at 4 bits, x = 2 shifts by 4 and x
				// = 3 by 0.
				int shift = (perByte-1-x%perByte)*bitDepth;
				row[x/perByte] |= (byte) (index<<shift);
			}
		}
		writeSignature();
		writeHeader(width, height, bitDepth, 3);
		writeChunk("PLTE", palette);
		if (pixelImage.alphaTable != null)
		{
			writeChunk("tRNS", pixelImage.alphaTable);
		}
		else if (pixelImage.hasTransparency && pixelImage.transparentColor >= 0 && pixelImage.transparentColor < colors)
		{
			// With transparentColor 2 the entries are 255, 255, 0; palette entries past the end of
			// this list stay fully opaque.
			byte[] alpha = new byte[pixelImage.transparentColor+1];
			for (int i = 0; i < alpha.length; ++i)
				alpha[i] = (byte) 255;
			alpha[pixelImage.transparentColor] = 0;
			writeChunk("tRNS", alpha);
		}
		writeImageData(rows);
		return finish();
	}
}
