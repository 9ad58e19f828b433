package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.DataSourceInfo;
import com.f1j.ss.pivot.PivotRangeDef;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ReportException;
import com.f1j.swing.tools.ToggleState;
import com.f1j.swing.tools.WizardPage;

import javax.swing.JComponent;

/**
 * Base for pivot wizard pages with access to the wizard, its step controller, the book and the
 * pivot definition.
 */
class PivotPageBase extends WizardPage {
   private boolean visited;
   private boolean loadPending;

   PivotPageBase(PivotWizard wizard, int id) {
      super(wizard, Resources.lockAndGetResources(wizard.getGroup()), id, id);
   }

   protected PivotWizard getOwner() {
      return (PivotWizard)this.getWizard();
   }

   protected PivotStepPanel getController() {
      return this.getOwner().getStepPanel();
   }

   protected JBook getBook() {
      return this.getOwner().getJBook();
   }

   PivotRangeDef getPivotDef() {
      return this.getOwner().getPivotRangeDef();
   }

   // Falls back to the plain message when no localized text is available.
   protected void showError(JComponent component, Throwable error) throws ReportException {
      String message = error.getLocalizedMessage();
      if (message == null || message.trim().length() < 1) {
         message = error.getMessage();
      }

      throw new ReportException(component, message);
   }

   /** Shows the page: builds its controls on the first showing, then fills it. */
   void enterPage(ToggleState state) throws Throwable {
      if (!this.isInitialized()) {
         this.initControls();
      }

      this.loadState(state);
   }

   /** Fills the page from the definition; the step state is the wizard's. */
   protected void loadState(ToggleState state) throws Throwable {
      this.loadPending = !this.visited;
      this.visited = true;
   }

   /** Whether the page is shown for the first time, so its controls are set from the definition. */
   protected boolean shouldLoadState() {
      return this.loadPending;
   }

   /** Stores the page's controls into the definition; false keeps the wizard on the page. */
   protected boolean applyState() throws Throwable {
      this.setModified(false);
      return true;
   }

   /** Next: stores the page; the page then sets the step the wizard turns to. */
   public boolean finishRange() throws Throwable {
      return this.applyState();
   }

   /** Back: leaves the page's controls as they are and turns back to the source page. */
   public boolean finishLayout() throws Throwable {
      this.configureItemsStep();
      return true;
   }

   protected void setBackEnabled(boolean enabled) {
      this.getOwner().getBackButton().setEnabled(enabled);
   }

   protected void setNextEnabled(boolean enabled) {
      this.getOwner().getNextButton().setEnabled(enabled);
   }

   protected void setFinishEnabled(boolean enabled) {
      this.getOwner().getFinishButton().setEnabled(enabled);
   }

   protected void configureFieldsStep() {
      this.getController().enableButtons(true, true, false, true);
      this.getController().setNextPage(4);
   }

   protected void configureItemsStep() {
      this.getController().enableButtons(true, false, true, true);
      this.getController().setNextPage(0);
   }

   /**
    * Next page is 1 for a list, 2 for external data, 3 for a pivot range, and 1 for any other
    * type.
    */
   protected void configureSourceStep() {
      this.getController().enableButtons(true, true, true, true);
      DataSourceInfo.EType type = this.getPivotDef().getDataSourceInfo().getType();
      int page = 1;
      if (type == DataSourceInfo.EType.eList) {
         page = 1;
      } else if (type == DataSourceInfo.EType.eF1ExternalData) {
         page = 2;
      } else if (type == DataSourceInfo.EType.ePivotRange) {
         page = 3;
      }

      this.getController().setNextPage(page);
   }
}
