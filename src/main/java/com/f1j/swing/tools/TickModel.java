package com.f1j.swing.tools;

import java.util.Arrays;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The tick positions of a ruler, kept sorted without duplicates, and the tick selected last;
 * listeners hear of every change.
 */
public class TickModel {
	private int[] values = new int[0];
	/**
	 * -1 while no tick is selected.
	 */
	private int selected = -1;
	private final EventListenerList listeners = new EventListenerList();

	public TickModel() {
	}

	public TickModel(int[] values) {
		setValues(values);
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(ChangeListener.class, listener);
	}

	public boolean find(int value) {
		return Arrays.binarySearch(values, value) >= 0;
	}

	public void add(int value) {
		int at = Arrays.binarySearch(values, value);
		// A value already present changes nothing and fires no event.
		if (at < 0) {
			// binarySearch returns -(insertion point) - 1: with ticks {10, 30}, adding 20 gives
			// -2, so it goes in at 1, giving {10, 20, 30}.
			at = -at - 1;
			int[] grown = new int[values.length + 1];
			System.arraycopy(values, 0, grown, 0, at);
			grown[at] = value;
			System.arraycopy(values, at, grown, at + 1, values.length - at);
			values = grown;
			fireStateChanged();
		}
	}

	public void remove(int value) {
		int at = Arrays.binarySearch(values, value);
		if (at >= 0) {
			int[] shrunk = new int[values.length - 1];
			System.arraycopy(values, 0, shrunk, 0, at);
			System.arraycopy(values, at + 1, shrunk, at, shrunk.length - at);
			values = shrunk;
			// Removing the selected tick clears the selection.
			if (selected == value)
				selected = -1;
			fireStateChanged();
		}
	}

	/** A copy of the ticks, in ascending order. */
	public int[] getValues() {
		// A copy, so callers cannot break the order.
		return values.clone();
	}

	public void setValues(int[] newValues) {
		// A null array throws NullPointerException here.
		int[] sorted = newValues.clone();
		Arrays.sort(sorted);
		int count = 0;
		for (int i = 0; i < sorted.length; i++) {
			// Removes duplicates in place: {5, 3, 5, 1} sorts to {1, 3, 5, 5} and keeps {1, 3, 5}.
			if (count == 0 || sorted[count - 1] != sorted[i])
				sorted[count++] = sorted[i];
		}
		values = Arrays.copyOf(sorted, count);
		// The selection is cleared even when the ticks stay the same.
		selected = -1;
		fireStateChanged();
	}

	/** Puts a tick at the position, if there is none, and makes it the selected one. */
	public void select(int value) {
		// Set before add, so the listeners add notifies already see the new selection.
		selected = value;
		if (!find(value))
			add(value);
		else
			fireStateChanged();
	}

	public int getSelected() {
		return selected;
	}

	protected void fireStateChanged() {
		ChangeEvent event = new ChangeEvent(this);
		// Works on a copy of the listener list, so a listener may add or remove listeners while
		// the event is being delivered.
		ChangeListener[] all = listeners.getListeners(ChangeListener.class);
		for (int i = 0; i < all.length; i++)
			all[i].stateChanged(event);
	}
}
