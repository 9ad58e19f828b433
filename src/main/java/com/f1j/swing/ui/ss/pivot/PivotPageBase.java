package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.DataSourceInfo;
import com.f1j.ss.pivot.PivotRangeDef;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ReportException;
import com.f1j.swing.tools.WizardPage;

import javax.swing.JComponent;

/**
 * Base for pivot wizard pages with access to the wizard, its step controller, the book and the
 * pivot definition.
 */
class PivotPageBase extends WizardPage {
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
