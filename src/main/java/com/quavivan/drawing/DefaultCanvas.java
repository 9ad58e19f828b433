/*
 * Paints the drawing layer's shapes through Java2D. It paints either into a private ARGB image,
 * which is used for measuring text, or onto the Graphics2D of a view's painter. Fills and outlines
 * come from the fillPaint and linePaint formats held by the base Canvas, with dash patterns and
 * arrowheads worked out here, while text uses the current font metrics and colour index.
 * save/restore, beginGroup/endGroup and beginDraw/endDraw all push and pop one stack of transform
 * and clip pairs, so those calls must nest. setTransform rebuilds g's transform from its starting
 * state on every call and applies only the turn and mirror part of a shape's transform relative to
 * base.
 */
package com.quavivan.drawing;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.PointArray;
import com.quavivan.paint.Rect;
import com.quavivan.paint.Renderable;
import com.quavivan.paint.TextFont;
import com.quavivan.paint.Transform;
import com.quavivan.util.Group;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * A canvas that paints into an image of its own, at 96 dpi. Shapes use it to measure their text
 * when no view canvas is at hand.
 */
public class DefaultCanvas extends Canvas {
	private final BufferedImage image;
	private final Graphics2D g;
	private final Group group;
	private Transform transform;
	/**
	 * Stack of {AffineTransform, clip Shape} pairs pushed by save and popped by restore, the last
	 * one pushed coming back first.
	 */
	private final ArrayList saved = new ArrayList();

	public DefaultCanvas(Group group) {
		// A 1x1 image is enough here because only font metrics are read from it.
		this(group, 1, 1);
	}

	public DefaultCanvas(Group group, int width, int height) {
		this.group = group;
		// Sizes below 1 are raised to 1 because BufferedImage rejects zero or negative dimensions.
		this.image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		this.g = image.createGraphics();
		this.g.setFont(new Font("SansSerif", Font.PLAIN, 13));
		this.g.setColor(Color.black);
		attach(null, g, null, false, group);
		setDpi(96, 96);
		// base and start record the canvas transform and g's AffineTransform as they stand after
		// setup; setTransform compares against base and resets g to start, so both must be taken
		// after g is configured.
		this.transform = new Toolkit2().createTransform();
		this.base = transform;
		this.start = g.getTransform();
	}

	/**
	 * A canvas that paints on the graphics of a view's painter (device), at its resolution; the
	 * views of native shapes (charts) paint on the device itself (getChild).
	 */
	public DefaultCanvas(Group group, Painter device) {
		this.group = group;
		// A null image marks this canvas as drawing on a view, and getBounds tells the two kinds
		// apart by it.
		this.image = null;
		this.g = (Graphics2D) device.getGraphics();
		this.device = device;
		attach(null, g, device.getAdapter(), false, group);
		setDpi(device.getDpiX(), device.getDpiY());
		// shape transforms compose onto the device's own
		this.transform = device.getPathBuilder();
		this.base = transform;
		this.start = g.getTransform();
	}

	/**
	 * Set only by the view constructor; getChild hands it out in place of this canvas when
	 * present.
	 */
	private Painter device;
	/** the canvas' own transform, on which the shapes push theirs, and g's as the canvas began */
	private final Transform base;
	private final AffineTransform start;

	public Image getImage() {
		return image;
	}

	public Group getGroup() {
		return group;
	}

	private FontMetrics metrics() {
		return g.getFontMetrics();
	}

	// A shape's fill and line formats (setFillPaint, setLinePaint) give its colours, opaque as the
	// view painter's; an empty one (no fill, no line) paints nothing, as in Painter.paintRect. The
	// adapter gives the outline, laid out from the shape's top left corner; a line has no area,
	// so its fill is the stroke of the line format, with the arrowheads at its ends.
	public void fillShape(ShapeAdapter shape, Rect bounds) {
		java.awt.Shape outline = shape.getOutline();
		if (outline instanceof java.awt.geom.Line2D) {
			drawShape(shape, bounds);
			return;
		}
		// Only a FillFormat2 fill paints; any other fill type, a null fill or an empty fill leaves
		// the area untouched.
		if (!(fillPaint instanceof FillFormat2) || fillPaint.isEmpty())
			return;
		// Masking to the low 24 bits makes the colour opaque whatever alpha the ARGB value
		// carries.
		g.setColor(new Color(((FillFormat2) fillPaint).computePrimaryArgb() & 0xFFFFFF));
		// The outline is laid out from (0,0), so g moves to the bounds' corner and back again
		// afterwards; with no outline the bounds' size is filled as a plain rectangle.
		g.translate(bounds.left, bounds.top);
		g.fill(outline != null ? outline : new java.awt.Rectangle(bounds.getWidth(), bounds.getHeight()));
		g.translate(-bounds.left, -bounds.top);
	}

