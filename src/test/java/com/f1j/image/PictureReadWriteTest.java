package com.f1j.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.f1j.imagex.ImageFormat;
import com.f1j.imagex.ImageFormats;
import com.quavivan.nio.ByteBuffer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PictureReadWriteTest
{
	/**
	 * Ten colours, one per pixel of a 5 by 2 image, given row by row.
	 */
	private static final int[] PIXELS = { 0xFF0000, 0x00FF00, 0x0000FF, 0x123456, 0xFFFFFF, 0, 0x808080, 0xABCDEF, 0x010203, 0xFEDCBA };

	private static byte[] imageFile(String format) throws Exception
	{
		BufferedImage image = new BufferedImage(5, 2, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 5, 2, PIXELS, 0, 5);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}

	/** A bitmap written for a picture reads back with the same colours (through its palette). */
	@Test
	public void bitmapWrittenReadsBack()
	{
		PixelImage image = new PixelImage(5, 2, false);
		System.arraycopy(PIXELS, 0, image.pixels, 0, PIXELS.length);
		PixelImage back = new BmpReader().decode(new BmpWriter().encode(image), 0);
		assertEquals(1, back.kind);
		PixelImage colours = back.toTrueColor();
		// The high byte is masked off, so only the RGB part must match.
		for (int i = 0; i < PIXELS.length; i++)
			assertEquals(PIXELS[i], colours.pixels[i] & 0xFFFFFF);
	}

	/** A four-colour (2-bit) picture is written as a bitmap that reads back with its colours. */
	@Test
	public void fourColourBitmapReadsBack()
	{
		byte[] red = { 0, (byte) 255, 0, 0 }, green = { 0, 0, (byte) 255, 0 }, blue = { 0, 0, 0, (byte) 255 };
		PixelImage image = new PixelImage(5, 2, 2, red, green, blue, (byte[]) null);
		// Indices cycle from 0 to 3 so every palette entry is used.
		for (int i = 0; i < image.indices.length; i++)
			image.indices[i] = (byte) (i % 4);
		PixelImage back = new BmpReader().decode(new BmpWriter().encode(image), 0).toTrueColor();
		// The expected colour packs the palette entry as 0xRRGGBB.
		for (int i = 0; i < image.indices.length; i++)
			assertEquals((red[i % 4] & 255) << 16 | (green[i % 4] & 255) << 8 | blue[i % 4] & 255, back.pixels[i] & 0xFFFFFF);
	}

	/** Picture files are told apart by their first bytes; their size is given in EMU. */
	@Test
	public void formatsRecognised() throws Exception
	{
		String[] files = { "png", "gif", "jpg", "bmp" };
		ImageFormat[] formats = { ImageFormats.PNG, ImageFormats.GIF, ImageFormats.JPEG, ImageFormats.BMP };
		for (int i = 0; i < files.length; i++)
		{
			ByteBuffer bytes = ByteBuffer.wrap(imageFile(files[i]));
			ImageFormat format = ImageFormat.findFormat(bytes);
			assertSame(files[i], formats[i], format);
			// Sizes are in EMU at 9525 per pixel (914400 per inch at 96 pixels per inch), so 5
			// pixels come to 47625.
			assertEquals(files[i], 5 * 9525, format.open(bytes).getWidth());
		}
	}

	/** A JPEG without a JFIF segment, as cameras write it, is recognised and measured. */
	@Test
	public void jpegWithoutJfifMeasured() throws Exception
	{
		byte[] jfif = imageFile("jpg");
		// Bytes 4 and 5 hold the length of the segment after the start marker, counting
		// themselves. skip is where the next segment begins.
		int skip = 4 + ((jfif[4] & 255) << 8 | jfif[5] & 255);
		byte[] file = new byte[jfif.length - skip + 2];
		// The two-byte start marker is kept and the JFIF segment is dropped.
		file[0] = jfif[0];
		file[1] = jfif[1];
		System.arraycopy(jfif, skip, file, 2, jfif.length - skip);
		ByteBuffer bytes = ByteBuffer.wrap(file);
		assertEquals(5 * 9525, ImageFormat.findFormat(bytes).open(bytes).getWidth());
	}

	/** An interlaced two-colour PNG from another writer decodes to its pixels. */
	@Test
	public void interlacedTwoColourPngDecodes() throws Exception
	{
		BufferedImage image = new BufferedImage(3, 3, BufferedImage.TYPE_BYTE_BINARY);
		image.setRGB(0, 0, 0xFFFFFF);
		image.setRGB(2, 2, 0xFFFFFF);
		image.setRGB(1, 1, 0xFFFFFF);
		javax.imageio.ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
		javax.imageio.ImageWriteParam param = writer.getDefaultWriteParam();
		// Progressive mode makes the PNG writer interlace the file.
		param.setProgressiveMode(javax.imageio.ImageWriteParam.MODE_DEFAULT);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.setOutput(ImageIO.createImageOutputStream(out));
		writer.write(null, new javax.imageio.IIOImage(image, null, null), param);
		PixelImage decoded = new PngDecoder().decode(out.toByteArray(), 0);
		// The 1-bit samples are the palette indices, row by row, with x = i % 3 and y = i / 3.
		for (int i = 0; i < 9; i++)
			assertEquals(image.getRaster().getSample(i % 3, i / 3, 0), decoded.indices[i]);
	}

	/** GIF and BMP files written by another writer decode to the colours put in them. */
	@Test
	public void gifAndBmpDecode() throws Exception
	{
		String[] files = { "gif", "bmp" };
		for (int f = 0; f < files.length; f++)
		{
			byte[] file = imageFile(files[f]);
			// GIF goes through its own decoder, and BMP through the same reader as above.
			PixelImage decoded = (f == 0 ? (ImageDecoder) new GifDecoder() : new BmpReader()).decode(file, 0).toTrueColor();
			for (int i = 0; i < PIXELS.length; i++)
				assertEquals(files[f], PIXELS[i], decoded.pixels[i] & 0xFFFFFF);
		}
	}
}
