/*
 * Holds an image in one of three forms, chosen by kind: packed 32-bit colors, palette indices with
 * color tables, or gray levels, with trueColor marking that alpha is kept. Constructors set the
 * form. optimize scans the pixels and returns a more compact form when they allow one, and
 * toTrueColor expands any form back to packed colors. Both may return this object itself, and
 * optimize's new images can share arrays with it, so callers must use the returned object.
 * insertSorted and binarySearch keep the sorted color list that palettes are built from, with
 * lastColor as a cache.
 */
package com.f1j.image;

public class PixelImage
{
	// 0: true color pixels, 1: palette indices, 2: gray levels
	public int kind;
	public boolean trueColor;
	public int width;
	public int height;
	/**
	 * Packed colors keep alpha in bits 24-31, red in 16-23, green in 8-15 and blue in 0-7, as
	 * toTrueColor builds them; gray images with alpha keep alpha in bits 16-23 and the level in
	 * the low byte.
	 */
	public int[] pixels;
	public byte[] indices;
	public int bitDepth;
	public byte[] redTable;
	public byte[] greenTable;
	public byte[] blueTable;
	/**
	 * For palette images, the constructor sets trueColor exactly when this table is non-null.
	 */
	public byte[] alphaTable;
	public boolean hasTransparency;
	public int transparentColor;
	/**
	 * Last color passed to insertSorted, so runs of one color skip the search; it starts at -1,
	 * and the empty-list case sets it before it is ever compared.
	 */
	private int lastColor;

	public PixelImage(int width, int height, boolean trueColor)
	{
		this.lastColor = -1;
		this.kind = 0;
		this.width = width;
		this.height = height;
		this.trueColor = trueColor;
		this.pixels = new int[height*width];
	}

	public PixelImage(int width, int height, int transparentColor)
	{
		this(width, height, false);
		this.hasTransparency = true;
		this.transparentColor = transparentColor;
	}

	public PixelImage(int width, int height, int bitDepth, boolean trueColor)
	{
		this.lastColor = -1;
		this.kind = 2;
		this.width = width;
		this.height = height;
		this.bitDepth = bitDepth;
		this.trueColor = trueColor;
		if (trueColor)
			this.pixels = new int[height*width];
		else
			this.indices = new byte[height*width];
		int size = 1<<this.bitDepth;
		this.redTable = new byte[size];
		this.greenTable = new byte[size];
		this.blueTable = new byte[size];
		for (int i = 0; i < size; ++i)
		{
			// Evenly spaced gray ramp using integer division: 4 bits gives steps of 17 from 0 to
			// 255, while 3 bits gives steps of 36 ending at 252.
			this.greenTable[i] = this.redTable[i] = this.blueTable[i] = (byte) (255/(size-1)*i);
		}
	}

	public PixelImage(int width, int height, int bitDepth, int transparentColor)
	{
		this(width, height, bitDepth, false);
		this.hasTransparency = true;
		this.transparentColor = transparentColor;
	}

	public PixelImage(int width, int height, int bitDepth, byte[] redTable, byte[] greenTable, byte[] blueTable,
			byte[] alphaTable)
	{
		this.lastColor = -1;
		this.kind = 1;
		this.width = width;
		this.height = height;
		this.bitDepth = bitDepth;
		this.redTable = redTable;
		this.greenTable = greenTable;
		this.blueTable = blueTable;
		this.alphaTable = alphaTable;
		this.trueColor = this.alphaTable != null;
		this.indices = new byte[height*width];
	}

	public PixelImage(int width, int height, int bitDepth, byte[] redTable, byte[] greenTable, byte[] blueTable,
			int transparentColor)
	{
		this(width, height, bitDepth, redTable, greenTable, blueTable, null);
		this.hasTransparency = true;
		this.transparentColor = transparentColor;
	}

	/**
	 * Keeps the first min(size, old length) entries of each table and leaves the rest 0; the alpha
	 * table is copied only when trueColor is set.
	 */
	public void resize(int size)
	{
		byte[] newRedTable = new byte[size];
		byte[] newGreenTable = new byte[size];
		byte[] newBlueTable = new byte[size];
		byte[] newAlphaTable = this.trueColor?new byte[size]:null;
		int length = size > this.redTable.length?this.redTable.length:size;
		System.arraycopy(this.redTable, 0, newRedTable, 0, length);
		System.arraycopy(this.greenTable, 0, newGreenTable, 0, length);
		System.arraycopy(this.blueTable, 0, newBlueTable, 0, length);
		if (this.trueColor)
			System.arraycopy(this.alphaTable, 0, newAlphaTable, 0, length);
		this.redTable = newRedTable;
		this.greenTable = newGreenTable;
		this.blueTable = newBlueTable;
		this.alphaTable = newAlphaTable;
	}

