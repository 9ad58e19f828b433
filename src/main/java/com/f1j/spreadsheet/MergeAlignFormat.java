/*
 * Adds a merge-cells flag to the base alignment format, with its own defined bit. It also decodes
 * some horizontal codes locally: 0 as general, 4 as fill and 6 as center across cells. Every other
 * code goes to the base decoder.
 */
package com.f1j.spreadsheet;

import com.quavivan.paint.AlignFormat.HorizontalAlignment;
import com.quavivan.paint.AlignFormatImpl;
import com.quavivan.paint.PaletteProvider;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBase;

public class MergeAlignFormat extends AlignFormatImpl implements AlignFormat {
	private boolean mergeCells;

	public MergeAlignFormat(PaletteProvider palette) {
		super(palette);
	}

	/**
	 * The base reset runs first, then the horizontal default becomes general.
	 */
	public void resetToDefaults() {
		super.resetToDefaults();
		this.horizontalAlignment = AlignFormat.eHorizontalGeneral;
	}

	public boolean isMergeCells() {
		return this.mergeCells;
	}

	/**
	 * Marks the property defined whatever value is stored.
	 */
	public void setMergeCells(boolean mergeCells) {
		this.mergeCells = mergeCells;
		this.setDefined(AlignFormat.eMergeCells, true);
	}

	/**
	 * Also needs the horizontal alignment and merge-cells properties defined.
	 */
	public boolean isAllDefined() {
		return this.isHorizontalDefined() && this.isDefined(AlignFormat.eMergeCells) && super.isAllDefined();
	}

	public String toString() {
		return super.toString();
	}

	/**
	 * A rejection of the merge-cells property is swallowed; any other property's rejection is
	 * rethrown.
	 */
	public void checkProperty(FormatBase.EProperty property) throws com.quavivan.util.InvalidArgumentException {
		try {
			super.checkProperty(property);
		} catch (com.quavivan.util.InvalidArgumentException e) {
			// The merge-cells property is accepted even when the base check rejects it.
			if (property != AlignFormat.eMergeCells) {
				throw e;
			}
		}

	}

	public HorizontalAlignment decodeHorizontalAlignment(short code) throws F1Exception {
		HorizontalAlignment align = null;
		switch(code) {
		case 0:
			align = AlignFormat.eHorizontalGeneral;
			break;
		case 1:
		case 2:
		case 3:
		case 5:
		default:
			align = super.decodeHorizontalAlignment(code);
			break;
		case 4:
			align = AlignFormat.eHorizontalFill;
			break;
		case 6:
			align = AlignFormat.eHorizontalCenterAcrossCells;
		}

		return align;
	}

	public boolean isHorizontalDefined() {
		return this.isDefined(AlignFormat.eHorizontalAlignment);
	}
}
