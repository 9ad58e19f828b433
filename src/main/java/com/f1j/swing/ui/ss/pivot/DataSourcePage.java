/*
 * Wizard page that chooses where pivot data comes from: a worksheet list, external data or another
 * pivot range. On its first showing the radio buttons are set from the definition's source type.
 * On Next the chosen type is written back, and finishRange then sets the wizard page for that
 * type.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.DataSourceInfo;
import com.f1j.swing.tools.ToggleState;

import javax.swing.JRadioButton;

class DataSourcePage extends PivotPageBase {
   private JRadioButton listButton;
   private JRadioButton externalDataButton;
   private JRadioButton pivotRangeButton;

   DataSourcePage(PivotWizard wizard) {
      super(wizard, 1073741859);
   }

   protected void initControls() {
      super.initControls();
      this.listButton = this.getRadioButton(1073872939);
      this.externalDataButton = this.getRadioButton(1073872940);
      this.pivotRangeButton = this.getRadioButton(1073872941);
   }

   protected void loadState(ToggleState state) throws Throwable {
      super.loadState(state);
      // Only on the first visit; later visits keep the user's choice.
      if (this.shouldLoadState()) {
         DataSourceInfo.EType type = this.getPivotDef().getDataSourceInfo().getType();
         if (type == DataSourceInfo.EType.eList) {
            this.listButton.setSelected(true);
         } else if (type == DataSourceInfo.EType.eF1ExternalData) {
            this.externalDataButton.setSelected(true);
         } else if (type == DataSourceInfo.EType.ePivotRange) {
            this.pivotRangeButton.setSelected(true);
         } else {
            // Any other type falls back to the list option.
            this.listButton.setSelected(true);
         }

         // Another pivot range can only be chosen when the definition reports at least one.
         this.pivotRangeButton.setEnabled(this.getPivotDef().getDataSourceInfo().getPivotRangeCount() > 0);
      }

      this.setModified(false);
   }

   protected boolean applyState() throws Throwable {
      if (!super.applyState()) {
         return false;
      } else {
         if (this.listButton.isSelected()) {
            DataSourceInfo info = this.getPivotDef().getDataSourceInfo();
            info.setType(DataSourceInfo.EType.eList);
            // With auto-detect on and no list yet, a list is detected and applied; a detection
            // error is thrown as a report attached to the list button.
            if (this.getOwner().getOptions().isAutoDetect() && info.getList() == null) {
               try {
                  info.applyList(info.detectList());
               } catch (Exception e) {
                  this.showError(this.listButton, e);
               }
            }
         } else if (this.externalDataButton.isSelected()) {
            this.getPivotDef().getDataSourceInfo().setType(DataSourceInfo.EType.eF1ExternalData);
         } else {
            this.getPivotDef().getDataSourceInfo().setType(DataSourceInfo.EType.ePivotRange);
         }

         return true;
      }
   }

   public boolean finishRange() throws Throwable {
      if (!super.finishRange()) {
         return false;
      } else {
         // Next turns to page 1, 2 or 3 for list, external data or pivot range.
         this.configureSourceStep();
         return true;
      }
   }
}
