package com.f1j.ui;

import java.awt.Component;
import java.awt.Dimension;

/**
 * The in-cell editing area a controller places over a cell.
 */
public interface UITextArea extends UIControl {

   Component getPeer();

   Dimension getPreferredSize();

   void setActive(boolean active);

   /** The cell rectangle the editor covers (right and bottom exclusive). */
   void setCellBounds(int left, int top, int right, int bottom);

   void setBounds(int x, int y, int width, int height);

   /**
    * Only the part of the bounds inside the clip is shown.
    */
   void setClip(int x, int y, int width, int height);

   /**
    * The controller is told of the text changes.
    */
   void setController(TextFieldListener controller);

   void setEditorStyle(int style);
}
