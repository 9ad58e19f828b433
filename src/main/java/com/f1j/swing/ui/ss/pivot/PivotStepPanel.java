package com.f1j.swing.ui.ss.pivot;

import com.f1j.swing.tools.ToggleState;

/**
 * Wizard step state that keeps the wizard it belongs to: the page the wizard turns to next and
 * which of its buttons are on.
 */
class PivotStepPanel extends ToggleState {
   private final PivotWizard wizard;
   private int nextPage;

   PivotStepPanel(PivotWizard wizard) {
      this.wizard = wizard;
   }

   /** Turns the wizard's cancel, back, next and finish buttons on or off. */
   void enableButtons(boolean cancel, boolean back, boolean next, boolean finish) {
      this.wizard.getCancelButton().setEnabled(cancel);
      this.wizard.getBackButton().setEnabled(back);
      this.wizard.getNextButton().setEnabled(next);
      this.wizard.getFinishButton().setEnabled(finish);
   }

   /** The page (0 source, 1 list, 2 external data, 3 pivot range, 4 location) shown next. */
   void setNextPage(int page) {
      this.nextPage = page;
   }

   int getNextPage() {
      return this.nextPage;
   }
}
