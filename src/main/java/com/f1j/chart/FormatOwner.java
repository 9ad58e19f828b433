package com.f1j.chart;

import com.quavivan.paint.PaletteProvider;
import com.quavivan.util.Group;

/**
 * Owner of the sub-formats of a chart format: supplies the palette their colors resolve in and
 * the group whose lock guards them.
 */
public interface FormatOwner extends PaletteProvider {
	/**
	 * Sub-formats take their lock from this group.
	 */
	Group getGroup();
}
