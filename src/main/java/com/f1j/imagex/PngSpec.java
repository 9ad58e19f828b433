package com.f1j.imagex;

/**
 * PNG format and its constants.
 */

public interface PngSpec extends ImageFormats {
	/**
	 * Fixed 8-byte PNG file signature, compared byte by byte.
	 */
	byte[] SIGNATURE = { (byte)137, 80, 78, 71, 13, 10, 26, 10 };
}
