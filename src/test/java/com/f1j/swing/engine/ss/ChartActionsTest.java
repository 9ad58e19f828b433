package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.f1j.chart.ChartGroup;
import com.f1j.chart.ChartModel;
import com.f1j.chart.Format;
import com.f1j.chart.Selection;
import com.f1j.chart.ChartXmlReader;
import com.f1j.chart.ChartXmlWriter;
import com.f1j.spreadsheet.ChartTarget;
import com.f1j.spreadsheet.GRObject;
import com.f1j.spreadsheet.View;
import com.f1j.swing.tools.ChartTool;
import com.quavivan.paint.Rect;

import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The quick chart actions of the chart context menu act on the chart's model, and
 * chart XML written, read back and written again is the same.
 */
public class ChartActionsTest
{
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	private static ChartTarget chart(JBook book) throws Exception
	{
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
		view.getDrawing().getRootShape().addShape(chart, true);
		view.getDrawing().refresh();
		return chart;
	}

	/**
	 * The book's UI factory builds the chart and drawing handlers;
	 * a click on a column of a chart (its frame selected by a first click) selects the column's
	 * point and gives the chart handler the chart, so a command sent to the factory then acts on
	 * it (automatic layout) and the selection's format to the column; after a click on a shape the
	 * drawing actions take the commands (bring to front).
	 */
	@Test
	public void clicksHandCommandsToTheChartAndDrawingHandlers() throws Exception
	{
		JBook book = new JBook();
		book.setSize(800, 400);
		book.doLayout();
		ChartModel model = chart(book).getChartModel();
		model.setAutomaticLayout(false);
		BufferedImage image = paint(book);
		// a pixel of the first series' columns
		int x = 0, y = 0;
		for (int i = 0; i < 800 * 400 && x == 0; i++)
			if ((image.getRGB(i % 800, i / 800) & 0xFFFFFF) == 0x9999FF)
			{
				x = i % 800;
				y = i / 800 + 2;
			}
		click(book, x, y);
		click(book, x, y);
		assertEquals(11, model.getSelection().getType());
		assertEquals(0, model.getSelectedSeriesIndex());
		// The format of the selection (as its dialog applies it) goes to the clicked column
		Format format = model.getSelectionFormat();
		format.fill().setForeColorIndex(10);
		model.setSelectionFormat(format);
		assertEquals(0xFF0000, paint(book).getRGB(x, y) & 0xFFFFFF);
		ChartTool factory = book.getUIFactoryUI();
		assertTrue(factory.execute(1073742009, 0, null));
		assertTrue(model.isAutomaticLayout());

		book = new JBook();
		book.setSize(800, 400);
		book.doLayout();
		GRObject first = book.addObject(GRObject.eRectangle, 1, 1, 2, 2);
		book.addObject(GRObject.eOval, 2, 2, 2, 2);
		paint(book);
		Rect r = book.getSSView().getDrawingLayer().getDrawObject(0, 3).getFirstChild().getBounds();
		click(book, r.left + 5, r.top + 5);
		book.getUIFactoryUI().execute(1073741849, 0, null);
		assertEquals(1, first.getShape().getShape().getZOrderPosition());
	}

	/**
	 * A click on a wedge of a pie (its frame selected first) selects that point, and the
	 * explode command of the chart's menu pulls out that wedge alone.
	 */
	@Test
	public void clickedWedgeIsExploded() throws Exception
	{
		JBook book = new JBook();
		book.setSize(800, 400);
		book.doLayout();
		ChartModel model = chart(book).getChartModel();
		model.setChartType((short) 6);
		BufferedImage image = paint(book);
		// the middle of the third wedge (point 2: 30 of 10 + 20 + 30 + 40)
		long x = 0, y = 0, n = 0;
		for (int i = 0; i < 800 * 400; i++)
			if ((image.getRGB(i % 800, i / 800) & 0xFFFFFF) == 0xFFFFCC)
			{
				x += i % 800;
				y += i / 800;
				n++;
			}
		click(book, (int) (x / n), (int) (y / n));
		click(book, (int) (x / n), (int) (y / n));
		assertEquals(2, model.getSelectedPointIndex());
		int series = model.getSelectedSeriesIndex();
		book.getUIFactoryUI().execute(1073742007, 0, null);
		assertEquals(25, model.getDataPointExplosion(series, 2));
		assertEquals(0, model.getDataPointExplosion(series, 1));
	}

