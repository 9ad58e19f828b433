package com.f1j.stdgui.tools;

import com.quavivan.drawing.Refreshable;

/**
 * Told to show its model again after the model changed.
 */
public interface RefreshListener extends Refreshable {
}
