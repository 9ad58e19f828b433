package com.f1j.swing.common;

import com.f1j.mvc.Adapter;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Palette;
import com.quavivan.paint.PointArray;
import com.quavivan.paint.Rect;
import com.quavivan.paint.Renderable;
import com.quavivan.paint.TextFont;
import com.quavivan.paint.Transform;
import com.quavivan.paint.TextFont;
import com.quavivan.paint.CellBorder;
import com.quavivan.paint.CellValue;
import com.quavivan.util.Group;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.Stack;

/**
 * Painter that draws on a java.awt.Graphics2D. The fill style of the Painter is read as a colour:
 * type 0 draws nothing, type 1 takes a palette or system index, any other type is taken as red
 * with the two following values as green and blue. A line of style 0 or 255 (setRedPen, which
 * CellBorder.isStyleNone and MetafileWriter read as no line) draws nothing, any other style the
 * palette colour of its mode, as wide as its width in twips.
 */
public class GraphicsPainter extends Painter {

   public static final long serialVersionUID = 1L;
   protected transient Graphics2D graphics;
   /**
    * Holds the Graphics that beginGroup saves, with the most recent on top.
    */
   private transient Stack groups = new Stack();
   private transient Font font;

   public void attach(Object component, Object g, Adapter adapter, boolean sharedMode, Group group) {
      super.attach(component, g, adapter, sharedMode, group);
      this.graphics = (Graphics2D)g;
      // Without this, a stack left over from an earlier Graphics would let endGroup bring back a
      // Graphics from another paint.
      this.groups.clear();
      // Cleared so that currentFont takes the font of the new Graphics.
      this.font = null;
   }

   public void release() {
      super.release();
      this.graphics = null;
      this.groups.clear();
   }

   public Graphics getGraphics() {
      return this.graphics;
   }

   /**
    * Selects the font scaled to zoom and resolution; the size of a TextFont is in twips.
    */
   public void setFont(TextFont f, int zoomPercent, int dpi) {
      int style = Font.PLAIN;
      if(f.isBold()) {
         style |= Font.BOLD;
      }

      if(f.isItalic()) {
         style |= Font.ITALIC;
      }

      // Twips are 1/20 point, so pixels = twips * dpi * zoom / (20 * 72 * 100). For example, 240
      // twips at 96 dpi and 100% gives 2304000 / 144000 = 16.
      int size = Painter.divRound(f.size * dpi * zoomPercent, 144000);
      // At least 1, because a very small font at a low zoom rounds to 0.
      this.font = new Font(f.getName(), style, Math.max(size, 1));
      // drawChars takes the text colour from this index.
      this.colorIndex = f.color;
      // With no Graphics attached, the font is still kept for currentFont and the measuring calls.
      if(this.graphics != null) {
         this.graphics.setFont(this.font);
      }

   }

   public FontMetrics getFontMetrics() {
      // Needs an attached Graphics; metrics() falls back to the toolkit when there is none.
      return this.graphics.getFontMetrics(this.currentFont());
   }

   private Font currentFont() {
      if(this.font == null) {
         // With no font chosen, this is the font of the Graphics, or Dialog 12 when none is
         // attached.
         this.font = this.graphics != null?this.graphics.getFont():new Font("Dialog", Font.PLAIN, 12);
      }

      return this.font;
   }

   /**
    * The sheet's own chrome indexes come first, then the view palette. With no palette, an index
    * gives black and anything else is taken as RGB.
    */
   Color toColor(int color) {
      Color chrome = chromeColor(color);
      if(chrome != null) {
         return chrome;
      }

      Palette p = this.adapter != null && this.adapter.getView() != null?this.getViewPalette():null;
      // The mask drops the top byte, so the Color is opaque.
      int rgb = p != null?p.getColor(color):(Palette.isColorIndex(color)?0:color & 0xFFFFFF);
      return new Color(rgb);
   }

