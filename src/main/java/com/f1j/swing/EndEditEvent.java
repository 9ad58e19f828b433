package com.f1j.swing;

import com.quavivan.util.TextBuffer;

/**
 * Puts the engine end-edit event in this package, built from a JBook and its formula text buffer.
 */
public class EndEditEvent extends com.f1j.swing.engine.ss.EndEditEvent {

   protected EndEditEvent(JBook book, TextBuffer formula) {
      super(book, formula);
   }
}