	/**
	 * Expects colors[0..arraySize) sorted ascending as signed ints, and returns the index of color
	 * or -1.
	 */
	private int binarySearch(int[] colors, int arraySize, int color)
	{
		int low = 0;
		int high = arraySize-1;
		while (low <= high)
		{
			int mid = (high+low)/2;
			int midColor = colors[mid];
			if (midColor == color)
				return mid;
			if (color < midColor)
				high = mid-1;
			else
				low = mid+1;
		}
		return -1;
	}

	// inserts newColor into the sorted colors array unless present; lastColor caches the previous color
	private int insertSorted(int[] colors, int arraySize, int newColor)
	{
		int newCount;
		// colors needs room for arraySize+1 elements; the returned count is unchanged when
		// newColor is already present.
		if (arraySize == 0)
		{
			arraySize = 1;
			colors[0] = newColor;
			this.lastColor = newColor;
			return arraySize;
		}
		if (this.lastColor == newColor)
			return arraySize;
		newCount = arraySize;
		int low = 0;
		int high = newCount-1;
		int mid;
		while (low <= high)
		{
			mid = (high+low)/2;
			int oldColor = colors[mid];
			if (oldColor == newColor)
			{
				this.lastColor = newColor;
				return arraySize;
			}
			if (newColor < oldColor)
				high = mid-1;
			else
				low = mid+1;
		}
		this.lastColor = newColor;
		// After a miss low is past high, so mid becomes low, the insertion point: inserting 8 into
		// 3, 7, 9 ends with low 2, shifts 9 up and stores 8 at index 2.
		mid = high < low?low:high;
		for (int oldIndex = newCount; oldIndex > mid; --oldIndex)
		{
			colors[oldIndex] = colors[oldIndex-1];
		}
		colors[mid] = newColor;
		newCount += 1;
		return newCount;
	}

