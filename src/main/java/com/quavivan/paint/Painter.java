/*
 * Provides the drawing surface behind cell painting: concrete subclasses supply the primitives
 * (fills, outlines, glyphs, paths), and this class keeps the state they share and builds composite
 * operations from them. attach must run first, because it creates the owned fill style, line style
 * and font attributes that most methods read; release drops them again. Shape helpers check the
 * current fill and line paints and call only the primitives whose paint is non-empty. Sizes
 * convert between logical twips and device pixels through the dpi and zoom fields. Text is laid
 * out by a lazily created TextLayout, which calls back into the measuring and drawing primitives.
 */
package com.quavivan.paint;

import com.f1j.mvc.Adapter;
import com.quavivan.util.FormatBuffer;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.TokenInfo;

public abstract class Painter extends Obj {

    /**
     * Bits kept in flags: attach clears every bit, and setReadOnly and setLocked each set or clear
     * only their own bit.
     */
    private static final int FLAG_READONLY = 1;
    private static final int FLAG_LOCKED = 2;
    private static final int FLAG_DIGIT_SUBSTITUTE = 4;

    /**
     * These six fields are read and written only by applyOffset, and attach sets them to zero.
     * origin, extent and offset are never set anywhere else, so the shift applied by applyOffset
     * follows only from the offsets passed to setOffset.
     */
    private int originX, originY, extentX, extentY, offsetX, offsetY;
    protected int flags = 0;
    protected Adapter adapter;
    /**
     * Counter that beginNest raises and endNest lowers; the two calls must be paired or the depth
     * drifts.
     */
    protected int nestDepth = 0;
    protected CellValueBase fillPaint;
    private CellValue fillStyle;
    protected CellBorderBase linePaint;
    private CellBorder lineStyle;
    protected TextFont attributes;
    protected int colorIndex;
    protected boolean sharedMode;
    public Painter parent;
    private int penX = 0;
    private int penY = 0;
    private Group group;
    private int zoomPercent = 100;
    /**
     * -1 until setDpi runs, so every unit conversion before that gives negative or meaningless
     * sizes.
     */
    private int dpiX = -1;
    private int dpiY = -1;
    /**
     * Scratch copy that the colour-index fillRect uses to restore the fill style; there is a
     * single instance, so that call cannot nest inside itself.
     */
    private CellValue savedState = new CellValue();
    /**
     * pointsX and pointsY are reused between polygon calls and grow only when needed, so only the
     * first pointCount entries are valid.
     */
    private int pointCount = 0;
    private int[] pointsX = null;
    private int[] pointsY = null;
    /**
     * Reused rectangles: paintRgnIn resets clipRect for each region rectangle, and the
     * measureAndSize methods pass scratchRect to the layout and read it back.
     */
    private Rect clipRect = new Rect();
    private Rect scratchRect = new Rect();
    private TextLayout textRenderer;
    /**
     * Cache keys for setAttributesSized; -1 means no style has been applied, which makes the next
     * call apply one.
     */
    private int lastSizeX = -1;
    private int lastSizeY = -1;
    private int lastZoom = -1;
    /**
     * Head of a linked stack of paths: setPath pushes onto it and advancePath pops from it.
     */
    private PathLink currentPath = null;
    private boolean suspended = false;
    private short textAngle = 0;

    void beginNest() {
        nestDepth++;
    }

    void endNest() {
        nestDepth--;
    }


    /**
     * Packs an angle into the upper 16 bits after clamping it to -90..90 and adding 91, which
     * keeps the stored value between 1 and 181. 91 skips the clamp and becomes 182. For example,
     * 45 becomes 136 << 16 = 8912896, and -120 is clamped to -90 and becomes 1 << 16 = 65536.
     */
    public static int clampAngle(int angle)
    {

        if (angle != 91) {
            if (angle < -90) {
                angle = -90;
            } else if (angle >  90) {
                angle =  90;
            }
        }
        angle += 91;
        return angle << 16;
    }

    /**
     * Puts the painter back to a fresh state for a new drawing pass. It creates new fill and line
     * style objects and new font attributes, restores zoom to 100 and dpi to -1, sets pen and
     * offsets to zero, clears the size cache, the path stack and the text renderer, and stores the
     * group used for locale checks and text layout. objA and objB are not read.
     */
    public void attach(Object objA, Object objB, Adapter adapter, boolean sharedMode, Group group) {
        this.sharedMode = sharedMode;
        this.adapter = adapter;
        this.flags = 0;
        linePaint = lineStyle = new CellBorder();
        fillPaint = fillStyle = new CellValue();
        this.attributes = new TextFont(group);
        zoomPercent = 100;
        dpiX = -1;
        dpiY = -1;
        penY = penX = originX = originY = extentX = extentY = offsetY = offsetX = 0;
        lastSizeY = lastSizeX = -1;
        currentPath = null;
        this.group = group;
        textRenderer = null;
        // Only the low 11 bits of the UI locale are tested. Value 50 with a nonzero
        // digit-substitution setting sets FLAG_DIGIT_SUBSTITUTE. Case 50 falls through to the
        // default branch, which does nothing.
        switch (group.getUILocale() & 0x7ff) {
            case 50:
                if (group.getDigitSubstitution() != 0) {
                    flags |= FLAG_DIGIT_SUBSTITUTE;
                }

            default:
                break;
        }
    }

