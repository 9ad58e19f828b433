/*
 * Declares drawing an image onto either an AWT Graphics or a Painter.
 */
package com.f1j.swing.common;

import com.quavivan.paint.Painter;

import java.awt.Graphics;

public interface ImageDrawIF {

   boolean encodeDraw(Graphics graphics);

   boolean encodeDraw(Painter painter);
}
