package com.f1j.chart;

import com.f1j.math.MathUtil;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;

public class PieLabelLayout extends Obj
{
	//~ Instance fields ----------------------------------------------------------------------------

	private boolean  autoSpread;
	PieLayout        chartModel;
	public double    sliceAngleTotal;
	public HitRect   labelArea;
	public int       leftCount;
	public int       rightCount;
	public int       topCount;
	public int       bottomCount;

	//~ Constructors -------------------------------------------------------------------------------

	public PieLabelLayout(PieLayout newModel)
	{
		this(newModel, true);
	}

	public PieLabelLayout(PieLayout newModel, boolean autoSpread)
	{
		chartModel    = newModel;
		labelArea     = new HitRect();
		leftCount     = 0;
		rightCount    = 0;
		topCount      = 0;
		bottomCount   = 0;
		this.autoSpread = autoSpread;
	}

	//~ Methods ------------------------------------------------------------------------------------

	public void layoutLabels()
	{
		layoutLabels(false);
	}

	/**
	 * Lay out labels along the outside of the pie.
	 */
	public void layoutLabels(boolean firstBounds)
	{
		PieLabelItem f_low_bottom = null;
		PieLabelItem l_bottom  = null;
		PieLabelItem f_bottom  = null;
		PieLabelItem l_low_bottom = null;
		PieLabelItem l_follow = null;
		PieLabelItem f_follow = null;
		PieLabelItem l_high_bottom = null;
		PieLabelItem f_high_bottom = null;
		PieLabelItem sameKind = null;
		double          angle = 360;

		// Selects the candidate label with the smallest angle.
		for(int i = 0;i< chartModel.getSize();i++)
		{
			PieLabelItem label = (PieLabelItem)chartModel.getItem(i);
			if(isSpreadCandidate(label, i) && label.prev!=null)
			{
				double labelAngle=label.getAngle();
				if(labelAngle<angle)
				{
					angle = labelAngle;
					sameKind=label;
				}
			}
		}

		if(sameKind!=null)
		{

		PieLabelItem item = sameKind;
		// A single pass around the ring from the head finds the first label past each quadrant
		// boundary and its predecessor. Each slot is filled only once, by the first match.
		do
		{
			if(item.getAngle()>=0 && f_low_bottom==null && angle<90)
			{
				f_low_bottom=item;
				if(item.prev.getAngle()<0 && f_follow==null && angle<0)
					f_follow=item.prev;
			}
			else if(item.getAngle()>=90 && l_low_bottom==null && angle<180)
			{
				l_low_bottom=item;
				if(item.prev.getAngle()<90 && l_high_bottom==null && angle<90)
					l_high_bottom=item.prev;
			}
			else if(item.getAngle()>=180 && f_high_bottom==null)
			{
				f_high_bottom=item;
				if(item.prev.getAngle()<180 && f_bottom==null && angle<180)
					f_bottom=item.prev;
			}
			else if(item.getAngle()>=-90 && l_follow==null)
			{
				if(angle<0)
					l_follow=item;
				if(item.prev.getAngle()<270 && l_bottom==null)
					l_bottom=item.prev;
			}
			else if(item.getAngle()<=180 && item.getAngle()>=90 && f_bottom==null)
			{
				f_bottom=item;
			}
			item=item.next;
		}while(item != sameKind);

		// On the first bounds pass the last label becomes the end of the upper run when its angle
		// is positive.
		if (firstBounds)
		{
			sameKind=(PieLabelItem)chartModel.getItem(chartModel.getSize()-1);
			if(sameKind.getAngle()>0)
				l_high_bottom=sameKind;
		}
		// Only the two upper runs are spread on the first bounds pass. The lower runs follow on
		// later passes.
		spreadRun(l_follow, f_follow, true, true);
		spreadRun(l_high_bottom, f_low_bottom, false, true);
		if(!firstBounds)
		{
			spreadRun(l_low_bottom, f_bottom, false, false);
			spreadRun(l_bottom, f_high_bottom, true, false);
		}
		}
	}

