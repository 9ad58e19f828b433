package com.quavivan.drawing;

import com.quavivan.paint.RichText;
import com.quavivan.paint.TextFont;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Obj;

/**
 * The text of a shape (text box, rectangle or oval with text): the plain text, the rich text the
 * host formats and draws, the font of the first run and the text flow taken from the shape.
 */
public class TextBody extends Obj implements Drawable {
	/**
	 * This is never null, because setText stores "" in place of null.
	 */
	private String text = "";
	private RichText richText;
	private TextFont font;
	private short orientation;

	public TextBody() {
	}

	public TextBody(RichText richText, TextFont font) {
		this.richText = richText;
		this.font = font;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	/**
	 * The formatted text the host draws; null when the host keeps no formatting.
	 */
	public RichText getRichText() {
		return richText;
	}

	public void setRichText(RichText richText) {
		this.richText = richText;
	}

	/**
	 * The font of the given run; every run of a plain text body has the body's font.
	 */
	public TextFont getFont(int run) {
		// The run number is ignored; every run gets the one body font.
		return font;
	}

	public void setFont(TextFont font) {
		this.font = font;
	}

	/**
	 * The text flow: 0 horizontal, 1 top to bottom, 2 bottom to top, 3 vertical stacked.
	 */
	public short getOrientation() {
		return orientation;
	}

	/**
	 * Takes the text flow of the shape (property 136) before the text is measured or drawn.
	 */
	public void layout(DrawObject shape) {
		// The flow is re-read on every layout, so a change to property 136 shows only after the
		// next layout. The int is narrowed to short.
		orientation = (short) shape.getInt((short) 136);
	}

	public Copyable clone(CopyInfo info) {
		// The clone shares the richText and font objects with the source rather than copies of
		// them.
		TextBody copy = new TextBody(richText, font);
		copy.copy(this, info);
		return copy;
	}

	public void copy(Copyable source, CopyInfo info) {
		TextBody from = (TextBody) source;
		text = from.text;
		richText = from.richText;
		font = from.font;
		orientation = from.orientation;
	}
}
