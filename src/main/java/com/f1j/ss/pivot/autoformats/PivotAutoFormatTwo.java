/*
 * Builds a dark-tone pivot-table auto-format. The constructor passes the context and flags to
 * AutoFormatBase, then calls applyFormat methods. Each method makes a PivotStyle, chooses a region
 * with an AreaFormat factory and its setters, attaches the style and passes the result to
 * addFormat. Four helpers each fix shade, line and fill and take only a RangeKind. Formats 24, 25,
 * 27 and 28 go further and set the style's defined flags and border values directly. The call
 * order in the constructor is the registration order.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AreaFormat;
import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.PivotStyle;
import com.f1j.ss.pivot.ItemFilter;
import com.f1j.ss.pivot.PivotContext;

/** Pivot table auto-format; the constructor registers its area formats in a fixed order. */
public class PivotAutoFormatTwo extends AutoFormatBase {
  /**
   * Registration follows numeric order except that 11 and 13 are moved up behind 2, so both
   * precede 3 to 10, and 12 follows 10.
   */
  public PivotAutoFormatTwo(PivotContext pivotTable) {
    super(pivotTable, true, false, Tone.DARK_TONE);
    applyFormat1();
    applyFormat2();
    applyFormat11();
    applyFormat13();
    applyFormat3();
    applyFormat4();
    applyFormat5();
    applyFormat6();
    applyFormat7();
    applyFormat8();
    applyFormat9();
    applyFormat10();
    applyFormat12();
    applyFormat14();
    applyFormat15();
    applyFormat16();
    applyFormat17();
    applyFormat18();
    applyFormat19();
    applyFormat20();
    applyFormat21();
    applyFormat22();
    applyFormat23();
    applyFormat24();
    applyFormat25();
    applyFormat26();
    applyFormat27();
    applyFormat28();
  }

  /**
   * Heavy shade, LINE_4 and FILL_31. Used by formats 17, 23 and 26.
   */
  private PivotStyle styleOne(RangeKind rangeKind) {
    return createStyle(ShadeLevel.HEAVY, LineKind.LINE_4, FillKind.FILL_31, rangeKind);
  }

  /**
   * Medium shade, LINE_54 and FILL_1. Used only by formats 20 and 22, which share the second
   * filter argument 8.
   */
  private PivotStyle styleTwo(RangeKind rangeKind) {
    return createStyle(ShadeLevel.MEDIUM, LineKind.LINE_54, FillKind.FILL_1, rangeKind);
  }

  /**
   * Heavy shade, LINE_5 and FILL_54. This is the base look for the table, axis fields, labels,
   * header, button and row grand-total areas.
   */
  private PivotStyle styleThree(RangeKind rangeKind) {
    return createStyle(ShadeLevel.HEAVY, LineKind.LINE_5, FillKind.FILL_54, rangeKind);
  }

  /**
   * Medium shade, LINE_62 and FILL_1. Used by the subtotals 19 and 21. The inline createStyle
   * calls in 25 and 28 pass the same arguments before changing flags.
   */
  private PivotStyle styleFour(RangeKind rangeKind) {
    return createStyle(ShadeLevel.MEDIUM, LineKind.LINE_62, FillKind.FILL_1, rangeKind);
  }

  private void applyFormat1() {
    AreaFormat cfmt = AreaFormat.ofTable(getSheet(), false);
    cfmt.setStyle(styleThree(RangeKind.NONE));
    addFormat(cfmt);
  }

  private void applyFormat2() {
    // Second table entry, from ofTable with true, with the HEADER range kind and zero row and
    // column offsets. It is registered right after applyFormat1's ofTable false entry.
    AreaFormat cfmt = AreaFormat.ofTable(getSheet(), true);
    cfmt.setStyle(styleThree(RangeKind.HEADER));
    cfmt.setRowOffset(0);
    cfmt.setColumnOffset(0);
    addFormat(cfmt);
  }

  private void applyFormat3() {
    AreaFormat cfmt = AreaFormat.ofAxisField(getSheet(), (short) 1, 15);
    cfmt.setStyle(styleThree(RangeKind.NONE));
    addFormat(cfmt);
  }

  private void applyFormat4() {
    // Axis field 1 is registered twice: with argument 15 in applyFormat3 and with argument 1 here,
    // each with a different range kind.
    AreaFormat cfmt = AreaFormat.ofAxisField(getSheet(), (short) 1, 1);
    cfmt.setStyle(styleThree(RangeKind.HEADER));
    addFormat(cfmt);
  }

