package com.f1j.image;

/**
 * Encodes a PixelImage into the bytes of an image file.
 */
public abstract class ImageEncoder
{
	/**
	 * Returns the bytes of the whole file.
	 */
	public abstract byte[] encode(PixelImage pixelImage);
}
