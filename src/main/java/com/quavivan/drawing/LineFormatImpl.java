package com.quavivan.drawing;

import com.quavivan.paint.PaletteFormatBase;
import com.quavivan.util.FormatBase;
import com.quavivan.util.InvalidArgumentException;

/**
 * Implements {@link LineFormat}.
 */
public class LineFormatImpl extends PaletteFormatBase implements LineFormat, FormatPropertyHandler {
    /**
     * Line properties are kept as plain fields and a per-property modified flag, and only flagged
     * properties are written to a shape or compared against it.
     */
    private DashStyle dashStyle;

    private ArrowheadLength beginArrowheadLength;
    private ArrowheadStyle beginArrowheadStyle;
    private ArrowheadWidth beginArrowheadWidth;

    private ArrowheadLength endArrowheadLength;
    private ArrowheadStyle endArrowheadStyle;
    private ArrowheadWidth endArrowheadWidth;

    private int foreColor;
    private boolean visible;
    private double weight;

    /**
     * Held apart from the base class so getParentSheet can reach the sheet from the context passed
     * to the constructor.
     */
    private DrawingContext context2;

    /**
     * Set once the format was read from a shape; a format never read is new.
     */
    private boolean loaded;

    /**
     Constructs the line format.
     *
     @param context the drawing context
     */
    public LineFormatImpl(DrawingContext context) {
        // The base constructor runs before this field is set, so nothing called from it can use
        // context2.
        super(context);
        this.context2 = context;
    }

    /**
     Sets all properties to their default values.
     */
    public void resetToDefaults() {
        // Modified flags are left to the base reset. The values below apply to fields that are
        // later written only when they are flagged.
        super.resetToDefaults();

        dashStyle = LineFormat.eSolid;

        beginArrowheadLength = LineFormat.eArrowheadLengthMedium;
        beginArrowheadStyle = LineFormat.eArrowheadNone;
        beginArrowheadWidth = LineFormat.eArrowheadWidthMedium;

        endArrowheadLength = LineFormat.eArrowheadLengthMedium;
        endArrowheadStyle = LineFormat.eArrowheadNone;
        endArrowheadWidth = LineFormat.eArrowheadWidthMedium;

        foreColor = 0;
        // A reset line draws no outline until a setter for color, dash style or weight turns it
        // visible.
        visible = false; // no outline
        // The weight is in points. At 12700 stored units per point it is written as 9525.
        weight = (3.0 / 4); // 3/4 pt
    }

    /**
     * @see LineFormat#getBeginArrowheadLength()
     */
    public ArrowheadLength getBeginArrowheadLength() {
        return beginArrowheadLength;
    }

    /**
     * @see LineFormat#getBeginArrowheadStyle()
     */
    public ArrowheadStyle getBeginArrowheadStyle() {
        return beginArrowheadStyle;
    }

    /**
     * @see LineFormat#getBeginArrowheadWidth()
     */
    public ArrowheadWidth getBeginArrowheadWidth() {
        return beginArrowheadWidth;
    }

    /**
     * @see LineFormat#getEndArrowheadLength()
     */
    public ArrowheadLength getEndArrowheadLength() {
        return endArrowheadLength;
    }

    /**
     * @see LineFormat#getEndArrowheadStyle()
     */
    public ArrowheadStyle getEndArrowheadStyle() {
        return endArrowheadStyle;
    }

    /**
     * @see LineFormat#getEndArrowheadWidth()
     */
    public ArrowheadWidth getEndArrowheadWidth() {
        return endArrowheadWidth;
    }

    /**
     * Returns the parent sheet.
     *
     * @return the parent sheet
     */
    final public DrawingGroup getParentSheet() {
        return (DrawingGroup) context2;
    }

    /**
     * @see LineFormat#getForeColor()
     */
    public int getForeColor() {
        // foreColor holds the encoded form, which may be an RGB value or a palette index, so reads
        // go through the palette, with 0 as the fallback.
        return PlacementValidator.getColor(getPalette(), foreColor, 0);
    }

