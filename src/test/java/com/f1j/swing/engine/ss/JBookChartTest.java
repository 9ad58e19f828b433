package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.f1j.chart.ChartDataSource;
import com.f1j.chart.ChartModel;
import com.f1j.chart.DataLabelFormat;
import com.f1j.chart.Format;
import com.f1j.spreadsheet.ChartTarget;
import com.f1j.spreadsheet.DrawingAnchor2;
import com.f1j.spreadsheet.GRObject;
import com.f1j.spreadsheet.View;
import com.quavivan.drawing.SheetDrawing;
import com.quavivan.util.Array;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A chart frame made over the selected cells joins the sheet as the Insert Chart command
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

	private static final double[][] DATA = { { 10, 40, 5 }, { 20, 30, 15 }, { 30, 20, 25 }, { 40, 10, 35 } };

	/** Columns of the default gap: a category's slot is three bars and a gap of one. */
	@Test
	public void columnsHaveOneBarOfGapBetweenCategories() throws Exception
	{
		BufferedImage image = paintChart((short) 0, DATA);
		int y = 0, width = 0;
		for (int row = 0; row < image.getHeight(); row++)
			for (int x = 0; x < image.getWidth(); x++)
				if (rgb(image, x, row) == 0x9999FF)
					y = row - 1;
		// the first series' columns along a row just above the axis
		ArrayList<Integer> starts = new ArrayList<>();
		for (int x = 1; x < image.getWidth(); x++)
			if (rgb(image, x, y) == 0x9999FF)
			{
				if (rgb(image, x - 1, y) != 0x9999FF)
					starts.add(x);
				if (starts.size() == 1)
					width++;
			}
		assertEquals(4, starts.size());
		assertEquals(4.0, (starts.get(1) - starts.get(0)) / (width + 1.0), 0.2);
	}

	/** A bubble chart places its bubbles at their x values and sizes them. */
	@Test
	public void bubblesAtTheirXValues() throws Exception
	{
		BufferedImage image = paintChart((short) 9, new double[][] { { 1, 3, 1 }, { 2, 5, 2 }, { 4, 7, 3 }, { 8, 9, 4 } });
		ArrayList<Integer> edges = new ArrayList<>();
		boolean in = false;
		for (int x = 0; x < image.getWidth(); x++)
		{
			boolean bubble = false;
			for (int y = 0; y < image.getHeight(); y++)
				bubble |= rgb(image, x, y) == 0x9999FF;
			if (bubble != in)
				edges.add(x);
			in = bubble;
		}
		assertEquals(8, edges.size());
		double[] middle = new double[4];
		for (int i = 0; i < 4; i++)
			middle[i] = (edges.get(2 * i) + edges.get(2 * i + 1)) / 2.0;
		assertEquals(2 * (middle[1] - middle[0]), middle[2] - middle[1], 3);
		assertEquals(2 * (middle[2] - middle[1]), middle[3] - middle[2], 3);
		assertTrue(edges.get(7) - edges.get(6) > 2 * (edges.get(1) - edges.get(0)));
	}

	/** A doughnut of two series paints two rings, the first inside, round its hole. */
	@Test
	public void doughnutPaintsARingPerSeries() throws Exception
	{
		BufferedImage image = paintChart((short) 7, new double[][] { { 10, 40 }, { 20, 30 }, { 30, 20 }, { 40, 10 } });
		int top = image.getHeight(), bottom = 0, right = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (rgb(image, x, y) == 0x9999FF || rgb(image, x, y) == 0x993366)
				{
					top = Math.min(top, y);
					bottom = y;
					right = Math.max(right, x);
				}
		int r = (bottom - top) / 2, cx = right - r, cy = top + r;
		// at three o'clock: the hole (half the radius), the first series' second slice, the second's first
		assertEquals(0xFFFFFF, rgb(image, cx + r * 4 / 10, cy));
		assertEquals(0x993366, rgb(image, cx + r * 6 / 10, cy));
		assertEquals(0x9999FF, rgb(image, cx + r * 9 / 10, cy));
	}

	/** Fills A1 down with rows, makes a chart of type over them as Insert Chart does, and paints the book. */
	private static BufferedImage paintChart(short type, double[][] rows) throws Exception
	{
		JBook book = new JBook();
		book.setSize(900, 500);
		book.doLayout();
		for (int row = 0; row < rows.length; row++)
			for (int col = 0; col < rows[row].length; col++)
				book.setNumber(row, col, rows[row][col]);
		book.setSelection(0, 0, rows.length - 1, rows[0].length - 1);
		View view = book.getSSView();
		ChartTarget chart = new ChartTarget(view, view.getCurrentSheet());
		chart.initialize();
		chart.setSourceRange(view.getSelection());
		chart.getChartModel().setChartType(type);
		chart.prepare();
		view.getDrawing().getRootShape().addShape(chart, true);
		view.getDrawing().refresh();
		BufferedImage image = new BufferedImage(book.getWidth(), book.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		book.getAdapter().paint(g);
		g.dispose();
		return image;
	}

	private static int rgb(BufferedImage image, int x, int y)
	{
		return image.getRGB(x, y) & 0xFFFFFF;
	}

	/** A moving average of two points ends in the middle of the last category's column. */
	@Test
	public void movingAverageEndsAtTheLastCategory() throws Exception
	{
		JBook book = new JBook();
		book.setSize(900, 500);
		book.doLayout();
		for (int row = 0; row < 5; row++)
			book.setNumber(row, 0, 10 * (row + 1));
		book.setSelection(0, 0, 4, 0);
		View view = book.getSSView();
		ChartTarget chart = new ChartTarget(view, view.getCurrentSheet());
		chart.initialize();
		chart.setSourceRange(view.getSelection());
		chart.prepare();
		view.getDrawing().getRootShape().addShape(chart, true);
		view.getDrawing().refresh();
		ChartModel model = chart.getChartModel();
		model.setTrendLineType(0, model.addTrendLine(0), (short) 4);
		BufferedImage image = new BufferedImage(900, 500, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		book.getAdapter().paint(g);
		g.dispose();
		int top = image.getHeight(), bottom = 0, left = image.getWidth(), right = 0, end = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (rgb(image, x, y) == 0x9999FF)
				{
					top = Math.min(top, y);
					bottom = y;
					left = Math.min(left, x);
					right = x;
				}
		// the last column's left side; the line's right end among the columns' rows (short of the plot's frame)
		int last = right;
		while (rgb(image, last - 1, bottom) == 0x9999FF)
			last--;
		for (int y = top; y < bottom - 2; y++)
			for (int x = left; x < right + 10; x++)
				if (rgb(image, x, y) == 0)
					end = Math.max(end, x);
		assertEquals((last + right) / 2.0, end, 3);
	}

	/** A legend at the top, the bottom or the corner shows all its keys in one column, clear of the frames around the plot. */
	@Test
	public void legendAtTheTopShowsAllItsEntries() throws Exception
	{
		for (short placement : new short[] { 2, 0, 1 })
		{
			JBook book = new JBook();
			book.setSize(900, 400);
			book.doLayout();
			for (int col = 0; col < 3; col++)
				for (int row = 0; row < 4; row++)
					book.setNumber(row, col, row + col + 1);
			book.setSelection(0, 0, 3, 2);
			View view = book.getSSView();
			ChartTarget chart = new ChartTarget(view, view.getCurrentSheet());
			chart.initialize();
			chart.setSourceRange(view.getSelection());
			chart.prepare();
			view.getDrawing().getRootShape().addShape(chart, true);
			view.getDrawing().refresh();
			chart.getChartModel().setLegendVisible(true);
			chart.getChartModel().setLegendPlacement(placement);
			book.setSelection(20, 0, 20, 0);
			BufferedImage image = new BufferedImage(900, 400, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			book.getAdapter().paint(g);
			g.dispose();
			// a column drawn is one colour; only the legend's keys, one above the other, give all three
			boolean keys = false;
			for (int x = 0; x < 900; x++)
			{
				ArrayList<Integer> colours = new ArrayList<>();
				for (int y = 0; y < 400; y++)
					if (!colours.contains(rgb(image, x, y)))
						colours.add(rgb(image, x, y));
				keys |= colours.contains(0x9999FF) && colours.contains(0x993366) && colours.contains(0xFFFFCC);
			}
			assertTrue("placement " + placement, keys);
		}
	}

	/** The value labels of 3-D columns sit at the columns' tops, where their values end. */
	@Test
	public void threeDColumnLabelsSitAtTheTops() throws Exception
	{
		JBook book = new JBook();
		book.setSize(900, 500);
		book.doLayout();
		for (int row = 0; row < 4; row++)
			book.setNumber(row, 0, 10 * (row + 1));
		book.setSelection(0, 0, 3, 0);
		View view = book.getSSView();
		ChartTarget chart = new ChartTarget(view, view.getCurrentSheet());
		chart.initialize();
		chart.setSourceRange(view.getSelection());
		chart.prepare();
		view.getDrawing().getRootShape().addShape(chart, true);
		view.getDrawing().refresh();
		ChartModel model = chart.getChartModel();
		model.set3Dimensional(true);
		BufferedImage plain = new BufferedImage(900, 500, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = plain.createGraphics();
		book.getAdapter().paint(g);
		g.dispose();
		Format format = model.getSeriesFormat(0);
		format.dataLabel().setType(DataLabelFormat.TYPE_VALUE);
		model.setSeriesFormat(0, format);
		BufferedImage labelled = new BufferedImage(900, 500, BufferedImage.TYPE_INT_RGB);
		g = labelled.createGraphics();
		book.getAdapter().paint(g);
		g.dispose();
		// the top of the tallest column's front, and the label's pixels over that column
		int top = 500, column = 0;
		for (int y = 0; y < 500 && top == 500; y++)
			for (int x = 0; x < 900 && top == 500; x++)
				if (rgb(plain, x, y) == 0xFFFFCC)
				{
					top = y;
					column = x;
				}
		int bottom = top;
		while (rgb(plain, column, bottom + 1) == 0xFFFFCC)
			bottom++;
		long sum = 0, n = 0;
		for (int y = 0; y < 500; y++)
			for (int x = column - 40; x < column + 60; x++)
				if (rgb(plain, x, y) != rgb(labelled, x, y))
				{
					sum += y;
					n++;
				}
		assertTrue(n > 0);
		assertEquals(top, sum / n, (bottom - top) / 8);
	}
}
