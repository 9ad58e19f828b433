/*
 * Style that returns formatting as key/value string pairs for each report region, using sans-serif
 * text. Only detail header rows set bold. Range headers get a bottom border and range footers a
 * top border. Group header sizes depend on the group number, and each non-null result is a new
 * array on every call.
 */
package com.f1j.data.wizard.style;

import com.f1j.data.wizard.Style;
import com.f1j.data.wizard.WizardItem;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

public class Casual extends WizardItem implements Style {
	public Casual(RscBase rscbase, Group group) {
		super(rscbase, group, 1073741843, 1073741844);
	}

	@Override
	public String[][] getRangeHeaderRowFormats() {
		// No bold entry here, unlike most other styles' range headers.
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "14" }, };
	}

	@Override
	public String[][] getRangeHeaderCellFormats() {
		return new String[][] { { "border-bottom", "1" },
		};
	}

	@Override
	public String[][] getRangeFooterRowFormats() {
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "14" }, };
	}

	@Override
	public String[][] getRangeFooterCellFormats() {
		return new String[][] { { "border-top", "1" },
		};
	}

	@Override
	public String[][] getGroupHeaderRowFormats(int group) {
		return new String[][] { { "font", getSansSerifFont() }, };
	}

	@Override
	public String[][] getGroupHeaderCellFormats(int group) {
		// Group 0 gets size 12. Every other number, including negative ones, gets 10.
		if (group == 0) {
			return new String[][] { { "font-size", "12" }, };
		} else {
			return new String[][] { { "font-size", "10" }, };
		}
	}

	@Override
	public String[][] getGroupFooterRowFormats(int group) {
		// Returns an empty array rather than null, unlike the detail row getter.
		return new String[][] {};
	}

	@Override
	public String[][] getGroupFooterCellFormats(int group) {
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "10" }, { "border-top", "1" },
		};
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
		// The only bold region in this style.
		return new String[][] { { "font", getSansSerifFont() }, { "font-size", "12" }, { "font-bold", "true" } };
	}

	@Override
	public String[][] getDetailHeaderCellFormats() {
		// Detail headers get both top and bottom borders, while range headers get only a bottom
		// border.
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
