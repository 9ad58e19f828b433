/*
 * Groups a series' formatting into seven sub-formats (alignment, fill, font, data label, number,
 * marker, line), all created and reset in the constructor. Accessors expose them, and flat getters
 * and setters forward to the matching sub-format. Group, palette, drawing format and format codes
 * come from the owning ChartContext2. The isAny and setAll methods combine the data label, marker
 * and line sub-formats with the base class. getEProperty and getFormatObject switch on the same
 * set of numeric property codes, mapping each to a property key and to the sub-format holding that
 * key.
 */
package com.f1j.chart;

import com.quavivan.drawing.ShapeFormat;
import com.quavivan.paint.AlignFormatImpl;
import com.quavivan.paint.CellBorder;
import com.quavivan.paint.FillFormatImpl;
import com.quavivan.paint.FontFormatImpl;
import com.quavivan.paint.FormatStyle;
import com.quavivan.paint.Palette;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBase;
import com.quavivan.util.FormatBase;
import com.quavivan.util.FormatSections;
import com.quavivan.util.Group;
import com.quavivan.util.IdentifiedResource;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.NumberFormatImpl;
import com.quavivan.util.ObjConst;

/**
 * Format information for series.
 */
public class ChartSeriesFormat extends FormatStyle implements Format, FormatOwner {
  /**
   * Each sub-format is created in createSubFormats with this object as its parent format.
   */
  ChartAlignFormat alignFormat;
  ChartFillFormat fillFormat;
  ChartFontFormat fontFormat;
  ChartDataLabelFormat dataLabelFormat;
  ChartNumberFormat numberFormat;
  ChartMarkerFormat markerFormat;
  ChartLineFormat lineFormat;
  
  /**
   * Supplies the group, palette, drawing format and the table that turns format indexes into codes
   * and back.
   */
  ChartContext2 owner;
  
  /**
   * createSubFormats must run before init, which calls init on every sub-format field and would
   * otherwise find them null.
   */
  ChartSeriesFormat(ChartContext2 owner) {
    this.owner = owner;
    createSubFormats();
    init();
  }
  

  public ChartContext2 getOwner() {
    return owner;
  }

 // ========================== Format ===============================

  /**
   * Resets every sub-format.
   */
  public void init() {
    alignFormat.init();
    fillFormat.init();
    fontFormat.init();
    dataLabelFormat.init();
    numberFormat.init();
    markerFormat.init();
    lineFormat.init();
  }

  /**
   * Only the data label, marker and line sub-formats are asked here; everything else is left to
   * the base class check.
   */
  public boolean isAnythingDefined() {
    return dataLabelFormat.isAnythingDefined() || markerFormat.isAnythingDefined() || lineFormat.isAnythingDefined() 
        || super.isAnythingDefined();
  }

  public boolean isAnyUsed() {
    return dataLabelFormat.isAnyUsed() || markerFormat.isAnyUsed() || lineFormat.isAnyUsed() 
        || super.isAnyUsed();
  }

  public void setAllDefined(boolean defined) {
    dataLabelFormat.setAllDefined(defined);
    markerFormat.setAllDefined(defined);
    lineFormat.setAllDefined(defined);
    super.setAllDefined(defined);
  }

  /**
   * Covers the same three sub-formats as setAllDefined, then the base class.
   */
  public void setAllFormatsUsed(boolean used) {
    dataLabelFormat.setAllFormatsUsed(used);
    markerFormat.setAllFormatsUsed(used);
    lineFormat.setAllFormatsUsed(used);
    super.setAllFormatsUsed(used);
  }

  public DataLabelFormat dataLabel() {
    return dataLabelFormat;
  }
  
  public MarkerFormat marker() {
    return markerFormat;
  }
  
  public LineFormat line() {
    return lineFormat;
  }
  
  // Sub-format accessors
  
  protected FontFormatImpl getFontFormat() {
    return fontFormat;
  }
  
  public Group getGroup() {
    return owner.getGroup();
  }

  public Palette getPalette() {
    return owner.getPalette();
  }

  public ShapeFormat getDrawingFormat() {
    return owner.getDrawingFormat();
  }
  
  public AlignFormatImpl getAlignFormat() {
    return alignFormat;
  }
  
  public FillFormat fill() {
    return fillFormat;
  }
  
  public FontFormat font() {
    return fontFormat;
  }
  
  public OrientationAlignFormat align() {
    return alignFormat;
  }
  
  public NumberFormat number() {
    return numberFormat;
  }
  
  protected FillFormatImpl getFillFormat() {
    return fillFormat;
  }

  // ================================ line properties ===========================
  
  public int getLineColor() {
    return lineFormat.getColor();
  }
  
  public int getLineColorIndex() {
    return lineFormat.getColorIndex();
  }

  public short getLineStyle() {
    return lineFormat.getStyleCode();
  }
  
  public int getLineWeight() {
    return lineFormat.getWeightTwips();
  }
  
  // =========================== dataLabel properties =========================
  
