/*
 * Groups a numeric pivot field into ranges through a group definition that the dialog edits in
 * place. populate copies the automatic flags, the first and last values and the increment into the
 * controls. Each value field is enabled only while its automatic box is off. set stores the
 * bounds, then the increment, then applies the definition to the field. A parse failure is raised
 * as a ReportException on the offending text field.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.FieldGroupDef;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ReportException;
import com.quavivan.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Dialog grouping a numeric field into ranges: the first and last value (each automatic or typed)
 * and the size of each range; OK applies the grouping to the field.
 */
public class NumericGroupDialog extends PivotBaseDialog {
   protected final Field field;
   /**
    * Protected so a subclass can reuse storeBounds and apply the same definition with its own
    * controls.
    */
   protected final FieldGroupDef groupDef;
   private JCheckBox startAutoBox;
   private JTextField startField;
   private JCheckBox endAutoBox;
   private JTextField endField;
   private JTextField incrementField;

   public NumericGroupDialog(JBook book, Field field, FieldGroupDef groupDef) {
      this(book, field, groupDef, 1073741872);
   }

   /**
    * Lets a subclass open its own dialog template while sharing this setup.
    */
   protected NumericGroupDialog(JBook book, Field field, FieldGroupDef groupDef, int dialogId) {
      super(book, true, dialogId);
      this.field = field;
      this.groupDef = groupDef;
   }

   protected void initLayout() {
      super.initLayout();
      this.startAutoBox = this.getCheckBox(1073873026);
      this.startField = this.getTextField(1073873027);
      this.endAutoBox = this.getCheckBox(1073873028);
      this.endField = this.getTextField(1073873029);
      this.incrementField = this.getTextField(1073873032);
   }

   public void populate() {
      this.startAutoBox.setSelected(this.groupDef.wantsDefaultInitialValue());
      this.startField.setText(this.groupDef.getInitialValueAsString());
      this.endAutoBox.setSelected(this.groupDef.wantsDefaultFinalValue());
      this.endField.setText(this.groupDef.getFinalValueAsString());
      // Skipped when getTextField gave no increment control.
      if (this.incrementField != null) {
         this.incrementField.setText(this.groupDef.getIncrementAsString());
      }

      this.updateControls();
   }

   // A typed value only applies while its automatic box is off.
   protected void updateControls() {
      this.startField.setEnabled(!this.startAutoBox.isSelected());
      this.endField.setEnabled(!this.endAutoBox.isSelected());
   }

   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      // Toggling either automatic box only re-enables its text field; other events go to the base
      // handler.
      if (source != this.startAutoBox && source != this.endAutoBox) {
         super.actionPerformed(event);
      } else {
         this.updateControls();
      }

   }

   /** Stores the first and last value; a value that does not parse is reported at its field. */
   protected void storeBounds() throws Throwable {
      // The automatic flag is stored first. The typed text is parsed only when the box is off, so
      // text in a disabled field is ignored.
      this.groupDef.setWantsDefaultInitialValue(this.startAutoBox.isSelected());
      if (!this.startAutoBox.isSelected()) {
         try {
            this.groupDef.setInitialValue(this.startField.getText());
         } catch (F1Exception e) {
            // The exception is raised on startField, and the end value is then not stored.
            throw new ReportException(this.startField, e.getMessage());
         }
      }

      this.groupDef.setWantsDefaultFinalValue(this.endAutoBox.isSelected());
      if (!this.endAutoBox.isSelected()) {
         try {
            this.groupDef.setFinalValue(this.endField.getText());
         } catch (F1Exception e) {
            throw new ReportException(this.endField, e.getMessage());
         }
      }

   }

   /**
    * Any failure here throws before applyFieldGroupDef, so the field is not regrouped. Values
    * stored before the failure stay in groupDef.
    */
   public void set() throws Throwable {
      this.storeBounds();

      try {
         this.groupDef.setIncrement(this.incrementField.getText());
      } catch (F1Exception e) {
         throw new ReportException(this.incrementField, e.getMessage());
      }

      this.field.applyFieldGroupDef(this.groupDef);
   }
}
