/*
 * Each test builds one entry control, sets its text or creates it with a default, then reads back
 * what the control keeps or whether it calls its entry valid; no state is shared between tests.
 */
package com.f1j.swing.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Report parameter entry: number fields refuse what is no number; date fields check their kind. */
public class ParameterFieldsTest {

    @Test
    public void numberFieldsRefuseOtherCharacters() {
        // With true as the second argument, "12.5" is refused as a whole, so the text stays empty;
        // a leading minus sign is still kept.
        NumberTextField whole = new NumberTextField(null, true);
        whole.setText("12.5");
        assertEquals("", whole.getText());
        whole.setText("-125");
        assertEquals("-125", whole.getText());
        NumberTextField decimal = new NumberTextField(null, false);
        decimal.setText("1.5E3");
        assertEquals("1.5E3", decimal.getText());
    }

    @Test
    public void dateFieldAcceptsEmptyOrItsKindOnly() {
        DateTimeTextField date = new DateTimeTextField(null, 10, DateTimeTextField.Kind.DATE);
        assertTrue(date.isValidEntry());
        // The text comes from the JVM's default-locale short date format, so the field must accept
        // that format in whatever locale the test runs.
        date.setText(java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(new java.util.Date(0)));
        assertTrue(date.isValidEntry());
        date.setText("not a date");
        assertFalse(date.isValidEntry());
    }

    @Test
    public void editableComboBoxKeepsADefaultOutsideItsSuggestions() {
        // The default "other" is not among the items yet stays selected.
        javax.swing.JComboBox box = (javax.swing.JComboBox) ParameterControlType.editableComboBox.createControl(null, "other", new String[] { "a", "b" });
        assertEquals("other", box.getSelectedItem());
    }
}
