/*
 * Base wizard layout. It holds one ReportSourceListener and four name arrays read lazily from it,
 * and writes them back through repeated open, add/select/remove, refreshView steps that end in a
 * single rollback. The constructor passes null to initialize, so initialize must be called again
 * with a real listener before any getter or non-empty method runs, since those dereference writer.
 * Subclasses override the edit methods and adjust the preview size computed here.
 */
package com.f1j.data.wizard.layout;

import com.f1j.data.ReportSourceListener;
import com.f1j.data.wizard.WizardItem;
import com.f1j.data.wizard.WizardLayout;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

public class Layout extends WizardItem implements WizardLayout {
	/**
	 * Caches filled on first use from writer. initialize resets them to null so that a new
	 * listener is read afresh.
	 */
	private String[] rowNames = null;
	private String[] detailNames = null;
	private String[] footerNames = null;
	private String[] headerNames = null;
	private ReportSourceListener writer;

	public Layout(RscBase rscbase, Group group, int name, int icon) {
		super(rscbase, group, name, icon);

		initialize(null);
	}

	@Override
	public void initialize(ReportSourceListener report) {
		writer = report;
		rowNames = null;
		detailNames = null;
		footerNames = null;
		headerNames = null;
	}

	protected String[] getRowNames() {
		if (rowNames == null) {
			rowNames = writer.getKeys();
		}

		return rowNames;
	}

	protected String[] getHeaderNames() {
		if (headerNames == null) {
			headerNames = writer.getValues();
		}

		return headerNames;
	}

	protected String[] getDetailNames() {
		if (detailNames == null) {
			detailNames = writer.getTypes();
		}

		return detailNames;
	}

	protected String[] getFooterNames() {
		if (footerNames == null) {
			footerNames = writer.getLabels();
		}

		return footerNames;
	}

	protected ReportSourceListener getWriter() {
		return writer;
	}

	@Override
	public void validateLayout() {
		// Headers are written first, then footers. Each name is its own open/addItem/refreshView
		// step, followed by one rollback at the end.
		String[] headerNames = getHeaderNames();

		writer.clearSelection();

		for (int i = 0; i < headerNames.length; i++) {
			writer.open();
			writer.addItem(headerNames[i]);
			writer.refreshView();
		}

		String[] footerNames = getFooterNames();

		for (int i = 0; i < footerNames.length; i++) {
			writer.open();
			writer.addItem(footerNames[i]);
			writer.refreshView();
		}

		writer.rollback();
	}

	protected boolean hasDetail() {
		return writer.hasSelection();
	}

	@Override
	public void dispose() {
		// Does nothing unless the listener reports a selection. When it does, the listener is
		// reset and then every detail name is selected.
		if (hasDetail()) {
			writer.reset();

			String[] detailNames = getDetailNames();

			for (int i = 0; i < detailNames.length; i++) {
				writer.open();
				writer.selectItem(detailNames[i]);
				writer.refreshView();
			}

			writer.rollback();
		}
	}

	@Override
	public void setMargin(int index) {
	}

	protected boolean isRowVisible(int index) {
		// True only with a selection. If the listener is not empty, the index must also be below
		// the header count minus two: with 5 header names, only indexes 0 to 2 pass.
		return writer.hasSelection() && (writer.isEmpty() || (!writer.isEmpty() && index < (getHeaderNames().length - 2)));
	}

	@Override
	public void setSpacing(int index) {
		// Skipped entirely for rows that isRowVisible rejects.
		if (isRowVisible(index)) {
			String[] detailNames = getDetailNames();

			writer.deselectIndex(index);

			for (int i = 0; i < detailNames.length; i++) {
				writer.open();
				writer.deselectItem(detailNames[i]);
				writer.refreshView();
			}

			writer.rollback();
			writer.deselectIndex(index);
			writer.rollback();
		}
	}

	@Override
	public void reset() {
		String[] detailNames = getDetailNames();

		// Commit comes before the loop, so the detail-name removals are written after it and
		// before the closing rollback.
		writer.commit();

		for (int i = 0; i < detailNames.length; i++) {
			writer.open();
			writer.removeItem(detailNames[i]);
			writer.refreshView();
		}

		writer.rollback();
	}

	@Override
	public void apply() {
		String[] footerNames = getFooterNames();

		// The filter is cleared before the footer names are re-added.
		writer.clearFilter();

		for (int i = 0; i < footerNames.length; i++) {
			writer.open();
			writer.addItem(footerNames[i]);
			writer.refreshView();
		}

		writer.rollback();
	}

	@Override
	public void refresh() {
	}

	@Override
	public int getPreviewWidth() {
		int width = 0;
		// One extra column when the listener has a selection.
		int extra = hasDetail() ? 1 : 0;

		for (int i = 0, length = getRowNames().length; i < length; i++) {
			boolean visible = isRowVisible(i);

			// Each visible row adds 2. For example, 4 rows all visible with a selection gives 3 +
			// 8 + 1 = 12.
			width += visible ? 2 : 0;
		}

		return 3 + width + extra;
	}

	@Override
	public int getPreviewHeight() {
		// Header count plus footer count. This is 0 when both arrays are empty.
		return getHeaderNames().length + getFooterNames().length;
	}
}