  public short getDataLabelPosition() {
    return dataLabelFormat.getPosition().getCode();
  }

  public String getDataLabelSeparator() {
    return dataLabelFormat.getSeparator();
  }
  
  /**
   * Maps the stored data label bit value to a single type code, the inverse of setDataLabelType: 8
   * gives 2 and 10 gives 4. A value missing from the table, such as 6 set through
   * setDataLabelTypes, gives 0.
   */
  public short getDataLabelType() {
    switch (dataLabelFormat.getType()) {
      case 2: return 3;
      case 4: return 1;
      case 8: return 2;
      case 10: return 4;
      case 16: return 5;
    }
    return 0;
  }

  public int getDataLabelTypes()  {
    return dataLabelFormat.getType();
  }
  
  // =================== Miscellaneous series formatting methods =======================
  
  public short getPattern() {
    // Texture is checked before gradient, and gradient before the base pattern; a user texture
    // reports USER_TEXTURE instead of a preset code.
    if (fillFormat.isTextured()) {
      if (fillFormat.isTextureTypeUser()) {
        return ChartFillFormat.USER_TEXTURE;
      }
      return fillFormat.getPresetTexture().getCode();
    }
    if (fillFormat.isGradient()) {
      return fillFormat.getGradientPattern();
    }
    return super.getPattern();
  }
  
  public String getPatternURL() {
    return fillFormat.getTextureName();
  }

  public int getMarkerBackground() {
    return this.markerFormat.getBackColor();
  }
  
  public int getMarkerForeground() {
    return this.markerFormat.getForeColor();
  }
  
  public int getMarkerSize() {
    return this.markerFormat.getSizeTwips();
  }
  
  public short getMarkerStyle() {
    return this.markerFormat.getStyleCode();
  }
  
  public NumberFormatImpl getNumberFormat() {
    return this.numberFormat;
  }

  /**
   * The code string of the number format's index in the chart document's value formats, or
   * null when no number format is set.
   */
  public String getFormatCode() {
    // An undefined format property counts as no number format, so null is returned without asking
    // the owner.
    if (numberFormat.isUndefined(com.quavivan.util.NumberFormat.eFormat)) {
      return null;
    }
    return owner.getFormatCode(numberFormat.getFormatIndex());
  }
  
  public boolean isFillShadow() {
    return this.lineFormat.isShadow();
  }

  public boolean isLineAuto() {
    return this.lineFormat.isAuto();
  }
  
  public boolean isMarkerAuto() {
    return this.markerFormat.isAuto();
  }

  public boolean isPatternAuto() {
    return this.fillFormat.isAuto();
  }

  public boolean isValueFormatLinkedToDataSource() {
    return this.numberFormat.isLinkedToDataSource();
  }
  
  // === Methods to set chart Series Properties based on the Format definition == 

  public void setDataLabelPosition(short position)  throws F1Exception {
    dataLabelFormat.setPositionCode(position);
  }

  public void setDataLabelSeparator(String sep) {
    dataLabelFormat.setSeparator(sep);
  }

  public void setDataLabelType(short type)  throws F1Exception {
    // Inverse of the table in getDataLabelType: type 1 stores 4, type 3 stores 2, type 4 stores
    // 10, and type 0 stores 0. Any type outside 0 to 5 goes to ObjConst.throwInvalidArgument.
    int newMode = 0;
    switch (type) {
      case 0 : newMode = 0; break;
      case 1 : newMode = 4; break;
      case 2 : newMode = 8; break;
      case 3 : newMode = 2; break;
      case 4 : newMode = 10; break;
      case 5 : newMode = 16; break;
      default : ObjConst.throwInvalidArgument();
    }
    dataLabelFormat.setSingleType(newMode);
  }

  public void setDataLabelTypes(int type)  throws F1Exception {
    dataLabelFormat.setType(type);
  }

  public void setFillShadow(boolean shadow) {
    lineFormat.setShadow(shadow);
  }

  public void setLineAuto(boolean b) {
    // Passing false switches to custom only when the line is not none, so a line set to none stays
    // none.
    if (b) {
      lineFormat.setAuto();
    }
    else if ((lineFormat.isNone()) == false) {
      lineFormat.setCustom();
    }
  }

  public void setLineColor(int value) {
    // The line type is read before and written back after setting the colour, so the call leaves
    // the type as it was whatever setColor does; the weight and marker index and size setters
    // follow the same pattern.
    IdentifiedResource t = lineFormat.getType();
    lineFormat.setColor(value);
    lineFormat.setType(t);
  }

  public void setLineColorIndex(int value) {
    IdentifiedResource t = lineFormat.getType();
    lineFormat.setColorIndex(value);
    lineFormat.setType(t);
  }

  public void setLineStyle(short lineStyle)  throws F1Exception {
    // The style code is checked with CellBorder.checkMode before it reaches the line format.
    CellBorder.checkMode(lineStyle);
    lineFormat.setStyleCode(lineStyle);
  }

