/*
 * Turns a string of packed image bytes into an AWT Image. If the first char is below 0x100, each
 * char gives one byte, with five control chars mapped to fixed bytes; otherwise each char gives
 * two bytes. The default Toolkit decodes the resulting bytes.
 */
package com.quavivan.util;

import java.awt.Image;
import java.awt.Toolkit;

public class ImageDecoder
{
    public static Image decodeImage(final String s) {
        byte[] array;
        // Only the first char picks the layout, and an empty string throws here because charAt(0)
        // has nothing to read.
        if (s.charAt(0) < '\u0100') {
            array = new byte[s.length()];
            for (int i = 0; i < array.length; ++i) {
                final char ch = s.charAt(i);
                array[i] = (byte)((ch == '\u0013') ? 0 : ((ch == '\u0014') ? -128 : ((ch == '\u0015') ? -64 : ((ch == '\u0016') ? -7 : ((ch == '\u0017') ? -1 : ch)))));
            }
        }
        else {
            // Two bytes per character, low byte first
            array = new byte[s.length() * 2];
            for (int j = 0; j < array.length; j += 2) {
                final char ch = s.charAt(j / 2);
                array[j] = (byte)(ch & '\u00ff');
                array[j + 1] = (byte)((ch & '\uff00') >> 8);
            }
        }
        return Toolkit.getDefaultToolkit().createImage(array);
    }
}
