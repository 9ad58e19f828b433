package com.f1j.ui;

/**
 * Marks the component of a formula or cell editor; a click in it points at cells instead of
 * selecting them.
 */
public interface EditorComponent {
}
