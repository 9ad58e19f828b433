/*
 * Builds a mid-tone pivot-table auto-format. The constructor passes the context to AutoFormatBase,
 * then calls private applyFormat methods. Each one makes a PivotStyle, picks a table region with
 * an AreaFormat factory and its axis, header, button, subtotal and filter setters, attaches the
 * style and hands the result to addFormat. The methods share no fields of their own and reach the
 * sheet and the format registration only through getSheet and addFormat. The constructor's call
 * order, not the method numbering, is the order in which addFormat receives the formats.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AreaFormat;
import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.PivotStyle;
import com.f1j.ss.pivot.ItemFilter;
import com.f1j.ss.pivot.PivotContext;

/** Pivot table auto-format; the constructor registers its area formats in a fixed order. */
public class PivotAutoFormatOne extends AutoFormatBase {
  /**
   * The two true flags and Tone.MID_TONE go straight to the AutoFormatBase constructor, and every
   * format is registered before this constructor returns.
   */
  public PivotAutoFormatOne(PivotContext pivotTable) {
    super(pivotTable, true, true, Tone.MID_TONE);
    applyFormat1();
    applyFormat2();
    applyFormat3();
    applyFormat4();
    applyFormat6();
    applyFormat7();
    applyFormat8();
    // applyFormat5, the row-axis grand total, is registered after the header and button formats 6
    // to 8 rather than in numeric position, so moving this call changes the sequence addFormat
    // sees.
    applyFormat5();
    applyFormat9();
    applyFormat10();
    applyFormat11();
    applyFormat12();
    applyFormat13();
    applyFormat14();
    applyFormat15();
    applyFormat16();
    applyFormat17();
    applyFormat18();
  }

  /**
   * Shared style for the table, labels and row button areas. Each call makes its own buildStyle
   * call, so callers never share one PivotStyle instance here.
   */
  private PivotStyle baseStyle() {
    return createStyle(ShadeLevel.HEAVY, LineKind.LINE_5, FillKind.FILL_4, RangeKind.NONE);
  }

  /**
   * Covers the whole table through ofTable with false, using the shared base style.
   */
  private void applyFormat1() {
    AreaFormat cfmt = AreaFormat.ofTable(getSheet(), false);
    cfmt.setStyle(baseStyle());
    addFormat(cfmt);
  }

  private void applyFormat2() {
    // Uses the same createStyle arguments as baseStyle, then applies an EDGE_5 outer border with
    // CODE_4 before the style is attached.
    PivotStyle cs = createStyle(ShadeLevel.HEAVY, LineKind.LINE_5, FillKind.FILL_4, RangeKind.NONE);
    AutoFormatBase.setOuterBorder(cs, BorderEdge.EDGE_5, CellStyleKey.CODE_4);

    // Targets axis field 1 with argument 15. applyFormat3 is identical except that it targets axis
    // field 2.
    AreaFormat cfmt = AreaFormat.ofAxisField(getSheet(), (short) 1, 15);
    cfmt.setStyle(cs);
    addFormat(cfmt);
  }

  private void applyFormat3() {
    PivotStyle cs = createStyle(ShadeLevel.HEAVY, LineKind.LINE_5, FillKind.FILL_4, RangeKind.NONE);
    AutoFormatBase.setOuterBorder(cs, BorderEdge.EDGE_5, CellStyleKey.CODE_4);

    AreaFormat cfmt = AreaFormat.ofAxisField(getSheet(), (short) 2, 15);
    cfmt.setStyle(cs);
    addFormat(cfmt);
  }

  private void applyFormat4() {
    AreaFormat cfmt = AreaFormat.ofLabels(getSheet(), false);
    cfmt.setStyle(baseStyle());
    addFormat(cfmt);
  }

  private void applyFormat5() {
    // Differs from applyFormat2's style only in RangeKind.GRAND. It targets the grand total of
    // axis 2 and is limited to the row axis.
    PivotStyle cs = createStyle(ShadeLevel.HEAVY, LineKind.LINE_5, FillKind.FILL_4, RangeKind.GRAND);
    AutoFormatBase.setOuterBorder(cs, BorderEdge.EDGE_5, CellStyleKey.CODE_4);

    AreaFormat cfmt = AreaFormat.ofGrandTotal(getSheet(), (short) 2);
    cfmt.setRowAxis(true);
    cfmt.setStyle(cs);
    addFormat(cfmt);
  }

