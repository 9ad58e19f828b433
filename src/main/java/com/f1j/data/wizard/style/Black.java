/*
 * Style that returns formatting as arrays of key/value string pairs for each report region. Range
 * and detail header rows get bold, white, sans-serif text on a solid black pattern. Range footers
 * are bold at size 14, and group and detail text is sized by level. Each non-null result is a new
 * array built on every call, while several regions return null instead.
 */
package com.f1j.data.wizard.style;

import com.f1j.data.wizard.Style;
import com.f1j.data.wizard.WizardItem;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

public class Black extends WizardItem implements Style {
	public Black(RscBase rscbase, Group group) {
		super(rscbase, group, 1073741837, 1073741838);
	}

	@Override
	public String[][] getRangeHeaderRowFormats() {
		// The font name comes from the inherited getSansSerifFont. Colours are given as hex
		// strings, here white text on black foreground and background.
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "14" }, { "font-bold", "true" },
				{ "font-color", "0xffffff" }, { "pattern", "1" }, { "pattern-fg", "0x000000" },
				{ "pattern-bg", "0x000000" } };
	}

	@Override
	public String[][] getRangeHeaderCellFormats() {
		return null;
	}

	@Override
	public String[][] getRangeFooterRowFormats() {
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "14" }, { "font-bold", "true" } };
	}

	@Override
	public String[][] getRangeFooterCellFormats() {
		return null;
	}

	@Override
	public String[][] getGroupHeaderRowFormats(int group) {
		return new String[][] { { "font", getSansSerifFont() } };
	}

	@Override
	public String[][] getGroupHeaderCellFormats(int group) {
		// Group 0 gets size 12. Every other group number, including negative ones, gets 10.
		if (group == 0) {
			return new String[][] { { "font-size", "12" } };
		} else {
			return new String[][] { { "font-size", "10" } };
		}
	}

	@Override
	public String[][] getGroupFooterRowFormats(int group) {
		// Returns an empty array, whereas the detail row and several cell getters return null.
		return new String[][] {};
	}

	@Override
	public String[][] getGroupFooterCellFormats(int group) {
		// The trailing comma adds no element, so four pairs are returned.
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "12" }, { "font-bold", "true" },
				{ "border-top", "2" }, };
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
		// Same pairs as the range header row except for font size 12 instead of 14.
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "12" }, { "font-bold", "true" },
				{ "font-color", "0xffffff" }, { "pattern", "1" }, { "pattern-fg", "0x000000" },
				{ "pattern-bg", "0x000000" } };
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
