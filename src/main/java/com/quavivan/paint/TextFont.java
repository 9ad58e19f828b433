/*
 * Describes one font: face name, size in twips, style flags, colour index and style index, with a
 * lazily made FontBasis and an optional group. Equality, compare and hashCode all rest on sameAs,
 * so fonts with the same visible attributes count as one entry in an index table.
 * copyFrom(TextFont) copies attributes but keeps an existing group, while the Copyable copy path
 * also copies the fixed flag.
 */
package com.quavivan.paint;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Group;
import com.quavivan.util.IndexObj;

/**
 * A font: face name, size in twips, style flags and colour index. Books keep their fonts in an
 * index table, so equal fonts compare equal.
 */
public class TextFont extends IndexObj
{

    /**
     * Bit values read by setAttributes; outline and shadow have no bit.
     */
    public static final int ATTR_ITALIC = 1;
    public static final int ATTR_BOLD = 2;
    public static final int ATTR_UNDERLINE = 4;
    public static final int ATTR_STRIKEOUT = 8;

    public String name;
    /** size in twips (1/20 point) */
    public int size = 200;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean strikeout;
    public boolean outline;
    public boolean shadow;
    /**
     * New fonts start with the palette's system foreground colour index.
     */
    public int color = Palette.SYSTEM_FOREGROUND;
    public int styleIndex;
    /** a fixed font is one of the book's built-in fonts */
    public boolean fixed;
    private FontBasis basis;
    /**
     * Transient, so the group is not part of the serialized font.
     */
    private transient Group group;

    public TextFont()
    {
    }

    public TextFont(Group group)
    {
        this.group = group;
    }

    public TextFont(String name, int size, boolean bold, boolean italic)
    {
        this(null, name, size, bold, italic);
    }

    public TextFont(Group group, String name, int size, boolean bold, boolean italic)
    {
        this.group = group;
        // init takes size before name, unlike this constructor's argument order.
        init(size, name, bold, italic);
    }

    public TextFont(TextFont src)
    {
        copyFrom(src);
    }

    public void init(int size, String name, boolean bold, boolean italic)
    {
        this.size = size;
        this.name = name;
        this.bold = bold;
        this.italic = italic;
    }

    public void set(int size, boolean bold, boolean italic, boolean underline, boolean strikeout, boolean outline, boolean shadow, int color, String name)
    {
        init(size, name, bold, italic);
        this.underline = underline;
        this.strikeout = strikeout;
        this.outline = outline;
        this.shadow = shadow;
        this.color = color;
    }

    public Group getGroup()
    {
        return group;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getSizeTwips()
    {
        return size;
    }

    /**
     * The size in points at the given zoom percent, rounded; 200 twips at 100 give 10.
     */
    public int getSize(int percent)
    {
        // Twips are divided by 20 and by 100 percent with rounding half up, e.g. 230 twips at 100
        // percent gives (23000 + 1000) / 2000 = 12, and 200 twips at 150 percent gives (30000 +
        // 1000) / 2000 = 15.
        return (size * percent + 1000) / 2000;
    }

    public void setSize(int twips)
    {
        this.size = twips;
    }

    public boolean isBold()
    {
        return bold;
    }

    public boolean isItalic()
    {
        return italic;
    }

    public int getColorIndex()
    {
        return color;
    }

    /**
     * Style flags: ATTR_ITALIC, ATTR_BOLD, ATTR_UNDERLINE, ATTR_STRIKEOUT.
     */
    public void setAttributes(int attrs)
    {
        // Each of the four flags is set or cleared; outline and shadow are left as they were.
        italic = (attrs & ATTR_ITALIC) != 0;
        bold = (attrs & ATTR_BOLD) != 0;
        underline = (attrs & ATTR_UNDERLINE) != 0;
        strikeout = (attrs & ATTR_STRIKEOUT) != 0;
    }

    public boolean hasBasis()
    {
        return basis != null;
    }

    /**
     * Created on first use.
     */
    public FontBasis getBasis()
    {
        // The basis is made on first request, so hasBasis stays false until someone calls this.
        if (basis == null)
            basis = new FontBasis();
        return basis;
    }

    public void copyFrom(TextFont f)
    {
        name = f.name;
        size = f.size;
        bold = f.bold;
        italic = f.italic;
        underline = f.underline;
        strikeout = f.strikeout;
        outline = f.outline;
        shadow = f.shadow;
        color = f.color;
        styleIndex = f.styleIndex;
        // A source without a basis drops this font's basis; otherwise width and height go into
        // this font's own basis rather than sharing the source's object.
        if (f.basis == null)
            basis = null;
        else
        {
            getBasis().width = f.basis.width;
            basis.height = f.basis.height;
        }
        // A font that already belongs to a group keeps it; only a font with no group takes the
        // source's.
        if (group == null)
            group = f.group;
    }

    protected void copyFrom(Copyable source, CopyInfo info)
    {
        copyFrom((TextFont) source);
        // fixed is copied only on this path, not by copyFrom(TextFont).
        fixed = ((TextFont) source).fixed;
    }

    public boolean sameAs(TextFont f)
    {
        // fixed, basis and group take no part in the comparison, so fonts differing only in them
        // are equal.
        return f != null && size == f.size && bold == f.bold && italic == f.italic && underline == f.underline
            && strikeout == f.strikeout && outline == f.outline && shadow == f.shadow && color == f.color
            && styleIndex == f.styleIndex && (name == null ? f.name == null : name.equals(f.name));
    }

    public int compare(Copyable other, CopyInfo info)
    {
        // Gives only 0 for equal and 1 otherwise, so it tests sameness and does not order fonts.
        return other instanceof TextFont && sameAs((TextFont) other) ? 0 : 1;
    }

    public boolean equals(Object o)
    {
        return o instanceof TextFont && sameAs((TextFont) o);
    }

    public int hashCode()
    {
        // Only fields that sameAs compares feed the hash, so fonts equal under equals get the same
        // hash code.
        return (name == null ? 0 : name.hashCode()) * 31 + size * 8 + (bold ? 1 : 0) + (italic ? 2 : 0) + color * 131;
    }

    public String toString()
    {
        return name + " " + size + (bold ? " bold" : "") + (italic ? " italic" : "");
    }
}
