/*
 * Holds the font properties of a cell or chart format on top of PaletteFormatBase, whose validity
 * flags record which properties have been set. Each setter stores its value and then marks its
 * property valid. readFrom goes through every setter, so all properties become valid. writeTo
 * copies into a TextFont only the valid properties and leaves the rest of that font as it was.
 * copyFrom and compare handle the base class first and then the font fields.
 */
package com.quavivan.paint;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

/**
 * Font part of a cell or chart format. Setting a property makes it valid; a range of cells
 * merged into one format keeps a property valid only while all agree (see PaletteFormatBase).
 */
public class FontFormatImpl extends PaletteFormatBase implements FontFormat
{

    protected String name;
    /**
     * Size is kept in twips, twenty to the point; resetToDefaults restores the same values as
     * these initialisers, so the two must change together.
     */
    protected int sizeTwips = 200;
    protected boolean bold;
    protected boolean italic;
    protected boolean strikethrough;
    protected FontFormat.Underline underline = eUnderlineNone;
    /**
     * Stored as given; getColorIndex and getColor resolve it through the palette each time they
     * are called.
     */
    protected int colorIndex = Palette.SYSTEM_FOREGROUND;

    public FontFormatImpl(PaletteProvider provider)
    {
        super(provider);
    }

    public void resetToDefaults()
    {
        super.resetToDefaults();
        name = null;
        sizeTwips = 200;
        bold = false;
        italic = false;
        strikethrough = false;
        underline = eUnderlineNone;
        colorIndex = Palette.SYSTEM_FOREGROUND;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
        setPropertyValid(eName, true);
    }

    public int getSizeTwips()
    {
        return sizeTwips;
    }

    public void setSizeTwips(int twips)
    {
        sizeTwips = twips;
        setPropertyValid(eSize, true);
    }

    public double getSizePoints()
    {
        // Dividing by 20.0 keeps the fraction of odd sizes: 210 twips give 10.5 points.
        return sizeTwips / 20.0;
    }

    /** 10 points are 200 twips */
    public void setSizePoints(double points)
    {
        // Rounds to the nearest twip: 10.26 points are 205.2 twips, stored as 205.
        setSizeTwips((int) Math.round(points * 20));
    }

    public boolean isBold()
    {
        return bold;
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
        setPropertyValid(eBold, true);
    }

    public boolean isItalic()
    {
        return italic;
    }

    public void setItalic(boolean italic)
    {
        this.italic = italic;
        setPropertyValid(eItalic, true);
    }

    public boolean isStrikethrough()
    {
        return strikethrough;
    }

    public void setStrikethrough(boolean strike)
    {
        this.strikethrough = strike;
        setPropertyValid(eStrikethrough, true);
    }

    public FontFormat.Underline getUnderline()
    {
        return underline;
    }

    public void setUnderline(FontFormat.Underline underline)
    {
        this.underline = underline;
        setPropertyValid(eUnderline, true);
    }

    public int getColorIndex()
    {
        // Passes the stored index through the provider's palette rather than returning it raw.
        return getPalette().getColorIndex(colorIndex);
    }

    public int getColor()
    {
        return paletteColor(colorIndex);
    }

    public void setColorIndex(int index)
    {
        colorIndex = index;
        setPropertyValid(eColor, true);
    }

    /**
     * Takes the values of a font (as a book stores it) and makes them all valid.
     */
    public void readFrom(TextFont font)
    {
        setName(font.name);
        setSizeTwips(font.size);
        setBold(font.bold);
        setItalic(font.italic);
        setStrikethrough(font.strikeout);
        // TextFont keeps underline only as a flag, so a set flag always becomes a single
        // underline.
        setUnderline(font.underline ? eUnderlineSingle : eUnderlineNone);
        setColorIndex(font.color);
    }

    /**
     * Writes the valid properties into a font.
     */
    public void writeTo(TextFont font)
    {
        if (isPropertyValid(eName))
            font.name = name;
        if (isPropertyValid(eSize))
            font.size = sizeTwips;
        if (isPropertyValid(eBold))
            font.bold = bold;
        if (isPropertyValid(eItalic))
            font.italic = italic;
        if (isPropertyValid(eStrikethrough))
            font.strikeout = strikethrough;
        // Double and accounting underlines are also written as true, so a later readFrom turns
        // them into single.
        if (isPropertyValid(eUnderline))
            font.underline = underline != eUnderlineNone;
        if (isPropertyValid(eColor))
            font.color = colorIndex;
    }

    protected void copyFrom(Copyable source, CopyInfo info)
    {
        super.copyFrom(source, info);
        FontFormatImpl f = (FontFormatImpl) source;
        name = f.name;
        sizeTwips = f.sizeTwips;
        bold = f.bold;
        italic = f.italic;
        strikethrough = f.strikethrough;
        underline = f.underline;
        colorIndex = f.colorIndex;
    }

    public int compare(Copyable other, CopyInfo info)
    {
        // A nonzero result from the base class is returned as it is. Otherwise the result is 0
        // when every font field matches and 1 when any field differs, so it tells equality but
        // gives no order.
        int ret = super.compare(other, info);
        if (ret != 0)
            return ret;
        FontFormatImpl f = (FontFormatImpl) other;
        // Two null names count as equal.
        return (name == null ? f.name == null : name.equals(f.name)) && sizeTwips == f.sizeTwips
            && bold == f.bold && italic == f.italic && strikethrough == f.strikethrough
            && underline == f.underline && colorIndex == f.colorIndex ? 0 : 1;
    }
}
