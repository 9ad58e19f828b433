/*
 * Style that returns formatting as key/value string pairs for each report region, using bold
 * sans-serif text at sizes 14, 12 and 10 with top and bottom cell borders. No colours or patterns
 * are set. Detail cells are the only region that uses the serif font. Group header cells vary with
 * the group number, and each non-null result is a new array on every call.
 */
package com.f1j.data.wizard.style;

import com.f1j.data.wizard.Style;
import com.f1j.data.wizard.WizardItem;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

public class Bold extends WizardItem implements Style {
	public Bold(RscBase rscbase, Group group) {
		super(rscbase, group, 1073741839, 1073741840);
	}

	@Override
	public String[][] getRangeHeaderRowFormats() {
		// The trailing comma adds no element, so three pairs are returned.
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "14" }, { "font-bold", "true" }, };
	}

	@Override
	public String[][] getRangeHeaderCellFormats() {
		// The same border pairs are returned by getDetailHeaderCellFormats.
		return new String[][] { { "border-top", "1" },
				{ "border-bottom", "6" }, };
	}

	@Override
	public String[][] getRangeFooterRowFormats() {
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "14" }, { "font-bold", "true" } };
	}

	@Override
	public String[][] getRangeFooterCellFormats() {
		return new String[][] { { "border-top", "1" }, };
	}

	@Override
	public String[][] getGroupHeaderRowFormats(int group) {
		return new String[][] { { "font", getSansSerifFont() }, };
	}

	@Override
	public String[][] getGroupHeaderCellFormats(int group) {
		// Three tiers: group 0 is size 12 bold, group 1 is size 10 bold, and any other number,
		// including negative ones, is size 10 with no bold entry.
		if (group == 0) {
			return new String[][] { { "font-size", "12" }, { "font-bold", "true" }, };
		} else if (group == 1) {
			return new String[][] { { "font-size", "10" }, { "font-bold", "true" }, };
		} else {
			return new String[][] { { "font-size", "10" }, };
		}
	}

	@Override
	public String[][] getGroupFooterRowFormats(int group) {
		// Returns an empty array rather than null, unlike the detail row and detail footer
		// getters.
		return new String[][] {};
	}

	@Override
	public String[][] getGroupFooterCellFormats(int group) {
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "12" }, { "font-bold", "true" },
				{ "border-top", "1" }, };
	}

	@Override
	public String[][] getDetailRowFormats() {
		return null;
	}

	@Override
	public String[][] getDetailCellFormats() {
		// The only region that sets font-bold explicitly to false.
		return new String[][] { { "font", getSerifFont() }, { "font-size", "10" }, { "font-bold", "false" } };
	}

	@Override
	public String[][] getDetailHeaderRowFormats() {
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "12" }, { "font-bold", "true" },
		};
	}

	@Override
	public String[][] getDetailHeaderCellFormats() {
		return new String[][] { { "border-top", "1" },
				{ "border-bottom", "6" }, };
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
