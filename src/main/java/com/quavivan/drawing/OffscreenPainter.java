/*
 * Draws on a target painter at another resolution while callers work in this painter's units. Each
 * coordinate or length going out is multiplied by the target's dpi and divided by this painter's
 * with sx and sy. Widths, heights and font metrics coming back from the target are converted the
 * other way with ux and uy. Grouping, save and restore, alpha, styles and transforms pass straight
 * through unchanged. setTarget has to come before any drawing or measuring call, and after release
 * every such call needs a new target first.
 */
package com.quavivan.drawing;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.PointArray;
import com.quavivan.paint.Rect;
import com.quavivan.paint.Renderable;
import com.quavivan.paint.TextFont;
import com.quavivan.paint.Transform;

/**
 * A painter laid out at a resolution of its own (set with setDpi) that draws on a target painter
 * of another resolution: coordinates and sizes are scaled from its resolution to the target's.
 */
public class OffscreenPainter extends Painter {
	/**
	 * Null until setTarget and again after release; nearly every override reads it without a
	 * check.
	 */
	private Painter target;

	public void setTarget(Painter target) {
		this.target = target;
	}

	public Painter getTarget() {
		return target;
	}

	private int sx(int v) {
		// Example: with this painter at 96 dpi and the target at 600 dpi, x = 96 becomes 96 * 600
		// / 96 = 600. The multiplication comes before the division so that small values keep their
		// precision.
		return divRound(v * target.getDpiX(), getDpiX());
	}

	private int sy(int v) {
		return divRound(v * target.getDpiY(), getDpiY());
	}

	// Device sizes of the target back in this painter's units.
	private int ux(int v) {
		// Example: a width of 600 measured by a 600 dpi target comes back to a 96 dpi caller as
		// 600 * 96 / 600 = 96.
		return divRound(v * getDpiX(), target.getDpiX());
	}

	private int uy(int v) {
		return divRound(v * getDpiY(), target.getDpiY());
	}

	/**
	 * Copies only the first n entries into a new array, so the caller's array is left unscaled; n
	 * must not exceed the array's length.
	 */
	private int[] sx(int[] v, int n) {
		int[] r = new int[n];
		for (int i = 0; i < n; i++)
			r[i] = sx(v[i]);
		return r;
	}

	private int[] sy(int[] v, int n) {
		int[] r = new int[n];
		for (int i = 0; i < n; i++)
			r[i] = sy(v[i]);
		return r;
	}

	/**
	 * Builds a new point array with each point scaled on its own axis, so the caller's path keeps
	 * its original coordinates.
	 */
	private PointArray scale(PointArray path) {
		PointArray p = new PointArray(path.npoints);
		for (int i = 0; i < path.npoints; i++)
			p.addPoint(sx(path.xpoints[i]), sy(path.ypoints[i]));
		return p;
	}

	/**
	 * Lets go of the target.
	 */
	public void release() {
		super.release();
		target = null;
	}

	public void beginGroup() {
		target.beginGroup();
	}

	public void endGroup() {
		target.endGroup();
	}

	public void fillRect(int x, int y, int width, int height) {
		target.fillRect(sx(x), sy(y), sx(width), sy(height));
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		target.fillRoundRect(sx(x), sy(y), sx(width), sy(height), sx(arcWidth), sy(arcHeight));
	}

	public void drawRect(int x, int y, int width, int height) {
		target.drawRect(sx(x), sy(y), sx(width), sy(height));
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		target.drawRoundRect(sx(x), sy(y), sx(width), sy(height), sx(arcWidth), sy(arcHeight));
	}

	public void fillShape(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		target.fillShape(sx(x), sy(y), sx(width), sy(height), sx(arcWidth), sy(arcHeight));
	}

	public void drawEllipse(int x, int y, int width, int height) {
		target.drawEllipse(sx(x), sy(y), sx(width), sy(height));
	}

