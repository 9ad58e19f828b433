package com.f1j.swing.tools;

import com.f1j.mvc.Adapter;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.Lockable;
import com.quavivan.util.RscBase;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A modal or modeless dialog of the product: builds its template, fills the controls (populate),
 * and on OK stores them back (apply) before it closes. Cancel or closing the window leaves the
 * model untouched.
 */
public class Dialog extends BaseDialog implements Lockable {
	protected Adapter adapter;
	private int applyId;
	private int cancelId;
	private boolean canceled = true;
	private DialogButton okButton;
	private DialogButton cancelButton;

	protected Dialog() {
	}

	public Dialog(Component parent, Adapter adapter, int dialogId, int variant) {
		this(parent, adapter, adapter == null ? null : adapter.getGroup(), null, true, dialogId, variant);
	}

	public Dialog(Component parent, Adapter adapter, RscBase resources, boolean modal, int applyId, int cancelId) {
		this(parent, adapter, adapter == null ? null : adapter.getGroup(), resources, modal, applyId, cancelId);
	}

	public Dialog(Component parent, Adapter adapter, Group group, RscBase resources, boolean modal, int applyId, int cancelId) {
		super(parent, group != null ? group : (adapter == null ? null : adapter.getGroup()), resources, modal, applyId, cancelId);
		this.adapter = adapter;
		this.applyId = applyId;
		this.cancelId = cancelId;
	}

	public com.f1j.swing.common.Adapter getPaletteSource() {
		return adapter instanceof com.f1j.swing.common.Adapter ? (com.f1j.swing.common.Adapter) adapter : null;
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void getLock() {
		if (group != null) {
			group.getLock();
		}
	}

	public void releaseLock() {
		if (group != null) {
			group.releaseLock();
		}
	}

	public DialogButton createOkButton() {
		okButton = super.createOkButton();
		okButton.addActionListener(e -> onOk());
		getRootPane().setDefaultButton(okButton);
		return okButton;
	}

	public DialogButton createCancelButton() {
		cancelButton = super.createCancelButton();
		cancelButton.addActionListener(e -> dispose());
		return cancelButton;
	}

	public DialogButton getOkButton() {
		return okButton;
	}

	public DialogButton getCancelButton() {
		return cancelButton;
	}

	public boolean wasCanceled() {
		return canceled;
	}

	/** Fills the controls from the model; dialogs override it. */
	public void populate() {
	}

	/** Stores the controls into the model; dialogs override it. */
	public void set() throws F1Exception {
	}

	/** Applies the dialog; false keeps it open. */
	protected boolean apply() {
		getLock();
		try {
			set();
			return true;
		} catch (F1Exception e) {
			handleError(e);
			return false;
		} finally {
			releaseLock();
		}
	}

	protected void onOk() {
		if (apply()) {
			canceled = false;
			dispose();
		}
	}

	public void handleError(Throwable throwable) {
		javax.swing.JOptionPane.showMessageDialog(this, throwable.getMessage());
	}

	protected JComponent getFocusControl() {
		return builder == null ? null : builder.getDefaultFocus();
	}

	protected void restore() {
		populate();
	}

	protected void updateControls() {
	}

	public void show() {
		initLayout();
		populate();
		if (builder != null) {
			builder.startEditors();
		}
		pack();
		setLocationRelativeTo(getOwner());
		JComponent focus = getFocusControl();
		if (focus != null) {
			focus.requestFocus();
		}
		super.show();
	}

	public SortedListPane listPane(int id) {
		return builder.getListBox(id);
	}

	public JTextField editField(int id) {
		return builder.getEditField(id);
	}

	public JComboBox comboBox(int id) {
		return builder.getComboBox(id);
	}

	public TriStateCheckBox checkBox(int id) {
		return builder.getCheckBox(id);
	}

	/** Whether the dialog applies its pages through a model made by createModel. */
	protected boolean isModelBased() {
		return true;
	}

	public DialogButton getApplyButton() {
		return okButton;
	}

	/** Commits the model the pages were applied to. */
	protected void applyModel(com.f1j.mvc.SheetChartRef model) throws F1Exception {
		if (model != null) {
			model.commit();
		}
	}

	public void reportError(Throwable throwable) {
		handleError(throwable);
	}

	public void showError(Throwable throwable) {
		handleError(throwable);
	}

	public static JTextField getEditorField(JComboBox comboBox) {
		return (JTextField) comboBox.getEditor().getEditorComponent();
	}
}
