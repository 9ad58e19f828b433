/*
 * Encodes images with JBook.encodeImage and decodes the bytes back with ImageIO, checking that
 * both encodings keep every pixel and that only encoding 1 comes back with a palette. An image
 * with more colours than a palette holds must make encoding 1 fail with an F1Exception.
 */
package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quavivan.util.F1Exception;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class JBookImageTest
{
	/** An image is encoded as a true-colour PNG (0) or a palette PNG (1), both readable as PNG. */
	@Test
	public void encodesTrueColourAndIndexed() throws Exception
	{
		int[] pixels = { 0xFF0000, 0x00FF00, 0x0000FF, 0x123456, 0xFFFFFF, 0 };
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 3, 2, pixels, 0, 3);
		JBook book = new JBook();
		for (short encoding = 0; encoding < 2; encoding++)
		{
			BufferedImage back = ImageIO.read(new ByteArrayInputStream(book.encodeImage(image, encoding)));
			// Pixel i sits at x = i % 3, y = i / 3 in the 3-wide image; alpha is masked off before
			// comparing.
			for (int i = 0; i < pixels.length; i++)
				assertEquals(pixels[i], back.getRGB(i % 3, i / 3) & 0xFFFFFF);
			assertEquals(encoding == 1, back.getColorModel() instanceof IndexColorModel);
		}
	}

	/** More than 256 colours have no palette encoding. */
	@Test
	public void tooManyColoursForIndexed() throws Exception
	{
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		// i * 40503 stays below 2^24 for i up to 399 (399 * 40503 = 16,160,697), so all 400 pixels
		// differ.
		for (int i = 0; i < 400; i++)
			image.setRGB(i % 20, i / 20, i * 40503);
		try
		{
			new JBook().encodeImage(image, (short) 1);
			fail();
		}
		catch (F1Exception e)
		{
			assertEquals(2, e.getError());
		}
	}
}