	/** Dash and gap lengths, in line widths, of the dash styles 1 to 10 (LineFormat's DashStyle codes). */
	private static final float[][] DASHES = { { 3, 1 }, { 1, 1 }, { 3, 1, 1, 1 }, { 3, 1, 1, 1, 1, 1 }, { 1, 3 }, { 4, 3 }, { 8, 3 },
			{ 4, 3, 1, 3 }, { 8, 3, 1, 3 }, { 8, 3, 1, 3, 1, 3 } };

	public void drawShape(ShapeAdapter shape, Rect bounds) {
		if (!(linePaint instanceof ShadowFormat) || linePaint.isEmpty())
			return;
		ShadowFormat line = (ShadowFormat) linePaint;
		java.awt.Shape outline = shape.getOutline();
		g.setColor(new Color(line.getMode() & 0xFFFFFF));
		java.awt.Stroke stroke = g.getStroke();
		// Pixel width is the width value times the horizontal dpi over 1440, rounded, and never
		// under 1: 2880 at 96 dpi gives 192, while 5 at 96 dpi rounds to 0 and is raised to 1.
		int width = Math.max(1, divRound(line.getWidthPoints() * getDpiX(), 1440));
		// Styles outside 1..10 give a solid stroke; the pattern is cloned because the loop below
		// scales it in place.
		float[] dash = line.getDashStyle() > 0 && line.getDashStyle() <= DASHES.length ? DASHES[line.getDashStyle() - 1].clone() : null;
		// the cap of the dashes (property 471: 0 round, 1 square, 2 flat) reaches half a width past each end
		int cap = line.getCapStyle() == 0 ? java.awt.BasicStroke.CAP_ROUND : line.getCapStyle() == 1 ? java.awt.BasicStroke.CAP_SQUARE : java.awt.BasicStroke.CAP_BUTT;
		// Each dash and gap is scaled by the width; with round or square caps each dash loses one
		// width and each gap gains one, so the caps bring them back to length. Style 1 ({3,1}) at
		// width 2 with round caps becomes {4,4}.
		for (int i = 0; dash != null && i < dash.length; i++)
			dash[i] = dash[i] * width + (cap == java.awt.BasicStroke.CAP_BUTT ? 0 : i % 2 == 0 ? -width : width);
		g.setStroke(dash == null ? new java.awt.BasicStroke(width) : new java.awt.BasicStroke(width, cap, java.awt.BasicStroke.JOIN_MITER, 10, dash, 0));
		g.translate(bounds.left, bounds.top);
		g.draw(outline != null ? outline : new java.awt.Rectangle(bounds.getWidth(), bounds.getHeight()));
		if (outline instanceof java.awt.geom.Line2D) {
			// the heads are drawn along the line turned flat, as ArrowDrawer draws them
			java.awt.geom.Line2D l = (java.awt.geom.Line2D) outline;
			// The transform is kept so the turn below can be undone exactly, leaving only the
			// bounds' translation for the shared undo after this block.
			AffineTransform old = g.getTransform();
			g.translate(l.getX1(), l.getY1());
			g.rotate(Math.atan2(l.getY2() - l.getY1(), l.getX2() - l.getX1()));
			// After the turn the line runs from (0,0) along the x axis for its rounded length.
			new ArrowDrawer().draw(this, line, 0, 0, (int) Math.round(l.getP1().distance(l.getP2())), 0);
			g.setTransform(old);
		}
		g.translate(-bounds.left, -bounds.top);
		// Only the stroke is put back; the line colour set above stays on g for later calls.
		g.setStroke(stroke);
	}