	public void fillOval(int x, int y, int width, int height) {
		target.fillOval(sx(x), sy(y), sx(width), sy(height));
	}

	public void drawOval(int x, int y, int width, int height) {
		target.drawOval(sx(x), sy(y), sx(width), sy(height));
	}

	/**
	 * The target reports its bounds in device units; they are turned back into this painter's
	 * units so callers can compare them with their own coordinates.
	 */
	public HitRect getBounds() {
		HitRect b = target.getBounds();
		return new HitRect(ux(b.x), uy(b.y), ux(b.width), uy(b.height));
	}

	public void beginDraw() {
		target.beginDraw();
	}

	public void endDraw() {
		target.endDraw();
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		target.fillPolygon(sx(xPoints, nPoints), sy(yPoints, nPoints), nPoints);
	}

	public void fillPath(PointArray path) {
		target.fillPath(scale(path));
	}

	public void drawPath(PointArray path) {
		target.drawPath(scale(path));
	}

	public void drawFrame(int x1, int y1, int x2, int y2) {
		target.drawFrame(sx(x1), sy(y1), sx(x2), sy(y2));
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		target.drawPolyline(sx(xPoints, nPoints), sy(yPoints, nPoints), nPoints);
	}

	public int measureText(String text) {
		return ux(target.measureText(text));
	}

	public int measureChars(char[] chars, int start, int count) {
		return ux(target.measureChars(chars, start, count));
	}

	public int measureCharsSpaced(char[] chars, int start, int count, int extraSpace) {
		// The extra space is a length in this painter's units, so it is scaled out with sx, and
		// the measured width comes back with ux.
		return ux(target.measureCharsSpaced(chars, start, count, sx(extraSpace)));
	}

	public int measureChar(char ch) {
		return ux(target.measureChar(ch));
	}

	public int getAscent() {
		return uy(target.getAscent());
	}

	public int getDescent() {
		return uy(target.getDescent());
	}

	public void drawChars(char[] chars, int start, int count, int x, int y) {
		target.drawChars(chars, start, count, sx(x), sy(y));
	}

	public void drawRotatedChars(char[] chars, int start, int count, int x, int y, double angle) {
		// Only the position is scaled; the angle is not a length and passes through as given.
		target.drawRotatedChars(chars, start, count, sx(x), sy(y), angle);
	}

	public int getLineHeight() {
		return uy(target.getLineHeight());
	}

	public void fillGradient(int x, int y, int w, int h, int startColor, int endColor) {
		target.fillGradient(sx(x), sy(y), sx(w), sy(h), startColor, endColor);
	}

	public void applyStyle(TextFont entry, int sizeX, int sizeY) {
		target.applyStyle(entry, sizeX, sizeY);
	}

	public Painter getChild() {
		return target.getChild();
	}

	public Transform getPathBuilder() {
		return target.getPathBuilder();
	}

	public Transform transformPath(Transform t) {
		return target.transformPath(t);
	}

	public float convertFloat(float f) {
		return target.convertFloat(f);
	}

	public short getStyleCode() {
		return target.getStyleCode();
	}

	public short mapStyleCode(short raw) {
		return target.mapStyleCode(raw);
	}

	public void save() {
		target.save();
	}

	public void restore() {
		target.restore();
	}

	public void setInvertMode() {
		target.setInvertMode();
	}

	public int clipTest(Rect r) {
		// Each edge of the rectangle is scaled separately before the target tests it against its
		// clip, and the target's answer is returned as it is.
		return target.clipTest(new Rect(sx(r.left), sy(r.top), sx(r.right), sy(r.bottom)));
	}

	public float setAlpha(float alpha) {
		return target.setAlpha(alpha);
	}

	public void paintRegion(Renderable g, Rect r) {
		target.paintRegion(g, new Rect(sx(r.left), sy(r.top), sx(r.right), sy(r.bottom)));
	}
}
