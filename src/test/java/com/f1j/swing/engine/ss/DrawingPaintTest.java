package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.f1j.chart.ChartModel;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.ChartTarget;
import com.f1j.spreadsheet.GRObject;
import com.f1j.spreadsheet.ShapeAnchorImpl;
import com.f1j.spreadsheet.View;
import com.quavivan.drawing.AutoShapeTypes;
import com.quavivan.drawing.Format;
import com.quavivan.drawing.LineFormat;
import com.quavivan.drawing.Shape;
import com.quavivan.drawing.ShapeBase;
import com.quavivan.paint.Rect;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * On screen: the sheet view paints its drawing layer over the cells, so a rectangle
 * added with addObject shows in its fill colour where its anchor places it, and a chart frame over
 * A1:B4 shows the chart's bars inside the frame.
 */
public class DrawingPaintTest
{
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void rectangleIsPaintedOverTheCells() throws Exception
	{
		JBook book = new JBook();
		book.setSize(500, 400);
		book.doLayout();
		book.setText(1, 1, "under");
		Shape shape = book.addObject(GRObject.eRectangle, 1, 1, 2, 2).getShape().getShape();
		Format format = shape.getFormat();
		format.fill().setForeColor(0x00FF00);
		shape.setFormat(format);

		BufferedImage image = paint(book);
		Rect r = book.getSSView().getDrawingLayer().getDrawObject(0, 3).getFirstChild().getBounds();
		int green = 0;
		for (int y = r.top + 2; y < r.bottom - 1; y++)
			for (int x = r.left + 2; x < r.right - 1; x++)
				if ((image.getRGB(x, y) & 0xFFFFFF) == 0x00FF00)
					green++;
		// the fill covers the cells, their gridlines and the text under it
		assertEquals((r.getWidth() - 3) * (r.getHeight() - 3), green);
	}

