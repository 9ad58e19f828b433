package com.quavivan.drawing;

import com.quavivan.paint.LongRect;
import com.quavivan.paint.Rect;
import com.quavivan.util.FormatBase;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.ShapeFormatBase;

/**
 * A wrapper around the properties to adjust picture crop properties.
 */
public class PictureCropFormat extends ShapeFormatBase implements PictureFormat, FormatPropertyHandler {

    /**
     * Crop values are set in points and checked only for range here. They are clamped and
     * converted to fractions only on save.
     */
    private double cropBottom;
    private double cropLeft;
    private double cropRight;
    private double cropTop;

    public PictureCropFormat(DrawingContext context) {
        super(context);
    }

    /**
     * @see PictureFormat#getCropBottom()
     */
    public double getCropBottom() {
        return cropBottom;
    }

    /**
     * @see PictureFormat#getCropLeft()
     */
    public double getCropLeft() {
        return cropLeft;
    }

    /**
     * @see PictureFormat#getCropRight()
     */
    public double getCropRight() {
        return cropRight;
    }

    /**
     * @see PictureFormat#getCropTop()
     */
    public double getCropTop() {
        return cropTop;
    }

    /**
     * @see PictureFormat#setCropBottom(double)
     */
    public void setCropBottom(double cropBottom) throws InvalidArgumentException {
        // Out-of-range input throws before the field or flag changes, so a rejected value leaves
        // the format as it was.
        checkCropValue(cropBottom);
        this.cropBottom = cropBottom;
        setModified(eCropBottom, true);
    }

    /**
     * @see PictureFormat#setCropLeft(double)
     */
    public void setCropLeft(double cropLeft) throws InvalidArgumentException {
        checkCropValue(cropLeft);
        this.cropLeft = cropLeft;
        setModified(eCropLeft, true);
    }

    /**
     * @see PictureFormat#setCropRight(double)
     */
    public void setCropRight(double cropRight) throws InvalidArgumentException {
        checkCropValue(cropRight);
        this.cropRight = cropRight;
        setModified(eCropRight, true);
    }

    /**
     * @see PictureFormat#setCropTop(double)
     */
    public void setCropTop(double cropTop) throws InvalidArgumentException {
        checkCropValue(cropTop);
        this.cropTop = cropTop;
        setModified(eCropTop, true);
    }

    /**
     * Checks whether the property is of the correct picture type.
     *
     * @param property a property.
     */
    public void validateProperty(FormatBase.EProperty property) throws InvalidArgumentException {
        if (!(property instanceof PictureFormat.Property)) {
            throw new InvalidArgumentException();
        }
    }

    /**
     * Applies the modified crop values to the picture and its bounds, clamped to the picture size.
     *
     * @see FormatPropertyHandler#saveTo(ShapeProperties)
     */
    public void saveTo(ShapeProperties shape) {

        // Only anchored shapes are cropped, and the shape is then cast to PictureShape.
        if (shape.isAnchored()) {

            PictureShape drawing = (PictureShape) shape;
            LongRect bounds = new LongRect();
            Rect frame = new Rect();
            Rect pictureFrame = new Rect();

            Edit edit = drawing.getAttributes();
            try {
                SheetDrawing container = drawing.container;
                container.factory.getBounds(edit, bounds);

                pictureFrame.copyFrom(bounds);

                // Crop fractions are applied to the frame computed from the stored bounds, not to
                // the bounds themselves.
                drawing.computeBounds(pictureFrame, frame);

                int width = frame.getWidth();
                int height = frame.getHeight();

                if (isModified(eCropTop)) {
                    // The limit passed is the crop already held at the opposite edge, so top plus
                    // bottom stays below the usable height.
                    double cropValue = clampCropValue(drawing, cropTop, drawing.getTopLimit(), false);
                    drawing.adjustTop(cropValue);
                    // The fraction of the frame height moves the edge inward, truncated. For
                    // example, 0.1 of a 500-unit frame moves it by 50.
                    bounds.top =  frame.top + (int) (cropValue * height);
                }

                if (isModified(eCropBottom)) {
                    double cropValue = clampCropValue(drawing, cropBottom, drawing.getBottomLimit(), false);
                    drawing.adjustBottom(cropValue);
                    bounds.bottom = frame.bottom - (int) (cropValue * height);
                }

                if (isModified(eCropLeft)) {
                    double cropValue = clampCropValue(drawing, cropLeft, drawing.getLeftLimit(), true);
                    drawing.adjustLeft(cropValue);
                    bounds.left =  frame.left + (int) (cropValue * width);
                }

                if (isModified(eCropRight)) {
                    double cropValue = clampCropValue(drawing, cropRight, drawing.getRightLimit(), true);
                    drawing.adjustRight(cropValue);
                    bounds.right = frame.right - (int) (cropValue * width);
                }

                // cannot set negative bounds
                if (bounds.left < 0) {

                    // The whole rectangle shifts right by the overshoot, so its width is kept
                    // rather than shrunk.
                    bounds.right -= bounds.left;
                    bounds.left = 0;

                }

                // cannot set negative bounds
                if (bounds.top < 0) {

                    bounds.bottom -= bounds.top;
                    bounds.top = 0;

                }

                container.factory.setBounds(edit, bounds);
                drawing.endChange();

            } finally {
                // This runs even if reading or storing bounds throws, so the drawing is still
                // marked changed.
                drawing.markModified();
            }
        }
    }

