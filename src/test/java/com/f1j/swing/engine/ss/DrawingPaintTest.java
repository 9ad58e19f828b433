package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.f1j.spreadsheet.ChartTarget;
import com.f1j.spreadsheet.GRObject;
import com.f1j.spreadsheet.View;
import com.f1j.swing.common.Adapter;
import com.quavivan.drawing.Format;
import com.quavivan.drawing.Shape;
import com.quavivan.paint.Rect;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 61 and 56 on screen: the sheet view paints its drawing layer over the cells, so a rectangle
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
		book.setSelection(0, 0, 3, 1);
		View view = book.getSSView();
		ChartTarget chart = new ChartTarget(view, view.getCurrentSheet());
		chart.initialize();
		chart.setSourceRange(view.getSelection());
		chart.prepare();
		view.getDrawing().getRootShape().addShape(chart, true);
		view.getDrawing().refresh();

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

	private static boolean isBar(int rgb)
	{
		int red = (rgb >> 16) & 0xFF, green = (rgb >> 8) & 0xFF, blue = rgb & 0xFF;
		return blue > 100 && red < 60 && green < 60;
	}

	private static BufferedImage paint(JBook book)
	{
		BufferedImage image = new BufferedImage(book.getWidth(), book.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		((Adapter) book.getAdapter()).paint(g);
		g.dispose();
		return image;
	}
}
