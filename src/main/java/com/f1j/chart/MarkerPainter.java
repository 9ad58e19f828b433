package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;

/**
 * Lays out and paints series markers. A marker is laid out as a square around its point; paint
 * draws the shape of the style code (see MarkerFormat) inside that square, filled with the
 * background color and outlined with the foreground color (palette indices, -1 for none).
 */
public class MarkerPainter {
	/**
	 * Sets bounds to the square of the marker centred on (cx, cy). The size is in the painter's
	 * units; a positive maxSize caps it.
	 */
	public static void computeBounds(Painter painter, HitRect bounds, short style, int size, int cx, int cy, int maxSize) {
		// A maxSize of zero or below means no cap; the cap is applied before the size is halved,
		// so the capped square stays centred.
		if (maxSize > 0 && size > maxSize)
			size = maxSize;
		// Style 0 has no shape, so its square collapses to the point itself.
		if (style == 0)
			size = 0;
		// An odd size puts the spare unit past the centre: size 7 at cx 10 gives x 7 and width 7.
		int half = size / 2;
		bounds.set(cx - half, cy - half, size, size);
	}

	/**
	 * An empty marker: the bounds shrink to the point itself.
	 */
	public static void placeEmpty(HitRect bounds, int x, int y) {
		bounds.set(x, y, 0, 0);
	}

	private int foreColor = -1;
	private int backColor = -1;

	/**
	 * The colors draw uses for the next markers (palette indices, -1 for none).
	 */
	public void setColors(int foreColor, int backColor) {
		this.foreColor = foreColor;
		this.backColor = backColor;
	}

	/**
	 * Paints a marker laid out in bounds with the colors last set; size is the marker size the
	 * bounds were computed from, a size of 0 drawing nothing.
	 */
	public void draw(Painter painter, short style, HitRect bounds, int size) {
		// The size, not the bounds, decides here, so bounds from an earlier layout paint nothing
		// once size is 0.
		if (size > 0)
			paint(painter, bounds, style, this.foreColor, this.backColor);
	}

	/**
	 * A color below 0 skips the fill or the outline. Empty bounds and style codes not listed paint
	 * nothing.
	 */
	public void paint(Painter painter, HitRect bounds, short style, int foreColor, int backColor) {
		if (bounds.isEmpty())
			return;
		int x = bounds.x;
		int y = bounds.y;
		int w = bounds.width;
		int h = bounds.height;
		int cx = bounds.getCenterX();
		int cy = bounds.getCenterY();
		int right = bounds.getRight();
		int bottom = bounds.getBottom();
		boolean fill = backColor >= 0;
		boolean line = foreColor >= 0;
		if (fill)
			painter.setFillColor(1, backColor, backColor);
		if (line)
			painter.setLineColorIndex(foreColor);
		switch (style) {
			case 1: // square
				if (fill) painter.fillRect(x, y, w, h);
				if (line) painter.drawRect(x, y, w, h);
				break;
			case 2: // diamond
				// The vertices run top, right, bottom, left.
				polygon(painter, fill, line, new int[] {cx, right, cx, x}, new int[] {y, cy, bottom, cy});
				break;
			case 3: // triangle
				polygon(painter, fill, line, new int[] {cx, right, x}, new int[] {y, bottom, bottom});
				break;
			case 10: // down triangle
				polygon(painter, fill, line, new int[] {x, right, cx}, new int[] {y, y, bottom});
				break;
			// The line styles below have no area, so a fill color is set but nothing is filled.
			case 4: // x
				if (line) {
					painter.lineTo(x, y, right, bottom);
					painter.lineTo(x, bottom, right, y);
				}
				break;
			case 5: // star: x with a vertical bar
				if (line) {
					painter.lineTo(x, y, right, bottom);
					painter.lineTo(x, bottom, right, y);
					painter.lineTo(cx, y, cx, bottom);
				}
				break;
			case 6: // dow jones close: tick to the right
				if (line) painter.lineTo(cx, cy, right, cy);
				break;
			case 11: // dow jones open: tick to the left
				if (line) painter.lineTo(x, cy, cx, cy);
				break;
			case 7: // standard deviation: horizontal bar
				if (line) painter.lineTo(x, cy, right, cy);
				break;
			case 8: // circle
				if (fill) painter.fillOval(x, y, w, h);
				// drawOval is the painter's clip call, so the outline is drawn as a polyline.
				if (line) outlineOval(painter, cx, cy, w / 2.0, h / 2.0);
				break;
			case 9: // plus
				if (line) {
					painter.lineTo(x, cy, right, cy);
					painter.lineTo(cx, y, cx, bottom);
				}
				break;
		}
	}

	/**
	 * The outline of the ellipse round (cx, cy) with the given radii, as a closed polyline of 24
	 * segments.
	 */
	private static void outlineOval(Painter painter, int cx, int cy, double rx, double ry) {
		// The loop runs to n inclusive, so the last point, at 2π, repeats the first and closes the
		// outline.
		int n = 24;
		int[] xs = new int[n + 1];
		int[] ys = new int[n + 1];
		for (int i = 0; i <= n; i++) {
			double angle = 2 * Math.PI * i / n;
			xs[i] = cx + (int) Math.round(rx * Math.cos(angle));
			ys[i] = cy + (int) Math.round(ry * Math.sin(angle));
		}
		painter.drawPolyline(xs, ys, n + 1);
	}

	/**
	 * The fill takes the open vertex list. The outline repeats the first vertex at the end so the
	 * polyline returns to its start.
	 */
	private static void polygon(Painter painter, boolean fill, boolean line, int[] xs, int[] ys) {
		if (fill)
			painter.fillPolygon(xs, ys, xs.length);
		if (line) {
			int[] cx = new int[xs.length + 1];
			int[] cy = new int[ys.length + 1];
			System.arraycopy(xs, 0, cx, 0, xs.length);
			System.arraycopy(ys, 0, cy, 0, ys.length);
			cx[xs.length] = xs[0];
			cy[ys.length] = ys[0];
			painter.drawPolyline(cx, cy, cx.length);
		}
	}
}
