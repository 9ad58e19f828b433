package com.f1j.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChartEventTest
{
	/** A chart change (1536, plus 2048 on rebuild) asks for chart layout and repaint only. */
	@Test
	public void chartChangeFlags()
	{
		ChartEvent event = new ChartEvent(this);
		event.setFlags(1536);
		assertTrue(event.isLayoutChart());
		assertTrue(event.isRepaintChart());
		assertFalse(event.isInitPlotLayout());
		// None of legend, title or series work is asked for by 1536.
		assertFalse(event.isLayoutLegend() || event.isRepaintTitle() || event.isLayoutSeries());
		event.setFlags(1536 | 2048);
		assertTrue(event.isInitPlotLayout());
	}

	/** The shared event is reused: new flags drop the series and point of the last event. */
	@Test
	public void newFlagsClearTheAddressedPoint()
	{
		ChartEvent event = new ChartEvent(this);
		event.setFlags(ChartEvent.REPAINT_DATA_POINT);
		// Series 2 comes first, then point 5.
		event.setDataPoint(2, 5);
		assertEquals(2, event.getSeries());
		assertEquals(5, event.getDataPoint());
		event.setFlags(ChartEvent.REPAINT_SERIES);
		// -1 marks no series and no point.
		assertEquals(-1, event.getSeries());
		assertEquals(-1, event.getDataPoint());
	}
}
