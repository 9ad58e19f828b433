/*
 * Edits the options of one pivot definition through a form and, on OK, hands the definition to its
 * target. initLayout binds every control, and populate and set use those controls, so initLayout
 * must have run before either is called. populate copies the options object into the controls.
 * actionPerformed keeps the two text fields' enabled state in step with their check boxes. set
 * writes the controls back into the same options object and then chooses the target: a given
 * pivotRange first, otherwise the book's pivot model when applyToBook is true, otherwise nothing,
 * leaving the wizard to apply it.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.PivotRange;
import com.f1j.ss.pivot.PivotRangeDef;
import com.f1j.ss.pivot.PivotRangeOptions;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ActionSpinner;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Dialog for the options of a pivot definition: name, grand totals, formatting, page field
 * layout, error and empty cell text, printing and drill-down. Opened from the wizard it only edits
 * the wizard's definition; opened on the book it applies the definition of the active table.
 */
public class PivotRangeDialog extends PivotBaseDialog {
   /**
    * Passed whole to applyDefinition or applyPivotRangeDef by set; its options are what the form
    * edits.
    */
   private final PivotRangeDef definition;
   /**
    * Fetched once in the constructor from the definition; populate reads it and set writes into it
    * before the definition is applied.
    */
   private final PivotRangeOptions options;
   /**
    * Non-null only through the protected constructor; set checks it before applyToBook, so a given
    * range always receives the definition.
    */
   private final PivotRange pivotRange;
   /**
    * True only for the book constructor; with no range and this false, set stores the options
    * without applying them anywhere.
    */
   private final boolean applyToBook;
   private JTextField nameField;
   private JCheckBox rowGrandTotalBox;
   private JCheckBox columnGrandTotalBox;
   private JCheckBox autoFormatBox;
   private JCheckBox subtotalHiddenBox;
   private JCheckBox mergeLabelsBox;
   private JCheckBox preserveFormattingBox;
   private JComboBox pageLayoutCombo;
   private ActionSpinner pageWrapSpinner;
   private JCheckBox errorStringBox;
   private JTextField errorStringField;
   private JCheckBox nullStringBox;
   private JTextField nullStringField;
   private JCheckBox repeatLabelsBox;
   private JCheckBox printedTitlesBox;
   private JCheckBox drillDownBox;
   private JCheckBox alwaysDisplayBox;

   /** The options of the table at the book's active cell, applied to the book on OK. */
   public PivotRangeDialog(JBook book) {
      // The book is both the parent component and the book, and the definition comes from its
      // pivot model.
      this(book, book, book.getPivotRangeModel().getPivotRangeDef(), null, true);
   }

   /** The options of the wizard's definition; the wizard applies them when it finishes. */
   public PivotRangeDialog(PivotWizard wizard) {
      // The wizard is the parent, and its definition is edited in place with nothing applied here.
      this(wizard, wizard.getJBook(), wizard.getPivotRangeDef(), null, false);
   }

   /** The options of the given table's definition, applied to that table on OK. */
   protected PivotRangeDialog(JBook book, PivotRange pivotRange) {
      // Used by PivotOptionsDialog to reach a specific table rather than the book's active one.
      this(book, book, pivotRange.getDefinition(), pivotRange, false);
   }

   /**
    * Every other constructor delegates here, so options is always taken from the definition
    * actually edited.
    */
   private PivotRangeDialog(Component parent, JBook book, PivotRangeDef definition, PivotRange pivotRange, boolean applyToBook) {
      super(parent, book, true, 1073741864);
      this.definition = definition;
      this.options = definition.getOptions();
      this.pivotRange = pivotRange;
      this.applyToBook = applyToBook;
   }

   protected void initLayout() {
      super.initLayout();
      // These controls are read by populate, updateControls and set; a control left null here
      // would fail there.
      this.nameField = this.getTextField(1073872952);
      this.rowGrandTotalBox = this.getCheckBox(1073872953);
      this.columnGrandTotalBox = this.getCheckBox(1073872954);
      this.autoFormatBox = this.getCheckBox(1073872955);
      this.subtotalHiddenBox = this.getCheckBox(1073872956);
      this.mergeLabelsBox = this.getCheckBox(1073872957);
      this.preserveFormattingBox = this.getCheckBox(1073872958);
      this.pageLayoutCombo = this.getComboBox(1073872959);
      this.pageWrapSpinner = this.getSpinner(1073872960);
      this.errorStringBox = this.getCheckBox(1073872961);
      this.errorStringField = this.getTextField(1073872962);
      this.nullStringBox = this.getCheckBox(1073872963);
      this.nullStringField = this.getTextField(1073872964);
      this.repeatLabelsBox = this.getCheckBox(1073873045);
      this.printedTitlesBox = this.getCheckBox(1073873046);
      this.drillDownBox = this.getCheckBox(1073873047);
      this.alwaysDisplayBox = this.getCheckBox(1073873048);
   }

