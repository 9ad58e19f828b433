/*
 * Checks the alignment, fill and font format parts against a stub Owner that supplies a palette
 * and no group. Alignment codes applied across cells merge their values, so a property that
 * differs becomes undefined. Codes are also written to a CellFormat2 and read back. Font writing
 * changes only the properties the part defines.
 */
package com.quavivan.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quavivan.util.Group;
import com.quavivan.util.InvalidArgumentException;

import org.junit.Test;

/**
 * The alignment, fill and font parts of a cell format as the Format Cells dialog and the
 * toolbar use them: a selection of cells with mixed values leaves a property
 * undefined.
 */
public class FormatPartsTest {

	static class Owner implements PaletteProvider {
		final Palette palette = new Palette();

		public Palette getPalette() {
			return palette;
		}

		public Group getGroup() {
			return null;
		}
	}

	@Test
	public void alignmentOfMixedCellsIsUndefined() throws Exception {
		AlignFormatImpl a = new AlignFormatImpl(new Owner());
		a.resetToDefaults();
		a.applyAlignmentCodes((short) 2, (short) 1, (short) 0, true, (short) 0);
		// Both cells use horizontal code 2, so center stays defined. Their vertical codes differ,
		// so vertical alignment becomes undefined and counts as not set, while word wrap is true
		// in both and stays set.
		a.applyAlignmentCodes((short) 2, (short) 2, (short) 0, true, (short) 0);
		assertSame(AlignFormat.eHorizontalCenter, a.getHorizontalAlignment());
		assertFalse(a.isUndefined(AlignFormat.eHorizontalAlignment));
		assertTrue(a.isUndefined(AlignFormat.eVerticalAlignment));
		assertTrue(a.isPropertySet(AlignFormat.eWordWrap));
		assertFalse(a.isPropertySet(AlignFormat.eVerticalAlignment));
	}

	@Test
	public void alignmentCodesRoundTripThroughTheCellFormat() throws Exception {
		AlignFormatImpl a = new AlignFormatImpl(new Owner());
		a.resetToDefaults();
		// The codes 3, 2, 45, true, 2 read back as right, bottom, custom orientation at 45 degrees
		// and right-to-left order after passing through writeTo and readFrom.
		a.setAlignmentCodes((short) 3, (short) 2, (short) 45, true, (short) 2);
		CellFormat2 cf = new CellFormat2();
		a.writeTo(cf);
		AlignFormatImpl b = new AlignFormatImpl(new Owner());
		b.resetToDefaults();
		b.readFrom(cf);
		assertSame(AlignFormat.eHorizontalRight, b.getHorizontalAlignment());
		assertSame(AlignFormat.eVerticalBottom, b.getVerticalAlignment());
		assertSame(AlignFormat.eOrientationCustom, b.getOrientation());
		assertEquals(45, b.getRotation());
		assertSame(AlignFormat.eReadingOrderRightToLeft, b.getReadingOrder());
	}

	@Test(expected = InvalidArgumentException.class)
	public void unknownHorizontalCodeIsRejected() throws Exception {
		// Code 9 has no horizontal alignment, so decoding it throws.
		new AlignFormatImpl(new Owner()).decodeHorizontalAlignment((short) 9);
	}

	@Test
	public void fillPatternCodes() throws Exception {
		FillFormatImpl f = new FillFormatImpl(new Owner());
		assertSame(FillFormat.ePattern50Percent, f.decodePattern((short) 2));
		// Code 18 decodes to a pattern whose code is again 18.
		assertEquals(18, f.decodePattern((short) 18).getCode());
	}

	@Test
	public void fontPartWritesOnlyDefinedProperties() {
		FontFormatImpl f = new FontFormatImpl(new Owner());
		f.resetToDefaults();
		f.setBold(true);
		f.setSizePoints(12);
		TextFont font = new TextFont("Arial", 200, false, true);
		// Only bold and size are defined, so italic and the name Arial keep the TextFont's own
		// values. A 12 point size is written as 240, twenty units per point.
		f.writeTo(font);
		assertTrue(font.bold);
		assertTrue(font.italic);
		assertEquals(240, font.size);
		assertEquals("Arial", font.name);
		assertTrue(f.isUndefined(FontFormat.eName));
	}
}
