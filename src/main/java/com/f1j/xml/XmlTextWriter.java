/*
 * Serializes XML by writing tags straight to the Writer, with a stack of open element names so
 * that endElement and endDocument close them in order. A start tag stays open (tagOpen) until
 * text, a child or its end arrives, so attributes can still be added and an empty element can
 * close as <name/>. Every IOException becomes error 19.
 */
package com.f1j.xml;

import com.quavivan.util.F1Exception;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Writes XML as text to a Writer. With indent, each element starts on its own line, indented
 * two spaces a level; elements that hold text stay on one line.
 */
public class XmlTextWriter extends XmlWriter
{
	private final Writer out;
	private final boolean indent;
	/**
	 * Names of the elements still open, innermost last; its size is the indent level of the next
	 * child.
	 */
	private final ArrayList open = new ArrayList();
	private boolean tagOpen;
	private boolean hasContent;
	/**
	 * Set after text so that the closing tag follows on the same line; e.g. root holding b with
	 * text x writes <root>, a new line, two spaces, <b>x</b>, a new line, </root>.
	 */
	private boolean hasText;

	public XmlTextWriter(Writer out, boolean indent)
	{
		this.out = out;
		this.indent = indent;
	}

	public void startDocument() throws F1Exception
	{
		write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		if (indent)
			write("\n");
	}

	public void endDocument() throws F1Exception
	{
		// Closes any elements the caller left open, innermost first, before flushing.
		while (!open.isEmpty())
			endElement();
		if (indent)
			write("\n");
		try
		{
			out.flush();
		}
		catch (IOException e)
		{
			throw new F1Exception((short) 19, e);
		}
	}

	public void startElement(String name) throws F1Exception
	{
		closeTag();
		if (indent && !open.isEmpty())
			newLine(open.size());
		write("<");
		write(name);
		open.add(name);
		tagOpen = true;
		hasContent = false;
		hasText = false;
	}

	public void attribute(String name, String value) throws F1Exception
	{
		// Attributes are allowed only while the start tag is still open; after text, a child or
		// the element's end this fails with error 2.
		if (!tagOpen)
			throw new F1Exception((short) 2);
		write(" ");
		write(name);
		write("=\"");
		write(escape(value == null ? "" : value, true));
		write("\"");
	}

	public void text(String text) throws F1Exception
	{
		if (text == null || text.length() == 0)
			return;
		closeTag();
		write(escape(text, false));
		hasContent = true;
		hasText = true;
	}

	public void endElement() throws F1Exception
	{
		if (open.isEmpty())
			throw new F1Exception((short) 2);
		String name = (String) open.remove(open.size()-1);
		// Nothing followed the start tag, so the element closes itself as <name/>.
		if (tagOpen)
		{
			write("/>");
			tagOpen = false;
		}
		else
		{
			if (indent && !hasText)
				newLine(open.size());
			write("</");
			write(name);
			write(">");
		}
		hasContent = true;
		hasText = false;
	}

	private void closeTag() throws F1Exception
	{
		if (tagOpen)
		{
			write(">");
			tagOpen = false;
		}
	}

	private void newLine(int level) throws F1Exception
	{
		write("\n");
		for (int i = 0; i < level; i++)
			write("  ");
	}

	/**
	 * The StringBuilder is made at the first character that needs a replacement, so text with none
	 * comes back as the same string. In attributes, quotes, line breaks and tabs become references
	 * such as &#10; for a newline, so a reader does not normalize them to spaces.
	 */
	static String escape(String text, boolean attribute)
	{
		StringBuilder result = null;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			String replacement;
			switch (c)
			{
			case '<':
				replacement = "&lt;";
				break;
			case '>':
				replacement = "&gt;";
				break;
			case '&':
				replacement = "&amp;";
				break;
			case '"':
				replacement = attribute ? "&quot;" : null;
				break;
			case '\n':
			case '\r':
			case '\t':
				replacement = attribute ? "&#"+(int) c+";" : null;
				break;
			default:
				replacement = null;
			}
			if (replacement != null)
			{
				if (result == null)
					result = new StringBuilder(text.substring(0, i));
				result.append(replacement);
			}
			else if (result != null)
				result.append(c);
		}
		return result == null ? text : result.toString();
	}

	private void write(String s) throws F1Exception
	{
		try
		{
			out.write(s);
		}
		catch (IOException e)
		{
			throw new F1Exception((short) 19, e);
		}
	}
}
