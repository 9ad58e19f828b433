package com.f1j.swing.tools;

import com.quavivan.paint.Palette;
import com.quavivan.util.Group;

/**
 * A colour chooser over the palette of the editable colours; no selection stands for the
 * automatic colour.
 */
public class ColorPaletteChooser extends ColorPalettePanel {
	private boolean autoEnabled = true;

	public ColorPaletteChooser(Group group, Palette palette) {
		// No margin, framed with the etched border.
		super(group, palette, 0, 0, true);
	}

	/** The grid of colours the chooser shows. */
	public ColorPaletteChooser getColorGrid() {
		return this;
	}

	public void setAutoEnabled(boolean autoEnabled) {
		this.autoEnabled = autoEnabled;
	}

	/** Whether the chooser offers the automatic colour (no colour index). */
	public boolean isAutoEnabled() {
		return autoEnabled;
	}

	public int getSelectedColorIndex() {
		// This is the palette index, not the cell's position in the grid.
		return getSelectedIndex();
	}

	public void setSelectedColorIndex(int index) {
		setSelectedIndex(index);
	}

	public void clearSelection() {
		// -1 matches no cell, so every cell gets the grey border.
		setSelectedIndex(-1);
	}
}
