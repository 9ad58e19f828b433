/*
 * Builds a dark-tone pivot-table auto-format. The constructor hands the context, the flags true
 * and false, and Tone.DARK_TONE to AutoFormatBase, then calls applyFormat methods. Each method
 * creates a PivotStyle, selects a region with an AreaFormat factory and its setters, attaches the
 * style and registers it with addFormat. Three private helpers fix shade, line and fill and take
 * only a RangeKind, so many styles differ only by range kind. The constructor's call order sets
 * the registration order, and applyFormat7 is registered last.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AreaFormat;
import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.PivotStyle;
import com.f1j.ss.pivot.ItemFilter;
import com.f1j.ss.pivot.PivotContext;

/** Pivot table auto-format; the constructor registers its area formats in a fixed order. */
public class PivotAutoFormatThree extends AutoFormatBase {
  /**
   * Registration interleaves the numbers: 10 to 14 precede 6, 8 and 9, then 24 and 25 precede 23,
   * and 7 comes after 31. Reordering these calls changes the sequence addFormat receives.
   */
  public PivotAutoFormatThree(PivotContext pivotTable) {
    super(pivotTable, true, false, Tone.DARK_TONE);
    applyFormat1();
    applyFormat2();
    applyFormat3();
    applyFormat4();
    applyFormat5();
    applyFormat10();
    applyFormat11();
    applyFormat12();
    applyFormat13();
    applyFormat14();
    applyFormat6();
    applyFormat8();
    applyFormat9();
    applyFormat15();
    applyFormat16();
    applyFormat17();
    applyFormat18();
    applyFormat19();
    applyFormat20();
    applyFormat21();
    applyFormat22();
    applyFormat24();
    applyFormat25();
    applyFormat23();
    applyFormat26();
    applyFormat27();
    applyFormat28();
    applyFormat29();
    applyFormat30();
    applyFormat31();
    applyFormat7();
  }

  /**
   * Medium shade, LINE_65 and FILL_1. Used by the subtotal and item formats 21, 25, 28 and 31.
   */
  private PivotStyle styleOne(RangeKind rangeKind) {
    return createStyle(ShadeLevel.MEDIUM, LineKind.LINE_65, FillKind.FILL_1, rangeKind);
  }

  /**
   * Medium shade, LINE_5 and FILL_4. This is the most used helper, covering the table, axis
   * fields, labels, row header, column header, row buttons and row grand totals.
   */
  private PivotStyle styleTwo(RangeKind rangeKind) {
    return createStyle(ShadeLevel.MEDIUM, LineKind.LINE_5, FillKind.FILL_4, rangeKind);
  }

  /**
   * Medium shade, LINE_0 and FILL_66. Used by formats 18, 26 and 29.
   */
  private PivotStyle styleThree(RangeKind rangeKind) {
    return createStyle(ShadeLevel.MEDIUM, LineKind.LINE_0, FillKind.FILL_66, rangeKind);
  }

  private void applyFormat1() {
    AreaFormat cfmt = AreaFormat.ofTable(getSheet(), false);
    cfmt.setStyle(styleTwo(RangeKind.NONE));
    addFormat(cfmt);
  }

  private void applyFormat2() {
    // Corner area limited to the column axis, using the base class's default style rather than a
    // helper.
    AreaFormat cfmt = AreaFormat.ofCorner(getSheet());
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(getDefaultStyle());
    addFormat(cfmt);
  }

  private void applyFormat3() {
    // Axis field 1 here, and axis field 2 in applyFormat4, both get styleTwo with NONE and no
    // border.
    AreaFormat cfmt = AreaFormat.ofAxisField(getSheet(), (short) 1, 15);
    cfmt.setStyle(styleTwo(RangeKind.NONE));
    addFormat(cfmt);
  }

  private void applyFormat4() {
    AreaFormat cfmt = AreaFormat.ofAxisField(getSheet(), (short) 2, 15);
    cfmt.setStyle(styleTwo(RangeKind.NONE));
    addFormat(cfmt);
  }

  private void applyFormat5() {
    AreaFormat cfmt = AreaFormat.ofLabels(getSheet(), false);
    cfmt.setStyle(styleTwo(RangeKind.NONE));
    addFormat(cfmt);
  }

