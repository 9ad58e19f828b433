package com.quavivan.drawing;

import com.f1j.imagex.ImageFormat;
import com.f1j.imagex.ImageFormats;

/**
 * The picture formats of the picture store, indexed by the blip type of the records: 0 error,
 * 1 unknown, 2 EMF, 3 WMF, 4 PICT, 5 JPEG, 6 PNG, 7 DIB. Metafile formats are placeholders that
 * no decoder recognizes.
 */
public interface BlipConstants {
	/**
	 * Each metafile format is its own instance, used only to tell the types apart.
	 */
	ImageFormat EMF = new ImageFormat();
	ImageFormat WMF = new ImageFormat();
	ImageFormat PICT = new ImageFormat();

	/**
	 * Indexes 0 and 1 hold null: error and unknown blips have no format.
	 */
	ImageFormat[] BLIP_FORMATS = { null, null, EMF, WMF, PICT, ImageFormats.JPEG, ImageFormats.PNG, ImageFormats.BMP };
}
