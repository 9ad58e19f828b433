package com.quavivan.drawing;

import com.f1j.imagex.ImageFormat;
import com.quavivan.nio.ByteBuffer;
import com.quavivan.paint.Rect;
import com.quavivan.paint.Transform;
import com.quavivan.util.Obj;

/**
 * Makes the platform objects the drawing layer paints with: transforms, shape outlines and
 * bitmaps. The classes are found by name so that the drawing layer does not link to the user
 * interface toolkit.
 */
public class Toolkit2 extends Obj {
	private final String transformClass;
	private final String outlineClass;
	private final String bitmapClass;

	/**
	 * The Swing toolkit.
	 */
	public Toolkit2() {
		this("com.f1j.swing.common.TransformMatrix", "com.f1j.swing.common.ShapeObject", "com.f1j.swing.common.ImageHolder");
	}

	public Toolkit2(String transformClass, String outlineClass, String bitmapClass) {
		this.transformClass = transformClass;
		this.outlineClass = outlineClass;
		this.bitmapClass = bitmapClass;
	}

	/**
	 * Any reflection failure (missing class, no public constructor of those types, or a throwing
	 * constructor) becomes an IllegalStateException carrying the class name and cause.
	 */
	private Object make(String name, Class[] types, Object[] args) {
		try {
			// The class is looked up by name on every call, through this class's loader.
			return Class.forName(name).getConstructor(types).newInstance(args);
		} catch (Exception e) {
			throw new IllegalStateException(name, e);
		}
	}

	public Transform createTransform() {
		return (Transform) make(transformClass, new Class[0], new Object[0]);
	}

	/**
	 * The outline of the shape laid out over the given bounds.
	 */
	public ShapeAdapter getShapeAdapter(DrawObject shape, Rect bounds) {
		// The outline class needs a public (DrawObject, Rect) constructor.
		return (ShapeAdapter) make(outlineClass, new Class[] { DrawObject.class, Rect.class }, new Object[] { shape, bounds });
	}

	/**
	 * Decodes picture data of the given format.
	 */
	public ShapeBitmap createBitmap(byte[] data, ImageFormat format) {
		// The bitmap class needs a public (ByteBuffer, ImageFormat) constructor.
		return (ShapeBitmap) make(bitmapClass, new Class[] { ByteBuffer.class, ImageFormat.class }, new Object[] { ByteBuffer.wrap(data), format });
	}
}
