/*
 * Holds a cell's border style and color for each side in two parallel arrays indexed by
 * side.index(). Every setter marks its side changed, so mergeFrom can later copy only the sides
 * that were set. A color is stored either as a palette index, written as given, or as an explicit
 * color with the high byte forced on, and the getters read the stored value back through the
 * palette. Numeric style codes go through styleFromCode, which maps codes 0 to 13 and throws for
 * anything else. copy and compare handle the inherited state first and then walk both arrays slot
 * by slot.
 */
package com.f1j.spreadsheet;

import com.quavivan.paint.PaletteFormatBase;
import com.quavivan.paint.PaletteProvider;
import com.quavivan.paint.Palette;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.FormatBase;
import com.quavivan.util.Copyable;
import com.quavivan.util.InvalidArgumentException;

import java.util.Arrays;

public class CellBorderFormat extends PaletteFormatBase implements BorderFormat
{
    /**
     * Parallel to colors: slot i of each array belongs to the side whose index() is i; styles
     * start as eBorderNone and colors as 0.
     */
    private final BorderStyle[] styles = new BorderStyle[7];
    private final int[] colors = new int[7];

    public CellBorderFormat(PaletteProvider context)
    {
        super(context);
        // Without this fill every slot would be null, so getStyle would return null for a side
        // never set.
        Arrays.fill(this.styles, BorderFormat.eBorderNone);
    }

    public void reset()
    {
        super.reset();
        // The inherited reset cannot reach this private array, so styles are set back to none
        // here; colors keep their values.
        Arrays.fill(this.styles, BorderFormat.eBorderNone);
    }

    public void clearAll()
    {
        // Each side gets style none and palette index 0, and each call marks that side changed
        // rather than clearing its mark.
        setStyleAndColorIndex(BorderFormat.eBorderBottom, BorderFormat.eBorderNone, 0);
        setStyleAndColorIndex(BorderFormat.eBorderDiagDown, BorderFormat.eBorderNone, 0);
        setStyleAndColorIndex(BorderFormat.eBorderDiagUp, BorderFormat.eBorderNone, 0);
        setStyleAndColorIndex(BorderFormat.eBorderInsideHoriz, BorderFormat.eBorderNone, 0);
        setStyleAndColorIndex(BorderFormat.eBorderInsideVert, BorderFormat.eBorderNone, 0);
        setStyleAndColorIndex(BorderFormat.eBorderLeft, BorderFormat.eBorderNone, 0);
        setStyleAndColorIndex(BorderFormat.eBorderRight, BorderFormat.eBorderNone, 0);
        setStyleAndColorIndex(BorderFormat.eBorderTop, BorderFormat.eBorderNone, 0);
    }

    public void clear(BorderSide side)
    {
        setStyleAndColorIndex(side, BorderFormat.eBorderNone, 0);
    }

    public int getColor(BorderSide side)
    {
        // The raw stored value is handed to paletteColor; getColorIndex and isColorIndex read the
        // same slot through the palette.
        return paletteColor(this.colors[side.index()]);
    }

    public int getColorIndex(BorderSide side)
    {
        return getPalette().getColorIndex(this.colors[side.index()]);
    }

    public BorderStyle getStyle(BorderSide side)
    {
        return this.styles[side.index()];
    }

    public boolean isColorIndex(BorderSide side)
    {
        return Palette.isColorIndex(this.colors[side.index()]);
    }

    public void setStyleAndColor(BorderSide side, BorderStyle style, int color)
    {
        setStyle(side, style);
        setColor(side, color);
    }

    public void setStyleAndColorIndex(BorderSide side, BorderStyle style, int index)
    {
        setStyle(side, style);
        setColorIndex(side, index);
    }

    public boolean hasStyle(BorderSide side, short code)
    {
        try
        {
            // The styles are shared constants, so an identity check is enough; an unknown code
            // makes styleFromCode throw and this method answer false, e.g. code 20 gives false.
            return (getStyle(side) == styleFromCode(code));
        }
        catch (InvalidArgumentException e)
        {
        }
        return false;
    }

    public void setColor(BorderSide side, int color)
    {
        // The top byte is forced to 0xFF, e.g. 0x00FF00 is stored as 0xFF00FF00, whereas
        // setColorIndex stores its argument unchanged.
        this.colors[side.index()] = color | 0xFF000000;
        markChanged(side, true);
    }

    public void setColorIndex(BorderSide side, int index)
    {
        this.colors[side.index()] = index;
        markChanged(side, true);
    }

    public void setStyleByCode(BorderSide side, short code)
            throws InvalidArgumentException
    {
        // An unknown code throws before setStyle runs, so the side keeps its old style and change
        // mark.
        setStyle(side, styleFromCode(code));
    }

