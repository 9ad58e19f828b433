/*
 * Layout variant that writes a right-aligned header-and-row edit per setMargin call and leaves
 * validateLayout empty. Its preview size comes from the name arrays cached by Layout.
 */
package com.f1j.data.wizard.layout;

import com.f1j.data.ReportSourceListener;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

public class AlignRight extends Layout {
	public AlignRight(RscBase rscbase, Group group) {
		super(rscbase, group, 1073741834, 1073741835);
	}

	@Override
	public void validateLayout() {
	}

	@Override
	public void setMargin(int index) {
		ReportSourceListener report = super.getWriter();

		report.selectIndex(index);

		report.open();
		report.addItem(super.getHeaderNames()[index] + " ");
		// This is the only step that differs from AlignLeft. It sets horizontal alignment to right
		// after the header text is added and before the row name is removed.
		report.setEntry("alignment-horizontal", "right");
		report.removeItem(super.getRowNames()[index]);
		report.refreshView();

		report.rollback();
	}

	@Override
	public int getPreviewWidth() {
		int columns = super.getRowNames().length;

		// With 2 row names and a base width of 8, this returns 8 - 1 + 2 = 9.
		return super.getPreviewWidth() - (1) + columns;
	}

	@Override
	public int getPreviewHeight() {
		int rows = super.getDetailNames().length;

		// Clamped to at least 1 when there are no detail names.
		return Math.max(rows, 1);
	}
}
