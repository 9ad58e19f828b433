/*
 * Extends the alignment format with one shared constant, an identified resource built from the
 * short value 92.
 */
package com.f1j.chart;

import com.quavivan.paint.AlignFormat;
import com.quavivan.util.IdentifiedResource;

public interface OrientationAlignFormat extends AlignFormat
{
	public static final IdentifiedResource eOrientationAuto
		= new IdentifiedResource((short) 92) {};
}