    public void setStyle(BorderSide side, BorderStyle style)
    {
        this.styles[side.index()] = style;
        markChanged(side, true);
    }

    public void setStyleAndColorIndexByCode(BorderSide side, short code, int index)
            throws InvalidArgumentException
    {
        setStyleAndColorIndex(side, styleFromCode(code), index);
    }

    public String toString()
    {
        return super.toString();
    }

    public void checkProperty(FormatBase.EProperty property)
            throws InvalidArgumentException
    {
        if (!(property instanceof BorderSide))
            throw new InvalidArgumentException();
    }

    public void updateColorIndexes()
    {
        // Rewrites every stored value in place through the palette's remapColor, whether it holds
        // an index or an explicit color.
        for (int i = 0; i < this.colors.length; ++i)
            this.colors[i] = getPalette().remapColor(this.colors[i], 0);
    }

    protected BorderStyle styleFromCode(short s)
            throws InvalidArgumentException
    {
        // Codes 0 to 13 map one to one onto the style constants in this order; there is no default
        // case, so any other value falls through to the throw.
        switch (s)
        {
            case 0:
                return BorderFormat.eBorderNone;

            case 1:
                return BorderFormat.eBorderThin;

            case 2:
                return BorderFormat.eBorderMedium;

            case 3:
                return BorderFormat.eBorderDashed;

            case 4:
                return BorderFormat.eBorderDotted;

            case 5:
                return BorderFormat.eBorderThick;

            case 6:
                return BorderFormat.eBorderDouble;

            case 7:
                return BorderFormat.eBorderHair;

            case 8:
                return BorderFormat.eBorderMediumDashed;

            case 9:
                return BorderFormat.eBorderDashDot;

            case 10:
                return BorderFormat.eBorderMediumDashDot;

            case 11:
                return BorderFormat.eBorderDashDotDot;

            case 12:
                return BorderFormat.eBorderMediumDashDotDot;

            case 13:
                return BorderFormat.eBorderSlantedDashDot;
        }

        throw new InvalidArgumentException();
    }

    public void copy(Copyable source, CopyInfo info)
    {
        super.copy(source, info);
        CellBorderFormat other = (CellBorderFormat)source;
        // Elements are copied one by one because both arrays are final; source must be a
        // CellBorderFormat or the cast throws ClassCastException.
        for (int i = 0; i < this.styles.length; ++i)
        {
            this.styles[i] = other.styles[i];
            this.colors[i] = other.colors[i];
        }
    }

    public void mergeFrom(CellBorderFormat other)
    {
        // A source with no marked changes leaves this format untouched; otherwise each side marked
        // set in other is copied with its style and raw color value, and passing that raw value
        // through setColorIndex keeps an explicit color's high byte as it is while marking the
        // side changed here too.
        if (!other.hasChanges())
            return;

        if (other.isSet(BorderFormat.eBorderBottom))
            setStyleAndColorIndex(BorderFormat.eBorderBottom, other.styles[0], other.colors[0]);

        if (other.isSet(BorderFormat.eBorderDiagUp))
            setStyleAndColorIndex(BorderFormat.eBorderDiagUp, other.styles[1], other.colors[1]);

        if (other.isSet(BorderFormat.eBorderDiagDown))
            setStyleAndColorIndex(BorderFormat.eBorderDiagDown, other.styles[1], other.colors[1]);

        if (other.isSet(BorderFormat.eBorderInsideHoriz))
            setStyleAndColorIndex(BorderFormat.eBorderInsideHoriz, other.styles[2], other.colors[2]);

        if (other.isSet(BorderFormat.eBorderInsideVert))
            setStyleAndColorIndex(BorderFormat.eBorderInsideVert, other.styles[3], other.colors[3]);

        if (other.isSet(BorderFormat.eBorderLeft))
            setStyleAndColorIndex(BorderFormat.eBorderLeft, other.styles[4], other.colors[4]);

        if (other.isSet(BorderFormat.eBorderRight))
            setStyleAndColorIndex(BorderFormat.eBorderRight, other.styles[5], other.colors[5]);

        if (other.isSet(BorderFormat.eBorderTop))
            setStyleAndColorIndex(BorderFormat.eBorderTop, other.styles[6], other.colors[6]);
    }

    public int compare(Copyable source, CopyInfo info)
    {
        // Inherited state is compared first; after that the result is 0 when everything is equal
        // and 1 for any style or color difference, never negative.
        int compare = super.compare(source, info);
        if (compare != 0)
            return compare;

        CellBorderFormat other = (CellBorderFormat)source;
        for (int i = 0; i < this.styles.length; ++i)
            if ((this.styles[i] != other.styles[i]) || (this.colors[i] != other.colors[i]))
                return 1;

        return 0;
    }
}