    /**
     * @see LineFormat#getForeColorIndex()
     */
    public int getForeColorIndex() {
        return PlacementValidator.getColorIndex(getPalette(), foreColor, 0);
    }

    /**
     * @see LineFormat#getDashStyle()
     */
    /**
     * True when the property is set and, for an arrowhead property, the arrowhead at its end is
     * not none.
     */
    public boolean isUsed(LineFormat.Property property) {
        if (isUndefined(property)) {
            return false;
        }
        if (property == eBeginArrowheadLength || property == eBeginArrowheadWidth || property == eBeginArrowheadStyle) {
            return !isUndefined(eBeginArrowheadStyle) && beginArrowheadStyle != eArrowheadNone;
        }
        if (property == eEndArrowheadLength || property == eEndArrowheadWidth || property == eEndArrowheadStyle) {
            return !isUndefined(eEndArrowheadStyle) && endArrowheadStyle != eArrowheadNone;
        }
        return true;
    }

    public DashStyle getDashStyle() {
        return dashStyle;
    }

    /**
     * @see LineFormat#getWeight()
     */
    public double getWeight() {
        return weight;
    }

    /**
     * @see LineFormat#isForeColorIndex()
     */
    public boolean isForeColorIndex() {
        return PlacementValidator.isColorIndex(foreColor);
    }

    /**
     * @see LineFormat#isVisible()
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * @see LineFormat#setBeginArrowheadLength(ArrowheadLength)
     */
    public void setBeginArrowheadLength(ArrowheadLength beginArrowheadLength) {
        this.beginArrowheadLength = beginArrowheadLength;
        setModified(eBeginArrowheadLength, true);
    }

    /**
     * @see LineFormat#setBeginArrowheadStyle(ArrowheadStyle)
     */
    public void setBeginArrowheadStyle(ArrowheadStyle beginArrowheadStyle) {
        this.beginArrowheadStyle = beginArrowheadStyle;
        setModified(eBeginArrowheadStyle, true);
    }

    /**
     * @see LineFormat#setBeginArrowheadWidth(ArrowheadWidth)
     */
    public void setBeginArrowheadWidth(ArrowheadWidth beginArrowheadWidth) {
        this.beginArrowheadWidth = beginArrowheadWidth;
        setModified(eBeginArrowheadWidth, true);
    }

    /**
     * @see LineFormat#setEndArrowheadLength(ArrowheadLength)
     */
    public void setEndArrowheadLength(ArrowheadLength endArrowheadLength) {
        this.endArrowheadLength = endArrowheadLength;
        setModified(eEndArrowheadLength, true);
    }

    /**
     * @see LineFormat#setEndArrowheadStyle(ArrowheadStyle)
     */
    public void setEndArrowheadStyle(ArrowheadStyle endArrowheadStyle) {
        this.endArrowheadStyle = endArrowheadStyle;
        setModified(eEndArrowheadStyle, true);
    }

    /**
     * @see LineFormat#setEndArrowheadWidth(ArrowheadWidth)
     */
    public void setEndArrowheadWidth(ArrowheadWidth endArrowheadWidth) {
        this.endArrowheadWidth = endArrowheadWidth;
        setModified(eEndArrowheadWidth, true);
    }

    /**
     * @see LineFormat#setForeColor(int)
     */
    public void setForeColor(int foreColor) {
        // Setting a color also turns the outline on, so a colored line without setVisible still
        // shows. This marks eVisible as modified too.
        setVisible(true);
        this.foreColor = PlacementValidator.encodeColor(foreColor);
        setModified(eForeColor, true);
    }

    /**
     * @see LineFormat#setForeColorIndex(int)
     */
    public void setForeColorIndex(int foreColorIndex) {
        setVisible(true);
        // Stored in the same encoded field as setForeColor. The last of the two calls wins.
        this.foreColor = PlacementValidator.encodeColorIndex(getPalette(), foreColorIndex);
        setModified(eForeColor, true);
    }

