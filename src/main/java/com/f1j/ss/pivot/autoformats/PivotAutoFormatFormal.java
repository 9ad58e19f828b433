/*
 * Sets up another pivot-table auto-format made only of format areas registered in its constructor,
 * in call order. Four private helpers fix the line and fill kinds handed to createStyle. The add
 * methods take one of those results, a createItalicStyle result or a base-class stock style, and
 * sometimes add edges with the border setters. Each then attaches the style to an area picked by a
 * PivotFormatArea factory, flags, offsets and an ItemFilter before calling addFormatArea. No
 * fields are kept, so the only links between areas are the sheet context and the order of the
 * constructor's calls.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.ItemFilter;
import com.f1j.ss.pivot.PivotStyle;
import com.f1j.ss.pivot.PivotFormatArea;
import com.f1j.ss.pivot.PivotContext;

public class PivotAutoFormatFormal extends AutoFormatBase {
	public PivotAutoFormatFormal(PivotContext sheet) {
		super(sheet);
		// Calls follow a different order than the declarations below; the whole-table area goes
		// first and the data-region grid area last.
		addHeaderStyle();
		addCornerStyle();
		addLeftColumnStyle();
		addRightColumnStyle();
		addTopRowStyle();
		addBodyStyle();
		addGrandTotalStyle();
		addOuterBorderStyle();
		addDataStyle();
		addLabelStyle();
		addBlankStyle();
		addEmptyStyle();
		addNumericStyle();
		addSubtotalStyle();
		addAlternateRowStyle();
		addSeparatorStyle();
		addStripedStyle();
		addFooterStyle();
		addFirstRowStyle();
		addGridStyle();
	}

	// The following helpers build formats with fixed line and fill kinds.
	private PivotStyle headerBorders(RangeKind region) {
		// Fixed MEDIUM shade with LINE_0 and FILL_66; only addFirstRowStyle calls it.
		return createStyle(ShadeLevel.MEDIUM, LineKind.LINE_0, FillKind.FILL_66, region);
	}

	private PivotStyle bodyBorders(RangeKind region) {
		// HEAVY shade with LINE_5 and FILL_54, the only FILL_54 style here; only addStripedStyle
		// calls it.
		return createStyle(ShadeLevel.HEAVY, LineKind.LINE_5, FillKind.FILL_54, region);
	}

	private PivotStyle regionBorders(ShadeLevel shade, RangeKind region) {
		// Both callers, addTopRowStyle at MEDIUM and addNumericStyle at HEAVY, add a top edge
		// EDGE_5 with CODE_4 to the result.
		return createStyle(shade, LineKind.LINE_13, FillKind.FILL_66, region);
	}

	private PivotStyle edgeBorders(ShadeLevel shade, RangeKind region) {
		// Every caller passes MEDIUM, with SUBTOTAL for the grand-total and outer-border areas and
		// NONE for the data and label areas.
		return createStyle(shade, LineKind.LINE_62, FillKind.FILL_66, region);
	}

	private void addHeaderStyle() {
		PivotFormatArea aIndex = PivotFormatArea.forWholeTable(this.getSheet(), false);
		aIndex.setFormat(this.getDefaultBoldStyle());
		this.addFormatArea(aIndex);
	}

	private void addCornerStyle() {
		PivotStyle borderSet = this.getDefaultStyle();
		// The only page-area factory call in this file, with data set and label cleared, in the
		// default style.
		PivotFormatArea aIndex = PivotFormatArea.forPageArea(this.getSheet());
		aIndex.setFormat(borderSet);
		aIndex.setDataArea(true);
		aIndex.setLabelArea(false);
		this.addFormatArea(aIndex);
	}

	private void addLeftColumnStyle() {
		PivotStyle borderSet = this.getHeaderStyle();
		// EDGE_1 left edge on axis 1; addRightColumnStyle gives axis 2 EDGE_0 edges on both left
		// and right, starting from the same header style.
		setLeftBorder(borderSet, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
		PivotFormatArea aIndex = PivotFormatArea.forAxis(this.getSheet(), (short)1, 15);
		aIndex.setFormat(borderSet);
		this.addFormatArea(aIndex);
	}

	private void addRightColumnStyle() {
		PivotStyle borderSet = this.getHeaderStyle();
		setLeftBorder(borderSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
		setRightBorder(borderSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
		PivotFormatArea aIndex = PivotFormatArea.forAxis(this.getSheet(), (short)2, 15);
		aIndex.setFormat(borderSet);
		this.addFormatArea(aIndex);
	}

	private void addTopRowStyle() {
		PivotStyle borderSet = this.regionBorders(ShadeLevel.MEDIUM, RangeKind.NONE);
		setTopBorder(borderSet, BorderEdge.EDGE_5, CellStyleKey.CODE_4);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(false);
		aIndex.setSubtotalArea(true);
		aIndex.setFormat(borderSet);
		this.addFormatArea(aIndex);
	}

	private void addBodyStyle() {
		// Base accent style, used nowhere else here, on label plus grand-total cells.
		PivotStyle borderSet = this.getAccentStyle();
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setGrandTotalArea(true);
		aIndex.setFormat(borderSet);
		this.addFormatArea(aIndex);
	}

	private void addGrandTotalStyle() {
		// Same edgeBorders style as addOuterBorderStyle, but the area starts from create with its
		// first boolean true and offsets set to 0.
		PivotStyle borderSet = this.edgeBorders(ShadeLevel.MEDIUM, RangeKind.SUBTOTAL);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), true, false, false);
		aIndex.setLabelArea(true);
		aIndex.setGrandTotalArea(true);
		aIndex.setFormat(borderSet);
		aIndex.setRowOffset(0);
		aIndex.setColumnOffset(0);
		this.addFormatArea(aIndex);
	}

	private void addOuterBorderStyle() {
		PivotStyle borderSet = this.edgeBorders(ShadeLevel.MEDIUM, RangeKind.SUBTOTAL);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		// Filter 2, 0, 15, 1; addDataStyle keeps the shape but uses second argument 1 and the NONE
		// range.
		ItemFilter filter = new ItemFilter((short)2, 0, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addDataStyle() {
		PivotStyle borderSet = this.edgeBorders(ShadeLevel.MEDIUM, RangeKind.NONE);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		ItemFilter filter = new ItemFilter((short)2, 1, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addLabelStyle() {
		PivotStyle borderSet = this.edgeBorders(ShadeLevel.MEDIUM, RangeKind.NONE);
		// Same style as addDataStyle on filter 2, 1, 15, 8190, with the first boolean true and
		// offsets reset.
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), true, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		aIndex.setRowOffset(0);
		aIndex.setColumnOffset(0);
		ItemFilter filter = new ItemFilter((short)2, 1, 15, 8190);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addGridStyle() {
		// Header style with EDGE_0 CODE_4 on the left, right, inside and bottom edges, applied to
		// the data region with its boolean false; its call is the last in the constructor.
		PivotStyle borderSet = this.getHeaderStyle();
		setLeftBorder(borderSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
		setRightBorder(borderSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
		setInsideBorder(borderSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
		setBottomBorder(borderSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
		PivotFormatArea aIndex = PivotFormatArea.forDataRegion(this.getSheet(), false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		this.addFormatArea(aIndex);
	}

	private void addBlankStyle() {
		PivotStyle borderSet = this.getDefaultBoldStyle();
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		// Default bold on filter 2, 6, 15, 8191; addEmptyStyle differs only in using the plain
		// default style and a second filter argument of 8.
		ItemFilter filter = new ItemFilter((short)2, 6, 15, 8191);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addEmptyStyle() {
		PivotStyle borderSet = this.getDefaultStyle();
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		ItemFilter filter = new ItemFilter((short)2, 8, 15, 8191);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addNumericStyle() {
		PivotStyle borderSet = this.regionBorders(ShadeLevel.HEAVY, RangeKind.NONE);
		setTopBorder(borderSet, BorderEdge.EDGE_5, CellStyleKey.CODE_4);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), true, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		aIndex.setRowOffset(0);
		aIndex.setColumnOffset(0);
		// Axis-1 filters ending in 1 step the second argument through 1, 2, 4 and 8 across
		// addNumericStyle, addSubtotalStyle, addAlternateRowStyle and addSeparatorStyle; the first
		// three start from create with first boolean true and reset offsets.
		ItemFilter filter = new ItemFilter((short)1, 1, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addSubtotalStyle() {
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), true, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(this.getDefaultBoldStyle());
		aIndex.setRowOffset(0);
		aIndex.setColumnOffset(0);
		ItemFilter filter = new ItemFilter((short)1, 2, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addAlternateRowStyle() {
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), true, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(this.getBlankStyle());
		aIndex.setRowOffset(0);
		aIndex.setColumnOffset(0);
		ItemFilter filter = new ItemFilter((short)1, 4, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addSeparatorStyle() {
		// Italic MEDIUM SUBTOTAL style plus a right edge, the only italic style in this file.
		PivotStyle borderSet = createItalicStyle(ShadeLevel.MEDIUM, RangeKind.SUBTOTAL);
		setRightBorder(borderSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		ItemFilter filter = new ItemFilter((short)1, 8, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addStripedStyle() {
		// addStripedStyle, addFooterStyle and addFirstRowStyle are the only areas that clear both
		// label and data; their filters are 1, 1, 15, 8190, then 1, 1, 15, 16384, then 1, 2, 15,
		// 8190.
		PivotStyle borderSet = this.bodyBorders(RangeKind.NONE);
		setTopBorder(borderSet, BorderEdge.EDGE_5, CellStyleKey.CODE_4);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(false);
		aIndex.setDataArea(false);
		aIndex.setFormat(borderSet);
		ItemFilter filter = new ItemFilter((short)1, 1, 15, 8190);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addFooterStyle() {
		PivotStyle borderSet = this.getTotalStyle();
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(false);
		aIndex.setDataArea(false);
		aIndex.setFormat(borderSet);
		ItemFilter filter = new ItemFilter((short)1, 1, 15, 16384);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addFirstRowStyle() {
		PivotStyle borderSet = this.headerBorders(RangeKind.NONE);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(false);
		aIndex.setDataArea(false);
		aIndex.setFormat(borderSet);
		ItemFilter filter = new ItemFilter((short)1, 2, 15, 8190);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}
}
