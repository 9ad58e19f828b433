package com.f1j.swing.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A page of a tabbed dialog: a panel that listens to its own controls and tracks whether the user
 * changed any of them since it was filled.
 */
public class ListenerScope extends JPanel implements ActionListener, FocusListener, KeyListener,
		DocumentListener, ListSelectionListener, ChangeListener, ToolDialogHost {
	/**
	 * Set by any change event from the page's controls; cleared after each load and apply.
	 */
	private boolean modified;
	private String pageTitle;
	private String tip;

	protected ToolHost host;
	protected com.quavivan.util.RscBase resources;
	private int pageId;
	private int firstResId;
	private int lastResId;

	public ListenerScope() {
	}

	public ListenerScope(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public ListenerScope(ToolHost host, com.quavivan.util.RscBase resources) {
		this.host = host;
		this.resources = resources;
	}

	public com.quavivan.util.Group getGroup() {
		return host == null ? null : host.getGroup();
	}

	/**
	 * These delegate to the host, so they need a page made with one.
	 */
	public void getLock() {
		host.getLock();
	}

	public void releaseLock() {
		host.releaseLock();
	}

	public ListenerScope(ToolHost host, com.quavivan.util.RscBase resources, int pageId, int tipId) {
		this(host, resources);
		this.pageId = pageId;
		// The page id also serves as the title id.
		init(pageId, tipId);
	}

	/** The id of the dialog template holding the page's controls. */
	public int getPageId() {
		return pageId;
	}

	public ToolHost getHost() {
		return host;
	}

	protected Dialog getDialog() {
		return host == null ? null : host.getDialog();
	}

	public com.quavivan.util.RscBase getResourceBase() {
		return resources;
	}

	private DialogBuilder builder;
	private boolean initialized;

	/**
	 * Builds the page's controls from its template (the page id, else the title id) into the
	 * page; pages override it to pick up their controls after calling it.
	 */
	protected void initControls() {
		// The title id set by init is the fallback template when the page id is 0.
		builder = new DialogBuilder(this, pageId != 0 ? pageId : firstResId, 0);
		builder.buildDialog(new java.awt.Insets(0, 0, 0, 0));
		// Set only once the build is done; the control getters below need the builder, which is
		// null until then.
		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** The page is built and filled when it first becomes displayable. */
	public void addNotify() {
		super.addNotify();
		// Built at most once: adding the page again does not rebuild it. A page without resources
		// is never built here.
		if (!initialized && resources != null) {
			initControls();
			try {
				// A failed load is reported, not thrown, and the page is still shown.
				load();
			} catch (Throwable t) {
				reportError(t);
			}
			// Filling the controls may fire this page's listeners, so the flag is cleared
			// afterwards.
			setModified(false);
		}
	}

	/** Fills the page's controls from the model; pages override it. */
	public void load() throws Throwable {
	}

	/** Stores the page's controls into the model; pages override it. */
	public void save() throws Throwable {
	}

	/** Fills the page again from the model and marks it unchanged. */
	public void resetPage() {
		// Before the page is built there is nothing to fill, but the flag is still cleared.
		if (initialized) {
			try {
				load();
			} catch (Throwable t) {
				reportError(t);
			}
		}
		setModified(false);
	}

	public void setDirty(boolean dirty) {
		setModified(dirty);
	}

	public DialogBuilder getBuilder() {
		return builder;
	}

	public javax.swing.JTextField getTextField(int id) {
		return builder.getEditField(id);
	}

	public TriStateCheckBox getCheckBox(int id) {
		return builder.getCheckBox(id);
	}

	public DialogRadioButton getRadioButton(int id) {
		return builder.getRadioButton(id);
	}

	public javax.swing.JComboBox getComboBox(int id) {
		return builder.getComboBox(id);
	}

	public ComboSelector getSelector(int id) {
		return builder.getList(id);
	}

	public SortedListPane getListPane(int id) {
		return builder.getListBox(id);
	}

	public ActionSpinner getSpinner(int id) {
		return builder.getNumberField(id);
	}

	public JPanel getPanel(int id) {
		return builder.getPanel(id);
	}

	public <T extends javax.swing.AbstractButton> T getButton(int id) {
		return builder.getButton(id);
	}

	public JComponent getControl(int id) {
		return builder.getComponent(id);
	}

	/** Reads a whole number from the field; a bad entry is reported against the field. */
	public int parseInt(javax.swing.JTextField field) throws ReportException {
		return host.parseIntValue(field);
	}

	/** Reads a number from the field; a bad entry is reported against the field. */
	public double parseValue(javax.swing.JTextField field) throws ReportException {
		return host.parseValue(field);
	}

	public ReportException getContext() {
		return host.getContext();
	}

	public void reportError(Throwable throwable) {
		host.reportError(throwable);
	}

	/** Reports the field's entry as invalid: the apply stops with the focus on the field. */
	protected void reportInvalid(javax.swing.JTextField field) throws ReportException {
		// Reuses the host's error object: the field and a resource id of 0 replace any earlier
		// source, text and cause.
		ReportException error = getContext();
		error.setSource(field, null, 0);
		throw error;
	}

	/** Enables the dialog's apply button while the page has changes. */
	protected void updateEnabled() {
		Dialog dialog = getDialog();
		if (dialog != null) {
			// The apply button follows only this page's flag.
			dialog.getApplyButton().setEnabled(isModified());
		}
	}

	// ToolDialogHost: the page's template is built into the page itself; the rest comes from
	// the dialog that hosts it.

	public java.util.EventListener getEventListener() {
		// The page is the listener that the builder attaches to its controls.
		return this;
	}

	public java.util.EventListener getLayoutConstraints() {
		return this;
	}

	public java.awt.Container getContentPane() {
		return this;
	}

	public void setTitle(String title) {
		setPageTitle(title);
	}

	public JComponent createCustomControl(com.quavivan.util.ControlSpec spec) {
		return host.createCustomControl(spec);
	}

	public JComponent getFooter() {
		return host.getFooter();
	}

	public JComponent getToolBar() {
		return host.getToolBar();
	}

	public JComponent getTitleBar() {
		return host.getTitleBar();
	}

	public com.f1j.swing.common.Adapter getAdapter() {
		return host.getAdapter();
	}

	public com.f1j.swing.common.Adapter getPaletteSource() {
		return host.getPaletteSource();
	}

	public void setPadding(java.awt.Insets insets) {
		// Replaces any border the page had.
		setBorder(javax.swing.BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
	}

	public com.quavivan.util.RscBase getResources() {
		return resources;
	}

	public java.awt.Dimension getDialogUnits() {
		return host.getDialogUnits();
	}

	public java.awt.Dimension getDefaultSize() {
		return getDialogUnits();
	}

	public DialogButton createOkButton() {
		return host.createOkButton();
	}

	public DialogButton createCancelButton() {
		return host.createCancelButton();
	}

	public DialogButton createHelpButton() {
		return host.createHelpButton();
	}

	/** Sets the resource ids of the page's title and tip. */
	public void init(int titleId, int tipId) {
		// The title id becomes the first resource id and the tip id the last.
		setResourceRange(titleId, tipId);
	}

	public void setResourceRange(int firstResId, int lastResId) {
		this.firstResId = firstResId;
		this.lastResId = lastResId;
		// Without resources only the ids are kept; the title and tip stay as they were.
		if (resources != null) {
			pageTitle = resources.getString(firstResId);
			tip = resources.getString(lastResId);
		}
	}

	public String getResourceString(int id) {
		return resources.getString(id);
	}

	/** Called each time the page is shown. */
	protected void onShow() {
		setActivated(true);
	}

	/** Detaches the page's controls from its listeners when the dialog closes. */
	protected void disposePanel() {
		ComponentBinder binder = new ComponentBinder();
		binder.removeAllComponents(this);
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public JComponent getPageFocusControl() {
		// No preferred control by default; pages override it.
		return null;
	}

	private boolean activated;

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	/** Whether the page may be left; a page with invalid entries overrides it. */
	public boolean canDeactivate() {
		return true;
	}

	/** Whether the page may be shown. */
	public boolean canActivate() {
		return true;
	}

	/** Stores the page's controls; a failure keeps the page marked changed. */
	public void applyPage() throws Throwable {
		save();
		setModified(false);
	}

	public void onClose() {
	}

	/**
	 * Action, document, selection and change events all mark the page changed; focus and key
	 * events do not.
	 */
	public void actionPerformed(ActionEvent e) {
		setModified(true);
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Every edit counts, even one that puts back the text that was there before.
	 */
	public void insertUpdate(DocumentEvent e) {
		setModified(true);
	}

	public void removeUpdate(DocumentEvent e) {
		setModified(true);
	}

	public void changedUpdate(DocumentEvent e) {
		setModified(true);
	}

	public void valueChanged(ListSelectionEvent e) {
		setModified(true);
	}

	public void stateChanged(ChangeEvent e) {
		setModified(true);
	}
}
