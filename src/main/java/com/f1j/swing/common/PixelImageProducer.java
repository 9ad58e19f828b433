/*
 * Feeds a whole image to an AWT ImageConsumer in a single pass. The constructors fix the size, the
 * colour model and either int or byte pixel data, and adding or starting a consumer delivers
 * dimensions, pixels and completion at once. One consumer is tracked at a time, and a new one
 * replaces the previous one.
 */
package com.f1j.swing.common;

import com.f1j.image.PixelImage;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;

/**
 * Produces an AWT image from a PixelImage or from indexed pixels.
 */
public class PixelImageProducer implements ImageProducer 
{
	private ImageConsumer consumer;
	private int width, height;
	private ColorModel colorModel;
	private byte[] bytePixels;
	private int[] intPixels;

	public PixelImageProducer(PixelImage pixelImage) 
	{
		this.width = pixelImage.width;
		this.height = pixelImage.height;
		PixelImage img = pixelImage;
		// A kind-2 image with trueColor set is converted with toTrueColor first, and the switch
		// then uses the converted image's kind.
		if (img.kind == 2 && img.trueColor)
		{
			img = img.toTrueColor();
		}
		// For any kind other than 0, 1 or 2 the colour model stays null, and addConsumer then
		// sends only imageComplete.
		switch (img.kind)
		{
		case 0:
			if (img.trueColor)
			{
				// Pixels are packed as 0xAARRGGBB with alpha when trueColor is set, otherwise as
				// 0xRRGGBB.
				colorModel = new DirectColorModel(32, 0xff0000, 0xff00, 0xff, 0xff000000);
			}
			else
			{
				colorModel = new DirectColorModel(24, 0xff0000, 0xff00, 0xff);
			}
			intPixels = img.pixels;
			bytePixels = null;
			break;
		case 1:
		case 2:
			if (img.trueColor)
			{
				// The red table's length gives the palette size; with trueColor the alpha table is
				// included as well.
				colorModel = new IndexColorModel(img.bitDepth, img.redTable.length, img.redTable, img.greenTable, img.blueTable, img.alphaTable);
			}
			else
			{
				colorModel = new IndexColorModel(img.bitDepth, img.redTable.length, img.redTable, img.greenTable, img.blueTable);
			}
			bytePixels = img.indices;
			intPixels = null;
			break;
		}
	}

	public PixelImageProducer(
		int width,
		int height,
		ColorModel colorModel,
		byte[] pixels)
	{
		this.width = width;
		this.height = height;
		this.colorModel = colorModel;
		bytePixels = pixels;
		intPixels = null;
	}

	/** @see ImageProducer */
	public synchronized void addConsumer(ImageConsumer ic)
	{
		consumer = ic;
		if (consumer != null)
		{
			if(colorModel != null)
			{
				consumer.setDimensions(width, height);
				consumer.setProperties(new Hashtable());
				if (intPixels == null)
				{
					// The scan size equals the width, so rows follow one another with no padding.
					consumer.setPixels(0, 0, width, height, colorModel, bytePixels, 0, width);
				}
				else
				{
					consumer.setPixels(0, 0, width, height, colorModel, intPixels, 0, width);
				}
			}
			// Sent even without a colour model, so a consumer that is added always sees the image
			// end as a single static frame.
			consumer.imageComplete(ImageConsumer.STATICIMAGEDONE | ImageConsumer.SINGLEFRAMEDONE);
		}
	}

	/** @see ImageProducer */
	public synchronized boolean isConsumer(ImageConsumer ic) 
	{
		return (ic == consumer);
	}

	/** @see ImageProducer */
	public synchronized void removeConsumer(ImageConsumer ic)
	{
		if (consumer == ic)
		{
		consumer = null;
		}
	}

	/** @see ImageProducer */
	public void startProduction(ImageConsumer ic)
	{
		addConsumer(ic);
	}

	/** @see ImageProducer */
	public void requestTopDownLeftRightResend(ImageConsumer ic)
	{
		// no op
	}
}
