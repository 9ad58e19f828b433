/*
 * Models a list-style choice: primary links to a cell reference whose evaluated values are the
 * choices, and an optional secondary link names a cell that holds the chosen index. rangeCount
 * caps that index and applyPoint can set it from the number of values. currentValue is the index,
 * which formatValue reads as 1-based, so 0 selects nothing. getCurrentIndex prefers a number held
 * in the secondary cell, and setCurrentValue writes back to it; copy carries the secondary link
 * through undo saves and rollbacks.
 */
package com.f1j.spreadsheet;

import com.f1j.mvc.ModelImpl;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBuffer;
import com.quavivan.util.CellValue;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.Copyable;

public class SelectionModel extends ModelImpl
{
    private final transient ISheet sheetHolder;
    private final LinkedRange primary;
    private LinkedRange secondary;
    private LinkedRange savedSecondary;
    private int rangeCount = 0;
    private int currentValue = 0;
    /**
     * Shared output of formatValue, cleared and refilled on each call.
     */
    private TextBuffer formatted;

    SelectionModel(final ISheet iSheet)
    {
        super();
        this.formatted = new TextBuffer();
        this.sheetHolder = iSheet;
        this.primary = new LinkedRange(iSheet);
        return;
    }

    @Override
    public void copy(final Copyable source, final CopyInfo info)
    {
        super.copy(source, info);
        final SelectionModel copySource = (SelectionModel)source;
        this.primary.copy(copySource.primary, info);
        if (info.isUndoSave()) {
            this.savedSecondary = copySource.secondary;
        }
        else if (info.isUndoRollback()) {
            this.secondary = copySource.savedSecondary;
        }
        if (copySource.secondary != null) {
            this.secondary = new LinkedRange(this.sheetHolder);
            this.secondary.copy(copySource.secondary, info);
        }
        else {
            this.secondary = null;
        }
        this.rangeCount = copySource.rangeCount;
        this.currentValue = copySource.currentValue;
        this.formatted.copyFrom(copySource.formatted);
        return;
    }

    public ISheet getSheetImpl()
    {
        return this.sheetHolder;
    }

    protected CellReference getSecondaryPoint()
    {
        return (this.secondary == null) ? null : this.secondary.getReference();
    }

    /**
     * Example: rangeIndex 1 formats the first value, while 0 or anything above getRangeCount gives
     * an empty buffer. ignoreFormat keeps the text but clears its formatting.
     */
    protected TextBuffer formatValue(final int rangeIndex, final boolean ignoreFormat)
    {
        this.formatted.clear();
        if (rangeIndex > 0 && rangeIndex <= this.getRangeCount()) {
            final CellValue v = this.primary.getValue(rangeIndex - 1);
            if (v != null) {
                final FormatBuffer fmtBuf = new FormatBuffer();
                v.format(fmtBuf, this.getGroup());
                if (ignoreFormat) {
                    fmtBuf.clearFormat();
                }
                this.formatted.append(fmtBuf);
            }
        }
        return this.formatted;
    }

    protected int getRangeCount()
    {
        return this.rangeCount;
    }

    protected CellReference getPrimaryPoint()
    {
        CellReference addr = null;
        if (this.primary != null) {
            addr = this.primary.getReference();
        }
        return addr;
    }

    /**
     * A secondary cell whose getType is 1 overrides the stored index, truncated to int. The result
     * is capped at getRangeCount but not raised from below. Example: a cell holding 7.9 with 5
     * values gives 5.
     */
    protected int getCurrentIndex()
    {
        if (this.secondary != null && this.getSheet().getType(this.secondary.getRow(), this.secondary.getCol()) == 1) {
            this.currentValue = (int)this.getSheet().getNumber(this.secondary.getRow(), this.secondary.getCol());
        }
        final int rc = this.getRangeCount();
        if (this.currentValue > rc) {
            this.currentValue = rc;
        }
        return this.currentValue;
    }

    private Sheet getSheet()
    {
        return this.sheetHolder.getSheet();
    }

    protected boolean isProtectedFlag()
    {
        return this.sheetHolder.protectedFlag;
    }

    protected void resetModels()
    {
        this.primary.reset();
        if (this.secondary != null) {
            this.secondary.reset();
        }
        return;
    }

    protected void setLimit(final int limit)
    {
        this.rangeCount = limit;
        return;
    }

    protected void applyPoint(final CellReference point, final boolean setLimit) throws F1Exception
    {
        this.primary.setReference(point);
        this.primary.evaluate();
        if (setLimit) {
            this.setLimit(this.primary.getValueCount());
        }
        return;
    }

    /**
     * With enforceLimit the value is clamped to 0..getRangeCount. A failed write to the secondary
     * cell detaches it, so later reads use currentValue alone.
     */
    protected void setCurrentValue(int value, final boolean enforceLimit)
    {
        if (enforceLimit) {
            if (value > this.getRangeCount()) {
                value = this.getRangeCount();
            }
            else if (value < 0) {
                value = 0;
            }
        }
        this.currentValue = value;
        if (this.secondary != null) {
            try {
                this.secondary.setValue((double) this.currentValue);
            }
            catch (F1Exception flag) {
                this.secondary = null;
            }
        }
        return;
    }

    public void setProtectedFlag(final boolean flag)
    {
        this.sheetHolder.protectedFlag = flag;
        return;
    }

    /**
     * index counts only active links, primary first. Example: with the primary inactive and the
     * secondary active, index 0 gives the secondary's reference.
     */
    protected CellReference getPointAt(final int index)
    {
        int i = 0;
        if (this.primary != null && this.primary.isActive()) {
            if (i++ == index) {
                return this.primary.getReference();
            }
        }
        if (this.secondary != null && this.secondary.isActive() && i++ == index) {
            return this.secondary.getReference();
        }
        return null;
    }

    /**
     * Uses the same counting as getPointAt but returns the link itself.
     */
    protected LinkedSource getModelAt(final int index)
    {
        int i = 0;
        if (this.primary != null && this.primary.isActive()) {
            if (i++ == index) {
                return this.primary;
            }
        }
        if (this.secondary != null && this.secondary.isActive() && i++ == index) {
            return this.secondary;
        }
        return null;
    }

    protected int countActiveModels()
    {
        int cnt = 0;
        if (this.primary != null && this.primary.isActive()) {
            ++cnt;
        }
        if (this.secondary != null && this.secondary.isActive()) {
            ++cnt;
        }
        return cnt;
    }
}
