package com.f1j.chart;

import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;

/**
 * The 3-D view of a plot (rotation, elevation, perspective, height, depth and gap ratios, right
 * angle axes, clustering and automatic scaling) as ChartModel3D shows it. Values out of the
 * ranges the view can draw are refused with an F1Exception; a change lays the plot out again.
 */
public class PlotLayout3D implements ChartModel3D
{
	private final YAxisModel plot;

	PlotLayout3D(YAxisModel plot)
	{
		this.plot = plot;
	}

	public ChartModel3D getChartModel3D()
	{
		return this;
	}

	private ThreeDSettings view()
	{
		return plot.view3D;
	}

	private void changed()
	{
		plot.markLayoutDirty(true);
		plot.markChanged(true);
	}

	private static void check(int value, int min, int max) throws F1Exception
	{
		// Both bounds are inclusive. The check throws before any field changes, so a refused value
		// leaves the view untouched.
		if (value < min || value > max)
			ObjConst.throwInvalidArgument();
	}

	/** Pie and doughnut charts (and pie of pie) have no axes, so no walls, floor or right angles. */
	private boolean hasAxes()
	{
		short type = plot.context.getChartType();
		// Types 6, 7 and 10 are the axis-less ones; every other type counts as having axes.
		return type != 6 && type != 7 && type != 10;
	}

	public int getDepthRatio()
	{
		return view().depthRatio;
	}

	public int getElevation()
	{
		return view().elevation;
	}

	public int getHeightRatio()
	{
		return view().heightRatio;
	}

	public int getPerspective()
	{
		return view().distance;
	}

	public int getRotation()
	{
		return view().rotation;
	}

	public int getZGapRatio()
	{
		return view().zGapRatio;
	}

	public boolean isAutoScaled()
	{
		return view().autoScaling;
	}

	public boolean isClustered()
	{
		return view().clustered;
	}

	public boolean isRightAngleAxes()
	{
		// The view stores the inverse: right angle axes mean no perspective.
		return !view().perspective;
	}

	public void setAutoScaled(boolean auto)
	{
		view().autoScaling = auto;
		changed();
	}

	public void setClustered(boolean clustered)
	{
		view().clustered = clustered;
		changed();
	}

	public void setDepthRatio(int ratio) throws F1Exception
	{
		check(ratio, 20, 2000);
		view().depthRatio = ratio;
		changed();
	}

	public void setElevation(int elevation) throws F1Exception
	{
		check(elevation, -90, 90);
		view().elevation = elevation;
		changed();
	}

	public void setHeightRatio(int ratio) throws F1Exception
	{
		check(ratio, 5, 500);
		view().heightRatio = ratio;
		changed();
	}

	public void setWallFormat(Format format) throws F1Exception
	{
		// If setFormat throws, changed is skipped and no relayout is asked for.
		plot.walls.setFormat(format);
		changed();
	}

	public void setPerspective(int distance) throws F1Exception
	{
		check(distance, 0, 100);
		view().distance = distance;
		changed();
	}

	public void setRotation(int rotation) throws F1Exception
	{
		// Both 0 and 360 are accepted.
		check(rotation, 0, 360);
		view().rotation = rotation;
		changed();
	}

	public void setRightAngleAxes(boolean rightAngle)
	{
		view().perspective = !rightAngle;
		changed();
	}

	public void setZGapRatio(int ratio) throws F1Exception
	{
		check(ratio, 0, 500);
		view().zGapRatio = ratio;
		changed();
	}

	public void resetView()
	{
		view().reset();
		changed();
	}

	public boolean hasWalls()
	{
		return plot.is3D() && hasAxes();
	}

	public boolean hasFloor()
	{
		return plot.is3D() && hasAxes();
	}

	public boolean isRightAngleAllowed()
	{
		return hasAxes();
	}

	public boolean isAutoScalingAllowed()
	{
		// Auto scaling also needs right angle axes, so it is refused while perspective is on.
		return hasAxes() && isRightAngleAxes();
	}
}
