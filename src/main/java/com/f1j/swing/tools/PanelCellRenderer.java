package com.f1j.swing.tools;

import com.f1j.stdgui.tools.CellCallback;
import com.f1j.swing.common.Adapter;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders each cell with a fresh component from the combo, ignoring the list value, index and
 * selection.
 */
public class PanelCellRenderer implements ListCellRenderer {
	public PanelCellRenderer(PanelComboBox owner) {
		combo = owner;
	}

	public java.awt.Component getListCellRendererComponent(
		JList list,               // The JList we're painting.
		Object value,             // The value returned by list.getModel().getElementAt(index).
		int index,                // The cells index.
		boolean isSelected,       // True if the specified cell was selected.
		boolean cellHasFocus )    // True if the specified cell has the focus.
	{
		return combo.createRendererComponent(new CellAdapter());
	}

	public class CellAdapter extends Adapter implements CellCallback {
		public CellAdapter() {
			renderer = PanelCellRenderer.this;
		}

		/**
		 * Focus and enabled state come from the combo, not from the list cell.
		 */
		public boolean hasFocusState() {
			return getCombo(renderer).hasFocus();
		}

		public boolean isEnabledState() {
			return getCombo(renderer).isEnabled();
		}
		private final PanelCellRenderer renderer;
	}

	static PanelComboBox getCombo(PanelCellRenderer pcr) {
		return pcr.combo;
	}

	private final PanelComboBox combo;
}
