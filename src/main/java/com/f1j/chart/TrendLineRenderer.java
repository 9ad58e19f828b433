package com.f1j.chart;

import com.quavivan.util.FormatBuffer;
import com.quavivan.util.Obj;
import com.quavivan.util.SortedArray;

/**
 * One entry of the legend (a series, a point or a trend line) and the label text it shows:
 * subclasses give the range of series/points it stands for, its key, line and area formats and
 * its text. The entry may have a text format of its own (else it shows the legend's) and keeps
 * the palette color reference; its laid-out text is cached until invalidated.
 */
public abstract class TrendLineRenderer extends Obj {
	public boolean visible = true;
	protected final XAxisModel legend;
	/**
	 * Final: copyFrom and clear change it in place.
	 */
	private final FormatAttributes colorRef = new FormatAttributes();
	private SeriesOptions textFormat;
	private String cachedText;
	private boolean attached = true;

	TrendLineRenderer(XAxisModel legend) {
		this.legend = legend;
	}

	public abstract int getStart();

	public abstract int getEnd();

	public abstract int getCount();

	public abstract int getIndex();

	public abstract boolean hasData();

	public abstract boolean isVisible();

	public abstract boolean isAutoScale();

	public abstract AreaFormat getFormat();

	public abstract ChartKey getKey();

	public abstract LineSettings getStyle();

	public abstract FormatBuffer formatTo(FormatBuffer buffer);

	/**
	 * A deleted legend entry is hidden; it stays in the list so it can be shown again.
	 */
	public boolean isHidden() {
		return !this.visible;
	}

	public FormatAttributes getColorRef() {
		return this.colorRef;
	}

	/**
	 * The entry's own text format, made on first use; without one the entry shows the legend's.
	 */
	public SeriesOptions getTextFormat() {
		if (this.textFormat == null) {
			// Starts as a copy of the legend's format, so a first change alters only what the
			// dialog sets.
			this.textFormat = new SeriesOptions(this.legend.context);
			this.textFormat.copyFrom(this.legend);
		}
		return this.textFormat;
	}

	public boolean hasTextFormat() {
		return this.textFormat != null;
	}

	/**
	 * Takes the font the dialog set in format; with automatic set the entry follows the legend
	 * font again.
	 */
	public void applyFont(ChartSeriesFormat format, boolean automatic) {
		if (automatic) {
			// Dropping the own format makes hasTextFormat false, and the entry shows the legend's
			// format again.
			this.textFormat = null;
		} else {
			getTextFormat().applyFormat(format);
		}
		invalidateLayout();
	}

	public void copyFrom(TrendLineRenderer other) {
		this.visible = other.visible;
		this.colorRef.copyFrom(other.colorRef);
		if (other.textFormat == null) {
			this.textFormat = null;
		} else {
			// getTextFormat first makes a copy of the legend's format, which other's format then
			// overwrites.
			getTextFormat().copyFrom(other.textFormat);
		}
		invalidateLayout();
	}

	/**
	 * Adds the font of the entry to the chart's font list.
	 */
	public void copyState(SortedArray list) {
		if (this.textFormat != null) {
			// Only an entry with its own format adds a font; the others use the legend's.
			this.textFormat.collectValues(list);
		}
	}

	public String getText() {
		// Text is built once and kept until invalidateLayout. Any change that affects formatTo
		// must call it.
		if (this.cachedText == null) {
			FormatBuffer buffer = new FormatBuffer();
			formatTo(buffer);
			this.cachedText = buffer.toString();
		}
		return this.cachedText;
	}

	public void invalidateLayout() {
		this.cachedText = null;
	}

	/**
	 * Back to a visible entry with the legend font.
	 */
	public void reset() {
		this.visible = true;
		this.textFormat = null;
		invalidateLayout();
	}

	/**
	 * Forgets the color and font the user gave the entry.
	 */
	public void clear() {
		// Unlike reset, this keeps the entry's visibility.
		this.colorRef.setDefined(false);
		this.textFormat = null;
		invalidateLayout();
	}

	public void detach() {
		// Nothing in this class attaches an entry again.
		this.attached = false;
		invalidateLayout();
	}

	public boolean isAttached() {
		return this.attached;
	}
}
