/*
 * Builds the Swing input control for a report parameter from a fixed set of twenty singleton
 * instances with ids 0 to 19, each an anonymous subclass whose createControl override constructs
 * one kind of field, check box, radio panel or combo box. forParameter picks an instance from the
 * parameter's password flag, its control type and its value type. The instance's createControl
 * then turns the default value and suggestion list into a component. The typed combo variants call
 * the matching field instance and wrap its text field in a SuggestionComboBox, so each pair shares
 * one configuration.
 */
package com.f1j.swing.tools;

import com.f1j.spreadsheet.BookModel;
import com.f1j.ss.report.ReportParameter;
import com.f1j.swing.engine.ss.FormulaTextField;
import com.quavivan.util.IdentifiedResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

/**
 Enumeration of the available parameter control types. The creation of the control taking place
 via {@link #createControl(com.f1j.spreadsheet.BookModel, String, String[])}.
 Use {@link #forParameter(com.f1j.ss.report.ReportParameter)} to obtain the appropriate
 control type.
 */
public class ParameterControlType extends IdentifiedResource {

    /**
     * Ignores both the model and the suggestions; only the default value reaches
     * ParameterTextField, which receives it even when it is null.
     */
    public static final ParameterControlType plainField = new ParameterControlType((short) 0) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            return new ParameterTextField(defaultValue);
        }
    };
    public static final ParameterControlType integerField = new ParameterControlType((short) 1) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            // Takes the format group from the model's book, so model must not be null. The true
            // flag is the only difference from decimalField, which passes false.
            NumberTextField field = new NumberTextField(model.getBook().getGroup(), true);
            field.setHorizontalAlignment(SwingConstants.LEFT);
            // A null default leaves the field's initial text as the constructor set it, rather
            // than writing an empty string.
            if (defaultValue != null)  {
                field.setText(defaultValue);
            }
            return field;
        }
    };
    public static final ParameterControlType decimalField = new ParameterControlType((short) 2) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            NumberTextField field = new NumberTextField(model.getBook().getGroup(), false);
            field.setHorizontalAlignment(SwingConstants.LEFT);
            if (defaultValue != null)  {
                field.setText(defaultValue);
            }
            return field;
        }
    };
    public static final ParameterControlType dateField = new ParameterControlType((short) 3) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            // Same construction as timeField and dateTimeField, which differ only in the Kind
            // passed.
            JTextComponent field = new DateTimeTextField(model.getBook().getGroup(),
                                                  10, DateTimeTextField.Kind.DATE);
            if (defaultValue != null) {
                field.setText(defaultValue);
            }
            return field;
        }
    };
    public static final ParameterControlType timeField = new ParameterControlType((short) 4) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            JTextComponent field = new DateTimeTextField(model.getBook().getGroup(),
                                                  10, DateTimeTextField.Kind.TIME);
            if (defaultValue != null) {
                field.setText(defaultValue);
            }
            return field;
        }
    };
    public static final ParameterControlType dateTimeField = new ParameterControlType((short) 5) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            JTextComponent field = new DateTimeTextField(model.getBook().getGroup(), 10,
                                                  DateTimeTextField.Kind.DATE_TIME);
            // Unlike dateField and timeField, this always calls setText, writing an empty string
            // when the default is null.
            field.setText(defaultValue != null ? defaultValue : "");
            return field;
        }
    };
    public static final ParameterControlType currencyField = new ParameterControlType((short) 6) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            // Built from the book's format group, like the number and date fields.
            JTextComponent field = new FormatGroupBuffer(model.getBook().getGroup(), 10);
            if (defaultValue != null) {
                field.setText(defaultValue);
            }
            return field;
        }
    };
    public static final ParameterControlType formulaField = new ParameterControlType((short) 7) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            // Unlike the other text fields, this one takes the whole model rather than its book's
            // format group.
            JTextComponent field = new FormulaTextField(model, 0x40100807, 10);
            if (defaultValue != null) {
                field.setText(defaultValue);
            }
            return field;
        }
    };
    public static final ParameterControlType checkBox = new ParameterControlType((short) 8) {
        // Parses the default into the initial check state. Traced cases: null gives false, "TRUE"
        // gives true, "5" gives true through parseInt, and "0" passes parseInt as zero but then
        // parseDouble gives 0, so false. "0.5" makes parseInt throw, then parseDouble gives a
        // non-zero value, so true. "yes" makes both parses throw, so false.
        private boolean isTrue(final String value) {
            if (value == null) {
                return false;
            }
            if (value.equalsIgnoreCase("true")) {
                return true;
            }
            try {
                if (Integer.parseInt(value) != 0) {
                    return true;
                }
            } catch (NumberFormatException nfe) {
            }
            try {
                if (Double.parseDouble(value) == 0) {
                    return false;
                }
            } catch (NumberFormatException nfe) {
                return false;
            }
            return true;
        }
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            // The check box has no label or icon, and the suggestions are ignored.
            return new JCheckBox(null, null, isTrue(defaultValue));
        }
    };
    public static final ParameterControlType radioButtons = new ParameterControlType((short) 9) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, final String[] suggestions) {
            // Declared with var so the anonymous panel's extra methods, such as selectByText, can
            // be called below; the caller receives only a JComponent.
            var panel = new JPanel() {
                {
                    // The instance initializer runs during construction, so the layout must be set
                    // before rebuildButtons adds children with GridBagConstraints.
                    setLayout(new GridBagLayout());
                    rebuildButtons(suggestions);
                }
                public void rebuildButtons(String[] suggestions) {
                    // Clears the old buttons so a rebuild replaces the list instead of appending
                    // to it. With null suggestions the panel stays empty and getSelectedIndex
                    // returns -1.
                    removeAll();
                    if (suggestions != null) {
                        // A new group on each rebuild makes the fresh buttons mutually exclusive
                        // without linking them to the removed ones.
                        ButtonGroup group = new ButtonGroup();
                        for (int i = 0; i < suggestions.length; i++) {
                            // Button i goes in column 0, row i, anchored northwest with no fill,
                            // insets or padding, so the buttons stack top to bottom in suggestion
                            // order.
                            add(new ParameterRadioButton(suggestions[i]),
                                new GridBagConstraints(0, i, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                            // Because removeAll emptied the panel and only buttons are added,
                            // component index i is the button just added.
                            group.add(getRadioButton(i));
                        }
                    }
                }
                public int getButtonCount() {
                    return getComponentCount();
                }
                public JRadioButton getRadioButton(int i) {
                    // The cast relies on every child being a radio button, which rebuildButtons
                    // ensures.
                    return (JRadioButton) getComponent(i);
                }
                public int getSelectedIndex() {
                    for (int i = 0; i < getButtonCount(); i++) {
                        if (getRadioButton(i).isSelected()) {
                            return i;
                        }
                    }
                    return -1;
                }
                // Compares each button's text with equals, so a null or unmatched text selects
                // nothing on a freshly built panel. With duplicate suggestion texts, the button
                // group keeps only the last match selected.
                public void selectByText(String text) {
                    for (int i = 0; i < getButtonCount(); i++) {
                        String btext = getRadioButton(i).getText();
                        getRadioButton(i).setSelected(btext.equals(text));
                    }
                }
                public void addActionListenerToAll(ActionListener listener) {
                    for (int i = 0; i < getButtonCount(); i++) {
                        getRadioButton(i).addActionListener(listener);
                    }
                }
                public String getSelectedText() {
                    int i = getSelectedIndex();
                    // Returns null rather than an empty string when no button is selected.
                    return i < 0 ? null : getRadioButton(i).getText();
                }
            };
            panel.selectByText(defaultValue);
            return panel;
        }
    };
    public static final ParameterControlType comboBox = new ParameterControlType((short) 10) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            JComboBox comboBox;
            // Null suggestions produce an empty combo box instead of failing in the array
            // constructor.
            if (suggestions != null) {
                comboBox = new JComboBox(suggestions);
            } else {
                comboBox = new JComboBox();
            }
            if (defaultValue != null) {
                // The box is not editable, so a default that is not among the suggestions leaves
                // the selection unchanged.
                comboBox.setSelectedItem(defaultValue);
            }
            return comboBox;
        }
    };
    public static final ParameterControlType editableComboBox = new ParameterControlType((short) 11) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            JComboBox comboBox;
            if (suggestions != null) {
                comboBox = new JComboBox(suggestions);
            } else {
                comboBox = new JComboBox();
            }
            // Made editable before setting the selection, so a default outside the suggestions is
            // kept by setSelectedItem here.
            comboBox.setEditable(true);
            if (defaultValue != null) {
                comboBox.setSelectedItem(defaultValue);
            }
            return comboBox;
        }
    };
    public static final ParameterControlType integerComboBox = new ParameterControlType((short) 12) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            // The cast requires the integer field to be a JTextField. The same default and
            // suggestions pass both to the field and to SuggestionComboBox, which ties the editor
            // to the combo list.
            return new SuggestionComboBox(
                    (JTextField) integerField.createControl(model, defaultValue, suggestions),
                    defaultValue, suggestions);
        }
    };
    public static final ParameterControlType decimalComboBox = new ParameterControlType((short) 13) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            // Reuses decimalField's non-integer number field as the editor, so typed values follow
            // the same parsing as the plain decimal field.
            return new SuggestionComboBox(
                    (JTextField) decimalField.createControl(model, defaultValue, suggestions),
                    defaultValue, suggestions);
        }
    };
    public static final ParameterControlType dateComboBox = new ParameterControlType((short) 14) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            // The editor is a date-kind DateTimeTextField. The default is written into it by
            // dateField and is also handed to SuggestionComboBox.
            return new SuggestionComboBox(
                    (JTextField) dateField.createControl(model, defaultValue, suggestions),
                    defaultValue, suggestions);
        }
    };
    public static final ParameterControlType timeComboBox = new ParameterControlType((short) 15) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            return new SuggestionComboBox(
                    (JTextField) timeField.createControl(model, defaultValue, suggestions),
                    defaultValue, suggestions);
        }
    };
    public static final ParameterControlType dateTimeComboBox = new ParameterControlType((short) 16) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            // dateTimeField always sets the editor's text, so here a null default reaches the
            // editor as an empty string.
            return new SuggestionComboBox(
                    (JTextField) dateTimeField.createControl(model, defaultValue, suggestions),
                    defaultValue, suggestions);
        }
    };
    public static final ParameterControlType currencyComboBox = new ParameterControlType((short) 17) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            return new SuggestionComboBox(
                    (JTextField) currencyField.createControl(model, defaultValue, suggestions),
                    defaultValue, suggestions);
        }
    };
    public static final ParameterControlType formulaComboBox = new ParameterControlType((short) 18) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            // The cast requires FormulaTextField to be a JTextField, because the editor is built
            // by formulaField.
            return new SuggestionComboBox(
                    (JTextField) formulaField.createControl(model, defaultValue, suggestions),
                    defaultValue, suggestions);
        }
    };
    public static final ParameterControlType passwordField = new ParameterControlType((short) 19) {
        @Override
        public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
            // Like plainField, this ignores the model and the suggestions.
            return new NotifyingPasswordField(defaultValue, 10);
        }
    };

    /**
     * Private, so only the constants declared in this class can exist, and their ids stay fixed.
     */
    private ParameterControlType(short id) {
        super(id);
    }

    /**
     * Obtain the control type for the specified report parameter.
     * @param parameter the report parameter
     * @return the control type matching the report parameter or <code>null</code> if no
     *         fitting control type exists
     */
    public static ParameterControlType forParameter(ReportParameter parameter) {
        // special password field
        if (parameter.isPassword()) {
            // A password parameter always gets the password field, whatever its control type or
            // value type.
            return passwordField;
        }

        // handle control type
        ReportParameter.EControlType type = parameter.getControlType();
        if (type == null) {
            // A missing control type is treated as a text field and then falls through to the
            // value-type dispatch below.
            type = ReportParameter.EControlType.ETextField;
        } else if (type.isComboBox()) {
            // The plain combo box, check box and radio buttons are chosen by control type alone;
            // the value type is not consulted.
            return comboBox;
        } else if (type.isCheckBox()) {
            return checkBox;
        } else if (type.isRadioButtons()) {
            return radioButtons;
        }
        // handle type
        ReportParameter.EType t = parameter.getType();
        // Only text field and editable combo box control types reach a typed choice here. Double
        // and decimal value types share the decimal variants.
        if (t.isString()) {
            if (type.isTextField()) {
                return plainField;
            } else if (type.isEditableComboBox()) {
                return editableComboBox;
            }
        } else if (t.isInteger()) {
            if (type.isTextField()) {
                return integerField;
            } else if (type.isEditableComboBox()) {
                return integerComboBox;
            }
        } else if (t.isDouble() || t.isDecimal()) {
            if (type.isTextField()) {
                return decimalField;
            } else if (type.isEditableComboBox()) {
                return decimalComboBox;
            }
        } else if (t.isDate()) {
            if (type.isTextField()) {
                return dateField;
            } else if (type.isEditableComboBox()) {
                return dateComboBox;
            }
        } else if (t.isTime()) {
            if (type.isTextField()) {
                return timeField;
            } else if (type.isEditableComboBox()) {
                return timeComboBox;
            }
        } else if (t.isDateOrTime()) {
            if (type.isTextField()) {
                return dateTimeField;
            } else if (type.isEditableComboBox()) {
                return dateTimeComboBox;
            }
        } else if (t.isCurrency()) {
            if (type.isTextField()) {
                return currencyField;
            } else if (type.isEditableComboBox()) {
                return currencyComboBox;
            }
        } else if (t.isFormula()) {
            if (type.isTextField()) {
                return formulaField;
            } else if (type.isEditableComboBox()) {
                return formulaComboBox;
            }
        }
        // Reached when the value type matches none of the branches, or when the control type is
        // neither a text field nor an editable combo box. Callers must therefore handle a null
        // result.
        return null;
    }

    /*
     Creates the input control for this type; the base type creates none.
     @param defaultValue String
     @param suggestions String[]
     @return JComponent
     */
    public JComponent createControl(BookModel model, String defaultValue, String[] suggestions) {
        // Every constant overrides this method, so the base null is only returned for an instance
        // that does not override it.
        return null;
    }
}
