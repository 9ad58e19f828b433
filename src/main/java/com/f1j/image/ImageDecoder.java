package com.f1j.image;

/**
 * Decodes an encoded picture into a PixelImage. Format codes are the picture types of the drawing
 * records: 6 is PNG, 7 is a device independent bitmap.
 */
public abstract class ImageDecoder
{
	public abstract PixelImage decode(byte[] bytes, int offset);

	/**
	 * Returns a new decoder for the format code, or null when the format has no decoder here.
	 */
	public static ImageDecoder forFormat(short format)
	{
		// Each call makes a new decoder; callers must handle null for formats other than 6 and 7.
		switch (format)
		{
		case 6:
			return new PngDecoder();
		case 7:
			return new BmpReader();
		default:
			return null;
		}
	}
}