    public void setReadOnly(boolean readOnly) {
        if (readOnly) {
            this.flags |= FLAG_READONLY;
        } else {
            this.flags &= ~FLAG_READONLY;
        }
    }

    public void setLocked(boolean locked) {
        if (locked) {
            this.flags |= FLAG_LOCKED;
        } else {
            this.flags &= ~FLAG_LOCKED;
        }
    }

    public boolean isLocked() {
        return (this.flags & FLAG_LOCKED) != 0;

    }

    public void release() {
        lineStyle = null;
        linePaint = null;
        fillPaint = null;
        attributes = null;
    }

    /**
     * Shifts the subclass path transform by (dx, dy): it takes the transform from getPathBuilder,
     * translates it and passes it to transformPath. When isDeferred is true nothing moves, but
     * applyOffset still updates its own origin and pen.
     */
    public void addVertex(int dx, int dy) {
        if (!isDeferred()) {
            Transform t = getPathBuilder();
            t.translateBy(dx, dy);
            transformPath(t);
        }
    }

    public abstract void beginGroup();

    public abstract void endGroup();

    public abstract void fillRect(int x, int y, int width, int height);

    public abstract void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    public abstract void drawRect(int x, int y, int width, int height);

    public abstract void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    public abstract void fillShape(int x, int y, int width, int height, int arcWidth, int arcHeight);

    public abstract void drawEllipse(int x, int y, int width, int height);

    public abstract void fillOval(int x, int y, int width, int height);

    public abstract void drawOval(int x, int y, int width, int height);

    public abstract HitRect getBounds();

    public abstract void beginDraw();

    public abstract void endDraw();

    public abstract void fillPolygon(int[] xPoints, int[] yPoints, int nPoints);

    public abstract void fillPath(PointArray path);

    public abstract void drawPath(PointArray path);

    public abstract void drawFrame(int x1, int y1, int x2, int y2);

    public abstract void drawPolyline(int[] xPoints, int[] yPoints, int nPoints);

    public abstract int measureText(String text);

    public abstract int measureChars(char[] chars, int start, int count);

    public abstract int measureCharsSpaced(char[] chars, int start, int count, int extraSpace);

    public abstract int measureChar(char ch);

    public abstract int getAscent();

    public abstract int getDescent();

    public abstract void drawChars(char[] chars, int start, int count, int x, int y);

    public abstract void drawRotatedChars(char[] chars, int start, int count, int x, int y, double angle);

    public abstract int getLineHeight();

    public abstract void fillGradient(int x, int y, int w, int h, int startColor, int endColor);

    public abstract void applyStyle(TextFont entry, int sizeX, int sizeY);

    public abstract Painter getChild();

    public abstract Transform getPathBuilder();

    public abstract Transform transformPath(Transform t);

    public abstract float convertFloat(float f);

    public abstract short getStyleCode();

    public abstract short mapStyleCode(short raw);

    public abstract void paintRegion(Renderable g, Rect r);

    /** saves the drawing state (clip, pen, brush, mode); restore brings it back */
    public abstract void save();

    public abstract void restore();

    /** the next fills invert what is below them (XOR), until restore */
    public abstract void setInvertMode();

    /**
     * How r lies against the clip: 2 when it is wholly outside (nothing of it would show), 3
     * when wholly inside, 1 when partly inside.
     */
    public abstract int clipTest(Rect r);

    /** sets the opacity of the next fills (0 to 1) and returns the one it replaces */
    public abstract float setAlpha(float alpha);

    /**
     * The AWT graphics the painter draws on; a painter that draws on none (a metafile) has none.
     */
    public Object getGraphics() {
        return null;
    }

    public Adapter getAdapter() {
        return this.adapter;
    }

    /**
     * Divides with rounding half up for a non-negative a and a positive b: divRound(7, 2) = (7 +
     * 1) / 2 = 4. Java division truncates toward zero, so negatives are not symmetric:
     * divRound(-7, 2) = -3. A b of 0 throws ArithmeticException.
     */
    public final static int divRound(int a, int b) {
        return (a + b / 2) / b;
    }

    public void setZoom(int percent) {
        zoomPercent = percent;
    }

    public int getZoom() {
        return zoomPercent;
    }

    public void setDpi(int x, int y) {
        dpiX = x;
        dpiY = y;
    }

    /**
     * Logical twips to device pixels including zoom, where 144000 is 1440 twips per inch times 100
     * percent. 1440 at 96 dpi and 100% gives 13824000 / 144000 = 96. The int product overflows for
     * x above about 223696 at 96 dpi and 100%.
     */
    public int deviceX(int x) {
        return divRound(x * dpiX * zoomPercent, 144000);
    }

    public int deviceY(int y) {
        return divRound(y * dpiY * zoomPercent, 144000);
    }

    /**
     * Device pixels back to twips, the inverse of deviceX: 96 at 96 dpi and 100% gives 13824000 /
     * 9600 = 1440. When dpiX is still -1 the divisor is negative and the result is meaningless.
     */
    public int logicalX(int x) {
        return divRound(x * 144000, dpiX * zoomPercent);
    }

