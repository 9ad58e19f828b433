package com.f1j.imagex;

/**
 * Represents an image whose size is known.
 * Objects implementing this interface are received by decoding the image stream on a given input ByteBuffer.
 */

public interface Picture extends ImageFormats {
	/**
	 * Returns the height of this image in EMU units.
	 */

	public int getHeight();

	/**
	 * Returns the width of this image in EMU units.
	 */

	public int getWidth();
}
