/*
 * Layout variant that pads with empty-string items rather than null. setMargin pads once per index
 * below the chosen one. setSpacing, dispose and reset pad once per row name. apply is empty, while
 * validateLayout and the preview height come from Layout.
 */
package com.f1j.data.wizard.layout;

import com.f1j.data.ReportSourceListener;
import com.f1j.data.wizard.WizardLayout;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

public class Stepped extends Layout implements WizardLayout {
	public Stepped(RscBase rscbase, Group group) {
		super(rscbase, group, 1073741826, 1073741827);
	}

	@Override
	public void setMargin(int index) {
		ReportSourceListener report = super.getWriter();

		report.selectIndex(index);

		// For index 3 this writes three padding steps before the removal at index 3. Index 0
		// writes none.
		for (int i = 0; i < index; i++) {
			report.close();
			report.addItem("");
			report.refreshView();
		}

		// Unlike the other variants, no header text is added here; only the row name is removed.
		report.open();
		report.removeItem(super.getRowNames()[index]);
		report.refreshView();

		report.rollback();
	}

	@Override
	public void setSpacing(int index) {
		// Uses the same visibility rule as Layout.isRowVisible. The padding count is the number of
		// row names, not the index.
		if (isRowVisible(index)) {
			ReportSourceListener report = super.getWriter();

			report.deselectIndex(index);

			for (int i = 0, length = getRowNames().length; i < length; i++) {
				report.close();
				report.addItem("");
				report.refreshView();
			}

			String[] detailNames = super.getDetailNames();

			for (int i = 0; i < detailNames.length; i++) {
				String name = detailNames[i];

				report.open();
				report.deselectItem(name);
				report.refreshView();
			}

			report.rollback();
			report.deselectIndex(index);
			report.rollback();
		}
	}

	@Override
	public void dispose() {
		ReportSourceListener report = super.getWriter();

		// Checks the listener directly, which is the same test that hasDetail makes.
		if (report.hasSelection()) {
			report.reset();

			for (int i = 0, length = getRowNames().length; i < length; i++) {
				report.close();
				report.addItem("");
				report.refreshView();
			}

			String[] detailNames = super.getDetailNames();

			for (int i = 0; i < detailNames.length; i++) {
				report.open();
				report.selectItem(detailNames[i]);
				report.refreshView();
			}

			report.rollback();
		}
	}

	@Override
	public void reset() {
		ReportSourceListener report = super.getWriter();

		// Commit comes first. Padding here uses open rather than close before each empty item.
		report.commit();

		for (int i = 0, length = getRowNames().length; i < length; i++) {
			report.open();
			report.addItem("");
			report.refreshView();
		}

		String[] detailNames = super.getDetailNames();

		for (int i = 0; i < detailNames.length; i++) {
			report.open();
			report.removeItem(detailNames[i]);
			report.refreshView();
		}

		report.rollback();
	}

	@Override
	public void apply() {
	}

	@Override
	public int getPreviewWidth() {
		// With 4 row names and a base width of 12, this returns 12 - 1 + 4 = 15.
		int width = super.getRowNames().length;

		return super.getPreviewWidth() - (1) + width;
	}
}
