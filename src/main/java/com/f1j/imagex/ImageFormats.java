/*
 * Declares four built-in formats as anonymous ImageFormat subclasses, each registered by the
 * ImageFormat constructor in declaration order. ImageFormat.findFormat walks that registry from
 * last to first, so PNG is tried before JPEG, GIF and BMP. Each matches only sniffs the stream
 * through its reader's static check, leaving the buffer's position unchanged.
 */
package com.f1j.imagex;

import com.quavivan.nio.ByteBuffer;
import com.quavivan.util.Constants;
import com.quavivan.util.InvalidStateException;

/**
 * Built-in image formats.
 */
public interface ImageFormats extends Constants {
	ImageFormat BMP = new ImageFormat() {
		/**
		 * @see ImageFormat#matches(ByteBuffer)
		 */
		@Override
		public boolean matches( ByteBuffer buffer ) {
			return BmpReader.isBmp( buffer );
		}

		/**
		 * Create instance of {@link BmpReader} decoder.
		 */

		@Override
		public PixelImage decode( ByteBuffer buffer ) {
			try {
				// Header parsing happens entirely in this constructor, so a malformed header
				// surfaces here.
				return new BmpReader( buffer );
			}
			catch( final InvalidStateException e ) {
				return null;
			}
		}
	};

	ImageFormat GIF = new ImageFormat() {
		/**
		 * @see ImageFormat#matches(ByteBuffer)
		 */
		@Override
		public boolean matches( ByteBuffer buffer ) {
			return GifReader.isGif( buffer );
		}

		/**
		 * Create instance of {@link GifReader} decoder.
		 */

		@Override
		public PixelImage decode( ByteBuffer buffer ) {
			return new GifReader( buffer );
		}
	};

	ImageFormat JPEG = new ImageFormat() {
		/**
		 * @see ImageFormat#matches(ByteBuffer)
		 */
		@Override
		public boolean matches( ByteBuffer buffer ) {
			return JpegReader.isJpeg( buffer );
		}

		/**
		 * @see ImageFormat#open(ByteBuffer)
		 */
		@Override
		public Picture open( ByteBuffer buffer ) {
			// JPEG overrides open rather than decode, yielding a size-only Picture; its decode
			// keeps the base behaviour and throws UnsupportedOperationException.
			return new JpegReader( buffer );
		}
	};

	ImageFormat PNG = new ImageFormat() {
		/**
		 * @see ImageFormat#matches(ByteBuffer)
		 */
		@Override
		public boolean matches( ByteBuffer buffer ) {
			return PngReader.isPng( buffer );
		}

		/**
		 * Create instance of {@link PngReader} decoder.
		 */

		@Override
		public PixelImage decode( ByteBuffer buffer ) {
			return new PngReader( buffer );
		}
	};

}
