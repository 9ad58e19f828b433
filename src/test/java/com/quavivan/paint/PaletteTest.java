/*
 * Checks Palette's editable entries, its defaults and its tests for telling a colour index apart
 * from a direct RGB colour. It also covers the nearest-colour lookup and remapping.
 */
package com.quavivan.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The workbook palette (setPaletteRGB, colours of cells and charts).
 */
public class PaletteTest {

	@Test
	public void setColorChangesTheEntryAndNearestFindsIt() {
		Palette p = new Palette();
		// getColor returns plain RGB with no alpha, and entry 10 defaults to 0xFF0000.
		assertEquals(0xFF0000, p.getColor(10));
		p.setColor(10, 0x12, 0x34, 0x56);
		assertEquals(0x123456, p.getColor(10));
		// The search takes an ARGB value and finds entry 10, which now holds exactly that colour.
		assertEquals(10, p.findNearest(0xFF123456, 8));
		// the fixed entries cannot be changed
		p.setColor(2, 1, 2, 3);
		assertEquals(0xFF0000, p.getColor(2));
		// initDefaults puts back entry 10's default colour.
		p.initDefaults();
		assertEquals(0xFF0000, p.getColor(10));
	}

	@Test
	public void directColoursAndIndexesAreToldApart() {
		Palette p = new Palette();
		int direct = Palette.toArgb(Palette.toRGB(1, 2, 3));
		assertFalse(Palette.isColorIndex(direct));
		assertTrue(Palette.isColorIndex(20));
		// For a direct colour, getColor returns its RGB value rather than a palette entry.
		assertEquals(0x010203, p.getColor(direct));
		// a direct colour maps to the nearest editable entry; 128,0,128 is entry 20
		assertEquals(20, p.getColorIndex(Palette.toArgb(Palette.toRGB(128, 0, 128))));
		// remapping keeps a colour the palette lacks and turns an exact one into its index
		assertEquals(direct, p.remapColor(direct, 1));
		assertEquals(20, p.remapColor(Palette.toArgb(0x800080), 0));
		// The value 500 remaps to SYSTEM_BACKGROUND.
		assertEquals(Palette.SYSTEM_BACKGROUND, p.remapColor(500, 0));
	}
}