   /**
    * Copies each option into its control, in the same order set writes them back.
    */
   public void populate() {
      this.nameField.setText(this.options.getName());
      this.rowGrandTotalBox.setSelected(this.options.wantRowGrandTotal());
      this.columnGrandTotalBox.setSelected(this.options.wantColumnGrandTotal());
      this.autoFormatBox.setSelected(this.options.useAutoFormat());
      this.subtotalHiddenBox.setSelected(this.options.subtotalHiddenPageItems());
      this.mergeLabelsBox.setSelected(this.options.wantMergedLabels());
      this.preserveFormattingBox.setSelected(this.options.preserveFormatting());
      // Index 0 of the page layout combo is down then over, index 1 over then down.
      this.pageLayoutCombo.setSelectedIndex(this.options.useAcrossPageLayout() ? 1 : 0);
      // The spinner shows the stored wrap count as it is; set later stores the spinner's value.
      this.pageWrapSpinner.setValue(this.options.getPageWrapCount());
      this.errorStringBox.setSelected(this.options.displayErrorString());
      this.errorStringField.setText(this.options.getErrorString());
      this.nullStringBox.setSelected(this.options.displayNullString());
      this.nullStringField.setText(this.options.getNullString());
      this.repeatLabelsBox.setSelected(this.options.repeatLabelsWhenPrinting());
      this.printedTitlesBox.setSelected(this.options.wantPrintedTitles());
      this.drillDownBox.setSelected(this.options.isDrillDownEnabled());
      this.alwaysDisplayBox.setSelected(this.options.alwaysDisplayItems());
      // Run last so the text fields match the boxes just set; for example, displayErrorString
      // false leaves the error text field disabled.
      this.updateControls();
   }

   // The text fields only apply while their boxes are checked.
   protected void updateControls() {
      this.errorStringField.setEnabled(this.errorStringBox.isSelected());
      this.nullStringField.setEnabled(this.nullStringBox.isSelected());
   }

   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      // Only the two string check boxes change which fields are usable; any other source goes to
      // the base dialog's handling.
      if (source != this.errorStringBox && source != this.nullStringBox) {
         super.actionPerformed(event);
      } else {
         this.updateControls();
      }

   }

   public void set() throws Throwable {
      // A count out of range throws before anything else is stored.
      this.options.setPageWrapCount((int)this.pageWrapSpinner.getValue());
      // The error and empty cell texts below are stored even when their boxes are unchecked, so
      // the text is kept for later.
      this.options.setName(this.nameField.getText());
      this.options.setWantRowGrandTotal(this.rowGrandTotalBox.isSelected());
      this.options.setWantColumnGrandTotal(this.columnGrandTotalBox.isSelected());
      this.options.setUseAutoFormat(this.autoFormatBox.isSelected());
      this.options.setSubtotalHiddenPageItems(this.subtotalHiddenBox.isSelected());
      this.options.setWantMergedLabels(this.mergeLabelsBox.isSelected());
      this.options.setPreserveFormatting(this.preserveFormattingBox.isSelected());
      // Index 1 stores across; index 0, or -1 with nothing selected, stores false.
      this.options.setUseAcrossPageLayout(this.pageLayoutCombo.getSelectedIndex() == 1);
      this.options.setDisplayErrorString(this.errorStringBox.isSelected());
      this.options.setErrorString(this.errorStringField.getText());
      this.options.setDisplayNullString(this.nullStringBox.isSelected());
      this.options.setNullString(this.nullStringField.getText());
      this.options.setRepeatLabelsWhenPrinting(this.repeatLabelsBox.isSelected());
      this.options.setWantPrintedTitles(this.printedTitlesBox.isSelected());
      this.options.setDrillDownEnabled(this.drillDownBox.isSelected());
      this.options.setAlwaysDisplayItems(this.alwaysDisplayBox.isSelected());
      // An explicit range takes precedence over applyToBook.
      if (this.pivotRange != null) {
         this.pivotRange.applyDefinition(this.definition);
      } else if (this.applyToBook) {
         // Only the book constructor reaches this branch.
         this.getJBook().getPivotRangeModel().applyPivotRangeDef(this.definition);
      }

   }
}
