package com.quavivan.drawing;

/**
 * A collection of publicly available shape types.
 */
public interface ShapeTypes {
	/**
	 * Auto shapes. The interface
	 * {@link AutoShapeTypes} lists them all.
	 */
	static final EShapeType eAutoShape= new EShapeType((short) 1);
	/**
	 * Form controls.
	 */
	static final EShapeType eFormControl= new EShapeType((short) 2);
	/**
	 * Picture shapes, as added by addPicture.
	 */
	static final EShapeType ePicture= new EShapeType((short) 3);
	/**
	 * Grouped shapes.
	 */
	static final EShapeType eGroup= new EShapeType((short) 4);
}
