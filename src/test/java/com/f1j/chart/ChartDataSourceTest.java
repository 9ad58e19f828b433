package com.f1j.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavivan.util.Array;
import com.quavivan.util.CellValue;

import org.junit.Test;

/**
 * The values a chart holds itself (a chart read from XML, a dialog preview): series grow as
 * points are set, missing values read as null, a one-series chart type caps the series, and the
 * category labels come back per level with blanks where none was set.
 */
public class ChartDataSourceTest {
	private static CellValue number(double value) {
		return new CellValue((byte) 1, value);
	}

	@Test
	public void settingAValueMakesRoomForItsSeriesAndPoint() {
		ChartDataSource data = new ChartDataSource();
		// Sheet index 1 gives a sheet count of 2, and point index 2 gives sheet 1 three points,
		// with point 1 left null.
		data.setValue(1, 2, 0, number(7));
		data.setValue(1, 2, 2, number(3));
		assertEquals(2, data.getSheetCount());
		assertEquals(3, data.getPointCount(1));
		assertFalse(data.hasData(0));
		assertTrue(data.hasData(1));
		assertEquals(7.0, data.getValueCell(1, 2, 0).number, 0);
		assertEquals(3.0, data.getValueCell(1, 2, 2).number, 0);
		assertNull(data.getValueCell(1, 2, 1));
		assertNull(data.getValueCell(1, 3, 0));
		// After the point count is set to 1, even point 0 reads null.
		data.setPointCount(1, 1);
		assertNull(data.getValueCell(1, 2, 0));
	}

	@Test
	public void seriesLimitHidesLaterSeriesUntilCleared() {
		ChartDataSource data = new ChartDataSource();
		data.setSeriesCount(3);
		// The limit of 1 caps the count of 3 at once; clearData lifts it, so a later count of 3
		// stands.
		data.setSeriesLimit(1);
		assertEquals(1, data.getSheetCount());
		data.clearData();
		data.setSeriesCount(3);
		assertEquals(3, data.getSheetCount());
	}

	@Test
	public void categoryLabelsComeBackPerLevel() {
		ChartDataSource data = new ChartDataSource();
		// Level 0 gets a label only at index 2, so its row has 3 entries, blanks of type 0 at 0
		// and 1. Level 1 makes the second row.
		data.setCategoryValue((short) 0, 0, 0, 2, number(2003));
		data.setCategoryValue((short) 0, 0, 1, 0, number(1));
		Array rows = data.getValues((short) 0, 0, new Array(Array.class));
		assertEquals(2, rows.getSize());
		Array first = (Array) rows.get(0);
		assertEquals(3, first.getSize());
		assertEquals(0, ((CellValue) first.get(0)).type);
		assertEquals(2003.0, ((CellValue) first.get(2)).number, 0);
		// Nothing was set under 1, so no rows come back.
		assertEquals(0, data.getValues((short) 1, 0, new Array(Array.class)).getSize());
	}
}
