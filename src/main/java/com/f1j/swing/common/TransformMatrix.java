/*
 * Implements the library's Transform by delegating each operation to a
 * java.awt.geom.AffineTransform. Operations that take another Transform cast it to TransformMatrix
 * and use its inner AffineTransform. clone and createInverse return new matrices around new
 * AffineTransform objects.
 */
package com.f1j.swing.common;

import com.quavivan.paint.Offset;
import com.quavivan.paint.Transform;
import com.quavivan.util.Copyable;

import java.awt.geom.AffineTransform;

public class TransformMatrix extends Transform
{
	AffineTransform transform;
	/**
	 * Scratch pair reused by transformOffset, so one matrix must not transform offsets on two
	 * threads at once.
	 */
	double point[] = new double[2];

	public TransformMatrix()
	{
		super();
		transform = new AffineTransform();
		transform.setToIdentity();
	}

	/**
	 * Wraps the given transform without copying it, so later changes to either one are shared.
	 */
	TransformMatrix(AffineTransform affineTransform)
	{
		transform = affineTransform;
	}

	public Object clone()
	{
		return new TransformMatrix(new AffineTransform(transform));
	}

	/**
	 * concatenate applies the argument first and this transform after it; preMultiply applies the
	 * argument after this one.
	 */
	public void multiply(Transform transform2)
	{
		transform.concatenate(((TransformMatrix)transform2).transform);
	}

	public void setFrom(Transform transform2)
	{
		transform.setTransform(((TransformMatrix)transform2).transform);
	}

	/**
	 * Returns the inverse, or null if there is none.
	 */
	public Transform createInverse()
	{
		// createInverse throws NoninvertibleTransformException for a singular matrix, such as a
		// scale of 0, which turns into null here.
		try
		{
			return new TransformMatrix(transform.createInverse());
		}
		catch(Exception e)
		{
			return null;
		}
	}

	public boolean equals(Copyable obj)
	{
		return transform.equals(((TransformMatrix)obj).transform);
	}

	public void rotate(double angle)
	{
		transform.rotate(angle);
	}

	public void preMultiply(Transform transform2)
	{
		transform.preConcatenate(((TransformMatrix)transform2).transform);
	}

	public void scale(double sx, double sy)
	{
		transform.scale(sx, sy);
	}

	public void setToIdentity()
	{
		transform.setToIdentity();
	}

	public void setRotation(double angle)
	{
		transform.setToRotation(angle);
	}

	public void setRotationAbout(double theta, long x, long y)
	{
		transform.setToRotation(theta, x, y);
	}

	public void setTranslation( long x, long y )
	{
		transform.setToTranslation( x, y );
	}

	public void transformPoints(double[] src, int srcOff, double[] dst, int dstOff, int numPts)
	{
		transform.transform(src, srcOff, dst, dstOff, numPts);
	}

	public void transformOffset(Offset offset)
	{
		point[0] = offset.horizontal;
		point[1] = offset.vertical;
		transform.transform(point, 0, point, 0, 1);
		// The result is truncated toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
		offset.horizontal = (int)point[0];
		offset.vertical = (int)point[1];
	}

	public void translateBy(long x, long y)
	{
		transform.translate(x, y);
	}
}
