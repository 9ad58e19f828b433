package com.f1j.swing.ui.ss.pivot;

import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Dialog;
import com.f1j.swing.tools.Dialogs;
import com.quavivan.util.RscBase;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Base of the pivot range dialogs: a tools dialog on a book whose controls and strings come from
 * the pivot resources of the book's group.
 */
public class PivotBaseDialog extends Dialog {
   private final JBook book;

   public PivotBaseDialog(JBook book, boolean modal, int dialogId) {
      // The book is also the parent component.
      this(book, book, modal, dialogId);
   }

   public PivotBaseDialog(Component parent, JBook book, boolean modal, int dialogId) {
      // Controls and strings come from the pivot resources of the book's group, locked for this
      // dialog.
      super(parent, book.getAdapter(), Resources.lockAndGetResources(book.getAdapter().getGroup()), modal, dialogId, dialogId);
      this.book = book;
   }

   public JBook getJBook() {
      return this.book;
   }

   protected RscBase resources() {
      return this.resources;
   }

   /** The help button: shows the pivot help text under the dialog's title. */
   protected void openHelp() {
      Dialogs.showMessageDialog(this, this.resources.getString(1073741892), this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
   }

   protected void showHelp() {
      // The help button and openHelp show the same message.
      this.openHelp();
   }

}
