package com.quavivan.paint;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBase;
import com.quavivan.util.FormatImpl;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.NumberFormatImpl;

/**
 * Base of the formats made of an alignment, fill, font and number part (cell formats, chart
 * series formats). Properties are addressed by code: getEProperty gives the key of a code and
 * getFormatObject the part that holds it. The codes of the fill pattern are the ones here (13
 * pattern, 14 foreground, 15 background); subclasses add theirs.
 */
public abstract class FormatStyle extends FormatImpl
{

    /**
     * Subclass codes must not reuse 13 to 15.
     */
    public static final short ePattern = 13;
    public static final short ePatternFG = 14;
    public static final short ePatternBG = 15;

    public abstract AlignFormatImpl getAlignFormat();

    protected abstract FillFormatImpl getFillFormat();

    protected abstract FontFormatImpl getFontFormat();

    public abstract NumberFormatImpl getNumberFormat();

    private FormatBase[] parts()
    {
        // Builds a new array on every call. The order align, fill, font, number is also the order
        // used by copy and compare.
        return new FormatBase[] { getAlignFormat(), getFillFormat(), getFontFormat(), getNumberFormat() };
    }

    /** every part back to its defaults */
    public void init()
    {
        FormatBase[] p = parts();
        for (int i = 0; i < p.length; i++)
            p[i].resetToDefaults();
    }

    public boolean isAnythingDefined()
    {
        FormatBase[] p = parts();
        for (int i = 0; i < p.length; i++)
            if (p[i].isAnythingDefined())
                return true;
        return false;
    }

    public boolean isAnyUsed()
    {
        FormatBase[] p = parts();
        for (int i = 0; i < p.length; i++)
            if (p[i].isAnyUsed())
                return true;
        return false;
    }

    public void setAllDefined(boolean defined)
    {
        FormatBase[] p = parts();
        for (int i = 0; i < p.length; i++)
            p[i].setAllDefined(defined);
    }

    public void setAllFormatsUsed(boolean used)
    {
        FormatBase[] p = parts();
        for (int i = 0; i < p.length; i++)
            p[i].setAllFormatsUsed(used);
    }

    /**
     * Turns the direct colours of the fill into palette indexes where the palette holds them.
     */
    public void values2Indexes()
    {
        getFillFormat().remapColorIndices();
    }

    /**
     * The key of a property code.
     */
    protected FormatBase.EProperty getEProperty(short property) throws InvalidArgumentException
    {
        switch (property)
        {
        case ePattern:
            return FillFormat.eFillType;
        case ePatternFG:
            return FillFormat.eForeColor;
        case ePatternBG:
            return FillFormat.eBackColor;
        default:
            // Only the three fill codes are known here; any other code throws.
            throw new InvalidArgumentException();
        }
    }

    protected FormatBase getFormatObject(short property)
    {
        switch (property)
        {
        case ePattern:
        case ePatternFG:
        case ePatternBG:
            return getFillFormat();
        default:
            // Every code other than the fill codes is resolved by the base format.
            return super.getFormatObject(property);
        }
    }

    public boolean isUndefinedAlwaysAllowed()
    {
        return true;
    }

    public boolean isUndefined(short property) throws F1Exception
    {
        FormatBase part = getFormatObject(property);
        // A null part means the code is unknown.
        if (part == null)
            throw new InvalidArgumentException();
        return part.isUndefined(getEProperty(property));
    }

    public void setUndefined(short property, boolean undefined) throws F1Exception
    {
        FormatBase part = getFormatObject(property);
        // Only PaletteFormatBase parts can mark a property defined. Other parts, and unknown codes
        // that give null, throw here.
        if (!(part instanceof PaletteFormatBase))
            throw new InvalidArgumentException();
        ((PaletteFormatBase) part).setDefined(getEProperty(property), !undefined);
    }

    /**
     * The pattern code of the fill: 0 for no fill, 1 for solid, else the pattern's code.
     */
    public short getPattern()
    {
        FillFormatImpl fill = getFillFormat();
        // An invisible fill reports 0 whatever pattern it holds.
        if (!fill.isVisible())
            return 0;
        // A visible fill without a pattern object counts as solid.
        if (fill.isSolid() || fill.getPattern() == null)
            return 1;
        return fill.getPattern().getCode();
    }

    public void setPattern(short pattern) throws F1Exception
    {
        FillFormatImpl fill = getFillFormat();
        // 0 only hides the fill, so the old pattern comes back when the fill is shown again.
        if (pattern == 0)
            fill.setVisible(false);
        else
        {
            // The pattern is chosen before the fill is shown. If decodePattern throws, visibility
            // stays as it was.
            if (pattern == 1)
                fill.setSolid();
            else
                fill.setPattern(fill.decodePattern(pattern));
            fill.setVisible(true);
        }
    }

    public boolean isPatternAuto()
    {
        return getFillFormat().isAuto();
    }

    public void setPatternAuto(boolean auto)
    {
        getFillFormat().setAuto(auto);
    }

    public int getPatternFG()
    {
        return getFillFormat().getForeColor();
    }

    public int getPatternFGIndex()
    {
        return getFillFormat().getForeColorIndex();
    }

    public int getPatternBGIndex()
    {
        return getFillFormat().getBackColorIndex();
    }

    public void setPatternFG(int rgb)
    {
        getFillFormat().setForeColor(rgb);
    }

    public void setPatternBG(int rgb)
    {
        getFillFormat().setBackColor(rgb);
    }

    public void setPatternFGIndex(int index) throws F1Exception
    {
        getFillFormat().setForeColorIndex(index);
    }

    public void setPatternBGIndex(int index) throws F1Exception
    {
        getFillFormat().setBackColorIndex(index);
    }

    /** a cell fill has no picture; formats with textures override this */
    public String getPatternURL()
    {
        return null;
    }

    public void setPatternURL(String url) throws F1Exception
    {
        // Always throws, matching getPatternURL, which gives null.
        throw new InvalidArgumentException();
    }

    /**
     * The code string of the number format (its index looked up in the owner's value formats),
     * or null when the number part has no format.
     */
    public abstract String getFormatCode();

    public void copyFrom(FormatStyle other)
    {
        // Copies the four parts with a null CopyInfo, unlike copy.
        getAlignFormat().copy(other.getAlignFormat(), null);
        getFillFormat().copy(other.getFillFormat(), null);
        getFontFormat().copy(other.getFontFormat(), null);
        getNumberFormat().copy(other.getNumberFormat(), null);
    }

    public void copy(Copyable other, CopyInfo info)
    {
        FormatStyle o = (FormatStyle) other;
        getAlignFormat().copy(o.getAlignFormat(), info);
        getFillFormat().copy(o.getFillFormat(), info);
        getFontFormat().copy(o.getFontFormat(), info);
        getNumberFormat().copy(o.getNumberFormat(), info);
    }

    public int compare(Copyable other, CopyInfo info)
    {
        FormatStyle o = (FormatStyle) other;
        // The parts are compared in order and the first nonzero result is returned.
        int r = getAlignFormat().compare(o.getAlignFormat(), info);
        if (r == 0)
            r = getFillFormat().compare(o.getFillFormat(), info);
        if (r == 0)
            r = getFontFormat().compare(o.getFontFormat(), info);
        if (r == 0)
            r = getNumberFormat().compare(o.getNumberFormat(), info);
        return r;
    }
}
