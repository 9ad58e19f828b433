/*
 * Style that returns formatting as key/value string pairs for each report region. Range and detail
 * header rows get bold, white, sans-serif text on a solid blue pattern. Group footer cells use
 * blue bold text with a blue top border. Group header sizes depend on the group number, and each
 * non-null result is a new array on every call.
 */
package com.f1j.data.wizard.style;

import com.f1j.data.wizard.Style;
import com.f1j.data.wizard.WizardItem;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

public class BrightBlue extends WizardItem implements Style {
	public BrightBlue(RscBase rscbase, Group group) {
		super(rscbase, group, 1073741841, 1073741842);
	}

	@Override
	public String[][] getRangeHeaderRowFormats() {
		// Colours are hex strings, here white text on blue foreground and background.
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "14" }, { "font-bold", "true" },
				{ "font-color", "0xffffff" }, { "pattern", "1" }, { "pattern-fg", "0x0000ff" },
				{ "pattern-bg", "0x0000ff" } };
	}

	@Override
	public String[][] getRangeHeaderCellFormats() {
		return null;
	}

	@Override
	public String[][] getRangeFooterRowFormats() {
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "14" }, { "font-bold", "true" }, };
	}

	@Override
	public String[][] getRangeFooterCellFormats() {
		return null;
	}

	@Override
	public String[][] getGroupHeaderRowFormats(int group) {
		return new String[][] { { "font", getSansSerifFont() }, };
	}

	@Override
	public String[][] getGroupHeaderCellFormats(int group) {
		// Group 0 gets size 12. All other numbers, including negative ones, get 10.
		if (group == 0) {
			return new String[][] { { "font-size", "12" }, };
		} else {
			return new String[][] { { "font-size", "10" }, };
		}
	}

	@Override
	public String[][] getGroupFooterRowFormats(int group) {
		return new String[][] {};
	}

	@Override
	public String[][] getGroupFooterCellFormats(int group) {
		// The only region that sets a border colour, here matching the blue text.
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "12" }, { "font-bold", "true" },
				{ "font-color", "0x0000ff" }, { "border-top", "2" }, { "border-color-top", "0x0000ff" }, };
	}

	@Override
	public String[][] getDetailRowFormats() {
		return null;
	}

	@Override
	public String[][] getDetailCellFormats() {
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "10" }, };
	}

	@Override
	public String[][] getDetailHeaderRowFormats() {
		// Same pairs as the range header row except for font size 12 instead of 14.
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "12" }, { "font-bold", "true" },
				{ "font-color", "0xffffff" }, { "pattern", "1" }, { "pattern-fg", "0x0000ff" },
				{ "pattern-bg", "0x0000ff" } };
	}

	@Override
	public String[][] getDetailHeaderCellFormats() {
		return null;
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