   /**
    * Indexes the sheet paints its own parts with rather than palette colours: 2 the face of
    * headers and buttons, 3 button text, 4 text and dark edges, 5 and 74 the frame of a selected
    * header or swatch; 76 and 80 tint selected cells, 77 fills a selected header.
    */
   private static Color chromeColor(int color) {
      switch(color) {
      case 2: return com.f1j.swing.common.Adapter.scControl;
      case 3: return com.f1j.swing.common.Adapter.scControlText;
      case 4: return com.f1j.swing.common.Adapter.scWindowText;
      case 5: case 74: return com.f1j.swing.common.Adapter.scTextHighlight;
      case 76: case 80: return blend(com.f1j.swing.common.Adapter.scTextHighlight, com.f1j.swing.common.Adapter.scWindow);
      case 77: return blend(com.f1j.swing.common.Adapter.scControl, com.f1j.swing.common.Adapter.scControlShadow);
      default: return null;
      }
   }

   private static Color blend(Color a, Color b) {
      // One part a to three parts b. For example, a red of 0 and b red of 255 give 765 / 4 = 191.
      return new Color((a.getRed() + 3 * b.getRed()) / 4, (a.getGreen() + 3 * b.getGreen()) / 4, (a.getBlue() + 3 * b.getBlue()) / 4);
   }

   private Color styleColor(int type, int first, int second) {
      return type == 0?null:(type == 1?this.toColor(first):new Color(Palette.toRGB(type, first, second)));
   }

   protected Color getFillColor() {
      if(!(this.fillPaint instanceof CellValue)) {
         return null;
      }

      CellValue v = (CellValue)this.fillPaint;
      // Row and column carry the first and second style values; for type 1 only the row is used.
      return this.styleColor(v.getType(), v.getRow(), v.getCol());
   }

   protected Color getLineColor() {
      if(!(this.linePaint instanceof CellBorder)) {
         return null;
      }

      CellBorder b = (CellBorder)this.linePaint;
      // setLineColor stores (style, width, colour) as (style, width, mode)
      return b.getStyle() == 0 || b.isStyleNone()?null:this.toColor(b.getMode());
   }

   private boolean useFill() {
      Color c = this.getFillColor();
      // Checking graphics first keeps isInverting from reading a null Graphics. With no fill
      // colour, only the invert mode draws.
      if(this.graphics == null || c == null && !this.isInverting()) {
         return false;
      }

      // in the invert mode (XOR against white) black turns each pixel to its opposite
      this.graphics.setColor(this.isInverting()?Color.black:c);
      return true;
   }

   private boolean isInverting() {
      // After setXORMode the composite is no AlphaComposite, and setAlpha ends the invert mode
      // again.
      return !(this.graphics.getComposite() instanceof java.awt.AlphaComposite);
   }

   private boolean useLine() {
      Color c = this.getLineColor();
      if(c == null || this.graphics == null) {
         return false;
      }

      this.graphics.setColor(c);
      // the width is in twips, drawn as MetafileWriter draws it: in device pixels, at least one
      this.graphics.setStroke(new java.awt.BasicStroke(Math.max(1, this.deviceX(((CellBorder)this.linePaint).getWidth()))));
      return true;
   }

   public void beginGroup() {
      // Needs an attached Graphics. Every change after this goes to the copy, and endGroup throws
      // the copy away with those changes.
      this.groups.push(this.graphics);
      this.graphics = (Graphics2D)this.graphics.create();
   }

   public void endGroup() {
      // An endGroup with no matching beginGroup is ignored.
      if(!this.groups.isEmpty()) {
         this.graphics.dispose();
         this.graphics = (Graphics2D)this.groups.pop();
      }

   }

   public void fillRect(int x, int y, int width, int height) {
      if(this.useFill()) {
         this.graphics.fillRect(x, y, width, height);
      }

   }