  private void applyFormat5() {
    AreaFormat cfmt = AreaFormat.ofAxisField(getSheet(), (short) 2, 15);
    cfmt.setStyle(styleThree(RangeKind.HEADER));
    addFormat(cfmt);
  }

  private void applyFormat6() {
    AreaFormat cfmt = AreaFormat.ofLabels(getSheet(), false);
    cfmt.setStyle(styleThree(RangeKind.NONE));
    addFormat(cfmt);
  }

  private void applyFormat7() {
    // Row-axis header area tagged HEADER, built on the plain ofArea(false, false, false) variant.
    // applyFormat8 is the column-axis header with NONE.
    PivotStyle cs = styleThree(RangeKind.HEADER);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setHeaderArea(true);
    cfmt.setStyle(cs);
    addFormat(cfmt);
  }

  private void applyFormat8() {
    PivotStyle cs = styleThree(RangeKind.NONE);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setColumnAxis(true);
    cfmt.setRowAxis(false);
    cfmt.setHeaderArea(true);
    cfmt.setStyle(cs);
    addFormat(cfmt);
  }

  private void applyFormat9() {
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setButtonArea(true);
    cfmt.setStyle(styleThree(RangeKind.NONE));
    addFormat(cfmt);
  }

  private void applyFormat10() {
    AreaFormat cfmt = AreaFormat.ofGrandTotal(getSheet(), (short) 2);
    cfmt.setRowAxis(true);
    cfmt.setStyle(styleThree(RangeKind.GRAND));
    addFormat(cfmt);
  }

  private void applyFormat11() {
    // Column-axis grand total of axis 2 uses getAccentStyle. applyFormat10 covers the row-axis
    // side with styleThree and GRAND.
    AreaFormat cfmt = AreaFormat.ofGrandTotal(getSheet(), (short) 2);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(getAccentStyle());
    addFormat(cfmt);
  }

  private void applyFormat12() {
    // Formats 12 and 13 share filter (2, 15, 15, 8191) and split it by axis: the row axis gets
    // styleThree and the column axis the default style.
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(styleThree(RangeKind.NONE));
    cfmt.setFilter(new ItemFilter((short) 2, 15, 15, 8191));
    addFormat(cfmt);
  }

  private void applyFormat13() {
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(getDefaultStyle());
    cfmt.setFilter(new ItemFilter((short) 2, 15, 15, 8191));
    addFormat(cfmt);
  }

