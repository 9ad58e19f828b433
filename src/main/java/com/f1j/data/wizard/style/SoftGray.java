/*
 * Gives the wizard's soft-gray report style: each getter builds a new array of format name and
 * value pairs for one part of a data range. Text uses the font name from getSansSerifFont, header
 * bars are filled gray, and footers get thin gray rules; levels with nothing to add return null.
 */
package com.f1j.data.wizard.style;

import com.f1j.data.wizard.Style;
import com.f1j.data.wizard.WizardItem;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

/**
 * Style with dark text on light gray header bars and thin gray rules; the colours are hex RGB
 * strings.
 */
public class SoftGray extends WizardItem implements Style {
	public SoftGray(RscBase rscbase, Group group) {
		super(rscbase, group, 1073741849, 1073741850);
	}

	@Override
	public String[][] getRangeHeaderRowFormats() {
		// Range header row: bold 14-point text on a filled bar; pattern-fg and pattern-bg are the
		// same color, so the fill shows a single shade.
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "14" }, { "font-bold", "true" },
				{ "font-color", "0x404040" }, { "pattern", "1" }, { "pattern-fg", "0xe0e0e0" },
				{ "pattern-bg", "0xe0e0e0" } };
	}

	@Override
	public String[][] getRangeHeaderCellFormats() {
		return null;
	}

	@Override
	public String[][] getRangeFooterRowFormats() {
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "14" }, { "font-bold", "true" },
				{ "font-color", "0x404040" } };
	}

	@Override
	public String[][] getRangeFooterCellFormats() {
		// A one-unit top border in mid gray separates the range footer from the rows above it.
		return new String[][] { { "border-top", "1" }, { "border-color-top", "0x808080" } };
	}

	@Override
	public String[][] getGroupHeaderRowFormats(int group) {
		return new String[][] { { "font", getSansSerifFont() }, { "font-color", "0x404040" } };
	}

	@Override
	public String[][] getGroupHeaderCellFormats(int group) {
		// Group 0 gets 12-point headers; every other group number, negative ones included, gets
		// 10-point.
		if (group == 0) {
			return new String[][] { { "font-size", "12" }, { "font-bold", "true" } };
		} else {
			return new String[][] { { "font-size", "10" }, { "font-bold", "true" } };
		}
	}

	@Override
	public String[][] getGroupFooterRowFormats(int group) {
		// An empty array rather than null: no pairs at this level.
		return new String[][] {};
	}

	@Override
	public String[][] getGroupFooterCellFormats(int group) {
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "10" }, { "font-bold", "true" },
				{ "border-top", "1" }, { "border-color-top", "0x808080" } };
	}

	@Override
	public String[][] getDetailRowFormats() {
		return null;
	}

	@Override
	public String[][] getDetailCellFormats() {
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "10" } };
	}

	@Override
	public String[][] getDetailHeaderRowFormats() {
		// Same make-up as the range header row, but 10-point and with a lighter fill.
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "10" }, { "font-bold", "true" },
				{ "font-color", "0x404040" }, { "pattern", "1" }, { "pattern-fg", "0xf0f0f0" },
				{ "pattern-bg", "0xf0f0f0" } };
	}

	@Override
	public String[][] getDetailHeaderCellFormats() {
		// Only a bottom border width; its color is not set here.
		return new String[][] { { "border-bottom", "1" } };
	}

	@Override
	public String[][] getDetailFooterRowFormats() {
		return null;
	}

	@Override
	public String[][] getDetailFooterCellFormats() {
		return null;
	}
}
