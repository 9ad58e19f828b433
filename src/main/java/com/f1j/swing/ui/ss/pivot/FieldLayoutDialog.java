/*
 * Edits a field's layout: tabular or outline form, subtotals at the top, blank lines and page
 * breaks. Each control change is written at once into the FieldLayout taken from the settings, and
 * set then stores that layout on the settings. updateControls re-reads the layout after a form
 * change so the dependent subtotal option follows it.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.FieldLayout;
import com.f1j.ss.pivot.FieldSettings;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

public class FieldLayoutDialog extends PivotBaseDialog {
   private final FieldSettings fieldSettings;
   private final FieldLayout fieldLayout;
   private JRadioButton tabularButton;
   private JRadioButton outlineButton;
   private JCheckBox topSubtotalsBox;
   private JCheckBox blankLinesBox;
   private JCheckBox pageBreaksBox;

   public FieldLayoutDialog(Component component, JBook book, FieldSettings fieldSettings) {
      super(component, book, true, 1073741869);
      this.fieldSettings = fieldSettings;
      this.fieldLayout = fieldSettings.getFieldLayout();
   }

   protected void initLayout() {
      super.initLayout();
      this.tabularButton = this.getRadioButton(1073873005);
      this.outlineButton = this.getRadioButton(1073873006);
      this.topSubtotalsBox = this.getCheckBox(1073873007);
      this.blankLinesBox = this.getCheckBox(1073873008);
      this.pageBreaksBox = this.getCheckBox(1073873010);
   }

   public void populate() {
      // Page breaks are set only here, because updateControls, which runs on every form change,
      // does not touch that box.
      this.updateControls();
      this.pageBreaksBox.setSelected(this.fieldLayout.wantPageBreaks());
   }

   // Top subtotals are only offered in outline form, and not with two or more custom subtotals.
   protected void updateControls() {
      this.tabularButton.setSelected(this.fieldLayout.getDisplayForm() == FieldLayout.EDisplayForm.eTabular);
      this.outlineButton.setSelected(this.fieldLayout.getDisplayForm() == FieldLayout.EDisplayForm.eOutline);
      this.topSubtotalsBox.setSelected(this.fieldLayout.wantTopSubtotals());
      this.blankLinesBox.setSelected(this.fieldLayout.wantBlankLines());
      boolean customSubtotals = this.fieldSettings.getSubtotalType() == FieldSettings.ESubtotalType.eCustom;
      // Example: outline form with custom subtotals and a count of 2 disables the box, while a
      // count of 1, or any non-custom subtotal type, leaves it enabled; tabular form always
      // disables it.
      this.topSubtotalsBox.setEnabled(this.outlineButton.isSelected() && (!customSubtotals || this.fieldSettings.getCustomSubtotalCount() < 2));
   }

   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      if (source == this.tabularButton) {
         // Form changes go through updateControls so the top-subtotals box is enabled or disabled
         // for the new form.
         this.fieldLayout.setDisplayForm(FieldLayout.EDisplayForm.eTabular);
         this.updateControls();
      } else if (source == this.outlineButton) {
         this.fieldLayout.setDisplayForm(FieldLayout.EDisplayForm.eOutline);
         this.updateControls();
      } else if (source == this.topSubtotalsBox) {
         // Each check box changes only its own layout flag.
         this.fieldLayout.setWantTopSubtotals(this.topSubtotalsBox.isSelected());
      } else if (source == this.blankLinesBox) {
         this.fieldLayout.setWantBlankLines(this.blankLinesBox.isSelected());
      } else if (source == this.pageBreaksBox) {
         this.fieldLayout.setWantPageBreaks(this.pageBreaksBox.isSelected());
      } else {
         super.actionPerformed(event);
      }

   }

   public void set() throws Throwable {
      // Hands the layout edited by the controls back to the settings.
      this.fieldSettings.setFieldLayout(this.fieldLayout);
   }
}