    /**
     * Adds 0.5 to x * 144000 and truncates it to an int before the rounded division, so fractional
     * pixel positions keep their sub-pixel part; 0.5 px at 96 dpi gives 72000 / 9600, rounded to
     * 8.
     */
    public int logicalXFromDouble(double x) {
        return divRound((int)((x * 144000.0) + 0.5), dpiX * zoomPercent);
    }

    public int logicalY(int y) {
        return divRound(y * 144000, dpiY * zoomPercent);
    }

    public int getDpiX() {
        return dpiX;
    }

    /**
     * Twips to device pixels at the device resolution, without zoom: 1440 twips at 96 dpi give
     * 96.
     */
    public int scaleX(int twips) {
        return divRound(twips * dpiX, 1440);
    }

    public int scaleY(int twips) {
        return divRound(twips * dpiY, 1440);
    }

    /**
     * Effective resolution after zoom: 96 dpi at 150% gives divRound(14400, 100) = 144.
     */
    public int getScaledDpiX() {
        return divRound(this.dpiX * this.zoomPercent, 100);
    }

    public int getDpiY() {
        return dpiY;
    }

    public int getScaledDpiY() {
        return divRound(this.dpiY * this.zoomPercent, 100);
    }

    public Palette getViewPalette() {
        return this.adapter.getView().getPalette();
    }

    /**
     * Divides dpi times zoom by 7200 (72 times 100). 96 dpi at 100% gives (9600 + 3600) / 7200 =
     * 1, and 144 dpi at 200% gives 4.
     */
    public int getTwipsX() {
        return divRound(this.dpiX * this.zoomPercent, 7200);
    }

    public int getTwipsY() {
        return divRound(this.dpiY * this.zoomPercent, 7200);
    }

    /**
     * Same as getTwipsX with divisor 14400 (144 times 100). 96 dpi at 100% gives (9600 + 7200) /
     * 14400 = 1.
     */
    public int getHundredthsX() {
        return divRound(this.dpiX * this.zoomPercent, 14400);
    }

    public int getHundredthsY() {
        return divRound(this.dpiY * this.zoomPercent, 14400);
    }

    /**
     * Writes type 0 into the owned fill style, with row and col also 0.
     */
    public void clearPen() {
        setFillColor(0, 0, 0);
    }

    /**
     * Keeps the row and column already stored in the fill style and sets its type back to 1, which
     * undoes clearPen without losing the colour.
     */
    public void restorePen() {
        setFillColor(1, this.fillStyle.getRow(), this.fillStyle.getCol());
    }

    /**
     * Writes the fill style with type 1 and the colour index in the row slot. The bevel helpers
     * below rely on it to pick each fill colour before fillRect.
     */
    public void setFillColorIndex(int colorIndex) {
        this.setFillColor(1, colorIndex, 0);
    }

    /**
     * Copies style into the painter's own fill style rather than keeping a reference, so later
     * changes to the caller's object do not reach the painter. fillPaint then points at the owned
     * copy again.
     */
    public void setFillStyle(CellValue style) {
        this.fillStyle.copyFrom(style);
        this.fillPaint = this.fillStyle;
    }

    public void setFillColor(int type, int row, int col) {
        this.fillStyle.update(type, row, col, false);
        this.fillPaint = this.fillStyle;
    }

    /**
     * A CellValue is copied into the owned style. Any other CellValueBase is held by reference,
     * and the owned style stays untouched until the next setFill call.
     */
    public void setFillPaint(CellValueBase paint) {
        if (paint instanceof CellValue)
            this.setFillStyle((CellValue)paint);
        else
            this.fillPaint = paint;
    }

    /**
     * Same split as setFillPaint: a CellBorder passes its style, width and mode through
     * setLineColor into the owned line style, and any other border is held as it is.
     */
    public void setLinePaint(CellBorderBase border) {
        if (border instanceof CellBorder)
            this.setLineStyle((CellBorder)border);
        else
            this.linePaint = border;
    }

    public void setLineStyle(CellBorder border) {
        this.setLineColor(border.getStyle(), border.getWidth(), border.getMode());
    }

    public void setRedPen() {
        this.setLineColor(255, 0, 0);
    }

    public void setLineColorIndex(int colorIndex) {
        this.setLineColor(1, 0, colorIndex);
    }

    public void setLineStyleIndex(int weight, int color) {
        this.setLineColor(1, weight, color);
    }

    public void setLineColor(int type, int row, int col) {
        this.lineStyle.update(type, col, row, false);
        this.linePaint = this.lineStyle;
    }

    /**
     * Draws a one-pixel bevel. The top row and left column use one colour, the interior uses index
     * 2, and the bottom row and right column use the other colour; pressed swaps 67 and 71. For
     * w=10 and h=5 the fills are: top 10x1, left 1x4, interior 8x3 at (x+1, y+1), bottom 9x1 at
     * y+4, right 1x3 at x+9.
     */
    public void drawBorder3D(int x, int y, int w, int h, boolean pressed) {
        setFillColorIndex(pressed ? 67 : 71);
        fillRect(x, y, w, 1);
        fillRect(x, y + 1, 1, h - 1);
        setFillColorIndex(2);
        fillRect(x + 1, y + 1, w - 2, h - 2);
        setFillColorIndex(pressed ? 71 : 67);
        fillRect(x + 1, y + h - 1, w - 1, 1);
        fillRect(x + w - 1, y + 1, 1, h - 2);
    }

