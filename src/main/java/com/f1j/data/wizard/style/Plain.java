/*
 * Style that supplies no formatting at all. All twelve getters return null, including the group
 * getters, which ignore the group number. It therefore never returns the empty arrays that other
 * styles give for group footer rows. Callers of the Style getters must accept null for every
 * region when this style is chosen.
 */
package com.f1j.data.wizard.style;

import com.f1j.data.wizard.Style;
import com.f1j.data.wizard.WizardItem;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

public class Plain extends WizardItem implements Style {
	public Plain(RscBase rscbase, Group group) {
		super(rscbase, group, 1073741851, 1073741852);
	}

	@Override
	public String[][] getRangeHeaderRowFormats() {
		// Null here, whereas most other styles set a font and size for this region.
		return null;
	}

	@Override
	public String[][] getRangeHeaderCellFormats() {
		return null;
	}

	@Override
	public String[][] getRangeFooterRowFormats() {
		return null;
	}

	@Override
	public String[][] getRangeFooterCellFormats() {
		return null;
	}

	@Override
	public String[][] getGroupHeaderRowFormats(int group) {
		// The group number is ignored, so every level gets the same null result.
		return null;
	}

	@Override
	public String[][] getGroupHeaderCellFormats(int group) {
		return null;
	}

	@Override
	public String[][] getGroupFooterRowFormats(int group) {
		// Null rather than the empty array the other styles return for this region.
		return null;
	}

	@Override
	public String[][] getGroupFooterCellFormats(int group) {
		return null;
	}

	@Override
	public String[][] getDetailRowFormats() {
		return null;
	}

	@Override
	public String[][] getDetailCellFormats() {
		// Null even for detail cells, which every other style formats.
		return null;
	}

	@Override
	public String[][] getDetailHeaderRowFormats() {
		return null;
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
