/*
 * Signals an unsupported feature with one of two Resources error types; the no-argument
 * constructor uses eGeneric.
 */
package com.quavivan.util;

/**
 * Thrown when a feature is not supported.
 */
public class UnsupportedFeatureException extends F1Exception {
	public static final EType eGeneric = new EType(Resources.class, 0x40000009 + 45, (short) 45);
	public static final EType eEncryption = new EType(Resources.class, 0x40000009 + 70, (short) 70);

	public UnsupportedFeatureException() {
		this(eGeneric);
	}

	public UnsupportedFeatureException(EType type) {
		super(type);
	}
}
