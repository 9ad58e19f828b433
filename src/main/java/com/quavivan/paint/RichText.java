/*
 * Holds the state of one text block that a TextLayout lays out: the character buffer, the font
 * runs kept in a CellFormat2's run list, alignment, angle, wrapping options and editing caret.
 * Setters that replace the text or the runs OR bits into changeFlags, so whoever lays the text out
 * can see what changed. Run queries such as getRunCount, getEntry and getRunStart all go through
 * the format. copy takes every setting from another block except the layout.
 */
package com.quavivan.paint;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;

/**
 * A block of text laid out by a TextLayout: the characters, their font runs (kept in the cell
 * format's run list), the alignment, angle and wrapping, and the editing state.
 */
public class RichText extends Obj
{

    private TextBuffer buffer = new TextBuffer();
    private CellFormat2 format = new CellFormat2();
    private TextFont defaultFont;
    private TextLayout layout;
    private int hAlign;
    private int vAlign;
    private int angle;
    private int direction;
    /**
     * Starts true, so a new block counts as unrotated until a caller says otherwise.
     */
    private boolean unrotated = true;
    private boolean wordWrap;
    private boolean breakLongWords;
    private boolean ellipsis;
    private boolean editing;
    private int caretPos;
    /**
     * Bit 1 marks a replaced text buffer and bit 2 changed runs; this class only ORs bits in or
     * takes them from a source in copy.
     */
    private int changeFlags;

    public RichText()
    {
    }

    public TextBuffer getBuffer()
    {
        return buffer;
    }

    public void setBuffer(TextBuffer buffer)
    {
        this.buffer = buffer;
        changeFlags |= 1;
    }

    public String getText()
    {
        return buffer.toString();
    }

    /**
     * Plain text in the default font: the runs are dropped.
     */
    public void setText(String text)
    {
        buffer = new TextBuffer(text);
        // The old runs are dropped and the default font becomes the only run; with no default font
        // set, the runs are left empty.
        format.getAttributes().clear();
        if (defaultFont != null)
            format.getAttributes().setFont(defaultFont);
        // Only bit 1 is set here, although the runs were also reset.
        changeFlags |= 1;
    }

    /**
     * The text in one font.
     */
    public void setText(TextBuffer text, TextFont font)
    {
        buffer = text;
        changeFlags |= 1;
        // Replacing the text and the run together sets bit 1 here and bit 2 in setDefaultEntry.
        setDefaultEntry(font);
    }

    public CellFormat2 getFormat()
    {
        return format;
    }

    public FormatRunList getRuns()
    {
        return format.getAttributes();
    }

    public void setRuns(FormatRunList runs)
    {
        format.setAttributes(runs);
        changeFlags |= 2;
    }

    /**
     * Makes font the only run.
     */
    public void setDefaultEntry(TextFont font)
    {
        format.getAttributes().setFont(font);
        changeFlags |= 2;
    }

    public void setDefaultFont(TextFont font)
    {
        defaultFont = font;
        // The new default fills the runs only when there are none, so text that already has runs
        // keeps its fonts.
        if (format.getAttributes().isEmpty())
            format.getAttributes().setFont(font);
    }

    public int getRunCount()
    {
        return format.getItemCount();
    }

    public TextFont getEntry(int run)
    {
        return format.getItem(run);
    }

    public int getRunStart(int run)
    {
        return format.getItemIndex(run);
    }

    /**
     * The run that holds character pos.
     */
    public int getRunIndex(int pos)
    {
        // With no runs there is nothing to search, so position 0 of run 0 is reported for any pos.
        return getRunCount() == 0 ? 0 : format.getAttributes().runIndexAt(pos);
    }

    public int getOrientation()
    {
        return format.getOrientation();
    }

    public int getHAlign()
    {
        return hAlign;
    }

    public void setHAlign(int align)
    {
        hAlign = align;
    }

    public int getVAlign()
    {
        return vAlign;
    }

    public void setVAlign(int align)
    {
        vAlign = align;
    }

    public int getAngle()
    {
        return angle;
    }

    public void setAngle(int angle)
    {
        this.angle = angle;
    }

    public void setUnrotated(boolean unrotated)
    {
        this.unrotated = unrotated;
    }

    public boolean isUnrotated()
    {
        return unrotated;
    }

    public int getDirection()
    {
        return direction;
    }

    public void setDirection(int direction)
    {
        this.direction = direction;
    }

    public boolean isWordWrap()
    {
        return wordWrap;
    }

    public void setWordWrap(boolean wrap)
    {
        wordWrap = wrap;
    }

    public boolean isBreakLongWords()
    {
        return breakLongWords;
    }

    public void setBreakLongWords(boolean b)
    {
        breakLongWords = b;
    }

    public boolean isEllipsis()
    {
        return ellipsis;
    }

    public void setEllipsis(boolean b)
    {
        ellipsis = b;
    }

    public void setEditing(boolean editing)
    {
        this.editing = editing;
    }

    /**
     * While the text is edited the layout keeps its start, where the caret works, in view.
     */
    public boolean keepsStartVisible()
    {
        return editing;
    }

    public int getCaretPos()
    {
        return caretPos;
    }

    public void setCaretPos(int pos)
    {
        caretPos = pos;
    }

    public TextLayout getLayout()
    {
        return layout;
    }

    public void setLayout(TextLayout layout)
    {
        this.layout = layout;
    }

    public int getChangeFlags()
    {
        return changeFlags;
    }

    public void addChangeFlags(int flags)
    {
        changeFlags |= flags;
    }

    public void copy(RichText src, CopyInfo info)
    {
        // The source buffer is passed to a new TextBuffer rather than assigned, so this block does
        // not hold the source's buffer object.
        buffer = new TextBuffer(src.buffer);
        // The source format's settings are copied into this block's own format object instead of
        // sharing the reference.
        format.copyFrom(src.format);
        defaultFont = src.defaultFont;
        hAlign = src.hAlign;
        vAlign = src.vAlign;
        angle = src.angle;
        direction = src.direction;
        unrotated = src.unrotated;
        wordWrap = src.wordWrap;
        breakLongWords = src.breakLongWords;
        ellipsis = src.ellipsis;
        editing = src.editing;
        caretPos = src.caretPos;
        // The layout field is not taken from the source, so a copy keeps whatever layout it
        // already had.
        changeFlags = src.changeFlags;
    }

    /**
     * Generic copy entry point; the source must be a RichText or the cast fails.
     */
    protected void copyFrom(Copyable source, CopyInfo info)
    {
        copy((RichText) source, info);
    }
}
