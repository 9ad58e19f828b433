package com.f1j.imagex;

import com.quavivan.nio.ByteBuffer;
import com.quavivan.nio.ByteOrderKind;
import com.quavivan.util.Obj;

import java.util.zip.CRC32;

/**
 * Reads the header and resolution of a PNG stream.
 * Each chunk contains a 4-byte length value, the 4-byte chunk type, the data and a 4-byte CRC.
 */

public class PngReader extends Obj implements PngSpec, PixelImage {
	public ByteBuffer chunk;
	public int chunkType;
	public int bitDepth;
	public int colorType;
	public int filterMethod;
	public int interlaceMethod;
	public int width;
	public int height;

	/**
	 * Horizontal pixel size, in EMU units
	 */

	public int pixelSizeX;
	/**
	 * Vertical pixel size, in EMU units
	 */

	public int pixelSizeY;

	/**
	 * Cyclic redundancy check
	 */

	protected CRC32 crc = new CRC32();

	/**
	 * Parses PNG stream from the given buffer.
	 */
	public PngReader( ByteBuffer buffer ) {

		// save buffer reference

		this.buffer = buffer.duplicate();
		this.buffer.setOrder( ByteOrderKind.bigEndian );
		this.buffer.mark();

		// scratch buffer view

		this.chunk = this.buffer.duplicate();

		// validate the header

		for( int i = 0; i < SIGNATURE.length; i++ ) {
			// Any byte differing from the fixed signature rejects the stream.
			if( SIGNATURE[ i ] != this.buffer.get() ) throw new IllegalArgumentException();
		}
		this.pixelSizeY = 9525;
		this.pixelSizeX = 9525;

		// read first chunk, IHDR; check chunk type and short length

		readChunk();
		// IHDR must come first and hold at least 13 bytes: width, height and five one-byte fields.
		if( this.chunkType != (('I' << 24)
			| ('H' << 16)
			| ('D' << 8)
			| ('R'))
			|| this.chunk.remaining() < 13 ) {
				throw new IllegalArgumentException();
		}

		// read image header

		this.width = this.chunk.getInt();
		this.height = this.chunk.getInt();
		this.bitDepth = this.chunk.get() & 0xFF;
		this.colorType = this.chunk.get() & 0xFF;
		if( this.chunk.get() != 0 ) throw new IllegalArgumentException(); // compression method must be 0
		this.filterMethod = this.chunk.get() & 0xFF;
		this.interlaceMethod = this.chunk.get() & 0xFF;

		// skip chunks up to the first IDAT chunk, picking up the image's resolution;
		// if there isn't, we'll have to assume 96dpi

		do {

			// read chunk

			if( !readChunk() ) throw new IllegalArgumentException();
			// Getting here means the chunk was complete and its CRC matched. Otherwise the
			// constructor has already thrown, including at end of input with no IDAT.
			switch( this.chunkType ) {
				// Two 4-byte pixels-per-unit values precede the unit byte at +8. Only meters are
				// converted, e.g. 3780 per meter gives 36,000,000 / 3780 = 9523 EMU.
				case (('p' << 24)
					| ('H' << 16)
					| ('Y' << 8)
					| ('s')) :
						// test unit type

						if( this.chunk.getAt( this.chunk.position() + 8 ) == 1 ) { // unit is meters

							// stamp out new pixel pitch

							this.pixelSizeX = 36000000 / this.chunk.getInt();
							this.pixelSizeY = 36000000 / this.chunk.getInt();
						}
						break;

				default:
					break;
			}

			// loop reading chunks until we found the first IDAT chunk
		}
		while( this.chunkType != (('I' << 24)
			| ('D' << 16)
			| ('A' << 8)
			| ('T')) );
	}

	/**
	 * Reads chunk from stream at the current buffer position.
	 * Each chunk is made up of: length of data field, a chunk type, the data field and the CRC.
	 * 
	 * @return <b>TRUE</b> if all the data needed by the chunk was completely read, <b>FALSE</b> otherwise.
	 */
	public boolean readChunk()
	{
		// scan data length

		final int length = this.buffer.getInt();

		// make sure the entire chunk is available

		if( this.buffer.remaining() < 4 + length + 4 ) return false;

		// check CRC

		this.crc.reset();
		// Type, data and CRC must all be present before this point. The CRC covers the type and
		// data but not the length, and the stored value follows them.
		this.crc.update( this.buffer.array(), this.buffer.arrayOffset() + this.buffer.position(), 4 + length ); // type
																												// and
																												// contents
		if( this.crc.getValue() != (this.buffer.getIntAt( this.buffer.position() + 4 + length ) & 0xFFFFFFFFL) ) return false;

		// read chunk type

		this.chunkType = this.buffer.getInt();

		// create view of chunk content and increment buffer

		this.chunk.setLimit( this.buffer.position() + length );
		this.chunk.setPosition( this.buffer.position() );
		this.chunk.mark();

		// Leaves the buffer at the next chunk's length field, while chunk views this chunk's data.
		this.buffer.skip( length + 4 );
		return true;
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
	 * Input source.
	 */

	protected ByteBuffer buffer;

	/**
	 * Only the signature is checked, at the current position, which stays unchanged.
	 */
	public static boolean isPng( ByteBuffer buffer ) {
		final ByteOrderKind byteOrder = buffer.order();

		try {
			final int offset = buffer.position();
			buffer.setOrder( ByteOrderKind.bigEndian );

			// detect PNG signature

			for( int i = 0; i < SIGNATURE.length; i++ ) {
				if( SIGNATURE[ i ] != buffer.getAt( offset + i ) ) return false;
			}
			return true;
		}
		catch( final Throwable e ) {
			return false;
		}
		finally {
			buffer.setOrder( byteOrder );
		}
	}
}
