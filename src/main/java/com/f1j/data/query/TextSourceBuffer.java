package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;

import java.util.Vector;

/**
 * Keeps the text listeners of one text source and hands them that source when its text is ready.
 */
public class TextSourceBuffer extends Obj {
	private final TextSource owner;
	private Vector listeners = new Vector();

	public TextSourceBuffer(TextSource owner) {
		this.owner = owner;
	}

	public void addListener(TextListener2 l) {
		// A listener is kept once, so it is told once per notification.
		if (!listeners.contains(l))
			listeners.addElement(l);
	}

	public void removeListener(TextListener2 l) {
		listeners.removeElement(l);
	}

	public int getListenerCount() {
		return listeners.size();
	}

	/**
	 * Each listener reads the owner in the order it was added.
	 */
	public void notifyListeners() throws F1Exception {
		// The size is read on each pass, so a listener added during the loop is told in the same
		// pass.
		for (int i = 0; i < listeners.size(); i++)
			((TextListener2)listeners.elementAt(i)).textReady(owner);
	}

	public Copyable clone(CopyInfo info) {
		TextSourceBuffer clone = new TextSourceBuffer(owner);
		clone.copy(this, info);
		return clone;
	}

	public void copy(Copyable o, CopyInfo info) {
		// The clone gets its own list of the same listeners. It keeps its own owner.
		listeners = (Vector)((TextSourceBuffer)o).listeners.clone();
	}
}
