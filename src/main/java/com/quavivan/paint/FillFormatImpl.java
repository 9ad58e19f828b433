package com.quavivan.paint;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.FormatBase;
import com.quavivan.util.InvalidArgumentException;

/**
 * Fill part of a cell format. Each color field holds either a palette index or an ARGB value with
 * the alpha bits forced on, and Palette.isColorIndex tells the two apart.
 */
public class FillFormatImpl extends PaletteFormatBase implements FillFormat, FillFormatMarker
{
	protected FillFormat.Type		type;	// solid or patterned
	protected int backColorIndex; // palette index or ARGB color
	protected int foreColorIndex; // palette index or ARGB color
	protected  FillFormat.Pattern 	pattern; // for patterned fills only
	protected boolean visible;
	
	public FillFormatImpl(PaletteProvider apPalette)
	{
		super(apPalette);
		
	}
	
	@Override
	public void resetToDefaults()
	{
		super.resetToDefaults();
		visible = false;
		
		type			= eFillSolid;
		// The defaults are palette indices, and the fill starts out invisible.
		backColorIndex	= 4;
		foreColorIndex	= 5;
	}
	
	/**
	* Returns the format's background color as a color value.
	*/
	public int getBackColor()
	{
		return(paletteColor(backColorIndex));
	}

	/**
	 * Returns an index into the color palette for the format's
	 * background color.
	 * 
	 * @return Index into the color palette for the fill background
	 * color
	 */
	public int getBackColorIndex()
	{ return getPalette().getColorIndex(backColorIndex); }

	/**
	* Returns the format's foreground color as a color value.
	*/
	public int getForeColor()
	{
		return(paletteColor(foreColorIndex));
	}

	/**
	 * Returns an index into the color palette for the format's
	 * foreground color.
	 * 
	 * @return Index into the color palette for the fill foreground
	 * color
	 */
	public int getForeColorIndex()
	{ return getPalette().getColorIndex(foreColorIndex); }

	/**
	 * Returns the fill pattern for the format.
	 * 
	 * @return The fill pattern
	 */
	public FillFormat.Pattern getPattern()
	{ return pattern; }
	
	/**
	* Returns the fill type for this format.
	*/
	public FillFormat.Type getType()
	{
		return(type);
	}
	
	/**
	* Returns true if the foreground color is an automatic color.
	*/
	public boolean isAuto()
	{
		// Foreground index 0 is the automatic color.
		return (foreColorIndex == 0);
	}

	/**
	* Returns true if the format's background color is specified
	* as an index to the color palette, not as an RGB color.
	* 
	* @return True if the background color is specified as an index
	* to the color palette, not an RGB color
	*/
	public boolean isBackColorIndex()
	{ return Palette.isColorIndex(backColorIndex);  }
	/**
	 * Returns true if the format's foreground color is specified
	 * as an index to the color palette, not as an RGB color.
	 * 
	 * @return True if the foreground color is specified as an index
	 * to the color palette, not an RGB color
	 */
	public boolean isForeColorIndex()
	{ return Palette.isColorIndex(foreColorIndex);  }

	/**
	* This property specifies whether the fill type is solid or patterned.
	*/
	public boolean isSolid()
	{
		return (type == eFillSolid);
	}

	/**
	 * Returns true if the format indicates that a fill should be painted.  If false, 
	 * the format indicates that no fill should be painted.
	 * 
	 * @return True if a fill should be painted
	 */
	public boolean isVisible()
	{ return visible; }
	/** 
	 * Set whether or not the foreground color is automatic.
	 * 
	 * @param abAuto true to set the foreground color to automatic, false to
	 *        specify an explicit color
	 *  
	 */
	public void setAuto(boolean abAuto)
	{ 
		// Every fill setter first makes the fill visible. That can turn the current background
		// into an explicit ARGB value (see setVisible).
		setVisible(true);
		if (abAuto)
			setForeColorIndex(0);
		else if (isAuto())
		{
			Palette palette = getPalette(); 
			// Replaces the automatic index with the concrete color it currently resolves to, so
			// turning auto off keeps the same look.
			setForeColor(palette.getColor(getForeColorIndex()));
		}
		setPropertyValid(eAuto, true); 
	}
	
	/**
	 * Set the fill's background color.  This method sets the background color,
	 * and sets the background color type to be an absolute RGB color.  
	 * 
	 * @param aColor the background color
	 *  
	 */
	public void setBackColor(int aColor)
	{
		setVisible(true);
		setBackColorArgb(aColor);
	}

