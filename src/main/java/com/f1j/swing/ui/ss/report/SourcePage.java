/*
 * Base page of a SourceDialog, giving each page the dialog and its source.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.source.Source;

public class SourcePage extends DialogPage {
   public SourcePage(SourceDialog dialog, int pageId) {
      super(dialog, pageId);
   }

   protected SourceDialog getDialog() {
      return (SourceDialog)this.getParentDialog();
   }

   protected Source getSource() {
      return this.getDialog().getSource();
   }

   public boolean canActivate() {
      if (!super.canActivate()) {
         return false;
      } else {
         if (this.getDialog().isOwnsSource()) {
            // A page of a newly created source counts as modified on every entry, which also
            // clears its validated and applied marks.
            this.setModified(true);
         }

         return true;
      }
   }
}
