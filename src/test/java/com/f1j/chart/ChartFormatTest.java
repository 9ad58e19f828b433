package com.f1j.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.f1j.swing.common.GraphicsPainter;
import com.quavivan.paint.Palette;
import com.quavivan.util.Group;

import org.junit.Test;

public class ChartFormatTest
{
	private static final FormatOwner OWNER = new FormatOwner()
	{
		private final Palette palette = new Palette();
		private final Group group = new Group();

		public Palette getPalette()
		{
			return palette;
		}

		public Group getGroup()
		{
			return group;
		}
	};

	/** A new line is automatic; choosing a colour makes it custom and marks the colour as set. */
	@Test
	public void lineColourMakesACustomLine()
	{
		LineFormatImpl line = new LineFormatImpl(OWNER);
		assertTrue(line.isAuto());
		assertFalse(line.isSet());
		assertTrue(line.isUndefined(LineFormat.eColor));
		line.setColorIndex(10);
		assertFalse(line.isAuto());
		assertEquals(10, line.getColorIndex());
		assertFalse(line.isUndefined(LineFormat.eColor));
		assertTrue(line.isSet());
	}

	/** Style codes map to the shared dash constants; the no-line code hides the line. */
	@Test
	public void lineStyleCodes()
	{
		LineFormatImpl line = new LineFormatImpl(OWNER);
		line.setStyleCode((short) 6);
		assertSame(LineFormat.eLineDash, line.getStyle());
		line.setStyleCode((short) 255);
		assertTrue(line.isNone());
		assertEquals(255, line.getStyleCode());
		line.setWeightTwips(45);
		assertSame(LineFormat.eMedium, line.getWeight());
	}

	/** Copying a line to the settings of a chart object and back keeps its look. */
	@Test
	public void lineSettingsRoundTrip()
	{
		ChartLineFormat line = new ChartLineFormat(OWNER);
		line.setLineStyle(7, 60);
		line.setColorIndex(12);
		LineSettings settings = new LineSettings();
		line.copyTo(settings);
		assertEquals(7, settings.getStyle());
		assertEquals(60, settings.getWeight());
		assertFalse(settings.isAuto());
		ChartLineFormat back = new ChartLineFormat(OWNER);
		back.setFrom(settings);
		assertSame(LineFormat.eLineDashDot, back.getStyle());
		assertEquals(12, back.getColorIndex());
	}

	/** An axis or gridline of a set dash style is drawn with that style, its width and colour. */
	@Test
	public void axisLineKeepsItsDashStyle()
	{
		final int[] pen = new int[3];
		GraphicsPainter painter = new GraphicsPainter()
		{
			public void setLineColor(int style, int width, int color)
			{
				pen[0] = style;
				pen[1] = width;
				pen[2] = color;
				super.setLineColor(style, width, color);
			}
		};
		painter.attach(null, null, null, false, new Group());
		LineSettings line = new LineSettings();
		line.set(6, 12, 40, false);
		assertTrue(AxisRenderer.applyPen(painter, line));
		assertEquals(6, pen[0]);
		assertEquals(40, pen[1]);
		assertEquals(12, pen[2]);
	}

	/** A user texture replaces the pattern; hiding the fill makes it none. */
	@Test
	public void fillTextureAndVisibility()
	{
		ChartFillFormat fill = new ChartFillFormat(OWNER);
		fill.setUserTexture("file:wood.png");
		assertTrue(fill.isTextured());
		assertTrue(fill.isTextureTypeUser());
		assertEquals("file:wood.png", fill.getTextureName());
		fill.setPresetTexture((short) 40);
		assertFalse(fill.isTextureTypeUser());
		assertEquals(40, fill.getPresetTexture().getCode());
		fill.setVisible(false);
		assertTrue(fill.isNone());
	}
}
