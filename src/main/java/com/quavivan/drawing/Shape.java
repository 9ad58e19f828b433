package com.quavivan.drawing;

import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Lockable;

/**
 * A shape on a sheet or chart as the public API sees it: its type, name, text, format, anchor,
 * flips and place in the z-order. Every call takes the lock of the drawing the shape is on.
 */
public interface Shape extends Lockable {
	void bringForward() throws AccessDeniedException, F1Exception;
	void bringToFront() throws AccessDeniedException, F1Exception;
	void sendBackward() throws AccessDeniedException, F1Exception;
	void sendToBack() throws AccessDeniedException, F1Exception;
	/**
	 * Moves the shape one step in the z-order and returns its new position.
	 */
	short setZOrder(ZOrderAction action) throws AccessDeniedException, F1Exception;
	int getZOrderPosition() throws F1Exception;

	boolean canChangeType();
	boolean canFlip();
	boolean canRegroup();
	boolean canUngroup();
	/**
	 * Throws UnsupportedFeatureException when this shape cannot be deleted.
	 */
	void delete() throws AccessDeniedException, UnsupportedFeatureException, F1Exception;
	void flipHorizontal() throws AccessDeniedException, UnsupportedFeatureException;
	void flipVertical() throws AccessDeniedException, UnsupportedFeatureException;
	boolean isHorizontalFlip();
	boolean isVerticalFlip();

	EAutoShape getAutoShapeType() throws F1Exception;
	void setAutoShapeType(EAutoShape type);
	EShapeType getType() throws F1Exception;
	int getID();

	Format getFormat();
	void setFormat(Format format);
	String getName();
	void setName(String name);
	ShapeAnchor getShapeAnchor();
	/**
	 * Throws SelectionException when the shape cannot be placed at the anchor.
	 */
	void setShapeAnchor(ShapeAnchor anchor) throws AccessDeniedException, SelectionException;

	String getText();
	void setText(String text);
	boolean hasText();

	boolean isAllowChanges();
	boolean isAllowSelection();
	boolean isAllowText();
}
