package com.f1j.spreadsheet;

import com.quavivan.drawing.Shape;

/**
 * The shape of a chart placed on a sheet as a form control.
 */
public interface FcChart extends Shape
{
}
