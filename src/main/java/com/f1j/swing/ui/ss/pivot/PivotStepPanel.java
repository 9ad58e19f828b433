package com.f1j.swing.ui.ss.pivot;

import com.f1j.swing.tools.ToggleState;

/**
 * Wizard step state that keeps the wizard it belongs to.
 */
class PivotStepPanel extends ToggleState {
   private final PivotWizard wizard;

   PivotStepPanel(PivotWizard wizard) {
      this.wizard = wizard;
   }
}
