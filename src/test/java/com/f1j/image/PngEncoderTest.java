/*
 * Round-trips images through PNG encoders and decoders and compares sizes, pixels, indexes and
 * palette entries. A true-colour image goes through TrueColorEncoder and a decoder looked up by
 * format code. A palette image goes through IndexedColorEncoder and PngDecoder.
 */
package com.f1j.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PngEncoderTest
{
	/** A true-color image encoded as PNG decodes to the same pixels. */
	@Test
	public void trueColorRoundTrip()
	{
		PixelImage image = new PixelImage(3, 2, false);
		int[] pixels = { 0xFF0000, 0x00FF00, 0x0000FF, 0x123456, 0xFFFFFF, 0x000000 };
		System.arraycopy(pixels, 0, image.pixels, 0, pixels.length);
		byte[] png = new TrueColorEncoder().encode(image);
		PixelImage back = ImageDecoder.forFormat((short) 6).decode(png, 0);
		assertEquals(3, back.width);
		assertEquals(2, back.height);
		PixelImage decoded = back.toTrueColor();
		// The mask drops any alpha byte the decoded pixels carry.
		for (int i = 0; i < pixels.length; i++)
			assertEquals(pixels[i], decoded.pixels[i] & 0xFFFFFF);
	}

	/** A palette image keeps its palette and indexes, packed at its bit depth. */
	@Test
	public void indexedRoundTrip()
	{
		byte[] red = { 0, (byte) 255, 10, 20 };
		byte[] green = { 0, 0, (byte) 200, 30 };
		byte[] blue = { 0, 0, 5, (byte) 255 };
		// At 2 bits a pixel, the five indexes take 10 bits, so the row ends in a partly filled
		// byte.
		PixelImage image = new PixelImage(5, 1, 2, red, green, blue, (byte[]) null);
		byte[] indexes = { 0, 1, 2, 3, 1 };
		System.arraycopy(indexes, 0, image.indices, 0, indexes.length);
		PixelImage back = new PngDecoder().decode(new IndexedColorEncoder().encode(image), 0);
		assertEquals(1, back.kind);
		assertArrayEquals(indexes, back.indices);
		// The palette holds bytes, so 200 is compared as the signed byte value.
		assertEquals((byte) 200, back.greenTable[2]);
	}
}
