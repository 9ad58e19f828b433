package com.quavivan.paint;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBase;
import com.quavivan.util.InvalidArgumentException;

/**
 * Alignment part of a cell format. Each property keeps touched, valid and set flags, so one
 * instance can describe the alignment shared by a whole range of cells.
 */
public class AlignFormatImpl extends PaletteFormatBase implements AlignFormat
{
	/** Indicates how any text in the cell's value is aligned within in the cell in a 
	 * horizontal direction. */
	protected AlignFormat.HorizontalAlignment horizontalAlignment;
	
	/** Indicates how any text in the cell's value is aligned within in the cell in a 
	 * vertical direction. */
	protected AlignFormat.VerticalAlignment verticalAlignment;
	
	/** The orientation type of the text(horizontal, vertical). */
	protected AlignFormat.Orientation orientation;
	
	/** True if text is to be word wrapped at the cell's borders. */
	protected boolean wordWrap;
	
	/** User specified rotation. */
	protected short rotation;

	/** Indicates the reading order. */
	protected AlignFormat.ReadingOrder readingOrder;
	
	/** 
	 * Construct a new alignment format.
	 * 
	 * @param apPalette the palette for color indexes
	  */
	public AlignFormatImpl(PaletteProvider apPalette)
	{
		super(apPalette);
	}

	@Override
	public void resetToDefaults()						
	{	
		super.resetToDefaults();
		horizontalAlignment	= eHorizontalLeft;
		verticalAlignment		= eVerticalTop;
		orientation			= eOrientationNone;
		readingOrder		= eReadingOrderContext;
	}
	/**
	 * Returns the format's horizontal alignment.
	 * 
	 * @return The format's horizontal alignment
	 */
	public AlignFormat.HorizontalAlignment getHorizontalAlignment()
	{ return horizontalAlignment; }

	/**
	 * Returns the format's text orientation.
	 * 
	 * @return The format's text orientation
	 */
	public AlignFormat.Orientation getOrientation()
	{ return orientation; }
	/**
	 * Returns the format's text reading order.
	 * 
	 * @return The format's reading order
	 */
	public AlignFormat.ReadingOrder getReadingOrder()
	{ return readingOrder; }
	
	public short getRotation()
	{ return(rotation); }
	
	/**
	 * Returns the format's vertical alignment.
	 * 
	 * @return The format's vertical alignment
	 */
	public AlignFormat.VerticalAlignment getVerticalAlignment()
	{ return verticalAlignment; }

	/**
	 * Returns true if the format has word wrap enabled.
	 * 
	 * @return true if the format has word wrap enabled
	 */
	public boolean isWordWrap()
	{ return wordWrap; }
	
	/**
	 * Set the format's horizontal alignment.
	 * 
	 * @param aeAlignType
	 *            The horizontal alignment of the format
	 *  
	 */
	public void setHorizontalAlignment(AlignFormat.HorizontalAlignment aeAlignType)
	{
		horizontalAlignment	= aeAlignType;
		setPropertyValid(eHorizontalAlignment, true);
	}
	
	/**
	 * Set the format's orientation.
	 * 
	 * @param aeOrientation The text orientation for the format
	 *  
	 */
	public void setOrientation(AlignFormat.Orientation aeOrientation)
	{ orientation = aeOrientation; 
	setPropertyValid(eOrientation, true); }
	/**
	 * Set the format's reading order.
	 * 
	 * @param aeReadingOrder
	 *            The reading order for the format
	 *  
	 */
	public void setReadingOrder(AlignFormat.ReadingOrder aeReadingOrder)
	{ 
		readingOrder = aeReadingOrder; 
		setPropertyValid(eReadingOrder, true); 
	}

	/**
	 * Accepts -90 to 91 inclusive. A valid angle always forces the orientation to custom, even for
	 * 0 or 90; decodeOrientation maps those to named orientations instead.
	 */
	public void setRotation(short awRot) throws InvalidArgumentException
	{
		if(!isValidRotation(awRot))
			throw new InvalidArgumentException();
	
		rotation = awRot;
		orientation = eOrientationCustom;
		setPropertyValid(eOrientation, true);
	}

