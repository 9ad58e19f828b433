/*
 * Wraps a drawing object as a Java2D shape for hit-testing. The constructor loads the object's
 * properties, records a ShapeIdentity and builds an ellipse, line, rectangle or vertex path at the
 * origin, sized to the given bounds. setBounds2 then reshapes that shape to absolute corners
 * according to the identity's type. Equality and hashing go through the identity only.
 */
package com.f1j.swing.common;

import com.quavivan.drawing.DrawObject;
import com.quavivan.drawing.Drawable;
import com.quavivan.drawing.ShapeAdapter;
import com.quavivan.drawing.ShapeProperties;
import com.f1j.math.MathUtil;
import com.quavivan.paint.Rect;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShapeObject extends ShapeAdapter implements Drawable
{
	ShapeProperties properties = new ShapeProperties();
	ShapeIdentity identity;
	Shape shape;
	/**
	 * Scratch buffer for PathIterator.currentSegment, shared by every contains call on this
	 * object, so those calls must not run at the same time.
	 */
	private double[] coords = new double[6];

	public ShapeObject(DrawObject obj, Rect bounds)
	{
		// Drawing order matters below: shape is null for an autoShape other than 0 to 4.
		this.properties.load(obj, (short) 320);
		if(obj.shapeType == 1)
		{
			identity = new ShapeIdentity(obj.autoShape, properties, new Rect(bounds));
			switch(obj.autoShape)
			{
				case 1: // oval
					shape = new Ellipse2D.Double(0, 0, bounds.getWidth(), bounds.getHeight());
					break;

				case 2: // line
					shape = new Line2D.Double(0, 0, bounds.getWidth(), bounds.getHeight());
					break;

				case 0:
				case 3:
					shape = new Rectangle(bounds.getWidth(), bounds.getHeight());
					break;

				case 4: // polygon
					shape = polygon(0, 0, bounds.getWidth(), bounds.getHeight());
					break;
			}
		}
		else
		{
			// A drawing object with any shapeType other than 1 is treated as a plain rectangle of
			// its bounds.
			identity = new ShapeIdentity(properties, new Rect(bounds));
			shape = new Rectangle(bounds.getWidth(), bounds.getHeight());
		}
	}

	/**
	 * Tests the interior if ok is set, else only the outline.
	 */
	public boolean contains(int horizontal, int vertical, boolean ok)
	{
		if(ok)
		{
			return shape.contains(horizontal, vertical);
		}
		else
		{
			// Outline mode flattens the shape with flatness 1 and tests line-to and close segments
			// (types 1 and 4) against the point, with coordinates truncated to int.
			int x1 = 0;
			int y1 = 0;
			double coor[] = coords;
			for(PathIterator iterator = shape.getPathIterator(null, 1); !iterator.isDone(); iterator.next())
			{
				int segmentType = iterator.currentSegment(coor);
				int x2 = (int)coor[0];
				int y2 = (int)coor[1];
				if(segmentType == 1 || segmentType == 4)
				{
					if(MathUtil.isNearSegment(x1, y1, x2, y2, horizontal, vertical))
					{
						return true;
					}
				}
				x1 = x2;
				y1 = y2;
			}
		}
		return false;
	}

	public int hashCode()
	{
		return identity.hashCode();
	}

	public boolean equals(Object obj)
	{
		// Equality accepts a bare ShapeIdentity as well as another ShapeObject, so a lookup can
		// use the identity alone; hashCode agrees because it is the identity's hash.
		if(obj instanceof ShapeIdentity)
		{
			return identity.equals(obj);
		}
		if(!(obj instanceof ShapeObject))
		{
			return false;
		}
		else
		{
			return identity.equals(((ShapeObject)obj).identity);
		}
	}

	public Shape getOutline()
	{
		return shape;
	}

	/**
	 * The casts expect the shape that was built for the same type. Type 4 rebuilds the vertex path
	 * over the new box, and a type outside 0 to 4 leaves the shape unchanged.
	 */
	public void setBounds2(int x1, int y1, int x2, int y2)
	{
		switch(identity.type)
		{
			case 1:
				((Ellipse2D.Double)shape).setFrame(x1, y1, x2 - x1, y2 - y1);
				break;

			case 2:
				((Line2D.Double)shape).setLine(x1, y1, x2, y2);
				break;

			case 0:
			case 3:
				((Rectangle)shape).setBounds(x1, y1, x2 - x1, y2 - y1);
				break;

			case 4:
				shape = polygon(x1, y1, x2, y2);
				break;
		}
	}

	/**
	 * The vertices of a polygon (property 325: count, count, element size, then x and y of each, as
	 * ints for size 8, else as shorts) laid out from its geometry box (properties 320 to 323) over
	 * the given one; no vertices give an empty outline.
	 */
	private Shape polygon(int x1, int y1, int x2, int y2)
	{
		Path2D.Double path = new Path2D.Double();
		ShapeProperties.Value vertices = properties.getProperty((short) 325);
		// Fewer than 6 bytes cannot hold the three-short header.
		if(vertices == null || vertices.getBytes().length < 6)
		{
			return path;
		}
		ByteBuffer data = ByteBuffer.wrap(vertices.getBytes()).order(ByteOrder.LITTLE_ENDIAN);
		int left = properties.getInt((short) 320);
		int top = properties.getInt((short) 321);
		// The scale maps the geometry box onto the target box, and an extent below 1 counts as 1
		// so nothing is divided by zero. Example: a geometry box from 0 to 1000 mapped onto a
		// 200-wide box gives a scale of 0.2, so vertex x 500 lands at x1 + 100.
		double scaleX = (double) (x2 - x1) / Math.max(properties.getInt((short) 322) - left, 1);
		double scaleY = (double) (y2 - y1) / Math.max(properties.getInt((short) 323) - top, 1);
		int count = data.getShort();
		// The second count is skipped.
		data.getShort();
		boolean ints = data.getShort() == 8;
		// Stops after count vertices, or earlier when too few bytes remain for another pair, so a
		// short buffer yields fewer points rather than an exception.
		for(int i = 0; i < count && data.remaining() >= (ints ? 8 : 4); i++)
		{
			double x = x1 + ((ints ? data.getInt() : data.getShort()) - left) * scaleX;
			double y = y1 + ((ints ? data.getInt() : data.getShort()) - top) * scaleY;
			if(i == 0)
				path.moveTo(x, y);
			else
				path.lineTo(x, y);
		}
		return path;
	}
}
