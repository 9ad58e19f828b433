package com.quavivan.drawing;

/**
 * The format of one shape as the public API hands it out: fill, line, placement, picture crop and
 * text margins, loaded from the shape and applied back to it. Hosts extend it with their parts.
 */
public class ShapeFormat implements Format {
	protected final FillFormatImpl fill;
	protected final LineFormatImpl line;
	protected final ShapePlacementFormat placement;
	protected final PictureCropFormat picture;
	protected final TextboxMarginFormat textbox;

	public ShapeFormat(DrawingGroup group) {
		fill = new FillFormatImpl(group);
		line = new LineFormatImpl(group);
		placement = new ShapePlacementFormat(group);
		picture = new PictureCropFormat(group);
		textbox = new TextboxMarginFormat(group);
	}

	public FillFormat fill() {
		return fill;
	}

	public LineFormat line() {
		return line;
	}

	public PlacementFormat placement() {
		return placement;
	}

	public PictureFormat picture() {
		return picture;
	}

	public TextboxFormat textbox() {
		return textbox;
	}

	/**
	 * Reads every part from the shape.
	 */
	public void load(DrawObject shape) {
		fill.readProperties(shape);
		line.loadFrom(shape);
		placement.readFrom(shape);
		picture.loadFrom(shape);
		textbox.loadFrom(shape);
	}

	/**
	 * Writes the parts that were set back to the shape.
	 */
	public void apply(DrawObject shape) {
		// The parts written between beginChange and endChange form one change.
		shape.beginChange();
		fill.writeProperties(shape);
		line.saveTo(shape);
		picture.saveTo(shape);
		textbox.saveTo(shape);
		shape.endChange();
		// Placement is applied last, after the change above is closed.
		placement.applyTo(shape);
	}
}