	/**
	 * Lay out the active labels within the given area, shrinking them if they do not fit.
	 */
	public void layoutLabelsWithBounds(HitRect area, Painter g)
	{
		PieLabelItem l_follow = null;
		PieLabelItem f_follow = null;
		PieLabelItem l_l_bottom = null;
		PieLabelItem f_bottom = null;
		PieLabelItem sameKind = null;
		double angle = 360;

		for(int i = 0;i< chartModel.getSize();i++)
		{
			PieLabelItem label=(PieLabelItem)chartModel.getItem(i);
			if(label.isActive() && label.prev!=null)
			{
				double labelAngle = label.getAngle();
				if(labelAngle<angle)
				{
					angle = labelAngle;
					sameKind=label;
				}
			}
		}

		if(sameKind!=null)
		{
			PieLabelItem item = sameKind;
			do
			{
				if(item.getAngle()>=90 && l_l_bottom ==null && angle<180)
				{
					l_l_bottom =item;
					if(item.prev.getAngle()<90 && f_bottom==null && angle<90 )
						f_bottom = item.prev;
				}
				else if(item.getAngle()>=-90 && l_follow==null)
				{
					if(angle<0)
						l_follow=item;
					if(item.prev.getAngle()<270 && f_follow==null)
						f_follow = item.prev;
				}
				item=item.next;
			}
			while (item != sameKind);

			// With no label past -90 degrees, the upper run starts after the tail of the lower
			// run.
			if(l_follow == null && f_follow != null)
			{
				l_follow = f_follow.next;
			}

			short f_top;
			short f_bottom0;
			boolean resized = false;
			// The loop repeats while either run fails its check and shrinking the labels still
			// succeeds. It ends as soon as tryFitLabels reports failure, so it cannot spin
			// forever.
			for(f_top=1,f_bottom0=1;f_top!=0||f_bottom0!=0;)
			{
				f_top=checkRun(l_follow, f_bottom, true, area);
				f_bottom0=checkRun(f_follow, l_l_bottom, false, area);
				if(f_top!=0|| f_bottom0!=0)
				{
					if(!tryFitLabels(g))
						break;
					resized = true;
				}
			}
			// Labels that changed size need a fresh layout before they are placed.
			if(resized)
				chartModel.refreshLayout();
			try
			{
				// The last check results pick the strategy. 0 places the run, 1 hides labels, 2
				// drops labels that overflow the cross axis.
				applyRun(f_top, l_follow, f_bottom, true, area);
				applyRun(f_bottom0, f_follow, l_l_bottom, false, area);
			}
			catch(Exception e)
			{
				// placement failures are ignored
			}
		}
	}

	public void attachLabel(PieLabelItem item, int itemIndex, boolean attach)
	{
		attachLabel(item, itemIndex, attach, true);
	}

	// Links a single pie label with its nearest qualifying neighbors
	public void attachLabel(PieLabelItem item, int itemIndex, boolean attach, boolean nonSpreadables)
	{
		if(attach)
		{
			item.next = null;
			item.prev = null;
		}
		else
		{
			// A single label has no neighbour, so its links are left as they are.
			if(chartModel.getSize()>1)
			{
				PieLabelItem n_point;
				PieLabelItem p_point;
				// The forward scan stops at the slot just before the item, so the item never links
				// to itself. With 5 labels and item 0 the scan covers 1 to 4.
				int max = (itemIndex==0 ? chartModel.getSize()-1 : itemIndex-1);
				int nextIndex = (itemIndex==chartModel.getSize()-1 ? 0 : itemIndex+1);
				while(true)
				{
					n_point = (PieLabelItem)chartModel.getItem(nextIndex);
					if (nonSpreadables ? isSpreadCandidate(n_point, nextIndex) : n_point.isActive())
					{
						item.next = n_point;
						break;
					}
					if(nextIndex==max)
						break;
					nextIndex=(nextIndex==chartModel.getSize()-1?0:nextIndex+1);
				}
				// The backward scan mirrors the forward one and stops at the slot just after the
				// item.
				max = (itemIndex==chartModel.getSize()-1 ? 0 : itemIndex+1);
				nextIndex = (itemIndex==0 ? chartModel.getSize()-1 : itemIndex-1);
				while(true)
				{
					p_point = (PieLabelItem)chartModel.getItem(nextIndex);
					if (nonSpreadables ? isSpreadCandidate(p_point, nextIndex) : p_point.isActive())
					{
						item.prev = p_point;
						// The method returns from here, so no code may be added after this loop
						// and expected to run.
						return;
					}
					if(nextIndex==max)
						return;
					nextIndex=(nextIndex==0?chartModel.getSize()-1:nextIndex-1);
				}
			}
		}
	}

	public int getLabelCount()
	{
		return chartModel.getSize();
	}

