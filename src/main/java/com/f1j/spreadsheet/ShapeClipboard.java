package com.f1j.spreadsheet;

import com.f1j.mvc.StateRegistry;
import com.f1j.mvc.StateType;
import com.f1j.mvc.TypeProvider;
import com.quavivan.util.InvalidStateException;

import java.util.HashMap;

/**
 * The clipboard the drawing of a view cuts, copies and pastes shapes and shape text through:
 * what was registered last under each type.
 */
public class ShapeClipboard implements StateRegistry
{
	/**
	 * One provider per StateType, keyed by what getType() returned at registration.
	 */
	private final HashMap entries = new HashMap();

	public boolean isRegistered(StateType type)
	{
		return entries.containsKey(type);
	}

	public void clear()
	{
		entries.clear();
	}

	public TypeProvider lookup(StateType type) throws InvalidStateException
	{
		// A type with nothing registered throws InvalidStateException; lookup never returns null.
		TypeProvider entry = (TypeProvider) entries.get(type);
		if (entry == null)
			throw new InvalidStateException();
		return entry;
	}

	/** Puts r on the clipboard; what was there under its type goes. */
	public void register(TypeProvider r)
	{
		entries.put(r.getType(), r);
	}
}
