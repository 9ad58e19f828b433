/*
 * Keeps the hidden, locked and lock-text protection flags of a format: a cell-level instance
 * accepts lockText but rejects hidden, and any other instance does the reverse. Each setter marks
 * its property changed, and mergeFrom relies on those marks to copy only the flags that were set.
 * applyToDrawing, loadFromDrawing and syncWithDrawing pair locked with the anchor's visible field
 * and lockText with the text box's autoText. All three do nothing while the owning sheet is
 * protected, which they find through the context cast to CellFormat.
 */
package com.f1j.spreadsheet;

import com.quavivan.drawing.DrawObject;
import com.quavivan.paint.PaletteProvider;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBase;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.PropertyFormatBase;

public class ProtectionFormatImpl extends PropertyFormatBase implements ProtectionFormat
{
    private boolean hidden;
    private boolean locked;
    private boolean lockText;
    /**
     * Fixed at construction and carried over by copy; it decides which of setHidden and
     * setLockText is allowed.
     */
    private boolean cellLevel;

    public ProtectionFormatImpl(PaletteProvider context, boolean cellLevel)
    {
        super(context);
        this.cellLevel = cellLevel;
    }

    public void reset()
    {
        super.reset();
    }

    public boolean isHidden()
    {
        return this.hidden;
    }

    public boolean isLocked()
    {
        return this.locked;
    }

    public boolean isLockText()
    {
        return this.lockText;
    }

    public void setHidden(boolean hidden)
            throws InvalidArgumentException
    {
        // Cell-level formats reject hidden; when this throws, the flag and its change mark stay as
        // they were.
        if (this.cellLevel)
            throw new InvalidArgumentException();
        this.hidden = hidden;
        markChanged(ProtectionFormat.eHidden, true);
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
        markChanged(ProtectionFormat.eLocked, true);
    }

    public void setLockText(boolean lockText)
            throws InvalidArgumentException
    {
        if (!(this.cellLevel))
            throw new InvalidArgumentException();
        this.lockText = lockText;
        markChanged(ProtectionFormat.eLockText, true);
    }

    public String toString()
    {
        return super.toString();
    }

    public void checkProperty(FormatBase.EProperty property)
            throws InvalidArgumentException
    {
        if (!(property instanceof ProtectionProperty))
            throw new InvalidArgumentException();
    }

    SheetImpl getSheet()
    {
        return getOwner().sheet;
    }

    CellFormat getOwner()
    {
        // The context passed to the constructor must be a CellFormat, or this cast throws
        // ClassCastException, and so do getSheet and the drawing methods.
        return (CellFormat)super.context;
    }

    boolean isSheetProtected()
    {
        return getSheet().isProtected();
    }

    public void applyToDrawing(DrawObject shape)
    {
        if (!(isSheetProtected()))
        {
            // Only properties marked set are pushed, and lockText only when the shape has text, so
            // unset flags leave the drawing's values alone.
            if (isSetProperty(ProtectionFormat.eLocked))
                ((DrawingAnchor2)shape.anchor).visible = this.locked;

            if ((isSetProperty(ProtectionFormat.eLockText)) && (shape.hasText2()))
                ((TextBoxFormat)shape.textBody).autoText = this.lockText;
        }
    }

    public void loadFromDrawing(DrawObject shape)
    {
        if (!(isSheetProtected()))
        {
            // Each value read from the drawing is marked changed; lockText is read only when the
            // shape has text.
            markChanged(ProtectionFormat.eLocked, true);
            this.locked = ((DrawingAnchor2)shape.anchor).visible;
            if (shape.hasText2())
            {
                markChanged(ProtectionFormat.eLockText, true);
                this.lockText = ((TextBoxFormat)shape.textBody).autoText;
            }
        }
    }

    public void syncWithDrawing(DrawObject shape)
    {
        if (!(isSheetProtected()))
        {
            if (isSetProperty(ProtectionFormat.eLocked))
                markChanged(ProtectionFormat.eLocked, this.locked == ((DrawingAnchor2)shape.anchor).visible);

            if ((shape.hasText2()) && (isSetProperty(ProtectionFormat.eLockText)))
                markChanged(ProtectionFormat.eLockText, this.lockText == ((TextBoxFormat)shape.textBody).autoText);
        }
    }

    public void copy(Copyable source, CopyInfo info)
    {
        super.copy(source, info);
        ProtectionFormatImpl other = (ProtectionFormatImpl)source;
        this.hidden = other.hidden;
        this.locked = other.locked;
        this.lockText = other.lockText;
        this.cellLevel = other.cellLevel;
    }

    public void mergeFrom(ProtectionFormatImpl other)
            throws F1Exception
    {
        if (!other.hasChanges())
            return;

        // setHidden or setLockText throws here when other's set flag is not allowed at this
        // format's level, and the flags merged before that point stay merged.
        if (other.isSet(ProtectionFormat.eLocked))
            setLocked(other.locked);

        if (other.isSet(ProtectionFormat.eHidden))
            setHidden(other.hidden);

        if (other.isSet(ProtectionFormat.eLockText))
            setLockText(other.lockText);
    }

    public int compare(Copyable source, CopyInfo info)
    {
        int compare = super.compare(source, info);
        if (compare != 0)
            return compare;

        ProtectionFormatImpl other = (ProtectionFormatImpl)source;
        // Returns 0 only when all four flags match, cellLevel included; any difference gives 1.
        return (((this.locked == other.locked) && (this.hidden == other.hidden) && (this.lockText == other.lockText) && (this.cellLevel == other.cellLevel)) ? 0 : 1);
    }
}
