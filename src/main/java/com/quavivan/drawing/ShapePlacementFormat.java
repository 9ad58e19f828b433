package com.quavivan.drawing;

import com.quavivan.paint.EmuSize;
import com.quavivan.paint.LongRect;
import com.quavivan.util.FormatBase;
import com.quavivan.util.InvalidArgumentException;
import com.f1j.chart.FormatOwner;
import com.quavivan.util.PropertyFormat;

/**
 * Holds size, scale, rotation and aspect settings for a shape. Each property has a set flag, and
 * applyTo writes only the flagged properties back to the object.
 */
public class ShapePlacementFormat
			extends PropertyFormat
			implements PlacementFormat, FormatPropertyHandler {

	protected boolean lockAspectRatio;
	protected boolean scaleRelativeToOriginalSize;
	protected int rotation;
	protected int scaleHeightPercent;
	protected int scaleWidthPercent;
	protected double height;
	protected double originalHeight;
	protected double originalWidth;
	protected double width;


	public ShapePlacementFormat(FormatOwner aPeer) {
		super(aPeer);
		// Scale percentages start at 100, so an unscaled shape reads back as 100%.
		reset();
	}
	
	public void reset() {
		super.reset();
		scaleHeightPercent= 100;
		scaleWidthPercent= 100;
	}

	public double getHeight() {
		return height;
	}

	public double getOriginalHeight() {
		return originalHeight;
	}

	public double getOriginalWidth() {
		return originalWidth;
	}

	public int getRotation() {
		return rotation;
	}

	public int getScaleHeight() {
		// Without relative scaling this always reports 100. With it, for example a 50 pt height
		// over a 200 pt original gives 25; an original of 0 gives infinity or NaN before the int
		// cast.
		return scaleRelativeToOriginalSize ? (int) (height * 100d / originalHeight) : 100;
	}

	public int getScaleWidth() {
		return scaleRelativeToOriginalSize ? (int) (width * 100d / originalWidth) : 100;
	}

	public double getWidth() {
		return width;
	}

	public boolean isLockAspectRatio() {
		return lockAspectRatio;
	}

	public boolean isScaleRelativeToOriginalSize() {
		return scaleRelativeToOriginalSize;
	}

	public void setHeight( double aHeight)
			throws InvalidArgumentException {
		if (!PlacementLimits.isValidHeight(aHeight)) {
			throw new InvalidArgumentException();
		}
		
		if (lockAspectRatio) {
			// Keeps the ratio: at width 40 and height 20, a new height of 30 gives width 60. The
			// width flag is cleared so applyTo derives width from the new height. Needs a nonzero
			// current height.
			width= aHeight * width / height;
			setModified(PlacementFormat.eWidth, false);
		}
		height= aHeight;
		setModified(PlacementFormat.eHeight, true);
		// An explicit height replaces any pending scale request.
		setModified(PlacementFormat.eScaleHeight, false);
	}

	public void setLockAspectRatio( boolean aLock) {
		lockAspectRatio= aLock;
		setModified(PlacementFormat.eLockAspectRatio, true);
	}

	public void setRotation( int aRotation)
			throws InvalidArgumentException {
		if (!PlacementLimits.isValidRotation(aRotation)) {
			throw new InvalidArgumentException();
		}
		
		rotation= aRotation;
		setModified(PlacementFormat.eRotation, true);
	}

	public void setScaleHeight( int aPercent)
			throws InvalidArgumentException {
		if (!PlacementLimits.isValidScaleHeight(aPercent)) {
			throw new InvalidArgumentException();
		}
		// The base is the original height when scaling relative to the original, otherwise the
		// current height. 50% of 80 gives 40.
		double aHeight= (scaleRelativeToOriginalSize ? originalHeight : height) * aPercent / 100d;
		if (lockAspectRatio) {
			width= aHeight * width / height;
			setModified(PlacementFormat.eWidth, false);
		}
		height= aHeight;
		scaleHeightPercent= aPercent;
		setModified(PlacementFormat.eScaleHeight, true);
	}

	public void setScaleRelativeToOriginalSize( boolean aFlag) {
		scaleRelativeToOriginalSize= aFlag;
		setModified(PlacementFormat.eScaleRelativeToOriginalSize, true);
	}

	public void setScaleWidth( int aPercent)
			throws InvalidArgumentException {
		if (!PlacementLimits.isValidScaleWidth(aPercent)) {
			throw new InvalidArgumentException();
		}
		double aWidth= (scaleRelativeToOriginalSize ? originalWidth : width) * aPercent / 100d;
		if (lockAspectRatio) {
			// Uses the old width as the divisor, so this must run before width is replaced.
			height= aWidth * height / width;
			setModified(PlacementFormat.eHeight, false);
		}
		width= aWidth;
		scaleWidthPercent= aPercent;
		setModified(PlacementFormat.eScaleWidth, true);
	}

	public void setWidth( double aWidth)
			throws InvalidArgumentException {
		if (!PlacementLimits.isValidWidth(aWidth)) {
			throw new InvalidArgumentException();
		}
		
		if (lockAspectRatio) {
			height= aWidth * height / width;
			setModified(PlacementFormat.eHeight, false);
		}
		width= aWidth;
		setModified(PlacementFormat.eWidth, true);
		setModified(PlacementFormat.eScaleWidth, false);
	}

	public void validateProperty( FormatBase.EProperty aProperty)
			throws InvalidArgumentException {
		if (!(aProperty instanceof PlacementFormat.EProperty)) {
			throw new InvalidArgumentException();
		}
	}

	// sizes on the object are kept in EMUs, 12700 per point
	public void applyTo( DrawObject aObject) {
		if (aObject.isAttached() && aObject.hasBounds()) {
			LongRect bb= new LongRect();
			SheetDrawing e= aObject.container;
			e.factory.getBounds(aObject.getAttributes(), bb);
			long width= bb.getWidth();
			long height= bb.getHeight();
			
			if (isModified(PlacementFormat.eHeight)) {
				height= (long) (this.height * 12700.0 + 0.5);
				if (lockAspectRatio && !isModified(PlacementFormat.eWidth)) {
					// Ratio taken from the current bounds, so a zero bounding height divides by
					// zero.
					width= (long) ((double) bb.getWidth() / bb.getHeight() * (this.height * 12700.0) + 0.5);
				}
			}
			
			if (isModified(PlacementFormat.eWidth)) {
				width= (long) (this.width * 12700.0 + 0.5);
				if (lockAspectRatio && !isModified(PlacementFormat.eHeight)) {
					height= (long) ((double) bb.getHeight() / bb.getWidth() * (this.width * 12700.0) + 0.5);
				}
			}
			
			if (isModified(PlacementFormat.eScaleHeight) && !isModified(PlacementFormat.eHeight)) {
				// Scales the current or already derived height. The integer math truncates, so
				// 1000 at 33% gives 330.
				height= height * scaleHeightPercent / 100l;
			}
			
			if (isModified(PlacementFormat.eScaleWidth) && !isModified(PlacementFormat.eWidth)) {
				width= width * scaleWidthPercent / 100l;
			}
			
			Edit aEdit;
			// An edit is opened only when the size really changed, and it is always ended, even if
			// setSize throws.
			if (width != bb.getWidth() || height != bb.getHeight()) {
				aEdit= aObject.beginEdit();
				try {
					e.factory.setSize(aEdit, width, height);
				} finally {
					aObject.endEdit();
				}
			}
			
			if (isModified(PlacementFormat.eLockAspectRatio)) {
				aObject.setBoolean((short) 120, lockAspectRatio);
			}
			
			if (isModified(PlacementFormat.eScaleRelativeToOriginalSize)) {
				aObject.setBoolean((short) 827, scaleRelativeToOriginalSize);
			}
			
			if (isModified(PlacementFormat.eRotation)) {
				aObject.setDouble((short) 4, (double) rotation);
			}
			
			aObject.endChange();
		}
	}

	/**
	 * Marks every property as set and loads it from the object, converting EMU to points: 254000
	 * EMU is 20 pt.
	 */
	public void readFrom( DrawObject aObject) {
		if (aObject.isAttached() && aObject.hasBounds()) {
			setModified(PlacementFormat.eHeight, true);
			setModified(PlacementFormat.eWidth, true);
			setModified(PlacementFormat.eOriginalHeight, true);
			setModified(PlacementFormat.eOriginalWidth, true);
			setModified(PlacementFormat.eScaleHeight, true);
			setModified(PlacementFormat.eScaleWidth, true);

			setModified(PlacementFormat.eLockAspectRatio, true);
			setModified(PlacementFormat.eScaleRelativeToOriginalSize, true);
			setModified(PlacementFormat.eRotation, true);
			
			EmuSize lb= new EmuSize();
			SheetDrawing e= aObject.container;
			e.factory.getSize(aObject.getAttributes(), lb);
			width= lb.first / 12700.0;
			height= lb.second / 12700.0;
			
			aObject.getOriginalSize(lb);
			originalWidth= lb.first / 12700.0;
			originalHeight= lb.second / 12700.0;
			
			lockAspectRatio= aObject.getBoolean((short) 120);
			scaleRelativeToOriginalSize= aObject.getBoolean((short) 827);
			rotation= (int) aObject.getDouble((short) 4);
		}
	}

	/**
	 * Keeps a property marked only while the object matches it, so across several objects the
	 * flags end up showing the values they all share.
	 */
	public void mergeFrom( DrawObject aObject) {
		if (aObject.isAttached() && aObject.hasBounds()) {
			EmuSize lb= new EmuSize();
			SheetDrawing e= aObject.container;
			e.factory.getSize(aObject.getAttributes(), lb);
			
			if (isModified(PlacementFormat.eHeight)) {
				setModified(PlacementFormat.eHeight, height == lb.second / 12700.0);
			}
			
			if (isModified(PlacementFormat.eWidth)) {
				setModified(PlacementFormat.eWidth, width == lb.first / 12700.0);
			}

			aObject.getOriginalSize(lb);
			
			if (isModified(PlacementFormat.eOriginalHeight)) {
				setModified(PlacementFormat.eOriginalHeight, originalHeight == lb.second / 12700.0);
			}
			
			if (isModified(PlacementFormat.eOriginalWidth)) {
				setModified(PlacementFormat.eOriginalWidth, originalWidth == lb.first / 12700.0);
			}
			
			if (isModified(PlacementFormat.eScaleHeight)) {
				// A relative scale stays set only if the original size also matched; otherwise the
				// scale still counts as shared.
				setModified(PlacementFormat.eScaleHeight, aObject.getBoolean((short) 827) ? isModified(PlacementFormat.eOriginalHeight) : true);
			}
			
			if (isModified(PlacementFormat.eScaleWidth)) {
				setModified(PlacementFormat.eScaleWidth, aObject.getBoolean((short) 827) ? isModified(PlacementFormat.eOriginalWidth) : true);
			}

			if (isModified(PlacementFormat.eLockAspectRatio)) {
				setModified(PlacementFormat.eLockAspectRatio, lockAspectRatio == aObject.getBoolean((short) 120));
			}
			
			if (isModified(PlacementFormat.eScaleRelativeToOriginalSize)) {
				setModified(PlacementFormat.eScaleRelativeToOriginalSize, scaleRelativeToOriginalSize == aObject.getBoolean((short) 827));
			}
			
			if (isModified(PlacementFormat.eRotation)) {
				setModified(PlacementFormat.eRotation, rotation == aObject.getInt((short) 4));
			}
			
		}
	}
}