	/**
	 * Set the format's vertical alignment.
	 * 
	 * @param aector
	 *            The vertical alignment of the format
	 *  
	 */
	public void setVerticalAlignment(AlignFormat.VerticalAlignment aector)
	{ 
		verticalAlignment = aector;
		setPropertyValid(eVerticalAlignment, true); 
	}
	/**
	 * Set the word wrap for the format.
	 * 
	 * @param abEnable true to enable text to wrap on the edge of the cell, false
	 *        to keep text on one line
	 *  
	 */
	public void setWordWrap(boolean abEnable)
	{ 
		wordWrap = abEnable;  
		setPropertyValid(eWordWrap, true); 
	}
	
	/**
	 * Applies the given alignment settings to this format.
	 * 
	 * <p>For each alignment property: if the property was already applied,
	 * it stays valid only if the given value matches the current one;
	 * otherwise the given value is set.
	 * 
	 * @param aeHorizontal the horizontal alignment to apply
	 * @param aeVertical the vertical aligment to apply
	 * @param awRot the rotation to apply
	 * @param abWordWrap the word-wrap property
	 * @param aeReadingOrder the reading order
	 */
	
	public void applyAlignment(AlignFormat.HorizontalAlignment aeHorizontal, 
				AlignFormat.VerticalAlignment aeVertical,
				short awRot,
				boolean abWordWrap, 
				AlignFormat.ReadingOrder aeReadingOrder)
	{
		
		// Every exception is swallowed, so a rotation that setRotation rejects leaves orientation
		// and the later properties unapplied without notice.
		try 
		{

			// Merge rule for every property: once a property has been touched, a later value only
			// keeps it valid when it equals the stored value. A mixed selection therefore ends up
			// with the property marked invalid instead of taking the last value.
			if (isPropertyTouched(eHorizontalAlignment))
				setPropertyValid(eHorizontalAlignment,
								isPropertyValid(eHorizontalAlignment)
						&& (horizontalAlignment == aeHorizontal));
			else
				setHorizontalAlignment(aeHorizontal);
	
			if (isPropertyTouched(eVerticalAlignment))
				setPropertyValid(eVerticalAlignment,
								isPropertyValid(eVerticalAlignment)
						&& (verticalAlignment == aeVertical));
			else
				setVerticalAlignment(aeVertical);
				
			
			// One short carries both codes: 0, 90, -90 and 91 pick the named orientations, and any
			// other value means a custom angle stored in rotation.
			AlignFormat.Orientation leOri = decodeOrientation(awRot);
			if(isPropertyTouched(eOrientation))
				{
					boolean lbSame = (orientation == leOri);
					// Two custom orientations only count as equal when their angles match, for
					// example 45 and 30 do not.
					if(lbSame && leOri == eOrientationCustom)
						lbSame = (rotation == awRot);
		
					setPropertyValid(eOrientation,
									isPropertyValid(eOrientation) &&
				            		lbSame);
				}
				else
					setOrientationAndRotation(leOri, awRot);
				
			if (isPropertyTouched(eWordWrap))
				setPropertyValid(eWordWrap, isPropertyValid(eWordWrap)
													&& wordWrap == abWordWrap);
			else
				setWordWrap(abWordWrap);
				
			if (isPropertyTouched(eReadingOrder))
				setPropertyValid(eReadingOrder, isPropertyValid(eReadingOrder)
														&& readingOrder == aeReadingOrder);
			else
				setReadingOrder(aeReadingOrder);
		}
		catch(Throwable t)
		{}
	}
	
	
	/**
	 * An alternative for the applyAlignment method which allows the alignment
	 * parameters to be expressed in native codes.
	 */
	
	public void applyAlignmentCodes(short ashHoriz, 
										short ashertVl,
										short	ashwRot,
										boolean abWordWrap, 
										short ashReadingOrd)
										throws InvalidArgumentException, F1Exception
	{

		applyAlignment(decodeHorizontalAlignment(ashHoriz),decodeVerticalAlignment(ashertVl),
				ashwRot, abWordWrap, decodeReadingOrder(ashReadingOrd));
	}
	
