package com.f1j.chart;

import com.quavivan.util.F1Exception;

/**
 * 3D view settings, obtained through ChartModel.getChartModel3D. Ratio, angle and perspective
 * setters declare F1Exception, so out-of-range values can be rejected.
 */
public abstract interface ChartModel3D
{
  public abstract int getDepthRatio();
  
  public abstract int getElevation();
  
  public abstract int getHeightRatio();
  
  public abstract int getPerspective();
  
  public abstract int getRotation();
  
  public abstract int getZGapRatio();
  
  public abstract boolean isAutoScaled();
  
  public abstract boolean isClustered();
  
  public abstract boolean isRightAngleAxes();
  
  public abstract void setAutoScaled(boolean paramBoolean);
  
  public abstract void setClustered(boolean paramBoolean);
  
  public abstract void setDepthRatio(int paramInt)
    throws F1Exception;
  
  public abstract void setElevation(int paramInt)
    throws F1Exception;
  
  public abstract void setHeightRatio(int paramInt)
    throws F1Exception;
  
  /**
   * The only format setter in this interface. There is no matching getter here.
   */
  public abstract void setWallFormat(Format paramFormat)
    throws F1Exception;
  
  public abstract void setPerspective(int paramInt)
    throws F1Exception;
  
  public abstract void setRotation(int paramInt)
    throws F1Exception;
  
  public abstract void setRightAngleAxes(boolean paramBoolean);
  
  public abstract void setZGapRatio(int paramInt)
    throws F1Exception;
  
  /**
   * Whether setAutoScaled or the other flags survive a reset is left to the implementing class.
   */
  public abstract void resetView();
  
  public abstract boolean hasWalls();
  
  public abstract boolean hasFloor();

  /**
   * True when the chart type can draw its axes at right angles (else it is always drawn in
   * perspective).
   */
  public abstract boolean isRightAngleAllowed();

  /**
   * True when the chart type can scale its 3-D view to fit the chart area automatically.
   */
  public abstract boolean isAutoScalingAllowed();
}