    /**
     * Draws two rings with index 2 inside; the interior has a negative size unless w and h are at
     * least 4. The outer bottom row and right column run the full w and h and come after the top
     * and left pieces, so they cover the shared corner pixels. The order of the fills therefore
     * decides the corner colours.
     */
    public void drawBorderInset(int x, int y, int w, int h, boolean pressed) {
        setFillColorIndex(pressed ? 72 : 2);
        fillRect(x, y, w - 1, 1);
        fillRect(x, y + 1, 1, h - 2);
        setFillColorIndex(pressed ? 2 : 67);
        fillRect(x + 1, y + 1, w - 3, 1);
        fillRect(x + 1, y + 2, 1, h - 4);
        setFillColorIndex(2);
        fillRect(x + 2, y + 2, w - 4, h - 4);
        setFillColorIndex(pressed ? 72 : 4);
        fillRect(x, y + h - 1, w, 1);
        fillRect(x + w - 1, y, 1, h);
        setFillColorIndex(pressed ? 2 : 72);
        fillRect(x + 1, y + h - 2, w - 2, 1);
        fillRect(x + w - 2, y + 1, 1, h - 2);
    }

    /**
     * Same layout as drawBorder3D with a second inner bevel ring. bgColor is passed through
     * setFillColorIndex as the interior fill.
     */
    public void drawBorder3DEx(int x, int y, int w, int h, boolean pressed, int bgColor) {
        setFillColorIndex(pressed ? 67 : 71);
        fillRect(x, y, w, 1);
        fillRect(x, y + 1, 1, h - 1);
        // The second ring sits one pixel in from the outer ring and uses 72 and 73, swapped when
        // pressed, so the inner bevel mirrors the outer one.
        setFillColorIndex(pressed ? 73 : 72);
        fillRect(x + 1, y + 1, w - 2, 1);
        fillRect(x + 1, y + 2, 1, h - 3);
        setFillColorIndex(bgColor);
        fillRect(x + 2, y + 2, w - 4, h - 4);
        setFillColorIndex(pressed ? 71 : 67);
        fillRect(x + 1, y + h - 1, w - 1, 1);
        fillRect(x + w - 1, y + 1, 1, h - 2);
        setFillColorIndex(pressed ? 72 : 73);
        fillRect(x + 2, y + h - 2, w - 3, 1);
        fillRect(x + w - 2, y + 2, 1, h - 4);
    }

    /**
     * Moves the path transform so that the total shift equals the latest offset, then moves origin
     * and pen back by the same step. Starting from zero, setOffset(10, 5) shifts by (10, 5) and
     * leaves originX at -10. A later setOffset(15, 5) computes dx = -10 + 15 = 5, so the shifts
     * add up to the new offset, and repeating the same offset shifts by 0.
     */
    protected void applyOffset() {
        int dx = originX - extentX + offsetX;
        int dy = originY - extentY + offsetY;
        addVertex(dx, dy);
        originX -= dx;
        originY -= dy;
        penX -= dx;
        penY -= dy;
    }

    public void setOffset(int dx, int dy) {
        offsetX = dx;
        offsetY = dy;
        applyOffset();
    }

    public void paintBounds(HitRect r) {
        this.paintRect(r.x, r.y, r.width, r.height);
    }

    /**
     * Fills first and outlines second, so the outline is drawn on top; a paint whose isEmpty is
     * true skips its primitive.
     */
    public void paintRect(int x1, int y1, int x2, int y2) {
        if (!this.fillPaint.isEmpty()) {
            this.fillRect(x1, y1, x2, y2);
        }

        if (!this.linePaint.isEmpty()) {
            this.drawRect(x1, y1, x2, y2);
        }

    }

    public void paintArcShape(int x1, int y1, int x2, int y2, int arcW, int arcH) {
        if (!this.fillPaint.isEmpty()) {
            this.fillRoundRect(x1, y1, x2, y2, arcW, arcH);
        }

        if (!this.linePaint.isEmpty()) {
            this.drawRect(Math.min(x1, arcW), Math.min(y1, arcH), Math.abs(arcW - x1), Math.abs(arcH - y1));
        }

    }

    public void drawShape(int x1, int y1, int x2, int y2, int arcW, int arcH) {
        if (!this.fillPaint.isEmpty()) {
            this.drawRoundRect(x1, y1, x2, y2, arcW, arcH);
        }

        if (!this.linePaint.isEmpty()) {
            this.fillShape(x1, y1, x2, y2, arcW, arcH);
        }
    }

    /**
     * Brackets the fill and outline in beginGroup and endGroup, so a subclass can treat the pair
     * as one unit.
     */
    public void drawGroupRect(int x, int y, int width, int height) {
        beginGroup();
        paintRect(x, y, width, height);
        endGroup();
    }

    public void drawGroupPath(PointArray path) {
        beginGroup();
        paintPath(path);
        endGroup();
    }
    public void paintRectLayers(int x1, int y1, int x2, int y2) {
        if (!this.fillPaint.isEmpty()) {
            this.drawEllipse(x1, y1, x2, y2);
        }

        if (!this.linePaint.isEmpty()) {
            this.fillOval(x1, y1, x2, y2);
        }

    }

