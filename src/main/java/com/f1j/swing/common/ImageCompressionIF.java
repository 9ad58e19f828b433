/*
 * Declares a writer that compresses an Image to a stream and names its MIME type.
 */
package com.f1j.swing.common;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

public interface ImageCompressionIF {

   boolean compress(OutputStream out, Image image) throws IOException;

   String getMimeType();
}
