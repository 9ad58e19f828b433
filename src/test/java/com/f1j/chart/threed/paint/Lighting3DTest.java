package com.f1j.chart.threed.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.f1j.chart.threed.PointBuffer3D;

import org.junit.Test;

public class Lighting3DTest
{
	/** A face turned to the light is lit by it, one turned away gets only the ambient part. */
	@Test
	public void facesAreShadedByTheirAngleToTheLight()
	{
		LightSettings light = new LightSettings();
		light.setDefaults();
		// (0, 1/√5, 2/√5) is a unit vector along the default light, so it gets the full 1.0. Faces
		// at 90° or more from it get only the ambient 0.4.
		float toward = light.brightness(new Vector3D(0, 0.4472136F, 0.8944272F));
		float side = light.brightness(new Vector3D(1, 0, 0));
		float away = light.brightness(new Vector3D(0, 0, -1));
		assertEquals(1.0F, toward, 1e-5F);
		assertEquals(0.4F, side, 1e-5F);
		assertEquals(0.4F, away, 1e-5F);
		// After set, the same x face reads 0.9 instead of 0.4.
		light.set(1, 1, 0, 0, 0.5F);
		assertEquals(0.9F, light.brightness(new Vector3D(1, 0, 0)), 1e-5F);
	}

	/** Translating by minus the scale and scaling centres the chart box on the origin. */
	@Test
	public void boxIsCentredOnTheOrigin()
	{
		Transform3D box = new Transform3D();
		// Front is the translation and back is translation plus twice the scale: z = -4 + 2·4 = 4.
		box.translate(-2, -3, -4);
		box.scale(2, 3, 4);
		assertEquals(-2, box.getFront().x, 0);
		assertEquals(4, box.getBack().z, 0);
		// A later translate moves the box and keeps its size: back y becomes 0 + 2·3 = 6.
		box.translate(0, 0, 0);
		assertEquals(6, box.getBack().y, 0);
	}

	/** An area band keeps an even point count; the extent is the depth from back to front. */
	@Test
	public void bandBufferKeepsPairsOfPoints()
	{
		PointBuffer3D buffer = new PointBuffer3D();
		// The y values are 10, 8, 6, 4, 2. The odd count of 5 is cut to 4, so min and max come
		// from 10..4.
		buffer.reset(5, true);
		for (int i = 0; i < 5; i++)
			buffer.setPoint(i, i, 10 - i * 2);
		buffer.finish(true);
		assertEquals(4, buffer.getCount());
		assertEquals(4, buffer.getMinY(), 0);
		assertEquals(10, buffer.getMaxY(), 0);
		// The extent is 7 - 2 = 5, the difference of the base vector's first two parts.
		buffer.getBaseVector().set(7, 2, 0);
		assertEquals(5, buffer.getExtent(), 0);
		assertTrue(buffer.isClosed());
	}
}