    public void drawGroupRectFill(int x, int y, int width, int height) {
        beginGroup();
        fillRect(x, y, width, height);
        endGroup();
    }

    public void fillRectIfNeeded(int x, int width, int height, int y) {
        if (!fillPaint.isEmpty()) {
            fillRect(x, width, height, y);
        }
    }

    /**
     * Fills with a temporary colour index and then restores the previous fill style through
     * savedState. After the call fillPaint points at the owned style even if a non-CellValue paint
     * was set before.
     */
    public void fillRect(int x, int y, int w, int h, int colorIndex) {
        this.savedState.copyFrom(this.fillStyle);
        this.setFillColorIndex(colorIndex);
        this.fillRect(x, y, w, h);
        this.setFillStyle(this.savedState);
    }

    public void drawRectSolid(int x, int y, int w, int h) {
        fillRect(x, y, w, h, 4);
    }

    public void drawRectDashed(int x, int y, int w, int h) {
        fillRect(x, y, w, h, 5);
    }

    /**
     * Turns corner coordinates into a width and height: (10, 20, 30, 50) becomes drawOval(10, 20,
     * 20, 30).
     */
    public void drawRectExtent(int x1, int y1, int x2, int y2) {
        this.drawOval(x1, y1, x2 - x1, y2 - y1);
    }

    public void drawRectBounds(Rect r) {
        this.drawRectExtent(r.left, r.top, r.right, r.bottom);
    }

    public void drawBoundsOutline(HitRect r) {
        this.drawOval(r.x, r.y, r.width, r.height);
    }

    /**
     * Calls drawOval and then returns 3 when getBounds reports a positive width and height,
     * otherwise 2; these are the same outside and inside codes that clipTest documents.
     */
    public int measureRectFit(int x1, int y1, int x2, int y2) {
        int fit = 2;
        this.drawOval(x1, y1, x2 - x1, y2 - y1);
        HitRect h = this.getBounds();
        if (h.width > 0 && h.height > 0) {
            fit = 3;
        }

        return fit;
    }

    public int measureRectBounds(Rect r) {
        return this.measureRectFit(r.left, r.top, r.right, r.bottom);
    }

    public void beginTextDraw() {
        this.beginDraw();
    }

    public void drawRectFromRect(Rect r) {
        drawSizedRect(r.left, r.top, r.right - r.left, r.bottom - r.top);
    }

    public void drawSizedRect(int x, int y, int w, int h) {
        this.beginDraw();
        this.drawOval(x, y, w, h);
    }

    public void endTextDraw() {
        this.endDraw();
    }

    /**
     * Copies count points into the reused arrays and, when close is set, repeats the first point
     * at the end. Three points closed give pointCount 4, with the last entry equal to the first.
     */
    private void fillPointArrays(Offset[] points, int count, boolean close) {
        this.pointCount = count + (close ? 1 : 0);
        // Only the length of pointsY is checked, since both arrays are always allocated together
        // at the same length.
        if (pointsY == null || pointCount > pointsY.length) {
            this.pointsX = new int[pointCount];
            pointsY = new int[pointCount];
        }

        int i = count;

        while (i-- > 0) {
            this.pointsX[i] = points[i].horizontal;
            pointsY[i] = points[i].vertical;
        }

        if (close) {
            this.pointsX[pointCount - 1] = this.pointsX[0];
            pointsY[pointCount - 1] = pointsY[0];
        }

    }

    public void paintPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        if (!this.fillPaint.isEmpty()) {
            this.fillPolygon(xPoints, yPoints, nPoints);
        }

