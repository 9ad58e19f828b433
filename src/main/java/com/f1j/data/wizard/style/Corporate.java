/*
 * Style that returns formatting as key/value string pairs for each report region, using the serif
 * font throughout. Range rows, group header rows and group footer cells are set bold and italic.
 * Detail headers are bold without italic, and cells get single top or bottom borders. Each
 * non-null result is a new array on every call.
 */
package com.f1j.data.wizard.style;

import com.f1j.data.wizard.Style;
import com.f1j.data.wizard.WizardItem;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

public class Corporate extends WizardItem implements Style {
	public Corporate(RscBase rscbase, Group group) {
		super(rscbase, group, 1073741845, 1073741846);
	}

	@Override
	public String[][] getRangeHeaderRowFormats() {
		// Range header and footer rows return identical pairs.
		return new String[][] { { "font", getSerifFont() }, { "font-bold", "true" }, { "font-italic", "true" },
				{ "font-size", "14" }, };
	}

	@Override
	public String[][] getRangeHeaderCellFormats() {
		return new String[][] { { "border-bottom", "1" },
		};
	}

	@Override
	public String[][] getRangeFooterRowFormats() {
		return new String[][] { { "font", getSerifFont() }, { "font-bold", "true" }, { "font-italic", "true" },
				{ "font-size", "14" }, };
	}

	@Override
	public String[][] getRangeFooterCellFormats() {
		return new String[][] { { "border-top", "1" },
		};
	}

	@Override
	public String[][] getGroupHeaderRowFormats(int group) {
		// Every group gets bold italic serif. The size is set separately by
		// getGroupHeaderCellFormats.
		return new String[][] { { "font", getSerifFont() },
				{ "font-italic", "true" },
				{ "font-bold", "true" },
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
		// Returns an empty array rather than null, unlike the detail row getter.
		return new String[][] {};
	}

	@Override
	public String[][] getGroupFooterCellFormats(int group) {
		return new String[][] { { "font", getSerifFont() }, { "font-size", "10" }, { "font-italic", "true" },
				{ "font-bold", "true" }, { "border-top", "1" },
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
		return new String[][] { { "font", getSerifFont() }, { "font-size", "12" }, { "font-bold", "true" } };
	}

	@Override
	public String[][] getDetailHeaderCellFormats() {
		// Bottom border only, unlike the top-and-bottom border pair used in some other styles.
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
