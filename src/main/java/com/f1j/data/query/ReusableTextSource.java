/*
 * Wraps a TextSource so that several TextListener2 listeners can each read the same text. Before
 * handing out a reader or the characters, it checks whether the source can be read again. If it
 * cannot and more than one listener is registered, it pulls the characters into a
 * CharArrayTextSource and closes the old source. finish notifies the buffer's listeners and then
 * closes the current source.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;

import java.io.Reader;

public class ReusableTextSource extends Obj implements ReusableTextSourceApi {
	private TextSource source;
	private final TextSourceBuffer buffer;

	public ReusableTextSource(TextSource source) {
		buffer = new TextSourceBuffer(this);
		this.source = source;
	}
	
	public void setSource(TextSource source) {
		this.source = source;
	}
	
	public Copyable clone(CopyInfo ci) {
		ReusableTextSource clone = new ReusableTextSource(source);
		clone.copy(this, ci);
		return clone;
	}

	public void copy(Copyable o, CopyInfo ci) {
		ReusableTextSource other = (ReusableTextSource)o;
		this.buffer.copy(other.buffer, ci);
		this.source = other.source;
	}

	public void addTextListener(TextListener2 l) {
		buffer.addListener(l);
	}

	public void removeTextListener(TextListener2 l) {
		buffer.removeListener(l);
	}

	/**
	 * Finishes the buffer and closes the source.
	 */
	public void finish() throws F1Exception {
		buffer.notifyListeners();
		close();
	}

	/**
	 * Copies the text into a reusable source when the current source
	 * cannot be read again and more than one listener will read it.
	 */
	private void ensureReusable() {
		if (!source.isReusable()) {
			// With one listener or none, a single-use source is returned as is, and that one
			// reader consumes it.
			if (buffer.getListenerCount() > 1) {
				TextSource newSource = new CharArrayTextSource(source.getChars());
				source.close();
				source = newSource;
			}
		}
	}

	public Reader getReader() {
		ensureReusable();
		return source.getReader();
	}

	public char[] getChars() {
		ensureReusable();
		return source.getChars();
	}
	public boolean isReusable() {
		return source.isReusable();
	}

	public void close() {
		source.close();
	}
}