  private void applyFormat6() {
    // Grand total of axis 2 on the row axis uses styleTwo with GRAND. applyFormat7 covers the
    // column-axis side with an italic WHOLE style.
    PivotStyle cs = styleTwo(RangeKind.GRAND);

    AreaFormat cfmt = AreaFormat.ofGrandTotal(getSheet(), (short) 2);
    cfmt.setRowAxis(true);
    cfmt.setStyle(cs);
    addFormat(cfmt);
  }

  private void applyFormat7() {
    // The cast selects the ShadeLevel overload of createItalicStyle for the null argument. The
    // same call appears in formats 11 and 14.
    PivotStyle cs = createItalicStyle((ShadeLevel) null, RangeKind.WHOLE);

    AreaFormat cfmt = AreaFormat.ofGrandTotal(getSheet(), (short) 2);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(cs);
    addFormat(cfmt);
  }

  private void applyFormat8() {
    // Row-axis header area tagged HEADER. applyFormat9 is the column-axis header and uses
    // RangeKind.NONE instead.
    PivotStyle cs = styleTwo(RangeKind.HEADER);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, true, false);
    cfmt.setRowAxis(true);
    cfmt.setHeaderArea(true);
    cfmt.setStyle(cs);
    addFormat(cfmt);
  }

  private void applyFormat9() {
    PivotStyle cs = styleTwo(RangeKind.NONE);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, true, false);
    cfmt.setColumnAxis(true);
    cfmt.setRowAxis(false);
    cfmt.setHeaderArea(true);
    cfmt.setStyle(cs);
    addFormat(cfmt);
  }

  private void applyFormat10() {
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setButtonArea(true);
    cfmt.setStyle(styleTwo(RangeKind.NONE));
    addFormat(cfmt);
  }

  private void applyFormat11() {
    // The column-axis button area gets the italic WHOLE style, while applyFormat10 gives the
    // row-axis button area styleTwo.
    PivotStyle cs = createItalicStyle((ShadeLevel) null, RangeKind.WHOLE);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setButtonArea(true);
    cfmt.setStyle(cs);
    addFormat(cfmt);
  }

  private void applyFormat12() {
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(styleTwo(RangeKind.NONE));
    // Narrows the row-axis area with filter (2, 15, 15, 8191), the same filter as the first call
    // in the second group of formats in this file.
    cfmt.setFilter(new ItemFilter((short) 2, 15, 15, 8191));
    addFormat(cfmt);
  }

  private void applyFormat13() {
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(getDefaultStyle());
    // Uses the same filter (2, 8, 15, 1) as applyFormat15 on the column axis, with the default
    // style instead of a GRAND style.
    cfmt.setFilter(new ItemFilter((short) 2, 8, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat14() {
    PivotStyle cs = createItalicStyle((ShadeLevel) null, RangeKind.WHOLE);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(cs);
    // Same axis and style as applyFormat11, narrowed by filter (2, 15, 15, 8190). Its last
    // argument is one less than the 8191 in applyFormat12.
    cfmt.setFilter(new ItemFilter((short) 2, 15, 15, 8190));
    addFormat(cfmt);
  }

  private void applyFormat15() {
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(styleTwo(RangeKind.GRAND));
    cfmt.setFilter(new ItemFilter((short) 2, 8, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat16() {
    // applyFormat16 and applyFormat17 share the total style and filter (1, 15, 15, 24575). They
    // differ only in the subtotal flag, which applyFormat17 sets to true.
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(getTotalStyle());
    cfmt.setFilter(new ItemFilter((short) 1, 15, 15, 24575));
    addFormat(cfmt);
  }

  private void applyFormat17() {
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setSubtotal(true);
    cfmt.setRowAxis(true);
    cfmt.setStyle(getTotalStyle());
    cfmt.setFilter(new ItemFilter((short) 1, 15, 15, 24575));
    addFormat(cfmt);
  }

  private void applyFormat18() {
    // Uses the ofArea variant with first argument true and zero offsets, as applyFormat20 does.
    // Both are row-axis subtotals and differ in the second filter argument (1 against 2) and in
    // style.
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), true, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(styleThree(RangeKind.HEADER));
    cfmt.setSubtotal(true);
    cfmt.setRowOffset(0);
    cfmt.setColumnOffset(0);
    cfmt.setFilter(new ItemFilter((short) 1, 1, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat19() {
    // Row-axis subtotal with second filter argument 2 on the plain ofArea variant. applyFormat20
    // pairs the same filter with the true variant and an EDGE_1 border.
    PivotStyle cs = createStyle(ShadeLevel.MEDIUM, RangeKind.HEADER);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(cs);
    cfmt.setSubtotal(true);
    cfmt.setFilter(new ItemFilter((short) 1, 2, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat20() {
    PivotStyle cs = createStyle(ShadeLevel.MEDIUM, RangeKind.HEADER);
    AutoFormatBase.setOuterBorder(cs, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), true, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(cs);
    cfmt.setSubtotal(true);
    cfmt.setRowOffset(0);
    cfmt.setColumnOffset(0);
    cfmt.setFilter(new ItemFilter((short) 1, 2, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat21() {
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(styleOne(RangeKind.HEADER));
    cfmt.setSubtotal(true);
    cfmt.setFilter(new ItemFilter((short) 1, 4, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat22() {
    // Italic style with LINE_63, FILL_1 and HEADER, with no subtotal flag. applyFormat23 repeats
    // it for the column axis.
    PivotStyle cs = createItalicStyle(ShadeLevel.MEDIUM, LineKind.LINE_63, FillKind.FILL_1, RangeKind.HEADER);
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(cs);
    cfmt.setFilter(new ItemFilter((short) 1, 8, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat23() {
    PivotStyle cs = createItalicStyle(ShadeLevel.MEDIUM, LineKind.LINE_63, FillKind.FILL_1, RangeKind.HEADER);
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(cs);
    cfmt.setFilter(new ItemFilter((short) 1, 8, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat24() {
    // The column-axis subtotals split by second filter argument: 24 uses 2 with the default bold
    // style, and 25 uses 4 with styleOne and NONE.
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(getDefaultBoldStyle());
    cfmt.setSubtotal(true);
    cfmt.setFilter(new ItemFilter((short) 1, 2, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat25() {
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(styleOne(RangeKind.NONE));
    cfmt.setSubtotal(true);
    cfmt.setFilter(new ItemFilter((short) 1, 4, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat26() {
    // Formats 26 to 31 use last filter argument 8190 instead of 1. Formats 26 to 28 are on the row
    // axis and 29 to 31 on the column axis, and each trio steps the second argument through 1, 2
    // and 4.
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(styleThree(RangeKind.HEADER));
    cfmt.setFilter(new ItemFilter((short) 1, 1, 15, 8190));
    addFormat(cfmt);
  }

  private void applyFormat27() {
    PivotStyle cs = createStyle(ShadeLevel.MEDIUM, RangeKind.HEADER);
    // Medium header-range style with an EDGE_1 border. applyFormat30 applies the same border and
    // filter on the column axis, starting from getHeaderStyle.
    AutoFormatBase.setOuterBorder(cs, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(cs);
    cfmt.setFilter(new ItemFilter((short) 1, 2, 15, 8190));
    addFormat(cfmt);
  }

  private void applyFormat28() {
    PivotStyle cs = styleOne(RangeKind.HEADER);
    // styleOne gets an EDGE_3 outer border with CODE_65. The area uses ofArea with true in the
    // second position, which applyFormat31 repeats for the column axis.
    AutoFormatBase.setOuterBorder(cs, BorderEdge.EDGE_3, CellStyleKey.CODE_65);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, true, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(cs);
    cfmt.setFilter(new ItemFilter((short) 1, 4, 15, 8190));
    addFormat(cfmt);
  }

  private void applyFormat29() {
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(styleThree(RangeKind.NONE));
    cfmt.setFilter(new ItemFilter((short) 1, 1, 15, 8190));
    addFormat(cfmt);
  }

  private void applyFormat30() {
    PivotStyle cs = getHeaderStyle();
    AutoFormatBase.setOuterBorder(cs, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(cs);
    cfmt.setFilter(new ItemFilter((short) 1, 2, 15, 8190));
    addFormat(cfmt);
  }

  private void applyFormat31() {
    // Column-axis counterpart of applyFormat28, with RangeKind.NONE instead of HEADER but the same
    // border, area variant and filter.
    PivotStyle cs = styleOne(RangeKind.NONE);
    AutoFormatBase.setOuterBorder(cs, BorderEdge.EDGE_3, CellStyleKey.CODE_65);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, true, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(cs);
    cfmt.setFilter(new ItemFilter((short) 1, 4, 15, 8190));
    addFormat(cfmt);
  }
}
