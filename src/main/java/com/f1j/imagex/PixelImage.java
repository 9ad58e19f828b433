package com.f1j.imagex;

/**
 * Represents a pixel-based still image. Extends the basic {@link Picture} interface.
 */
public interface PixelImage extends Picture {

	/**
	 * Sink interface receiving pixel colors.
	 */

	public static interface Consumer {
		/**
		 * Receives a single pixel.
		 */

		void setPixel(int x, int y, int color);

		/**
		 * Receives a run of pixels as an array of color values.
		 */

		void setPixels(int x1, int x2, int y, int[] colors);

	}
}
