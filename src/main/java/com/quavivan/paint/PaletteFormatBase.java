package com.quavivan.paint;

import java.util.BitSet;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.FormatBase;
import com.quavivan.util.PropertyFormat;

/**
 * Adds palette color lookup to property formats. The provider is kept so that the palette is
 * fetched again on every call and is never cached.
 * <p>
 * A format here can describe what a whole range of cells shares: a property is touched once a
 * value was applied to it, valid while every applied value agreed, and set when both hold.
 */
public abstract class PaletteFormatBase extends PropertyFormat
{
	private PaletteProvider context;
	private BitSet touched = new BitSet();
	private BitSet agreed = new BitSet();

	public PaletteFormatBase(PaletteProvider apProvider)
	{
		super(apProvider);
		context = apProvider;
	}
	
	public final int  paletteColor(int aiPaletteIndex)
	{ return(context.getPalette().getColor(aiPaletteIndex)); }

	public final Palette getPalette()
	{ return( context.getPalette() ); }

	protected void setPropertyValid(FormatBase.EProperty property, boolean valid)
	{
		touched.set(property.getIndex());
		agreed.set(property.getIndex(), valid);
		super.setPropertyValid(property, valid);
	}

	/** makes the property valid (defined) or not */
	public void setDefined(FormatBase.EProperty property, boolean defined)
	{
		setPropertyValid(property, defined);
	}

	public boolean isDefined(FormatBase.EProperty property)
	{
		return isPropertyValid(property);
	}

	public void setUndefined(FormatBase.EProperty property)
	{
		setPropertyValid(property, false);
	}

	public boolean isPropertyTouched(FormatBase.EProperty property)
	{
		return touched.get(property.getIndex());
	}

	public boolean isPropertySet(FormatBase.EProperty property)
	{
		return isPropertyTouched(property) && isPropertyValid(property);
	}

	/** true when any property is set */
	public boolean hasSetProperties()
	{
		return touched.intersects(agreed);
	}

	/** true when any property holds one agreed value */
	public boolean hasValidProperties()
	{
		return isAnythingDefined();
	}

	public void resetToDefaults()
	{
		super.resetToDefaults();
		touched.clear();
		agreed.clear();
	}

	protected void copyFrom(Copyable source, CopyInfo info)
	{
		super.copyFrom(source, info);
		touched = (BitSet) ((PaletteFormatBase) source).touched.clone();
		agreed = (BitSet) ((PaletteFormatBase) source).agreed.clone();
	}
}
