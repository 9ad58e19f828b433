package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBuffer;

/**
 * The view of the chart title: it sizes itself to the title text (draw), is placed at the top
 * of the chart, centred (layoutSelf), paints its frame and text and takes the hits on it. The
 * plot is laid out below it.
 */
public class AxisY extends ChartObject
{
	/** Room between the title frame and the text, in pixels; set when the title is measured. */
	public int padding;

	private final ChartState state = new ChartState();

	AxisY(ChartModel2 chart)
	{
		super(chart);
	}

	ChartTitle getModel()
	{
		return host.getHost().getTitle();
	}

	/** The title is shown when the chart has a title with a text and the chart is on. */
	boolean isActive()
	{
		ChartTitle title = getModel();
		return title != null && title.hasText() && host.enabled;
	}

	/** The title text: the chart's title cell. */
	FormatBuffer getText()
	{
		// Without a title cell, the shared buffer is returned without formatting.
		FormatBuffer buffer = host.getFormatBuffer();
		ChartDataSource source = host.getDataSource();
		if (source != null && source.getTitleCell() != null)
			source.getTitleCell().formatTo(buffer, host.getHost().getGroup());
		return buffer;
	}

	/** Measures the title: its size is that of the text plus the padding on each side. */
	void draw(Painter g)
	{
		state.copyFrom(getModel());
		host.applyState(g, state);
		padding = host.yUnit36;
		FormatBuffer text = getText();
		HitRect size = host.newHitRect();
		// The text wraps within the margins and is capped at a third of the chart's height.
		int maxWidth = host.width - host.marginLeft - host.marginRight;
		host.drawCellText(g, state, size, text, maxWidth, host.height / 3, -1, false, true);
		width = size.width + padding * 2;
		height = size.height + padding * 2;
		// Pairs with newHitRect above.
		host.releaseHitRect();
	}

	/** Centres the title at the top of the chart, below the margin. */
	public void applyAutoLayout(LayoutBounds fInfo)
	{
		x = host.x + (host.width - width) / 2;
		y = host.y + host.marginTop;
	}

	void clearLayout()
	{
		set(0, 0, 0, 0);
	}

	int bottom()
	{
		return getBottom();
	}

	void processInput(Painter g, ChartRenderContext ctx)
	{
		if (!isActive() || isEmpty())
			return;
		if (g == null)
		{
			if (ctx.isHitTest())
				handleHit(ctx);
			return;
		}
		paintContent(g, this);
		host.applyState(g, state);
		// The shrink to the text area is undone right after drawing, because this rect is also the
		// hit area.
		inflate(-padding, -padding);
		host.drawText(g, getText(), this, state.getCellFormat());
		inflate(padding, padding);
	}

	public void computeSize(Painter g, Offset size)
	{
		// Reports the padding as the inset on both axes.
		size.horizontal = padding;
		size.vertical = padding;
	}

	protected ChartState getFontInfo()
	{
		return state;
	}

	protected ChartPalette getPalette()
	{
		return state;
	}

	protected LayoutBounds getLayoutBounds()
	{
		return host.getState().getLayout().getBounds(ChartLayout.TITLE);
	}

	public short getKind()
	{
		return 7;
	}

	public Format getFormat() throws F1Exception
	{
		return getModel().getFormat();
	}

	public void setFormat(Format format) throws F1Exception
	{
		getModel().setFormat(format);
	}

	public Object getModelRef()
	{
		return getModel();
	}

	public String getName()
	{
		return host.getString(1073741835);
	}

	/** The title is dragged to a place of its own by the chart's mouse tool. */
	public boolean isDetached()
	{
		return true;
	}
}
