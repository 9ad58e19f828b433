package com.f1j.chart;

import com.quavivan.paint.HitRect;

/**
 * Hit rectangle that can be resized from the chart package.
 */
public class ChartPaintSurface extends HitRect {
  
  /**
   * Resize to the indicated width and height.
   * @param width The new width
   * @param height The new height
   */

  public void resize(int width, int height) {
    // Exposes the inherited setSize to callers in the chart package.
    setSize(width, height);
  }
}
