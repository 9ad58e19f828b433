package com.f1j.image;

/**
 * Writes a PNG with 8-bit red, green and blue samples, plus alpha when the image carries it.
 */
public class TrueColorEncoder extends PngEncoder
{
	public byte[] encode(PixelImage pixelImage)
	{
		int width = pixelImage.width;
		int height = pixelImage.height;
		// With trueColor the pixels already hold alpha; transparency alone also needs an alpha
		// channel.
		boolean alpha = pixelImage.trueColor || pixelImage.hasTransparency;
		int samples = alpha ? 4 : 3;
		byte[][] rows = new byte[height][width*samples];
		for (int y = 0; y < height; ++y)
		{
			byte[] row = rows[y];
			for (int x = 0; x < width; ++x)
			{
				int argb = argbAt(pixelImage, y*width+x);
				int pos = x*samples;
				row[pos] = (byte) (argb>>16);
				row[pos+1] = (byte) (argb>>8);
				row[pos+2] = (byte) argb;
				if (alpha)
					row[pos+3] = (byte) (argb>>>24);
			}
		}
		writeSignature();
		// Colour type 6 is RGB with alpha and 2 is RGB, both with 8-bit samples.
		writeHeader(width, height, 8, alpha ? 6 : 2);
		writeImageData(rows);
		return finish();
	}

	/**
	 * Color of one pixel as alpha, red, green, blue; palette and gray images go through their
	 * tables, and the transparent color gets alpha 0.
	 */
	static int argbAt(PixelImage image, int pos)
	{
		int argb;
		int key;
		if (image.kind == 0)
		{
			argb = image.pixels[pos];
			// The transparent colour is matched on RGB only, ignoring the top byte.
			key = argb&0xFFFFFF;
			if (!image.trueColor)
				argb |= 0xFF000000;
		}
		else
		{
			int index = image.indices != null ? image.indices[pos]&255 : image.pixels[pos]&255;
			key = index;
			argb = (image.redTable[index]&255)<<16|(image.greenTable[index]&255)<<8|image.blueTable[index]&255;
			// Without an alpha table, palette colours are opaque.
			argb |= image.alphaTable != null ? (image.alphaTable[index]&255)<<24 : 0xFF000000;
		}
		if (image.hasTransparency && key == image.transparentColor)
			argb &= 0xFFFFFF;
		return argb;
	}
}
