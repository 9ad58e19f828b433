/*
 * Pairs an outer untapered box with an inner BarShape3D that uses the requested tapers. build,
 * transform and color changes are applied to both, while painting and label information come only
 * from the inner bar.
 */
package com.f1j.chart.threed.paint;

/**
 * A bar drawn as a full-height shape holding an inner bar: the outer sides show the whole box
 * while the inner bar carries the data point's sides, labels and hits.
 */
public class CompoundBar3D extends SolidShape3D {
	private final BarShape3D bar = new BarShape3D();

	public int getKind() {
		return 2;
	}

	public BarShape3D getBar() {
		return bar;
	}

	public void buildBox(PaintContext3D context, float x1, float x2, float y1, float y2, float z1, float z2,
			float taperLow, float taperHigh, boolean valueAlongY, boolean openLow, boolean openHigh) {
		// The outer box is always built with tapers of 1.0, so it keeps the full box shape.
		super.buildBox(context, x1, x2, y1, y2, z1, z2, 1.0F, 1.0F, valueAlongY, openLow, openHigh);
		bar.buildBox(context, x1, x2, y1, y2, z1, z2, taperLow, taperHigh, valueAlongY, openLow, openHigh);
	}

	public void transform(PaintContext3D context, short mode) {
		super.transform(context, mode);
		bar.transform(context, mode);
	}

	public void setPaletteIndex(int index) {
		super.setPaletteIndex(index);
		bar.setPaletteIndex(index);
	}

	public void paint(PaintContext3D context) {
		// Only the inner bar is painted here.
		bar.paint(context);
	}

	public LabelInfo3D getLabelInfo() {
		return bar.getLabelInfo();
	}
}