    /**
     * @see FormatPropertyHandler#loadFrom(ShapeProperties)
     */
    public void loadFrom(ShapeProperties shape) {

        if (shape.isAnchored()) {

            setModified(eCropBottom, true);
            setModified(eCropLeft, true);
            setModified(eCropRight, true);
            setModified(eCropTop, true);

            // Property codes run 256 top, 257 bottom, 258 left and 259 right. Left and right are
            // horizontal.
            cropBottom = readCropValue(shape, (short) 257, false);
            cropLeft = readCropValue(shape, (short) 258, true);
            cropRight = readCropValue(shape, (short) 259, true);
            cropTop = readCropValue(shape, (short) 256, false);
        }
    }

    /**
     * @see FormatPropertyHandler#matchesStored(ShapeProperties)
     */
    public void matchesStored(ShapeProperties shape) {
        if (shape.isAnchored()) {

            if (isModified(eCropBottom)) {
                setModified(eCropBottom, cropBottom == readCropValue(shape, (short) 257, false));
            }

            if (isModified(eCropLeft)) {
                setModified(eCropLeft, cropLeft == readCropValue(shape, (short) 258, true));
            }

            if (isModified(eCropRight)) {
                setModified(eCropRight, cropRight == readCropValue(shape, (short) 259, true));
            }

            if (isModified(eCropTop)) {
                setModified(eCropTop, cropTop == readCropValue(shape, (short) 256, false));
            }
        }
    }

    /**
     * Verify the crop value is in the supported range.
     */
    private void checkCropValue(double crop) throws InvalidArgumentException {
        // Values outside ±169093 are rejected.
        if (crop < -169093.0 || crop > 169093.0) {
            throw new InvalidArgumentException();
        }
    }

    private double readCropValue(ShapeProperties shape, short type, boolean horizontal) {

        double cropValue = shape.getDouble(type);
        // Only shape type 3 scales the raw number by the metric units. Other shapes return it as
        // read.
        if (shape instanceof PictureShape) {

            // scale by the drawing's metrics
            PictureShape drawing = (PictureShape) shape;
            SheetMetrics metrics = drawing.getMetrics();
            int units = horizontal ? metrics.widthUnits : metrics.heightUnits;

            // The stored number is multiplied by units and divided by 12700.
            cropValue = cropValue * (double) units / 12700.0;
        }
        return cropValue;
    }

    /**
     * Converts a crop value to a fraction of the drawing size, limited by the given edge.
     *
     * @param drawing     the target drawing
     * @param percentage  the crop value
     * @param edge        the crop already applied at the opposite edge
     * @param horizontal  indicates whether the parameter is horizontal (X-Axis) or vertical (Y-Axis)
     * @return the clamped crop value
     */
    private double clampCropValue(PictureShape drawing, double percentage, double edge, boolean horizontal) {

        SheetMetrics metrics = drawing.getMetrics();
        int units = horizontal ? metrics.widthUnits : metrics.heightUnits;

        // For example, 10 with 127000 units gives 12700 × 10 / 127000 = 1.0, before clamping.
        double ocsValue = (percentage * 12700.0) / units;
        // A fixed 45720 units is kept uncropped. With 127000 units the limit is 81280 / 127000,
        // which is 0.64, minus the opposite edge.
        double metricLimit = (double) (units - 45720) / units;

        // Only the upper end is limited. A negative input stays negative.
        return Math.min(ocsValue, metricLimit - edge);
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