  private void applyFormat14() {
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(styleThree(RangeKind.GRAND));
    cfmt.setFilter(new ItemFilter((short) 2, 8, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat15() {
    // Formats 15 and 16 share the total style and filter (1, 15, 15, 24575). Only applyFormat16
    // sets the subtotal flag.
    PivotStyle cs = getTotalStyle();

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(cs);
    cfmt.setFilter(new ItemFilter((short) 1, 15, 15, 24575));
    addFormat(cfmt);
  }

  private void applyFormat16() {
    PivotStyle cs = getTotalStyle();

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(cs);
    cfmt.setSubtotal(true);
    cfmt.setFilter(new ItemFilter((short) 1, 15, 15, 24575));
    addFormat(cfmt);
  }

  private void applyFormat17() {
    // Formats 17 and 18 use the ofArea true variant with zero offsets for row-axis subtotals,
    // stepping the second filter argument from 1 to 2.
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), true, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(styleOne(RangeKind.HEADER));
    cfmt.setSubtotal(true);
    cfmt.setRowOffset(0);
    cfmt.setColumnOffset(0);
    cfmt.setFilter(new ItemFilter((short) 1, 1, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat18() {
    PivotStyle cs = createStyle(ShadeLevel.MEDIUM, RangeKind.HEADER);
    // Header-range style with an EDGE_5 outer border using CODE_55, applied before the style is
    // attached.
    AutoFormatBase.setOuterBorder(cs, BorderEdge.EDGE_5, CellStyleKey.CODE_55);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), true, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(cs);
    cfmt.setSubtotal(true);
    cfmt.setRowOffset(0);
    cfmt.setColumnOffset(0);
    cfmt.setFilter(new ItemFilter((short) 1, 2, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat19() {
    // Row-axis subtotal with second filter argument 4 using styleFour and HEADER. applyFormat21 is
    // its column-axis counterpart with NONE.
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(styleFour(RangeKind.HEADER));
    cfmt.setSubtotal(true);
    cfmt.setFilter(new ItemFilter((short) 1, 4, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat20() {
    PivotStyle cs = styleTwo(RangeKind.HEADER);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(cs);
    cfmt.setFilter(new ItemFilter((short) 1, 8, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat21() {
    PivotStyle cs = styleFour(RangeKind.NONE);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(cs);
    cfmt.setSubtotal(true);
    cfmt.setFilter(new ItemFilter((short) 1, 4, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat22() {
    PivotStyle cs = styleTwo(RangeKind.NONE);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(cs);
    // setSubtotal(false) is written out here, while the other formats without a subtotal leave the
    // flag unset.
    cfmt.setSubtotal(false);
    cfmt.setFilter(new ItemFilter((short) 1, 8, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat23() {
    // Formats 23 to 28 switch to last filter argument 8190. Formats 23 to 25 are on the row axis
    // and 26 to 28 on the column axis, and each trio steps the second argument through 1, 2 and 4.
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(styleOne(RangeKind.HEADER));
    cfmt.setFilter(new ItemFilter((short) 1, 1, 15, 8190));
    addFormat(cfmt);
  }

  private void applyFormat24() {
    PivotStyle cs = createStyle(ShadeLevel.MEDIUM, RangeKind.HEADER);
    // Overrides the definition flags of createStyle(MEDIUM, HEADER): font and border are marked
    // defined, while top border, fill and alignment are not.
    cs.setFontDefined(true);
    cs.setTopBorderDefined(false);
    cs.setFillDefined(false);
    cs.setBorderDefined(true);
    cs.setAlignmentDefined(false);
    // Writes all twelve border values in one call. applyFormat27 uses the identical argument list.
    // Formats 25 and 28 differ from it in the second and seventh arguments, which are 1 and 62
    // there instead of 0 and 1.
    cs.getBorders().set(0, 0, 0, 5, 0, 1, 1, 1, 62, 1, false, false);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(cs);
    cfmt.setFilter(new ItemFilter((short) 1, 2, 15, 8190));
    addFormat(cfmt);
  }

  private void applyFormat25() {
    PivotStyle cs = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_62, FillKind.FILL_1, RangeKind.HEADER);
    cs.setFontDefined(true);
    // Unlike applyFormat24, this style marks the top border as defined. It also starts from the
    // styleFour arguments rather than a shade-only style.
    cs.setTopBorderDefined(true);
    cs.setFillDefined(false);
    cs.setBorderDefined(true);
    cs.setAlignmentDefined(false);
    cs.getBorders().set(0, 1, 0, 5, 0, 1, 62, 1, 62, 1, false, false);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(cs);
    cfmt.setFilter(new ItemFilter((short) 1, 4, 15, 8190));
    addFormat(cfmt);
  }

  private void applyFormat26() {
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(styleOne(RangeKind.NONE));
    cfmt.setFilter(new ItemFilter((short) 1, 1, 15, 8190));
    addFormat(cfmt);
  }

  private void applyFormat27() {
    // Column-axis twin of applyFormat24, with the same flags, border values and filter, starting
    // from getHeaderStyle instead of createStyle.
    PivotStyle cs = getHeaderStyle();
    cs.setFontDefined(true);
    cs.setTopBorderDefined(false);
    cs.setFillDefined(false);
    cs.setBorderDefined(true);
    cs.setAlignmentDefined(false);
    cs.getBorders().set(0, 0, 0, 5, 0, 1, 1, 1, 62, 1, false, false);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(cs);
    cfmt.setFilter(new ItemFilter((short) 1, 2, 15, 8190));
    addFormat(cfmt);
  }

  private void applyFormat28() {
    // Column-axis twin of applyFormat25, with RangeKind.NONE in place of HEADER and the same
    // flags, border values and filter.
    PivotStyle cs = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_62, FillKind.FILL_1, RangeKind.NONE);
    cs.setFontDefined(true);
    cs.setTopBorderDefined(true);
    cs.setFillDefined(false);
    cs.setBorderDefined(true);
    cs.setAlignmentDefined(false);
    cs.getBorders().set(0, 1, 0, 5, 0, 1, 62, 1, 62, 1, false, false);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(cs);
    cfmt.setFilter(new ItemFilter((short) 1, 4, 15, 8190));
    addFormat(cfmt);
  }
}