    /**
     * @see LineFormat#setDashStyle(DashStyle)
     */
    public void setDashStyle(DashStyle dashStyle) {

        // Like the color setters, this makes the line visible and flags eVisible.
        setVisible(true);
        this.dashStyle = dashStyle;

        setModified(eDashStyle, true);
    }

    /**
     * @see LineFormat#setVisible(boolean)
     */
    public void setVisible(boolean visible) {

        this.visible = visible;
        setModified(eVisible, true);
    }

    /**
     * @see LineFormat#setWeight(double)
     */
    public void setWeight(double weight) {
        setVisible(true);
        this.weight = weight;

        setModified(eWeight, true);
    }

    /**
     * Checks whether the property is of the correct line type.
     *
     * @param property a property.
     */
    public void validateProperty(FormatBase.EProperty property) throws InvalidArgumentException {
        // Handlers share one property space, so only LineFormat.Property keys are accepted here.
        if (!(property instanceof LineFormat.Property)) {
            throw new InvalidArgumentException();
        }
    }

    /**
     * @see FormatPropertyHandler#saveTo(ShapeProperties)
     */
    public void saveTo(ShapeProperties shape) {
        // Visual and arrow properties are handled separately. Arrowheads are written for
        // fixed-size shapes and wherever one was set through this format (a new line), the rest
        // only for printable ones. A shape may get both groups, one, or neither.
        if (shape.isPrintable()) {
            writeVisualProps(shape);
        }

        if (shape.isFixedSize() || isModified(eBeginArrowheadStyle) || isModified(eEndArrowheadStyle)) {
            writeArrowProps(shape);
        }
    }

    /**
     * @see FormatPropertyHandler#loadFrom(ShapeProperties)
     */
    public void loadFrom(ShapeProperties shape) {
        if (shape.isPrintable()) {
            readVisualProps(shape);
        }

        if (shape.isFixedSize() || shape.getInt((short) 464) != 0 || shape.getInt((short) 465) != 0) {
            readArrowProps(shape);
        }
    }

    /**
     * @see FormatPropertyHandler#matchesStored(ShapeProperties)
     */
    public void matchesStored(ShapeProperties shape) {
        if (shape.isPrintable()) {
            matchesVisualProps(shape);
        }

        if (shape.isFixedSize() || isModified(eBeginArrowheadStyle) || isModified(eEndArrowheadStyle)) {
            matchesArrowProps(shape);
        }
    }

    /**
     * Writes the relevant properties to the shape.
     *
     * @param properties The shape properties to write the this format to.
     */
    public void writeVisualProps(ShapeProperties properties) {
        // Only flagged properties are written, so stored values that were never set here stay as
        // they are.
        if (isModified(eVisible)) {
            properties.setBoolean((short) 508, visible);
        }

        if (isModified(eForeColor)) {
            properties.setInt((short) 448, foreColor);
        }

        if (isModified(eWeight)) {
            // Points are scaled to 12700 units each and truncated toward zero. For example, 1.5 pt
            // gives 19050. readWeight divides by the same factor.
            properties.setInt((short) 459, (int) (weight * 12700.0));
        }

        if (isModified(eDashStyle)) {
            properties.setInt((short) 462, dashStyle.getResourceId());
            // The second code separates round dots from square dots. dashStyleFromCodes reads 0 as
            // eRoundDot, and any other value with line code 2 as eSquareDot.
            properties.setInt((short) 471, dashStyle == eRoundDot ? 0 : 2);
        }

        // A new format also writes two fixed zero values that are tied to no field, even when
        // nothing is flagged.
        if (isNewFormat()) {
            properties.setInt((short) 461, 0);
            properties.setInt((short) 452, 0);
        }
    }