	/**
	 * Sets all properties of this alignment possibly including
	 * the rotation angle
	  */

	
	public void setAlignment(AlignFormat.HorizontalAlignment aeHorizontal, 
				AlignFormat.VerticalAlignment aeVertical,
				short awRot,
				boolean abWordWrap, 
				AlignFormat.ReadingOrder aeReadingOrder) throws InvalidArgumentException
	{
		setHorizontalAlignment(aeHorizontal);
		setVerticalAlignment(aeVertical);
		
		// The rotation argument is an orientation code, so 0, 90, -90 and 91 set named
		// orientations and not custom angles.
		applyOrientationCode(awRot);
		setWordWrap(abWordWrap);
		setReadingOrder(aeReadingOrder);
	}
	/**
	 * Sets all properties of this alignment possibly including
	 * the rotation angle.  The properties are passed as native codes.
	  */
	public void setAlignmentCodes(short ashHoriz, 
										short ashVert,
										short ashRot,
										boolean abWordWrap, 
										short ashReadingOrd) throws InvalidArgumentException, F1Exception
	{
		setAlignment(decodeHorizontalAlignment(ashHoriz),decodeVerticalAlignment(ashVert),
				ashRot, abWordWrap, decodeReadingOrder(ashReadingOrd));
	}
	
	

	/**
	 * Sets the horizontal alignment, given as a code value.
	 * 
	 * @param ashAlignCode  the code of one of the horizontal alignment values
	 * 
	 * @exception F1Exception Thrown if <code>ashAlignCode</code> is not valid
	 * @see #applyAlignment
	 */
	public void setHorizontalAlignmentCode(short ashAlignCode) throws InvalidArgumentException, F1Exception
	{ 
		setHorizontalAlignment( decodeHorizontalAlignment(ashAlignCode)); 
	}
	
	/**
	 * Sets the orientation, possibly including the custom rotation angle, from 
	 * a code value identifying that orientation.  
	 *
	 */
	public void setOrientationCode(short ashOrientationCode) throws InvalidArgumentException
	{ 
		applyOrientationCode(ashOrientationCode);
	}
	
	/**
	 * For a custom orientation the code is the angle itself, so it must pass the range check in
	 * setRotation. Any other orientation leaves the stored rotation unchanged.
	 */
	public void setOrientationAndRotation(AlignFormat.Orientation aeOrientation, short ashOrientationCode) throws InvalidArgumentException
	{
			
		if(aeOrientation == eOrientationCustom)
		{
			setRotation(ashOrientationCode);
		}
		else
			setOrientation(aeOrientation);
	}

	/**
	 * Sets the orientation, including the custom rotation angle, from 
	 * a code value identifying that orientation.  
	 *
	 */
	public void applyOrientationCode(short ashOrientationCode) throws InvalidArgumentException
	{
		AlignFormat.Orientation		leOri;
		
		leOri = decodeOrientation(ashOrientationCode);
		
		setOrientationAndRotation(leOri, ashOrientationCode);
	}

	/**
	 * Sets the reading order, given as a code value.
	 * 
	 * @param ashAlignCode  the code of one of the reading order values
	 *  
	 * @exception InvalidArgumentException Thrown if <code>ashAlignCode</code> is not valid
	 * @see #applyAlignment
	 */
	public void setReadingOrderCode(short ashAlignCode) throws InvalidArgumentException
	{
		setReadingOrder(decodeReadingOrder(ashAlignCode)); 
	}
	
	/**
	 * Sets the vertical alignment, given as a code value.
	 * 
	 * @param ashAlignCode  the code of one of the vertical alignment values
	 *  
	 * @exception InvalidArgumentException Thrown if <code>ashAlignCode</code> is not valid
	 * @see #applyAlignment
	 */
	public void setVerticalAlignmentCode(short ashAlignCode) throws InvalidArgumentException
	{ 
		setVerticalAlignment(decodeVerticalAlignment(ashAlignCode)); 
	}
	
	public void checkProperty(FormatBase.EProperty aeProperty) throws InvalidArgumentException
	{
		// Rejects property keys that belong to other format kinds.
		if(!(aeProperty instanceof AlignFormat.Property))
			throw new InvalidArgumentException();
	}
	
	public String toString()
	{
		return(super.toString());
	}

	/**
	 * Code 4 is not mapped and throws like any other unknown code.
	 */
	public AlignFormat.HorizontalAlignment decodeHorizontalAlignment(short ashHAlignCode) throws F1Exception
	{
		AlignFormat.HorizontalAlignment		leRet;
		
		switch(ashHAlignCode)
		{
		case 1:
			leRet = eHorizontalLeft;
			break;
		case 3:
			leRet = eHorizontalRight;
			break;
		case 2:
			leRet = eHorizontalCenter;
			break;
		case 5:
			leRet = eHorizontalJustify;
			break;
		default:
			throw new InvalidArgumentException();
		}
		return(leRet);
	}
	
