package com.quavivan.util;

import com.quavivan.util.F1Exception.EType;

/**
 * Thrown when an object that was deleted is used.
 * Unchecked: the model throws it from methods that declare no exceptions.
 */
public class DeletedObjectException extends RuntimeException {
	public static final EType eGeneric = new EType(Resources.class, 0x40000008, (short) 1);

	public DeletedObjectException() {
		this(eGeneric);
	}

	public DeletedObjectException(EType type) {
		// The message is taken from the type when the exception is built, and getType returns that
		// same type.
		super(type.getString());
		m_type = type;
	}

	private final EType m_type;

	public EType getType() {
		return m_type;
	}
}
