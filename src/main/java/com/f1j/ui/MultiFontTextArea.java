package com.f1j.ui;

import com.quavivan.paint.FormatRunList;
import com.quavivan.paint.RichText;

import java.awt.Component;

/**
 * An editing area whose text carries font runs, used for in-cell editing and the formula bar.
 */
public interface MultiFontTextArea extends UITextArea, TextEditField {

   void init();

   /** The format (a TextFont or CellFormatState) that text typed without runs takes. */
   void setDefaultFormat(Object format);

   void dispose();

   Component getComponent();

   /**
    * This is the control that takes the keyboard input.
    */
   UIControl getEditControl();

   FormatRunList getRuns();

   /**
    * loadText fills the area from the text and its runs; storeText writes the area back into the
    * text.
    */
   void loadText(RichText text);

   void storeText(RichText text);

   /**
    * The one-line field that shows the same text and follows the edits.
    */
   void setLinkedField(TextEditField field);

   void setWantsMouseEvents(boolean wants);
}
