package com.f1j.swing.ui.drawing;

import com.f1j.swing.engine.drawing.DrawingPanel;

/**
 * The options of the shapes selected in a drawing panel; the designer's Format Object command
 * opens it for the sheet.
 */
public class ShapePropertiesDialog extends OptionsDialog {
	public ShapePropertiesDialog(DrawingPanel panel) {
		// Edits the format of all the selected shapes at once.
		super(panel, panel.getDrawingDrawing().getSelectedShapes().getFormat(), 1073741824);
	}
}
