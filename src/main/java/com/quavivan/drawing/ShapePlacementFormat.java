/*
 * Holds size, scale, rotation and aspect-lock settings for a drawing object, together with a flag
 * per property saying whether that value is set. readFrom loads every value from an attached,
 * client-anchored object and sets all the flags. The setters change values and adjust the flags.
 * mergeFrom clears each flag whose value differs from another object; a cleared flag is never set
 * again there, so after merging several objects only shared values stay set. applyTo writes only
 * flagged values back. Object sizes are in EMUs and this class keeps points, converting at 12700
 * per point.
 */
package com.quavivan.drawing;

import com.quavivan.paint.EmuSize;
import com.quavivan.paint.LongRect;
import com.quavivan.util.FormatBase;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.PropertyFormat;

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


	public ShapePlacementFormat(DrawingContext aPeer) {
		super(aPeer);
		// The scale percentages start at 100. The other fields keep Java defaults of zero and
		// false.
		resetToDefaults();
	}
	
	public void resetToDefaults() {
		super.resetToDefaults();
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
		// When scaling is relative, the percentage comes from the current height, truncated:
		// height 50 with original 200 gives 25. Otherwise it is always 100, whatever
		// scaleHeightPercent holds. An original height of 0 gives Infinity or NaN, which the cast
		// turns into Integer.MAX_VALUE or 0.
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
			// Width is scaled by the ratio of the new height to the old one, so this must run
			// before height is overwritten: width 40, height 20, new height 30 gives width 60.
			// Clearing the width flag makes applyTo take the width from the object's own
			// proportions.
			width= aHeight * width / height;
			setPropertySet(PlacementFormat.eWidth, false);
		}
		height= aHeight;
		setPropertySet(PlacementFormat.eHeight, true);
		// An explicit height replaces any scale percentage. applyTo uses the scale only when the
		// height flag is unset.
		setPropertySet(PlacementFormat.eScaleHeight, false);
	}

	public void setLockAspectRatio( boolean aLock) {
		lockAspectRatio= aLock;
		setPropertySet(PlacementFormat.eLockAspectRatio, true);
	}

	public void setRotation( int aRotation)
			throws InvalidArgumentException {
		if (!PlacementLimits.isValidRotation(aRotation)) {
			throw new InvalidArgumentException();
		}
		
		rotation= aRotation;
		setPropertySet(PlacementFormat.eRotation, true);
	}

	public void setScaleHeight( int aPercent)
			throws InvalidArgumentException {
		if (!PlacementLimits.isValidScaleHeight(aPercent)) {
			throw new InvalidArgumentException();
		}
		// The base is the original height when scaling is relative, otherwise the current height:
		// height 20 at 50% gives 10. The height flag is left as it is, so applyTo uses the
		// percentage against the object's current height only if that flag is unset.
		double aHeight= (scaleRelativeToOriginalSize ? originalHeight : height) * aPercent / 100d;
		if (lockAspectRatio) {
			width= aHeight * width / height;
			setPropertySet(PlacementFormat.eWidth, false);
		}
		height= aHeight;
		scaleHeightPercent= aPercent;
		setPropertySet(PlacementFormat.eScaleHeight, true);
	}

	public void setScaleRelativeToOriginalSize( boolean aFlag) {
		scaleRelativeToOriginalSize= aFlag;
		setPropertySet(PlacementFormat.eScaleRelativeToOriginalSize, true);
	}

	public void setScaleWidth( int aPercent)
			throws InvalidArgumentException {
		if (!PlacementLimits.isValidScaleWidth(aPercent)) {
			throw new InvalidArgumentException();
		}
		double aWidth= (scaleRelativeToOriginalSize ? originalWidth : width) * aPercent / 100d;
		if (lockAspectRatio) {
			height= aWidth * height / width;
			setPropertySet(PlacementFormat.eHeight, false);
		}
		width= aWidth;
		scaleWidthPercent= aPercent;
		setPropertySet(PlacementFormat.eScaleWidth, true);
	}

	public void setWidth( double aWidth)
			throws InvalidArgumentException {
		if (!PlacementLimits.isValidWidth(aWidth)) {
			throw new InvalidArgumentException();
		}
		
		if (lockAspectRatio) {
			height= aWidth * height / width;
			setPropertySet(PlacementFormat.eHeight, false);
		}
		width= aWidth;
		setPropertySet(PlacementFormat.eWidth, true);
		setPropertySet(PlacementFormat.eScaleWidth, false);
	}

	public void validateProperty( FormatBase.EProperty aProperty)
			throws InvalidArgumentException {
		// Only placement properties are accepted; any other property kind is rejected.
		if (!(aProperty instanceof PlacementFormat.EProperty)) {
			throw new InvalidArgumentException();
		}
	}

	// sizes on the object are kept in EMUs, 12700 per point
	public void applyTo( DrawObject aObject) {
		// Does nothing unless the object is attached and has a client anchor. The starting size is
		// the object's current bounding box in EMUs.
		if (aObject.isAttached() && aObject.hasClientAnchor()) {
			LongRect bb= new LongRect();
			SheetDrawing e= aObject.container;
			e.factory.getBounds(aObject.getAttributes(), bb);
			long width= bb.getWidth();
			long height= bb.getHeight();
			
			if (isPropertySet(PlacementFormat.eHeight)) {
				// Points become EMUs, rounded by adding 0.5: 10 points gives 127000.
				height= (long) (this.height * 12700.0 + 0.5);
				if (lockAspectRatio && !isPropertySet(PlacementFormat.eWidth)) {
					// With the aspect ratio locked and no width given, the width follows the
					// bounding box ratio: box 200000 by 100000 with height 10 points gives width
					// 254000.
					width= (long) ((double) bb.getWidth() / bb.getHeight() * (this.height * 12700.0) + 0.5);
				}
			}
			
			if (isPropertySet(PlacementFormat.eWidth)) {
				width= (long) (this.width * 12700.0 + 0.5);
				if (lockAspectRatio && !isPropertySet(PlacementFormat.eHeight)) {
					height= (long) ((double) bb.getHeight() / bb.getWidth() * (this.width * 12700.0) + 0.5);
				}
			}
			
			// The percentage applies to the bounding-box height with truncating long division:
			// 127000 at 50% gives 63500.
			if (isPropertySet(PlacementFormat.eScaleHeight) && !isPropertySet(PlacementFormat.eHeight)) {
				height= height * scaleHeightPercent / 100l;
			}
			
			if (isPropertySet(PlacementFormat.eScaleWidth) && !isPropertySet(PlacementFormat.eWidth)) {
				width= width * scaleWidthPercent / 100l;
			}
			
			Edit aEdit;
			// The object is edited only when the size really changes. endEdit is in finally, so it
			// runs even if setSize throws.
			if (width != bb.getWidth() || height != bb.getHeight()) {
				aEdit= aObject.beginEdit();
				try {
					e.factory.setSize(aEdit, width, height);
				} finally {
					aObject.endEdit();
				}
			}
			
			if (isPropertySet(PlacementFormat.eLockAspectRatio)) {
				// These attribute ids are the same ones readFrom and mergeFrom read back into
				// lockAspectRatio, scaleRelativeToOriginalSize and rotation.
				aObject.setBoolean((short) 120, lockAspectRatio);
			}
			
			if (isPropertySet(PlacementFormat.eScaleRelativeToOriginalSize)) {
				aObject.setBoolean((short) 827, scaleRelativeToOriginalSize);
			}
			
			if (isPropertySet(PlacementFormat.eRotation)) {
				aObject.setDouble((short) 4, (double) rotation);
			}
			
			// endChange runs for every attached, anchored object, even when nothing was written.
			aObject.endChange();
		}
	}

	public void readFrom( DrawObject aObject) {
		if (aObject.isAttached() && aObject.hasClientAnchor()) {
			setPropertySet(PlacementFormat.eHeight, true);
			setPropertySet(PlacementFormat.eWidth, true);
			setPropertySet(PlacementFormat.eOriginalHeight, true);
			setPropertySet(PlacementFormat.eOriginalWidth, true);
			setPropertySet(PlacementFormat.eScaleHeight, true);
			setPropertySet(PlacementFormat.eScaleWidth, true);

			setPropertySet(PlacementFormat.eLockAspectRatio, true);
			setPropertySet(PlacementFormat.eScaleRelativeToOriginalSize, true);
			setPropertySet(PlacementFormat.eRotation, true);
			
			EmuSize lb= new EmuSize();
			SheetDrawing e= aObject.container;
			e.factory.getSize(aObject.getAttributes(), lb);
			// getSize gives the current size and getOriginalSize the original one, both in EMUs,
			// divided here into points.
			width= lb.first / 12700.0;
			height= lb.second / 12700.0;
			
			aObject.getOriginalSize(lb);
			originalWidth= lb.first / 12700.0;
			originalHeight= lb.second / 12700.0;
			
			lockAspectRatio= aObject.getBoolean((short) 120);
			scaleRelativeToOriginalSize= aObject.getBoolean((short) 827);
			// Rotation is stored on the object as a double and truncated to int here.
			rotation= (int) aObject.getDouble((short) 4);
		}
	}

	public void mergeFrom( DrawObject aObject) {
		if (aObject.isAttached() && aObject.hasClientAnchor()) {
			EmuSize lb= new EmuSize();
			SheetDrawing e= aObject.container;
			e.factory.getSize(aObject.getAttributes(), lb);
			
			if (isPropertySet(PlacementFormat.eHeight)) {
				// Comparison is exact double equality, and a flag can only go from set to unset
				// here.
				setPropertySet(PlacementFormat.eHeight, height == lb.second / 12700.0);
			}
			
			if (isPropertySet(PlacementFormat.eWidth)) {
				setPropertySet(PlacementFormat.eWidth, width == lb.first / 12700.0);
			}

			aObject.getOriginalSize(lb);
			
			if (isPropertySet(PlacementFormat.eOriginalHeight)) {
				setPropertySet(PlacementFormat.eOriginalHeight, originalHeight == lb.second / 12700.0);
			}
			
			if (isPropertySet(PlacementFormat.eOriginalWidth)) {
				setPropertySet(PlacementFormat.eOriginalWidth, originalWidth == lb.first / 12700.0);
			}
			
			if (isPropertySet(PlacementFormat.eScaleHeight)) {
				// When the object scales relative to its original size, the scale flag survives
				// only if the original height still matches. Otherwise the flag stays set.
				setPropertySet(PlacementFormat.eScaleHeight, aObject.getBoolean((short) 827) ? isPropertySet(PlacementFormat.eOriginalHeight) : true);
			}
			
			if (isPropertySet(PlacementFormat.eScaleWidth)) {
				setPropertySet(PlacementFormat.eScaleWidth, aObject.getBoolean((short) 827) ? isPropertySet(PlacementFormat.eOriginalWidth) : true);
			}

			if (isPropertySet(PlacementFormat.eLockAspectRatio)) {
				setPropertySet(PlacementFormat.eLockAspectRatio, lockAspectRatio == aObject.getBoolean((short) 120));
			}
			
			if (isPropertySet(PlacementFormat.eScaleRelativeToOriginalSize)) {
				setPropertySet(PlacementFormat.eScaleRelativeToOriginalSize, scaleRelativeToOriginalSize == aObject.getBoolean((short) 827));
			}
			
			if (isPropertySet(PlacementFormat.eRotation)) {
				setPropertySet(PlacementFormat.eRotation, rotation == aObject.getInt((short) 4));
			}
			
		}
	}

	/**
	 * Marks the property as set by this format (or not).
	 */
	protected void setPropertySet(FormatBase.EProperty property, boolean set) {
		// The set flag is stored as the base class's property validity flag.
		setPropertyValid(property, set);
	}
}
