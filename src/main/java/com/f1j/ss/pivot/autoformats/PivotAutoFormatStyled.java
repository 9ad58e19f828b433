/*
 * Builds a dark-toned pivot auto-format whose styles set only border sides and weights, and
 * registers its formats only when asked. Two border styles are created lazily, cached in fields
 * and passed by the same reference to every format that uses them. The first is a weight-2
 * top-and-bottom border; the second is a weight-1 four-sided border. A third weight-2 style with a
 * left side is built fresh for the footer. The constructor flags decide whether any formats are
 * added and whether the secondary one is included.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.PivotAreaFormat;
import com.f1j.ss.pivot.PivotStyle;
import com.f1j.ss.pivot.ItemFilter;
import com.f1j.ss.pivot.PivotContext;

public class PivotAutoFormatStyled extends AutoFormatBase {
    /**
     * Null until getHeaderBorder is first called, and it is only assigned there.
     */
    private PivotStyle headerBorder;
    /**
     * Null until getBodyBorder is first called, and it is only assigned there.
     */
    private PivotStyle bodyBorder;

    public PivotAutoFormatStyled(PivotContext parentCache, boolean withFormats, boolean condenseFormats) {
        // Passes false, false to the base, the same leading flags as the blank auto-format, but
        // with the dark tone.
        super(parentCache, false, false, Tone.DARK_TONE);
        // When withFormats is false, this constructor adds no formats and condenseFormats has no
        // effect.
        if (withFormats) {
            this.addOutlineFormat();
            this.addHeaderFormat();
            this.addRowTotalFormat();
            this.addFrameFormat();
            this.addHeaderTextFormat();
            this.addBodyFormat();
            // the secondary format is left out in the condensed variant
            if (!condenseFormats) {
                this.addSecondaryFormat();
            }

            this.addFooterFormat();
        }

    }

    // created once and shared by every format that uses it
    private PivotStyle getHeaderBorder() {
        // Sets only the top and bottom sides at weight 2; left and right are never set here.
        // createPlainBorder turns left on and sets right off explicitly.
        if (this.headerBorder == null) {
            this.headerBorder = new PivotStyle(this.getSheet());
            this.headerBorder.setTopBorder(true);
            this.headerBorder.setBottomBorder(true);
            this.headerBorder.setBorderWeight(2);
        }

        return this.headerBorder;
    }

    /**
     * Unlike the two getters, this returns a new instance on every call. Its only caller is
     * addFooterFormat.
     */
    private PivotStyle createPlainBorder() {
        PivotStyle ret = new PivotStyle(this.getSheet());
        ret.setTopBorder(true);
        ret.setBottomBorder(true);
        ret.setBorderWeight(2);
        ret.setLeftBorder(true);
        ret.setRightBorder(false);
        return ret;
    }

    /**
     * Weight 1 on all four sides. addOutlineFormat, addRowTotalFormat, addFrameFormat and
     * addBodyFormat pass this same instance.
     */
    private PivotStyle getBodyBorder() {
        if (this.bodyBorder == null) {
            this.bodyBorder = new PivotStyle(this.getSheet());
            this.bodyBorder.setTopBorder(true);
            this.bodyBorder.setBottomBorder(true);
            this.bodyBorder.setBorderWeight(1);
            this.bodyBorder.setLeftBorder(true);
            this.bodyBorder.setRightBorder(true);
        }

        return this.bodyBorder;
    }

    /**
     * addOutlineFormat and addFrameFormat differ only in the filter's first value, 1 here and 2
     * there. Both set every start and end bound for rows and columns to 0.
     */
    private void addOutlineFormat() {
        ItemFilter defaultRange = new ItemFilter((short)1, 15, 15, 65535);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), true, true, false);
        format.setDataOnly(true);
        format.setFormat(this.getBodyBorder());
        format.setFilter(defaultRange);
        format.setStartRow(0);
        format.setStartColumn(0);
        format.setEndRow(0);
        format.setEndColumn(0);
        this.addFormat(format);
    }

    /**
     * The grand row and the grand column each get two formats. The first uses the shared header
     * border on an unbounded area, here and in addHeaderTextFormat. The second uses the body
     * border on a create(true, true, false) area bounded to column 0 or row 0, in
     * addRowTotalFormat and addBodyFormat.
     */
    private void addHeaderFormat() {
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(true);
        format.setFormat(this.getHeaderBorder());
        format.setGrandRow(true);
        this.addFormat(format);
    }

    private void addRowTotalFormat() {
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), true, true, false);
        format.setDataOnly(true);
        format.setFormat(this.getBodyBorder());
        format.setStartColumn(0);
        format.setEndColumn(0);
        format.setGrandRow(true);
        this.addFormat(format);
    }

    private void addFrameFormat() {
        ItemFilter defaultRange = new ItemFilter((short)2, 15, 15, 65535);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), true, true, false);
        format.setDataOnly(true);
        format.setFormat(this.getBodyBorder());
        format.setFilter(defaultRange);
        format.setStartRow(0);
        format.setStartColumn(0);
        format.setEndRow(0);
        format.setEndColumn(0);
        this.addFormat(format);
    }

    private void addHeaderTextFormat() {
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(true);
        format.setFormat(this.getHeaderBorder());
        format.setGrandColumn(true);
        this.addFormat(format);
    }

    private void addBodyFormat() {
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), true, true, false);
        format.setDataOnly(true);
        format.setFormat(this.getBodyBorder());
        format.setGrandColumn(true);
        format.setStartRow(0);
        format.setEndRow(0);
        this.addFormat(format);
    }

    /**
     * Uses the same filter as addFooterFormat but builds its area through create instead of
     * createForAxis with 2. It attaches the shared header border, not a fresh plain one.
     */
    private void addSecondaryFormat() {
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(true);
        format.setFormat(this.getHeaderBorder());
        format.setFilter(new ItemFilter((short)2, 0, 15, 1));
        this.addFormat(format);
    }

    /**
     * Called last whether or not the secondary format was added. The filter is set in addition to
     * the createForAxis selection.
     */
    private void addFooterFormat() {
        PivotAreaFormat format = PivotAreaFormat.createForAxis(this.getSheet(), (short)2);
        format.setDataOnly(true);
        format.setFormat(this.createPlainBorder());
        format.setFilter(new ItemFilter((short)2, 0, 15, 1));
        this.addFormat(format);
    }
}