	/**
	 * Never throws. Every value outside the four named codes becomes custom, so range checking
	 * happens later in setRotation.
	 */
	public AlignFormat.Orientation decodeOrientation(short ashRotCode)
	{
		AlignFormat.Orientation		leRet;
		
		switch(ashRotCode)
		{
		case  91:
			leRet = eOrientationTopToBottom;
			break;
		case  90:
			leRet = eOrientationCounterClockwise;
			break;
		case  -90:
			leRet = eOrientationClockwise;
			break;
		case  0:
			leRet = eOrientationNone;
			break;
		default:
			leRet = eOrientationCustom;
			break;
		}
		return(leRet);
	}

	public AlignFormat.ReadingOrder decodeReadingOrder(short ashCode) throws InvalidArgumentException
	{
		AlignFormat.ReadingOrder		leCode;
		
		switch(ashCode)
		{
		case  1:
			leCode = eReadingOrderLeftToRight;
			break;
		case  2:
			leCode = eReadingOrderRightToLeft;
			break;
		case  0:
			leCode = eReadingOrderContext;
			break;
		default:
			throw new InvalidArgumentException();
		}
		
		return leCode;
	}

	public AlignFormat.VerticalAlignment decodeVerticalAlignment(short ashVAlignCode) throws InvalidArgumentException
	{
		AlignFormat.VerticalAlignment		leRet;
		
		switch(ashVAlignCode)
		{
		case 0:
			leRet = eVerticalTop;
			break;
		case 2:
			leRet = eVerticalBottom;
			break;
		case 1:
			leRet = eVerticalCenter;
			break;
		case 3:
			leRet = eVerticalJustify;
			break;
		default:
			throw new InvalidArgumentException();
		}
		return(leRet);
	}
	
	protected boolean isValidRotation(short awRot)
	{
		// The upper bound is 91, not 90, so the top-to-bottom code also passes this check.
		return (awRot >= -90) && (awRot <= 91);
	}
	
	@Override
	public void copy(Copyable aSourceObj, CopyInfo aCopyInfo)
	{
		super.copy(aSourceObj, aCopyInfo);
		
		AlignFormatImpl source = (AlignFormatImpl)aSourceObj;
		
		horizontalAlignment		= source.horizontalAlignment;
		verticalAlignment			= source.verticalAlignment;
		orientation						= source.orientation;
		
		wordWrap							= source.wordWrap;
		readingOrder					= source.readingOrder;
		rotation							= source.rotation;
	}
	
	@Override
	public int compare(Copyable aSource, CopyInfo aAspects)
	{
		int liRet = super.compare(aSource, aAspects);
		if(liRet != 0)
			return liRet;
		
		AlignFormatImpl other = (AlignFormatImpl)aSource;
		// Returns only 0 for equal or 1 for different, so it gives no ordering.
		return horizontalAlignment == other.horizontalAlignment
				&& verticalAlignment == other.verticalAlignment
				&& orientation == other.orientation
				&& wordWrap == other.wordWrap
				&& readingOrder == other.readingOrder
				&& rotation == other.rotation ? 0 : 1;
	}
	
	/**
	 * Copies those properties that are set in <code>sourceObj</code>
	 * into this format.
	 *
	 * @param sourceObj the source object
	 */
	public void mergeFrom(AlignFormatImpl sourceObj)
	{
		if (!sourceObj.hasSetProperties())
			return;
			
		if(sourceObj.isPropertySet(eHorizontalAlignment))
		{
			setHorizontalAlignment(sourceObj.horizontalAlignment);
		}
		if(sourceObj.isPropertySet(eVerticalAlignment))
		{
			setVerticalAlignment(sourceObj.verticalAlignment);
		}
		// The rotation is copied directly because setOrientation does not touch it, and without
		// this a merged custom orientation would lose its angle.
		if(sourceObj.isPropertySet(eOrientation))
		{
			setOrientation(sourceObj.orientation);
			rotation = sourceObj.rotation;
		}
		if(sourceObj.isPropertySet(eWordWrap))
		{
			setWordWrap(sourceObj.wordWrap);
		}
		if(sourceObj.isPropertySet(eReadingOrder))
		{
			setReadingOrder(sourceObj.readingOrder);
		}
	}
	
