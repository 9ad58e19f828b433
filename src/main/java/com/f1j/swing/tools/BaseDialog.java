package com.f1j.swing.tools;

import com.quavivan.util.ControlSpec;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A Swing dialog whose controls are built from a dialog template of its resources. It listens to
 * every control it builds; the event hooks do nothing here and are overridden by the dialogs.
 */
public class BaseDialog extends JDialog implements WindowListener, ActionListener, FocusListener, KeyListener,
		DocumentListener, ListSelectionListener, ChangeListener, ToolDialogHost {
	protected RscBase resources;
	protected Group group;
	protected DialogBuilder builder;
	protected int dialogId;
	protected int dialogVariant;
	private Dimension dialogUnits;
	private ReportException context;
	private JPanel body;
	private ArtWell titleBar;
	private javax.swing.JToolBar toolBar;
	private JPanel footer;

	protected BaseDialog() {
		// With no owner frame the dialog is modal; resources stay null until a subclass sets them.
		super((Frame) null, true);
		addWindowListener(this);
		initFrame();
	}

	/**
	 * The dialog is a title bar and a tool bar above the body the template is built in, and a
	 * footer below it; the tool bar and the footer show once something is put in them.
	 */
	private void initFrame() {
		// This must be the real content pane: getContentPane returns the body once it exists, and
		// the title bar, tool bar and footer go around the body.
		Container root = super.getContentPane();
		root.setLayout(new java.awt.BorderLayout());
		JPanel north = new JPanel(new java.awt.BorderLayout());
		titleBar = new ArtWell();
		north.add(titleBar, java.awt.BorderLayout.NORTH);
		toolBar = new javax.swing.JToolBar();
		toolBar.setFloatable(false);
		toolBar.setVisible(false);
		// The tool bar shows on its first added component; removing components later does not hide
		// it again.
		toolBar.addContainerListener(new java.awt.event.ContainerAdapter() {
			public void componentAdded(java.awt.event.ContainerEvent e) {
				toolBar.setVisible(true);
			}
		});
		north.add(toolBar, java.awt.BorderLayout.SOUTH);
		root.add(north, java.awt.BorderLayout.NORTH);
		body = new JPanel();
		root.add(body, java.awt.BorderLayout.CENTER);
		footer = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		footer.setVisible(false);
		footer.addContainerListener(new java.awt.event.ContainerAdapter() {
			public void componentAdded(java.awt.event.ContainerEvent e) {
				footer.setVisible(true);
			}
		});
		root.add(footer, java.awt.BorderLayout.SOUTH);
	}

	/** The body of the dialog: the template's controls are placed here. */
	public Container getContentPane() {
		// Until initFrame has made the body, this is the dialog's real content pane.
		return body == null ? super.getContentPane() : body;
	}

	public void setTitle(String title) {
		super.setTitle(title);
		// setTitle can run before initFrame has made the title bar.
		if (titleBar != null) {
			titleBar.setText(title);
		}
	}

	public JComponent getTitleBar() {
		return titleBar;
	}

	public JComponent getToolBar() {
		return toolBar;
	}

	public JComponent getFooter() {
		return footer;
	}

	/** Adds a button labelled with the resource string to the footer; the dialog hears its clicks. */
	public DialogButton addFooterButton(int id) {
		// This needs resources to be set.
		DialogButton button = new DialogButton(resources.getString(id));
		button.addActionListener(this);
		footer.add(button);
		return button;
	}

	public com.f1j.swing.common.Adapter getAdapter() {
		return getPaletteSource();
	}

	public Dimension getDefaultSize() {
		return getDialogUnits();
	}

	protected BaseDialog(Component parent, Group group, RscBase resources, boolean modal, int dialogId, int dialogVariant) {
		// A parent that is not a window gives its window ancestor as owner; a null parent gives no
		// owner.
		super(parent == null ? null : (parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent)));
		setModal(modal);
		this.group = group;
		this.resources = resources;
		this.dialogId = dialogId;
		this.dialogVariant = dialogVariant;
		addWindowListener(this);
		initFrame();
	}

	public RscBase getResources() {
		return resources;
	}

	public RscBase getResourceBase() {
		return resources;
	}

	public Group getGroup() {
		return group;
	}

	/** The average character width and the height of the dialog font. */
	public Dimension getDialogUnits() {
		if (dialogUnits == null) {
			FontMetrics metrics = getFontMetrics(getFont());
			// Twice the average width of the 52 letters, rounded half up: a width of 338 px gives
			// 338 / 26 = 13, then (13 + 1) / 2 = 7.
			int width = metrics.stringWidth("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
			// The value is cached on the first call, so a later font change is not reflected.
			dialogUnits = new Dimension((width / 26 + 1) / 2, metrics.getHeight());
		}
		return dialogUnits;
	}

	/**
	 * The cast holds once initFrame has made the body, which is a JPanel.
	 */
	public void setPadding(Insets insets) {
		((JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
	}

	public EventListener getLayoutConstraints() {
		return this;
	}

	public EventListener getEventListener() {
		return this;
	}

	/** The input error the checks of this dialog fill in and raise; one per dialog. */
	public ReportException getContext() {
		if (context == null) {
			context = new ReportException();
		}
		return context;
	}

	public com.f1j.swing.common.Adapter getPaletteSource() {
		return null;
	}

	public JComponent createCustomControl(ControlSpec spec) {
		return new JPanel();
	}

	public DialogButton createOkButton() {
		// These labels come from the group's shared tool resources, not from this dialog's
		// resources.
		return new DialogButton(com.f1j.stdgui.tools.Resources.getResources(group).getString(1073741834));
	}

	public DialogButton createCancelButton() {
		return new DialogButton(com.f1j.stdgui.tools.Resources.getResources(group).getString(1073741835));
	}

	public DialogButton createHelpButton() {
		// With no resources the button has no label.
		return new DialogButton(resources == null ? null : resources.getString(9));
	}

	/** Builds the controls of the template into the content pane. */
	protected void initLayout() {
		builder = new DialogBuilder(this, dialogId, dialogVariant);
		// No margin is left around the template's controls.
		builder.buildDialog(new Insets(0, 0, 0, 0));
	}

	public JComponent getControl(int id) {
		// The builder is null until initLayout has run.
		return builder.getComponent(id);
	}

	public DialogBuilder getBuilder() {
		return builder;
	}

	public String getResourceString(int id) {
		return resources.getString(id);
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

	public <T extends javax.swing.AbstractButton> T getButton(int id) {
		return builder.getButton(id);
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

	/** Reads a whole number from a field; a bad entry selects the field and throws. */
	public int parseInt(javax.swing.JTextField field) throws ReportException {
		try {
			// Surrounding spaces are allowed; a number outside the int range fails like any bad
			// entry.
			return Integer.parseInt(field.getText().trim());
		} catch (NumberFormatException e) {
			// The entry is selected and focused before the throw, so the user sees which field was
			// wrong.
			field.selectAll();
			field.requestFocus();
			throw new ReportException(field, e);
		}
	}

	/** Reads a number from a field; a bad entry selects the field and throws. */
	public double parseValue(javax.swing.JTextField field) throws ReportException {
		try {
			// Double.parseDouble also accepts "NaN" and "Infinity".
			return Double.parseDouble(field.getText().trim());
		} catch (NumberFormatException e) {
			field.selectAll();
			field.requestFocus();
			throw new ReportException(field, e);
		}
	}

	public void actionPerformed(ActionEvent e) {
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
		// Inserts and removals go to changedUpdate, so a dialog overrides just that one hook.
		changedUpdate(e);
	}

	public void removeUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	public void changedUpdate(DocumentEvent e) {
	}

	public void valueChanged(ListSelectionEvent e) {
	}

	public void stateChanged(ChangeEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		// Closing the window disposes of it; windowClosed then stops the builder's editors.
		dispose();
	}

	public void windowClosed(WindowEvent e) {
		// The builder is null when initLayout never ran.
		if (builder != null) {
			builder.stopEditors();
		}
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}
}
