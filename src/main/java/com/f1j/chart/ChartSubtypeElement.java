/*
 * A chart element that takes series types 6, 7 and 10, none while frozen, and builds the matching
 * series for each. Input passes through the series, points, overlay and extras stages in that
 * order, after the frame is painted when a canvas is given. The shared ChartPainter is reset on
 * update, prepared before each draw and finished in paintOverlay.
 */
package com.f1j.chart;

import com.quavivan.paint.Painter;

class ChartSubtypeElement extends ChartElement
{
	ChartPainter painter = new ChartPainter(this);


	ChartSubtypeElement(ChartModel2 owner)
	{
		super(owner);
	}

	public boolean acceptsType(short type)
	{
		return (type == 6 || type == 7 || type == 10) && !this.isFrozen();
	}

	public SeriesNode createSeries(short type)
	{
		switch(type) {
		case 6:
			return new PieLayout(this.host);
		case 7:
			return new RadarLayout(this.host);
		case 10:
			return new PieChart(this.host);
		default:
			return null;
		}
	}

	public void processInput(Painter canvas, ChartRenderContext context)
	{
		if(canvas != null) {
			this.paintSelfFrame(canvas);
		}

		this.processSeries(canvas, context);
		this.processPoints(canvas, context);
		this.processOverlay(canvas, context);
		this.processExtras(canvas, context);
	}

	public void update()
	{
		super.update();
		this.painter.reset();
	}

	public boolean hasData()
	{
		return this.painter.hasContent();
	}

	public void draw(Painter canvas)
	{
		this.painter.prepare();
		if(this.hasData()) {
			this.paintContentDefault(canvas);
		}

	}

	public void paintOverlay(Painter canvas)
	{
		this.painter.finish();
	}

	void processExtras(Painter canvas, ChartRenderContext context)
	{
		super.processExtras(canvas, context);
		// Only at level 10: with a canvas, every slice of every series is painted; without one,
		// slice lists that need an update are refreshed from the context, unless it is tracking,
		// in which case the event is handled instead.
		if(this.refreshState()) {
			int count;
			if(canvas != null) {
				count = this.getSeriesCount();

				for(int i = 0; i < count; ++i) {
					PieChartSeries series = ((PieChart)this.getSeries(i)).getSlices();
					int size = series.getSize();

					for(int j = 0; j < size; ++j) {
						series.getSlice(j).paintSlice(canvas);
					}
				}
			} else if(!context.isTracking()) {
				count = this.getSeriesCount();

				for(int i = 0; i < count; ++i) {
					PieChartSeries series = ((PieChart)this.getSeries(i)).getSlices();
					if(series.needsUpdate()) {
						series.refreshFrom(context);
					}
				}
			} else {
				this.handleEvent(context);
			}
		}

	}

	private boolean refreshState()
	{
		return this.getLevel() == 10;
	}
}
