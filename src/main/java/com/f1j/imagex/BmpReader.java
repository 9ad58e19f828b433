package com.f1j.imagex;

import com.quavivan.nio.ByteBuffer;
import com.quavivan.nio.ByteOrderKind;
import com.quavivan.util.InvalidStateException;
import com.quavivan.util.Obj;

/**
 * Reads the header and palette of a BMP stream.
 */
public class BmpReader extends Obj implements BmpSpec, PixelImage {
	// defaults in EMU units

	/**
	 * Width of pixel.
	 */

	public int pixelSizeX = 9525;

	/**
	 * Height of pixel.
	 */

	public int pixelSizeY = 9525;

	/**
	 * Color palette. Each color is saved as a dword.
	 * The least significant 3 bytes represent the colors in BGR order (blue byte first, red byte last).
	 * LSB is Blue, MSB is Alpha, which is always 0xFF.
	 */

	public int[] palette;

	/**
	 * View of the input stream.
	 */

	public ByteBuffer buffer;

	/**
	 * Width of image, in pixels.
	 */

	public int width = 0;

	/**
	 * Height of the image, in pixels.
	 */

	public int height = 0;

	/**
	 * Number of bits per pixel.
	 */

	public int bitsPerPixel = 24;

	/**
	 * Number of color planes.
	 */

	public int planes = 1;

	/**
	 * Compression method, 0 (BI_RGB) to 3 (BI_BITFIELDS).
	 */

	public int compression = 0;

	/**
	 * Size of image data in bytes.
	 */

	public int imageSize = 0;

	/**
	 * Number of colors in palette.
	 */

	public int colorsUsed = 0;

	/**
	 * Number of important colors used.
	 */

	public int importantColors = 0;

	/**
	 * Reads a BMP stream from the given buffer.
	 */
	public BmpReader( ByteBuffer buffer )
		throws InvalidStateException
	{
		// Works on a duplicate so the caller's position and byte order are left unchanged. All BMP
		// fields are little-endian.
		this.buffer = buffer.duplicate();
		this.buffer.setOrder( ByteOrderKind.littleEndian );

		// remember start of stream

		this.buffer.mark();
		// An optional 14-byte file header starts with 'B','M'. The two bytes read here plus the 12
		// skipped below cover it. Without it, reset returns to the mark and the info header is
		// read from the start.
		if( this.buffer.get() == 66 ) {
			if( this.buffer.get() == 77 ) {
				this.buffer.skip( 12 ); // eat BMP header
			}
			else this.buffer.reset();
		}
		else this.buffer.reset();

		// The info header size picks the layout: 40 means 32-bit width and height fields, 12 means
		// the OS/2 header with 16-bit fields.
		final int headerSize = this.buffer.getInt();

		if( headerSize != 40 // BITMAPINFOHEADER
			&& headerSize != 12 ) // OS/2
				throw new IllegalArgumentException();

		if( headerSize == 40 ) {
			this.width = this.buffer.getInt();
			this.height = this.buffer.getInt();
			this.planes = this.buffer.getShort();
			this.bitsPerPixel = this.buffer.getShort();
			this.compression = this.buffer.getInt();
			this.imageSize = this.buffer.getInt();

			// image resolution

			final int x = this.buffer.getInt();
			// Resolution is in pixels per meter, and a meter is 36,000,000 EMU, e.g. 3780 gives
			// 9523. Zero keeps the 96 dpi default of 9525.
			this.pixelSizeX = (x == 0) ? 9525 : 36000000 / x;
			final int y = this.buffer.getInt();
			this.pixelSizeY = (y == 0) ? 9525 : 36000000 / y;
			this.colorsUsed = this.buffer.getInt();
			this.importantColors = this.buffer.getInt();
		}
		else {
			this.width = this.buffer.getShort();
			this.height = this.buffer.getShort();
			this.planes = this.buffer.getShort();
			this.bitsPerPixel = this.buffer.getShort();
		}

		// scan for valid header fields

		if( this.width <= 0 || this.height <= 0
			|| this.planes != 1
			|| (this.bitsPerPixel != 0
					&& this.bitsPerPixel != 1
					&& this.bitsPerPixel != 4
					&& this.bitsPerPixel != 8
					&& this.bitsPerPixel != 16
					&& this.bitsPerPixel != 24
					&& this.bitsPerPixel != 32)
				|| this.compression < 0 // BI_RGB
				|| this.compression > 3 // BI_BITFIELDS
				|| this.imageSize < 0
				|| this.pixelSizeX < 0
				|| this.pixelSizeY < 0
				|| this.colorsUsed < 0
				|| this.importantColors < 0 ) {
			throw new IllegalArgumentException();
		}

		// read palette if not BI_BITFIELDS

		if( this.compression >= 0
			&& this.compression <= 2 ) {
			if( this.bitsPerPixel <= 8 ) {
				if( this.colorsUsed == 0 ) {
					// Zero means the full table for the bit depth, e.g. 8 bits gives 1 << 8 = 256
					// entries.
					this.colorsUsed = 1 << this.bitsPerPixel;
				}
				if( this.colorsUsed > 0 ) {
					// OS/2 palettes store 3 bytes per entry; the 40-byte header layout stores 4.
					final int entrySize = (headerSize == 12) ? 3 : 4;
					// The count is checked against the bytes left before allocating, so a huge
					// count in the header cannot force a large array.
					if( this.colorsUsed > this.buffer.remaining() / entrySize ) {
						throw new IllegalArgumentException();
					}
					this.palette = new int[ this.colorsUsed ];
					int i = 0;
					while( i < this.colorsUsed ) {
						if( headerSize == 12 ) {
							this.palette[ i++ ] = (this.buffer.get()
								& 0xFF)
									| ((this.buffer.get() & 0xFF) << 8)
									| ((this.buffer.get() & 0xFF) << 16)
									| 0xFF000000;
						}
						else {
							// The fourth byte of each entry is replaced by opaque alpha.
							this.palette[ i++ ] = this.buffer.getInt() | 0xFF000000;
						}
					}
				}
			}
		}
		else if( this.compression != 3 ) throw new IllegalArgumentException();
	}

	/**
	 * @see Picture#getHeight()
	 */

	public int getHeight() {
		return this.height * this.pixelSizeY;
	}

	/**
	 * @see Picture#getWidth()
	 */

	public int getWidth() {
		return this.width * this.pixelSizeX;
	}

	/**
	 * True for an info header size of 12 or 40, found either at the position or at offset 14 after
	 * a 'BM' file header. Any read past the end yields false, and the caller's byte order is
	 * always restored.
	 */
	public static boolean isBmp( ByteBuffer buffer ) {
		final ByteOrderKind byteOrder = buffer.order();

		try {
			buffer.setOrder( ByteOrderKind.littleEndian );

			int offset = buffer.position();
			int size = buffer.getIntAt( offset + 0 );
			if( buffer.getAt( offset + 0 ) == 'B'
				&& buffer.getAt( offset + 1 ) == 'M' ) {
					size = buffer.getIntAt( offset + 14 );
			}

			// detect BMP signature

			return size == 12
				|| size == 40;
		}
		catch( final Throwable e ) {
			return false;
		}
		finally {
			buffer.setOrder( byteOrder );
		}
	}
}
