package com.f1j.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LineSettingsTest
{
	/** Hiding sets the no-line style 255; showing again gives a solid line, not the old style. */
	@Test
	public void hideAndShowLine()
	{
		LineSettings line = new LineSettings();
		// Hiding drops style 6, so showing again gives style 1.
		line.set(6, 12, 40, false);
		line.setHidden(true);
		assertTrue(line.isNone());
		line.setHidden(false);
		assertEquals(1, line.getStyle());
		// clearSetting returns the line to automatic and unset.
		line.clearSetting();
		assertFalse(line.isSet());
		assertTrue(line.isAuto());
	}

	/** A series state is on unless it is enabled at level 0. */
	@Test
	public void enabledStateNeedsALevel()
	{
		LineSettings state = new LineSettings();
		assertTrue(state.isOn());
		state.setEnabled(true);
		assertFalse(state.isOn());
		// Level 1 turns an enabled state on again.
		state.setLevel(1);
		assertTrue(state.isOn());
	}
}
