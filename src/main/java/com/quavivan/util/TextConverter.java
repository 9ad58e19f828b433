package com.quavivan.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Converts text between Unicode and the bytes of a Windows code page.
 */
public class TextConverter {
	private final Charset m_charset;

	public TextConverter(int codePage) {
		Charset cs;
		try {
			// code page 0 is the platform's, as TextImporter reads it
			cs = codePage == 0 ? Charset.defaultCharset() : Charset.forName(codePage == 1200 ? "UTF-16LE" : codePage == 1201 ? "UTF-16BE" : codePage == 65001 ? "UTF-8"
					: (codePage >= 1250 && codePage <= 1258 ? "windows-" : "x-windows-") + codePage);
		} catch (Exception e) {
			// A name the runtime lacks is tried again as its MS-prefixed alias, and last as
			// windows-1252.
			try {
				cs = Charset.forName("MS" + codePage);
			} catch (Exception e2) {
				cs = Charset.forName("windows-1252");
			}
		}
		m_charset = cs;
	}

	/**
	 * Encodes count characters of the text from offset into dst; characters the code page lacks
	 * become '?'. Returns the number of bytes, or -1 when dst is too small.
	 */
	public int fromUnicode(byte[] dst, TextBuffer text, int offset, int count) {
		CharsetEncoder enc = m_charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		ByteBuffer out = ByteBuffer.wrap(dst);
		// endOfInput is true, so the whole range is encoded in one call; on overflow the bytes
		// already in dst are not a full result.
		if (enc.encode(CharBuffer.wrap(text.chars, offset, count), out, true).isOverflow())
			return -1;
		// flush writes any bytes the encoder still holds, so position() counts them too.
		enc.flush(out);
		return out.position();
	}
}
