package com.f1j.swing.tools;

import com.f1j.swing.common.Adapter;

/**
 * The grid of the extended fill patterns, codes 51 to 64.
 */
public class ExtendedPatternPanel extends BasicPatternPanel {
	public ExtendedPatternPanel(Adapter adapter) {
		// Starts at code 51 and holds 14 patterns, so codes 51 to 64.
		super(adapter, 51, 14);
	}
}