  public void setLineWeight(int weight)  throws F1Exception {
    // The weight is first checked with ChartValidator.isValidMinutes, and rejected values go to
    // ObjConst.throwInvalidArgument.
    if (!ChartValidator.isValidMinutes(weight)) {
      ObjConst.throwInvalidArgument();
    }
    IdentifiedResource t = lineFormat.getType();
    lineFormat.setWeightTwips(weight);
    lineFormat.setType(t);
  }

  public void setMarkerAuto(boolean auto) {
    if (auto) {
      markerFormat.setAuto();
    } 
    else if (!markerFormat.isNone()) {
      markerFormat.setCustom();
    }
  }

  /**
   * Unlike the index setters below, the direct marker colour setters do not save and restore the
   * marker type.
   */
  public void setMarkerBackground(int value) {
    markerFormat.setBackColor(value);
  }

  public void setMarkerBackgroundIndex(int value) {
    IdentifiedResource t = markerFormat.getType();
    markerFormat.setBackColorIndex(value);
    markerFormat.setType(t);
  }

  public void setMarkerForeground(int value) {
    markerFormat.setForeColor(value);
  }

  public void setMarkerForegroundIndex(int value) {
    IdentifiedResource t = markerFormat.getType();
    markerFormat.setForeColorIndex(value);
    markerFormat.setType(t);
  }

  public void setMarkerSize(int value)  throws F1Exception {
    IdentifiedResource t = markerFormat.getType();
    markerFormat.setSizeTwips(value);
    markerFormat.setType(t);
  }

  public void setMarkerStyle(short style)  throws F1Exception {
      markerFormat.setStyleCode(style);
  }

  public void setPatternAuto(boolean auto) {
    fillFormat.setAuto(auto);
  }
  
  public void setPatternURL(String url) {
    fillFormat.setUserTexture(url);
  }

  public void setValueFormatLinkedToDataSource(boolean linked) {
    numberFormat.setLinkedToDataSource(linked);
  }
  
  public void values2Indexes() {
    // After the base conversion, the number format's index is looked up again from its code string
    // in the owner's table. This happens only when the number format is in use and getFormatCode
    // returns a code.
    super.values2Indexes();
    if (numberFormat.isAnyUsed() && getFormatCode() != null) {
      numberFormat.setFormatIndex(owner.getFormatIndex(getFormatCode()));
    }
  }
  
  void applyNumberFormatInfo(FormatSections sections) {
    numberFormat.applySections(sections);
  }
  
  /**
   * Creates the alignment, fill, font, data label, number, marker and line 
   * sub-formats.
   */
  private void createSubFormats() {
    this.alignFormat = new ChartAlignFormat(this);
    this.fillFormat = new ChartFillFormat(this);
    this.fontFormat = new ChartFontFormat(this);
    this.dataLabelFormat = new ChartDataLabelFormat(this, this);
    this.numberFormat = new ChartNumberFormat(this);
    this.markerFormat = new ChartMarkerFormat(this);
    this.lineFormat = new ChartLineFormat(this);
  }

  /**
   * Maps a numeric property code to its property key in the sub-format that getFormatObject
   * returns for the same code; unlisted codes go to the base class.
   */
  protected FormatBase.EProperty getEProperty(short property) throws InvalidArgumentException {
    switch (property) {
      case 18 : return com.quavivan.paint.FillFormat.eFillType;
      case 38: return com.quavivan.paint.FillFormat.eAuto;
      case 34: return LineFormat.eStyle;
      case 35: return LineFormat.eColor;
      case 36: return LineFormat.eWeight;
      case 37: return LineFormat.eType;
      case 500: return DataLabelFormat.eType;
      case 501: return DataLabelFormat.ePosition;
      case 502: return MarkerFormat.eStyle;
      case 503: return MarkerFormat.eForeColor;
      case 504: return MarkerFormat.eBackColor;
      case 505: return MarkerFormat.eSize;
      case 506: return MarkerFormat.eType;
      // NumberFormat here is the chart package type; getFormatCode names the util NumberFormat in
      // full.
      case 507: return NumberFormat.eLinked;
      case 508 : return LineFormat.eShadow;
      case 509 : return FontFormat.eAutoScale;
      case 510 : return DataLabelFormat.eSeparator;
      default : return super.getEProperty(property);
    }
  }

  /**
   * Every code listed here also has a case in getEProperty; unlisted codes go to the base class.
   */
  protected FormatBase getFormatObject(short property) {
    switch (property) {
      case 507 :
        return numberFormat;
      case 18 : case 38:
        return fillFormat;
        // These properties apply to the font format.
      case 509 :
        return fontFormat;
        // These properties are updated as a result of changes to the data label format
      case 500 : case 501 : case 510 :
        return dataLabelFormat;
        // These properties are updated as a result of changes to the marker format
      case 502 : case 503 :
      case 505 : case 504 : case 506 :
        return markerFormat;
        // These properties apply to the line format
      case 34 : case 35 : case 36 : case 37 
        : case 508 :
        return lineFormat;
      default : return super.getFormatObject(property);
    }
  }
}
