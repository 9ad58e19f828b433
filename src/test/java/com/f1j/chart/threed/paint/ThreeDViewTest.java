package com.f1j.chart.threed.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavivan.paint.HitRect;

import org.junit.Test;

public class ThreeDViewTest
{
	/**
	 * Looks at the box -1..1 from elevation and rotation in degrees, fitted into a 200 by 100
	 * window.
	 */
	private static PaintContext3D view(int elevation, int rotation)
	{
		PaintContext3D context = new PaintContext3D();
		ViewMatrix matrix = context.getViewMatrix();
		matrix.setView(elevation, rotation, 0, true, true);
		matrix.pushMatrix();
		matrix.loadIdentity();
		matrix.rotate();
		matrix.popMatrix();
		matrix.setWindow(new HitRect(0, 0, 200, 100), new Vector3D(-1, -1, -1), new Vector3D(1, 1, 1));
		matrix.finish();
		return context;
	}

	/**
	 * Vertex order decides which way the face points, and so whether isVisible is true.
	 */
	private static Face3D side(PaintContext3D context, float z)
	{
		// A square at depth z, counter-clockwise seen from +z for z > 0 and from -z otherwise.
		Face3D face = new Face3D();
		face.setVertexCount(4);
		if (z > 0)
		{
			face.setVertex(0, -1, -1, z); face.setVertex(1, 1, -1, z); face.setVertex(2, 1, 1, z); face.setVertex(3, -1, 1, z);
		}
		else
		{
			face.setVertex(0, -1, -1, z); face.setVertex(1, -1, 1, z); face.setVertex(2, 1, 1, z); face.setVertex(3, 1, -1, z);
		}
		face.project(context);
		return face;
	}

	/** Seen from the front the front side shows and the back hides; turned round, the other way. */
	@Test
	public void rotationDecidesWhichSidesShow()
	{
		PaintContext3D front = view(0, 0);
		assertTrue(side(front, 1).isVisible());
		assertFalse(side(front, -1).isVisible());
		// Smaller depth is nearer the viewer; at rotation 0, z = 1 is in front.
		assertTrue(front.depthOf(0, 0, 1) < front.depthOf(0, 0, -1));

		PaintContext3D back = view(0, 180);
		assertFalse(side(back, 1).isVisible());
		assertTrue(side(back, -1).isVisible());
	}

	/** The projected box is fitted and centred in the window, y growing downwards. */
	@Test
	public void boxIsFittedIntoTheWindow()
	{
		PaintContext3D context = view(0, 0);
		assertEquals(8, context.getViewMatrix().getCount());
		// The 2 by 2 face is fitted to the 100-pixel height and centred on x 100. It spans x
		// 50..150, and y runs from 100 at the bottom to 0 at the top.
		Vector3D low = context.project(-1, -1, 0);
		Vector3D high = context.project(1, 1, 0);
		assertEquals(50, low.x, 0.01);
		assertEquals(150, high.x, 0.01);
		assertEquals(100, low.y, 0.01);
		assertEquals(0, high.y, 0.01);
		HitRect rect = side(context, 1).getRect();
		assertEquals(100, rect.width);
	}

	/** Tilting the chart makes the top of the box visible from above. */
	@Test
	public void elevationShowsTheTop()
	{
		PaintContext3D context = view(30, 0);
		Face3D top = new Face3D();
		top.setVertexCount(4);
		top.setVertex(0, -1, 1, 1); top.setVertex(1, 1, 1, 1); top.setVertex(2, 1, 1, -1); top.setVertex(3, -1, 1, -1);
		top.project(context);
		assertTrue(top.isVisible());
		// Side type 1 when tilted up by 30°, 2 when tilted down.
		assertEquals(1, context.getViewMatrix().getSideType(false));
		assertEquals(2, view(-30, 0).getViewMatrix().getSideType(false));
	}

	/** Labels of a rotated chart take the side by the sign of the rotation, which runs -180..180. */
	@Test
	public void rotationIsSignedAroundTheFront()
	{
		// Rotation folds into -180..180: 200 gives -160 and 540 gives 180, which is kept as 180,
		// not -180.
		assertEquals(20, view(0, 20).getViewMatrix().getRotation());
		assertEquals(-160, view(0, 200).getViewMatrix().getRotation());
		assertEquals(-30, view(0, -30).getViewMatrix().getRotation());
		assertEquals(180, view(0, 540).getViewMatrix().getRotation());
	}
}
