/*
 * The operations every chart item offers: reset, colours, clipping, getting and setting its
 * format, name, kind and model reference, creating a region view, and checks for detachment and
 * resizing.
 */
package com.f1j.chart;

import com.quavivan.paint.Rgn;
import com.quavivan.util.F1Exception;

public interface ChartItem
{

	
	public abstract void reset();

	
	public abstract void setColors(int[] is);

	
	public abstract void clip(Rgn rgn);

	
	public abstract Format getFormat()
	throws F1Exception;

	
	public abstract Object getModelRef();

	
	public abstract String getName();

	
	public abstract short getKind();

	
	public abstract ChartRegion createView(ChartMouseTool chartmousetool);

	
	public abstract boolean isDetached();

	
	public abstract boolean canResize();

	
	public abstract void setFormat(Format rz)
	throws F1Exception;
}
