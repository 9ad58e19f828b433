package com.f1j.data.query;

import com.quavivan.util.F1Exception;

import java.util.Vector;

/**
 * Tells the document listeners of a document source that its document is ready.
 */
public class DomResolver
{
	private final DomSource owner;
	private Vector listeners = new Vector();

	public DomResolver(DomSource owner)
	{
		this.owner = owner;
	}

	public void addListener(DomListener listener)
	{
		// A listener is added at most once, so it is told once per notice.
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	public void removeListener(DomListener listener)
	{
		listeners.removeElement(listener);
	}

	public int getListenerCount()
	{
		return listeners.size();
	}

	/**
	 * Each listener is handed the owner, whose document is ready.
	 */
	public void notifyListeners() throws F1Exception
	{
		// Listeners are told in the order they were added.
		for (int i = 0; i < listeners.size(); i++)
			((DomListener) listeners.elementAt(i)).domReady(owner);
	}

	void copyListeners(DomResolver other)
	{
		// Takes a copy of the other's list, so later adds or removes on either list leave the
		// other alone.
		listeners = (Vector) other.listeners.clone();
	}
}