	/**
	 * Returns the number of points.
	 */
	public int getPointCount()
	{
		return chartModel.getPointCount();
	}

	/**
	 * Returns the middle angle of the slice of the specified label.
	 * @param itemIndex index of the label
	 */
	public double sliceAngle(int itemIndex)
	{
		double curStart = chartModel.getStartAngle();
		double size = 0;
		double sliceAngle = 0;
		int i;
		int count = getLabelCount();
		PointValues point;
		PointList points = chartModel.getPoints(autoSpread);

		for(i=0;i<count;i++)
		{
			point = points.getPoint(i);
			size = point.getFirst();
			// Each slice covers its share of 360 degrees. A value of 25 out of a total of 100
			// gives 90 degrees, and the result is the middle of the slice, start plus 45. A zero
			// total divides by zero.
			sliceAngle = 360 * (size / sliceAngleTotal);
			if(i == itemIndex)
				break;
			curStart += sliceAngle;
		}
		return curStart + sliceAngle / 2;
	}

	/**
	 * Recomputes the total of the slice values.
	 */
	public void setAutoSpread(boolean spread)
	{
		SeriesSettings series = chartModel.settings;

		sliceAngleTotal = series.computeSliceTotal(spread);
	}

	/**
	 * Whether the slice total is positive.
	 */
	public boolean isAutoSpread()
	{
		// A total of zero or less means no slice has a positive share.
		return sliceAngleTotal > 0;
	}

	// Draws the active labels.
	public void drawLabels(Painter g)
	{
		drawLabels(g, false);
	}

	public void drawLabels(Painter g, boolean noHints)
	{
		int count = getLabelCount();
		PieLabelItem label;

		for(int i=0;i<count;i++)
		{
			label = (PieLabelItem)chartModel.getItem(i);
			if(label.isActive())
			{
				label.draw(g, !noHints);
			}
		}
	}

	/**
	 * Attempt to shift one run of labels out of the way.
	 *
	 * @param start   the head of the run to be adjusted.
	 * @param end     the tail of the run.
	 * @param forward true to walk the run through the previous links.
	 * @param top     true to shift the run towards lower positions.
	 * @return true if every shifted label stays placeable
	 */
	private boolean shiftRun(PieLabelItem start, PieLabelItem end, boolean forward, boolean top)
	{
		// A run of one label needs no shift.
		if(start==end)
			return true;
		if(!chartModel.layoutBounds.isPlaceable(start))
			return false;
		PieLabelItem item=forward?start.prev:start.next;
		int total;
		// The shift clears the overlap plus a one-unit gap. Toward the top it is negative, so the
		// labels move to lower positions.
		if(top)
			total = -(Math.abs(item.mainEnd() - start.mainStart) + 1);
		else
			total = Math.abs(item.mainStart - start.mainEnd()) + 1;
		for(; item!=end ; item=forward?item.prev:item.next)
		{
			item.mainStart = item.mainStart + total;
			if(!chartModel.layoutBounds.isPlaceable(item))
				return false;
		}
		// The end label is shifted separately because the loop stops before it.
		end.mainStart = end.mainStart + total;
		if(!chartModel.layoutBounds.isPlaceable(end))
			return false;
		return true;
	}

