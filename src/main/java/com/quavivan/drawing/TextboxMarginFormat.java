/*
 * Holds a textbox's four margins in points and an auto-margins flag, and tracks which of these
 * five properties are set through the base class's property-valid mask. Setters check the value,
 * store it and mark it set; saveTo writes only marked properties, loadFrom reads all five and
 * marks them, and matchesStored keeps a mark only where the value equals the shape's. All three
 * shape methods act only when hasText2() is true, and margins are stored as integers at 12700 per
 * point.
 */
package com.quavivan.drawing;

import com.quavivan.util.FormatBase;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.ShapeFormatBase;

/**
 * Textbox margin format.
 */
public class TextboxMarginFormat extends ShapeFormatBase implements TextboxFormat, FormatPropertyHandler {
    /**
     * Any margin setter clears this, because an explicit margin turns auto margins off.
     */
    private boolean autoMargins;
    /**
     * Kept in points; converted to stored units only in saveTo and readMargin.
     */
    private double marginBottom;
    private double marginLeft;
    private double marginRight;
    private double marginTop;

    /**
     * Constructs the textbox format.
     *
     * @param context the drawing context
     */
    public TextboxMarginFormat(DrawingContext context) {
        super(context);
    }

    /**
     * @see TextboxFormat#getMarginBottom()
     */
    public double getMarginBottom() {
        return marginBottom;
    }

    /**
     * @see TextboxFormat#getMarginLeft()
     */
    public double getMarginLeft() {
        return marginLeft;
    }

    /**
     * @see TextboxFormat#getMarginRight()
     */
    public double getMarginRight() {
        return marginRight;
    }

    /**
     * @see TextboxFormat#getMarginTop()
     */
    public double getMarginTop() {
        return marginTop;
    }

    /**
     * @see TextboxFormat#isAutoMargins()
     */
    public boolean isAutoMargins() {
        return autoMargins;
    }

    /**
     * @see TextboxFormat#setAutoMargins(boolean)
     */
    public void setAutoMargins(boolean autoMargins) {
        // The property is marked set even if the value did not change, so saveTo writes it.
        this.autoMargins = autoMargins;
        setModified(eAutoMargins, true);
    }

    /**
     * @see TextboxFormat#setMarginBottom(double)
     */
    public void setMarginBottom(double marginBottom) throws InvalidArgumentException {
        checkMargin(marginBottom);
        // Runs only after checkMargin passes, so an invalid margin leaves the auto flag and its
        // mark unchanged. Calling the setter rather than the field also marks eAutoMargins, so the
        // false flag is saved with the margin.
        setAutoMargins(false);

        this.marginBottom = marginBottom;
        setModified(eMarginBottom, true);
    }

    /**
     * @see TextboxFormat#setMarginLeft(double)
     */
    public void setMarginLeft(double marginLeft) throws InvalidArgumentException {
        checkMargin(marginLeft);
        setAutoMargins(false);

        this.marginLeft = marginLeft;
        setModified(eMarginLeft, true);
    }

    /**
     * @see TextboxFormat#setMarginRight(double)
     */
    public void setMarginRight(double marginRight) throws InvalidArgumentException {
        checkMargin(marginRight);
        setAutoMargins(false);

        this.marginRight = marginRight;
        setModified(eMarginRight, true);
    }

    /**
     * @see TextboxFormat#setMarginTop(double)
     */
    public void setMarginTop(double marginTop) throws InvalidArgumentException {
        checkMargin(marginTop);
        setAutoMargins(false);

        this.marginTop = marginTop;
        setModified(eMarginTop, true);
    }

    /**
     * Checks whether the property is of the correct type.
     *
     * @param property a property.
     */
    public void validateProperty(FormatBase.EProperty property) throws InvalidArgumentException {
        // Only TextboxFormat.Property keys are accepted by this handler.
        if (!(property instanceof TextboxFormat.Property)) {
            throw new InvalidArgumentException();
        }
    }

