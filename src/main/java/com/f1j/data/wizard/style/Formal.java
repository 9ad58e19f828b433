/*
 * Style that returns formatting as key/value string pairs for each report region, using the serif
 * font throughout. Only range rows and detail header rows are bold, and there is no italic or
 * colour. Group header sizes depend on the group number, and each non-null result is a new array
 * on every call.
 */
package com.f1j.data.wizard.style;

import com.f1j.data.wizard.Style;
import com.f1j.data.wizard.WizardItem;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

public class Formal extends WizardItem implements Style {
	public Formal(RscBase rscbase, Group group) {
		super(rscbase, group, 1073741847, 1073741848);
	}

	@Override
	public String[][] getRangeHeaderRowFormats() {
		// Range header and footer rows return identical pairs.
		return new String[][] { { "font", getSerifFont() }, { "font-size", "14" }, { "font-bold", "true" },
		};
	}

	@Override
	public String[][] getRangeHeaderCellFormats() {
		return new String[][] { { "border-bottom", "1" },
		};
	}

	@Override
	public String[][] getRangeFooterRowFormats() {
		return new String[][] { { "font", getSerifFont() }, { "font-size", "14" }, { "font-bold", "true" },
		};
	}

	@Override
	public String[][] getRangeFooterCellFormats() {
		return new String[][] { { "border-top", "1" },
		};
	}

	@Override
	public String[][] getGroupHeaderRowFormats(int group) {
		return new String[][] { { "font", getSerifFont() },
		};
	}

	@Override
	public String[][] getGroupHeaderCellFormats(int group) {
		// Group 0 gets size 12. Every other number, including negative ones, gets 10.
		if (group == 0) {
			return new String[][] { { "font-size", "12" }, };
		} else {
			return new String[][] { { "font-size", "10" },
			};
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
		// Group footers get a top border at size 10 and are not bold.
		return new String[][] { { "font", getSerifFont() }, { "font-size", "10" }, { "border-top", "1" },
		};
	}

	@Override
	public String[][] getDetailRowFormats() {
		return null;
	}

	@Override
	public String[][] getDetailCellFormats() {
		return new String[][] { { "font", getSerifFont() }, { "font-size", "10" } };
	}

	@Override
	public String[][] getDetailHeaderRowFormats() {
		return new String[][] { { "font", getSerifFont() },
				{ "font-size", "12" }, { "font-bold", "true" }, };
	}

	@Override
	public String[][] getDetailHeaderCellFormats() {
		// Bottom border only, matching the range header cells.
		return new String[][] { { "border-bottom", "1" },
		};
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
