/*
 * Parses a GIF stream up to its first image and keeps that frame's dimensions, interlace flag,
 * transparency and palette in public fields. The constructor sets up a little-endian cursor and
 * calls readHeader, which reads the screen descriptor and global color table. It then calls
 * readBlocks, which skips extensions until the first image descriptor and leaves the cursor at
 * that frame's image data. A Graphic Control Extension seen earlier marks one palette entry
 * transparent. isGif checks the signature without moving the caller's position.
 */
package com.f1j.imagex;

import com.quavivan.nio.ByteBuffer;
import com.quavivan.nio.ByteOrderKind;
import com.quavivan.util.Obj;

/**
 * Represents a single native frame of GIF.
 */
public class GifReader extends Obj implements GifSpec, PixelImage {
	/**
	 * Flags whether a full frame has been found.
	 */

	public boolean frameFound = false;

	/**
	 * Flags whether the image has a transparent color specified.
	 */

	public boolean transparent;

	/**
	 * Index of transparent color in the palette, iff {@link #transparent} is <code>true</code>; undefined otherwise.
	 */

	public int transparentIndex;

	/**
	 * Screen height, in pixels.
	 */

	public int screenHeight;

	/**
	 * Screen width, in pixels.
	 */

	public int screenWidth;

	/**
	 * Height of frame, in pixels.
	 */

	public int frameHeight;

	/**
	 * Width of frame, in pixels.
	 */

	public int frameWidth;

	/**
	 * Flags whether the image frame was stored interlaced.
	 */

	public boolean interlaced;

	/**
	 * Global palette. Each color is saved as a dword.
	 * The least significant 3 bytes represent the colors in RGB order (red byte first, blue byte last).
	 */

	protected int[] globalPalette;

	/**
	 * Palette of the current frame: the local palette if one was supplied, the global palette otherwise.
	 * The most significant byte (alpha) is 0xFF, or 0 for the transparent color.
	 */

	public int[] localPalette;

	/**
	 * View of the input stream.
	 */

	public ByteBuffer data;

	/**
	 * Reads a GIF stream from the given buffer. If the buffer contains
	 * multiple frames, only the first frame is read.
	 */
	public GifReader( ByteBuffer buffer ) {
		this.buffer = buffer.duplicate();
		// GIF stores its 16-bit fields low byte first, so every getShort in this class relies on
		// little-endian order.
		this.buffer.setOrder( ByteOrderKind.littleEndian );
		this.buffer.mark();

		// view of the stream

		this.data = this.buffer.duplicate();

		// read GIF header, and global palette (if any)

		readHeader();

		// scan optional blocks (extension or other graphics sources) until first full frame or trailer found

		readBlocks();
		// frameFound stays false when the trailer comes before any image descriptor, so a stream
		// with no image is rejected.
		if( !this.frameFound ) throw new IllegalArgumentException();
	}

	/**
	 * Reads the header from the current input buffer.
	 */

	protected void readHeader()
	{
		// The signature must be "GIF8", then '7' or '9', then 'a'. Any mismatch throws, and
		// short-circuiting stops reading at the first bad byte.
		if( this.buffer.get() == 'G'
			&& this.buffer.get() == 'I'
			&& this.buffer.get() == 'F'
			&& this.buffer.get() == '8' ) {
			final int version = this.buffer.get();
			if( (version == '7' || version == '9')
				&& buffer.get() == 'a' ) {
				// Masking with 0xFFFF turns the signed short into 0..65535.
				this.screenWidth = this.buffer.getShort() & 0xFFFF;
				this.screenHeight = this.buffer.getShort() & 0xFFFF;
				int flags = this.buffer.get() & 0xFF;
				this.buffer.get(); // eat background color index
				this.buffer.get(); // eat pixelAspectRatio (PAR)

				// global palette; only filled when the global color table flag is set

				this.globalPalette = new int[ 1 << ((flags & 7) + 1) ];
				// The table has 2^(n+1) entries, n being the low three flag bits, so n = 7 gives
				// 256. The array exists even without a table, with all entries 0. localPalette
				// shares this array, so later alpha edits through it change globalPalette too.
				this.localPalette = this.globalPalette;

				if( (flags & 0x80) != 0 ) {
					for( int i = 0; i < this.globalPalette.length; i++ ) {
						// Bit 0x80 means a table follows. Each entry packs three bytes as R<<16 |
						// G<<8 | B, so bytes FF 80 00 give 0xFF8000.
						this.globalPalette[ i ] = ((this.buffer.get() & 0xFF) << 16) | ((this.buffer.get() & 0xFF) << 8)
							| (this.buffer.get() & 0xFF);
					}
				}
			}
			else throw new IllegalArgumentException();
		}
		else throw new IllegalArgumentException();
	}

