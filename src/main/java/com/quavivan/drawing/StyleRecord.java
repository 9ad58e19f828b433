package com.quavivan.drawing;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Guid;
import com.quavivan.util.Obj;

/**
 * A texture or pattern picture used by fills: its place in the store, its bytes, its uid and the
 * alpha threshold it is drawn with.
 */
public class StyleRecord extends Obj {
	/**
	 * This is the position in its StyleStore; StyleStore.add overwrites it with the store's size.
	 */
	public int index;
	public byte[] data;
	public Guid guid;
	public int alpha;

	public StyleRecord() {
	}

	public StyleRecord(int index, byte[] data, Guid guid, int alpha) {
		this.index = index;
		this.data = data;
		this.guid = guid;
		this.alpha = alpha;
	}

	/**
	 * The copy shares the data array and guid object with the source; the bytes are not
	 * duplicated.
	 */
	public void copy(Copyable source, CopyInfo info) {
		StyleRecord from = (StyleRecord) source;
		index = from.index;
		data = from.data;
		guid = from.guid;
		alpha = from.alpha;
	}
}
