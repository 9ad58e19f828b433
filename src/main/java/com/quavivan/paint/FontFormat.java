package com.quavivan.paint;

import com.quavivan.util.FormatBase;

/**
 * The font of a cell or chart item: face name, size, bold, italic, strikethrough, underline and
 * colour, each a property that a range of cells may or may not share.
 */
public interface FontFormat
{

    /** key of one font property */
    public static class Property extends FormatBase.EProperty
    {
        /**
         * The constructor is protected, so subclasses outside the package can make keys too.
         */
        protected Property()
        {
        }
    }

    /** an underline kind with the code the file formats store */
    public static final class Underline
    {
        private final short code;

        Underline(int code)
        {
            this.code = (short) code;
        }

        public short getCode()
        {
            return code;
        }
    }

    Property eName = new Property();
    Property eSize = new Property();
    Property eBold = new Property();
    Property eItalic = new Property();
    Property eStrikethrough = new Property();
    Property eUnderline = new Property();
    Property eColor = new Property();

    /**
     * Underline codes 0 to 4 are stored by the file formats. The constructor is package-private,
     * so no other kinds exist.
     */
    Underline eUnderlineNone = new Underline(0);
    Underline eUnderlineSingle = new Underline(1);
    Underline eUnderlineDouble = new Underline(2);
    Underline eUnderlineSingleAccounting = new Underline(3);
    Underline eUnderlineDoubleAccounting = new Underline(4);

    String getName();

    void setName(String name);

    /**
     * At 20 twips to the point, 10 pt is 200 twips.
     */
    int getSizeTwips();

    double getSizePoints();

    void setSizePoints(double points);

    boolean isBold();

    void setBold(boolean bold);

    boolean isItalic();

    void setItalic(boolean italic);

    boolean isStrikethrough();

    void setStrikethrough(boolean strike);

    Underline getUnderline();

    void setUnderline(Underline underline);

    int getColorIndex();

    void setColorIndex(int index);

    boolean isUndefined(FormatBase.EProperty property);

    void setUndefined(FormatBase.EProperty property);

    boolean isUsed(FormatBase.EProperty property);
}
