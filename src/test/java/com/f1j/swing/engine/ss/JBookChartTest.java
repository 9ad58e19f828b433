package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.f1j.chart.ChartDataSource;
import com.f1j.spreadsheet.ChartTarget;
import com.f1j.spreadsheet.DrawingAnchor2;
import com.f1j.spreadsheet.GRObject;
import com.f1j.spreadsheet.View;
import com.quavivan.drawing.SheetDrawing;
import com.quavivan.util.Array;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 56: a chart frame made over the selected cells joins the sheet as the Insert Chart command
 * adds it, and JBook.setChartLocation sizes and names it.
 */
public class JBookChartTest
{
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void chartOverSelectedCells() throws Exception
	{
		JBook book = new JBook();
		for (int row = 0; row < 4; row++)
		{
			book.setNumber(row, 0, row + 1);
			book.setNumber(row, 1, 10 * (row + 1));
		}
		book.setSelection(0, 0, 3, 1);
		View view = book.getSSView();
		ChartTarget chart = new ChartTarget(view, view.getCurrentSheet());
		chart.initialize();
		chart.setSourceRange(view.getSelection());
		chart.prepare();
		SheetDrawing drawing = view.getDrawing();
		drawing.getRootShape().addShape(chart, true);
		drawing.refresh();
		// 2000 twips of height: eight rows of the default 255
		book.setChartLocation(chart, 2000, true, "Sales");

		ChartDataSource data = chart.getChartModel().getDataSource();
		assertEquals(4, data.getPointCount(1));
		assertEquals(30.0, data.getValueCell(1, 2, 0).getNumber(), 0);
		DrawingAnchor2 anchor = (DrawingAnchor2) chart.anchor;
		assertEquals(3, anchor.getCol1());
		assertEquals(7, anchor.getRow2());
		GRObject object = book.getObject("Sales");
		assertNotNull(object);
		assertSame(chart, object.getShape());
		assertEquals(GRObject.eChart, object.getType());
	}

	/** A chart shows a cell's new value once the cell is edited. */
	@Test
	public void chartShowsEditedValues() throws Exception
	{
		JBook book = new JBook();
		for (int row = 0; row < 4; row++)
			book.setNumber(row, 0, row + 1);
		book.setSelection(0, 0, 3, 0);
		View view = book.getSSView();
		ChartTarget chart = new ChartTarget(view, view.getCurrentSheet());
		chart.initialize();
		chart.setSourceRange(view.getSelection());
		chart.prepare();
		view.getDrawing().getRootShape().addShape(chart, true);
		view.getDrawing().refresh();
		GRObject object = book.getObject(0);
		JBookPrintTest.ImagePrinterJob before = new JBookPrintTest.ImagePrinterJob(), after = new JBookPrintTest.ImagePrinterJob();
		book.printObject(object, false, before);
		book.setNumber(0, 0, 3);
		book.printObject(object, false, after);
		int changed = 0;
		for (int y = 0; y < 792; y++)
			for (int x = 0; x < 612; x++)
				if (before.pages.get(0).getRGB(x, y) != after.pages.get(0).getRGB(x, y))
					changed++;
		assertTrue(changed > 0);
	}

	/** A chart added through addObject has a chart model of its own. */
	@Test
	public void addObjectMakesChart() throws Exception
	{
		JBook book = new JBook();
		GRObject object = book.addObject(GRObject.eChart, 1, 1, 4, 6);
		assertEquals(GRObject.eChart, book.getObject(0).getType());
		assertNotNull(((ChartTarget) object.getShape()).getChartModel());
	}

	/** A first column of text beside the values gives the category labels, not a series. */
	@Test
	public void firstColumnOfTextNamesTheCategories() throws Exception
	{
		JBook book = new JBook();
		book.setText(0, 1, "North");
		book.setText(0, 2, "South");
		for (int row = 1; row < 4; row++)
		{
			book.setText(row, 0, "Q" + row);
			book.setNumber(row, 1, row);
			book.setNumber(row, 2, 10 * row);
		}
		book.setSelection(0, 0, 3, 2);
		View view = book.getSSView();
		ChartTarget chart = new ChartTarget(view, view.getCurrentSheet());
		chart.initialize();
		chart.setSourceRange(view.getSelection());

		assertArrayEquals(new String[] { "North", "South" }, chart.getChartModel().getSeriesNames());
		ChartDataSource data = chart.getChartModel().getDataSource();
		assertEquals(20.0, data.getValueCell(1, 1, 0).getNumber(), 0);
		Array labels = (Array) data.getValues((short) 0, 0, new Array(Array.class)).get(0);
		assertSame(view.getCurrentSheet().getCell(3, 0), labels.get(2));
	}
}

