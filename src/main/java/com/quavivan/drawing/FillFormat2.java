package com.quavivan.drawing;

import com.quavivan.paint.CellValueBase;
import com.quavivan.util.Guid;

/**
Bean for colors, patterns to fill.
*/
public class FillFormat2 extends CellValueBase implements
FormatPropertyHandler {

   /**
    * Only modes 0 and 1 are accepted; any other stored mode is read back as 0. hasValue therefore
    * cannot be true after readProperties.
    */
   private static boolean isValidMode(int mode) {
      switch (mode) {
      case 0:
      case 1:
         return true;
      }
      return false;
   }

   /**
   Drawing context, null if loaded for a link.
   */
   PaintContext sheet;

   /**
   Context for applying this fill.
   */
   DrawingGroup owner;

   /**
   Mode for filling objects.
   */
   int styleKind;

   /**
   Primary fill color.
   */
   int primaryColor;

   /**
   Foreground color alpha.
   */
   double alpha;

   /**
   Whether the shape is filled (property 443).
   */
   boolean filled;

   /**
   Alternate fill color.
   */
   int secondaryColor;

   /**
   Background color alpha.
   */
   double secondaryAlpha;

   /**
   Custom fill style.
   */
   StyleRecord pattern;

   /**
   Picture fill scale.
   */
   double scale;

   /**
   Fill flags.
   */
   int flags;

   /**
   Picture crop left.
   */
   double cropLeft;

   /**
   Picture crop top.
   */
   double cropTop;

   /**
   Picture crop right.
   */
   double cropRight;

   /**
   Picture crop bottom.
   */
   double cropBottom;

   /**
   Create new fill format.
   */
   public FillFormat2() {
      super();
   }

   public void copyFrom(FillFormat2 fillFormat) {
      this.sheet = fillFormat.sheet;
      this.owner = fillFormat.owner;
      styleKind = fillFormat.styleKind;
      primaryColor = fillFormat.primaryColor;
      alpha = fillFormat.alpha;
      filled = fillFormat.filled;
      secondaryColor = fillFormat.secondaryColor;
      secondaryAlpha = fillFormat.secondaryAlpha;
      scale = fillFormat.scale;
      flags = fillFormat.flags;
      cropLeft = fillFormat.cropLeft;
      cropTop = fillFormat.cropTop;
      cropRight = fillFormat.cropRight;
      cropBottom = fillFormat.cropBottom;
      pattern = fillFormat.pattern;
   }

   public StyleRecord getPattern() {
      return pattern;
   }

   public void setPatternId(int id) {
      StyleStore group;
      group = getStore();
      pattern = group.getAt(id);
   }

   public void loadForSheet(PaintContext sheet, ShapeProperties props) {
      this.sheet = sheet;
      // The owner is taken from the sheet's layer; getSettings and getStore later cast it to
      // DrawingGroup.
      owner = this.sheet.layer;
      readProperties(props);
   }

   /**
   Loads a fill kept outside any drawing from its pattern and properties.
   */
   public void set(StyleRecord pattern, ShapeProperties props) {
      sheet = null;
      owner = null;
      readProperties(props);
      this.pattern = pattern;
   }

   public void loadForLink(DrawingGroup owner, ShapeProperties props) {
      sheet = null;
      this.owner = owner;
      readProperties(props);
   }

   private void readProperties(ShapeProperties props) {
      styleKind = props.getInt((short) 384);
      // An unsupported mode falls back to 0, the mode reported by isNumberValue.
      if (!isValidMode(styleKind)) {
         styleKind = 0;
      }
      primaryColor = props.getInt((short) 385);
      alpha = props.getDouble((short) 386);
      filled = props.getBoolean((short) 443);
      secondaryColor = props.getInt((short) 387);
      secondaryAlpha = props.getDouble((short) 388);
      scale = props.getDouble((short) 395);
      flags = props.getInt((short) 396);
      cropLeft = props.getDouble((short) 400);
      cropTop = props.getDouble((short) 397);
      cropRight = props.getDouble((short) 399);
      cropBottom = props.getDouble((short) 398);
      if (owner != null && props.hasProperty((short) 390)) {
         byte[] styleKeys = props.getProperty((short) 390).getBytes();
         // Blobs shorter than 25 bytes are ignored and leave the previous pattern in place.
         if (styleKeys.length >= 25) {
            // the style id starts at offset 8, the style data at offset 25
            Guid guid = new Guid(styleKeys, 8);
            // Styles are shared per group by id. A new record is built from the bytes after offset
            // 25 and added only when no record with the same id exists, so repeated loads reuse a
            // single record.
            pattern = getStore().find(guid);
            if (pattern == null) {
               byte[] styleInfo = new byte[styleKeys.length - 25];
               System.arraycopy(styleKeys, 25, styleInfo, 0, styleInfo.length);
               pattern = new StyleRecord(props.getIndex((short) 391),
               styleInfo, guid, 255);
               getStore().add(pattern);
            }
         }
      } else if (owner != null && props.isIndexed((short) 390)) {
         // An indexed reference is 1-based, so value 1 selects entry 0 of the layer's styles.
         pattern = owner.pictures.getEntry(props
         .getIndex((short) 390) - 1).getRecord();
      }
   }

   /**
   Compute the primary color.
   @return computed ARGB integer
   */
   public final int computePrimaryArgb() {
      // Alpha in 0..1 is scaled into the top byte. For example, alpha 0.5 gives (int)127.5 = 127,
      // which is 0x7F000000 ORed with the resolved colour.
      return PlacementValidator.resolveColor(getSettings(), primaryColor, 16777215) | (int) (alpha * 255.0) << 24;
   }

   /**
   Compute the secondary color.
   @return computed ARGB integer
   */
   public final int computeSecondaryArgb() {
      return PlacementValidator.resolveColor(getSettings(), secondaryColor, 16777215) | (int) (secondaryAlpha * 255.0) << 24;
   }

   /**
   Get fill picture scale.
   @return picture scale
   */
   public final double getScale() {
      return scale;
   }

   /**
   Get fill flags.
   */
   public final int getFlagsValue() {
      return flags;
   }

   /**
   Returns whether the shape is filled.
   @return true if filled
   */
   public final boolean isFilled() {
      return filled;
   }

   public final int getStyle() {
      return styleKind;
   }

   public boolean isFlagType() {
      return styleKind == 1;
   }

   public boolean isNumberValue() {
      return styleKind == 0;
   }

   public boolean hasValue() {
      return styleKind == 2;
   }

   /**
    * This returns true when the shape is not filled.
    */
   public boolean isEmpty() {
      return !isFilled();
   }

   public void setNumberType() {
      styleKind = 0;
   }

   public void setFlagType() {
      styleKind = 1;
   }

   /**
    * This exchanges the primary and secondary colours; the alphas are not swapped.
    */
   public void swapRowCol() {
      int temp;
      temp = primaryColor;
      primaryColor = secondaryColor;
      secondaryColor = temp;
   }

   protected final DrawingContext getSettings() {
      return owner == null ? null : owner.context;
   }

   protected final StyleStore getStore() {
      return StyleStore.forGroup(owner
      .getGroup());
   }

   /**
    * Always false for fills.
    */
   public boolean isFormula() {
      return false;
   }

   /**
    * Always false for fills.
    */
   public boolean isStringValue() {
      return false;
   }

   /**
    * Get primary color value.
    * @return ARGB color
    */
   public int getRow() {
      return computePrimaryArgb();
   }

   /**
    * Get secondary color value.
    * @return ARGB color
    */
   public int getCol() {
      return computeSecondaryArgb();
   }

   /**
   Set primary color value.
   @return true if changed
   */
   public boolean setRow(int value) {
      // The value is stored even when unchanged; the result only reports whether it differed.
      boolean retVal = false;
      if (primaryColor != value) {
         retVal = true;
      }
      primaryColor = value;
      return retVal;
   }

   /**
   Set secondary color value.
   @return true if changed
   */
   public boolean setCol(int value) {
      boolean retVal = false;
      if (secondaryColor != value) {
         retVal = true;
      }
      secondaryColor = value;
      return retVal;
   }
}