	@Test
	public void chartIsPaintedInItsFrame() throws Exception
	{
		JBook book = new JBook();
		book.setSize(900, 400);
		book.doLayout();
		for (int row = 0; row < 4; row++)
		{
			book.setNumber(row, 0, row + 1);
			book.setNumber(row, 1, 10 * (row + 1));
		}
		View view = book.getSSView();
		chart(book, 0, 0, 3, 1);

		BufferedImage image = paint(book);
		Rect r = view.getDrawingLayer().getDrawObject(0, 3).getFirstChild().getBounds();
		// the bars are drawn in a dark blue no cell right of the selection has
		int bars = 0, outside = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = r.left - 30; x < image.getWidth(); x++)
				if (isBar(image.getRGB(x, y)))
				{
					if (x > r.left && x < r.right && y > r.top && y < r.bottom)
						bars++;
					else
						outside++;
				}
		assertTrue(bars > 100);
		assertEquals(0, outside);
	}

	/** A GIF picture is added, painted where its anchor places it, and kept (as PNG) in a file. */
	@Test
	public void gifPictureIsPaintedAndKept() throws Exception
	{
		BufferedImage gif = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = gif.createGraphics();
		g.setColor(new Color(0xFF00FF));
		g.fillRect(0, 0, 40, 30);
		g.dispose();
		java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(gif, "gif", data);
		JBook book = new JBook();
		book.setSize(500, 400);
		book.doLayout();
		book.addPicture(1, 1, 2, 2, data.toByteArray());

		BufferedImage image = paint(book);
		Rect r = book.getSSView().getDrawingLayer().getDrawObject(0, 3).getFirstChild().getBounds();
		assertEquals(0xFF00FF, image.getRGB(r.left + r.getWidth() / 2, r.top + r.getHeight() / 2) & 0xFFFFFF);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		book.write(out, (short) 11);
		JBook back = new JBook();
		back.read(new java.io.ByteArrayInputStream(out.toByteArray()));
		assertEquals(GRObject.ePicture, back.getObject(0).getType());
	}

	/** Three line series draw three lines in their own colours; a pie fills its wedges. */
	@Test
	public void lineAndPieChartsPaintInSeriesColours() throws Exception
	{
		JBook book = book();
		ChartModel model = chart(book, 0, 1, 4, 3).getChartModel();
		model.setChartType((short) 1);
		// navy, magenta and yellow: the line colours of the first three series
		BufferedImage image = paint(book);
		for (int rgb : new int[] { 0x000080, 0xFF00FF, 0xFFFF00 })
			assertTrue(count(image, rgb) > 200);
		// lines, not boxes: no column holds more of the first one than a point marker
		Rect r = bounds(book, 0);
		for (int x = r.left; x < r.right; x++)
			assertTrue(count(image, new Rect(x, r.top, x + 1, r.bottom), 0x000080) < 10);
		book = book();
		chart(book, 0, 1, 4, 1).getChartModel().setChartType((short) 6);
		image = paint(book);
		// the wedges of points 2 to 5 (the first cell is empty)
		for (int rgb : new int[] { 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066 })
			assertTrue(count(image, rgb) > 500);
	}

	/** The legend keys each series by its colour and lists its name. */
	@Test
	public void legendListsTheSeries() throws Exception
	{
		JBook book = book();
		String[] names = { "North", "South", "West" };
		for (int col = 0; col < 3; col++)
			book.setText(0, col + 1, names[col]);
		ChartModel model = chart(book, 0, 1, 4, 3).getChartModel();
		model.setLegendVisible(true);
		BufferedImage image = paint(book);
		assertArrayEquals(names, model.getLegendNames());
		// the legend stands at the right of the frame, a key in each series' colour
		Rect r = bounds(book, 0);
		Rect legend = new Rect(r.right - 60, r.top, r.right, r.bottom);
		for (int rgb : new int[] { 0x9999FF, 0x993366, 0xFFFFCC })
			assertTrue(count(image, legend, rgb) > 30);
	}

	/**
	 * Each legend key is in its series' own format: the fill set on a column
	 * series, the line of a line series.
	 */
	@Test
	public void legendKeysTakeTheSeriesFormats() throws Exception
	{
		for (short type : new short[] { 0, 1 })
		{
			JBook book = book();
			ChartModel model = chart(book, 0, 1, 4, 3).getChartModel();
			model.setChartType(type);
			model.setLegendVisible(true);
			for (int series = 0; series < 3; series++)
			{
				com.f1j.chart.Format format = model.getSeriesFormat(series);
				format.fill().setForeColorIndex(10 + series);
				model.setSeriesFormat(series, format);
			}
			BufferedImage image = paint(book);
			Rect r = bounds(book, 0);
			Rect legend = new Rect(r.right - 60, r.top, r.right, r.bottom);
			int[] keys = type == 0 ? new int[] { 0xFF0000, 0x00FF00, 0x0000FF } : new int[] { 0x000080, 0xFF00FF, 0xFFFF00 };
			for (int rgb : keys)
				assertTrue(count(image, legend, rgb) > 10);
			assertEquals(0, count(image, legend, 0x9999FF));
		}
	}

	/** A dashed border paints in dashes, so with less ink than the solid one. */
	@Test
	public void dashedBorderPaintsDashes() throws Exception
	{
		int[] ink = new int[2];
		for (int i = 0; i < 2; i++)
		{
			JBook book = book();
			Shape shape = book.addObject(GRObject.eRectangle, 1, 1, 4, 5).getShape().getShape();
			Format format = shape.getFormat();
			format.line().setWeight(3);
			format.line().setForeColor(0xFF0000);
			if (i == 1)
				format.line().setDashStyle(LineFormat.eDash);
			shape.setFormat(format);
			ink[i] = count(paint(book), 0xFF0000);
		}
		assertTrue(ink[1] < ink[0] * 3 / 4);
	}

	/** Round dots (dash style 2 with cap 0, property 471) paint round: their edge rows are short. */
	@Test
	public void roundDotsPaintRound() throws Exception
	{
		JBook book = book();
		Shape shape = book.addObject(GRObject.eRectangle, 1, 1, 4, 5).getShape().getShape();
		Format format = shape.getFormat();
		format.line().setWeight(6);
		format.line().setForeColor(0x0000FF);
		format.line().setDashStyle(LineFormat.eRoundDot);
		shape.setFormat(format);
		BufferedImage image = paint(book);
		Rect r = bounds(book, 0);
		// the dots of the top edge, 8 pixels across: the row through their middle and their top row
		int middle = count(image, new Rect(r.left + 30, r.top, r.right - 30, r.top + 1), 0x0000FF);
		int top = count(image, new Rect(r.left + 30, r.top - 4, r.right - 30, r.top - 3), 0x0000FF);
		assertTrue(middle > 50 && top < middle / 2);
	}

	/**
	 * A shape clicked after the view painted shows its handles, black over the white cells, and no
	 * outline in another shape's colour runs over its line.
	 */
	@Test
	public void shapeSelectedAfterPaintingShowsItsHandles() throws Exception
	{
		JBook book = book();
		GRObject red = book.addObject(GRObject.eRectangle, 1, 1, 3, 3);
		GRObject blue = book.addObject(GRObject.eRectangle, 5, 1, 3, 3);
		for (GRObject object : new GRObject[] { red, blue })
		{
			Shape shape = object.getShape().getShape();
			Format format = shape.getFormat();
			format.line().setForeColor(object == red ? 0xFF0000 : 0x0000FF);
			shape.setFormat(format);
		}
		paint(book);
		book.setSelection(red);
		BufferedImage image = paint(book);
		Rect r = bounds(book, 0);
		assertEquals(0, image.getRGB((r.left + r.right) / 2, r.top - 3) & 0xFFFFFF);
		assertEquals(0xFF0000, image.getRGB(r.left, r.top + r.getHeight() / 4) & 0xFFFFFF);
	}

	/**
	 * A 3-D column chart paints its columns, and turning it changes the picture;
	 * turned steeply, the box keeps its size.
	 */
	@Test
	public void threeDColumnChartPaintsAndTurns() throws Exception
	{
		JBook book = book();
		ChartModel model = chart(book, 0, 1, 4, 3).getChartModel();
		model.set3Dimensional(true);
		BufferedImage image = paint(book);
		// the lit fronts of the three series' columns
		assertTrue(count(image, 0xFFFFCC) > 200 && count(image, 0xCCFFFF) > 200 && count(image, 0x660066) > 200);
		model.getChartModel3D().setRotation(40);
		model.getChartModel3D().setElevation(25);
		assertTrue(differ(image, paint(book)) > 1000);
		// at steep angles the auto-scaled box still fills the frame: the columns cover a tenth of it
		model.getChartModel3D().setRotation(60);
		model.getChartModel3D().setElevation(40);
		image = paint(book);
		Rect r = bounds(book, 0);
		int columns = count(image, r, 0xFFFFCC) + count(image, r, 0xCCFFFF) + count(image, r, 0x660066);
		assertTrue(columns > (r.right - r.left) * (r.bottom - r.top) / 10);
	}

	/**
	 * A 3-D pie paints its wedges (their lit tops in the wedge colours) where the flat pie
	 * is, turning it changes the picture, and made flat again it paints as the flat pie.
	 */
	@Test
	public void threeDPiePaintsItsWedgesAndTurns() throws Exception
	{
		JBook book = book();
		ChartModel model = chart(book, 0, 1, 4, 1).getChartModel();
		model.setChartType((short) 6);
		BufferedImage flat = paint(book);
		model.set3Dimensional(true);
		BufferedImage image = paint(book);
		for (int rgb : new int[] { 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066 })
			assertTrue(count(image, rgb) > 500);
		model.getChartModel3D().setRotation(90);
		model.getChartModel3D().setElevation(40);
		assertTrue(differ(image, paint(book)) > 1000);
		model.set3Dimensional(false);
		assertEquals(0, differ(flat, paint(book)));
	}

	/** A pie of two series shows the wedges of its first series alone. */
	@Test
	public void pieOfTwoSeriesShowsTheFirst() throws Exception
	{
		JBook book = book();
		chart(book, 0, 1, 4, 1).getChartModel().setChartType((short) 6);
		BufferedImage one = paint(book);
		book = book();
		chart(book, 0, 1, 4, 2).getChartModel().setChartType((short) 6);
		BufferedImage two = paint(book);
		for (int rgb : new int[] { 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066 })
			assertEquals(count(one, rgb), count(two, rgb));
	}

	/** Point 3 of a pie, made active, is exploded; error bars of 5 paint on series 2. */
	@Test
	public void explodeAndErrorBarsActOnTheActiveSelection() throws Exception
	{
		JBook book = book();
		ChartModel model = chart(book, 0, 1, 4, 1).getChartModel();
		model.setChartType((short) 6);
		BufferedImage whole = paint(book);
		model.setActiveSeries(0);
		model.setActivePoint(2);
		model.getSelectionState().explode();
		assertEquals(25, model.getDataPointExplosion(0, 2));
		assertTrue(differ(whole, paint(book)) > 500);

		book = book();
		model = chart(book, 0, 1, 4, 3).getChartModel();
		BufferedImage plain = paint(book);
		model.setActiveSeries(1);
		model.setErrorBarVisible((short) 3, true);
		model.setErrorBarVisible((short) 4, true);
		model.setErrorBarValue((short) 3, 5);
		assertEquals(5, model.getErrorBarValue((short) 4), 0);
		assertTrue(differ(plain, paint(book)) > 50);
	}

	/**
	 * An oval is painted as an oval, a line as a line, a picture with its pixels
	 * and a text box (with text set as plain text) with its text.
	 */
	@Test
	public void shapesPaintTheirOutlinesPicturesAndText() throws Exception
	{
		JBook book = book();
		fill(book.addObject(GRObject.eOval, 1, 1, 2, 3), 0xFF0000);
		book.addObject(GRObject.eLine, 4, 1, 2, 3);
		BufferedImage picture = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64; i++)
			picture.setRGB(i % 8, i / 8, i % 8 < 4 ? 0x0000FF : 0xFFAA00);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		book.addPicture(7, 1, 2, 2, png.toByteArray());
		book.addObject(GRObject.eText, 1, 6, 3, 2).getShape().getShape().setText("Note");
		BufferedImage image = paint(book);
		Rect oval = bounds(book, 0), line = bounds(book, 1), pict = bounds(book, 2), text = bounds(book, 3);
		assertEquals(0xFF0000, image.getRGB((oval.left + oval.right) / 2, (oval.top + oval.bottom) / 2) & 0xFFFFFF);
		assertTrue((image.getRGB(oval.left + 2, oval.top + 2) & 0xFFFFFF) != 0xFF0000);
		int x = (line.left + line.right) / 2;
		assertEquals(0, image.getRGB(x, line.top + (x - line.left) * line.getHeight() / line.getWidth()) & 0xFFFFFF);
		assertEquals(0xFFFFFF, image.getRGB(line.right - 3, line.top + 3) & 0xFFFFFF);
		assertEquals(0x0000FF, image.getRGB(pict.left + 3, pict.top + 3) & 0xFFFFFF);
		assertEquals(0xFFAA00, image.getRGB(pict.right - 3, pict.bottom - 3) & 0xFFFFFF);
		assertTrue(count(image, text, 0) > 20);
	}

	/** A triangle given as three points is added and painted. */
	@Test
	public void triangleIsAddedAndPainted() throws Exception
	{
		JBook book = book();
		GRObject triangle = book.addPolygon(1, 1, 3, 5, new Point[] { new Point(0, 10), new Point(5, 0), new Point(10, 10) }, true);
		assertEquals(GRObject.ePolygon, triangle.getType());
		fill(triangle, 0x00FF00);
		BufferedImage image = paint(book);
		Rect r = bounds(book, 0);
		assertEquals(0x00FF00, image.getRGB((r.left + r.right) / 2, r.bottom - 3) & 0xFFFFFF);
		assertEquals(0xFFFFFF, image.getRGB(r.left + 3, r.top + 3) & 0xFFFFFF);
	}

	/** An end arrowhead set through the format is kept in the native file and painted. */
	@Test
	public void arrowheadIsKeptAndPainted() throws Exception
	{
		JBook book = book();
		Shape line = book.addObject(GRObject.eLine, 2, 12.5, 3, 0).getShape().getShape();
		Format format = line.getFormat();
		format.line().setWeight(3);
		format.line().setEndArrowheadStyle(LineFormat.eArrowheadSolid);
		format.line().setEndArrowheadWidth(LineFormat.eArrowheadWidthWide);
		format.line().setEndArrowheadLength(LineFormat.eArrowheadLengthLong);
		line.setFormat(format);
		JBook back = nativeCopy(book);
		assertSame(LineFormat.eArrowheadSolid, back.getObject(0).getShape().getShape().getFormat().line().getEndArrowheadStyle());
		Rect r = bounds(back, 0);
		// the head spreads above and below the end of the line
		Rect end = new Rect(r.right - 15, r.top - 9, r.right - 5, r.top - 3);
		assertTrue(count(paint(back), end, 0) > 20);
	}

	/** The line colour sample of the format dialog shows an rgb colour itself, not its nearest palette colour. */
	@Test
	public void linePreviewShowsAnRgbColour() throws Exception
	{
		LineFormat line = book().addObject(GRObject.eRectangle, 1, 1, 2, 2).getShape().getShape().getFormat().line();
		line.setForeColor(0x123456);
		class PreviewAdapter extends com.f1j.swing.common.Adapter implements com.f1j.stdgui.tools.PreviewState
		{
			public boolean isReady() { return true; }
			public boolean isSelected() { return false; }
		}
		PreviewAdapter adapter = new PreviewAdapter();
		com.f1j.swing.common.Panel panel = new com.f1j.swing.common.Panel(adapter);
		adapter.setContainer(panel);
		new com.f1j.stdgui.ui.drawing.FormatPreview(adapter, (com.quavivan.util.FormatBase) line);
		panel.setSize(60, 20);
		adapter.doLayout();
		BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		adapter.paint(g);
		g.dispose();
		assertEquals(0x123456, image.getRGB(30, 10) & 0xFFFFFF);
	}

	/** A bar chart of three series, saved in the native file and read back, paints the same bars. */
	@Test
	public void chartIsKeptInTheNativeFile() throws Exception
	{
		JBook book = book();
		chart(book, 0, 1, 4, 3).getChartModel().setChartType((short) 4);
		book.setSelection(20, 0, 20, 0);
		BufferedImage before = paint(book);
		JBook back = nativeCopy(book);
		back.setSelection(20, 0, 20, 0);
		assertEquals(GRObject.eChart, back.getObject(0).getType());
		assertEquals(0, differ(before, paint(back)));
		assertTrue(count(before, 0x9999FF) > 300);
	}

	/**
	 * An oval changed into a rectangle (the drawing toolbar's command) paints as one, and
	 * shows the handles of a selected shape.
	 */
	@Test
	public void changedAutoShapePaintsItsNewOutline() throws Exception
	{
		JBook book = book();
		book.setSelection(book.addObject(GRObject.eOval, 1, 1, 3, 3));
		paint(book);
		book.getDrawingDrawing().getSelectedShapes().setAutoShapeType(AutoShapeTypes.eShapeRectangle);
		Rect r = bounds(book, 0);
		BufferedImage image = paint(book);
		// a corner of the frame: outside the oval, on the rectangle's border
		assertEquals(0, image.getRGB(r.left + 2, r.top) & 0xFFFFFF);
		// the handle at the middle of the top edge reaches above it
		assertEquals(0, image.getRGB((r.left + r.right) / 2, r.top - 3) & 0xFFFFFF);
	}

	/** A line flipped horizontally runs from the bottom left to the top right. */
	@Test
	public void flippedLineRunsTheOtherWay() throws Exception
	{
		JBook book = book();
		book.setSelection(book.addObject(GRObject.eLine, 1, 1, 2, 3));
		paint(book);
		book.getDrawingDrawing().getSelectedShapes().flipHorizontal();
		Rect r = bounds(book, 0);
		BufferedImage image = paint(book);
		int x = r.right - r.getWidth() / 4, y = r.top + r.getHeight() / 4;
		assertTrue(count(image, new Rect(x - 2, y - 2, x + 3, y + 3), 0) > 0);
		x = r.left + r.getWidth() / 4;
		assertEquals(0, count(image, new Rect(x - 2, y - 2, x + 3, y + 3), 0));
	}

	/**
	 * A picture inserted from a file at the active cell (Insert > Picture anchors it at
	 * the cell alone) takes its own size.
	 */
	@Test
	public void pictureAtACellTakesItsOwnSize() throws Exception
	{
		JBook book = book();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		CellRange cell = new CellRange();
		cell.set(5, 1, 4, 0);
		book.getDrawingDrawing().addPicture(new ByteArrayInputStream(png.toByteArray()),
				new ShapeAnchorImpl(cell, book.getSSView().getCurrentSheet()));
		paint(book);
		Rect r = bounds(book, 0);
		// 40 by 30 pixels, as the sheet's columns and rows measure them
		assertEquals(40, r.getWidth(), 8);
		assertEquals(30, r.getHeight(), 2);
	}

	/** The text of a text box with a red border is painted in its font's colour (black), not red. */
	@Test
	public void shapeTextTakesItsFontColour() throws Exception
	{
		JBook book = book();
		Shape shape = book.addObject(GRObject.eText, 1, 6, 4, 3).getShape().getShape();
		shape.setText("Note MMMM");
		Format format = shape.getFormat();
		format.line().setForeColor(0xFF0000);
		shape.setFormat(format);
		BufferedImage image = paint(book);
		Rect r = bounds(book, 0), inside = new Rect(r.left + 3, r.top + 3, r.right - 3, r.bottom - 3);
		assertEquals(0, count(image, inside, 0xFF0000));
		assertTrue(count(image, inside, 0) > 20);
	}

	/** A red chart border, hidden and shown again, paints as a solid red line (style 1, not 0). */
	@Test
	public void chartBorderShownAgainPaints() throws Exception
	{
		JBook book = book();
		ChartModel model = chart(book, 0, 1, 4, 3).getChartModel();
		com.f1j.chart.Format format = model.getChartFormat();
		format.line().setColor(0xFF0000);
		model.setChartFormat(format);
		((com.f1j.chart.ChartModelImpl) model).setChartBorderVisible(false);
		((com.f1j.chart.ChartModelImpl) model).setChartBorderVisible(true);
		assertTrue(count(paint(book), 0xFF0000) > 400);
	}

	/** A stacked column chart lays out and paints its columns (its base value reads its own scale). */
	@Test
	public void stackedColumnChartPaints() throws Exception
	{
		JBook book = book();
		chart(book, 0, 1, 4, 3).getChartModel().setPlotStacked(true);
		assertTrue(count(paint(book), 0x993366) > 200);
	}

	/** Stacked columns at full overlap (-100) paint each category's segments in one column. */
	@Test
	public void overlappedStackedColumnsShareOneColumn() throws Exception
	{
		JBook book = book();
		ChartModel model = chart(book, 0, 1, 4, 3).getChartModel();
		model.setPlotStacked(true);
		model.setBarGapRatio(-100);
		BufferedImage image = paint(book);
		int shared = 0;
		for (int x = 0; x < image.getWidth(); x++)
			if (count(image, new Rect(x, 0, x + 1, image.getHeight()), 0x993366) > 0
					&& count(image, new Rect(x, 0, x + 1, image.getHeight()), 0xFFFFCC) > 0)
				shared++;
		assertTrue(shared > 100);
	}

	/** A percent chart's value axis ends at 100. */
	@Test
	public void percentAxisEndsAtHundred() throws Exception
	{
		ChartModel model = chart(book(), 0, 1, 4, 3).getChartModel();
		model.setPlotPercent(true);
		assertEquals(100.0, model.getAxisScaleMaximum((short) 1, 0), 0);
	}

	/** Columns above a fixed axis maximum (41, 51 and 61 over 40) are cut at the top of the plot. */
	@Test
	public void columnsAboveFixedMaximumAreClipped() throws Exception
	{
		JBook book = book();
		chart(book, 0, 1, 4, 3).getChartModel().setAxisScaleValueRange((short) 1, 0, 10, 40);
		BufferedImage image = paint(book);
		java.util.Set<Integer> tops = new java.util.TreeSet<>();
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xFFFFFF) == 0xFFFFCC)
				{
					tops.add(y);
					break;
				}
		// the top of the plot and the top of the column of 31
		assertEquals(2, tops.size());
	}

	/** A book of four rows of three series' values in columns B to D. */
	private static JBook book() throws Exception
	{
		JBook book = new JBook();
		book.setSize(900, 400);
		book.doLayout();
		for (int row = 1; row < 5; row++)
			for (int col = 1; col < 4; col++)
				book.setNumber(row, col, row * 10 + (col == 2 ? 40 - 18 * row : col * 7));
		return book;
	}

	/** The book written as a native file (17) and read back into a new one. */
	private static JBook nativeCopy(JBook book) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.write(out, (short) 17);
		JBook back = book();
		back.read(new ByteArrayInputStream(out.toByteArray()));
		return back;
	}

	/** A chart of the cells, added as the Insert Chart command adds it. */
	private static ChartTarget chart(JBook book, int row1, int col1, int row2, int col2) throws Exception
	{
		book.setSelection(row1, col1, row2, col2);
		View view = book.getSSView();
		ChartTarget chart = new ChartTarget(view, view.getCurrentSheet());
		chart.initialize();
		chart.setSourceRange(view.getSelection());
		chart.prepare();
		view.getDrawing().getRootShape().addShape(chart, true);
		view.getDrawing().refresh();
		return chart;
	}

	private static void fill(GRObject object, int rgb) throws Exception
	{
		Shape shape = object.getShape().getShape();
		Format format = shape.getFormat();
		format.fill().setForeColor(rgb);
		shape.setFormat(format);
	}

	private static Rect bounds(JBook book, int index)
	{
		ShapeBase shape = book.getSSView().getDrawingLayer().getDrawObject(0, 3).getFirstChild();
		for (int i = 0; i < index; i++)
			shape = shape.getNextNode();
		return shape.getBounds();
	}

	private static int count(BufferedImage image, int rgb)
	{
		return count(image, new Rect(0, 0, image.getWidth(), image.getHeight()), rgb);
	}

	private static int count(BufferedImage image, Rect r, int rgb)
	{
		int n = 0;
		for (int y = r.top; y < r.bottom; y++)
			for (int x = r.left; x < r.right; x++)
				if ((image.getRGB(x, y) & 0xFFFFFF) == rgb)
					n++;
		return n;
	}

	private static int differ(BufferedImage a, BufferedImage b)
	{
		int n = 0;
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					n++;
		return n;
	}

	private static boolean isBar(int rgb)
	{
		int red = (rgb >> 16) & 0xFF, green = (rgb >> 8) & 0xFF, blue = rgb & 0xFF;
		return blue > 100 && red < 60 && green < 60;
	}

	private static BufferedImage paint(JBook book)
	{
		BufferedImage image = new BufferedImage(book.getWidth(), book.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		book.getAdapter().paint(g);
		g.dispose();
		return image;
	}

	/** A shape whose fill was hidden keeps it hidden when its line colour is changed later. */
	@Test
	public void hiddenFillStaysHiddenAfterAnotherChange() throws Exception
	{
		JBook book = book();
		Shape oval = book.addObject(GRObject.eOval, 1, 6, 2, 4).getShape().getShape();
		Format format = oval.getFormat();
		format.fill().setForeColor(0xFF0000);
		format.fill().setVisible(false);
		oval.setFormat(format);
		format = oval.getFormat();
		format.line().setForeColor(0x0000FF);
		oval.setFormat(format);
		BufferedImage image = paint(book);
		assertTrue(count(image, 0x0000FF) > 50);
		assertEquals(0, count(image, 0xFF0000));
	}

	/** A trend line's moving average period and polynomial order come back from the native file as set. */
	@Test
	public void trendLineOrderAndPeriodAreKept() throws Exception
	{
		JBook book = book();
		ChartModel model = chart(book, 1, 1, 4, 3).getChartModel();
		int line = model.addTrendLine(1);
		model.setTrendLineOrder(1, line, 3);
		model.setTrendLinePeriod(1, line, 4);
		JBook back = nativeCopy(book);
		ChartModel kept = ((ChartTarget) back.getObject(0).getShape()).getChartModel();
		assertEquals(3, kept.getTrendLineOrder(1, line));
		assertEquals(4, kept.getTrendLinePeriod(1, line));
	}

	/** A chart's value axis scale, saved in the native file and read back, paints the same. */
	@Test
	public void valueAxisScaleIsKeptInTheNativeFile() throws Exception
	{
		JBook book = book();
		chart(book, 0, 1, 4, 3).getChartModel().setAxisScaleValueRange((short) 1, 0, 0, 200);
		book.setSelection(20, 0, 20, 0);
		BufferedImage before = paint(book);
		JBook back = nativeCopy(book);
		back.setSelection(20, 0, 20, 0);
		assertEquals(0, differ(before, paint(back)));
	}

	/** A chart's legend shown at the top, saved in the native file and read back, paints the same. */
	@Test
	public void legendIsKeptInTheNativeFile() throws Exception
	{
		JBook book = book();
		ChartModel model = chart(book, 0, 1, 4, 3).getChartModel();
		model.setLegendVisible(true);
		model.setLegendPlacement((short) 2);
		book.setSelection(20, 0, 20, 0);
		BufferedImage before = paint(book);
		JBook back = nativeCopy(book);
		back.setSelection(20, 0, 20, 0);
		assertEquals(0, differ(before, paint(back)));
	}

	/** A chart set to the combined type (5) keeps its series in their own types, so it saves and reads back. */
	@Test
	public void combinedTypeChartIsKeptInTheNativeFile() throws Exception
	{
		JBook book = book();
		chart(book, 0, 1, 4, 3).getChartModel().setChartType((short) 5);
		JBook back = nativeCopy(book);
		ChartModel kept = ((ChartTarget) back.getObject(0).getShape()).getChartModel();
		assertEquals(3, kept.getSeriesCount());
		assertEquals(0, kept.getSeriesType(2));
	}

	/** A column chart whose second series is a line is saved, read back, saved again and paints its columns. */
	@Test
	public void combinedChartSavesAgainAfterReading() throws Exception
	{
		JBook book = book();
		chart(book, 0, 1, 4, 3).getChartModel().setSeriesType(1, (short) 1);
		JBook back = nativeCopy(book);
		back.write(new ByteArrayOutputStream(), (short) 17);
		assertEquals(1, ((ChartTarget) back.getObject(0).getShape()).getChartModel().getSeriesType(1));
		// the third series still paints its columns
		back.setSelection(20, 0, 20, 0);
		assertTrue(count(paint(back), 0xFFFFCC) > 100);
	}

	/** Axis crossings, minor gridlines, the axis length ratio, bars drawn as lines and drop lines come back from the native file. */
	@Test
	public void axisAndSeriesOptionsAreKeptInTheNativeFile() throws Exception
	{
		JBook book = book();
		ChartModel columns = chart(book, 0, 1, 4, 3).getChartModel();
		columns.setAxisScaleCrossBetween((short) 0, 0, false);
		columns.setAxisScaleCrossMax((short) 1, 0, true);
		columns.setMinorGridVisible((short) 1, 0, true);
		columns.setAxisLengthRatio((short) 1, 0, 40);
		columns.setSeriesDrawBarsAsLines(0, true);
		ChartModel lines = chart(book, 0, 5, 4, 7).getChartModel();
		lines.setChartType((short) 1);
		lines.setDropLinesVisible(true);
		JBook back = nativeCopy(book);
		ChartModel kept = ((ChartTarget) back.getObject(0).getShape()).getChartModel();
		assertFalse(kept.isAxisScaleCrossBetween((short) 0, 0));
		assertTrue(kept.isAxisScaleCrossMax((short) 1, 0));
		assertTrue(kept.isMinorGridVisible((short) 1, 0));
		assertEquals(40, kept.getAxisLengthRatio((short) 1, 0));
		assertTrue(kept.isSeriesDrawBarsAsLines(0));
		assertTrue(((ChartTarget) back.getObject(1).getShape()).getChartModel().isDropLinesVisible());
	}
}
