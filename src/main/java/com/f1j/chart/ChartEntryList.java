package com.f1j.chart;

import com.quavivan.paint.Painter;
import com.quavivan.util.Array;

/**
 * Always holds four entries; an entry's position in the list is the label kind it renders.
 * Which entry is selected follows the interaction mode of the chart host.
 */
public class ChartEntryList extends Array
{
	private ChartModel2 owner;


	ChartEntryList(ChartModel2 owner)
	{
		super(ChartLabelEntry.class);
		this.owner = owner;
		this.setSize(4, true);

		for(int i = 0; i < 4; ++i) {
			this.set(i, new ChartLabelEntry(owner));
		}

	}

	void paintAll(Painter painter)
	{
		for(int i = 0; i < this.count; ++i) {
			this.getEntry(i).layoutEntries(painter);
		}

	}

	/**
	 * The dirty flag is cleared only after every entry has been positioned.
	 */
	void refreshIfDirty(Painter painter)
	{
		if(this.owner.chartLayoutDirty) {
			this.renderEntries(painter);
			this.owner.chartLayoutDirty = false;
		}

	}

	void paintEntries(Painter painter, ChartRenderContext context)
	{
		if(painter != null) {
			this.refreshIfDirty(painter);
		}

		for(int i = 0; i < this.count; ++i) {
			this.getEntry(i).paintOrUpdate(painter, context);
		}

	}

	ChartLabelEntry getEntry(int index)
	{
		return (ChartLabelEntry)this.get(index);
	}

	/**
	 * Mode 1 selects entry 0; every other mode selects entry 3.
	 */
	ChartLabelEntry selectEntry()
	{
		ChartHost state = this.owner.getHost();
		switch(state.getInteractionMode()) {
		case 1:
			return this.getEntry(0);
		default:
			return this.getEntry(3);
		}
	}

	private void renderEntries(Painter painter)
	{
		for(int i = 0; i < this.count; ++i) {
			this.getEntry(i).positionLabel(painter);
		}

	}
}