	/**
	 * Only valid properties are written, so properties that were mixed across a range leave the
	 * target unchanged. The target setters are called exactly as the mapping below shows, and
	 * readFrom and applyFrom read the same getters back, so both sides must change together.
	 */
	public void writeTo(CellFormat2 fmt)
	{
		if(hasValidProperties())
		{
			if(isPropertyValid(eOrientation))
			{
				short	lwRot;
				
				// A named orientation writes its own code, and a custom one writes its angle.
				lwRot = getOrientation() == eOrientationCustom?
					getRotation(): 
					getOrientation().getCode();
				
				// An out-of-range custom rotation is skipped without error.
				if(isValidRotation(lwRot))
				{
					fmt.setHidden(false);
					fmt.setRotation(lwRot);
				}
			}
			if(isPropertyValid(eHorizontalAlignment))
				fmt.setLineStyle((int) getHorizontalAlignment().getCode());
				
			if(isPropertyValid(eVerticalAlignment))
				fmt.setHorizontalAlign(getVerticalAlignment().getCode());
			
			if(isPropertyValid(eReadingOrder))
				fmt.setBorderMode(getReadingOrder().getCode());
			
			if(isPropertyValid(eWordWrap))
				fmt.setBold(isWordWrap());
		}
	}
	
	/**
	 * Overwrites every property unconditionally. applyFrom is the merging counterpart.
	 */
	public void readFrom(CellFormat2 fmt) throws InvalidArgumentException, F1Exception
	{
		setHorizontalAlignment(decodeHorizontalAlignment((short)fmt.getLineStyle()));
		setVerticalAlignment(decodeVerticalAlignment((short)fmt.getHorizontalAlign()));
		short lwRot = (short)fmt.getRotation();
		
		setOrientationAndRotation(decodeOrientation(lwRot), lwRot);
		setReadingOrder(decodeReadingOrder((short)fmt.getBorderMode()));
		setWordWrap(fmt.isBold());
	}

	
	/**
	 * Same merge rule as applyAlignment, but decode failures propagate to the caller here instead
	 * of being swallowed.
	 */
	public void applyFrom(CellFormat2 fmt) throws InvalidArgumentException, F1Exception
	{
		AlignFormat.HorizontalAlignment		leCode;
		
		leCode = decodeHorizontalAlignment((short)fmt.getLineStyle());
		if (isPropertyTouched(eHorizontalAlignment))
			setPropertyValid(eHorizontalAlignment,
					isPropertyValid(eHorizontalAlignment)
					&& (horizontalAlignment == leCode));
		else
			setHorizontalAlignment(leCode);
		
		AlignFormat.VerticalAlignment		leVCode;
		
		leVCode = decodeVerticalAlignment((short)fmt.getHorizontalAlign());
		if (isPropertyTouched(eVerticalAlignment))
			setPropertyValid(eVerticalAlignment,
					isPropertyValid(eVerticalAlignment)
					&& (verticalAlignment == leVCode));
		else
			setVerticalAlignment(leVCode);
			
		
		short lwRot = (short)fmt.getRotation();
		AlignFormat.Orientation leOri = decodeOrientation(lwRot);
		if(isPropertyTouched(eOrientation))
		{
			boolean lbSame = (orientation == leOri);
			if(lbSame && leOri == eOrientationCustom)
				lbSame = (rotation == lwRot);

			setPropertyValid(eOrientation,
							isPropertyValid(eOrientation) &&
		            		lbSame);
		}
		else
			setOrientationAndRotation(leOri, lwRot);
		
		AlignFormat.ReadingOrder		leROTCode;
		leROTCode = decodeReadingOrder((short)fmt.getBorderMode());
		if (isPropertyTouched(eReadingOrder))
			setPropertyValid(eReadingOrder,
											isPropertyValid(eReadingOrder)
									&& (readingOrder == leROTCode));
		else
			setReadingOrder(leROTCode);

		boolean	lbWordWrap = fmt.isBold();
		if (isPropertyTouched(eWordWrap))
			setPropertyValid(eWordWrap,
									isPropertyValid(eWordWrap)
							&& (wordWrap == lbWordWrap));
		else
			setWordWrap(lbWordWrap);

		
	}


    /** true when every alignment property is defined */
    public boolean isAllDefined() { return isDefined(eHorizontalAlignment) && isDefined(eVerticalAlignment) && isDefined(eOrientation) && isDefined(eWordWrap) && isDefined(eReadingOrder); }
}