	/**
	 * Set the fill's background color.  The backColorIndex is an index into the
	 * color palette for the background color. 
	 * This method also sets the background color type to 
	 * be based on an index to the color palette.  
	 * 
	 * @param backColorIndex the background color index
	 *  
	 */
	public void setBackColorIndex(int backColorIndex)
	{ 
		setVisible(true);
		setBackColorIndexRaw(backColorIndex); 
	}	
	
	/**
	 * Set the format's foreground color.  This method sets the foreground color,
	 * and sets the foreground color type to be an absolute RGB
	 * color.
	 * 
	 * @param aColor The fill's foreground color
	 *  
	 */
	public void setForeColor(int aColor)
	{ 
		setVisible(true);
		int	color;
		color = aColor;
		// Forcing the alpha bits to all ones is what marks the value as ARGB and not as an index.
		color |= 0xFF000000;

		foreColorIndex = color;

		setPropertyValid(eForeColor, true); 
	}
	
	/**
	 * Set the fill's foreground color.  The foreColorIndex is an index into the
	 * color palette for the foreground color. 
	 * This method also sets the foreground color type to 
	 * be based on an index to the color palette.  
	 * 
	 * @param foreColorIndex the fill foreground color index
	 *  
	 */
	public void setForeColorIndex(int foreColorIndex)
	{ 
		setVisible(true);
		this.foreColorIndex = foreColorIndex;
		setPropertyValid(eForeColor, true); 
	}

	/**
	 * Set the fill's pattern and type.
	 * 
	 * @param aPattern the fill pattern
	 */
	public void setPattern(FillFormat.Pattern aPattern)
	{
		setVisible(true);
		pattern = aPattern;
		type = eFillPatterned;
		setPropertyValid(eFillType, true); 
	}

	/**
	 * Set the fill's type to solid.
	 */
	public void setSolid()
	{
		setVisible(true);
		pattern = null;
		type = eFillSolid;
		setPropertyValid(eFillType, true); 
	}
	
	/**
	 * Sets whether or not a fill should be used on the current range.
	 * 
	 * @param abVisible true to indicate a fill should be used, false otherwise
	 */
	public void setVisible(boolean abVisible)
	{
		// Hiding the fill resets the background to index 1, so the previous background color is
		// lost.
		if(!abVisible)
		{
			setBackColorIndexRaw(1);
		}
		else if(!this.visible)
		{
			// Store the current palette background color as an explicit color
			int	liCurrIdx;
			// On the change from hidden to visible, a non-reserved palette background is frozen to
			// its current ARGB value, so later palette edits no longer affect it.
			liCurrIdx = getBackColorIndex();
			if(!Palette.isReservedIndex(liCurrIdx))
			{
				setBackColorArgb(getPalette().getColor(liCurrIdx));
			}
		}
		
		this.visible = abVisible;
		setPropertyValid(eVisible, true);
	}

	public void applyPattern(FillFormat.Pattern aePattern, int aiFColor, int aiBkColor)
	{
		// Only the pattern is compared. A solid fill has a null pattern, so it never matches a
		// non-null pattern.
		if (isPropertyTouched(eFillType))
			setPropertyValid(eFillType,
							isPropertyValid(eFillType)
							&& pattern == aePattern);
		else
			setPattern(aePattern);
		
		applyColorIndices(aiFColor, aiBkColor);

	}
	
	/**
	 * Pattern codes: 0 is no fill, 1 is solid, and other values are patterns. A valid code that
	 * has no mapped pattern is treated as solid.
	 */
	public void applyFillCode(short awPattern, int aiFColor, int aiBkColor) throws InvalidArgumentException
	{
		FillFormat.Pattern	leNewPattern;
		
		if(awPattern == 0)
		{
			applyColorIndices(aiFColor, aiBkColor);
			
			// Stays valid only while every applied value was "no fill".
			if(isPropertyTouched(eVisible))
				setPropertyValid(eVisible, isPropertyValid(eVisible) && !visible);
			else
				setVisible(false);
		}
		else
		{
			leNewPattern = awPattern == 1? 
						null: decodePattern(awPattern); 
			if(leNewPattern == null)
			{
				if(isPropertyTouched(eFillType))
					setPropertyValid(eFillType, isPropertyValid(eFillType) && (type == FillFormat.eFillSolid));
				else
					setSolid();
				applyColorIndices(aiFColor, aiBkColor);
			}
			else // For patterned fill
			{
				applyPattern(leNewPattern, aiFColor, aiBkColor);
			}
		}
	}


	/**
	 * Set the format's background color.  This method sets the background color,
	 * and sets the background color type to be an absolute RGB color.  
	 * 
	 * @param aColor the background color
	 *  
	 */
	public void setBackColorArgb(int aColor)
	{ 
		int	color;
		color = aColor;
		color |= 0xFF000000;

		backColorIndex = color;

		setPropertyValid(eBackColor, true); 
	}

