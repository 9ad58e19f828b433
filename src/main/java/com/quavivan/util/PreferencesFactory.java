package com.quavivan.util;

/**
 * A GroupObjectFactory: one object per group.
 */
public abstract class PreferencesFactory extends GroupObjectFactory {
}
