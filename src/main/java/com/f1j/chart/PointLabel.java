package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.util.TextBuffer;

/**
 * The laid-out data label of one plotted point: the label's box in pixels, placed next to the
 * point's marker, centred on an area, out along a radar axis or around a bubble. A point whose
 * labels show nothing gets an empty box at the point.
 */
public class PointLabel extends HitRect {
	ChartModel2 model;
	ChartSeriesItem item;
	private final TextBuffer text = new TextBuffer();

	PointLabel(ChartModel2 model, ChartSeriesItem item) {
		this.model = model;
		this.item = item;
	}

	/**
	 * The label's text: what the user typed for the point or its series, else the point's value
	 * when the labels show content; null when the point shows no label.
	 */
	String getText() {
		DataPoint point = this.item.point;
		if (point == null) {
			return null;
		}
		// The point's own label text wins over the series' text; the series' text is used only
		// when the point's own is empty.
		DataLabelFormatState own = point.axis.getLabelText();
		DataLabelFormatState shared = point.series.axis.getLabelText();
		// When neither the point's nor the series' labels have content, the point shows no label,
		// even if text was typed for it.
		if (!point.axis.hasLabelContent() && !point.series.axis.hasLabelContent()) {
			return null;
		}
		if (!own.isEmpty()) {
			return own.getValue();
		}
		if (!shared.isEmpty()) {
			return shared.getValue();
		}
		// Values with a fraction, or of size 1e15 or more, go through Double.toString, e.g. 2.5
		// stays "2.5"; below the bound a whole value fits a long exactly.
		double value = point.getValue();
		// Whole values show without a decimal part, e.g. 5 rather than 5.0.
		return value == Math.rint(value) && Math.abs(value) < 1e15 ? Long.toString((long)value) : Double.toString(value);
	}

	/**
	 * Sizes the box to the text and puts its top left corner at (x, y); false when there is no
	 * text, the box then collapsing onto the point.
	 */
	boolean measure(Painter painter, int x, int y) {
		String text = this.getText();
		if (text == null) {
			// The buffer is emptied as well, so paint can never draw text measured for an earlier
			// call.
			this.text.setString("");
			this.set(x, y, 0, 0);
			return false;
		}
		this.text.setString(text);
		this.set(x, y, painter.measureString(text), painter.getLineHeight());
		return true;
	}

	/**
	 * Draws the text last measured in the label's box; an empty box draws nothing.
	 */
	public void paint(Painter painter) {
		// A zero width also covers text that measures 0 pixels wide.
		if (this.width > 0) {
			painter.drawTextSimple(this.x, this.y, false, null, this.text);
		}
	}

	/**
	 * Next to a marker at (x, y): side 0 puts the label above the point, 1 below, 2 left, 3 right,
	 * kept clear of the marker by the model's tolerance.
	 */
	public void place(Painter painter, int x, int y, int side) {
		if (this.measure(painter, x, y)) {
			int gapX = this.model.toleranceX;
			int gapY = this.model.toleranceY;
			// Any side other than 1, 2 or 3 places the label above, e.g. a 40 pixel label at x =
			// 100 spans 80 to 120.
			switch (side) {
				case 1:
					this.x = x - this.width / 2;
					this.y = y + gapY;
					break;
				case 2:
					this.x = x - gapX - this.width;
					this.y = y - this.height / 2;
					break;
				case 3:
					this.x = x + gapX;
					this.y = y - this.height / 2;
					break;
				default:
					this.x = x - this.width / 2;
					this.y = y - gapY - this.height;
					break;
			}
		}
	}

	/**
	 * Centred on (x, y), as on an area between its low and high edges.
	 */
	public void placeCentered(Painter painter, int x, int y) {
		if (this.measure(painter, x, y)) {
			this.x = x - this.width / 2;
			this.y = y - this.height / 2;
		}
	}

	/**
	 * Beyond the point (x, y) on the radar axis from the centre (cx, cy) at the angle: the label is
	 * pushed out by the tolerance along the axis (angle in degrees), so it sits outside the plotted
	 * shape.
	 */
	public void placeRadial(Painter painter, int cx, int cy, int x, int y, double angle) {
		if (this.measure(painter, x, y)) {
			int dx = x - cx;
			int dy = y - cy;
			// The offset follows the axis direction, e.g. angle 0 with toleranceX 4 gives px = x +
			// 4 and py = y.
			int px = x + (int)Math.round(Math.cos(Math.toRadians(angle)) * this.model.toleranceX);
			int py = y + (int)Math.round(Math.sin(Math.toRadians(angle)) * this.model.toleranceY);
			// The sign of the offset from the centre picks the anchor: left of the centre the box
			// ends at px, right of it the box starts there, and on the axis line it is centred.
			this.x = dx < 0 ? px - this.width : (dx == 0 ? px - this.width / 2 : px);
			this.y = dy < 0 ? py - this.height : (dy == 0 ? py - this.height / 2 : py);
		}
	}

	/**
	 * Centred on a bubble at (x, y) when it fits inside its radius, else just above the bubble.
	 */
	public void layoutAround(Painter painter, int x, int y, int radius) {
		if (this.measure(painter, x, y)) {
			this.x = x - this.width / 2;
			// The label fits only when both sides are within the diameter, e.g. radius 10 holds a
			// 20 by 12 label.
			if (this.width <= radius * 2 && this.height <= radius * 2) {
				this.y = y - this.height / 2;
			} else {
				this.y = y - radius - this.model.toleranceY - this.height;
			}
		}
	}
}
