package com.quavivan.drawing;

import com.quavivan.paint.CellBorderBase;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

/**
Bean for shadow painting.
*/
public class ShadowFormat extends CellBorderBase implements
FormatPropertyHandler {

   /**
   Line color (property 448).
   */
   private int color;
   /**
   Line width (property 459).
   */
   private int width;
   /**
   Shadow height.
   */
   private int height;
   /**
   Shadow size.
   */
   private int size;
   /**
   Dash style of the line (property 462).
   */
   int dashStyle;
   /**
   Cap of the line's dashes (property 471): 0 round, 1 square, 2 flat.
   */
   int capStyle;
   /**
   Shadow spread.
   */
   int spread;
   /**
   Shadow alpha (0, 1).
   */
   private double alpha;
   /**
   Whether the line is visible (property 508).
   */
   private boolean visible;

   /**
   Style of the arrowhead at the line's begin (property 464).
   */
   private int beginArrowStyle;
   /**
   Width of the arrowhead at the line's begin (property 466).
   */
   private int beginArrowWidth;
   /**
   Length of the arrowhead at the line's begin (property 467).
   */
   private int beginArrowLength;
   /**
   Style of the arrowhead at the line's end (property 465).
   */
   private int endArrowStyle;
   /**
   Width of the arrowhead at the line's end (property 468).
   */
   private int endArrowWidth;
   /**
   Length of the arrowhead at the line's end (property 469).
   */
   private int endArrowLength;

   /**
   Context for this shadow
   */
   PaintContext sheet;

   /**
   Context for this shadow, if not associated with a sheet
   */
   DrawingContext document;

   public ShadowFormat() {
      super();
   }

   /**
   Get the shadow color.
   @return ARGB integer.
   */
   public int getMode() {
      return computeArgb();
   }

   /**
   Returns true when the line is not visible.
   */
   public boolean isStyleNone() {
      return !visible;
   }

   public void copy(Copyable source, CopyInfo copyinfo) {
      copyFrom((ShadowFormat) source);
   }

   public Copyable clone(CopyInfo copyinfo) {
      ShadowFormat shadowformat =  new ShadowFormat();
      shadowformat.copyFrom(this);
      return shadowformat;
   }

   public void copyFrom(ShadowFormat shadowformatv) {
      this.sheet = shadowformatv.sheet;
      this.document = shadowformatv.document;
      color = shadowformatv.color;
      alpha = shadowformatv.alpha;
      width = shadowformatv.width;
      height = shadowformatv.height;
      size = shadowformatv.size;
      dashStyle = shadowformatv.dashStyle;
      capStyle = shadowformatv.capStyle;
      spread = shadowformatv.spread;
      visible = shadowformatv.visible;
      beginArrowStyle = shadowformatv.beginArrowStyle;
      beginArrowWidth = shadowformatv.beginArrowWidth;
      beginArrowLength = shadowformatv.beginArrowLength;
      endArrowStyle = shadowformatv.endArrowStyle;
      endArrowWidth = shadowformatv.endArrowWidth;
      endArrowLength = shadowformatv.endArrowLength;
   }

   /**
    * Returns the cap of the line's dashes (property 471): 0 round, 1 square, 2 flat.
    * @return cap style code
    */
   public int getCapStyle() {
      return capStyle;
   }

   /**
    * Returns the dash style of the line (property 462): a DashStyle code of LineFormat, 0 solid.
    * @return dash style code
    */
   public int getDashStyle() {
      return dashStyle;
   }

   /**
    * Returns shadow spread.
    * @return size
    */
   public int getSize() {
      return spread;
   }

   /**
    * Returns reserved value.
    * @return reserved
    */
   public int getReserved() {
      return 0;
   }

   /**
    * Returns the width in twips, twentieths of a point (stored value, 12700 to the point, divided
    * by 635); callers turn it into pixels at 1440 to the inch.
    * @return width in twips
    */
   public int getWidthPoints() {
      // Integer division truncates, so a stored 1000 gives 1.
      return width/635;
   }

   /**
   Get the style of the arrowhead at the line's end (property 465).
   @return endArrowStyle
   */
   public int getEndArrowStyle() {
      return endArrowStyle;
   }
   /**
   Get the width of the arrowhead at the line's end (property 468).
   @return endArrowWidth
   */
   public int getEndArrowWidth() {
      return endArrowWidth;
   }
   /**
   Get the length of the arrowhead at the line's end (property 469).
   @return endArrowLength
   */
   public int getEndArrowLength() {
      return endArrowLength;
   }
   /**
   Get the style of the arrowhead at the line's begin (property 464).
   @return beginArrowStyle
   */
   public int getBeginArrowStyle() {
      return beginArrowStyle;
   }
   /**
   Get the width of the arrowhead at the line's begin (property 466).
   @return beginArrowWidth
   */
   public int getBeginArrowWidth() {
      return beginArrowWidth;
   }
   /**
   Get the length of the arrowhead at the line's begin (property 467).
   @return beginArrowLength
   */
   public int getBeginArrowLength() {
      return beginArrowLength;
   }

   /**
   Returns true if the line has an arrowhead at either end.
   */
   public boolean hasArrowheads() {
      // Only the two arrowhead styles are checked; the widths and lengths do not count.
      return beginArrowStyle != 0 || endArrowStyle != 0;
   }

   /**
   Compute the shadow color from components.
   @return computed ARGB integer.
   */
   private final int computeArgb() {
      // Alpha is scaled into the top byte. For example, alpha 1.0 gives 0xFF000000 ORed with the
      // resolved colour.
      return PlacementValidator.resolveColor(resolveDocument(), color, 16777215) | (int) (alpha * 255.0) << 24;
   }

   /**
    * The document is cleared so that resolveDocument takes it from this sheet's layer again.
    */
   public void loadForSheet(PaintContext sheet, ShapeProperties props) {
      this.sheet = sheet;
      this.document = null;
      readProperties(props);
   }

    public void loadForDocument(DrawingContext document, ShapeProperties props) {
      this.document = document;
      this.sheet = null;
      readProperties(props);
    }

   private void readProperties(ShapeProperties props) {
      color = props.getInt((short) 448);
      width = props.getInt((short) 459);
      height = props.getInt((short) 452);
      size = props.getInt((short) 461);
      dashStyle = props.getInt((short) 462);
      capStyle = props.getInt((short) 471);
      spread = props.getInt((short) 470);
      alpha = props.getDouble((short) 449);
      visible = props.getBoolean((short) 508);
      beginArrowStyle = props.getInt((short) 464);
      beginArrowWidth = props.getInt((short) 466);
      beginArrowLength = props.getInt((short) 467);
      endArrowStyle = props.getInt((short) 465);
      endArrowWidth = props.getInt((short) 468);
      endArrowLength = props.getInt((short) 469);
   }

   private final DrawingContext resolveDocument() {
      if (document != null) {
         return document;
      } else {
         // The document is taken from the sheet's layer on first use and cached. This needs a
         // non-null sheet whenever document is null.
         document = sheet.layer.context;
         return document;
      }
   }
}
