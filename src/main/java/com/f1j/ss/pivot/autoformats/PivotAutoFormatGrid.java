/*
 * Builds a pivot-table auto-format whose constructor passes two true flags and DARK_TONE to the
 * base class, then registers its format areas in call order. One PivotStyle made at field
 * initialization is attached to seven areas, so those areas are all handed the same object. The
 * rest build their own styles through createStyle, createItalicStyle, a base-class stock style or
 * a new PivotStyle, sometimes adding edges. Each style is attached to an area chosen by factory,
 * flags, levels and ItemFilter before addFormatArea.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.ItemFilter;
import com.f1j.ss.pivot.PivotStyle;
import com.f1j.ss.pivot.PivotFormatArea;
import com.f1j.ss.pivot.PivotContext;

public class PivotAutoFormatGrid extends AutoFormatBase {
	/**
	 * Field initializers run after super returns and before the constructor body, so this HEAVY,
	 * LINE_5, FILL_4, NONE style exists before the first add call.
	 */
	private final PivotStyle borderSet = createStyle(ShadeLevel.HEAVY, LineKind.LINE_5, FillKind.FILL_4, RangeKind.NONE);

	public PivotAutoFormatGrid(PivotContext sheet) {
		super(sheet, true, true, Tone.DARK_TONE);
		addTitleStyle();
		addCornerStyle();
		addLeftColumnStyle();
		addRightColumnStyle();
		addTopRowStyle();
		addGrandTotalStyle();
		addHeaderStyle();
		addBodyStyle();
		addSubtotalStyle();
		addOuterBorderStyle();
		addDataStyle();
		addLabelStyle();
		addStripedStyle();
		addFooterStyle();
		addFirstRowStyle();
		addAlternateRowStyle();
		addGridStyle();
		addNumericStyle();
		addSeparatorStyle();
		addInnerBorderStyle();
		addTotalRowStyle();
		addTotalColumnStyle();
		addBlankStyle();
		addEmptyStyle();
	}

	private void addTitleStyle() {
		PivotStyle borderSet = new PivotStyle(this.getSheet());
		// Built from a new PivotStyle on the sheet rather than a base-class style, with only a
		// right edge EDGE_1 CODE_19; filter 1, 1, 15, 24575.
		setRightBorder(borderSet, BorderEdge.EDGE_1, CellStyleKey.CODE_19);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		ItemFilter filter = new ItemFilter((short)1, 1, 15, 24575);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addCornerStyle() {
		// This and the next three areas, covering the whole table, axis 1, axis 2 and the data
		// region, all take the shared field style.
		PivotFormatArea aIndex = PivotFormatArea.forWholeTable(this.getSheet(), false);
		aIndex.setFormat(this.borderSet);
		this.addFormatArea(aIndex);
	}

	private void addLeftColumnStyle() {
		PivotFormatArea aIndex = PivotFormatArea.forAxis(this.getSheet(), (short)1, 15);
		aIndex.setFormat(this.borderSet);
		this.addFormatArea(aIndex);
	}

	private void addRightColumnStyle() {
		PivotFormatArea aIndex = PivotFormatArea.forAxis(this.getSheet(), (short)2, 15);
		aIndex.setFormat(this.borderSet);
		this.addFormatArea(aIndex);
	}

	private void addTopRowStyle() {
		PivotFormatArea aIndex = PivotFormatArea.forDataRegion(this.getSheet(), false);
		aIndex.setFormat(this.borderSet);
		this.addFormatArea(aIndex);
	}

	private void addSubtotalStyle() {
		// Same arguments as the shared field style except the SUBTOTAL range, applied to axis-2
		// items.
		PivotStyle borderSet = createStyle(ShadeLevel.HEAVY, LineKind.LINE_5, FillKind.FILL_4, RangeKind.SUBTOTAL);
		PivotFormatArea aIndex = PivotFormatArea.forAxisItems(this.getSheet(), (short)2);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		this.addFormatArea(aIndex);
	}

	private void addGrandTotalStyle() {
		// Field style arguments with the HEADER range, on label plus subtotal cells.
		PivotStyle borderSet = createStyle(ShadeLevel.HEAVY, LineKind.LINE_5, FillKind.FILL_4, RangeKind.HEADER);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setSubtotalArea(true);
		aIndex.setFormat(borderSet);
		this.addFormatArea(aIndex);
	}

	private void addHeaderStyle() {
		// The only area here made with create's second boolean true and its first false; it sets
		// data and subtotal and clears label.
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, true, false);
		aIndex.setDataArea(true);
		aIndex.setLabelArea(false);
		aIndex.setSubtotalArea(true);
		aIndex.setFormat(this.borderSet);
		this.addFormatArea(aIndex);
	}

	private void addBodyStyle() {
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setGrandTotalArea(true);
		aIndex.setFormat(this.borderSet);
		this.addFormatArea(aIndex);
	}

	private void addOuterBorderStyle() {
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(this.borderSet);
		// Label cells on filter 2, 15, 15, 8191; in call order, the last area to use the shared
		// style.
		ItemFilter filter = new ItemFilter((short)2, 15, 15, 8191);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addDataStyle() {
		PivotStyle borderSet = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_5, FillKind.FILL_4, RangeKind.SUBTOTAL);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		// addBlankStyle uses the same filter 2, 8, 15, 1 but on data cells, with label cleared,
		// and the default style.
		ItemFilter filter = new ItemFilter((short)2, 8, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addBlankStyle() {
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(false);
		aIndex.setDataArea(true);
		aIndex.setFormat(this.getDefaultStyle());
		ItemFilter filter = new ItemFilter((short)2, 8, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addEmptyStyle() {
		// The null is cast to ShadeLevel so the call resolves to the overload taking a ShadeLevel;
		// no shade is passed, only the WHOLE range.
		PivotStyle borderSet = createItalicStyle((ShadeLevel)null, RangeKind.WHOLE);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(false);
		aIndex.setDataArea(true);
		aIndex.setFormat(borderSet);
		ItemFilter filter = new ItemFilter((short)2, 15, 15, 8190);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addLabelStyle() {
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(this.getBlankStyle());
		// addStripedStyle repeats this blank style and filter 1, 15, 15, 24575 and also sets the
		// button flag; addTitleStyle uses the same last argument with second argument 1.
		ItemFilter filter = new ItemFilter((short)1, 15, 15, 24575);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addStripedStyle() {
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setButtonArea(true);
		aIndex.setLabelArea(true);
		aIndex.setFormat(this.getBlankStyle());
		ItemFilter filter = new ItemFilter((short)1, 15, 15, 24575);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addFooterStyle() {
		// MAXIMUM shade with button and label on filter 1, 1, 15, 1; addInnerBorderStyle makes the
		// same style and filter for data cells instead.
		PivotStyle borderSet = createStyle(ShadeLevel.MAXIMUM);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		aIndex.setButtonArea(true);
		ItemFilter filter = new ItemFilter((short)1, 1, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addFirstRowStyle() {
		PivotStyle borderSet = this.getTotalStyle();
		setTopBorder(borderSet, BorderEdge.EDGE_7, CellStyleKey.CODE_19);
		// create with both first booleans true and row level 1 but no offsets;
		// addAlternateRowStyle uses the same factory and filter with both levels set to 0.
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), true, true, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		aIndex.setButtonArea(true);
		aIndex.setRowLevel(1);
		ItemFilter filter = new ItemFilter((short)1, 2, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addAlternateRowStyle() {
		// MEDIUM LINE_5 FILL_19 with HEADER on label cells; addTotalRowStyle uses NONE on data
		// cells with the same filter.
		PivotStyle borderSet = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_5, FillKind.FILL_19, RangeKind.HEADER);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), true, true, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		aIndex.setButtonArea(true);
		aIndex.setRowLevel(0);
		aIndex.setColumnLevel(0);
		ItemFilter filter = new ItemFilter((short)1, 2, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addGridStyle() {
		PivotStyle borderSet = getHeaderStyle();
		// Header style with left EDGE_7 CODE_19 and top EDGE_2 CODE_4 on label cells;
		// addTotalColumnStyle adds only the top edge and applies it to data cells on the same
		// filter 1, 4, 15, 1.
		setLeftBorder(borderSet, BorderEdge.EDGE_7, CellStyleKey.CODE_19);
		setTopBorder(borderSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		aIndex.setButtonArea(true);
		ItemFilter filter = new ItemFilter((short)1, 4, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addNumericStyle() {
		// Italic MEDIUM LINE_54 FILL_1 with HEADER on label cells; addSeparatorStyle uses NONE
		// plus a bottom EDGE_7 edge on data cells, both on filter 1, 8, 15, 1.
		PivotStyle borderSet = createItalicStyle(ShadeLevel.MEDIUM, LineKind.LINE_54, FillKind.FILL_1, RangeKind.HEADER);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		ItemFilter filter = new ItemFilter((short)1, 8, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addSeparatorStyle() {
		PivotStyle borderSet = createItalicStyle(ShadeLevel.MEDIUM, LineKind.LINE_54, FillKind.FILL_1, RangeKind.NONE);
		setBottomBorder(borderSet, BorderEdge.EDGE_7, CellStyleKey.CODE_4);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(false);
		aIndex.setDataArea(true);
		aIndex.setFormat(borderSet);
		ItemFilter filter = new ItemFilter((short)1, 8, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addInnerBorderStyle() {
		PivotStyle borderSet = createStyle(ShadeLevel.MAXIMUM);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(false);
		aIndex.setDataArea(true);
		aIndex.setFormat(borderSet);
		aIndex.setButtonArea(true);
		// The axis-1 filters ending in 1 pair label areas with data areas at each second argument
		// 1, 2, 4 and 8.
		ItemFilter filter = new ItemFilter((short)1, 1, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addTotalRowStyle() {
		PivotStyle borderSet = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_5, FillKind.FILL_19, RangeKind.NONE);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(false);
		aIndex.setDataArea(true);
		aIndex.setFormat(borderSet);
		aIndex.setButtonArea(true);
		ItemFilter filter = new ItemFilter((short)1, 2, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addTotalColumnStyle() {
		PivotStyle borderSet = this.getHeaderStyle();
		setTopBorder(borderSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(false);
		aIndex.setDataArea(true);
		aIndex.setFormat(borderSet);
		aIndex.setButtonArea(true);
		ItemFilter filter = new ItemFilter((short)1, 4, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}
}
