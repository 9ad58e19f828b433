package com.f1j.chart;

/**
 * How a chart is shown, as its views read it: the 3-D view taken from the plot's ThreeDSettings
 * (elevation, rotation and perspective distance as the three view angles, height and depth as
 * percentages of the width, the gap between series rows, automatic scaling, perspective, series
 * in rows of their own unless clustered), and the display switches: drawing on, frame shown,
 * only the plot shown, detailed hit testing, painting suppressed, stacks laid out by the chart or
 * natively, points moved singly.
 */
public class ChartOptions {
	private final ChartContext2 chart;
	/**
	 * Drawing, the frame, detailed hit testing and chart stack layout are on by default; the
	 * others are off.
	 */
	private boolean drawingEnabled = true;
	private boolean showFrame = true;
	private boolean plotOnly;
	private boolean detailed = true;
	private boolean suppressed;
	private boolean nativeLayout;
	private boolean stackLayout = true;
	private boolean pointMode;

	ChartOptions(ChartContext2 chart) {
		this.chart = chart;
	}

	private ThreeDSettings view() {
		// All 3-D values are read live from the value axis' view settings, so nothing here needs
		// updating when they change.
		return this.chart.yAxis.view3D;
	}

	public float getDepthX() {
		return view().elevation;
	}

	public float getDepthY() {
		return view().rotation;
	}

	public float getDepthZ() {
		// Without perspective the distance is reported as 0.
		return view().perspective ? view().distance : 0;
	}

	/**
	 * The depth of the plot in percent of its width.
	 */
	public int getMaxDepth() {
		return view().depthRatio;
	}

	/**
	 * The gap between the rows of series in percent.
	 */
	public int getRotationX() {
		return view().zGapRatio;
	}

	public int getScaleY() {
		return view().heightRatio;
	}

	public int getScaleZ() {
		// Gives the same value as getMaxDepth.
		return view().depthRatio;
	}

	public boolean isAutoScale() {
		return view().autoScaling;
	}

	public boolean isPerspective() {
		return view().perspective;
	}

	/**
	 * Series stand in rows one behind the other (not clustered side by side).
	 */
	public boolean isReversed() {
		return !view().clustered;
	}

	/**
	 * The palette indexes the series take in turn.
	 */
	public int[] getDefaultColors() {
		// Eight entries: the palette colors of series 0 to 7 as ChartValidator gives them.
		int[] colors = new int[8];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = ChartValidator.getPaletteColor(i, false);
		}
		return colors;
	}

	public boolean isDrawingEnabled() {
		return this.drawingEnabled;
	}

	public void setDrawingEnabled(boolean enabled) {
		this.drawingEnabled = enabled;
		// While drawing is off, isSuppressed is true whatever the suppressed flag holds.
		this.chart.markChanged(false);
	}

	public boolean isShowFrame() {
		// Showing only the plot hides the frame, whatever showFrame holds.
		return this.showFrame && !this.plotOnly;
	}

	public void setShowFrame(boolean show) {
		this.showFrame = show;
	}

	/**
	 * Only the plot is shown.
	 */
	public boolean isOptionVisible() {
		return this.plotOnly;
	}

	public void setOptionVisible(boolean plotOnly) {
		this.plotOnly = plotOnly;
		// Showing only the plot changes which parts take room, so the layout is redone.
		this.chart.markLayoutDirty();
	}

	public void setTitleVisible(boolean visible) {
		this.chart.chartTitles.setHasText(visible);
		this.chart.markLayoutDirty();
	}

	public boolean isDetailed() {
		return this.detailed;
	}

	public boolean isSuppressed() {
		return this.suppressed || !this.drawingEnabled;
	}

	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	public boolean isNativeLayout() {
		return this.nativeLayout;
	}

	public boolean isStackLayout() {
		return this.stackLayout;
	}

	public boolean isPointMode() {
		return this.pointMode;
	}

	public void setPointMode(boolean pointMode) {
		this.pointMode = pointMode;
	}

	/**
	 * True when the category and value axes are swapped, that is, the bars run horizontally
	 * (chart type 4).
	 */
	public boolean isSwapped() {
		return this.chart.getChartType() == 4;
	}
}
