package com.f1j.swing;

import com.f1j.spreadsheet.Book;
import com.quavivan.util.Group;

/**
 * Public form of the Swing spreadsheet component; all of its work is done by the engine JBook.
 */
public class JBook extends com.f1j.swing.engine.ss.JBook {

   public static final long serialVersionUID = 1L;

   /**
    * Adds no behaviour. Each constructor passes its arguments unchanged to the engine JBook.
    */
   public JBook() {
      super();
   }

   public JBook(com.f1j.swing.engine.ss.JBook book) {
      super(book);
   }

   public JBook(Book book, Group group) {
      super(book, group);
   }
}
