/*
 * Puts a JSpinner over a number model into a panel and calls ActionWidget's fireAction on each
 * change event of the spinner. Changes made through setValue also fire, because the spinner passes
 * on its model's changes.
 */
package com.f1j.swing.tools;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A number spinner of a dialog that tells its action listeners each time its value changes.
 */
public class ActionSpinner extends ActionWidget {
	private final Object context;
	private final JSpinner spinner;
	private final SpinnerNumberModel model;

	public ActionSpinner(Object context, double value, double min, double max, double step) {
		setLayout(new BorderLayout());
		this.context = context;
		// The start value is clamped into min to max, because SpinnerNumberModel rejects a value
		// outside its bounds. For example, value 12 with a range of 0 to 10 starts at 10.
		model = new SpinnerNumberModel(Math.max(min, Math.min(max, value)), min, max, step);
		spinner = new JSpinner(model);
		add(spinner, BorderLayout.CENTER);
		spinner.addChangeListener(e -> fireAction());
	}


	public double getValue() {
		return model.getNumber().doubleValue();
	}

	public void setValue(double value) {
		// Clamps against the model's current bounds before setting, in the same way as the
		// constructor.
		model.setValue(Math.max(((Number) model.getMinimum()).doubleValue(), Math.min(((Number) model.getMaximum()).doubleValue(), value)));
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling the panel does not disable its children, so the inner spinner is switched as
		// well.
		spinner.setEnabled(enabled);
	}
}
