package com.f1j.imagex;

import com.quavivan.nio.ByteBuffer;
import com.quavivan.util.Array;
import com.quavivan.util.IdentifiedResource;

/**
 * Represents a supported image format and provides the entry points for recognizing and reading images.
 */
public class ImageFormat extends IdentifiedResource implements ImageFormats {
	/**
	 * All registered image formats, in order of registration.
	 */

	static Array registry = new Array( ImageFormat.class );
	/**
	 * Default image format; referencing it also registers the built-in formats.
	 */

	static ImageFormat defaultFormat = ImageFormats.PNG;

	/**
	 * Registers this image formatter.
	 */
	public ImageFormat() {
		// Every instance adds itself, the built-in anonymous ones included. registry is declared
		// before defaultFormat, so it already exists when that field pulls in the built-ins.
		registry.add( this );
	}

	/**
	 * Searches all available image formatters for a specific format recognized at the beginning of the given view.
	 */
	static public final ImageFormat findFormat( ByteBuffer buffer )
	{
		// Scans from the last registered format backwards, so a later registration wins when two
		// formats accept the same bytes. Returns null if none match.
		int i = registry.getSize();
		while( i-- > 0 ) {
			final ImageFormat format = (ImageFormat)registry.get( i );
			if( format.matches( buffer ) ) return format;
		}
		return null;
	}

	/**
	 * If this format recognizes the beginning of the given view, return <b>TRUE</b>
	 */

	public boolean matches( ByteBuffer buffer ) {
		return false;
	}

	/**
	 * Open this buffer as a source for this image formatter.
	 */

	public Picture open( ByteBuffer buffer ) {
		// Formats whose reader is only a Picture override this method instead of decode.
		return decode( buffer );
	}

	/**
	 * Decode this image format and return the image.
	 * Default implementation throws <code>UnsupportedOperationException</code>.
	 */

	public PixelImage decode( ByteBuffer buffer ) {
		throw new UnsupportedOperationException();
	}
}