	/**
	 * Resolve overlaps within one run of labels, keep the run inside the area,
	 * set the cross position of each label and then place the labels.
	 *
	 * @param start   the head of the run to be adjusted.
	 * @param end     the tail of the run.
	 * @param forward true to walk the run through the next links.
	 * @param area    the area the labels have to fit into.
	 */
	private void placeRun(PieLabelItem start, PieLabelItem end, boolean forward, HitRect area)
	{
		PieLabelItem item;
		int total;
		PieLabelItem next;
		PieLabelItem f_item;
		// f_item is the label just past the tail and bounds the walks that push the run forward.
		f_item = (forward?end.next:end.prev);
		for(item=start; item!=end; item= (forward?item.next:item.prev))
		{
			next = (forward?item.next:item.prev);
			// Labels closer than one unit count as overlapping. total is the distance needed to
			// leave a one-unit gap.
			if(item.mainEnd() >= next.mainStart - 1)
			{
				total=item.mainEnd() - next.mainStart + 1;
				if(fitsBetween(start, end, item, total, area))
				{
					// Shift the tail of the run forward.
					PieLabelItem nf_item;
					// Each push moves only the next label. It stops at the first label that
					// already clears its successor.
					for(PieLabelItem shifted=next; shifted!=f_item; shifted=nf_item)
					{
						shifted.mainStart = shifted.mainStart + total;
						nf_item=(forward?shifted.next:shifted.prev);
						if(shifted.mainEnd()<=nf_item.mainStart-1)
							break;
						total=shifted.mainEnd() - nf_item.mainStart + 1;
					}
					continue;
				}
				// Shift the head of the run back.
				PieLabelItem stop=(forward?start.prev:start.next);
				PieLabelItem prev;
				for(PieLabelItem shifted=item; shifted!=stop; shifted=prev)
				{
					shifted.mainStart = shifted.mainStart-total;
					prev=(forward?shifted.prev:shifted.next);
					if(shifted.mainStart>=prev.mainEnd()+1)
						break;
					total=prev.mainEnd() - shifted.mainStart + 1;
				}
			}
		}
		// The tail is pulled back inside the area, and the pull carries on backward while
		// neighbours collide.
		if(end.mainEnd() >= area.mainEnd() - 1)
		{
			PieLabelItem stop=(forward?start.prev:start.next);
			total=end.mainEnd() - area.mainEnd() + 1;
			PieLabelItem prev;
			for(item=end; item!=stop; item=prev)
			{
				item.mainStart = item.mainStart - total;
				prev=(forward?item.prev:item.next);
				if(item.mainStart>=prev.mainEnd()+1)
					break;
				total=prev.mainEnd() - item.mainStart + 1;
			}
		}
		// The head is pushed inside the area, and the push carries forward the same way.
		if(start.mainStart <= area.mainStart + 1)
		{
			total = area.mainStart - start.mainStart + 1;
			PieLabelItem nf_item;
			for(item=start; item!=f_item; item=nf_item)
			{
				item.mainStart = item.mainStart + total;
				nf_item=(forward?item.next:item.prev);
				if(item.mainEnd()<=nf_item.mainStart-1)
					break;
				total=item.mainEnd() - nf_item.mainStart + 1;
			}
		}
		// Labels sit just outside labelArea, separated by the gap. Backward runs are aligned by
		// their far edge.
		int f_dest = (forward?labelArea.crossEnd()+chartModel.layoutBounds.gap:labelArea.crossStart-chartModel.layoutBounds.gap);
		for(item=start; item!=f_item; item=(forward?item.next:item.prev))
		{
			item.crossStart = (forward?f_dest:f_dest-item.extent);
		}
		adjustRun(start, end, forward, area);
	}

	/**
	 * Check whether one run of labels fits into the area.
	 * @param start   the head of the run.
	 * @param end     the tail of the run.
	 * @param forward true to walk the run through the next links.
	 * @param area    the area the labels have to fit into.
	 * @return
	 * <br>0 - labels are okay
	 * <br>1 - remove labels
	 * <br>2 - shift labels along grid
	 */
	private short checkRun(PieLabelItem start, PieLabelItem end, boolean forward, HitRect area)
	{
		PieLabelItem item;
		PieLabelItem f_item;
		if(start == null || end == null)
			return 0;
		// A negative extent of the area is reported as a cross-axis failure (2), ahead of the
		// height check.
		if(area.extent < 0)
			return 2;
		if(area.weight < 0)
			return 1;
		item=start;
		f_item = (forward?end.next:end.prev);

		int f_dest = (forward?labelArea.crossEnd()+chartModel.layoutBounds.gap:labelArea.crossStart-chartModel.layoutBounds.gap);
		// A negative destination is a cross-axis failure.
		if(f_dest<0)
			return 2;
		while(item!=f_item)
		{
			if((forward&&(f_dest+item.extent > area.crossEnd())) ||
					(!forward&&(f_dest-item.extent < area.crossStart)))
			{
				return 2;
			}
			item=(forward?item.next:item.prev);
		}
		item=start;
		// Start summing the label height
		// with the gap that separates two labels.
		int total = 0;
		while(item!=f_item)
		{
			// Each label takes its weight plus a one-unit gap. Three labels of weight 10 need 33.
			total=total+item.weight+1;
			item=(forward?item.next:item.prev);
		}
		if(total > area.mainEnd() - area.mainStart)
			return 1;

		return 0;
	}

