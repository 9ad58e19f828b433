package com.f1j.chart.threed.paint;

import com.quavivan.paint.Painter;
import com.quavivan.paint.Palette;

/**
 * What 3-D chart parts paint through: the painter (null during hit testing), the view matrix
 * that projects chart space onto it, and the light that shades faces (null paints unlit).
 */
public class PaintContext3D {
	/**
	 * Null while only hit testing; Face3D.paint returns early then.
	 */
	private Painter painter;
	private final ViewMatrix viewMatrix = new ViewMatrix();
	private LightSettings light;
	private Palette palette = new Palette();

	public Painter getPainter() {
		return painter;
	}

	public void setPainter(Painter painter) {
		this.painter = painter;
	}

	/**
	 * True while a painter is bound, so the parts paint; false when only hit testing runs.
	 */
	public boolean isDirty() {
		return painter != null;
	}

	public ViewMatrix getViewMatrix() {
		return viewMatrix;
	}

	public void setLight(LightSettings light) {
		this.light = light;
	}

	public LightSettings getLight() {
		return light;
	}

	/**
	 * Painter position (x, y) and depth (z) of a chart space point, in a new vector.
	 */
	public Vector3D project(float x, float y, float z) {
		// Allocates a vector on each call; the two-argument form fills the caller's vector
		// instead.
		return viewMatrix.project(x, y, z, new Vector3D());
	}

	public Vector3D project(Vector3D point, Vector3D out) {
		return viewMatrix.project(point.x, point.y, point.z, out);
	}

	/**
	 * Depth of a chart space point; smaller is nearer the viewer.
	 */
	public float depthOf(float x, float y, float z) {
		// Uses the view rows only, without perspective or the window fit, so it equals the z that
		// project returns.
		return viewMatrix.depthOf(x, y, z);
	}

	/**
	 * The projected corner of the chart box with the given index.
	 */
	public Vector3D getBoundsAt(int index) {
		// Set only once the view matrix's finish has run. This returns the matrix's own vector, so
		// changing it changes the stored corner; getBoundsInto copies instead.
		return viewMatrix.getCorner(index);
	}

	public Vector3D getBoundsInto(int index, Vector3D out) {
		out.copyFrom(viewMatrix.getCorner(index));
		return out;
	}

	public Palette getPalette() {
		return palette;
	}

	public void setPalette(Palette palette) {
		this.palette = palette;
	}

	/**
	 * The color of the palette entry shaded for a face with the given unit normal, as an ARGB
	 * value; the plain palette entry when no light is set.
	 */
	public int shade(int paletteIndex, Vector3D normal) {
		// The alpha byte is forced to opaque, whatever the palette entry holds.
		if (light == null)
			return 0xFF000000 | palette.getColor(paletteIndex);
		float b = light.brightness(normal);
		int rgb = palette.getColor(paletteIndex);
		// Each channel is scaled by the brightness, e.g. red 200 at brightness 0.67 becomes 134.
		int r = Math.round(Palette.getRed(rgb) * b);
		int g = Math.round(Palette.getGreen(rgb) * b);
		int bl = Math.round(Palette.getBlue(rgb) * b);
		return 0xFF000000 | Palette.toRGB(r, g, bl);
	}

	/**
	 * Brightness from 0 to 1 of a face with the given unit normal; 1 when no light is set.
	 */
	public float brightness(Vector3D normal) {
		return light == null ? 1.0F : light.brightness(normal);
	}
}
