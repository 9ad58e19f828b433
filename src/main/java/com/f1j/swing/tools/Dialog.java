package com.f1j.swing.tools;

import com.f1j.mvc.Adapter;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.Lockable;
import com.quavivan.util.RscBase;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.EventListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A modal or modeless dialog of the product: builds its template, fills the controls (populate),
 * and on OK stores them back (apply) before it closes. Cancel or closing the window leaves the
 * model untouched.
 */
public class Dialog extends BaseDialog implements ToolHost {
	protected Adapter adapter;
	private int applyId;
	private int cancelId;
	/**
	 * True until OK applies successfully; Cancel, closing the window or a failed apply leave it
	 * true.
	 */
	private boolean canceled = true;
	private DialogButton okButton;
	private DialogButton cancelButton;
	/**
	 * Listeners and child hosts in the order added, each at most once; events reach them in that
	 * order.
	 */
	private java.util.List listeners = new java.util.ArrayList();
	private DialogCallback callback;

	protected Dialog() {
	}

	public Dialog(Component parent, Adapter adapter, int dialogId, int variant) {
		// Modal and without resources; dialogId and variant go in as the applyId and cancelId
		// arguments.
		this(parent, adapter, adapter == null ? null : adapter.getGroup(), null, true, dialogId, variant);
	}

	public Dialog(Component parent, Adapter adapter, RscBase resources, boolean modal, int applyId, int cancelId) {
		this(parent, adapter, adapter == null ? null : adapter.getGroup(), resources, modal, applyId, cancelId);
	}

	public Dialog(Component parent, Adapter adapter, Group group, RscBase resources, boolean modal, int applyId, int cancelId) {
		// A given group wins; otherwise the adapter's group, or null when there is no adapter.
		super(parent, group != null ? group : (adapter == null ? null : adapter.getGroup()), resources, modal, applyId, cancelId);
		this.adapter = adapter;
		this.applyId = applyId;
		this.cancelId = cancelId;
	}

	public com.f1j.swing.common.Adapter getPaletteSource() {
		// Null unless the adapter is a com.f1j.swing.common.Adapter.
		return adapter instanceof com.f1j.swing.common.Adapter ? (com.f1j.swing.common.Adapter) adapter : null;
	}

	public com.f1j.swing.common.Adapter getAdapter() {
		return getPaletteSource();
	}

	public void getLock() {
		// With no group there is nothing to lock; releaseLock skips it the same way.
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
		// OK closes only after apply succeeds; as the default button it also answers Enter.
		okButton.addActionListener(e -> onOk());
		getRootPane().setDefaultButton(okButton);
		return okButton;
	}