	/**
	 * Set the fill's background color.  The backColorIndex is an index into the
	 * color palette for the background color. 
	 * This method also sets the background color type to 
	 * be based on an index to the color palette.  
	 * 
	 * @param backColorIndex the background color index
	 *  
	 */
	public void setBackColorIndexRaw(int backColorIndex)
	{ 
		this.backColorIndex = backColorIndex; 
		setPropertyValid(eBackColor, true); 
	}

	/**
	 * Set the format's foreground color.  This method sets the foreground color,
	 * and sets the foreground color type to be an absolute RGB
	 * color.
	 * 
	 * @param aColor The fill's foreground color
	 *  
	 */
	public void setForeColorArgb(int aColor)
	{ 
		
		int	color;
		color = aColor;
		color |= 0xFF000000;

		foreColorIndex = color;
		
		setPropertyValid(eForeColor, true); 
	}

	/**
	 * Set the fill's foreground color.  The foreColorIndex is an index into the
	 * color palette for the foreground color. 
	 * This method also sets the foreground color type to 
	 * be based on an index to the color palette.  
	 * 
	 * @param foreColorIndex the fill foreground color index
	 *  
	 */
	public void setForeColorIndexRaw(int foreColorIndex)
	{ 
		this.foreColorIndex = foreColorIndex; 
		setPropertyValid(eForeColor, true); 
	}

	/**
	 * Sets the pattern to be used in this fill format and, 
	 * in the same time, the corresponding colors
	 *
	 * @param aePatt The pattern to use
	 */
	public void setPatternWithColors(FillFormat.Pattern aePatt, int aiFColor, int aiBkColor)
	{
		setPattern(aePatt);
		setColorIndices(aiFColor, aiBkColor);
	}

	/**
	 * Sets the fill type from a code value.
	 * 
	 * @param awPattern the code of the pattern. 0 turns the fill off,
	 * 1 selects the solid fill, other codes select a pattern.
	 * @exception  InvalidArgumentException thrown if the code is not valid
	 */

	public void setFillTypeCode(short awPattern) throws InvalidArgumentException
	{
		FillFormat.Pattern	leNewPattern;
		
		// Marked valid here because setVisible does not flag the fill type, and "no fill" counts
		// as an explicit type.
		if(awPattern == 0)
		{
			setVisible(false);
			setPropertyValid(eFillType, true);
		}
		else
		{
			leNewPattern = awPattern == 1? 
						null: decodePattern(awPattern); 
			if(leNewPattern == null)
				setSolid();
			else // For patterned fill
				 setPattern(leNewPattern);
		}
	}
	
	/**
	 * Sets the fill type from a code value together with the
	 * foreground and background color indexes.
	 */
	
	public void setFillCodeWithColors(short awFPatt, int aiFColor, int aiBkColor) throws InvalidArgumentException
	{
		FillFormat.Pattern	leNewPattern;
		
		if(awFPatt == 0)
		{
			setVisibleWithColors(false, aiFColor, aiBkColor);
			setPropertyValid(eFillType, true);
		}
		else
		{
			leNewPattern = awFPatt == 1? 
						null: decodePattern(awFPatt); 
			if(leNewPattern == null)
				setSolidWithColors(aiFColor, aiBkColor);
			else // For patterned fill
				setPatternWithColors(leNewPattern, aiFColor, aiBkColor);
		}
	}
	
	public void setSolidWithColors(int aiFColor, int aiBkColor)
	{
		setSolid();
		setColorIndices(aiFColor, aiBkColor);
	}
	
	/**
	 * Colors are set first because the setters inside setColorIndices turn visibility on, so
	 * setVisible must run last for false to take effect.
	 */
	public void setVisibleWithColors(boolean abVisible, int aiFColor, int aiBkColor)
	{
		setColorIndices(aiFColor, aiBkColor);
		setVisible(abVisible);
	}
	
	public String toString()
	{
		return(super.toString());
	}

	public void checkProperty(FormatBase.EProperty aeProperty) throws InvalidArgumentException
	{
		if(!(aeProperty instanceof FillFormat.Property))
			throw new InvalidArgumentException();
	}

	public void remapColorIndices()
	{
		Palette palette;
		palette			= getPalette();
		
		// The second argument differs for foreground (1) and background (0), and the effect
		// depends on the palette.
		foreColorIndex = palette.remapColor( foreColorIndex, 1);
		backColorIndex = palette.remapColor( backColorIndex, 0);
	}
	

