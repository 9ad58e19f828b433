package com.f1j.swing.tools;

import com.f1j.swing.common.Adapter;

/**
 * The grid of the image fills, from code 65; the images are drawn in their own colours.
 */
public class ImagePatternPanel extends BasicPatternPanel {
	public ImagePatternPanel(Adapter adapter) {
		// Codes are counted from 65; the 8 goes to BasicPatternPanel as it stands.
		super(adapter, 65, 8);
	}
}
