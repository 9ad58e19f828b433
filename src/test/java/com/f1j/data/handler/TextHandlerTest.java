/*
 * Tests that the delimited and positional text handlers turn text from a reader into a RowSource.
 * Its metadata names and types each field, and its rows are walked with next() and read with
 * getValueAt. Each test sets up a handler, reads a fixed string and checks the field count, names,
 * types and values.
 */
package com.f1j.data.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.RowSource;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import java.io.StringReader;

import org.junit.Test;

/**
 * Text file queries: a delimited or positional text is read into typed rows.
 */
public class TextHandlerTest {
	private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

	@Test
	public void delimitedTextIsReadIntoRows() throws Exception {
		DelimitedText handler = new DelimitedText(GROUP);
		handler.setDelimiters(",");
		// The first line, "header line", is skipped, so the Smith line is the first row returned
		// and only two rows come back.
		handler.setStartRow(2);
		handler.setColumnName(0, "Name");
		// The comma inside the quotes stays in the value, and a doubled quote reads back as one,
		// giving O"Hara.
		RowSource rows = handler.readRows(new StringReader("header line\n\"Smith, J\",12.5\n\"O\"\"Hara\",3\n"), 0);
		QueryMetaData md = rows.getMetaData();
		assertEquals(2, md.getFieldCount());
		assertEquals("Name", md.getFieldName(0));
		// The column given no name is called Column2.
		assertEquals("Column2", md.getFieldName(1));
		assertEquals(QueryMetaData.kTypeText, md.getFieldType(0));
		// The values 12.5 and 3 both read as numbers, so the second column is a double.
		assertEquals(QueryMetaData.kTypeDouble, md.getFieldType(1));
		assertTrue(rows.next());
		assertEquals("Smith, J", rows.getValueAt(0).getString());
		assertEquals(12.5, rows.getValueAt(1).getDouble(), 0);
		assertTrue(rows.next());
		assertEquals("O\"Hara", rows.getValueAt(0).getString());
		assertFalse(rows.next());
	}

	@Test
	public void columnTypesFollowFormatsAndValues() throws Exception {
		DelimitedText handler = new DelimitedText(GROUP);
		handler.setDelimiters(";");
		handler.setTreatConsecutiveDelimitersAsOne(true);
		// The format set on column 0 makes it text, so 007 keeps its leading zeros. Column 1 is
		// text anyway, because "x" is not a number.
		handler.setColumnDataFormat(0, 1);
		// Each ";;" counts as one delimiter, so every line yields two fields, not three.
		RowSource rows = handler.readRows(new StringReader("007;;x\n8;;9\n"), 0);
		QueryMetaData md = rows.getMetaData();
		assertEquals(2, md.getFieldCount());
		assertEquals(QueryMetaData.kTypeText, md.getFieldType(0));
		assertEquals(QueryMetaData.kTypeText, md.getFieldType(1));
		assertTrue(rows.next());
		assertEquals("007", rows.getValueAt(0).getString());
		assertEquals("x", rows.getValueAt(1).getString());
	}

	@Test
	public void positionalTextIsSplitAtThePositions() throws Exception {
		PositionalText handler = new PositionalText(GROUP);
		// With positions 0 and 5, "abc  42" splits into "abc  ", trimmed to "abc", and "42". "de
		// 7" gives "7" from column 5.
		handler.setDataPositions(new int[] { 0, 5 });
		RowSource rows = handler.readRows(new StringReader("abc  42\nde   7\n"), 0);
		assertTrue(rows.next());
		assertEquals("abc", rows.getValueAt(0).getString());
		assertEquals(42, rows.getValueAt(1).getDouble(), 0);
		assertTrue(rows.next());
		assertEquals(7, rows.getValueAt(1).getDouble(), 0);
	}
}
