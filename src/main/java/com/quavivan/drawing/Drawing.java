package com.quavivan.drawing;

import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.Lockable;

import java.io.InputStream;

/**
 * {@link Drawing} allows to add and retrieve {@link Shape}s 
 * from a spreadsheet page.
 */
public interface Drawing extends Lockable{
	/**
	 * Add a new Shape to the {@link Drawing} based on an {@link EAutoShape} type.
	 * @param autoShapeType
	 * @param clientAnchor
	 * @return the newly created {@link Shape}.
	 * @throws AccessDeniedException 
	 * @throws F1Exception
	 */
	Shape addShape(EAutoShape autoShapeType, ShapeAnchor clientAnchor)
		throws AccessDeniedException, F1Exception;
	/**
	 * Add an enhanced metafile (EMF) or PNG picture to the sheet.
	 * @param data A byte array containing the image. The image type
	 * will be determined automatically.
	 * @param clientAnchor
	 * @return the newly created {@link Shape}.
	 * @throws AccessDeniedException if the sheet is locked.
	 * @throws InvalidArgumentException if the image type cannot be determined.
	 * @throws F1Exception
	 */
	Shape addPicture( byte[] data, ShapeAnchor clientAnchor)
		throws AccessDeniedException, InvalidArgumentException, F1Exception;
	/**
	 * Add an enhanced metafile (EMF) or PNG picture to the sheet.
	 * @param data A stream containing the image. The image type
	 * will be determined automatically.
	 * @param clientAnchor
	 * @return the newly created {@link Shape}.
	 * @throws AccessDeniedException if the sheet is locked.
	 * @throws InvalidArgumentException if the image type cannot be determined.
	 * @throws F1Exception
	 */
	Shape addPicture( InputStream data, ShapeAnchor clientAnchor)
		throws AccessDeniedException, InvalidArgumentException, F1Exception;
	/**
	 * @param index the index of the shape.
	 * @return the shape with the given index as {@link Shape}.
	 */
	Shape findShape(int index) throws InvalidArgumentException;
	/**
	 * @param indices the indices of the shapes.
	 * @return the shapes with the given indices as {@link ShapeRange}.
	 */
	ShapeRange findShapes(int[] indices)
			throws InvalidArgumentException;
	/**
	 * @return the {@link ShapeRange} of all shapes on the page.
	 */
	ShapeRange getAllShapes();
	/**
	 * Returns the shape at position i; unlike findShape it declares no exception for a bad index.
	 */
	Shape getShape(int i);
	/**
	 * @return the {@link Shape} count.
	 */
	int getShapeCount();
}
