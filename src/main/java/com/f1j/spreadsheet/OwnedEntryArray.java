/*
 * Keeps an IndexOwner's array of OwnedEntry items and copies it from another such array. A copy
 * runs in two passes. The first fills each slot with a new entry, or, during an undo rollback,
 * with the items an earlier undo save kept. The second prepares the source and lets each target
 * item copy its source item. Saving for undo keeps the source items, so that a later rollback can
 * reuse them.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.Array;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Element2;
import com.quavivan.util.Indexed;
import com.quavivan.util.IndexOwner;

class OwnedEntryArray extends IndexOwner {

	/**
	 * Element class shared by every instance; the first constructor call fills it and later calls
	 * reuse it.
	 */
	static Class entryClass;
	public OwnedEntryArray(int capacity) {
		// The element class is loaded by name once and cached in a static field.
		super(entryClass == null ? (entryClass = classForName("com.f1j.spreadsheet.OwnedEntry")) : entryClass, capacity);
	}

	public OwnedEntryArray() {
		super(entryClass == null ? (entryClass = classForName("com.f1j.spreadsheet.OwnedEntry")) : entryClass);
	}

	public void copy(Copyable other, CopyInfo info) {
		OwnedEntryArray source = (OwnedEntryArray) other;
		CopyContext options = (BookCopyOptions) info;
		// The target takes the source's count before any slot is filled, so both passes run over
		// the same count.
		setSize(source.count, false);
		// During an undo rollback the saved elements are reused as targets instead of creating new
		// OwnedEntry items.
		if (!info.isUndoRollback() || count <= 0) {
			for (int i = 0; i < count; i++) {
				Indexed item = ((IndexOwner) source).items[i];
				// A new entry takes the copy options' new owner when one is set, else the source
				// entry's owner; an empty source slot stays null.
				items[i] = (item == null ? null : new OwnedEntry(
						options.hasNewOwner() ? options.getNewOwner() : ((OwnedEntry) item).owner));
			}
		} else
			System.arraycopy(((Array) source).elements, 0, items, 0, count);
		// The source is prepared before its items are read in the second pass.
		source.prepare();
		// Each non-null source item copies itself into the item the first pass put in the same
		// slot; null source slots are skipped.
		for (int i = 0; i < count; i++) {
			Indexed item = ((IndexOwner) source).items[i];
			if (item != null)
				items[i].copy(item, info);
		}
		// When saving for undo, the copied source items are kept in elements so that a later
		// rollback can reuse them.
		if (info.isUndoSave() && count > 0) {
			((Array) this).elements = new Element2[items.length];
			System.arraycopy(((IndexOwner) source).items, 0, ((Array) this).elements, 0,
					count);
		}

	}
	
	/**
	 * Looks a class up by name through the default class loader of Class.forName.
	 */
	static Class classForName( String s ) {
        try {
            return Class.forName( s );
        } catch ( ClassNotFoundException ex ) {
            // A missing class is rethrown as an Error because the array cannot work without it.
            throw new NoClassDefFoundError( ex.getMessage() );
        }
    }
}