    /**
     * Writes the relevant properties to the shape.
     *
     * @param properties The shape properties to write the this format to.
     */
    public void writeArrowProps(ShapeProperties properties) {
        // arrow heads
        if (isModified(eBeginArrowheadLength)) {
            properties.setInt((short) 467, beginArrowheadLength.getResourceId());
        }

        if (isModified(eBeginArrowheadStyle)) {
            properties.setInt((short) 464, beginArrowheadStyle.getResourceId());
        }

        if (isModified(eBeginArrowheadWidth)) {
            properties.setInt((short) 466, beginArrowheadWidth.getResourceId());
        }

        if (isModified(eEndArrowheadLength)) {
            properties.setInt((short) 469, endArrowheadLength.getResourceId());
        }

        if (isModified(eEndArrowheadStyle)) {
            properties.setInt((short) 465, endArrowheadStyle.getResourceId());
        }

        if (isModified(eEndArrowheadWidth)) {
            properties.setInt((short) 468, endArrowheadWidth.getResourceId());
        }
    }

    /**
     * Reads the relevant properties from the shape.
     *
     * @param properties The shape properties to read this format from.
     */
    public void readVisualProps(ShapeProperties properties) {
        // Every visual flag is set before reading, so a later save writes back all loaded values.
        // This happens even where they equal the stored defaults.
        loaded = true;
        setModified(eVisible, true);
        setModified(eForeColor, true);
        setModified(eWeight, true);
        setModified(eDashStyle, true);

        // foreColor is stored raw because this field keeps the encoded form that writeVisualProps
        // writes back unchanged.
        visible = properties.getBoolean((short) 508);
        foreColor = properties.getInt((short) 448);
        weight = readWeight(properties);
        dashStyle = readDashStyle(properties);
    }

    /**
     * Reads the relevant properties from the shape.
     *
     * @param properties The shape properties to read this format from.
     */
    public void readArrowProps(ShapeProperties properties) {
        setModified(eBeginArrowheadLength, true);
        setModified(eBeginArrowheadStyle, true);
        setModified(eBeginArrowheadWidth, true);
        setModified(eEndArrowheadLength, true);
        setModified(eEndArrowheadStyle, true);
        setModified(eEndArrowheadWidth, true);

        // Unknown codes fall back to the medium or none values, so loading never fails. A loaded
        // value may then differ from the raw code.
        beginArrowheadLength
            = arrowLengthFromCode(properties.getInt((short) 467));
        beginArrowheadStyle
            = arrowStyleFromCode(properties.getInt((short) 464));
        beginArrowheadWidth
            = arrowWidthFromCode(properties.getInt((short) 466));

        endArrowheadLength
            = arrowLengthFromCode(properties.getInt((short) 469));
        endArrowheadStyle
            = arrowStyleFromCode(properties.getInt((short) 465));
        endArrowheadWidth
            = arrowWidthFromCode(properties.getInt((short) 468));
    }

    /**
     * Reads the relevant properties from the shape and compares them against the stored values.
     * Updates the mask for each property not matching.
     *
     * @param properties The shape properties to compare this format against.
     */
    public void matchesVisualProps(ShapeProperties properties) {
        if (isModified(eVisible)) {
            // A flag stays set only when the stored value equals the field. In effect this keeps a
            // property flagged only where the shape already holds the same value.
            setModified(eVisible, visible == properties.getBoolean((short) 508));
        }

        if (isModified(eForeColor)) {
            setModified(eForeColor, foreColor == properties.getInt((short) 448));
        }

        if (isModified(eWeight)) {
            // This compares doubles exactly. The stored integer divided by 12700 must equal the
            // field exactly, or the flag is cleared.
            setModified(eWeight, weight == readWeight(properties));
        }

        if (isModified(eDashStyle)) {
            // The comparison uses decoded enums, so a stored raw code that maps to the same style
            // still counts as a match.
            setModified(eDashStyle, dashStyle == readDashStyle(properties));
        }
    }

