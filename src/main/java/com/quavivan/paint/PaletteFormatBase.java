package com.quavivan.paint;

import com.quavivan.util.PropertyFormat;

/**
 * Adds palette color lookup to property formats. The provider is kept so that the palette is
 * fetched again on every call and is never cached.
 */
public abstract class PaletteFormatBase extends PropertyFormat
{
	private PaletteProvider context;

	public PaletteFormatBase(PaletteProvider apProvider)
	{
		super(apProvider);
		context = apProvider;
	}
	
	public final int  paletteColor(int aiPaletteIndex)
	{ return(context.getPalette().getColor(aiPaletteIndex)); }

	public final Palette getPalette()
	{ return( context.getPalette() ); }


}