	/** The picture scaled to the bounds; the outline of the bounds when it has no image. */
	public void drawBitmap(ShapeBitmap bitmap, Rect bounds) {
		Image picture = bitmap == null ? null : bitmap.getImage();
		if (picture != null)
			g.drawImage(picture, bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight(), null);
		else
			g.drawRect(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
	}

	public Transform getTransform() {
		return transform;
	}

	public void setTransform(Transform transform) {
		this.transform = transform;
		// g turns and mirrors with the shape that pushed its transform (the canvas transform is the
		// base's times the shape's); places come from the bounds, and native views place themselves
		g.setTransform(start);
		// When the new transform is base itself, nothing is added on top of start.
		Transform own = transform == base ? null : base.createInverse();
		if (own != null) {
			own.multiply(transform);
			// Mapping (0,0), (1,0) and (0,1) gives the origin and the images of the two unit axes,
			// from which the affine coefficients are read.
			double[] p = { 0, 0, 1, 0, 0, 1 };
			own.transformPoints(p, 0, p, 0, 3);
			AffineTransform t = new AffineTransform(p[2] - p[0], p[3] - p[1], p[4] - p[0], p[5] - p[1], p[0], p[1]);
			// A pure translation is skipped because shapes are placed by their bounds: a transform
			// that only moves by (50,20) leaves g at start, while a 90 degree turn is applied.
			if ((t.getType() & ~AffineTransform.TYPE_TRANSLATION) != 0)
				g.transform(t);
		}
	}

	public void translate(int dx, int dy) {
		g.translate(dx, dy);
	}

	public void save() {
		saved.add(new Object[] { g.getTransform(), g.getClip() });
	}

	public void restore() {
		// A restore with nothing saved is ignored.
		if (saved.isEmpty())
			return;
		Object[] state = (Object[]) saved.remove(saved.size() - 1);
		g.setTransform((AffineTransform) state[0]);
		g.setClip((java.awt.Shape) state[1]);
	}

	public void clip(Rect rect) {
		g.clipRect(rect.left, rect.top, rect.getWidth(), rect.getHeight());
	}

	public void beginGroup() {
		// Groups share the save stack with save/restore and beginDraw/endDraw, so each begin must
		// be matched by its end in nested order.
		save();
	}

	public void endGroup() {
		restore();
	}

	public void fillRect(int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void drawRect(int x, int y, int width, int height) {
		g.drawRect(x, y, width, height);
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void fillShape(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void drawEllipse(int x, int y, int width, int height) {
		g.drawOval(x, y, width, height);
	}

	public void fillOval(int x, int y, int width, int height) {
		g.fillOval(x, y, width, height);
	}

	// The Painter clips with drawOval (see Painter.drawSizedRect).
	public void drawOval(int x, int y, int width, int height) {
		g.clipRect(x, y, width, height);
	}

	public HitRect getBounds() {
		if (image == null) {
			// On a view's graphics: its clip, or all of it when unclipped.
			java.awt.Rectangle c = g.getClipBounds();
			// An unclipped view graphics reports bounds that reach Integer.MAX_VALUE in both
			// directions.
			return c == null ? new HitRect(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE) : new HitRect(c.x, c.y, c.width, c.height);
		}
		return new HitRect(0, 0, image.getWidth(), image.getHeight());
	}

	public void beginDraw() {
		save();
	}

	public void endDraw() {
		restore();
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		g.fillPolygon(xPoints, yPoints, nPoints);
	}

	public void fillPath(PointArray path) {
		g.fillPolygon(path.xpoints, path.ypoints, path.npoints);
	}

	public void drawPath(PointArray path) {
		g.drawPolygon(path.xpoints, path.ypoints, path.npoints);
	}

	public void drawFrame(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		g.drawPolyline(xPoints, yPoints, nPoints);
	}

	public int measureText(String text) {
		return metrics().stringWidth(text);
	}

	public int measureChars(char[] chars, int start, int count) {
		return metrics().charsWidth(chars, start, count);
	}

	public int measureCharsSpaced(char[] chars, int start, int count, int extraSpace) {
		// Adds extraSpace once for each space in the range: "a b c" with extraSpace 3 measures its
		// plain width plus 6.
		int spaces = 0;
		for (int i = start; i < start + count; i++) {
			if (chars[i] == ' ')
				spaces++;
		}
		return measureChars(chars, start, count) + spaces * extraSpace;
	}

	public int measureChar(char ch) {
		return metrics().charWidth(ch);
	}

	// Painter terms: the ascent is the whole text height, the descent top to baseline.
	public int getAscent() {
		return metrics().getAscent() + metrics().getDescent();
	}

	public int getDescent() {
		return metrics().getAscent();
	}

	public void drawChars(char[] chars, int start, int count, int x, int y) {
		setTextColor();
		g.drawChars(chars, start, count, x, y);
	}

	/** Text is drawn in its font's colour (set with the font), not in the last line or fill colour. */
	private void setTextColor() {
		com.quavivan.paint.Palette p = getAdapter() != null && getAdapter().getView() != null ? getViewPalette() : null;
		// With a view, the colour index is looked up in the view's palette; otherwise a palette
		// index paints black and any other value is read as RGB from its low 24 bits.
		g.setColor(new Color(p != null ? p.getColor(colorIndex) : com.quavivan.paint.Palette.isColorIndex(colorIndex) ? 0 : colorIndex & 0xFFFFFF));
	}

	public void drawRotatedChars(char[] chars, int start, int count, int x, int y, double angle) {
		setTextColor();
		AffineTransform old = g.getTransform();
		// The angle is in degrees and turned counterclockwise on screen, so it is negated for
		// Java2D, whose positive turn is clockwise with y pointing down; turning about (x,y) keeps
		// the start point fixed.
		g.rotate(-Math.toRadians(angle), x, y);
		g.drawChars(chars, start, count, x, y);
		g.setTransform(old);
	}

	public int getLineHeight() {
		return metrics().getHeight();
	}

	public void fillGradient(int x, int y, int w, int h, int startColor, int endColor) {
		java.awt.Paint old = g.getPaint();
		// Vertical gradient from startColor at the top edge to endColor at the bottom; both ints
		// are ARGB with their alpha kept, and the previous paint is put back afterwards.
		g.setPaint(new GradientPaint(x, y, new Color(startColor, true), x, y + h, new Color(endColor, true)));
		g.fillRect(x, y, w, h);
		g.setPaint(old);
	}

	/**
	 * Takes the height of the font, in points, for measuring.
	 */
	public void applyStyle(TextFont entry, int sizeX, int sizeY) {
		// The font size becomes sizeY times the vertical dpi over 1440, in pixels: sizeY 240 at 96
		// dpi gives a 16 pixel font.
		g.setFont(g.getFont().deriveFont((float) sizeY * getDpiY() / 1440f));
	}

	public Painter getChild() {
		return device != null ? device : this;
	}

	public Transform getPathBuilder() {
		return transform;
	}

	public Transform transformPath(Transform t) {
		return t;
	}

	public float convertFloat(float f) {
		return f;
	}

	public short getStyleCode() {
		return 0;
	}

	public short mapStyleCode(short raw) {
		return raw;
	}

	public void setInvertMode() {
		// black under XOR against white turns each pixel to its opposite
		g.setXORMode(Color.white);
		g.setColor(Color.black);
	}

	/** Draw mode 1 (handles, outlines, drag feedback) inverts what is under it. */
	public short setDrawMode(short drawMode) {
		if (drawMode == 1)
			setInvertMode();
		else
			g.setPaintMode();
		// g is switched first, then the base class records the mode and its return value is passed
		// on.
		return super.setDrawMode(drawMode);
	}

	/**
	 * 2 when the rectangle is outside the clip, 3 inside it, 1 partly inside.
	 */
	public int clipTest(Rect r) {
		java.awt.Rectangle clip = g.getClipBounds();
		// With no clip, the whole rectangle counts as inside.
		if (clip == null)
			return 3;
		java.awt.Rectangle box = new java.awt.Rectangle(r.left, r.top, r.getWidth(), r.getHeight());
		if (clip.contains(box))
			return 3;
		return clip.intersects(box) ? 1 : 2;
	}

	private float alpha = 1f;

	public float setAlpha(float alpha) {
		float old = this.alpha;
		this.alpha = alpha;
		// SRC_OVER with this alpha applies to all later painting; the previous alpha is returned
		// so callers can put it back.
		g.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, alpha));
		return old;
	}

	public void paintRegion(Renderable r, Rect area) {
		// Fills with whatever colour, paint and composite g currently holds.
		g.fillRect(area.left, area.top, area.getWidth(), area.getHeight());
	}
}
