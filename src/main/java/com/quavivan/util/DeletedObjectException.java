package com.quavivan.util;

/**
 * Thrown when an object that was deleted is used.
 */
public class DeletedObjectException extends InvalidStateException {
	public static final EType eGeneric = new EType(Resources.class, 0x40000008, (short) 1);

	public DeletedObjectException() {
		this(eGeneric);
	}

	public DeletedObjectException(EType type) {
		super(type);
	}
}