    /**
     * @see FormatPropertyHandler#saveTo(ShapeProperties)
     */
    public void saveTo(ShapeProperties shape) {
        // For a shape without text nothing is written, and the set marks stay as they were.
        if (shape.hasText2()) {

            if (isModified(eAutoMargins)) {
                shape.setBoolean((short) 188, autoMargins);
            }

            if (isModified(eMarginBottom)) {
                // For example, 7.2 pt becomes 91440.
                shape.setInt((short) 132, marginToTwips(marginBottom));
            }

            if (isModified(eMarginLeft)) {
                shape.setInt((short) 129, marginToTwips(marginLeft));
            }

            if (isModified(eMarginRight)) {
                shape.setInt((short) 131, marginToTwips(marginRight));
            }

            if (isModified(eMarginTop)) {
                shape.setInt((short) 130, marginToTwips(marginTop));
            }
        }
    }

    /**
     * @see FormatPropertyHandler#loadFrom(ShapeProperties)
     */
    public void loadFrom(ShapeProperties shape) {
        if (shape.hasText2()) {

            // Every property is marked so that a later saveTo writes all five back.
            setModified(eAutoMargins, true);
            setModified(eMarginBottom, true);
            setModified(eMarginLeft, true);
            setModified(eMarginRight, true);
            setModified(eMarginTop, true);

            autoMargins = shape.getBoolean((short) 188);
            marginBottom = readMargin(shape, (short) 132);
            marginLeft = readMargin(shape, (short) 129);
            marginRight = readMargin(shape, (short) 131);
            marginTop = readMargin(shape, (short) 130);
        }
    }

    /**
     * @see FormatPropertyHandler#matchesStored(ShapeProperties)
     */
    public void matchesStored(ShapeProperties shape) {
        if (shape.hasText2()) {

            if (isModified(eAutoMargins)) {
                // The comparison is exact: a margin of 0.00001 pt is saved as 0, which reads back
                // as 0.0, so its mark is cleared.
                setModified(eAutoMargins, autoMargins == shape.getBoolean((short) 188));
            }

            if (isModified(eMarginBottom)) {
                setModified(eMarginBottom, marginBottom == readMargin(shape, (short) 132));
            }

            if (isModified(eMarginLeft)) {
                setModified(eMarginLeft, marginLeft == readMargin(shape, (short) 129));
            }

            if (isModified(eMarginRight)) {
                setModified(eMarginRight, marginRight == readMargin(shape, (short) 131));
            }

            if (isModified(eMarginTop)) {
                setModified(eMarginTop, marginTop == readMargin(shape, (short) 130));
            }
        }
    }

    private void checkMargin(double margin) throws InvalidArgumentException {
        // Throws before any field or mark changes, so a rejected value leaves the format as it
        // was.
        if (!PlacementValidator.isValidMeasure(margin)) {
            throw new InvalidArgumentException();
        }
    }

    private double readMargin(ShapeProperties shape, short type) {
        // Dividing by a double keeps the fraction: a stored 91440 reads back as 7.2 pt.
        return shape.getInt(type) / 12700.0;
    }

    /**
     * Converts the value in points to the stored value (12700 per point), rounded.
     *
     * @param pt the value in points.
     * @return the stored value.
     */
    private int marginToTwips(double pt) {
        // Adding 0.5 before the cast rounds non-negative values half up; for negative values the
        // cast truncates toward zero after the shift. Values too large for an int become
        // Integer.MAX_VALUE or MIN_VALUE.
        return (int) ((pt * 12700.0) + 0.5);
    }

	/**
	 * Marks the property as set by this format (or not).
	 */
	protected void setModified(FormatBase.EProperty property, boolean set) {
		// The set marks live in the base class's valid mask, so setModified and isModified are the
		// only way this class reads or writes them.
		setPropertyValid(property, set);
	}

	protected boolean isModified(FormatBase.EProperty property) {
		return isPropertyValid(property);
	}
}
