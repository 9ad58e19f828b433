package com.f1j.mvc;

/**
 * Marks an object that is drawn in, or checked against, a view and follows its changes.
 */
public interface ViewObserver
{
}
