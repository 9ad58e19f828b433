package com.quavivan.drawing;

/**
 * Thrown when an operation does not apply to the shape it was asked of.
 */
public class UnsupportedFeatureException extends com.quavivan.util.UnsupportedFeatureException {
	/**
	 * There are two kinds of error: the object cannot do it at all, or a grouped shape cannot.
	 */
	public static final EType eNotSupportedByObject = new EType(Resources.class, 1073741834, (short) 3);
	public static final EType eNotSupportedByGroupedShape = new EType(Resources.class, 1073741835, (short) 4);

	public UnsupportedFeatureException(EType type) {
		super(type);
	}
}