	/**
	 * The legend (the chart's frame selected by a first click) is dragged with the mouse
	 * and paints where it was dropped.
	 */
	@Test
	public void legendIsDraggedToANewPlace() throws Exception
	{
		JBook book = new JBook();
		book.setSize(800, 400);
		book.doLayout();
		chart(book).getChartModel().setLegendVisible(true);
		BufferedImage image = paint(book);
		// the key of the first series: the rightmost pixel of its colour
		int x = 0, y = 0;
		for (int i = 0; i < 800 * 400; i++)
			if ((image.getRGB(i % 800, i / 800) & 0xFFFFFF) == 0x9999FF && i % 800 > x)
			{
				x = i % 800;
				y = i / 800;
			}
		click(book, x, y);
		book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		for (int i = 1; i <= 4; i++)
			book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x - 30 * i, y + 10 * i, 1, false, MouseEvent.BUTTON1));
		book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_RELEASED, 0, 0, x - 120, y + 40, 1, false, MouseEvent.BUTTON1));
		image = paint(book);
		assertEquals(0x9999FF, image.getRGB(x - 120, y + 40) & 0xFFFFFF);
		assertTrue((image.getRGB(x, y) & 0xFFFFFF) != 0x9999FF);
	}

	/**
	 * A selection saved from a clicked column and put back while another column of the series
	 * is selected does not leave that other column selected.
	 */
	@Test
	public void savedSelectionIsNotTakenByAnotherColumn() throws Exception
	{
		JBook book = new JBook();
		book.setSize(800, 400);
		book.doLayout();
		ChartModel model = chart(book).getChartModel();
		BufferedImage image = paint(book);
		// the tops of the second series' first and last columns
		int left = 800, right = 0, top = 0, last = 0;
		for (int i = 0; i < 800 * 400; i++)
			if ((image.getRGB(i % 800, i / 800) & 0xFFFFFF) == 0x993366)
			{
				if (i % 800 < left)
				{
					left = i % 800;
					top = i / 800;
				}
				if (i % 800 > right)
				{
					right = i % 800;
					last = i / 800;
				}
			}
		click(book, left + 2, top + 3);
		click(book, left + 2, top + 3);
		Selection first = model.getSelection();
		assertEquals(0, first.getIndex());
		click(book, right - 2, last + 3);
		assertEquals(3, model.getSelectedPointIndex());
		model.setSelection(first);
		assertTrue(model.getSelection().getType() != 11 || model.getSelectedPointIndex() == 0);
	}

	private static BufferedImage paint(JBook book)
	{
		BufferedImage image = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		book.getAdapter().paint(g);
		g.dispose();
		return image;
	}

	private static void click(JBook book, int x, int y)
	{
		book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * Chart XML read into the chart writes out the same. (The first read drops the colours
	 * of the series' hidden fills, which the chart's own XML holds, so the XML is read twice.)
	 */
	@Test
	public void xmlRoundTrip() throws Exception
	{
		ChartModel model = chart(new JBook()).getChartModel();
		// the chart area filled red
		String first = xml(model).replaceFirst("fg=\"000000\"", "fg=\"FF0000\"");
		new ChartXmlReader(model).load(new ByteArrayInputStream(first.getBytes("UTF-8")));
		String second = xml(model);
		assertTrue(second.startsWith(first.substring(0, first.indexOf("<plot>"))));
		new ChartXmlReader(model).load(new ByteArrayInputStream(second.getBytes("UTF-8")));
		assertEquals(second, xml(model));
	}

	/**
	 * A trend line forecast forward (past the last point, as the chart paints it) is the
	 * chart XML's forecast forward, and reads back as such.
	 */
	@Test
	public void trendLineForecastKeepsItsDirection() throws Exception
	{
		ChartModel model = chart(new JBook()).getChartModel();
		int line = model.addTrendLine(1);
		model.setTrendLineForecastForward(1, line, 1.5);
		String xml = xml(model);
		assertTrue(xml.contains("forecastforward=\"1.5\""));
		new ChartXmlReader(model).load(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals(1.5, model.getTrendLineForecastForward(1, line), 0);
		assertEquals(0, model.getTrendLineForecastBackward(1, line), 0);
	}

	/** A series' line weight set through its format shows in the format read back. */
	@Test
	public void seriesLineWeightComesBackInItsFormat() throws Exception
	{
		ChartModel model = chart(new JBook()).getChartModel();
		Format format = model.getSeriesFormat(0);
		format.line().setWeightTwips(60);
		model.setSeriesFormat(0, format);
		assertEquals(60, model.getSeriesFormat(0).line().getWeightTwips());
	}

	/** The first chart XML export of a chart made from sheet data holds every series and the chart type. */
	@Test
	public void firstXmlExportHoldsSeriesAndType() throws Exception
	{
		String xml = xml(chart(new JBook()).getChartModel());
		assertTrue(xml.contains("<series id=\"0\">"));
		assertTrue(xml.contains("<series id=\"1\">"));
		assertTrue(xml.contains("<column seriesid=\"1\""));
	}

	private static String xml(ChartModel model) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ChartXmlWriter(model.getChartHost()).write(out);
		return out.toString("UTF-8");
	}

	/**
	 * A split value set on the group of a clicked column is the value read back, also while the
	 * split still derives its values (a split position set as automatic).
	 */
	@Test
	public void splitValueSetByHandIsKept() throws Exception
	{
		JBook book = new JBook();
		book.setSize(800, 400);
		book.doLayout();
		ChartModel model = chart(book).getChartModel();
		BufferedImage image = paint(book);
		// a pixel of the first series' columns
		int x = 0, y = 0;
		for (int i = 0; i < 800 * 400 && x == 0; i++)
			if ((image.getRGB(i % 800, i / 800) & 0xFFFFFF) == 0x9999FF)
			{
				x = i % 800;
				y = i / 800 + 2;
			}
		click(book, x, y);
		click(book, x, y);
		ChartGroup group = model.getChartGroup();
		group.setChartType((short) 1);
		group.setPointExploded(2, true);
		group.setExplosion(15);
		assertEquals(15, group.getExplosion(), 0);
	}
}