  private void applyFormat6() {
    // Row-axis header area with FILL_63 and RangeKind.HEADER. applyFormat7 is the column-axis
    // counterpart and sets the row flag to false explicitly alongside the column flag.
    PivotStyle cs = createStyle(ShadeLevel.HEAVY, LineKind.LINE_5, FillKind.FILL_63, RangeKind.HEADER);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, true, false);
    cfmt.setRowAxis(true);
    cfmt.setHeaderArea(true);
    cfmt.setStyle(cs);
    addFormat(cfmt);
  }

  private void applyFormat7() {
    PivotStyle cs = createStyle(ShadeLevel.HEAVY, LineKind.LINE_5, FillKind.FILL_63, RangeKind.HEADER);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, true, false);
    cfmt.setColumnAxis(true);
    cfmt.setRowAxis(false);
    cfmt.setHeaderArea(true);
    cfmt.setStyle(cs);
    addFormat(cfmt);
  }

  private void applyFormat8() {
    // Row-axis button area with the base style and no filter.
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setButtonArea(true);
    cfmt.setStyle(baseStyle());
    addFormat(cfmt);
  }

  private void applyFormat9() {
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(baseStyle());
    // Narrows the row-axis area with filter (2, 15, 15, 8191). applyFormat10 keeps the first
    // argument 2 but uses (8, 15, 1) and a GRAND style.
    cfmt.setFilter(new ItemFilter((short) 2, 15, 15, 8191));
    addFormat(cfmt);
  }

  private void applyFormat10() {
    PivotStyle cs = createStyle(ShadeLevel.HEAVY, LineKind.LINE_5, FillKind.FILL_4, RangeKind.GRAND);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(cs);
    cfmt.setFilter(new ItemFilter((short) 2, 8, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat11() {
    // Starts from the base class's bold header style and adds an EDGE_1 outer border. Row-axis
    // subtotal formats 11 to 15 all use filter first argument 1 with last arguments 15 and 1. Only
    // the second argument (1, 2 or 4), the ofArea variant and the style vary among them.
    PivotStyle cs = getHeaderBoldStyle();
    AutoFormatBase.setOuterBorder(cs, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(cs);
    cfmt.setSubtotal(true);
    cfmt.setFilter(new ItemFilter((short) 1, 1, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat12() {
    PivotStyle cs = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_5, FillKind.FILL_63, RangeKind.NONE);

    // Shares applyFormat11's filter and subtotal flag but uses the ofArea variant with first
    // argument true, and sets row and column offsets to zero.
    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), true, false, false);
    cfmt.setRowAxis(true);
    cfmt.setRowOffset(0);
    cfmt.setColumnOffset(0);
    cfmt.setStyle(cs);
    cfmt.setSubtotal(true);
    cfmt.setFilter(new ItemFilter((short) 1, 1, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat13() {
    // The same row-axis subtotal setup as applyFormat11, with second filter argument 2 and the
    // plain header style without a border.
    PivotStyle cs = getHeaderStyle();

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(cs);
    cfmt.setSubtotal(true);
    cfmt.setFilter(new ItemFilter((short) 1, 2, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat14() {
    PivotStyle cs = getHeaderStyle();
    AutoFormatBase.setOuterBorder(cs, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(true);
    cfmt.setStyle(cs);
    cfmt.setSubtotal(true);
    cfmt.setFilter(new ItemFilter((short) 1, 4, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat15() {
    // Medium shade with LINE_0 and FILL_66. Like applyFormat12, it uses the ofArea true variant
    // with zero offsets, here paired with the second filter argument 4 also used by applyFormat14.
    PivotStyle cs = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_0, FillKind.FILL_66, RangeKind.NONE);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), true, false, false);
    cfmt.setRowAxis(true);
    cfmt.setRowOffset(0);
    cfmt.setColumnOffset(0);
    cfmt.setStyle(cs);
    cfmt.setSubtotal(true);
    cfmt.setFilter(new ItemFilter((short) 1, 4, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat16() {
    // Column-axis subtotal formats 16 to 18 mirror the row-axis filters of 11, 13 and 14, with
    // second arguments 1, 2 and 4, each with its own style.
    PivotStyle cs = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_5, FillKind.FILL_63, RangeKind.NONE);
    AutoFormatBase.setOuterBorder(cs, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(cs);
    cfmt.setSubtotal(true);
    cfmt.setFilter(new ItemFilter((short) 1, 1, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat17() {
    PivotStyle cs = getHeaderStyle();

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(cs);
    cfmt.setSubtotal(true);
    cfmt.setFilter(new ItemFilter((short) 1, 2, 15, 1));
    addFormat(cfmt);
  }

  private void applyFormat18() {
    // createStyle with only a shade level, followed by an EDGE_1 outer border with CODE_4.
    PivotStyle cs = createStyle(ShadeLevel.MEDIUM);
    AutoFormatBase.setOuterBorder(cs, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

    AreaFormat cfmt = AreaFormat.ofArea(getSheet(), false, false, false);
    cfmt.setRowAxis(false);
    cfmt.setColumnAxis(true);
    cfmt.setStyle(cs);
    cfmt.setSubtotal(true);
    cfmt.setFilter(new ItemFilter((short) 1, 4, 15, 1));
    addFormat(cfmt);
  }
}