        if (!this.linePaint.isEmpty()) {
            this.drawPolyline(xPoints, yPoints, nPoints);
        }

    }

    /**
     * Skips the copy entirely when neither paint would draw anything.
     */
    public void drawPointArray(Offset[] points, int count, boolean close) {
        if (!this.fillPaint.isEmpty() || !this.linePaint.isEmpty()) {
            this.fillPointArrays(points, count, close);
            this.paintPolygon(this.pointsX, this.pointsY, this.pointCount);
        }
    }

    public void paintPath(PointArray path) {
        if (!this.fillPaint.isEmpty()) {
            this.fillPath(path);
        }

        if (!this.linePaint.isEmpty()) {
            this.drawPath(path);
        }

    }

    public void setPoint(Offset offset) {
        this.moveTo(offset.horizontal, offset.vertical);
    }

    public void moveTo(int x, int y) {
        this.penX = x;
        this.penY = y;
    }

    public void lineToPoint(Offset offset) {
        this.lineTo(this.penX, this.penY, offset.horizontal, offset.vertical);
    }

    public void lineTo(int x, int y) {
        this.lineTo(this.penX, this.penY, x, y);
    }

    /**
     * The pen ends at (x2, y2) even when the line paint is empty, so moveTo and lineTo sequences
     * keep their position through invisible segments.
     */
    public void lineTo(int x1, int y1, int x2, int y2) {
        if (!this.linePaint.isEmpty()) {
            this.drawFrame(x1, y1, x2, y2);
        }

        this.penX = x2;
        this.penY = y2;
    }

    /**
     * Inverts the pixels of the box, so inverting it twice restores them.
     */
    public void invertRect(int x, int y, int width, int height) {
        save();
        setInvertMode();
        fillRect(x, y, width, height);
        restore();
    }

    /**
     * Clears the line paint, so the next shapes are filled but not outlined.
     */
    public void setNullPen() {
        setLineColor(0, 0, 0);
    }

    /**
     * True for a painter that only hit tests and draws nothing.
     */
    public boolean isHitTesting() {
        return false;
    }

    /** the angle (in degrees) text is drawn at */
    public short getTextAngle() {
        return textAngle;
    }

    public void setTextAngle(short angle) {
        this.textAngle = angle;
    }

    public void lineToSegment(IntRect s) {
        this.lineTo(s.x1, s.y1, s.x2, s.y2);
    }

    public void fillRegion(Rgn rgn) {
        this.paintRgnIn(rgn, -100000, -100000, 200000, 200000);
    }

    /**
     * For each region rectangle, fills its intersection with the box (left, top, w, h), all inside
     * one group. A region with no rectangles does not open a group.
     */
    public void paintRgnIn(Rgn rgn, int left, int top, int w, int h) {
        int size = rgn.getNrRects();
        if (size != 0) {
            beginGroup();

            for (int i = 0; i < size; ++i) {
                // Reset on every pass because the intersection result is read back from clipRect
                // itself, so without the reset each rectangle would be clipped by the previous
                // intersection.
                clipRect.set(left, top, left + w, top + h);
                if (clipRect.intersect(rgn.getRect(i))) {
                    fillRect(clipRect.left, clipRect.top, clipRect.getWidth(), clipRect.getHeight());
                }
            }

            endGroup();
        }
    }

    public int measureString(String text) {
        return measureText(text);
    }

    public int measureBuffer(TextBuffer tf) {
        return this.measureChars(tf.chars, 0, tf.length);
    }

    public int measureBufferRange(TextBuffer tf, int start, int count) {
        return this.measureChars(tf.chars, start, count);
    }

    public int measureCharacter(char ch) {
        return this.measureChar(ch);
    }

    /**
     * Compares the subclass style code with 1.
     */
    public boolean isMonochrome() {
        return this.getStyleCode() == (short)1;
    }

    public boolean isDeferred() {
        return false;
    }

    public boolean isReadOnly() {
        return (this.flags & FLAG_READONLY) != 0;
    }

    /**
     * Applies the font at horizontal size 100 and vertical size equal to the zoomed dpi; these are
     * the same defaults that getSizeX and getSizeY report before any style is applied.
     */
    public void applyAttributes(TextFont f) {
        this.setAttributesSized(f, 100, this.getScaledDpiY());
    }

    /**
     * Also writes the index into the current font attributes, so text decorations and the next
     * style comparison see the new colour.
     */
    public void setColorIndex(int index) {
        this.colorIndex = index;
        this.attributes.color = this.colorIndex;
    }

    /**
     * The height is the ascent only; the descent is not included.
     */
    public void measureInto(TextBuffer text, TextExtent out) {
        out.width = this.measureBuffer(text);
        out.height = this.getAscent();
    }

    public void measureRangeInto(TextBuffer text, int start, int count, TextExtent out) {
        out.width = this.measureBufferRange(text, start, count);
        out.height = this.getAscent();
    }

    /**
     * Measures the run's box from the start point, the run width across and the ascent down. If a
     * clip is given and the box is not fully inside it, calls drawRectFromRect(clip), which begins
     * a draw, and returns true so the caller knows to end it.
     */
    private boolean needsWrap(TextBuffer tf, int start, int count, int right, int bottom, Rect clip) {
        if (clip != null) {
            int endX = right + this.measureBufferRange(tf, start, count);
            int endY = bottom + this.getAscent();
            if (!clip.contains(right, bottom, endX, endY)) {
                drawRectFromRect(clip);
                return true;
            }
        }

        return false;
    }

    /**
     * Draws nothing when count is 0 or less. Without format runs and with mode 0, the run goes
     * straight to drawTextField with the baseline at top plus descent; otherwise TextLayout lays
     * it out and calls back into this painter.
     */
    public void drawTextLine(int left, int top, boolean clipFlag, Rect clip, TextBuffer tf, int start, int count, FormatRunList runs, int mode) {
        if (count > 0) {
            boolean doEndTextDraw = clipFlag && this.needsWrap(tf, start, count, left, top, clip);
            if (runs == null && mode == 0) {
                drawTextField(tf, start, count, left, top + this.getDescent());
            } else {
                this.getTextRenderer().drawFormattedRange(this, left, top, tf, start, count, runs, mode);
            }

            // Pairs the beginDraw started by needsWrap, so every clipped draw is closed even when
            // the formatted path handled the text.
            if (doEndTextDraw) {
                this.endTextDraw();
            }

        }
    }

    public final void drawTextLineAt(int left, int top, boolean clipFlag, Rect clip, TextBuffer tf, int start, int count, FormatRunList runs) {
        this.drawTextLine(left, top, clipFlag, clip, tf, start, count, runs, 0);
    }

    public final void drawTextBlock(int left, int top, boolean clipFlag, Rect clip, TextBuffer tf, FormatRunList runs) {
        this.drawTextLineAt(left, top, clipFlag, clip, tf, 0, tf.length, runs);
    }

    public final void drawTextSimple(int left, int top, boolean clipFlag, Rect clip, TextBuffer tf) {
        this.drawTextBlock(left, top, clipFlag, clip, tf, null);
    }

    public final void drawSpillText(TextBuffer tf, Rect bounds, Rect clip, FormatRunList runs) {
        this.drawTextBlock(bounds.left, bounds.top, true, clip, tf, runs);
    }

    /**
     * Draws the buffer in segments split at the space-token positions, inside a begin and end draw
     * when bounds reach outside clip.
     */
    public void drawClippedText(FormatBuffer buf, Rect bounds, Rect clip) {
        boolean clipped = !clip.contains(bounds);
        if (clipped) {
            this.drawRectFromRect(clip);
        }

        int start = 0;
        int x = bounds.left;
        int y = bounds.top + this.getDescent();

        // Each segment starts at the running sum of the earlier tokens' width plus spacing; the
        // text itself is not measured here, so the token widths alone set the advance.
        for (int i = 0; i < buf.m_nSpaceChars; ++i) {
            TokenInfo space = buf.m_spaceChars[i];
            int end = space.position;
            this.drawTextField(buf, start, end - start, x, y);
            start = end;
            x += space.width + space.spacing;
        }

        this.drawTextField(buf, start, buf.length - start, x, y);
        if (clipped) {
            this.endTextDraw();
        }

    }

    /**
     * Runs the layout on a copy of r and writes back only the width and height it produced, so r
     * keeps its x and y. Because scratchRect is shared, these three methods must not nest.
     */
    public void measureAndSize(TextBuffer tf, HitRect r, int mode) {
        this.scratchRect.copyFrom(r);
        this.drawTextAt(tf, this.scratchRect, mode);
        r.width = scratchRect.getWidth();
        r.height = this.scratchRect.getHeight();
    }

    public void measureAndSizeFormatted(TextBuffer tf, HitRect r, CellFormat2 format) {
        this.scratchRect.copyFrom(r);
        this.drawText(tf, this.scratchRect, format);
        r.width = this.scratchRect.getWidth();
        r.height = this.scratchRect.getHeight();
    }

    public void measureAndSizeFormattedWithFlags(TextBuffer tf, HitRect r, CellFormat2 format, int extra) {
        this.scratchRect.copyFrom(r);
        this.drawTextWithFlags(tf, this.scratchRect, format, extra);
        r.width = this.scratchRect.getWidth();
        r.height = this.scratchRect.getHeight();
    }

    /**
     * Created on first use with the painter's group; attach clears it, so each attached session
     * builds its own.
     */
    protected TextLayout getTextRenderer() {
        if (this.textRenderer == null) {
            this.textRenderer = new TextLayout(null, this.group);
        }

        return this.textRenderer;
    }

    // Returns the digit-shaping flag for the run, or 0 when it contains no ASCII digits
    protected final int measureCharsFlags(char[] chars, int start, int count) {
        // 0x10000000 for left-to-right text, or 0x20000000 when the line breaker finds the run
        // right-to-left.
        int flags = 268435456;
        if (this.getTextRenderer().getLineBreaker().detectCharsDirection(chars, start, count) == LineBreaker.DIRECTION_RTL) {
            flags = 536870912;
        }

        int end = start + count;

        for (int i = start; i < end; ++i) {
            char c = chars[i];

            // The first ASCII digit found returns the direction flag; a run with no digit returns
            // 0 even after the direction check.
            if (c <= '9' && c >= '0') {
                return flags;
            }
        }

        return 0;
    }

    public void drawText(TextBuffer buf, Rect r, CellFormat2 fg) {
        TextLayout tr = this.getTextRenderer();
        tr.measureBufferFormat(this, buf, r, fg, 0);
    }

    public void drawTextWithFlags(TextBuffer buf, Rect r, CellFormat2 fg, int flags) {
        TextLayout tr = this.getTextRenderer();
        tr.measureBufferFormat(this, buf, r, fg, flags);
    }

    public void drawGraphic(RichText img, Rect r, int extra) {
        TextLayout tr = this.getTextRenderer();
        tr.measureRich(this, img, r, extra);
    }

    public void drawTextAt(TextBuffer buf, Rect r, int flags) {
        this.drawTextAtWithFont(buf, r, flags, null);
    }

    public void drawTextAtWithFont(TextBuffer buf, Rect r, int flags, FormatRunList font) {
        TextLayout tr = this.getTextRenderer();
        tr.measureBuffer(this, buf, r, flags, font);
    }

    /**
     * Draws the glyphs and then any underline and strikeout as lines as wide as the measured run.
     * The decoration changes the current line paint and does not restore it. With y=100, line
     * height 20 and descent 6, the underline is drawn at 110 and the strikeout at 98.
     */
    public void drawTextField(TextBuffer buf, int start, int count, int x, int y) {
        if (count != 0) {
            this.drawChars(buf.chars, start, count, x, y);
            if (this.attributes.strikeout || this.attributes.underline) {
                this.setLineColor(1, 1, this.colorIndex);
                int width = this.measureBufferRange(buf, start, count);
                int lineY;
                if (this.attributes.underline) {
                    lineY = y + this.getLineHeight() / 2;
                    this.lineTo(x, lineY, x + width, lineY);
                }

                if (this.attributes.strikeout) {
                    lineY = y - this.getDescent() / 3;
                    this.lineTo(x, lineY, x + width, lineY);
                }

            }
        }
    }

    /**
     * Takes the rotated path only when the angle is nonzero and the painter is locked; in every
     * other case the angle is ignored and the text is drawn flat through drawTextField. The angle
     * goes to Math.sin and Math.cos, so it is in radians.
     */
    public void drawTextRotated(TextBuffer buf, int start, int count, int x, int y, double angle) {
        if (angle != 0.0 && this.isLocked()) {
            if (count != 0) {
                this.drawRotatedChars(buf.chars, start, count, x, y, angle);
                if (this.attributes.strikeout || this.attributes.underline) {
                    this.setLineColor(1, 20, this.colorIndex);
                    double sin = Math.sin(angle);
                    double cos = Math.cos(angle);
                    int width = this.measureBufferRange(buf, start, count);
                    int endX;
                    int endY;
                    if (this.attributes.underline) {
                        // The underline runs from (x, y) along the direction (cos, sin) for the
                        // run width; at pi/2 it runs from (x, y) to (x, y + width).
                        endX = (int)((double)x + width * cos + 0.5);
                        endY = (int)((double)y + width * sin + 0.5);
                        this.lineTo(x, y, endX, endY);
                    }

                    if (this.attributes.strikeout) {
                        // The strikeout starts at (line height minus half the ascent) along the
                        // perpendicular (-sin, cos) from (x, y) and runs parallel to the
                        // underline. Half the ascent is integer division.
                        endX = (int)((double)x - sin * (double)this.getLineHeight() + sin * (double)(this.getAscent() / 2) + 0.5);
                        endY = (int)((double)y + cos * (double)this.getLineHeight() - cos * (double)(this.getAscent() / 2) + 0.5);
                        int oppositeX = (int)((double)endX + width * cos + 0.5);
                        int oppositeY = (int)((double)endY + width * sin + 0.5);
                        this.lineTo(endX, endY, oppositeX, oppositeY);
                    }
                }

            }
        } else {
            this.drawTextField(buf, start, count, x, y);
        }
    }

    public CellValueBase getFillPaint() {
        return this.fillPaint;
    }

    public TextFont getAttributes() {
        return this.attributes;
    }

    /**
     * Always copies f into the current attributes after comparing them, so the call changes state.
     * A stored colour of -1 never matches, and a null current name matches any name.
     */
    protected boolean sameAttributes(TextFont f) {
        boolean same = this.attributes.color != -1 && this.attributes.bold == f.bold && this.attributes.italic == f.italic && this.attributes.size == f.size && (this.attributes.name == null || this.attributes.name.equals(f.name));
        this.attributes.copyFrom(f);
        return same;
    }

    /**
     * A null font clears the size cache and marks the colour as -1, so the next non-null font
     * always reaches applyStyle. Otherwise applyStyle runs only when the font, either size or the
     * zoom has changed since the last call.
     */
    public void setAttributesSized(TextFont f, int sizeX, int sizeY) {
        if (f == null) {
            this.lastZoom = this.lastSizeY = this.lastSizeX = -1;
            this.attributes.color = -1;
        } else {
            this.colorIndex = f.color;
            // sameAttributes is first in the condition, so it runs on every call and the
            // attributes are always updated even when applyStyle is skipped.
            if (!sameAttributes(f) || sizeX != this.lastSizeX || sizeY != this.lastSizeY || getZoom() != this.lastZoom) {
                this.lastZoom = getZoom();
                this.lastSizeX = sizeX;
                this.lastSizeY = sizeY;
                this.applyStyle(f, sizeX, sizeY);
            }
        }
    }

    /**
     * Before any style is applied this falls back to the zoomed vertical dpi, and getSizeX falls
     * back to 100, matching applyAttributes.
     */
    public int getSizeY() {
        return this.lastSizeY == -1 ? this.getScaledDpiY() : this.lastSizeY;
    }

    public int getSizeX() {
        return this.lastSizeX == -1 ? 100 : this.lastSizeX;
    }

    /**
     * Pushes r onto the path stack by linking it in front of the current head, but only when r has
     * no successor yet and is not already the head. Passing null drops the current head reference.
     */
    public void setPath(PathLink r) {
        if (r != null && r != this.currentPath && r.next() == null)
            r.setNext(this.currentPath);
        this.currentPath = r;
    }

    public PathLink getPath() {
        return this.currentPath;
    }

    public boolean hasPath() {
        return this.currentPath != null;
    }

    /**
     * Pops the stack; with no current path this throws NullPointerException, so check hasPath
     * first.
     */
    public void advancePath() {
        this.currentPath = this.currentPath.next();
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public void paintStub(double a, double b, double c, double d, double e, double f) {
        // hook for subclasses
    }

    public void paintStubB(double a, double b, double c, double d, double e, double f) {
        // hook for subclasses
    }

    /**
     * Dispatches to the fill hook and the line hook in that order, each only when its paint is
     * non-empty, like paintRect; both hooks do nothing here.
     */
    public void paintDouble(double a, double b, double c, double d, double e, double f) {
        if (!this.fillPaint.isEmpty()) {
            this.paintStub(a, b, c, d, e, f);
        }

        if (!this.linePaint.isEmpty()) {
            this.paintStubB(a, b, c, d, e, f);
        }

    }

    public Group getOwnerGroup() {
        return this.group;
    }
}
