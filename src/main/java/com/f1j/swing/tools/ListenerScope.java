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
		DocumentListener, ListSelectionListener, ChangeListener {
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

	public void getLock() {
		host.getLock();
	}

	public void releaseLock() {
		host.releaseLock();
	}

	public ListenerScope(ToolHost host, com.quavivan.util.RscBase resources, int pageId, int tipId) {
		this(host, resources);
		this.pageId = pageId;
		init(pageId, tipId);
	}

	/** The id of the dialog template holding the page's controls. */
	public int getPageId() {
		return pageId;
	}

	public ToolHost getHost() {
		return host;
	}

	public Dialog getDialog() {
		return host == null ? null : host.getDialog();
	}

	public com.quavivan.util.RscBase getResourceBase() {
		return resources;
	}

	/** Sets the resource ids of the page's title and tip. */
	public void init(int titleId, int tipId) {
		setResourceRange(titleId, tipId);
	}

	public void setResourceRange(int firstResId, int lastResId) {
		this.firstResId = firstResId;
		this.lastResId = lastResId;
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

	/** Stores the page's controls; pages override it. */
	public void applyPage() throws Exception {
		setModified(false);
	}

	public void onClose() {
	}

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