	public  FillFormat.Pattern 	decodePattern(short ashPatt) throws InvalidArgumentException
	{
		 FillFormat.Pattern		leRet;

		// Codes that fail this check throw. Codes that pass it but are not listed below return
		// null, and callers treat null as a solid fill.
		if (!CellValue.isValidCode(ashPatt))
			throw new InvalidArgumentException();
		
		switch(ashPatt)
		{		
			case    7:
				leRet = ePatternDarkDownwardDiagonal; 
				break;
			case    8:
				leRet = ePatternDarkUpwardDiagonal; 
				break;
			case    10:
				leRet = ePatternTrellis; 
				break;
			case    6:
				leRet = ePatternDarkVertical; 
				break;
			case    5:
				leRet = ePatternDarkHorizontal;
				break;
			case    4:
				leRet = ePattern25Percent; 
				break;
			case    2:
				leRet = ePattern50Percent; 
				break;
			case    3:
				leRet = ePattern70Percent;
				break;
			case    16:
				leRet = ePattern30Percent; 
				break;
			case    17:
				leRet = ePattern20Percent; 
				break;
			case    18:
				leRet = ePattern10Percent; 
				break;
			case    13:
				leRet = ePatternLightDownwardDiagonal; 
				break;
			case    14:
				leRet =ePatternLightUpwardDiagonal; 
				break;
			case    15:
				leRet = ePatternSmallGrid; 
				break;
			case    12:
				leRet = ePatternLightVertical; 
				break;
			case    11:
				leRet = ePatternLightHorizontal; 
				break;
			case    9:
				leRet = ePatternSmallCheckerBoard; 
				break;
			default:
				leRet = null;
				break;
		}
		return leRet;
	}

	/**
	 * Same merge rule as in the alignment format. The raw stored values are compared, so an index
	 * and an ARGB value for the same color count as different.
	 */
	protected void applyColorIndices(int aiFColor, int aiBkColor)
	{
		if (isPropertyTouched(eForeColor))
			setPropertyValid(eForeColor,
							isPropertyValid(eForeColor)
					&& (foreColorIndex == aiFColor));
		else
			setForeColorIndex(aiFColor);

		if (isPropertyTouched(eBackColor))
			setPropertyValid(eBackColor,
							isPropertyValid(eBackColor)
					&& (backColorIndex == aiBkColor));
		else
			setBackColorIndex(aiBkColor);

	}

	protected void setColorIndices(int aiFColor, int aiBkColor)
	{
		setForeColorIndex(aiFColor);
		setBackColorIndex(aiBkColor);
	}

	@Override
	public void copy(Copyable aSourceObj, CopyInfo aCopyInfo)
	{
		super.copy(aSourceObj, aCopyInfo);
		
		FillFormatImpl source = (FillFormatImpl)aSourceObj;
		
		type = source.type;
		foreColorIndex = source.foreColorIndex;
		backColorIndex = source.backColorIndex;
		pattern = source.pattern;
		visible = source.visible;
	}
	/**
	 * Copies those properties that are set in <code>sourceObj</code>
	 * into this format.
	 *
	 * @param sourceObj the source object
	 */
	public void mergeFrom(FillFormatImpl sourceObj)
	{
		if (!sourceObj.hasSetProperties())
			return;
		
		if (sourceObj.isPropertySet(eFillType))
		{
			if(sourceObj.isSolid())
				setSolid();
			else
				setPattern(sourceObj.getPattern());
		}
		if (sourceObj.isPropertySet(eForeColor))
		{
			// Index colors go through getForeColorIndex and explicit colors are resolved to a
			// color value. Both setters also make this fill visible.
			if(sourceObj.isForeColorIndex())
				setForeColorIndex(sourceObj.getForeColorIndex());
			else
				setForeColor(sourceObj.getForeColor());
		}
			
		if (sourceObj.isPropertySet(eBackColor))
		{
			if(sourceObj.isBackColorIndex())
				setBackColorIndex(sourceObj.getBackColorIndex());
			else
				setBackColor(sourceObj.getBackColor());
		}
		if (sourceObj.isPropertySet(eVisible))
			setVisible(sourceObj.isVisible());
	}
	@Override
	public int compare(Copyable aSource, CopyInfo aAspects)
	{
		int liRet = super.compare(aSource, aAspects);
		if(liRet != 0)
			return liRet;
		
		FillFormatImpl other = (FillFormatImpl)aSource;
		// Returns only 0 for equal or 1 for different, so it gives no ordering.
		return type == other.type
				&& foreColorIndex == other.foreColorIndex
				&& backColorIndex == other.backColorIndex
				&& pattern == other.pattern
				&& visible == other.visible ? 0 : 1;
	}

}
