package com.f1j.imagex;

import com.quavivan.nio.ByteBuffer;
import com.quavivan.nio.ByteOrderKind;

/**
 * Reads the size and resolution of a JPEG stream.
 */
public class JpegReader implements Picture, JpegSpec {
	/**
	 * Views the input JPEG stream.
	 */

	ByteBuffer input;

	/**
	 * Scratch segment view.
	 */

	ByteBuffer segment;

	/**
	 * Current segment marker code.
	 */

	byte marker;

	/**
	 * Image width. Pixels.
	 */

	int width;

	/**
	 * Image height. Pixels.
	 */

	int height;

	/**
	 * Width of pixel. EMUs
	 */

	int pixelSizeX;

	/**
	 * Height of pixel. EMUs
	 */

	int pixelSizeY;

	/**
	 * Parses JPEG stream from the given buffer.
	 */
	public JpegReader( ByteBuffer buffer ) {
		// save buffer reference

		this.input = buffer.duplicate();
		// JPEG segment lengths and dimensions are big-endian.
		this.input.setOrder( ByteOrderKind.bigEndian );
		this.input.mark();

		// create segment view

		this.segment = this.input.duplicate();

		// segment scan

		boolean fIhdr;
		// The loop needs both a frame header and a JFIF segment, or it stops early at the start of
		// scan or end of image.
		boolean fPhys = fIhdr = false;
		this.pixelSizeY = 9525;
		this.pixelSizeX = 9525;
		do {

			// scan segment

			readSegment();
			switch( this.marker ) {
				// Markers are compared as signed bytes, so -64 is 0xC0. The codes 0xC4, 0xC8 and
				// 0xCC are not frame headers and are left out.
				case -64 : // SOF0

				case -63 : // SOF1

				case -62 : // SOF2

				case -61 : // SOF3

				case -59 : // SOF5

				case -58 : // SOF6

				case -57 : // SOF7

				case -55 : // SOF9

				case -54 : // SOF10

				case -53 : // SOF11

				case -51 : // SOF13

				case -50 : // SOF14

				case -49 : // SOF15

				case -16 : // 0xF0

					// read width and height

					this.segment.get(); // eat sample precision
					this.height = this.segment.getShort() & 0xFFFF;
					this.width = this.segment.getShort() & 0xFFFF;

					// no more data from this segment

					fIhdr = true;

					break;
				case -32 : // JFIF segment
					// skip the JFIF identifier

					this.segment.skip( 5 );
					this.segment.get(); // version major byte
					this.segment.get(); // version minor byte

					// get the density units
					switch( this.segment.get() ) {
						case 0x1:

							// Units 1 are dots per inch, e.g. 914400 / 96 = 9525 EMU.
							this.pixelSizeX = 914400 / this.segment.getShort();
							this.pixelSizeY = 914400 / this.segment.getShort();
							break;

						case 0x2:

							// Units 2 are dots per centimeter, e.g. 360000 / 38 = 9473 EMU.
							this.pixelSizeX = 360000 / this.segment.getShort();
							this.pixelSizeY = 360000 / this.segment.getShort();
							break;

						default:

							this.segment.getShort(); // eat x density
							this.segment.getShort(); // eat y density

							this.pixelSizeY = 9525;
							this.pixelSizeX = 9525;
							break;
					}
					fPhys = true;
					break;

				default:
					break;
			}

			// stop when all header data found, or at start of scan or end of image
		}
		while( (!fIhdr || !fPhys) && this.marker != -38 && this.marker != -39 );
	}

	/**
	 * Reads segment definition at the current input position, into the <code>segment</code> view; throws
	 * <code>IllegalArgumentException</code> if a complete segment was not found.
	 */

	public void readSegment()
	{
		// scan segment header

		if( this.input.get() != -1 ) throw new IllegalArgumentException();
		do {
			// Extra 0xFF bytes before a marker are fill and are skipped.
			this.marker = this.input.get();
		}
		while( this.marker == -1 );

		// standalone markers carry no length: TEM, SOI, EOI, RST0 to RST7
		final boolean fSoi = this.marker == 1
			|| this.marker == -40
			|| this.marker == -39
			|| (this.marker >= -48
					&& this.marker <= -41);
		// The length counts its own two bytes, so length - 2 payload bytes follow, e.g. 16 means
		// 14.
		final int length = fSoi ? 0 : (this.input.getShort() & 0xFFFF);
		if( this.input.remaining() < length )  throw new IllegalArgumentException();
		this.segment.setLimit( this.input.position() + length );
		this.segment.setPosition( this.input.position() ); // start after the length short
		this.segment.mark();

		// skip current segment input

		this.input.skip( fSoi ? length : length - 2 );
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
	 * Requires only the SOI marker followed by the 0xFF of the next marker.
	 */
	public static boolean isJpeg( ByteBuffer buffer ) {
		final ByteOrderKind byteOrder = buffer.order();

		try {
			buffer.setOrder( ByteOrderKind.bigEndian );

			final int offset = buffer.position();

			// detect JFIF signature

			return buffer.getAt( offset + 0 ) == -1
				&& buffer.getAt( offset + 1 ) == -40
				&& buffer.getAt( offset + 2 ) == -1;
		}
		catch( final Throwable e ) {
			return false;
		}
		finally {
			buffer.setOrder( byteOrder );
		}
	}
}
