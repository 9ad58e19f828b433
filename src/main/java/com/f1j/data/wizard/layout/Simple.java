/*
 * Layout variant whose only working behaviour is reset. Every other edit hook is empty, so callers
 * get no output from them. The preview width is fixed at 1, while the height stays the inherited
 * header-plus-footer count.
 */
package com.f1j.data.wizard.layout;

import com.f1j.data.ReportSourceListener;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

public class Simple extends Layout {
	public Simple(RscBase rscbase, Group group) {
		super(rscbase, group, 1073741824, 1073741825);
	}

	@Override
	public void setSpacing(int index) {
	}

	@Override
	public void setMargin(int index) {
	}

	@Override
	public void validateLayout() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void apply() {
	}

	@Override
	public void reset() {
		ReportSourceListener report = super.getWriter();

		String[] rowNames = super.getRowNames();

		// Commits first, then removes every row name and then every detail name, each in its own
		// open/removeItem/refreshView step. A single rollback ends the sequence.
		report.commit();

		for (int i = 0; i < rowNames.length; i++) {
			report.open();
			report.removeItem(rowNames[i]);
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
	public void refresh() {
	}

	@Override
	public int getPreviewWidth() {
		// Constant, independent of how many row names the listener supplies.
		return 1;
	}
}
