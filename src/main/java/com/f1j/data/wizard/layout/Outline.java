/*
 * Layout variant that pads the output with extra addItem steps before its real edits. setMargin
 * pads once per index below the chosen one. dispose pads once per header name. apply, reset and
 * setSpacing pad once per row name. validateLayout is empty here, and the preview width adds one
 * column per row name to the base width minus one.
 */
package com.f1j.data.wizard.layout;

import com.f1j.data.ReportSourceListener;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

public class Outline extends Layout {
	public Outline(RscBase rscbase, Group group) {
		super(rscbase, group, 1073741830, 1073741831);
	}

	@Override
	public void validateLayout() {
	}

	@Override
	public void dispose() {
		ReportSourceListener report = super.getWriter();

		// The whole method is skipped without a selection, as in Layout.dispose.
		if (hasDetail()) {
			report.reset();

			// One null item per header name, written before the detail names are selected again.
			for (int i = 0, length = getHeaderNames().length; i < length; i++) {
				report.close();
				report.addItem(null);
				report.refreshView();
			}

			String[] detailNames = getDetailNames();

			for (int i = 0; i < detailNames.length; i++) {
				report.open();
				report.selectItem(detailNames[i]);
				report.refreshView();
			}

			report.rollback();
		}
	}

	@Override
	public void setMargin(int index) {
		ReportSourceListener report = super.getWriter();

		report.selectIndex(index);

		// For index 2 this writes two padding steps before the edit at index 2. Index 0 writes
		// none.
		for (int i = 0; i < index; i++) {
			report.close();
			report.addItem(null);
			report.refreshView();
		}

		report.open();
		// The header text gets a trailing space, and the row name at the same index is removed in
		// the same step.
		report.addItem(super.getHeaderNames()[index] + " ");
		report.removeItem(super.getRowNames()[index]);
		report.refreshView();

		report.rollback();
	}

	@Override
	public void setSpacing(int index) {
		// Uses the same visibility rule as Layout.isRowVisible.
		if (isRowVisible(index)) {
			ReportSourceListener report = super.getWriter();

			report.deselectIndex(index);

			// This path pads with empty strings rather than null, once per row name.
			for (int i = 0, length = getRowNames().length; i < length; i++) {
				report.close();
				report.addItem("");
				report.refreshView();
			}

			String[] detailNames = getDetailNames();

			for (int i = 0; i < detailNames.length; i++) {
				report.open();
				report.deselectItem(detailNames[i]);
				report.refreshView();
			}

			report.rollback();
			report.deselectIndex(index);
			report.rollback();
		}
	}

	@Override
	public void reset() {
		ReportSourceListener report = super.getWriter();

		// Commit first, then one null item per row name, then removal of each detail name, and a
		// single rollback at the end.
		report.commit();

		for (int i = 0, length = getRowNames().length; i < length; i++) {
			report.open();
			report.addItem(null);
			report.refreshView();
		}

		String[] detailNames = getDetailNames();

		for (int i = 0; i < detailNames.length; i++) {
			report.open();
			report.removeItem(detailNames[i]);
			report.refreshView();
		}

		report.rollback();
	}

	@Override
	public void apply() {
		ReportSourceListener report = super.getWriter();

		report.clearFilter();

		// One padding step per row name, written before the footer names are re-added.
		for (int i = 0, length = getRowNames().length; i < length; i++) {
			report.close();
			report.addItem(null);
			report.refreshView();
		}

		String[] footerNames = getFooterNames();

		for (int i = 0; i < footerNames.length; i++) {
			report.open();
			report.addItem(footerNames[i]);
			report.refreshView();
		}

		report.rollback();
	}

	@Override
	public int getPreviewWidth() {
		int columns = super.getRowNames().length;

		// With 3 row names and a base width of 12, this returns 12 - 1 + 3 = 14.
		return super.getPreviewWidth() - (1) + columns;
	}
}
