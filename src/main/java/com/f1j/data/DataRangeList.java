/*
 * Fans each read event out to every DataRangeImpl taken from an IndexOwner, so one pass over a
 * document fills several ranges at once. The Writer holds its ranges and only forwards calls; the
 * reader in this package drives it in nesting order: begin, then per row beginRow, per cell
 * beginCell, a value or formula, endCell, then endRow, and finally end.
 */
package com.f1j.data;

import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.ConditionalFormat;
import com.quavivan.paint.RichText;
import com.quavivan.util.F1Exception;
import com.quavivan.util.IndexOwner;
import com.quavivan.util.TextBuffer;

/**
 * The data ranges an XML document is read into at once.
 */
public final class DataRangeList
{
	/**
	 * Only a holder for the nested Writer, so it is never instantiated.
	 */
	private DataRangeList()
	{
	}

	/**
	 * Writes each value, row and setting read from the document into every range of the list.
	 */
	public static class Writer
	{
		protected final DataRangeImpl[] ranges;

		public Writer(IndexOwner io)
		{
			// Sized once from io.getSize(), so ranges added to the owner afterwards are not
			// written; an element that is not a DataRangeImpl makes the cast throw
			// ClassCastException.
			ranges = new DataRangeImpl[io.getSize()];
			for (int i = 0; i < ranges.length; i++)
				ranges[i] = (DataRangeImpl) io.get(i);
		}

		public int getCount()
		{
			return ranges.length;
		}

		public void begin() throws F1Exception
		{
			for (int i = 0; i < ranges.length; i++)
				ranges[i].startRange();
		}

		public void end() throws F1Exception
		{
			for (int i = 0; i < ranges.length; i++)
				ranges[i].endRange();
		}

		public void beginRow() throws F1Exception
		{
			for (int i = 0; i < ranges.length; i++)
				ranges[i].startRow();
		}

		public void endRow() throws F1Exception
		{
			for (int i = 0; i < ranges.length; i++)
				ranges[i].endRow();
		}

		/**
		 * A cell begins; the count is the number of cells it spans (1).
		 */
		public void beginCell(int count) throws F1Exception
		{
			// The count is not used: each range starts exactly one cell per call.
			for (int i = 0; i < ranges.length; i++)
				ranges[i].startCell();
		}

		public void endCell() throws F1Exception
		{
			for (int i = 0; i < ranges.length; i++)
				ranges[i].endCell();
		}

		/**
		 * Text, or an empty cell for null.
		 */
		public void setValue(TextBuffer text) throws F1Exception
		{
			for (int i = 0; i < ranges.length; i++)
				ranges[i].setCell(text == null ? null : text.toString());
		}

		public void setValue(double number) throws F1Exception
		{
			for (int i = 0; i < ranges.length; i++)
				ranges[i].setCell(number);
		}

		public void setValue(boolean logical) throws F1Exception
		{
			for (int i = 0; i < ranges.length; i++)
				ranges[i].setCell(logical);
		}

		/**
		 * A formula as written in the document.
		 */
		public void setFormulaText(String formula) throws F1Exception
		{
			for (int i = 0; i < ranges.length; i++)
				ranges[i].setCellFormula(formula);
		}

		public void setFormula(CellPoint2 formula) throws F1Exception
		{
			for (int i = 0; i < ranges.length; i++)
				ranges[i].setFormula(formula);
		}

		public void setRichText(RichText text) throws F1Exception
		{
			for (int i = 0; i < ranges.length; i++)
				ranges[i].setRichText(text);
		}

		public void setRowFormat(StyleFormat format) throws F1Exception
		{
			// Copies the given format into each range's own row format object, so the ranges never
			// share the caller's object.
			for (int i = 0; i < ranges.length; i++)
				ranges[i].getRowFormat().copy(format, null);
		}

		public void setCellFormat(StyleFormat format) throws F1Exception
		{
			for (int i = 0; i < ranges.length; i++)
				ranges[i].getCellFormat().copy(format, null);
		}

		public void setRowConditionalFormats(ConditionalFormat[] conditionals) throws F1Exception
		{
			for (int i = 0; i < ranges.length; i++)
			{
				ConditionalFormat[] to = ranges[i].getRowConditionalFormats();
				// Copies only as many formats as both arrays hold, yet the used count is the full
				// given length: with 3 given and 2 slots, 2 are copied and the count is set to 3.
				for (int j = 0; j < conditionals.length && j < to.length; j++)
					to[j].copy(conditionals[j], null);
				ranges[i].setRowConditionalFormatUsed(conditionals.length);
			}
		}

		public void setCellConditionalFormats(ConditionalFormat[] conditionals) throws F1Exception
		{
			for (int i = 0; i < ranges.length; i++)
			{
				ConditionalFormat[] to = ranges[i].getCellConditionalFormats();
				for (int j = 0; j < conditionals.length && j < to.length; j++)
					to[j].copy(conditionals[j], null);
				ranges[i].setCellConditionalFormatUsed(conditionals.length);
			}
		}

		public void insertRowPageBreak()
		{
			// Takes no column or row index, so each range places the break itself.
			for (int i = 0; i < ranges.length; i++)
				ranges[i].insertRowPageBreak();
		}

		/**
		 * Column settings; the column is counted from each range's first column.
		 */
		public void setColWidth(int col, int colWidth) throws F1Exception
		{
			for (int i = 0; i < ranges.length; i++)
			{
				// The column is relative to each range: column 2 in a range starting at sheet
				// column 5 becomes sheet column 7, and the width is set on that one column (c to
				// c).
				int c = col + ranges[i].getRange().getCol1();
				ranges[i].getSheet().setColWidth(c, c, colWidth, false);
			}
		}

		public void setColOutlineLevel(int col, int outlineLevel) throws F1Exception
		{
			for (int i = 0; i < ranges.length; i++)
			{
				int c = col + ranges[i].getRange().getCol1();
				ranges[i].getSheet().setColOutlineLevel(c, outlineLevel, 0, false);
			}
		}

		public void setColCollapsed(int col, boolean collapsed) throws F1Exception
		{
			// Goes through the range rather than straight to its sheet, unlike the other column
			// settings.
			for (int i = 0; i < ranges.length; i++)
				ranges[i].setColCollapsed(col + ranges[i].getRange().getCol1(), collapsed);
		}

		public void setColHidden(int col, boolean hide) throws F1Exception
		{
			for (int i = 0; i < ranges.length; i++)
			{
				int c = col + ranges[i].getRange().getCol1();
				ranges[i].getSheet().setColHidden(c, c, hide);
			}
		}

		public void setColPageBreak(int col, boolean pageBreak) throws F1Exception
		{
			// A false setting does nothing, so breaks already on the sheet are left in place.
			if (!pageBreak)
				return;
			for (int i = 0; i < ranges.length; i++)
				ranges[i].getSheet().addColPageBreak(col + ranges[i].getRange().getCol1());
		}
	}
}
