/*
 * Slots are kept in the user preferences node "history" under this class's package, one value per
 * slot named key.0, key.1 and so on up to size - 1. The history lives in those slots and in the
 * box's item list: stop writes back whatever the box holds, so calling start first keeps the
 * earlier entries.
 */
package com.f1j.swing.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;

/**
 * An editable combo box that remembers the last entries under a key; start loads them and stop
 * stores the current text in front of them.
 */
public class HistoryField extends JComboBox {
	private final String key;
	private final int size;

	public HistoryField(String key, int size) {
		this.key = key;
		this.size = size;
		setEditable(true);
	}

	private Preferences node() {
		return Preferences.userNodeForPackage(HistoryField.class).node("history");
	}

	public void start() {
		removeAllItems();
		Preferences prefs = node();
		// Loading ends at the first missing slot, so a gap hides any later slots.
		for (int i = 0; i < size; i++) {
			String value = prefs.get(key + "." + i, null);
			if (value == null) {
				break;
			}
			addItem(value);
		}
	}

	public void stop() {
		Object current = getEditor().getItem();
		List<String> items = new ArrayList<>();
		// Empty text is not stored.
		if (current != null && current.toString().length() > 0) {
			items.add(current.toString());
		}
		for (int i = 0; i < getItemCount(); i++) {
			String item = String.valueOf(getItemAt(i));
			// A repeat keeps only its first place, so typed text already in the list moves to the
			// front, for example typed "b" with items a, b is stored as b, a.
			if (!items.contains(item)) {
				items.add(item);
			}
		}
		Preferences prefs = node();
		for (int i = 0; i < size && i < items.size(); i++) {
			prefs.put(key + "." + i, items.get(i));
		}
	}

	public String getText() {
		Object item = getEditor().getItem();
		return item == null ? "" : item.toString();
	}

	public void setText(String text) {
		getEditor().setItem(text);
	}
}
