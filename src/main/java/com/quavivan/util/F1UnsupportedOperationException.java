package com.quavivan.util;

import com.quavivan.util.F1Exception.EType;

/**
 * Thrown when an object does not support the operation.
 * Unchecked: the model throws it from methods that declare no exceptions.
 */
public class F1UnsupportedOperationException extends RuntimeException {
	public static final EType eGeneric = new EType(Resources.class, 0x40000006, (short) 45);

	public F1UnsupportedOperationException() {
		this(eGeneric);
	}

	public F1UnsupportedOperationException(EType type) {
		// The message is looked up once, here, and is null when the resources cannot be read.
		super(type.getString());
		m_type = type;
	}

	private final EType m_type;

	public EType getType() {
		return m_type;
	}
}
