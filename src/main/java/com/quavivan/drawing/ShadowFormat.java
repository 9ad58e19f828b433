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
   Shadow color.
   */
   private int color;
   /**
   Shadow width.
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
   int angle;
   /**
   Cap of the line's dashes (property 471): 0 round, 1 square, 2 flat.
   */
   int distance;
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
   Text insets.
   */
   private int insetLeft;
   /**
   Text insets.
   */
   private int marginTop;
   /**
   Text insets.
   */
   private int marginBottom;
   /**
   Text insets.
   */
   private int insetTop;
   /**
   Text insets.
   */
   private int insetBottom;
   /**
   Text insets.
   */
   private int insetRight;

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
      angle = shadowformatv.angle;
      distance = shadowformatv.distance;
      spread = shadowformatv.spread;
      visible = shadowformatv.visible;
      insetLeft = shadowformatv.insetLeft;
      marginTop = shadowformatv.marginTop;
      marginBottom = shadowformatv.marginBottom;
      insetTop = shadowformatv.insetTop;
      insetBottom = shadowformatv.insetBottom;
      insetRight = shadowformatv.insetRight;
   }

   /**
    * Returns the cap of the line's dashes (property 471): 0 round, 1 square, 2 flat.
    * @return cap style code
    */
   public int getDistance() {
      return distance;
   }

   /**
    * Returns the dash style of the line (property 462): a DashStyle code of LineFormat, 0 solid.
    * @return dash style code
    */
   public int getAngle() {
      return angle;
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
    * Returns the width in points (stored value divided by 635).
    * @return width in points
    */
   public int getWidthPoints() {
      // Integer division truncates, so a stored 1000 gives 1.
      return width/635;
   }

   /**
   Get the shadow insetTop.
   @return insetTop
   */
   public int getInsetTop() {
      return insetTop;
   }
   /**
   Get the shadow insetBottom.
   @return insetBottom
   */
   public int getInsetBottom() {
      return insetBottom;
   }
   /**
   Get the shadow insetRight.
   @return insetRight
   */
   public int getInsetRight() {
      return insetRight;
   }
   /**
   Get the shadow insetLeft.
   @return insetLeft
   */
   public int getInsetLeft() {
      return insetLeft;
   }
   /**
   Get the shadow marginTop.
   @return marginTop
   */
   public int getMarginTop() {
      return marginTop;
   }
   /**
   Get the shadow marginBottom.
   @return marginBottom
   */
   public int getMarginBottom() {
      return marginBottom;
   }

   /**
   Returns true if text insets is set.
   */
   public boolean hasMargins() {
      // Only the left and top insets are checked; the others do not count.
      return insetLeft != 0 || insetTop != 0;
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
      angle = props.getInt((short) 462);
      distance = props.getInt((short) 471);
      spread = props.getInt((short) 470);
      alpha = props.getDouble((short) 449);
      visible = props.getBoolean((short) 508);
      insetLeft = props.getInt((short) 464);
      marginTop = props.getInt((short) 466);
      marginBottom = props.getInt((short) 467);
      insetTop = props.getInt((short) 465);
      insetBottom = props.getInt((short) 468);
      insetRight = props.getInt((short) 469);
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