	private void applyRun(short t_stc, PieLabelItem start, PieLabelItem end, boolean forward, HitRect area)  throws F1Exception
	{
		PieLabelItem item;
		PieLabelItem f_item;
		int dest;

		if(start == null || end == null)
			return;
		f_item = (forward?end.next:end.prev);
		if(area.extent < 0 || area.weight < 0)
		{
			item=start;
			while(item!=f_item)
			{
				item.shape.getStyle().setStyle(0);
				item=(forward?item.next:item.prev);
			}
			return;
		}
		boolean done = false;
		while(!done)
		{
			switch(t_stc)
			{
			case 0:
				placeRun(start, end, forward, area);
				done=true;
				break;
			case 1:
				// The label with the smallest point distance is hidden and unlinked from the ring,
				// and the run is checked again. It repeats until the run fits or a single label
				// remains.
				while(t_stc==1) { // hide the label with the smallest distance
					item=start;
					PieLabelItem helper = (forward?start.next:start.prev);
					double f_distance=((PieSliceData)item.data).point.getDistance();

					while(helper!=f_item)
					{
						double distance=((PieSliceData)helper.data).point.getDistance();
						if(distance<f_distance)
						{
							f_distance=distance;
							item=helper;
						}
						helper=(forward?helper.next:helper.prev);
					}
					item.shape.getStyle().setStyle(0);
					// A run of one label cannot be unlinked, so the method stops once that label
					// is hidden.
					if(start==end)
						return;
					item.next.prev = item.prev;
					item.prev.next = item.next;
					if(item==start)
					{
						start=(forward?item.next:item.prev);
					}
					if(item==end)
					{
						end=(forward?item.prev:item.next);
					}
					t_stc=checkRun(start, end, forward, area);
				}
				break;
			case 2:
				if(forward)
					dest=(labelArea.crossEnd()+chartModel.layoutBounds.gap);

				else
					dest=(labelArea.crossStart-chartModel.layoutBounds.gap);
				item=start;
				while(item!=f_item)
				{
					if(dest<0 ||
							(forward&&(dest+item.extent > area.crossEnd())) ||
							(!forward&&(dest-item.extent < area.crossStart)))
					{
						item.shape.getStyle().setStyle(0);
						if(start==end)
							return;
						item.next.prev = item.prev;
						item.prev.next = item.next;
						if(item==start)
						{
							start=(forward?item.next:item.prev);
						}
						if(item==end)
						{
							end=(forward?item.prev:item.next);
						}
					}
					item=(forward?item.next:item.prev);
					// The check result is refreshed after every label. The outer loop repeats with
					// the new strategy once this pass ends.
					t_stc=checkRun(start, end, forward, area);
				}
				break;
			}
		}
	}

	// Places the labels of the run, grouping labels that share the same group position:
	private void adjustRun(PieLabelItem start, PieLabelItem end, boolean forward, HitRect area)
	{
		PieLabelItem l_item;
		PieLabelItem f_item;
		PieLabelItem item;
		PieLabelItem f_break;
		PieLabelItem item1;
		boolean sw;
		item=start;
		item1=(forward?end.next:end.prev);
		while(item!=item1)
		{
			// Labels are split by comparing their group Y with rightCount. On one side the last
			// label of a same-group sequence is placed first, on the other side the first one.
			sw = (item.getGroupY()<=rightCount?true:false);
			boolean slided=false;
			if(sw)
			{
				l_item = null;
				f_item = (forward?item.next:item.prev);
				// Consecutive labels with equal group X and Y form one group.
				while(item.getGroupX() == f_item.getGroupX()&&item.getGroupY()==f_item.getGroupY())
				{
					l_item=f_item;
					f_item=(forward?f_item.next:f_item.prev);
				}
				if(l_item!=null)
				{
					// The last label within a group is placed first.
					l_item.place(forward, area.mainStart, area.mainEnd(), null);
					while(item!=l_item)
					{
						item.place(forward, area.mainStart, area.mainEnd(), l_item.group);
						item=(forward?item.next:item.prev);
						slided=true;
					}
					item=(forward?item.next:item.prev);
				}
			}
			else
			{
				l_item=null;
				f_item=(forward?item.next:item.prev);
				while(item.getGroupX()==f_item.getGroupX()&&item.getGroupY()==f_item.getGroupY())
				{
					l_item=f_item;
					f_item=(forward?f_item.next:f_item.prev);
				}
				if(l_item!=null)
				{
					// The first label within a group.
					item.place(forward, area.mainStart, area.mainEnd(), null);
					f_break=item;
					item=(forward?item.next:item.prev);
					f_item=(forward?l_item.next:l_item.prev);

					while(item!=f_item)
					{
						item.place(forward, area.mainStart, area.mainEnd(), f_break.group);
						item=(forward?item.next:item.prev);
						slided=true;
					}
				}
			}
			// A label that is not part of a group is placed on its own.
			if(!slided)
			{
				item.place(forward, area.mainStart, area.mainEnd(), null);
				item=(forward?item.next:item.prev);
			}
		}
	}

