package com.f1j.swing.ui.drawing;

import com.f1j.chart.FillFormat;
import com.f1j.stdgui.ui.drawing.Resources;
import com.f1j.swing.tools.BasicPatternPanel;
import com.f1j.swing.tools.ColorPaletteChooser;
import com.f1j.swing.tools.Dialog;
import com.f1j.swing.tools.ListenerScope;
import com.quavivan.drawing.DrawingContext;
import com.quavivan.paint.FillFormatImpl;
import com.quavivan.util.ControlSpec;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

/**
 * Pattern fill dialog of a chart fill: a grid of the fill patterns drawn in the chosen foreground
 * and background colours. OK gives the fill the pattern and colours chosen; cancel leaves it as
 * it was.
 */
public class FillPatternDialog extends Dialog {
	/** The pattern code of the first cell of the grid; the file formats' patterns start at 2. */
	private static final int FIRST_PATTERN = 2;

	private final FillFormat fillFormat;
	private final DrawingContext drawing;
	private BasicPatternPanel patternPanel;
	private ColorPaletteChooser foreChooser;
	private ColorPaletteChooser backChooser;

	/**
	 * @param page    the page opening the dialog, whose adapter paints the patterns
	 * @param drawing the drawing the fill belongs to, which gives the group and palette
	 * @param fillFormat the fill edited
	 */
	public FillPatternDialog(ListenerScope page, DrawingContext drawing, FillFormat fillFormat) {
		super(page, page.getAdapter(), drawing.getGroup(), Resources.lockAndGetResources(drawing.getGroup()), true,
				1073741830, 0);
		this.drawing = drawing;
		this.fillFormat = fillFormat;
	}

	public JComponent createCustomControl(ControlSpec spec) {
		switch (spec.id) {
		case 1073872897:
			patternPanel = new BasicPatternPanel(getAdapter(), true);
			return patternPanel;
		case 1073872898:
			foreChooser = new ColorPaletteChooser(getGroup(), drawing.getPalette());
			// With auto turned off, every choice is a palette index.
			foreChooser.setAutoEnabled(false);
			foreChooser.setActionListener(this, "fore");
			return foreChooser;
		case 1073872899:
			backChooser = new ColorPaletteChooser(getGroup(), drawing.getPalette());
			backChooser.setAutoEnabled(false);
			backChooser.setActionListener(this, "back");
			return backChooser;
		}
		return super.createCustomControl(spec);
	}

	/** Fills the grid and the colour choosers from the fill. */
	public void populate() {
		int fore = fillFormat.getForeColorIndex();
		// The fill must be a FillFormatImpl, because the back colour is read and written only
		// through that class.
		int back = ((FillFormatImpl) fillFormat).getBackColorIndex();
		foreChooser.setSelectedColorIndex(fore);
		backChooser.setSelectedColorIndex(back);
		patternPanel.setColorIndices(fore, back);
		// A solid fill shows no cell selected (-1). Pattern code 2 is cell 0, so code 5 is cell 3.
		com.quavivan.paint.FillFormat.Pattern pattern = fillFormat.isSolid() ? null : fillFormat.getPattern();
		patternPanel.selectPattern(pattern == null ? -1 : pattern.getCode() - FIRST_PATTERN);
	}

	/** A colour chosen is shown in the pattern grid at once. */
	public void actionPerformed(ActionEvent e) {
		// A negative index means no colour was chosen, and the grid keeps its colour.
		if (e.getSource() == foreChooser && foreChooser.getSelectedColorIndex() >= 0)
			patternPanel.setFgIndex(foreChooser.getSelectedColorIndex());
		else if (e.getSource() == backChooser && backChooser.getSelectedColorIndex() >= 0)
			patternPanel.setBgIndex(backChooser.getSelectedColorIndex());
		super.actionPerformed(e);
	}

	/**
	 * Gives the fill the pattern and colours chosen; with no pattern chosen the fill becomes solid
	 * in the foreground colour.
	 */
	public void set() throws Throwable {
		// A colour that was not chosen keeps the fill's current one.
		int fore = foreChooser.getSelectedColorIndex() >= 0 ? foreChooser.getSelectedColorIndex() : fillFormat.getForeColorIndex();
		int back = backChooser.getSelectedColorIndex() >= 0 ? backChooser.getSelectedColorIndex()
				: ((FillFormatImpl) fillFormat).getBackColorIndex();
		int selected = patternPanel.getSelectedPattern();
		// The fill is made visible whatever is chosen.
		fillFormat.setVisible(true);
		if (selected < 0) {
			// The back colour is not used for a solid fill.
			fillFormat.setSolid();
			fillFormat.setForeColorIndex(fore);
		} else {
			((FillFormatImpl) fillFormat).setFillCodeWithColors((short) (FIRST_PATTERN + selected), fore, back);
		}
	}
}
