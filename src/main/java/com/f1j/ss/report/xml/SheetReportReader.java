/*
 * Reads an XML report into a data range, adding named styles, named conditional formats, column
 * settings, skip counts and grouping to DataRangeXmlReader. readDocument turns auto recalculation
 * off, clears the name tables and takes the first import target as the data range. Whatever
 * happens, it then finishes any resolver and restores recalculation. startReading only stores the
 * document; base reading starts in readDocumentBody, which the version 1000 body handler calls
 * after handling a groups element. Handling that element builds the SheetDataResolver, which later
 * parses formulas and records begin-group and virtual-names markers. The range writer applies
 * every formatting, formula and column call to each range it holds.
 */
package com.f1j.ss.report.xml;

import com.f1j.data.AttributeReader;
import com.f1j.data.DataRangeImpl;
import com.f1j.data.DataRangeList;
import com.f1j.data.DataRangeXmlReader;
import com.f1j.data.StyleFormat;
import com.quavivan.paint.FormattedText;
import com.quavivan.paint.RichText;
import com.quavivan.paint.TextFont;
import com.f1j.spreadsheet.Book;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.CellPoint;
import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.ConditionalFormat;
import com.quavivan.util.F1Exception;
import com.quavivan.util.F1NumberFormatException;
import com.quavivan.util.IndexOwner;
import com.quavivan.util.RichTextParser;
import com.quavivan.util.StringHelpers;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightedString;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SheetReportReader extends DataRangeXmlReader
{
	/**
	 * Null until the outermost groups element is handled; beginGroup, applyFormula, finishReading
	 * and virtual-names handling all call into it.
	 */
	protected SheetDataResolver sheetData = null;
	/**
	 * Style name to StyleFormat; the first definition of a name is kept and later ones are
	 * ignored.
	 */
	protected Hashtable namedStyles = new Hashtable();
	protected Hashtable namedConditionals = new Hashtable();
	/**
	 * Set in readDocument from entry 0 of the import context; getBook and getRangeOrigin read
	 * through it.
	 */
	private DataRangeImpl dataRange = null;
	/**
	 * The writer last made by createRangeWriter; the cell, row and column methods here all write
	 * through it.
	 */
	private DataRangeList.Writer rangeWriter = null;
	private DataRangeXmlReader.ElementHandler groupHandler = null;
	private DataRangeXmlReader.ElementHandler conditionalHandler = null;
	/**
	 * Set by each cell element from its row style and read by the data elements that follow, which
	 * use it to choose hasFormat.
	 */
	private boolean styleHasFormat = false;
	private RichTextParser formatParser = null;
	/**
	 * Taken from a formula-origin attribute, then handed to the resolver as its origin when groups
	 * are resolved.
	 */
	private final CellPoint formulaOrigin = new CellPoint(0, 0);
	/**
	 * Running column position for column elements, reset to 0 in startReading.
	 */
	private int columnIndex = 0;
	private Document document;
	private IndexOwner importContext;

	protected DataRangeXmlReader.ElementHandler getConditionalHandler()
	{
		// Built once and reused; children that are not conditional elements are skipped.
		if (conditionalHandler == null)
			conditionalHandler = new DataRangeXmlReader.ElementHandler()
			{
				public void handle(Element parentElement, Element element)
					throws F1Exception, F1NumberFormatException
				{
					if (element.getNodeName().equals("conditional"))
						readNamedConditionals(element);
				}
			};
		return conditionalHandler;
	}

	protected DataRangeList.Writer createRangeWriter(IndexOwner io)
	{
		// Each override loops over ranges[0] to ranges[getCount()-1] and applies the same change
		// to every range.
		rangeWriter = new DataRangeList.Writer(io)
		{
			public void setFormula(CellPoint2 cellPoint2) throws F1Exception
			{
				int nItems = getCount();
				for (int i = 0; i < nItems; ++i)
					ranges[i].setFormula(cellPoint2);
			}

			public void setRichText(RichText cellFormat3) throws F1Exception
			{
				int nItems = getCount();
				for (int i = 0; i < nItems; ++i)
					ranges[i].setRichText(cellFormat3);
			}

			public void setRowFormat(StyleFormat rowFormat) throws F1Exception
			{
				int nItems = getCount();
				for (int i = 0; i < nItems; ++i)
				{
					// The shared style is copied into each range's own row format, not shared by
					// reference.
					ranges[i].getRowFormat().copy(rowFormat, null);
				}
			}

			// Copies source[i] into dest[i] for each source index, so dest needs at least
			// source.length entries.
			private void copyConditionalFormats(
				ConditionalFormat[] source,
				ConditionalFormat[] dest)
			{
				for (int i = 0; i < source.length; ++i)
				{
					dest[i].copy(
						source[i],
						new BookCopyOptions(
							dest[i].getBookImpl(),
							source[i].getBookImpl()));
				}
			}

			public void setRowConditionalFormats(ConditionalFormat[] conditionals) throws F1Exception
			{
				int nItems = getCount();
				for (int i = 0; i < nItems; ++i)
				{
					DataRangeImpl dri = ranges[i];
					copyConditionalFormats(
						conditionals,
						dri.getRowConditionalFormats());
					// Records how many of the range's row conditional slots are now in use, for
					// example 2 when two conditions were read.
					dri.setRowConditionalFormatUsed(conditionals.length);
				}
			}

			public void setCellFormat(StyleFormat cellFormat) throws F1Exception
			{
				int nItems = getCount();
				for (int i = 0; i < nItems; ++i)
				{
					ranges[i].getCellFormat().copy(cellFormat, null);
				}
			}

			public void setCellConditionalFormats(ConditionalFormat[] conditionals) throws F1Exception
			{
				int nItems = getCount();
				for (int i = 0; i < nItems; ++i)
				{
					DataRangeImpl dri = ranges[i];
					copyConditionalFormats(
						conditionals,
						dri.getCellConditionalFormats());
					dri.setCellConditionalFormatUsed(conditionals.length);
				}
			}

			public void insertRowPageBreak()
			{
				int nItems = getCount();
				for (int i = 0; i < nItems; ++i)
				{
					ranges[i].insertRowPageBreak();
				}
			}

			public void setColWidth(int col, int colWidth) throws F1Exception
			{
				int nItems = getCount();
				for (int i = 0; i < nItems; ++i)
				{
					DataRangeImpl dri = ranges[i];
					// Column offsets are relative to each range's first column: col 2 in a range
					// that starts at sheet column 3 gives column 5.
					int actualCol = col + dri.getRange().getCol1();
					int width = colWidth;
					// The width is passed unchanged when the book measures column widths in twips,
					// and converted otherwise.
					if (!dri.getBookImpl().isColWidthInTwips())
						width =
							dri.getBookImpl().convertColWidth(colWidth, false);
					dri.getSheet().setColWidth(
						actualCol,
						actualCol,
						width,
						false);
				}
			}

			public void setColOutlineLevel(int col, int outlineLevel) throws F1Exception
			{
				int nItems = getCount();
				for (int i = 0; i < nItems; ++i)
				{
					DataRangeImpl dri = ranges[i];
					int actualCol = col + dri.getRange().getCol1();
					dri.getSheet().setColOutlineLevel(
						actualCol,
						actualCol,
						outlineLevel,
						false);
				}
			}

			public void setColCollapsed(int col, boolean collapsed) throws F1Exception
			{
				int nItems = getCount();
				for (int i = 0; i < nItems; ++i)
				{
					DataRangeImpl dri = ranges[i];
					int actualCol = col + dri.getRange().getCol1();
					dri.setColCollapsed(actualCol, collapsed);
				}
			}

			public void setColHidden(int col, boolean hide) throws F1Exception
			{
				int nItems = getCount();
				for (int i = 0; i < nItems; ++i)
				{
					DataRangeImpl dri = ranges[i];
					int actualCol = col + dri.getRange().getCol1();
					dri.getSheet().setColHidden(actualCol, actualCol, hide);
				}
			}

			public void setColPageBreak(int col, boolean pageBreak) throws F1Exception
			{
				// A false value does nothing; existing breaks are left alone.
				if (pageBreak)
				{
					int nItems = getCount();
					for (int i = 0; i < nItems; ++i)
					{
						DataRangeImpl dri = ranges[i];
						int actualCol = col + dri.getRange().getCol1();
						dri.getSheet().addColPageBreak(actualCol);
					}
				}
			}
		};
		return rangeWriter;
	}

	protected CellPoint getRangeOrigin()
	{
		// A new point on each call, holding the range's current row and then its column.
		return new CellPoint(
			getDataRange().getCurrentRow(),
			getDataRange().getCurrentCol());
	}

	protected DataRangeXmlReader.ElementHandler getGroupHandler()
	{
		// Built lazily and reset to null by readDocument, so its lists and first element start
		// empty for each document.
		if (groupHandler == null)
			groupHandler = new DataRangeXmlReader.ElementHandler()
			{
				// names, virtualRanges and virtualRangeRefs are parallel lists: index i of each
				// belongs to the same named group element.
				private final ArrayList names = new ArrayList();
				private final ArrayList virtualRanges = new ArrayList();
				private final ArrayList virtualRangeRefs = new ArrayList();
				private Element first = null;
				public void handle(Element parentElement, Element element)
					throws F1Exception, F1NumberFormatException
				{
					final String name = element.getAttribute("name");
					// An unnamed group adds nothing to the lists, but its children are still
					// handled below.
					if (name.length() > 0)
					{
						names.add(
							new WeightedString(
								dataRange.getBookImpl().getGroup(),
								name));
						// DOM getAttribute returns an empty string when the attribute is absent,
						// so missing values are stored as "" and skipped later.
						virtualRanges.add(
							element.getAttribute("virtual-ranges"));
						virtualRangeRefs.add(
							element.getAttribute("virtual-range-references"));
					}
					// The first element handled is the outermost one; nested groups reach this
					// method through handleChildren.
					if (first == null)
						first = element;
					handleChildren(element);
					// only the outermost groups element builds the resolver
					if (first == element)
					{
						SheetReportReader.this.sheetData =
							new SheetDataResolver(
								dataRange.getSheet(),
								names);
						// Virtual ranges are applied before virtual range references, and both
						// before resolution starts.
						applyVirtualRanges();
						applyVirtualRangeReferences();
						SheetReportReader.this.sheetData.resolveDataExtensions(
							getFormulaOrigin());
					}
				}

				private void applyVirtualRanges()
				{
					int nNames = names.size();
					for (int i = 0; i < nNames; ++i)
					{
						String vr = (String) virtualRanges.get(i);
						if (vr.length() > 0)
						{
							WeightedString ws =
								(WeightedString) names.get(i);
							SheetReportReader.this.sheetData.setVirtualRanges(
								ws.toString(),
								vr);
						}
					}
				}

				private void applyVirtualRangeReferences()
				{
					int nNames = names.size();
					for (int i = 0; i < nNames; ++i)
					{
						String vr = (String) virtualRangeRefs.get(i);
						if (vr.length() > 0)
						{
							WeightedString ws =
								(WeightedString) names.get(i);
							SheetReportReader.this.sheetData.setVirtualRangeReferences(
								ws.toString(),
								vr);
						}
					}
				}

			};
		return groupHandler;
	}

	protected DataRangeXmlReader.ElementHandler getRowHandler()
	{
		// Builds the body-level handler. Any element whose parent has a version attribute other
		// than exactly "1000" goes straight to base handling.
		if (bodyHandler == null)
		{
			bodyHandler = new DataRangeXmlReader.BodyHandler()
			{
				public void handle(Element parentElement, Element element) throws F1Exception, F1NumberFormatException
				{
					if (!parentElement.getAttribute("version").equals("1000"))
					{
						super.handle(parentElement, element);
						return;
					}
					String name = element.getNodeName();
					if (name.equals("row"))
					{
						// A skip count writes that many empty begin/end row pairs on the writer
						// before the row itself is handled.
						if (SheetReportReader.this.attributes.intAttr.read(element, "skip"))
							insertColumns(SheetReportReader.this.attributes.intAttr.value);
						super.handle(parentElement, element);
					}
					else if (name.equals("begin-group"))
					{
						// A begin-group element without a name attribute is ignored.
						if (SheetReportReader.this.attributes.stringAttr.read(element, "name"))
							beginGroup(SheetReportReader.this.attributes.stringAttr.value);
					}
					else if (name.equals("style"))
						readNamedStyle(element);
					else if (name.equals("groups"))
					{
						// The groups element builds the resolver first; only then does base
						// reading of the stored document begin.
						readGroups(element);
						readDocumentBody();
					}
					else if (name.equals("conditionals"))
						readConditionals(element);
					else if (name.equals("column"))
						readColumn(element);
					else
						super.handle(parentElement, element);
				}
			};
		}
		return bodyHandler;
	}

	protected DataRangeXmlReader.ElementHandler getCellHandler()
	{
		// Builds the row-level handler: a skip count on a child writes that many empty cells
		// before the child is handled normally.
		if (rowHandler == null)
		{
			rowHandler = new DataRangeXmlReader.RowHandler()
					{
						public void handle(Element parentElement, Element element)
							throws F1Exception, F1NumberFormatException
						{
							if (SheetReportReader.this.attributes
								.intAttr
								.read(element, "skip"))
								insertRows(SheetReportReader.this.attributes.intAttr.value);
							super.handle(parentElement, element);
						}
					};
		}
		return rowHandler;
	}

	protected void readFormulaOrigin(Element element)
		throws F1Exception, F1NumberFormatException
	{
		// The attribute is parsed into a zero-based point before base handling continues.
		if (attributes.stringAttr.read(element, "formula-origin"))
		{
			CellPoint origin = parseCellRef(attributes.stringAttr.value);
			setFormulaOrigin(origin);
		}
		super.readFormulaOrigin(element);
	}

	// Parses an absolute reference such as "$A$1" into a zero-based point.
	private CellPoint parseCellRef(String ref) throws F1Exception
	{
		// State 0 reads column letters, state 1 reads row digits and -1 means failure. For
		// "$B$12": B gives column 2, the second '$' switches to state 1, and digits 1 then 2 give
		// row 12, so the result is (11, 1).
		int state = 0;
		int iRow = 0, iColumn = 0, digits = 0;
		String upperCaseRef = ref.toUpperCase();
		// Input shorter than four characters or without a leading '$' fails at once; "$A$1" is the
		// shortest accepted form.
		if (upperCaseRef.length() < 4 || upperCaseRef.charAt(0) != '$')
			state = -1;
		int index = 0;
		while (state >= 0)
		{
			++index;
			if (index >= upperCaseRef.length())
				break;
			char ch = upperCaseRef.charAt(index);
			switch (state)
			{
				case 0 :
					if (ch >= 'A' && ch <= 'Z')
					{
						// Letters count in base 26 with A as 1: "AB" gives 1*26+2 = 28, which
						// becomes column index 27.
						iColumn *= 26;
						iColumn += ch - 'A' + 1;
						++digits;
						continue;
					}
					else if (ch == '$' && digits > 0)
					{
						state = 1;
						digits = 0;
						continue;
					}
					state = -1;
					continue;
				case 1 :
					if (ch >= '0' && ch <= '9')
					{
						iRow *= 10;
						iRow += ch - '0';
						continue;
					}
					state = -1;
					continue;
			}
		}
		// The row must be at least 1, so "$A$0" and "$AB$" both throw error code 7.
		if (state >= 0 && iRow >= 1)
		{
			--iRow;
			--iColumn;
			return new CellPoint(iRow, iColumn);
		}
		throw new F1Exception((short) 7);
	}

	private StyleFormat readStyle(Element element)
	{
		// Returns null when the attribute is empty or names no registered style.
		String styleName = element.getAttribute("style");
		StyleFormat style = null;
		if (!StringHelpers.isNullOrEmpty(styleName))
			style = getNamedStyle(styleName);
		return style;
	}

	protected void readCellElement(Element element)
		throws F1Exception, F1NumberFormatException
	{
		// Handles a row element: its style becomes the row format of every range, and
		// styleHasFormat records whether that style has a format.
		if (attributes.stringAttr.read(element, "begin-group"))
			beginGroup(attributes.stringAttr.value);
		StyleFormat cellStyle = readStyle(element);

		styleHasFormat = false;
		if (cellStyle != null)
		{
			styleHasFormat = cellStyle.hasFormat();
			rangeWriter.setRowFormat(cellStyle);
		}
		String conditional = element.getAttribute("conditional");
		// The attribute is looked up even when empty; a name with no registered conditionals gives
		// null and nothing is applied.
		ConditionalFormat[] conds = getNamedConditionals(conditional);
		if (conds != null)
			rangeWriter.setRowConditionalFormats(conds);
		// A page break is inserted only when the attribute is present and true.
		if (attributes.boolAttr.read(element, "page-break"))
			if (attributes.boolAttr.value)
				rangeWriter.insertRowPageBreak();
		super.readCellElement(element);
	}

	protected void readDataElement(Element cellContainer, Element cellValue)
		throws F1Exception, F1NumberFormatException
	{
		// Order matters: a group is opened and virtual names are recorded at the current range
		// position before formats and the value are written.
		if (attributes.stringAttr.read(cellValue, "begin-group"))
			beginGroup(attributes.stringAttr.value);
		if (attributes.stringAttr.read(cellValue, "virtual-names"))
			sheetData.addRangeReference(getRangeOrigin(), attributes.stringAttr.value);
		// hasFormat is true when the row style has a format or, failing that, when the cell style
		// has one.
		boolean hasFormat = styleHasFormat;
		StyleFormat cellStyle = readStyle(cellValue);
		if (cellStyle != null)
		{
			if (!hasFormat) // Fall back to the cell style when the row style has no format
				hasFormat = cellStyle.hasFormat();
			rangeWriter.setCellFormat(cellStyle);
		}
		String conditional = cellValue.getAttribute("conditional");
		if (!StringHelpers.isNullOrEmpty(conditional))
		{
			ConditionalFormat[] conds = getNamedConditionals(conditional);
			if (conds != null)
				rangeWriter.setCellConditionalFormats(conds);
		}
		readCellValue(cellContainer, cellValue, hasFormat);
		// Rich text is parsed from the element against the font of the sheet cell at the current
		// range position, or against null when no cell exists there.
		FormattedText parsed = formatParser.parse(cellValue, getCellFormat3());
		if (parsed != null)
		{
			RichText cellFormat = new RichText();
			cellFormat.setBuffer(parsed);
			cellFormat.setRuns(parsed.getRuns());
			rangeWriter.setRichText(cellFormat);
		}
	}

	protected void applyFormula(String formulaText) throws F1Exception
	{
		// Goes through the resolver's text cache, so sheetData must already exist, meaning a
		// groups element was handled earlier.
		CellPoint2 parsedFormula = sheetData.getFormula(getRangeOrigin(), attributes.stringAttr.value);
		rangeWriter.setFormula(parsedFormula);
	}

	protected void finishReading() throws F1Exception
	{
		// Closes the outer group before base reading finishes.
		sheetData.endGroup(null);
		super.finishReading();
	}

	protected void readGroups(Element element)
		throws F1Exception, F1NumberFormatException
	{
		getGroupHandler().handleChildren(element);
	}

	private void readNamedStyle(Element element)
		throws F1Exception, F1NumberFormatException
	{
		String name = element.getAttribute("name");
		// Names that are empty or already registered are skipped, so the first definition wins.
		if (name.length() > 0 && getNamedStyle(name) == null)
		{
			StyleFormat style = new StyleFormat(getBook());
			style.init();
			attributes.readStyle(style, element);
			style.setName(name);
			namedStyles.put(name, style);
		}
	}

	protected void readConditionals(Element element)
		throws F1Exception, F1NumberFormatException
	{
		getConditionalHandler().handleChildren(element);
	}

	protected void readNamedConditionals(Element element)
		throws F1Exception, F1NumberFormatException
	{
		String name = element.getAttribute("name");
		if (name.length() > 0 && getNamedConditionals(name) == null)
		{
			// At most three conditions are read into freshly made formats on the data range's
			// sheet.
			ConditionalFormat[] conditionals = new ConditionalFormat[3];
			conditionals[0] = new ConditionalFormat(getDataRange().getSheet());
			conditionals[1] = new ConditionalFormat(getDataRange().getSheet());
			conditionals[2] = new ConditionalFormat(getDataRange().getSheet());
			int nConditionals =
				attributes.readConditions(conditionals, element, "condition");
			// The array is cut down to the number read, for example to 2, so the writer copies
			// exactly that many and marks that many slots as used.
			if (nConditionals < 3)
			{
				ConditionalFormat[] newArray =
					new ConditionalFormat[nConditionals];
				for (int i = 0; i < nConditionals; ++i)
					newArray[i] = conditionals[i];
				conditionals = newArray;
			}
			namedConditionals.put(name, conditionals);
		}
	}

	protected void readColumn(Element element)
	{
		// Uses its own AttributeReader rather than the shared attributes object.
		AttributeReader attrs = new AttributeReader();
		// The skip value moves the position before settings are applied: from 0 with skip 2,
		// settings land on column 2 and the next column element starts at 3.
		columnIndex += attrs.intAttr.read(element, "skip") ? attrs.intAttr.value : 0;
		if (attrs.intAttr.read(element, "width"))
			try
			{
				rangeWriter.setColWidth(columnIndex, attrs.intAttr.value);
			}
			catch (F1Exception e)
			{
			}
		if (attrs.intAttr.read(element, "outline"))
			try
			{
				rangeWriter.setColOutlineLevel(columnIndex, attrs.intAttr.value);
			}
			catch (F1Exception e)
			{
			}
		if (attrs.boolAttr.read(element, "collapsed"))
			try
			{
				rangeWriter.setColCollapsed(columnIndex, attrs.boolAttr.value);
			}
			catch (F1Exception e)
			{
			}
		if (attrs.boolAttr.read(element, "hidden"))
			try
			{
				rangeWriter.setColHidden(columnIndex, attrs.boolAttr.value);
			}
			catch (F1Exception e)
			{
			}
		if (attrs.boolAttr.read(element, "page-break"))
			try
			{
				rangeWriter.setColPageBreak(columnIndex, attrs.boolAttr.value);
			}
			catch (F1Exception e)
			{
			}
		// Every column element advances the position by one, whether or not it has settings.
		++columnIndex;
	}

	private StyleFormat getNamedStyle(String styleName)
	{
		return (StyleFormat) namedStyles.get(styleName);
	}

	private ConditionalFormat[] getNamedConditionals(String name)
	{
		return (ConditionalFormat[]) namedConditionals.get(name);
	}

	protected void insertRows(int nRows) throws F1Exception
	{
		// Writes one empty single cell per count; a count of zero or less writes nothing.
		while (nRows-- > 0)
		{
			rangeWriter.beginCell(1);
			rangeWriter.setValue((TextBuffer) null);
			rangeWriter.endCell();
		}
	}

	protected void insertColumns(int nColumns) throws F1Exception
	{
		// Writes one empty begin/end row pair per count; a count of zero or less writes nothing.
		while (nColumns-- > 0)
		{
			rangeWriter.beginRow();
			rangeWriter.endRow();
		}
	}

	protected void beginGroup(String name) throws F1Exception
	{
		sheetData.beginGroup(name);
	}

	protected DataRangeImpl getDataRange()
	{
		return dataRange;
	}

	protected BookImpl getBook()
	{
		return getDataRange().getBookImpl();
	}

	protected TextFont getCellFormat3()
	{
		final CellPoint cellRef = getRangeOrigin();
		final CellRecord c =
			getDataRange().getSheet().getCell(cellRef.getColumn(), cellRef.getRow());
		return (c != null) ? c.getFormat().getFont() : null;
	}

	private void setFormulaOrigin(CellPoint newOrigin)
	{
		formulaOrigin.assignPoint(newOrigin);
	}

	private CellPoint getFormulaOrigin()
	{
		return formulaOrigin;
	}

	// Keeps the document; its body is read once the groups element has been seen.
	protected void startReading(Document document, IndexOwner importContext)
		throws F1Exception
	{
		this.document = document;
		this.importContext = importContext;
		// getBook reads dataRange, so this needs readDocument to have set dataRange already.
		formatParser = new RichTextParser(getBook());
		columnIndex = 0;
	}

	protected void readDocumentBody()
		throws F1Exception, F1NumberFormatException
	{
		super.startReading(document, importContext);
	}

	protected void readDocument(Document document, IndexOwner importContext)
		throws F1Exception, F1NumberFormatException
	{
		// Entry 0 of the import context must be a DataRangeImpl; its book controls recalculation
		// during the read.
		Book book = ((DataRangeImpl) importContext.get(0)).getBookImpl();
		boolean wasAutoRecalc = book.isAutoRecalc();
		try
		{
			// Auto recalculation is turned off while the document is read.
			book.setAutoRecalc(false);
			namedStyles.clear();
			namedConditionals.clear();
			// Dropping the handler clears the group names and outermost element left from any
			// earlier document.
			groupHandler = null;
			dataRange = (DataRangeImpl) importContext.get(0);
			super.readDocument(document, importContext);
		}
		finally
		{
			// Runs even when reading throws: a resolver that was built is finished, and the
			// previous recalculation setting is restored.
			if (sheetData != null)
				sheetData.finishResolve();
			book.setAutoRecalc(wasAutoRecalc);
			// When auto recalculation was already off before the read, checkRecalc is called after
			// the setting is restored.
			if (!wasAutoRecalc)
				book.checkRecalc();
		}
	}
}
