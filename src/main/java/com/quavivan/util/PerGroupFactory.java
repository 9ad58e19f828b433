package com.quavivan.util;

/**
 * A GroupObjectFactory: one object per group.
 */
public abstract class PerGroupFactory extends GroupObjectFactory {
}
