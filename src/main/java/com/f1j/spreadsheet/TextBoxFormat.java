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
		// A new box edits an empty rich text of its own.
		style = new RichText();
	}

	public TextBoxFormat(RichText richText, TextFont font)
	{
		super(richText, font);
		style = richText;
	}

	/** Text set as plain text is what the editor shows next. */
	public void setText(String text)
	{
		super.setText(text);
		// style takes the text as the box now holds it, so the editor starts from that.
		style.setText(getText());
	}

	/** Puts the edited text into the box (its plain text too) and marks the book changed. */
	public void apply(BookImpl book)
	{
		// The rich text goes in first, then the plain text from it, so both agree.
		setRichText(style);
		super.setText(style.getText());
		book.setModified(true);
	}

	public Copyable clone(CopyInfo info)
	{
		TextBoxFormat copy = new TextBoxFormat();
		copy.copy(this, info);
		return copy;
	}

	public void copy(Copyable source, CopyInfo info)
	{
		super.copy(source, info);
		TextBoxFormat other = (TextBoxFormat) source;
		style.copy(other.style, info);
		// A copy that has rich text takes its own style as it, as apply does.
		if (getRichText() != null)
			setRichText(style);
		autoText = other.autoText;
	}
}
