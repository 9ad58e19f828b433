/*
 * Layout variant that leaves validateLayout empty and writes one header-and-row edit per setMargin
 * call. Its preview size comes from the name arrays cached by Layout.
 */
package com.f1j.data.wizard.layout;

import com.f1j.data.ReportSourceListener;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

public class AlignLeft extends Layout {
	public AlignLeft(RscBase rscbase, Group group) {
		super(rscbase, group, 1073741832, 1073741833);
	}

	@Override
	public void validateLayout() {
	}

	@Override
	public void setMargin(int index) {
		ReportSourceListener report = super.getWriter();

		report.selectIndex(index);

		// A single open, addItem, removeItem, refreshView sequence for the chosen index. The index
		// must be valid in both the header and row name arrays.
		report.open();
		report.addItem(super.getHeaderNames()[index] + " ");
		report.removeItem(super.getRowNames()[index]);
		report.refreshView();

		report.rollback();
	}

	@Override
	public int getPreviewWidth() {
		int columns = super.getRowNames().length;

		// With 3 row names and a base width of 10, this returns 10 - 1 + 3 = 12.
		return super.getPreviewWidth() - (1) + columns;
	}

	@Override
	public int getPreviewHeight() {
		int rows = super.getDetailNames().length;

		// Never below 1, even when there are no detail names.
		return Math.max(rows, 1);
	}
}
