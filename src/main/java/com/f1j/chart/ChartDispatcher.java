package com.f1j.chart;

import com.quavivan.paint.Painter;
import com.quavivan.util.Obj;

/**
 * Routes the events and hit tests of a chart view to the chart element registered with it,
 * while the chart is selectable. nameId is the resource id of the element's name and kind the
 * selection kind it reports; the flags are the dispatch options of the chart model.
 */
public class ChartDispatcher extends Obj {
	private ChartModel2 host;
	private int nameId;
	private short kind;
	private boolean hitTesting;
	private boolean highlighting;
	private int flags;
	private ChartElement element;

	public ChartDispatcher(ChartModel2 host, int nameId, short kind, boolean hitTesting, boolean highlighting) {
		this.host = host;
		this.nameId = nameId;
		this.kind = kind;
		this.hitTesting = hitTesting;
		this.highlighting = highlighting;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getFlags() {
		return this.flags;
	}

	public short getKind() {
		return this.kind;
	}

	public String getName() {
		return this.host.getString(this.nameId);
	}

	/**
	 * One element per dispatcher: registering another replaces the first.
	 */
	public void register(ChartElement element) {
		this.element = element;
	}

	public void clear() {
		this.element = null;
	}

	public boolean isRegistered() {
		return this.element != null;
	}

	/**
	 * An event aimed at a series is put to the registered element once, for its queries (the
	 * series and the point entry); the element handles the event itself afterwards.
	 */
	public void dispatch(ChartRenderContext ctx) {
		// Skips when nothing is registered, there is no event, or the context already records this
		// element as handling it, so the element is queried once per event.
		if (this.element == null || !ctx.hasEvent() || ctx.isHandledBy(this.element)) {
			return;
		}
		this.element.queryEvent(ctx);
	}

	/**
	 * Without a painter this is a hit test: the registered element becomes the target when the
	 * point is on it and nothing took the hit yet. With a painter the element's highlights are
	 * painted while the context shows them.
	 */
	public void paint(Painter g, ChartRenderContext ctx) {
		if (this.element == null) {
			return;
		}
		if (g == null) {
			// The first element hit keeps the target: a later dispatcher only takes it while
			// getHitItem is still null.
			if (this.hitTesting && ctx != null && ctx.isHitTest() && ctx.getHitItem() == null
					&& this.element.contains(ctx.x, ctx.y)) {
				ctx.setTarget(this.element);
			}
		} else if (this.highlighting && (ctx == null || ctx.isHighlight())) {
			this.element.paintHighlights(g);
		}
	}
}