	public DialogButton createCancelButton() {
		cancelButton = super.createCancelButton();
		// Cancel disposes without applying, so canceled stays true for the callback.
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
	public void set() throws Throwable {
	}

	/** Applies the dialog; false keeps it open. */
	protected boolean apply() {
		// set runs under the group lock; the finally releases it even when set throws.
		getLock();
		try {
			set();
			return true;
		} catch (Throwable e) {
			// Any failure, checked or not, is shown and keeps the dialog open.
			handleError(e);
			return false;
		} finally {
			releaseLock();
		}
	}

	protected void onOk() {
		if (apply()) {
			// Set before dispose so that windowClosed passes canceled false to the callback.
			canceled = false;
			dispose();
		}
	}

	/**
	 * Shows the error; an input error gives the focus back to the control at fault, with its text
	 * selected.
	 */
	public void handleError(Throwable throwable) {
		// An input error focuses the control at fault before the message box opens.
		if (throwable instanceof ReportException) {
			JComponent source = ((ReportException) throwable).getSource();
			if (source != null) {
				source.requestFocus();
				if (source instanceof javax.swing.text.JTextComponent) {
					((javax.swing.text.JTextComponent) source).selectAll();
				}
			}
		}
		String message = throwable.getMessage();
		// A null or empty message falls back to toString, so the box shows at least the
		// exception's class name.
		javax.swing.JOptionPane.showMessageDialog(this, message == null || message.length() == 0 ? throwable.toString() : message,
				getTitle(), javax.swing.JOptionPane.ERROR_MESSAGE);
	}

	/** Shows or hides the apply button, which applies the dialog and leaves it open. */
	public void setApplyVisible(boolean visible) {
		// Kept so that show applies it again each time the dialog opens.
		applyVisible = visible;
		getApplyButton().setVisible(visible);
	}

	private boolean applyVisible = true;
	private DialogButton applyButton;

	/** Places the dialog's top left corner at the screen point. */
	public void setAnchor(int x, int y) {
		setLocation(x, y);
		// Stops placeWindow from centring the dialog over its owner.
		anchored = true;
	}

	private boolean anchored;

	/** Enables or disables every control inside the panel. */
	public static void setChildrenEnabled(JPanel panel, boolean enabled) {
		// Only JPanel children are descended into; other containers change only their own enabled
		// state.
		for (int i = 0; i < panel.getComponentCount(); i++) {
			Component child = panel.getComponent(i);
			child.setEnabled(enabled);
			if (child instanceof JPanel) {
				setChildrenEnabled((JPanel) child, enabled);
			}
		}
	}

	// ToolHost: the dialog is the hub of its controls' events, which it passes on to the
	// listeners and child hosts added to it.

	public void addChild(ToolHost child) {
		addListener(child);
	}

	public void addListener(EventListener listener) {
		// A listener added twice is kept once and gets each event once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(EventListener listener) {
		listeners.remove(listener);
	}

	/** The index of the listener or child host with the name, or -1. */
	public int lookupIndex(String key) {
		for (int i = 0; i < listeners.size(); i++) {
			Object listener = listeners.get(i);
			// Only listeners that are Components have a name; a null key throws.
			if (listener instanceof Component && key.equals(((Component) listener).getName())) {
				return i;
			}
		}
		return -1;
	}

	/** Sets the callback told when the dialog closes; a dialog takes one callback only. */
	public void setCallback(DialogCallback callback) throws F1Exception {
		// Setting the same callback again or clearing it with null is allowed; only replacing one
		// callback with another throws.
		if (this.callback != null && callback != null && this.callback != callback) {
			throw new F1Exception((short) 2);
		}
		this.callback = callback;
	}

	public ToolControl createControl(ToolHost host, int format, int type, int index) {
		return new ToolControl(host, format, type, index);
	}

	public NumberFormatPanel createPanel(ToolHost host, int editor) {
		return new NumberFormatPanel(host, editor);
	}

	public FontChooserPanel createBuilder(ToolHost host, int flags) {
		return new FontChooserPanel(host, flags);
	}

	public ToolAction createAction(ToolHost host, int type, Object[] args) {
		return new ToolAction(host, type, args);
	}

	/** A binder that attaches controls to this dialog's listeners. */
	public ComponentBinder getEventSource() {
		// A new binder on every call.
		return new ComponentBinder();
	}

	public Dialog getDialog() {
		return this;
	}

	public com.f1j.stdgui.tools.Resources getToolsResources() {
		return com.f1j.stdgui.tools.Resources.getResources(group);
	}

	public int parseIntValue(JTextField field) throws ReportException {
		return parseInt(field);
	}

	/** Lays the control out again and grows the dialog when the control no longer fits. */
	public void applyLayout(JComponent control) throws ReportException {
		control.revalidate();
		java.awt.Dimension size = getSize();
		java.awt.Dimension wanted = getPreferredSize();
		// Only grows, never shrinks, and only once displayable: 300x200 with a preferred 280x240
		// becomes 300x240.
		if (isDisplayable() && (wanted.width > size.width || wanted.height > size.height)) {
			setSize(Math.max(size.width, wanted.width), Math.max(size.height, wanted.height));
		}
	}

	/** Makes the control and the resource message the ones the next input error is reported with. */
	public void bindComponent(JComponent control, Class type, int args) throws ReportException {
		getContext().setSource(control, type, args);
	}

	public void actionPerformed(ActionEvent e) {
		// Each listener of the matching type gets the event, in the order added; the other
		// dispatchers work the same way.
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.get(i) instanceof java.awt.event.ActionListener) {
				((java.awt.event.ActionListener) listeners.get(i)).actionPerformed(e);
			}
		}
	}

	public void stateChanged(javax.swing.event.ChangeEvent e) {
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.get(i) instanceof javax.swing.event.ChangeListener) {
				((javax.swing.event.ChangeListener) listeners.get(i)).stateChanged(e);
			}
		}
	}

	public void changedUpdate(javax.swing.event.DocumentEvent e) {
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.get(i) instanceof javax.swing.event.DocumentListener) {
				((javax.swing.event.DocumentListener) listeners.get(i)).changedUpdate(e);
			}
		}
	}

	public void valueChanged(javax.swing.event.ListSelectionEvent e) {
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.get(i) instanceof javax.swing.event.ListSelectionListener) {
				((javax.swing.event.ListSelectionListener) listeners.get(i)).valueChanged(e);
			}
		}
	}

	public void windowClosed(java.awt.event.WindowEvent e) {
		super.windowClosed(e);
		// Runs after the window has closed; canceled is false only when OK applied the dialog.
		if (callback != null) {
			callback.dialogClosed(this, canceled);
		}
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
		// Layout and populate come before pack, so the size fits the filled controls; placement
		// follows pack, and focus is requested before showing.
		initLayout();
		populate();
		if (builder != null) {
			builder.startEditors();
		}
		// Applies a setApplyVisible made before the button existed; getApplyButton creates it on
		// first use.
		getApplyButton().setVisible(applyVisible);
		pack();
		placeWindow();
		JComponent focus = getFocusControl();
		if (focus != null) {
			focus.requestFocus();
		}
		super.show();
	}

	/** Places the packed dialog before it shows: over its owner unless it was anchored. */
	protected void placeWindow() {
		if (!anchored) {
			setLocationRelativeTo(getOwner());
		}
	}

	/** Whether the dialog applies its pages through a model made by createModel. */
	protected boolean isModelBased() {
		return true;
	}

	/** The apply button of the footer; it is enabled while there are changes to apply. */
	public DialogButton getApplyButton() {
		if (applyButton == null) {
			// Created on first use, added to the footer once, and disabled at the start.
			applyButton = new DialogButton(com.f1j.stdgui.tools.Resources.getResources(group).getString(1073741836));
			applyButton.setEnabled(false);
			applyButton.addActionListener(e -> {
				// A successful apply disables the button again; a failed one leaves it enabled.
				if (apply()) {
					applyButton.setEnabled(false);
				}
			});
			getFooter().add(applyButton);
		}
		return applyButton;
	}

	/** Commits the model the pages were applied to. */
	protected void applyModel(com.f1j.mvc.SheetChartRef model) throws F1Exception {
		// With no model there is nothing to commit.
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
		// An editor component that is not a JTextField throws ClassCastException.
		return (JTextField) comboBox.getEditor().getEditorComponent();
	}
}
