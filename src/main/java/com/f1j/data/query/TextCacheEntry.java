/*
 * Keeps a query result's text for one sorting model. setSource registers the entry as a text
 * listener, textReady stores the characters and clears the dirty mark, and isValid holds only
 * while characters are present and not dirty. load and write carry the text through a book file.
 */
package com.f1j.data.query;

import com.f1j.spreadsheet.BookReader;
import com.quavivan.util.DataWriter;
import com.quavivan.util.Obj;

/**
 * The text of a query's result, kept for one sorting model: the entry listens to the cache's
 * text source and keeps the characters of each text it hands on.
 */
public class TextCacheEntry extends Obj implements QueryEntry, TextListener2
{
	private ReusableTextSource source;
	private SortingModel2 model;
	private char[] chars;
	private boolean changed;
	private boolean dirty;

	public TextCacheEntry()
	{
	}

	public TextCacheEntry(ReusableTextSource source)
	{
		setSource(source);
	}

	public void setSource(ReusableTextSource source)
	{
		// Unregister from the old source first, so the entry does not stay on its listener list
		// after the switch.
		if (this.source != null)
			this.source.removeTextListener(this);
		this.source = source;
		if (source != null)
			source.addTextListener(this);
	}

	public void setModel(SortingModel2 model)
	{
		this.model = model;
	}

	public SortingModel2 getModel()
	{
		return model;
	}

	public void textReady(TextSource text)
	{
		chars = text.getChars();
		dirty = false;
	}

	public char[] getChars()
	{
		return chars;
	}

	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}

	public boolean isValid()
	{
		return chars != null && !dirty;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public QueryCacheType getType()
	{
		return QueryCacheType.getTextType();
	}

	public Object clone()
	{
		TextCacheEntry copy = new TextCacheEntry(source);
		copy.model = model;
		// The clone shares this char array rather than copying it.
		copy.chars = chars;
		copy.changed = changed;
		copy.dirty = dirty;
		return copy;
	}

	public void load(BookReader reader, QueryMetaData metaData, boolean intact) throws Exception
	{
		String text = reader.readString();
		// The string is always read, so the reader moves past it, but it is kept only when intact
		// is true.
		if (intact)
			chars = text.toCharArray();
	}

	public void write(DataWriter writer) throws Exception
	{
		writer.writeString(chars == null ? "" : new String(chars));
	}
}
