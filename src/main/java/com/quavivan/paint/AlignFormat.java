package com.quavivan.paint;

import com.quavivan.util.FormatBase;

/**
 * Alignment of text in a cell: horizontal and vertical alignment, orientation (or a custom
 * rotation), word wrap and reading order. Each kind of value is a set of constants with the
 * code the file formats store.
 */
public interface AlignFormat
{

    /** key of one alignment property */
    public static class Property extends FormatBase.EProperty
    {
        protected Property()
        {
        }
    }

    /** a coded value of one of the alignment properties */
    public static class Code
    {
        private final short code;

        /**
         * Codes are kept as short. The subclasses are final with package-private constructors, so
         * only the constants below exist.
         */
        Code(int code)
        {
            this.code = (short) code;
        }

        public short getCode()
        {
            return code;
        }
    }

    public static final class HorizontalAlignment extends Code
    {
        HorizontalAlignment(int code)
        {
            super(code);
        }
    }

    public static final class VerticalAlignment extends Code
    {
        VerticalAlignment(int code)
        {
            super(code);
        }
    }

    /** the named orientations carry their rotation code; custom uses the format's rotation */
    public static final class Orientation extends Code
    {
        Orientation(int code)
        {
            super(code);
        }
    }

    public static final class ReadingOrder extends Code
    {
        ReadingOrder(int code)
        {
            super(code);
        }
    }

    Property eHorizontalAlignment = new Property();
    Property eVerticalAlignment = new Property();
    Property eOrientation = new Property();
    Property eWordWrap = new Property();
    Property eReadingOrder = new Property();

    /**
     * These are the codes the file formats store, so keep the values unchanged.
     */
    HorizontalAlignment eHorizontalGeneral = new HorizontalAlignment(0);
    HorizontalAlignment eHorizontalLeft = new HorizontalAlignment(1);
    HorizontalAlignment eHorizontalCenter = new HorizontalAlignment(2);
    HorizontalAlignment eHorizontalRight = new HorizontalAlignment(3);
    HorizontalAlignment eHorizontalFill = new HorizontalAlignment(4);
    HorizontalAlignment eHorizontalJustify = new HorizontalAlignment(5);
    HorizontalAlignment eHorizontalCenterAcrossCells = new HorizontalAlignment(6);

    /**
     * Vertical codes start again at 0, independent of the horizontal ones.
     */
    VerticalAlignment eVerticalTop = new VerticalAlignment(0);
    VerticalAlignment eVerticalCenter = new VerticalAlignment(1);
    VerticalAlignment eVerticalBottom = new VerticalAlignment(2);
    VerticalAlignment eVerticalJustify = new VerticalAlignment(3);

    Orientation eOrientationNone = new Orientation(0);
    /**
     * Custom (-1) is not an angle; with it, getRotation gives the rotation.
     */
    Orientation eOrientationCounterClockwise = new Orientation(90);
    Orientation eOrientationClockwise = new Orientation(-90);
    Orientation eOrientationTopToBottom = new Orientation(91);
    Orientation eOrientationCustom = new Orientation(-1);

    /**
     * Code 0 takes the reading order from the context.
     */
    ReadingOrder eReadingOrderContext = new ReadingOrder(0);
    ReadingOrder eReadingOrderLeftToRight = new ReadingOrder(1);
    ReadingOrder eReadingOrderRightToLeft = new ReadingOrder(2);

    HorizontalAlignment getHorizontalAlignment();

    void setHorizontalAlignment(HorizontalAlignment alignment);

    void setReadingOrder(ReadingOrder order);

    /** whether the property is in use in the format (FormatBase) */
    boolean isUsed(FormatBase.EProperty property);

    VerticalAlignment getVerticalAlignment();

    Orientation getOrientation();

    /**
     * This is the rotation used when getOrientation is eOrientationCustom.
     */
    short getRotation();

    ReadingOrder getReadingOrder();

    boolean isWordWrap();
}
