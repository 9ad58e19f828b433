package com.f1j.swing.ui.drawing;

import com.f1j.swing.engine.drawing.DrawingPanel;
import com.quavivan.util.FormatBase;

/**
 * The options of the selected shapes, opened from the format combo of a drawing tool bar for
 * one part (fill, line) of their format.
 */
public class FormatDialog extends OptionsDialog {
	public FormatDialog(DrawingPanel panel, FormatBase format) {
		// The dialog edits the format of the whole shape selection.
		super(panel, panel.getDrawingDrawing().getSelectedShapes().getFormat(), 1073741825);
	}
}
