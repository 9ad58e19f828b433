package com.f1j.data;

import com.quavivan.util.F1Exception;
import com.quavivan.util.F1NumberFormatException;
import com.quavivan.util.IndexOwner;
import com.quavivan.util.TextBuffer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a data range document into the ranges of the import context. The root ("range") holds
 * "row" elements, each holding a cell element per cell. A cell's value is its text; its "type"
 * says how to take it (number, boolean, text; text when absent) and a "formula" attribute gives
 * a formula instead of a value. The handlers can be replaced by subclasses that read more
 * elements.
 */
public class DataRangeXmlReader extends DocumentLoader
{
	/**
	 * Shared by every cell. Each read overwrites stringAttr.value, so the value is used right
	 * after its read.
	 */
	protected AttributeReader attributes = new AttributeReader();
	protected BodyHandler bodyHandler;
	protected RowHandler rowHandler;
	/**
	 * Set by startReading and cleared by finishReading; it is null outside a read.
	 */
	private DataRangeList.Writer writer;

	/**
	 * Handles the child elements of an element.
	 */
	public abstract class ElementHandler
	{
		public abstract void handle(Element parentElement, Element element) throws F1Exception, F1NumberFormatException;

		public void handleChildren(Element element) throws F1Exception, F1NumberFormatException
		{
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					handle(element, (Element) n);
		}
	}

	/**
	 * Handles the children of the root: each "row" is read as a row; others are skipped.
	 */
	public class BodyHandler extends ElementHandler
	{
		public void handle(Element parentElement, Element element) throws F1Exception, F1NumberFormatException
		{
			if (element.getNodeName().equals("row"))
				readCellElement(element);
		}
	}

	/**
	 * Handles the children of a row: each is a cell.
	 */
	public class RowHandler extends ElementHandler
	{
		public void handle(Element parentElement, Element element) throws F1Exception, F1NumberFormatException
		{
			// Every child element of a row counts as one cell, whatever its name.
			getWriter().beginCell(1);
			readDataElement(parentElement, element);
			getWriter().endCell();
		}
	}

	protected DataRangeList.Writer createRangeWriter(IndexOwner io)
	{
		return new DataRangeList.Writer(io);
	}

	private DataRangeList.Writer getWriter()
	{
		return writer;
	}

	protected ElementHandler getRowHandler()
	{
		// Created once and then reused. A subclass may set the field first, or override this, to
		// read more elements.
		if (bodyHandler == null)
			bodyHandler = new BodyHandler();
		return bodyHandler;
	}

	protected ElementHandler getCellHandler()
	{
		if (rowHandler == null)
			rowHandler = new RowHandler();
		return rowHandler;
	}

	/**
	 * Reads the document: its body is read by the row handler, between startReading and
	 * finishReading.
	 */
	protected void readDocument(Document document, IndexOwner importContext) throws F1Exception, F1NumberFormatException
	{
		startReading(document, importContext);
		getRowHandler().handleChildren(document.getDocumentElement());
		// Not reached if the body throws, so the ranges then get no end call.
		finishReading();
	}

	/**
	 * The ranges start to be written; the root's formula origin is read.
	 */
	protected void startReading(Document document, IndexOwner importContext) throws F1Exception
	{
		writer = createRangeWriter(importContext);
		// The ranges are begun before the origin is read, so a failing origin leaves them begun.
		writer.begin();
		try
		{
			readFormulaOrigin(document.getDocumentElement());
		}
		catch (F1NumberFormatException e)
		{
			// startReading declares only F1Exception, so a bad number in the origin is reported
			// with code 61.
			throw new F1Exception((short) 61);
		}
	}

	protected void finishReading() throws F1Exception
	{
		// The guard makes a second call, or a call without startReading, do nothing.
		if (writer != null)
			writer.end();
		writer = null;
	}

	/**
	 * Reads the point formulas are written relative to; a plain data range document has none.
	 */
	protected void readFormulaOrigin(Element element) throws F1Exception, F1NumberFormatException
	{
	}

	/**
	 * Reads a row element: its cells by the cell handler.
	 */
	protected void readCellElement(Element element) throws F1Exception, F1NumberFormatException
	{
		getWriter().beginRow();
		getCellHandler().handleChildren(element);
		getWriter().endRow();
	}

	protected void readDataElement(Element cellContainer, Element cellValue) throws F1Exception, F1NumberFormatException
	{
		// Plain data range documents give no number format.
		readCellValue(cellContainer, cellValue, false);
	}

	/**
	 * Writes the value of a cell element: a formula when it has one, else its text taken as its
	 * type says. hasFormat tells that a number format was given for the cell.
	 */
	protected void readCellValue(Element cellContainer, Element cellValue, boolean hasFormat) throws F1Exception, F1NumberFormatException
	{
		// A formula attribute wins, and the cell's text and type are ignored.
		if (attributes.stringAttr.read(cellValue, "formula"))
		{
			applyFormula(attributes.stringAttr.value);
			return;
		}
		String text = cellValue.getTextContent();
		// An absent type reads as "", which falls through to text. For a boolean, only "true" (in
		// any case) or "1" is true; anything else, such as "yes", is false.
		String type = cellValue.getAttribute("type");
		// Empty text makes an empty cell whatever the type. For example, an empty cell of type
		// "number" is empty, not 0.
		if (text == null || text.length() == 0)
			getWriter().setValue((TextBuffer) null);
		else if (type.equals("number") || type.equals("double"))
		{
			try
			{
				// Whitespace is trimmed, so " 2.5 " gives 2.5. Text that is not a number fails the
				// read rather than being kept as text.
				getWriter().setValue(Double.parseDouble(text.trim()));
			}
			catch (NumberFormatException e)
			{
				throw new F1NumberFormatException();
			}
		}
		else if (type.equals("boolean"))
			getWriter().setValue(text.trim().equalsIgnoreCase("true") || text.trim().equals("1"));
		else
			getWriter().setValue(new TextBuffer(text));
	}

	protected void applyFormula(String formulaText) throws F1Exception
	{
		getWriter().setFormulaText(formulaText);
	}
}
