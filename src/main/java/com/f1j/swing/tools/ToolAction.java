package com.f1j.swing.tools;

import com.quavivan.util.NumberFormat;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The number format chooser of a dialog: the value formats of the categories given (one array of
 * format codes per category; the bits of type say which categories are offered), in the order of
 * the book's value format table, and a box linking the format to the source data.
 */
public class ToolAction extends JPanel {
	private final JList formatList;
	private final JCheckBox linkedBox;
	private final int[] formatIndexes;

	public ToolAction(ToolHost host, int type, Object[] args) {
		super(new BorderLayout());
		java.util.List codes = new java.util.ArrayList();
		java.util.List indexes = new java.util.ArrayList();
		int index = 0;
		for (int category = 0; args != null && category < args.length; category++) {
			Object[] formats = (Object[]) args[category];
			for (int i = 0; formats != null && i < formats.length; i++, index++) {
				if ((type & (1 << category)) != 0) {
					codes.add(formats[i]);
					indexes.add(Integer.valueOf(index));
				}
			}
		}
		formatIndexes = new int[indexes.size()];
		for (int i = 0; i < formatIndexes.length; i++) {
			formatIndexes[i] = ((Integer) indexes.get(i)).intValue();
		}
		formatList = new JList(codes.toArray());
		formatList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		formatList.addListSelectionListener(host);
		add(new JScrollPane(formatList), BorderLayout.CENTER);
		linkedBox = new JCheckBox();
		linkedBox.setVisible(false);
		linkedBox.addActionListener(e -> formatList.setEnabled(!linkedBox.isSelected()));
		add(linkedBox, BorderLayout.SOUTH);
	}

	/** Selects the entry of the format's value format. */
	public void loadFormat(NumberFormat format) {
		int index = format.getFormatIndex();
		formatList.clearSelection();
		for (int i = 0; i < formatIndexes.length; i++) {
			if (formatIndexes[i] == index) {
				formatList.setSelectedIndex(i);
				formatList.ensureIndexIsVisible(i);
				break;
			}
		}
	}

	/** Gives the format the selected value format; with nothing selected it is left as it is. */
	public void storeFormat(NumberFormat format) {
		int selected = formatList.getSelectedIndex();
		if (selected >= 0) {
			format.setFormatIndex(formatIndexes[selected]);
		}
	}

	public boolean isLinked() {
		return linkedBox.isSelected();
	}

	/** Ticks the link box, which is shown from then on; a linked format cannot be chosen. */
	public void setLinked(boolean linked) {
		linkedBox.setVisible(true);
		linkedBox.setSelected(linked);
		formatList.setEnabled(!linked);
	}

	public void setAvailable(boolean available) {
		formatList.setEnabled(available && !linkedBox.isSelected());
		linkedBox.setEnabled(available);
	}
}
