/*
 * Defines one pivot-table auto-format as a fixed set of format areas, all registered while the
 * object is constructed. The constructor calls each private add method once, in a set order. Each
 * method pairs a PivotStyle with a region of the table and passes the area to addFormatArea. The
 * style is either a base-class stock style or one built through createStyle and the border
 * setters. The region is chosen by a PivotFormatArea factory, area flags, offsets and sometimes an
 * ItemFilter. The methods keep no fields of their own, so areas relate to one another only through
 * the sheet context and their registration order.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.ItemFilter;
import com.f1j.ss.pivot.PivotStyle;
import com.f1j.ss.pivot.PivotFormatArea;
import com.f1j.ss.pivot.PivotContext;

public class PivotAutoFormatBasic extends AutoFormatBase {
	/**
	 * Areas are registered in the order of these calls, which differs from the order the methods
	 * are declared in below, so a new area's position comes from where its call is placed here.
	 */
	public PivotAutoFormatBasic(PivotContext sheet) {
		super(sheet);
		addTitleStyle();
		addCornerStyle();
		addLeftColumnStyle();
		addRightColumnStyle();
		addTopRowStyle();
		addSubtotalStyle();
		addGrandTotalStyle();
		addHeaderStyle();
		addGridStyle();
		addNumericStyle();
		addInnerBorderStyle();
		addTotalRowStyle();
		addTotalColumnStyle();
		addSeparatorStyle();
		addRowLabelStyle();
		addValueStyle();
		addHeaderBorderStyle();
		addColumnLabelStyle();
		addOuterBorderStyle();
		addDataStyle();
		addBlankStyle();
		addLabelStyle();
		addStripedStyle();
		addFooterStyle();
		addFirstRowStyle();
		addAlternateRowStyle();
		addEmptyStyle();
		addBodyStyle();
	}

	// Builds a format from the given shade and range with fixed line and fill kinds.
	private PivotStyle buildBorders(ShadeLevel shade, RangeKind range) {
		// Callers pass only MEDIUM or LIGHT with GRAND or NONE; addFirstRowStyle calls the
		// two-argument createStyle instead, so it does not pass LINE_5 or FILL_4.
		return createStyle(shade, LineKind.LINE_5, FillKind.FILL_4, range);
	}

	private void addTitleStyle() {
		// Whole-table area with the factory's boolean false; its call comes first, ahead of every
		// other area.
		PivotFormatArea aIndex = PivotFormatArea.forWholeTable(this.getSheet(), false);
		aIndex.setFormat(this.getDefaultBoldStyle());
		this.addFormatArea(aIndex);
	}

	private void addCornerStyle() {
		// Axis 1 with 15 takes the total bold style, while addLeftColumnStyle gives axis 2 with 15
		// the default bold style.
		PivotFormatArea aIndex = PivotFormatArea.forAxis(this.getSheet(), (short)1, 15);
		aIndex.setFormat(this.getTotalBoldStyle());
		this.addFormatArea(aIndex);
	}

	private void addLeftColumnStyle() {
		PivotFormatArea aIndex = PivotFormatArea.forAxis(this.getSheet(), (short)2, 15);
		aIndex.setFormat(this.getDefaultBoldStyle());
		this.addFormatArea(aIndex);
	}

	private void addRightColumnStyle() {
		// Starts from create with all three booleans false and sets label and subtotal;
		// addTopRowStyle is identical except that it clears the label flag.
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setSubtotalArea(true);
		aIndex.setFormat(this.getDefaultBoldStyle());
		this.addFormatArea(aIndex);
	}

	private void addTopRowStyle() {
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(false);
		aIndex.setSubtotalArea(true);
		aIndex.setFormat(this.getDefaultBoldStyle());
		this.addFormatArea(aIndex);
	}

	private void addSubtotalStyle() {
		// Label plus grand-total with the header bold style; addGrandTotalStyle sets the same
		// flags but starts from create with its first boolean true and uses a medium GRAND border
		// style.
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setGrandTotalArea(true);
		aIndex.setFormat(this.getHeaderBoldStyle());
		this.addFormatArea(aIndex);
	}

	private void addGrandTotalStyle() {
		PivotStyle borderSet = this.buildBorders(ShadeLevel.MEDIUM, RangeKind.GRAND);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), true, false, false);
		aIndex.setLabelArea(true);
		aIndex.setGrandTotalArea(true);
		aIndex.setFormat(borderSet);
		// Offsets are set to 0 right after the area is made; every area in this file whose factory
		// gets a first boolean of true does the same.
		aIndex.setRowOffset(0);
		aIndex.setColumnOffset(0);
		this.addFormatArea(aIndex);
	}

	private void addHeaderStyle() {
		// Data plus grand-total, with the label flag cleared, in the header style;
		// addAlternateRowStyle reuses these flags and this style but narrows them with a filter.
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(false);
		aIndex.setDataArea(true);
		aIndex.setGrandTotalArea(true);
		aIndex.setFormat(this.getHeaderStyle());
		this.addFormatArea(aIndex);
	}

	private void addEmptyStyle() {
		PivotStyle borderSet = this.getDefaultBoldStyle();
		// Data region with the factory's boolean false, label flag set, default bold; addBodyStyle
		// uses the same factory with true.
		PivotFormatArea aIndex = PivotFormatArea.forDataRegion(this.getSheet(), false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		this.addFormatArea(aIndex);
	}

	private void addBodyStyle() {
		// Single-argument createStyle at MEDIUM, then a right edge EDGE_5 with CODE_5 is added
		// before the style is attached.
		PivotStyle borderSet = createStyle(ShadeLevel.MEDIUM);
		setRightBorder(borderSet, BorderEdge.EDGE_5, CellStyleKey.CODE_5);
		PivotFormatArea aIndex = PivotFormatArea.forDataRegion(this.getSheet(), true);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		aIndex.setRowOffset(0);
		aIndex.setColumnOffset(0);
		// This is the only area here that calls the offset setters with -1, after the 0 calls at
		// which every other offset-setting area stops.
		aIndex.setRowOffset(-1);
		aIndex.setColumnOffset(-1);
		this.addFormatArea(aIndex);
	}

	private void addOuterBorderStyle() {
		PivotStyle borderSet = this.buildBorders(ShadeLevel.LIGHT, RangeKind.GRAND);
		// Covers axis 2 through forAxisItems, whereas the other axis-2 areas below use create plus
		// an ItemFilter whose first argument is 2.
		PivotFormatArea aIndex = PivotFormatArea.forAxisItems(this.getSheet(), (short)2);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		this.addFormatArea(aIndex);
	}

	private void addDataStyle() {
		PivotStyle borderSet = this.buildBorders(ShadeLevel.LIGHT, RangeKind.GRAND);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		// addBlankStyle has the same filter except for its second argument, 0 here and 1 there,
		// and uses a medium NONE style where this uses a light GRAND one.
		ItemFilter filter = new ItemFilter((short)2, 0, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addBlankStyle() {
		PivotStyle borderSet = this.buildBorders(ShadeLevel.MEDIUM, RangeKind.NONE);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		ItemFilter filter = new ItemFilter((short)2, 1, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addLabelStyle() {
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(this.getDefaultBoldStyle());
		// Default bold with filter 2, 15, 15, 8190; addFooterStyle keeps the style and flags but
		// passes 2, 6, 15, 8191.
		ItemFilter filter = new ItemFilter((short)2, 15, 15, 8190);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addStripedStyle() {
		PivotStyle borderSet = this.buildBorders(ShadeLevel.MEDIUM, RangeKind.NONE);
		// Same style arguments as addBlankStyle, but the factory's first boolean is true, offsets
		// are reset to 0, and the filter's last argument is 8190 rather than 1.
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), true, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		aIndex.setRowOffset(0);
		aIndex.setColumnOffset(0);
		ItemFilter filter = new ItemFilter((short)2, 1, 15, 8190);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addFooterStyle() {
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(this.getDefaultBoldStyle());
		ItemFilter filter = new ItemFilter((short)2, 6, 15, 8191);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addFirstRowStyle() {
		// Light GRAND style from createStyle directly rather than buildBorders, on filter 2, 8,
		// 15, 8191, which has the same second argument as addAlternateRowStyle's filter.
		PivotStyle borderSet = createStyle(ShadeLevel.LIGHT, RangeKind.GRAND);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		ItemFilter filter = new ItemFilter((short)2, 8, 15, 8191);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addAlternateRowStyle() {
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(false);
		aIndex.setDataArea(true);
		aIndex.setFormat(this.getHeaderStyle());
		ItemFilter filter = new ItemFilter((short)2, 8, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addGridStyle() {
		PivotStyle borderSet = this.buildBorders(ShadeLevel.MEDIUM, RangeKind.NONE);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), true, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(borderSet);
		aIndex.setRowOffset(0);
		aIndex.setColumnOffset(0);
		// The axis-1 filters ending in 1 step the second argument through 1, 2, 4 and 8 across
		// addGridStyle, addNumericStyle, addInnerBorderStyle and addTotalRowStyle; the first three
		// start from create with first boolean true and reset offsets, the last does not.
		ItemFilter filter = new ItemFilter((short)1, 1, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addNumericStyle() {
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), true, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(this.getDefaultBoldStyle());
		aIndex.setRowOffset(0);
		aIndex.setColumnOffset(0);
		ItemFilter filter = new ItemFilter((short)1, 2, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addInnerBorderStyle() {
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), true, false, false);
		aIndex.setLabelArea(true);
		// Same blank style as addTotalRowStyle; the two differ in the factory's first boolean, the
		// offsets, and the filter's second argument, 4 versus 8.
		aIndex.setFormat(this.getBlankStyle());
		aIndex.setRowOffset(0);
		aIndex.setColumnOffset(0);
		ItemFilter filter = new ItemFilter((short)1, 4, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addTotalRowStyle() {
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setFormat(this.getBlankStyle());
		ItemFilter filter = new ItemFilter((short)1, 8, 15, 1);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addTotalColumnStyle() {
		PivotStyle borderSet = this.buildBorders(ShadeLevel.MEDIUM, RangeKind.NONE);
		// Left and right edges get CODE_4 and the inside edge CODE_6, all at EDGE_0;
		// addHeaderBorderStyle starts from the same buildBorders result but uses CODE_5 inside and
		// adds a bottom edge.
		setLeftBorder(borderSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
		setRightBorder(borderSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
		setInsideBorder(borderSet, BorderEdge.EDGE_0, CellStyleKey.CODE_6);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		// Label set and data cleared, the reverse of addHeaderBorderStyle, which uses the same
		// filter 1, 1, 15, 8190.
		aIndex.setDataArea(false);
		aIndex.setFormat(borderSet);
		ItemFilter filter = new ItemFilter((short)1, 1, 15, 8190);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addSeparatorStyle() {
		// Starts from the base total style and adds right and inside edges, then filters on a last
		// argument of 16384, the only such filter in this file.
		PivotStyle borderSet = this.getTotalStyle();
		setRightBorder(borderSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
		setInsideBorder(borderSet, BorderEdge.EDGE_0, CellStyleKey.CODE_6);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setDataArea(false);
		aIndex.setFormat(borderSet);
		ItemFilter filter = new ItemFilter((short)1, 1, 15, 16384);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addHeaderBorderStyle() {
		PivotStyle borderSet = this.buildBorders(ShadeLevel.MEDIUM, RangeKind.NONE);
		setLeftBorder(borderSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
		setRightBorder(borderSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
		setInsideBorder(borderSet, BorderEdge.EDGE_0, CellStyleKey.CODE_5);
		setBottomBorder(borderSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(false);
		aIndex.setDataArea(true);
		aIndex.setFormat(borderSet);
		ItemFilter filter = new ItemFilter((short)1, 1, 15, 8190);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addRowLabelStyle() {
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		// addColumnLabelStyle uses the same default bold style and filter 1, 2, 15, 8190 with
		// these two flags swapped.
		aIndex.setDataArea(false);
		aIndex.setFormat(this.getDefaultBoldStyle());
		ItemFilter filter = new ItemFilter((short)1, 2, 15, 8190);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addColumnLabelStyle() {
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(false);
		aIndex.setDataArea(true);
		aIndex.setFormat(this.getDefaultBoldStyle());
		ItemFilter filter = new ItemFilter((short)1, 2, 15, 8190);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}

	private void addValueStyle() {
		PivotFormatArea aIndex = PivotFormatArea.create(this.getSheet(), false, false, false);
		aIndex.setLabelArea(true);
		aIndex.setDataArea(false);
		// Blank style on label cells with filter 1, 4, 15, 8190, after the second arguments 1 and
		// 2 used by the other axis-1 filters ending in 8190.
		aIndex.setFormat(this.getBlankStyle());
		ItemFilter filter = new ItemFilter((short)1, 4, 15, 8190);
		aIndex.setFilter(filter);
		this.addFormatArea(aIndex);
	}
}
