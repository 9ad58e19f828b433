/*
 * Turns encoded image bytes into a fully loaded AWT image when constructed. BMP data goes through
 * the library's pixel decoder and PixelImageProducer, every other format goes through the toolkit,
 * and ImageWaiter then blocks until loading ends.
 */
package com.f1j.swing.common;

import com.quavivan.drawing.ShapeBitmap;
import com.f1j.image.ImageDecoder;
import com.f1j.image.PixelImage;
import com.f1j.imagex.ImageFormat;
import com.f1j.imagex.ImageFormats;
import com.quavivan.nio.ByteBuffer;

import java.awt.Image;
import java.awt.Toolkit;

/**
 * Holds an AWT image loaded from a byte buffer.
 */
public class ImageHolder implements ShapeBitmap, ImageFormats
{
	private Image image;

	public ImageHolder(ByteBuffer source, ImageFormat codec)
	{
		super();
		this.load(source, codec);
	}

	public Image getImage(){return this.image;}

	boolean hasImage(){return this.image != null;}

	/**
	 * Returns null when there is no decoder for the format or decoding yields nothing.
	 */
	private Image decodeImage(short format, byte[] source)
	{
		ImageDecoder decoder = ImageDecoder.forFormat(format);
		if(decoder == null)
		{
			return null;
		}
		PixelImage pixelImage = decoder.decode(source, 0);
		if(pixelImage == null)
		{
			return null;
		}
		else
		{
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			return toolkit.createImage(new PixelImageProducer(pixelImage));
		}
	}

	private void load(ByteBuffer source, ImageFormat codec)
	{
		this.image = null;
		try
		{
			if(source != null)
			{
				if(codec == ImageFormats.BMP)
				{
					// Decodes the backing array from its start, whereas the toolkit branch uses
					// the buffer's offset and remaining length.
					this.image = this.decodeImage((short) 7, source.array());
				}
				else
				{
					this.image = Toolkit.getDefaultToolkit().createImage(
						source.array(), source.arrayOffset(), source.remaining());
				}
			}
		}
		catch (Throwable e)
		{
			// Any failure leaves the image null, which waitForImage returns unchanged; a loaded
			// image comes back null if the toolkit reports an error or abort.
			image = null;
		}
		this.image = new ImageWaiter().waitForImage(this.image);
	}
}
