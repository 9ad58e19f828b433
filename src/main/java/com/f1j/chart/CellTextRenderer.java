package com.f1j.chart;

import com.quavivan.drawing.DrawObject;
import com.quavivan.paint.Painter;
import com.quavivan.paint.TextExtent;
import com.quavivan.util.Obj;

/**
 * Measures the text of a chart's text items (text boxes and labels) with a painter: the width
 * of the widest line and the height of all lines.
 */
public class CellTextRenderer extends Obj {
	public void measureText(Painter painter, DrawObject item, TextExtent extent) {
		String text = item.getText2();
		// Null or empty text measures 0 by 0, not one empty line.
		if (text == null || text.length() == 0) {
			extent.set(0, 0);
			return;
		}
		int width = 0;
		int lines = 0;
		int start = 0;
		// The <= counts the empty line after a trailing newline: "a\n" measures as two lines.
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			width = Math.max(width, painter.measureString(text.substring(start, end)));
			lines++;
			start = end + 1;
		}
		extent.set(width, lines * painter.getLineHeight());
	}
}