	/**
	 * Decide whether an overlap of the given size is resolved by pushing
	 * the rest of the run forward rather than pulling the run back.
	 *
	 * @param mid0  the head of the run.
	 * @param mid1  the tail of the run.
	 * @param actualTotal  the overlapping label whose angle is tested.
	 * @return true to push the rest of the run forward
	 */
	private boolean fitsBetween(PieLabelItem mid0, PieLabelItem mid1, PieLabelItem actualTotal, int wid, HitRect area)
	{
		// In the lower half an overlap is pushed forward only if pulling the head back would cross
		// the area start. Otherwise it is pushed only if the tail still fits.
		if(ChartGeometry.isLowerHalf(actualTotal.getAngle()))
		{
			if(mid0.mainStart-wid<area.mainStart)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			if(mid1.mainEnd()+wid<=area.mainEnd())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Spread a strip of labels near the vertical middle of the pie.
	 *
	 * @param top This strip of labels is near the top rather than the bottom.
	 */
	private void spreadRun(PieLabelItem start_run, PieLabelItem end_run, boolean top, boolean left)
	{
		if(start_run==null || end_run==null)
			return;
		boolean due=false;
		PieLabelItem item=start_run;
		// due is set when top and left agree. It decides whether the stripe is walked by next or
		// by prev links.
		due = (top&&left) || (!top&&!left);

		do
		// loop along the stripe
		{
			if(item==(due?end_run.next:end_run.prev))
			{
				// When the walk reaches the end, a lone adjacent kind 9 head is tried once against
				// labelArea and detached again if it cannot be placed.
				if(((top&&!left) || (!top&&left)) && start_run.getKind()==9 && start_run.isAdjacent(start_run.next))
				{
					start_run.attachTo(labelArea, left);
					if(start_run.isAdjacent(start_run.prev))
					{
						start_run.mainStart += (left?start_run.prev.mainEnd()-start_run.mainStart+1:-(start_run.mainEnd()-start_run.prev.mainStart+1));
					}
					start_run.orient(left);
					if(chartModel.layoutBounds.isPlaceable(start_run))
					{
						start_run.setFixed(false);
						return;
					}
					start_run.detachFrom(labelArea);
				}
				return;
			}
			PieLabelItem break_item = item;
			PieLabelItem strip = null;
			// Collect multiple labels spreadable in succession
			// into an extended strip.
			while( item.getKind()==9 && item!=end_run &&
					(item.isAdjacent(item.next)||item.isAdjacent(item.prev)) )
			{
				item.attachTo(labelArea, left);
				item.orient(left);
				PieLabelItem helper;
				helper=(due?item.next:item.prev);
				if(!helper.isAdjacent(helper.prev) &&
						!helper.isAdjacent(helper.next))
				{
					break;
				}
				strip=helper;
				item=helper;
			}
			if(item==end_run && end_run.getKind()==9 &&
					(end_run.isAdjacent(end_run.prev)||end_run.isAdjacent(end_run.next)))
			{
				strip=end_run;
			}

			/* Attach the strip to the neighbouring label along the grid. */
			if(strip!=null)
			{
				strip.attachTo(labelArea, left);
				HitRect f_item = (due?strip.next:strip.prev);
				if(strip.isAdjacent(f_item))
				{
					// The strip is moved by the overlap plus one unit, away from its neighbour.
					strip.mainStart +=  (top?-(strip.mainEnd()-f_item.mainStart+1):f_item.mainEnd()-strip.mainStart+1);
					if(chartModel.layoutBounds.isPlaceable(strip))
						strip.setFixed(false);
					else
						strip.detachFrom(labelArea);
				}

				int change = 0;
				PieLabelItem helper = strip;

				while (true)
				{
					// Shifting continues back toward break_item. A failed shift detaches the whole
					// stretch.
					if(shiftRun(helper, break_item, due, top))
					{
						helper.orient(left);
						helper=(due?helper.prev:helper.next);
						change =1;

						if(helper!=(due?break_item.prev:break_item.next))
							continue;
						if(break_item.isAdjacent(helper))
						{
							if( helper.getKind()==9 )
							{
								helper=break_item;
								break_item=due?break_item.prev:break_item.next;
								break_item.attachTo(labelArea, left);
								continue;
							}
							markRun(break_item, strip, !due);
							change = 0;
						}
					}
					else
					{
						markRun(break_item, strip, !due);
					}
					// After a shift that succeeded, the run is released with setFixed(false).
					if(change!=0)
						unmarkRun(break_item, strip, !due);
					break;
				}
			}
			item=(due?item.next:item.prev);
		}while(true);
	}

	// A label qualifies for spreading when it is active, of kind 9 and its slice is not exploded.
	private boolean isSpreadCandidate(PieLabelItem label, int i)
	{
		// A label is a candidate only when it is active, of kind 9, and its slice is not exploded
		// (the label of an exploded slice moves out with it).
		if(label.isActive() && label.getKind() == 9)
		{
			if(chartModel.getDataPoint(i).getExplosion() <= 0)
				return true;
		}
		return false;
	}

	// Try to shrink the labels to get the pie labels to fit.
	private boolean tryFitLabels(Painter g)
	{
		PieLabelItem label = (PieLabelItem)chartModel.getItem(0);

		boolean fit_succeeded = false;
		// Sizes are reduced only when the format of the first label is enabled.
		if(label.shape.getStyle().isEnabled())
		{
			fit_succeeded = fitLabelSizes();
		}
		if(fit_succeeded)
		{
			// The labels are redrawn without hints so their new sizes are measured.
			drawLabels(g, true);
		}
		return fit_succeeded;
	}

	/**
	 * Detach a run of labels from the label area.
	 *
	 * @param markedItem the first label of the run.
	 * @param marked     the label whose neighbour ends the run.
	 * @param direction  true to walk through the previous links.
	 */
	private void markRun(PieLabelItem markedItem, PieLabelItem marked, boolean direction)
	{
		PieLabelItem it=markedItem;
		do
		{
			it.detachFrom(labelArea);
			it=(direction?it.prev:it.next);
		}
		while(it!=(direction?marked.prev:marked.next));
	}

	private void unmarkRun(PieLabelItem start_run, PieLabelItem end_run, boolean state)
	{
		PieLabelItem item=start_run;
		do
		{
			item.setFixed(false);
			item=(state?item.prev:item.next);
		}
		while(item!=(state?end_run.prev:end_run.next));
	}

	public ChartObject getLabel(int index)
	{
		return ((PieLabelItem)chartModel.getItem(index)).text;
	}

	public int getItemCount()
	{
		return chartModel.getItemCount();
	}

	// Smallest size over all labels, or 0 if there are none.
	public int getMinLabelSize()
	{
		int count = getItemCount();
		int newSize=0;
		// With no items the minimum is 0, which roundSize turns into a value below any positive
		// limit.
		if(count<= 0)
			return 0;
		else
		{
			int serIndex;
			int minSize = Integer.MAX_VALUE;
			for(int i=0;i<count;i++)
			{
				serIndex=getLabel(i).getIndex();
				newSize=serIndex;
				minSize = Math.min(minSize, newSize);
			}
			return minSize;
		}
	}

	/**
	 * Reduces the label sizes if they stay at or above the minimum size.
	 * @return true if the sizes were reduced
	 */
	private boolean fitLabelSizes()
	{
		int minSize = getMinLabelSize();
		int minSizeLimit = chartModel.settings.getMinSize();

		int newSize = roundSize(minSize);
		// Nothing is resized unless the smallest reduced size still meets the limit. Every new
		// size is also clamped to that limit.
		if(newSize >= minSizeLimit )
		{
			ChartObject object;
			int count = getItemCount();
			for(int i=0;i < count;i++)
			{
				object = getLabel(i);
				newSize = roundSize(object.getIndex());
				newSize = Math.max(newSize, minSizeLimit);
				object.setSeriesIndex(newSize);
			}
		}
		else
			return false;
		return true;
	}

	// Size reduced by 5 and rounded.
	private int roundSize(int size)
	{
		// 23 drops to 18 and is then rounded by roundToFives.
		size -= 5;
		return MathUtil.roundToFives(size);
	}

} // class PieLabelLayout