	/**
	 * Scans through all blocks after the global header, only leaving on trailer or full frame. If frame found, the <code>buffer</code>
	 * is positioned at the top of the frame data.
	 */

	protected void readBlocks() {
		// Transparency is reset so a control block is only honoured when it precedes the frame
		// found in this scan.
		this.frameFound = false;
		this.transparent = false;
		for( ;; ) {

			// read block type code

			if( !this.buffer.hasRemaining() ) throw new IllegalArgumentException();
			// 33 introduces an extension, 44 an image descriptor and 59 the trailer. Zero bytes
			// are passed over.
			switch( this.buffer.get() & 0xFF ) {
				case 0 :

					// null block

					break;
				case 33 :

					// extension block, read subtype code

					if( !this.buffer.hasRemaining() ) throw new IllegalArgumentException();
					switch( this.buffer.get() & 0xFF ) {
						case 0x01: // Plain Text Extension

							// Plain text block, skip it

							if( this.buffer.remaining() < 13
								|| this.buffer.get() != 12 ) {
								throw new IllegalArgumentException();
							}
							// The size byte was checked to be 12, with at least 13 bytes left, so
							// the 12 static bytes exist before the text sub-blocks.
							this.buffer.skip( 12 ); // eat static part
							skipSubBlocks();
							break;

						case 0xF9: // Graphic Control Extension

							// read GCE payload

							if( this.buffer.get() != 4 ) throw new IllegalArgumentException();
							// The block size must be 4: flags, a 2-byte delay and the index. Flag
							// bit 0 says the index is valid.
							int flags = this.buffer.get() & 0xFF;
							this.transparent = (flags & 1) != 0;

							// eat delay time

							this.buffer.getShort();

							// read transparent color index

							this.transparentIndex = this.buffer.get() & 0xFF;
							// An index beyond the palette, such as 200 with a 16-entry palette, is
							// ignored.
							if( this.transparent && this.transparentIndex < this.localPalette.length ) {
								this.localPalette[ this.transparentIndex ] &= 0x00FFFFFF;
							}
							break;

						case 0xFE: // Comment Extension

							skipSubBlocks();
							break;

						case 0xFF: // Application Extension

							// The size byte must be 11 for the application identifier and
							// authentication code.
							if( this.buffer.remaining() < 12
								|| this.buffer.get() != 11 ) {
								throw new IllegalArgumentException();
							}
							this.buffer.skip( 11 ); // eat application ID
							skipSubBlocks();
							break;
					}
					break;
				case 44 :

					// read the image descriptor

					// eat left pixel offset and top pixel offset
					this.buffer.getShort();
					this.buffer.getShort();
					this.frameWidth = this.buffer.getShort() & 0xFFFF;
					this.frameHeight = this.buffer.getShort() & 0xFFFF;
					int flags = this.buffer.get() & 0xFF;
					// Bit 0x40 marks interlaced rows, and bit 0x80 marks a local color table using
					// the same size rule as the global one.
					this.interlaced = (flags & 0x40) != 0;
					if( (flags & 0x80) != 0 ) {

						// override global palette with local palette

						this.localPalette = new int[ 1 << ((flags & 7) + 1) ];
						for( int i = 0; i < this.localPalette.length; i++ ) {
							this.localPalette[ i ] = ((this.buffer.get() & 0xFF) << 16) | ((this.buffer.get() & 0xFF) << 8)
								| (this.buffer.get() & 0xFF);
						}
					}
					else this.localPalette = this.globalPalette;

					// stamp in the alpha channel; override some pixels if transparent color known

					for( int i = 0; i < this.localPalette.length; i++ ) {
						// Alpha is set on every entry before the transparent entry is cleared,
						// since the reverse order would make it opaque again. With index 3,
						// 0xFF112233 becomes 0x00112233.
						this.localPalette[ i ] |= 0xFF000000;
					}
					if( this.transparent && this.transparentIndex < this.localPalette.length ) {
						this.localPalette[ this.transparentIndex ] &= 0x00FFFFFF;
					}
					// Returning here leaves the cursor at the first byte of the frame's image
					// data.
					this.frameFound = true;

					// only return the first full frame in the file

					return;

				case 59 :

					// trailer block (GIF terminator) - return when no frame found

					this.frameFound = false;
					return;

				default:
					// Any other block code is rejected.
					throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Skips all sub-blocks contained in GIF extensions.
	 */
	void skipSubBlocks()
	{
		// A sub-block chain is a length byte, that many data bytes, and so on until a zero length.
		// For 03 a b c 00 it skips 3 bytes, reads 0 and stops. Requiring size + 1 bytes covers the
		// data and the next length byte.
		if( !this.buffer.hasRemaining() ) throw new IllegalArgumentException();
		int size = this.buffer.get() & 0xFF;

		while( size > 0 ) {
			if( this.buffer.remaining() < size + 1 ) {
				throw new IllegalArgumentException();
			}
			this.buffer.skip( size );
			size = this.buffer.get() & 0xFF;
		}
	}

	/**
	 * @see Picture#getHeight()
	 */

	public int getHeight() {
		// Pixels become EMUs at 96 dpi, 914400 / 96 = 9525 per pixel, so 100 pixels give 952500.
		// The long product avoids int overflow for heights up to 65535.
		return (int) ((long) this.frameHeight * 914400 / 96);
	}

	/**
	 * @see Picture#getWidth()
	 */

	public int getWidth() {
		return (int) ((long) this.frameWidth * 914400 / 96);
	}

	/**
	 * This is the shared reading cursor that readHeader, readBlocks and skipSubBlocks advance in
	 * turn.
	 */
	protected ByteBuffer buffer;

	/**
	 * Interlace pass offsets.
	 */

	static final int[] INTERLACE_OFFSETS = { 0, 4, 2, 1 };

	/**
	 * Interlace step per pass.
	 */

	static final int[] INTERLACE_STEPS = { 8, 8, 4, 2 };

	public static boolean isGif( ByteBuffer buffer ) {
		final ByteOrderKind byteOrder = buffer.order();

		try {
			buffer.setOrder( ByteOrderKind.littleEndian );

			// Absolute reads leave the position unchanged. Any exception, such as a buffer shorter
			// than six bytes, yields false, and the caller's byte order is restored in finally.
			final int offset = buffer.position();

			// detect GIF signature

			return buffer.getAt( offset + 0 ) == 'G'
				&& buffer.getAt( offset + 1 ) == 'I'
				&& buffer.getAt( offset + 2 ) == 'F'
				&& buffer.getAt( offset + 3 ) == '8'
				&& (buffer.getAt( offset + 4 ) == '7'
					|| buffer.getAt( offset + 4 ) == '9')
				&& buffer.getAt( offset + 5 ) == 'a';
		}
		catch( final Throwable e ) {
			return false;
		}
		finally {
			buffer.setOrder( byteOrder );
		}
	}
}
