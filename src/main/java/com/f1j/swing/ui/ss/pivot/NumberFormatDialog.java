/*
 * Edits the number format of a pivot field's values in a shared format pane. createCustomControl
 * builds that pane from the book's value formats. populate loads it with the field's format and a
 * sample value taken from the book. set stores the pane's result back into the format and onto the
 * field settings.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.spreadsheet.Book;
import com.f1j.ss.pivot.BaseFieldSettings;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ToolAction;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CellValue;
import com.quavivan.util.ControlSpec;
import com.quavivan.util.F1Exception;
import com.quavivan.util.NumberFormat;
import com.quavivan.util.TextBuffer;

import javax.swing.JComponent;

public class NumberFormatDialog extends PivotBaseDialog {
   private final BaseFieldSettings fieldSettings;
   private final NumberFormat numberFormat;
   private ToolAction formatPane;

   public NumberFormatDialog(JBook book, BaseFieldSettings fieldSettings) {
      super(book, true, 1073741896);
      this.fieldSettings = fieldSettings;
      this.numberFormat = this.fieldSettings.getNumberFormat();
   }

   public JComponent createCustomControl(ControlSpec spec) {
      // The pane is kept in formatPane, which populate and set both use, so this control must be
      // built before either runs.
      return spec.id == 1073873044 ? (this.formatPane = this.createAction(this, 65534, buildValueFormats(this.getJBook().getBook()))) : super.createCustomControl(spec);
   }

   // One entry of value formats per format category of the book's locale.
   private static Object[] buildValueFormats(Book book) {
      BasicLocaleInfo localeInfo = book.getGroup().getBasicLocaleInfo();
      // Nine categories, each passed to getValueFormats by its index.
      Object[] formats = new Object[9];

      for(int i = 0; i < formats.length; ++i) {
         formats[i] = book.getValueFormats(i, localeInfo);
      }

      return formats;
   }

   public void populate() {
      try {
         CellValue sample = new CellValue();
         JBook book = this.getJBook();
         // When isLogical is true the book's number is the sample; otherwise a copy of its text is
         // used.
         if (book.isLogical()) {
            sample.setNumber(book.getNumber());
         } else {
            sample.setTextCopy(new TextBuffer(book.getText()));
         }

         this.numberFormat.setValueFormatSampleValue(sample);
         // A failure while reading the sample leaves the pane without the loaded format.
         this.formatPane.loadFormat(this.numberFormat);
      } catch (F1Exception e) {
      }

   }

   public void set() throws Throwable {
      // The pane writes its choice into the same NumberFormat object that is then set on the field
      // settings.
      this.formatPane.storeFormat(this.numberFormat);
      this.fieldSettings.setNumberFormat(this.numberFormat);
   }
}
