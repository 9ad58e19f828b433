package com.f1j.spreadsheet;

import com.quavivan.drawing.TextBody;
import com.quavivan.paint.RichText;
import com.quavivan.paint.TextFont;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

/**
 * The text of a text box on a sheet. The cell editor edits the text in style and puts it back
 * with apply; autoText is the box's lock-text protection flag.
 */
public class TextBoxFormat extends TextBody
{
	public RichText style;
	public boolean autoText;

	public TextBoxFormat()
	{
		style = getRichText();
	}

	public TextBoxFormat(RichText richText, TextFont font)
	{
		super(richText, font);
		style = richText;
	}

	/** Puts the edited text into the box and marks the book changed. */
	public void apply(BookImpl book)
	{
		setRichText(style);
		book.setModified(true);
	}

	public void copy(Copyable source, CopyInfo info)
	{
		super.copy(source, info);
		TextBoxFormat other = (TextBoxFormat) source;
		style = getRichText();
		autoText = other.autoText;
	}
}