   public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
      if(this.useFill()) {
         this.graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
      }

   }

   public void drawRect(int x, int y, int width, int height) {
      if(this.useLine()) {
         this.graphics.drawRect(x, y, width, height);
      }

   }

   public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
      if(this.useLine()) {
         this.graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
      }

   }

   /**
    * Fills the wedge of the ellipse in the box from startAngle over sweepAngle degrees (as a pie
    * slice), then outlines it with the line style.
    */
   public void fillShape(int x, int y, int width, int height, int startAngle, int sweepAngle) {
      // The angles are in degrees, counter-clockwise from three o'clock, and PIE closes the arc
      // through the centre.
      java.awt.geom.Arc2D wedge = new java.awt.geom.Arc2D.Double(x, y, width, height, startAngle, sweepAngle, java.awt.geom.Arc2D.PIE);
      if(this.useFill()) {
         this.graphics.fill(wedge);
      }

      if(this.useLine()) {
         this.graphics.draw(wedge);
      }

   }

   public void drawEllipse(int x, int y, int width, int height) {
      // Filled first, so that the outline lies on top of the fill.
      this.fillOval(x, y, width, height);
      if(this.useLine()) {
         this.graphics.drawOval(x, y, width, height);
      }

   }

   public void fillOval(int x, int y, int width, int height) {
      if(this.useFill()) {
         this.graphics.fillOval(x, y, width, height);
      }

   }

   /**
    * The Painter clips with this call (drawSizedRect, measureRectFit, the text clip): it narrows
    * the clip to the rectangle until the enclosing endDraw.
    */
   public void drawOval(int x, int y, int width, int height) {
      if(this.graphics != null) {
         // clipRect intersects with the clip and can only shrink it. Only the endGroup that pops
         // the copy widens it again.
         this.graphics.clipRect(x, y, width, height);
      }

   }

   public HitRect getBounds() {
      Rectangle r = this.graphics != null?this.graphics.getClipBounds():null;
      // With no clip, or no Graphics, the bounds are an empty HitRect.
      return r == null?new HitRect():new HitRect(r.x, r.y, r.width, r.height);
   }

   public void beginDraw() {
      this.beginGroup();
   }

   public void endDraw() {
      this.endGroup();
   }

   public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
      if(this.useFill()) {
         this.graphics.fillPolygon(xPoints, yPoints, nPoints);
      }

   }

   public void fillPath(PointArray path) {
      this.fillPolygon(path.xpoints, path.ypoints, path.npoints);
   }

   public void drawPath(PointArray path) {
      if(this.useLine()) {
         this.graphics.drawPolygon(path.xpoints, path.ypoints, path.npoints);
      }

   }

   /**
    * Draws the line from (x1, y1) to (x2, y2).
    */
   public void drawFrame(int x1, int y1, int x2, int y2) {
      if(this.useLine()) {
         this.graphics.drawLine(x1, y1, x2, y2);
      }

   }

   public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
      if(this.useLine()) {
         this.graphics.drawPolyline(xPoints, yPoints, nPoints);
      }

   }

   private FontMetrics metrics() {
      return this.graphics != null?this.graphics.getFontMetrics(this.currentFont()):java.awt.Toolkit.getDefaultToolkit().getFontMetrics(this.currentFont());
   }

   public int measureText(String text) {
      return this.metrics().stringWidth(text);
   }

   public int measureChars(char[] chars, int start, int count) {
      return this.metrics().charsWidth(chars, start, count);
   }

   public int measureCharsSpaced(char[] chars, int start, int count, int extraSpace) {
      // The extra space comes after every character, the last one too: 5 characters with 2 extra
      // give 10 more.
      return this.measureChars(chars, start, count) + extraSpace * count;
   }

   public int measureChar(char ch) {
      return this.metrics().charWidth(ch);
   }

   /**
    * In the Painter's terms the ascent is the whole text height and the descent the distance
    * from the top of the text to its baseline (text is drawn at top + getDescent()).
    */
   public int getAscent() {
      // For example, with an AWT ascent of 12 and a descent of 3, this gives 15 and getDescent
      // gives 12.
      return this.metrics().getAscent() + this.metrics().getDescent();
   }

   public int getDescent() {
      return this.metrics().getAscent();
   }

   public int getLineHeight() {
      return this.metrics().getHeight();
   }

   public void drawChars(char[] chars, int start, int count, int x, int y) {
      if(this.graphics != null) {
         this.graphics.setFont(this.currentFont());
         // The text colour comes from colorIndex, set by setFont or applyStyle.
         this.graphics.setColor(this.toColor(this.colorIndex));
         this.graphics.drawChars(chars, start, count, x, y);
      }

   }

   /**
    * Draws the characters turned by angle degrees counter-clockwise about (x, y).
    */
   public void drawRotatedChars(char[] chars, int start, int count, int x, int y, double angle) {
      if(this.graphics != null) {
         AffineTransform old = this.graphics.getTransform();
         // Negated because screen y runs down, so a positive Java2D angle turns clockwise. The
         // turn is about (x, y), so the start of the text stays put.
         this.graphics.rotate(-Math.toRadians(angle), x, y);
         this.drawChars(chars, start, count, x, y);
         // The old transform is put back so that later drawing is not turned.
         this.graphics.setTransform(old);
      }

   }

   public void fillGradient(int x, int y, int w, int h, int startColor, int endColor) {
      if(this.graphics != null) {
         java.awt.Paint old = this.graphics.getPaint();
         // The gradient runs top to bottom, and the previous paint is put back afterwards.
         this.graphics.setPaint(new GradientPaint(x, y, this.toColor(startColor), x, y + h, this.toColor(endColor)));
         this.graphics.fillRect(x, y, w, h);
         this.graphics.setPaint(old);
      }

   }

   /**
    * Selects the font and text colour of the entry; sizeX is the zoom in percent, sizeY the
    * resolution with that zoom already in it (CellGeometry passes its zoomed dpi, applyAttributes
    * the scaled dpi), so the zoom is not applied twice.
    */
   public void applyStyle(TextFont entry, int sizeX, int sizeY) {
      // sizeX is not used, because sizeY already holds the zoom.
      this.setFont(entry, 100, sizeY);
   }

   public Painter getChild() {
      GraphicsPainter child = new GraphicsPainter();
      // The child draws on its own copy of the Graphics, so its clip, colour and transform changes
      // leave the parent's alone.
      child.attach(null, this.graphics != null?this.graphics.create():null, this.adapter, this.sharedMode, this.adapter != null?this.adapter.getGroup():null);
      child.parent = this;
      child.setDpi(this.getDpiX(), this.getDpiY());
      child.setZoom(this.getZoom());
      return child;
   }

   public Transform getPathBuilder() {
      return new TransformMatrix(this.graphics != null?this.graphics.getTransform():new AffineTransform());
   }

   /**
    * Makes t the transform of the graphics and returns the one it replaces.
    */
   public Transform transformPath(Transform t) {
      Transform old = this.getPathBuilder();
      if(this.graphics != null) {
         // t must come from getPathBuilder; any other Transform fails the cast. With no Graphics
         // nothing changes, but the old transform is still returned.
         this.graphics.setTransform(((TransformMatrix)t).transform);
      }

      return old;
   }

   /**
    * Points to pixels at the painter's resolution.
    */
   public float convertFloat(float f) {
      // For example, 12 points at 96 dpi gives 16 pixels.
      return f * (float)this.getScaledDpiX() / 72.0F;
   }

   /**
    * 0 for colour output, 1 for monochrome.
    */
   public short getStyleCode() {
      return (short)0;
   }

   public short mapStyleCode(short raw) {
      return raw;
   }

   /**
    * Keeps the Graphics state (clip, colour, transform, mode) until restore.
    */
   public void save() {
      this.beginGroup();
   }

   public void restore() {
      this.endGroup();
   }

   public void setInvertMode() {
      // Needs an attached Graphics. The mode lasts until the enclosing restore or endGroup, and
      // useFill draws black while it is on.
      this.graphics.setXORMode(Color.white);
   }

   /**
    * 2 when r is wholly outside the clip, 3 when wholly inside, 1 when partly inside.
    */
   public int clipTest(Rect r) {
      Rectangle clip = this.graphics != null?this.graphics.getClipBounds():null;
      if(clip == null) {
         // With no clip, everything counts as wholly inside.
         return 3;
      }

      // Rect keeps its edges, while Rectangle takes width and height.
      Rectangle box = new Rectangle(r.left, r.top, r.right - r.left, r.bottom - r.top);
      return !clip.intersects(box)?2:(clip.contains(box)?3:1);
   }

   /**
    * Sets the opacity of the next drawing and returns the one it replaces.
    */
   public float setAlpha(float alpha) {
      java.awt.Composite c = this.graphics.getComposite();
      // When the composite is not an AlphaComposite (the invert mode), the old opacity is given as
      // 1.
      float old = c instanceof java.awt.AlphaComposite?((java.awt.AlphaComposite)c).getAlpha():1.0F;
      this.graphics.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, alpha));
      return old;
   }

   /**
    * Fills the region r with the fill style.
    */
   public void paintRegion(Renderable g, Rect r) {
      // The Rect edges are turned into width and height for fillRect.
      this.fillRect(r.left, r.top, r.right - r.left, r.bottom - r.top);
   }
}
