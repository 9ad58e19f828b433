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

   /**
    * Pages of a newly created source count as changed as soon as they are activated, so they save
    * even if left unedited.
    */
   protected boolean onActivate() {
      if (!super.onActivate()) {
         return false;
      } else {
         if (this.getDialog().isOwnsSource()) {
            this.setChanged(true);
         }

         return true;
      }
   }
}