    /**
     * Reads the relevant properties from the shape and compares them against the stored values.
     * Updates the mask for each property not matching.
     *
     * @param properties The shape properties to compare this format against.
     */
    public void matchesArrowProps(ShapeProperties properties) {
        if (isModified(eBeginArrowheadLength)) {
            // Codes are decoded before comparing, so unknown stored codes compare equal to the
            // fallback enum value.
            setModified(eBeginArrowheadLength, beginArrowheadLength
                == arrowLengthFromCode(properties.getInt((short) 467)));
        }
        if (isModified(eBeginArrowheadStyle)) {
            setModified(eBeginArrowheadStyle, beginArrowheadStyle
                == arrowStyleFromCode(properties.getInt((short) 464)));
        }
        if (isModified(eBeginArrowheadWidth)) {
            setModified(eBeginArrowheadWidth, beginArrowheadWidth
                == arrowWidthFromCode(properties.getInt((short) 466)));
        }

        if (isModified(eEndArrowheadLength)) {
            setModified(eEndArrowheadLength, endArrowheadLength
                == arrowLengthFromCode(properties.getInt((short) 469)));
        }
        if (isModified(eEndArrowheadStyle)) {
            setModified(eEndArrowheadStyle, endArrowheadStyle
                == arrowStyleFromCode(properties.getInt((short) 465)));
        }
        if (isModified(eEndArrowheadWidth)) {
            setModified(eEndArrowheadWidth, endArrowheadWidth
                == arrowWidthFromCode(properties.getInt((short) 468)));
        }
    }

    /**
     * Reads the line weight in points.
     *
     * @param sp The properties to read the weight from.
     */
    /**
     * True while the format was not read from a shape.
     */
    public boolean isNewFormat() {
        return !loaded;
    }

    private static double readWeight(ShapeProperties sp) {
        // Integer units are converted to points at 12700 per point. For example, 9525 gives 0.75.
        return sp.getInt((short) 459) / 12700.0;
    }

    /**
     * Convert a code to an ArrowheadLength
     *
     * @param code Code to convert
     * @return the arrow head length
     */
    private static ArrowheadLength arrowLengthFromCode(int code) {
        switch (code) {
        case 0:
            return eArrowheadLengthShort;
        case 2:
            return eArrowheadLengthLong;
        default:
            return eArrowheadLengthMedium;
        }
    }

    /**
     * Convert a code to an ArrowheadStyle
     *
     * @param code Code to convert
     * @return the arrow head style
     */
    private static ArrowheadStyle arrowStyleFromCode(int code) {
        switch (code) {
        case 1:
            return eArrowheadSolid;
        case 2:
            return eArrowheadStealth;
        case 3:
            return eArrowheadDiamond;
        case 4:
            return eArrowheadOval;
        case 5:
            return eArrowheadOpen;
        default:
            return eArrowheadNone;
        }
    }

    /**
     * Convert a code to an ArrowheadWidth
     *
     * @param code Code to convert
     * @return the arrow head width
     */
    private static ArrowheadWidth arrowWidthFromCode(int code) {
        switch (code) {
        case 0:
            return eArrowheadWidthNarrow;
        case 2:
            return eArrowheadWidthWide;
        default:
            return eArrowheadWidthMedium;
        }
    }

    /**
     * Reads the DashStyle from the shape properties.
     *
     * @param sp The properties to read the dash style from.
     */
    private static DashStyle readDashStyle(ShapeProperties sp) {
        int style = sp.getInt((short) 462);
        int option = sp.getInt((short) 471);

        return dashStyleFromCodes(style, option);
    }


    /**
     * Convert a code to a DashStyle
     *
     * @param lineCode     style code used in shape properties
     * @param sizeCode style code used in shape properties
     * @return the DashStyle
     */
    private static DashStyle dashStyleFromCodes(int lineCode, int sizeCode) {
        switch (lineCode) {
            // Unknown line codes, including 0, read as solid.
            default:
            // shape default line style
            case 0:
                return eSolid;
            case 2:
                // Code 2 is the only style that uses the second code, to choose round or square
                // dots.
                return sizeCode == 0 ? eRoundDot : eSquareDot;
            case 6:
                return eDash;
            case 7:
                return eLongDash;
            case 8:
                return eDashDot;
            case 9:
                return eLongDashDot;
            case 10:
                return eLongDashDotDot;
        }
    }

	/**
	 * Marks the property as set by this format (or not).
	 */
	protected void setModified(FormatBase.EProperty property, boolean set) {
		setPropertyValid(property, set);
	}

	protected boolean isModified(FormatBase.EProperty property) {
		return isPropertyValid(property);
	}
}