	public PixelImage optimize()
	{
		PixelImage originalImage = this;
		Object mainPixelImage = this;
		switch (this.kind)
		{
		default:
			break;
		case 0:
			// One slot beyond 256 lets a 257th distinct color be inserted, which signals that no
			// palette fits.
			int[] oldPalette = new int[257];
			boolean isGrayScale = true;
			boolean isTrueColor = this.trueColor;
			int paletteSize = 0;
			int i = this.pixels.length;
			while (i-- > 0)
			{
				int color = this.pixels[i];
				if (paletteSize <= 256)
				{
					paletteSize = this.insertSorted(oldPalette, paletteSize, color);
					// At that point the scan stops and returns this unchanged, unless trueColor is
					// set and every pixel scanned before this one was opaque.
					if (paletteSize > 256 && !isTrueColor)
						return originalImage;
				}
				// Gray means blue, green and red are equal; isTrueColor stays set only while
				// trueColor holds and every scanned pixel's top byte is 0xFF.
				isGrayScale &= (color&255) == (color>>>8&255)&&(color&255) == (color>>>16&255);
				isTrueColor &= (color&-16777216) == -16777216;
			}
			if (paletteSize > 256 && !isTrueColor && !isGrayScale)
				return originalImage;
			// from here on: alpha is needed because some pixel is not opaque
			isTrueColor = this.trueColor&&!isTrueColor;
			if (isGrayScale)
			{
				// Builds an 8-bit gray image; when the transparent color is itself gray, its level
				// becomes the transparent value.
				mainPixelImage = this.hasTransparency&&(this.transparentColor&255) == (this.transparentColor>>>8&255)
						&&(this.transparentColor&255) == (this.transparentColor>>>16&255)
						?new PixelImage(this.width, this.height, 8, this.transparentColor&255)
						:new PixelImage(this.width, this.height, 8, isTrueColor);
				// With alpha, alpha moves to bits 16-23 and the blue byte becomes the level;
				// without alpha, the low byte becomes the index.
				if (isTrueColor)
				{
					for (i = this.pixels.length; i-- > 0;)
					{
						int pixel = this.pixels[i];
						((PixelImage) mainPixelImage).pixels[i] = (pixel&-16777216)>>>8|pixel&255;
					}
				}
				else
					for (i = this.pixels.length; i-- > 0;)
					{
						((PixelImage) mainPixelImage).indices[i] = (byte) this.pixels[i];
					}
			}
			else if (paletteSize <= 256)
			{
				// Smallest depth for the color count: 10 colors give 4 bits, 200 give 8.
				int depth = paletteSize <= 2?1:(paletteSize <= 16?4:8);
				byte[] redPalette = new byte[paletteSize];
				byte[] greenPalette = new byte[paletteSize];
				byte[] bluePalette = new byte[paletteSize];
				byte[] alphaPalette = isTrueColor?new byte[paletteSize]:null;
				// Palette order follows the sorted signed values, which is why each pixel's index
				// can be found by binarySearch on the same list.
				for (i = paletteSize; i-- > 0;)
				{
					redPalette[i] = (byte) (oldPalette[i]>>16);
					greenPalette[i] = (byte) (oldPalette[i]>>8);
					bluePalette[i] = (byte) oldPalette[i];
					if (isTrueColor)
						alphaPalette[i] = (byte) (oldPalette[i]>>24);
				}
				// A transparent color found in the palette is kept as an index, and then no alpha
				// table is built.
				int alphaIndex = this.hasTransparency?this.binarySearch(oldPalette, paletteSize, this.transparentColor):
						-1;
				mainPixelImage = this.hasTransparency&&alphaIndex >= 0
						?new PixelImage(this.width, this.height, depth, redPalette, greenPalette, bluePalette, alphaIndex)
						:new PixelImage(this.width, this.height, depth, redPalette, greenPalette, bluePalette,
								alphaPalette);
				i = this.pixels.length;
				while (i-- > 0)
				{
					((PixelImage) mainPixelImage).indices[i] = (byte) this.binarySearch(oldPalette, paletteSize,
							this.pixels[i]);
				}
			}
			else
			{
				// Shares this image's pixels array rather than copying it.
				mainPixelImage = new PixelImage(this.width, this.height, false);
				((PixelImage) mainPixelImage).pixels = this.pixels;
			}
			break;

		case 1:
			if (!this.trueColor)
				break;
			// Only applies when trueColor is set; the scan stops once every palette entry has been
			// seen in use.
			int paletteLength = this.redTable.length;
			boolean[] indicesUsed = new boolean[paletteLength];
			int usedCount = 0;
			i = this.indices.length;
			int index = 0;
			while (i-- > 0&&usedCount < paletteLength)
			{
				index = this.indices[i]&255;
				if (!indicesUsed[index])
				{
					indicesUsed[index] = true;
					++usedCount;
				}
			}
			// Alpha is dropped when every used entry is fully opaque, and the new image shares
			// this one's tables and indices.
			boolean mapToAlpha = this.trueColor;
			i = paletteLength;
			while (i-- > 0&&mapToAlpha)
				mapToAlpha &= (this.alphaTable[i]&255) == 255||!indicesUsed[i];
			if (mapToAlpha)
			{
				mainPixelImage = new PixelImage(this.width, this.height, this.bitDepth, this.redTable, this.greenTable,
						this.blueTable, null);
				((PixelImage) mainPixelImage).indices = this.indices;
			}
			break;

		case 2:
			if (!this.trueColor)
				break;
			// Gray images with alpha become plain gray when every pixel's top byte is 0xFF, each
			// level taken from the pixel's low byte.
			boolean isOpaque = true;
			i = this.pixels.length;
			while (i-- > 0&&isOpaque)
			{
				isOpaque &= (this.pixels[i]&-16777216) == -16777216;
			}
			if (isOpaque)
			{
				mainPixelImage = new PixelImage(this.width, this.height, this.bitDepth, false);
				for (i = this.pixels.length; i-- > 0;)
				{
					((PixelImage) mainPixelImage).indices[i] = (byte) this.pixels[i];
				}
			}
			break;
		}
		// When no case builds a new image, this returns the object itself.
		return ((PixelImage) mainPixelImage);
	}

	public PixelImage toTrueColor()
	{
		// An image that is already packed is returned as itself, not as a copy.
		if (this.kind == 0)
			return this;
		Object destImage = new PixelImage(this.width, this.height, this.trueColor);
		int i;
		if (this.kind == 1)
		{
			i = this.indices.length;
			while (i-- > 0)
			{
				// Entries are looked up by unsigned index; without an alpha table the top byte
				// stays 0.
				int index = this.indices[i]&255;
				((PixelImage) destImage).pixels[i] = (this.redTable[index]&255)<<16
						|(this.greenTable[index]&255)<<8|this.blueTable[index]&255;
				if (this.trueColor)
					((PixelImage) destImage).pixels[i] |= (this.alphaTable[index]&255)<<24;
			}
		}
		else if (this.trueColor)
		{
			for (i = this.pixels.length; i-- > 0;)
			{
				// Moves alpha from bits 16-23 to 24-31 and repeats the level in all three
				// channels, so 0x00800040 becomes 0x80404040.
				int pixel = this.pixels[i];
				((PixelImage) destImage).pixels[i] = (pixel&16711680)<<8;
				((PixelImage) destImage).pixels[i] |= (pixel&255)|(pixel&255)<<8|(pixel&255)<<16;
			}
		}
		else
			for (i = this.indices.length; i-- > 0;)
			{
				// Without alpha, the level fills all three channels and the top byte stays 0.
				int greyPixel = this.indices[i]&255;
				((PixelImage) destImage).pixels[i] = greyPixel|greyPixel<<8|greyPixel<<16;
			}
		return ((PixelImage) destImage);
	}
}
