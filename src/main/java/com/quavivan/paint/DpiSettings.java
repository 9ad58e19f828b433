package com.quavivan.paint;

/**
 * Write access to the screen resolution of a group (ScreenMetrics.getLockedView).
 */
public interface DpiSettings
{

    /**
     * Horizontal and vertical resolution are set separately, in dots per inch.
     */
    void setDpi(int dpiX, int dpiY);
}
