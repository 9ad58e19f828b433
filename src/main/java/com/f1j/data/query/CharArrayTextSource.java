package com.f1j.data.query;

import java.io.CharArrayReader;
import java.io.Reader;

/**
 * Text held in memory, so it can be read any number of times.
 */
public class CharArrayTextSource implements TextSource {
	private final char[] chars;

	public CharArrayTextSource(char[] chars) {
		this.chars = chars;
	}

	public Reader getReader() {
		// Each call gives a fresh reader over the same array, which is why the text can be read
		// again.
		return new CharArrayReader(chars);
	}

	public char[] getChars() {
		return chars;
	}

	public boolean isReusable() {
		return true;
	}

	public void close() {
	}
}
