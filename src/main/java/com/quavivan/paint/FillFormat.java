package com.quavivan.paint;

import com.quavivan.util.FormatBase;
import com.quavivan.util.InvalidArgumentException;

/**
 * The fill of a cell, chart item or shape: solid or patterned, foreground and background colour
 * (palette indexes or direct colours) and whether it is shown.
 */
public interface FillFormat
{

    /** key of one fill property */
    public static class Property extends FormatBase.EProperty
    {
        protected Property()
        {
        }
    }

    /** solid or patterned */
    public static final class Type
    {
        private final short code;

        Type(int code)
        {
            this.code = (short) code;
        }

        public short getCode()
        {
            return code;
        }
    }

    /** a fill pattern with the code the file formats store */
    public static final class Pattern
    {
        private final short code;

        /**
         * Unlike Type, Pattern has a public constructor, so codes outside the constants below can
         * be made.
         */
        public Pattern(int code)
        {
            this.code = (short) code;
        }

        public short getCode()
        {
            return code;
        }
    }

    Property eFillType = new Property();
    Property eForeColor = new Property();
    Property eBackColor = new Property();
    Property eVisible = new Property();
    Property eAuto = new Property();

    /**
     * Type codes are 1 solid and 2 patterned; no Type has code 0.
     */
    Type eFillSolid = new Type(1);
    Type eFillPatterned = new Type(2);

    /**
     * These are stored codes 2 to 18, ordered by code rather than by darkness. Code 1 has no
     * constant here.
     */
    Pattern ePattern50Percent = new Pattern(2);
    Pattern ePattern70Percent = new Pattern(3);
    Pattern ePattern25Percent = new Pattern(4);
    Pattern ePatternDarkHorizontal = new Pattern(5);
    Pattern ePatternDarkVertical = new Pattern(6);
    Pattern ePatternDarkDownwardDiagonal = new Pattern(7);
    Pattern ePatternDarkUpwardDiagonal = new Pattern(8);
    Pattern ePatternSmallCheckerBoard = new Pattern(9);
    Pattern ePatternTrellis = new Pattern(10);
    Pattern ePatternLightHorizontal = new Pattern(11);
    Pattern ePatternLightVertical = new Pattern(12);
    Pattern ePatternLightDownwardDiagonal = new Pattern(13);
    Pattern ePatternLightUpwardDiagonal = new Pattern(14);
    Pattern ePatternSmallGrid = new Pattern(15);
    Pattern ePattern30Percent = new Pattern(16);
    Pattern ePattern20Percent = new Pattern(17);
    Pattern ePattern10Percent = new Pattern(18);

    boolean isVisible();

    int getForeColorIndex();

    /**
     * This takes a palette index; the setter may reject it with InvalidArgumentException.
     */
    void setForeColorIndex(int index) throws InvalidArgumentException;

    /** whether the property is in use in the format (FormatBase) */
    boolean isUsed(FormatBase.EProperty property);

    /** true when the property has no one value (FormatBase.isPropertyValid is false) */
    boolean isUndefined(FormatBase.EProperty property);

    boolean isSolid();

    void setSolid();

    Pattern getPattern();
}
