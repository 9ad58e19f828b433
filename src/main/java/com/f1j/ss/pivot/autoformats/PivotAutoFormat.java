/*
 * Builds the fixed rule list of one pivot autoformat: the constructor runs a series of add
 * methods, each creating a PivotField for some pivot area, setting its flags, a PivotStyle and
 * sometimes an ItemFilter, then passing it to addRule. Four private helpers build styles from a
 * shade level, line kind, fill kind and range kind. Most field-area rules come in pairs that
 * differ in flags and style: one sets autoShow, the other clears autoShow and sets autoSort.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.PivotStyle;
import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.ItemFilter;
import com.f1j.ss.pivot.PivotContext;

/**
 * The rules of a built-in autoformat for a pivot table.
 *
 * @see PivotContext
 */
public class PivotAutoFormat
  extends AutoFormatBase
{
  /**
   * Built once in the constructor and handed to two rules, so both hold the same PivotStyle
   * object.
   */
  private final PivotStyle subtotalStyle;

  public PivotAutoFormat(PivotContext format)
  {
    // The two flags and MID_TONE are the same for every instance; only the PivotContext varies.
    super(format, true, false, Tone.MID_TONE);

    // Must stay before the add calls: the field is final and is read by addTotalRowRule and
    // addItalicRule, which would see null if they ran before this assignment.
    subtotalStyle = totalStyle(RangeKind.HEADER);

    // Each add method calls addRule once, so rules reach addRule in exactly this call order;
    // moving a call changes that order.
    addBorderRules();  
    addFillRule();

    addTotalRowRule();  
    addBoldRule();      
    addSizeRule();      

    addItalicRule();

    addColorRule();
    addPlainRule();
    addHeaderUnderlineRule();
    addLabelUnderlineRule();
    addHeaderEdgeRule();
    addHeaderFillRule();
    addLabelFillRule();
    addTopBorderRule();
    addBottomBorderRule();

    addOuterEdgeRule();

    addInnerEdgeRule();

    addInnerEdgeBoldRule();

    addRowHeaderRule();
    addColumnHeaderRule();

    addGridRule();

    addDividerRule();

    addSubtotalDividerRule();
    addSubtotalBorderRule();

    addHeaderBorderRule();
    addDataFillRule();
    addDataTextRule();
    addDataBorderRule();
    addDataItalicRule();
    addDataLineRule();
    addDataSubtotalRule();
    // Registered last, apart from its twin addHeaderEdgeRule, which uses the same filter arguments
    // with autoShow set instead.
    addLabelEdgeRule();
  }

  /**
   * The four helpers differ only in shade, line and fill constants and in createStyle versus
   * createBoldStyle; the range kind comes from the caller.
   */
  private PivotStyle headerStyle(RangeKind mediumFill)
  {
    return createStyle(ShadeLevel.MEDIUM, LineKind.LINE_63, FillKind.FILL_1, mediumFill);
  }

  private PivotStyle dataStyle(RangeKind mediumFill)
  {
    return createBoldStyle(ShadeLevel.MEDIUM, LineKind.LINE_63, FillKind.FILL_1, mediumFill);
  }

  /**
   * Four rules pass RangeKind.NONE, which is null, straight through to createBoldStyle.
   */
  private PivotStyle totalStyle(RangeKind boldFill)
  {
    return createBoldStyle(ShadeLevel.HEAVY, LineKind.LINE_26, FillKind.FILL_4, boldFill);
  }

  private PivotStyle labelStyle(RangeKind boldFill)
  {
    return createBoldStyle(ShadeLevel.HEAVY, LineKind.LINE_4, FillKind.FILL_26, boldFill);
  }

  /**
   * The only style built directly with new PivotStyle rather than a helper; outer and inside
   * borders get the same edge and key, and the style goes to a column-area rule.
   */
  private void addBorderRules()
  {
    PivotStyle tiny = new PivotStyle(getSheet());
    setOuterBorder(tiny, BorderEdge.EDGE_1, CellStyleKey.CODE_63);
    setInsideBorder(tiny, BorderEdge.EDGE_1, CellStyleKey.CODE_63);  
    final PivotField noEffect
      = PivotField.createColumnArea(getSheet());
    noEffect.setFormat(tiny);
    addRule(noEffect);
  }

  /**
   * Row area with the boolean false and the null NONE range kind; addTotalRowRule builds the same
   * area with true.
   */
  private void addFillRule()
  {
    final PivotField gray
      = PivotField.createRowArea(getSheet(), false);
    gray.setFormat(totalStyle(RangeKind.NONE));
    addRule(gray);
  }

  /**
   * Zeroes the auto-show count, auto-show field and auto-sort item before attaching the shared
   * subtotalStyle.
   */
  private void addTotalRowRule()
  {
    final PivotField totals
      = PivotField.createRowArea(getSheet(), true);
    totals.setAutoShowCount(0);
    totals.setAutoShowField(0);
    totals.setAutoSortItem(0);
    totals.setFormat(subtotalStyle);
    addRule(totals);
  }

  /**
   * Column area with autoShow cleared, autoSort set and the blank style.
   */
  private void addBoldRule()
  {
    final PivotField normal
      = PivotField.createColumnArea(getSheet());
    normal.setAutoShow(false);
    normal.setAutoSort(true);
    normal.setFormat(getBlankStyle());
    addRule(normal);
  }

  /**
   * addSizeRule, addItalicRule and addColorRule create indexed areas with arguments (1, 15), (1,
   * 1) and (2, 15).
   */
  private void addSizeRule()
  {
    final PivotField big
      = PivotField.createIndexedArea(getSheet(), (short) 1, 15);
    big.setFormat(totalStyle(RangeKind.NONE));
    addRule(big);
  }

  /**
   * Unlike its indexed neighbours it uses the shared subtotalStyle rather than totalStyle(NONE).
   */
  private void addItalicRule()
  {
    final PivotField separate
      = PivotField.createIndexedArea(getSheet(), (short) 1, 1);
    separate.setFormat(subtotalStyle);
    addRule(separate);
  }

  private void addColorRule()
  {
    final PivotField black
      = PivotField.createIndexedArea(getSheet(), (short) 2, 15);
    black.setFormat(totalStyle(RangeKind.NONE));
    addRule(black);  
  }

  private void addPlainRule()
  {
    final PivotField allWhite
      = PivotField.createHiddenArea(getSheet(), false);
    allWhite.setFormat(totalStyle(RangeKind.NONE));
    addRule(allWhite);
  }

  /**
   * addHeaderFillRule and addLabelFillRule both take axis area 2; the first sets autoShow with
   * totalStyle(GRAND), the second clears autoShow, sets autoSort and uses a medium WHOLE style.
   */
  private void addHeaderFillRule()
  {
    PivotStyle locked = totalStyle(RangeKind.GRAND);
    final PivotField cornerSpace
      = PivotField.createAxisArea(getSheet(), (short) 2);
    cornerSpace.setAutoShow(true);  
    cornerSpace.setFormat(locked);
    addRule(cornerSpace);
  }

  private void addLabelFillRule()
  {
    PivotStyle locked = createStyle(ShadeLevel.MEDIUM, RangeKind.WHOLE);
    final PivotField normalLabels
      = PivotField.createAxisArea(getSheet(), (short) 2);
    normalLabels.setAutoShow(false);
    normalLabels.setAutoSort(true);
    normalLabels.setFormat(locked);  
    addRule(normalLabels);
  }
  
  /**
   * addTopBorderRule and addBottomBorderRule both build a label style, add side border EDGE_5 with
   * CODE_4 and set descending; they differ in range kind HEADER versus WHOLE and in autoShow
   * versus autoSort.
   */
  private void addTopBorderRule()
  {
    final PivotStyle heavy
      = labelStyle(RangeKind.HEADER);
    setSideBorder(heavy, BorderEdge.EDGE_5, CellStyleKey.CODE_4);
    final PivotField thinTop
      = PivotField.createFieldArea(getSheet(), false, true, false);
    thinTop.setAutoShow(true);
    thinTop.setDescending(true);
    thinTop.setFormat(heavy);
    addRule(thinTop);
  }

  private void addBottomBorderRule()
  {
    final PivotStyle heavy
      = labelStyle(RangeKind.WHOLE);
    setSideBorder(heavy, BorderEdge.EDGE_5, CellStyleKey.CODE_4);
    final PivotField thinBottom
      = PivotField.createFieldArea(getSheet(), false, true, false);
    thinBottom.setAutoSort(true);
    thinBottom.setAutoShow(false);
    thinBottom.setDescending(true);
    thinBottom.setFormat(heavy);
    addRule(thinBottom);
  }

  /**
   * Pairs with addLabelUnderlineRule; both set compact, and this one sets autoShow with
   * totalStyle(WHOLE) where the other uses the blank style.
   */
  private void addHeaderUnderlineRule()
  {
    final PivotField underline
      = PivotField.createFieldArea(getSheet(), false, false, false);
    underline.setAutoShow(true);
    underline.setCompact(true);
    underline.setFormat(totalStyle(RangeKind.WHOLE));
    addRule(underline);
  }

  private void addLabelUnderlineRule()
  {
    final PivotField underline
      = PivotField.createFieldArea(getSheet(), false, false, false);
    underline.setAutoShow(false);  
    underline.setAutoSort(true);
    underline.setCompact(true);
    underline.setFormat(getBlankStyle());  
    addRule(underline);
  }

  /**
   * Shares its filter arguments with addLabelEdgeRule; each call builds its own ItemFilter, so the
   * two rules hold separate filter objects.
   */
  private void addHeaderEdgeRule()
  {
    final PivotField edge
      = PivotField.createFieldArea(getSheet(), false, false, false);
    edge.setAutoShow(true);  
    edge.setFormat(totalStyle(RangeKind.WHOLE));
    edge.setFilter(new ItemFilter((short) 2, 15, 15, 0x1fff));
    addRule(edge);
  }

  private void addLabelEdgeRule()
  {
    final PivotField edge
      = PivotField.createFieldArea(getSheet(), false, false, false);
    edge.setAutoShow(false);  
    edge.setAutoSort(true);
    edge.setFormat(getBlankStyle());  
    edge.setFilter(new ItemFilter((short) 2, 15, 15, 0x1fff));
    addRule(edge);
  }

  /**
   * First filter argument 2 like the edge rules, but with (2, 8, 15, 1) and the GRAND range kind.
   */
  private void addOuterEdgeRule()
  {
    final PivotField edge
      = PivotField.createFieldArea(getSheet(), false, false, false);
    edge.setAutoShow(true);  
    edge.setFormat(totalStyle(RangeKind.GRAND));
    edge.setFilter(new ItemFilter((short) 2, 8, 15, 1));  
    addRule(edge);
  }

  /**
   * addInnerEdgeRule and addInnerEdgeBoldRule are identical except that the second also sets
   * labelled.
   */
  private void addInnerEdgeRule()
  {
    PivotStyle locked = getTotalStyle();
    final PivotField edge
      = PivotField.createFieldArea(getSheet(), false, false, false);
    edge.setAutoShow(true);  
    edge.setFormat(locked);
    edge.setFilter(new ItemFilter((short) 1, 15, 15, 0x5fff));
    addRule(edge);
  }

  private void addInnerEdgeBoldRule()
  {
    PivotStyle locked = getTotalStyle();
    final PivotField edge
      = PivotField.createFieldArea(getSheet(), false, false, false);
    edge.setLabelled(true);
    edge.setAutoShow(true);  
    edge.setFormat(locked);
    edge.setFilter(new ItemFilter((short) 1, 15, 15, 0x5fff));
    addRule(edge);
  }

  /**
   * The only field-area rule whose first createFieldArea argument is true; it also zeroes
   * auto-show count and field.
   */
  private void addRowHeaderRule()
  {
    final PivotField headers
      = PivotField.createFieldArea(getSheet(), true, false, false);
    headers.setAutoShow(true);
    headers.setFormat(labelStyle(RangeKind.HEADER));
    headers.setLabelled(true);
    headers.setAutoShowCount(0);
    headers.setAutoShowField(0);
    headers.setFilter(new ItemFilter((short) 1, 1, 15, 1));
    addRule(headers);
  }

  /**
   * Filter (1, 2, 15, 1) is reused by addSubtotalDividerRule, which clears autoShow, sets autoSort
   * and swaps getTotalBoldStyle for getDefaultBoldStyle.
   */
  private void addColumnHeaderRule()
  {
    final PivotField fieldNames
      = PivotField.createFieldArea(getSheet(), false, false, false);
    fieldNames.setAutoShow(true);  
    fieldNames.setFormat(getTotalBoldStyle());  
    fieldNames.setLabelled(true);
    fieldNames.setFilter(new ItemFilter((short) 1, 2, 15, 1));  
    addRule(fieldNames);
  }

  /**
   * Filter (1, 4, 15, 1) pairs this rule with addSubtotalBorderRule; the styles are dataStyle
   * HEADER and WHOLE.
   */
  private void addGridRule()
  {
    final PivotField rules
      = PivotField.createFieldArea(getSheet(), false, false, false);
    rules.setAutoShow(true);  
    rules.setFormat(dataStyle(RangeKind.HEADER));
    rules.setLabelled(true);
    rules.setFilter(new ItemFilter((short) 1, 4, 15, 1));  
    addRule(rules);
  }

  /**
   * Filter (1, 8, 15, 1) pairs this rule with addHeaderBorderRule, using headerStyle HEADER here
   * and WHOLE there.
   */
  private void addDividerRule()
  {
    PivotStyle locked = headerStyle(RangeKind.HEADER);
    final PivotField divider
      = PivotField.createFieldArea(getSheet(), false, false, false);
    divider.setAutoShow(true);
    divider.setFormat(locked);
    divider.setFilter(new ItemFilter((short) 1, 8, 15, 1));  
    addRule(divider);
  }

  private void addSubtotalDividerRule()
  {
    PivotStyle locked = getDefaultBoldStyle();
    final PivotField subtotalDivider
      = PivotField.createFieldArea(getSheet(), false, false, false);
    subtotalDivider.setAutoShow(false);  
    subtotalDivider.setAutoSort(true);
    subtotalDivider.setFormat(locked);  
    subtotalDivider.setLabelled(true);
    subtotalDivider.setFilter(new ItemFilter((short) 1, 2, 15, 1));  
    addRule(subtotalDivider);
  }

  private void addSubtotalBorderRule()
  {
    PivotStyle locked = dataStyle(RangeKind.WHOLE);
    final PivotField subtotalBorder
      = PivotField.createFieldArea(getSheet(), false, false, false);
    subtotalBorder.setAutoShow(false);  
    subtotalBorder.setAutoSort(true);
    subtotalBorder.setFormat(locked);  
    subtotalBorder.setLabelled(true);
    subtotalBorder.setFilter(new ItemFilter((short) 1, 4, 15, 1));  
    addRule(subtotalBorder);
  }

  private void addHeaderBorderRule()
  {
    final PivotStyle heavy
      = headerStyle(RangeKind.WHOLE);
    final PivotField lastCol
      = PivotField.createFieldArea(getSheet(), false, false, false);
    lastCol.setAutoShow(false);  
    lastCol.setAutoSort(true);
    lastCol.setFormat(heavy);  
    lastCol.setFilter(new ItemFilter((short) 1, 8, 15, 1));  
    addRule(lastCol);
  }

  /**
   * The 0x1ffe-filter rules pair up by second filter argument: 1 with addDataItalicRule, 2 for
   * addDataTextRule and addDataLineRule, 4 for addDataBorderRule and addDataSubtotalRule.
   */
  private void addDataFillRule() 
  {
    final PivotStyle locked = labelStyle(RangeKind.HEADER);
    final PivotField dataFill
      = PivotField.createFieldArea(getSheet(), false, false, false);
    dataFill.setAutoShow(true);
    dataFill.setFormat(locked);
    dataFill.setFilter(new ItemFilter((short) 1, 1, 15, 0x1ffe));
    addRule(dataFill);
  }

  /**
   * With addDataSubtotalRule, the only 0x1ffe rules that add a side border and pass true as the
   * second createFieldArea argument.
   */
  private void addDataBorderRule() 
  {
    final PivotStyle noWhiteInside
      = dataStyle(RangeKind.HEADER);
    setSideBorder(noWhiteInside, BorderEdge.EDGE_1, CellStyleKey.CODE_63);
    final PivotField dataBorder
      = PivotField.createFieldArea(getSheet(), false, true, false);
    dataBorder.setAutoShow(true);
    dataBorder.setFormat(noWhiteInside);
    dataBorder.setFilter(new ItemFilter((short) 1, 4, 15, 0x1ffe));
    addRule(dataBorder);
  }

  private void addDataTextRule()
  {
    final PivotField allInclusive
      = PivotField.createFieldArea(getSheet(), false, false, false);
    allInclusive.setAutoShow(true);
    allInclusive.setFormat(getTotalBoldStyle());
    allInclusive.setFilter(new ItemFilter((short) 1, 2, 15, 0x1ffe));
    addRule(allInclusive);
  }

  private void addDataItalicRule()
  {
    final PivotField separate
      = PivotField.createFieldArea(getSheet(), false, false, false);
    separate.setAutoShow(false);  
    separate.setAutoSort(true);
    separate.setFormat(labelStyle(RangeKind.WHOLE));
    separate.setFilter(new ItemFilter((short) 1, 1, 15, 0x1ffe));  
    addRule(separate);
  }

  private void addDataLineRule()
  {
    PivotStyle locked = getDefaultBoldStyle();
    final PivotField flat
      = PivotField.createFieldArea(getSheet(), false, false, false);
    flat.setAutoShow(false);  
    flat.setAutoSort(true);
    flat.setFormat(locked);
    flat.setFilter(new ItemFilter((short) 1, 2, 15, 0x1ffe));  
    addRule(flat);
  }

  private void addDataSubtotalRule()
  {
    final PivotStyle noWhiteInside
      = dataStyle(RangeKind.WHOLE);
    setSideBorder(noWhiteInside, BorderEdge.EDGE_1, CellStyleKey.CODE_63);
    final PivotField restRow
      = PivotField.createFieldArea(getSheet(), false, true, false);
    restRow.setAutoShow(false);  
    restRow.setAutoSort(true);
    restRow.setFormat(noWhiteInside);  
    restRow.setFilter(new ItemFilter((short) 1, 4, 15, 0x1ffe));  
    addRule(restRow);
  }
}
