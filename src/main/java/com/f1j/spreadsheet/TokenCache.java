package com.f1j.spreadsheet;

import java.util.Enumeration;

import com.quavivan.util.Array;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.WeightedString;

/**
 * A name source that keeps the tokens it gave out, so that one name always gives one token.
 */
public abstract class TokenCache extends FieldSource
{
	protected Array entries;

	protected TokenCache(Array entries)
	{
		this.entries = entries;
	}

	public Enumeration elements()
	{
		// The enumeration reads the list this cache held when it was made. A null list gives no
		// elements.
		final Array list = entries;
		return new Enumeration()
		{
			int i;

			public boolean hasMoreElements()
			{
				return list != null && i < list.getSize();
			}

			public Object nextElement()
			{
				return list.get(i++);
			}
		};
	}

	/** The kept token whose text is key, or null. */
	public UnparsableToken findToken(WeightedString key)
	{
		if (key == null || entries == null)
			return null;
		// A linear search: the first token whose text equals key wins.
		for (int i = 0; i < entries.getSize(); i++)
		{
			UnparsableToken token = (UnparsableToken) entries.get(i);
			if (token != null && key.equals(token.getUnparsedToken()))
				return token;
		}
		return null;
	}

	public UnparsableToken lookup(WeightedString key)
	{
		return findToken(key);
	}

	/** The copy starts with no tokens; subclasses copy theirs. */
	public void copy(Copyable source, CopyInfo info)
	{
		super.copy(source, info);
		// The copy's own list is emptied after the common state is copied.
		entries.clear();
	}
}
