package com.f1j.swing.tools;

import com.f1j.stdgui.tools.Resources;
import com.f1j.swing.common.IconLoader;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
    * The FloatingPanel can be switched between docked and floating state.
    * When floating, the dock provides a movable window to display any
    * content component. When docked, it provides a flexible toolbar
    * that is aligned with other docked panels without any surrounding
    * borders.
    */
public class FloatingPanel extends JPanel implements PropertyChangeListener
{
	/** Title shown in the grip bar */
	private String title;

	/** Floating window */
	private FloatingWindow floatWindow;

	/** Physical dock position */
	private DockSlot dockedPanel;

	/** Physical float position */
	private DockSlot floatingPanel;

	/** Label for title or move grip */
	private GripLabel grip;
	/** Grip bar holding the title and the buttons */
	private JPanel toolBar;
	private JButton closeButton;
	private JButton dockButton;
	private JButton menuButton;

	private ImageIcon menuIcon;
	private ImageIcon undockIcon;

	/** customize button icons */
	private ImageIcon dockIcon;
	private ImageIcon floatIcon;

	/** customize button tooltips */
	private String   dockTip;
	private String   floatTip;

	/** Group containing this panel */
	private Group group;
	/** Owner of the floating window */
	private Window window;

	/** To execute custom commands */
	private CommandTarget commandTarget;
	/** Content provided by toolbar client */
	private StatefulToolBar contentPane;
	private int      commandId;

	/** Resources for the title */
	private RscBase resources;

	private ActionListener buttonListener;
	private CommandTarget stateTarget;

	/** Saved position and dock state */
	private LayoutState layoutState;

	/** Context menu to switch layout */
	private ContextPopupMenu popupMenu;

	private boolean showCloseButton = true;

	/**
	    * Constructs a floating panel. Depending on the saved state,
	    * this panel can show up at various positions.
	    * @param group container for dock panes
	    * @param commandTarget optional container for close command
	    * @param contentPane content of the dock
	    * @param layoutState saved position and dock state
	    */
	public FloatingPanel(Group group, Window window,
						 ComponentStrip dockStrip, ComponentStrip floatStrip,
						 CommandTarget commandTarget,
						 RscBase resources,
						 StatefulToolBar contentPane,
						 LayoutState layoutState) {
		// The content pane must be non-null; its menuId is read at once and also keys the title
		// string looked up in the given resources.
		this.commandTarget = commandTarget;
		this.resources = resources;
		this.contentPane = contentPane;
		this.commandId = contentPane.menuId;
		this.layoutState = layoutState;

		// All widget setup happens in init, so every field assigned above is already set when
		// updateLayout and the dock slots read it.
		init(group, window, dockStrip, floatStrip, this.resources.getString(this.commandId));
	}

	public void updateVisibility() {
		contentPane.updateComponents();
		// Without a command target the panel's visibility is left as it is; with one, the target
		// decides it through the state it fills in.
		if (commandTarget != null) {
			CommandState state = new CommandState();
			state.id = commandId;
			state.text = null;
			state.mnemonic = 0;
			state.icon = null;
			state.enabled = true;
			// Visible starts false, so a target that leaves this state untouched hides the panel.
			state.visible = false;
			state.largeIcon = null;
			state.style = 0;
			state.selected = false;
			state.background = getBackground();
			commandTarget.updateState(state, this);
			// setVisible is only called on a real change, so no state is saved and no window is
			// toggled when nothing differs.
			if (state.visible != isVisible()) {
				setVisible(state.visible);
			}
		}
	}

	/** Initialize on construction */
	private void init(Group group, Window window,
					  ComponentStrip dockStrip, ComponentStrip floatStrip,
					  String title)
	{
		setLayout(new BorderLayout());

		this.group  = group;
		this.window = window;
		this.title  = title;

		RscBase rscBase = Resources.lockAndGetResources(this.group);

		// customize icons
		dockIcon = IconLoader.loadIcon(rscBase, 1073741843, SystemColor.control);
		floatIcon = IconLoader.loadIcon(rscBase, 1073741844, SystemColor.control);

		// customize tooltips
		dockTip = rscBase.getString(1073741847);
		floatTip = rscBase.getString(1073741848);

		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Listening for focus owner changes lets the floating title bar switch between active and
		// inactive caption colors.
		kfm.addPropertyChangeListener("focusOwner", this);

		toolBar = new JPanel(new GridBagLayout());
		toolBar.setBackground(SystemColor.inactiveCaption);
		toolBar.setOpaque(true);

		// callbacks move grip
		grip = new GripLabel(this, "");
		grip.setForeground(SystemColor.inactiveCaptionText);
		grip.setBackground(SystemColor.activeCaption);
		grip.setOpaque(true);

		// initialize menu button
		menuButton = new JButton(menuIcon);
		// The menu button was built before menuIcon was loaded, so it starts without an icon;
		// layoutNorth later sets undockIcon on it.
		menuIcon = IconLoader.loadIcon(rscBase, 1073741906, SystemColor.control);
		undockIcon = IconLoader.loadIcon(rscBase, 1073741845, SystemColor.control);
		menuButton.setToolTipText(rscBase.getString(1073741849));
		menuButton.setFocusable(false);
		menuButton.setMargin(new Insets(0, 0, 0, 0));

		// square button at least as high as the grip
		Dimension size = menuButton.getPreferredSize();
		int height = Math.max(size.height, grip.getPreferredSize().height);
		size.height = height;
		// Width is one less than the height; a 20 pixel high grip gives a 19 by 20 button, with
		// minimum and maximum pinned to the same size.
		size.width = size.height - 1;
		menuButton.setPreferredSize(size);
		menuButton.setMinimumSize(size);
		menuButton.setMaximumSize(size);
		menuButton.setUI(new BevelButtonUI());

		dockButton = new JButton(floatIcon);
		dockButton.setFocusable(false);
		dockButton.setMargin(new Insets(0, 0, 0, 0));

		// square button at least as high as the grip
		size = dockButton.getPreferredSize();
		height = Math.max(size.height, grip.getPreferredSize().height);
		size.height = height;
		size.width = size.height - 1;
		dockButton.setPreferredSize(size);
		dockButton.setMinimumSize(size);
		dockButton.setMaximumSize(size);
		dockButton.setUI(new BevelButtonUI());

		closeButton = new JButton(IconLoader.loadIcon(rscBase, 1073741839, SystemColor.control));
		closeButton.setToolTipText(rscBase.getString(1073741846));
		closeButton.setFocusable(false);
		closeButton.setMargin(new Insets(0, 0, 0, 0));

		// square button at least as high as the grip
		size = closeButton.getPreferredSize();
		height = Math.max(size.height, grip.getPreferredSize().height);
		size.height = height;
		size.width = size.height - 1;
		closeButton.setPreferredSize(size);
		closeButton.setMinimumSize(size);
		closeButton.setMaximumSize(size);
		closeButton.setUI(new BevelButtonUI());

		JPanel frame = new JPanel(new BorderLayout());

		// initialize panel layout
		updateLayout();

		// Both slots are created before the float window, because initPosition and saveState ask
		// the dock slots for positions and indexes.
		createDockSlots(dockStrip, floatStrip);
		if (!layoutState.docked) {
			createFloatWindow();
		}

		buttonListener = new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// Close runs the client's own command when a target exists, so the client can keep
				// its menu state in step; otherwise the panel only hides itself.
				if (ev.getSource() == getCloseButton(FloatingPanel.this)) {
					if (getCommandTarget(FloatingPanel.this) == null) {
						closePanel();
					} else {
						getCommandTarget(FloatingPanel.this).execute(getCommandId(FloatingPanel.this), 0, FloatingPanel.this);
					}
				}
				else if (ev.getSource() == getDockButton(FloatingPanel.this)) {
					toggleDock();
				}
				else if (ev.getSource() == getMenuButton(FloatingPanel.this)) {
					// The popup opens just below the menu button, in this panel's coordinates.
					getPopupMenu(FloatingPanel.this).show(FloatingPanel.this,
														  getMenuButton(FloatingPanel.this).getX(),
														  getMenuButton(FloatingPanel.this).getY()
														  + getMenuButton(FloatingPanel.this).getHeight());
				}
			}
		};
		closeButton.addActionListener(buttonListener);
		dockButton.addActionListener(buttonListener);
		menuButton.addActionListener(buttonListener);

		// This target backs the context menu built below; each case returns true when it handled
		// the command and false for an unknown id.
		stateTarget = new CommandTarget() {
			public void beginCommand(int id) {}
			public void endCommand(int id) {}
			public int getCommandStyle(int id) {return 0;}
			public AcceleratorMap getAccelerators() {return null;}

			public boolean execute(int command, int cookie, Component host) {
				boolean done = true;
				switch (command) {
					case 1073741855:
						if (getCommandTarget(FloatingPanel.this) == null) {
							closePanel();
						} else {
							getCommandTarget(FloatingPanel.this).execute(getCommandId(FloatingPanel.this), 0, FloatingPanel.this);
						}
						break;
					case 1073741852:
						undock();
						break;
					case 1073741857:
						switchDock(true);
						break;
					case 1073741858:
						switchDock(false);
						break;
					case 1073741859:
						getActiveDock().select();
						break;
					case 1073741860:
						getActiveDock().deselect();
						break;
					default:
						done = false;
				}
				return done;
			}

			public boolean updateState(CommandState state, Component host) {
				boolean done = true;
				switch (state.id) {
					case 1073741855:
						state.enabled = isShowCloseButton(FloatingPanel.this);
						break;
					case 1073741852:
						state.enabled = true;
						// Undock shows as checked while floating, and each dock entry is checked
						// only while docked in that slot.
						state.selected = !isDocked();
						break;
					case 1073741857:
						state.enabled = true;
						state.selected = isDocked() && isPrimaryDock();
						break;
					case 1073741858:
						state.enabled = true;
						state.selected = isDocked() && !isPrimaryDock();
						break;
					case 1073741859:
						state.enabled = isDocked() && getActiveDock().canDock();
						break;
					case 1073741860:
						state.enabled = isDocked() && getActiveDock().canUndock();
						break;
					default:
						done = false;
				}
				return done;
			}
		};

		MenuBuilder menuBuilder = new MenuBuilder(this.group, Resources.lockAndGetResources(this.group));
		popupMenu = menuBuilder.createPopupMenu(stateTarget, 1073741861, 1073741861);
		// Construction ends hidden, and the hide goes through the override, which saves the
		// initial state.
		setVisible(false);

		// attach content to the active dock or the floating window
		if (layoutState.docked) {
			// add content to dock panel
			getActiveDock().addContent();
			// Children are enabled only in the secondary slot; in the primary slot and while
			// floating they stay disabled.
			contentPane.setChildrenEnabled(!isPrimaryDock());
		} else {
			getFloatWindow().addContent();
		}
	}

	/**
	    * Enables the close button in the grip bar.
	    */
	public void setShowCloseButton(boolean showCloseButton) {
		this.showCloseButton = showCloseButton;
		// Relayout is needed because the close button is only added in layoutNorth.
		updateLayout();
	}

	private void updateLayout() {
		if (layoutState.docked) {
			layoutWest();
		} else {
			layoutNorth();
		}
	}

	private void layoutWest() {
		RscBase rscBase = Resources.lockAndGetResources(group);

		toolBar.removeAll();
		// The docked layout shows a dot grip with no title and no buttons; the grip is drawn by
		// GripLabel when docked.
		toolBar.setOpaque(false);

		// grip bar with move label
		toolBar.add(grip, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
												 GridBagConstraints.CENTER, GridBagConstraints.BOTH,
												 new Insets(1, 1, 1, 1), 6, 4));

		// docked grip shows no text
		grip.setText("");
		grip.setOpaque(true);

		JPanel titleFrame = new JPanel(new BorderLayout());
		titleFrame.add(toolBar, BorderLayout.WEST);

		removeAll();
		add(titleFrame, BorderLayout.WEST);
		add(contentPane, BorderLayout.CENTER);
		revalidate();
	}

	private void layoutNorth() {
		// The same toolBar and grip are moved between layouts, so both are cleared and rebuilt
		// each time rather than created again.
		setLayout(new BorderLayout());

		RscBase rscBase = Resources.lockAndGetResources(group);

		toolBar.removeAll();
		toolBar.setOpaque(true);

		// grip bar with move label
		toolBar.add(grip, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
												 GridBagConstraints.WEST, GridBagConstraints.BOTH,
												 new Insets(0, 0, 0, 0), 0, 0));

		// show title in grip label
		grip.setText(title);
		grip.setOpaque(false);

		// menu button in grip bar
		toolBar.add(menuButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
													   GridBagConstraints.EAST, GridBagConstraints.NONE,
													   new Insets(1, 1, 1, 1), 0, 0));

		menuButton.setIcon(undockIcon);

		// resize to close button
		Dimension closeSize = closeButton.getPreferredSize();
		// The menu button takes the close button's size so that all buttons in the title bar line
		// up.
		menuButton.setPreferredSize(closeSize);
		menuButton.setMinimumSize(closeSize);
		menuButton.setMaximumSize(closeSize);

		// dock button in grip bar
		toolBar.add(dockButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
													   GridBagConstraints.EAST, GridBagConstraints.NONE,
													   new Insets(1, 1, 1, 1), 0, 0));

		if (showCloseButton) {
			toolBar.add(closeButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
														GridBagConstraints.EAST, GridBagConstraints.NONE,
														new Insets(1, 1, 1, 1), 0, 0));
		}

		// grip bar on top
		JPanel frame = new JPanel(new BorderLayout());
		frame.add(toolBar, BorderLayout.NORTH);

		// client content fills remaining space
		removeAll();
		add(frame, BorderLayout.NORTH);
		add(contentPane, BorderLayout.CENTER);
		revalidate();
	}

	protected int getSavedX() {return layoutState.savedX;}
	protected int getSavedY() {return layoutState.savedY;}

	private void initPosition() {
		// A negative saved coordinate means no position is stored; the docked slot then hands out
		// a spot from its strip.
		if ((layoutState.savedX < 0) || (layoutState.savedY < 0)) {
			Dimension size = getPreferredSize();
			layoutState.savedX = dockedPanel.getSlotX(size.width);
			layoutState.savedY = dockedPanel.getSlotY(size.height);

			FloatingWindow window = getFloatWindow();
			window.setLocation(layoutState.savedX, layoutState.savedY);
		}
	}

	/** Whether the first dock slot is the active one */
	protected boolean isPrimaryDock() {return layoutState.dockIndex == 0;}

	/** Docks the panel into the primary or the secondary slot */
	protected void switchDock(boolean primary) {
		// When floating, the content is pulled out of the window and the window is disposed, which
		// saves its position first, before the dock takes the content.
		if (!isDocked()) {
			// reconfigured undocked as docked
			getFloatWindow().removeContent();
			disposeFloatWindow();

			layoutWest();
			// The index has to change before getActiveDock, because that getter picks the slot
			// from dockIndex.
			layoutState.dockIndex = primary ? (short) 0 : (short) 1;
			getActiveDock().addContent();
			getActiveDock().setVisible(true);
			contentPane.setChildrenEnabled(!primary);
		} else {
			// Asking for the slot already in use does nothing.
			if (isPrimaryDock() != primary) {
				getActiveDock().removeContent();
				getActiveDock().setVisible(false);

				layoutState.dockIndex = primary ? (short) 0 : (short) 1;
				getActiveDock().addContent();
				getActiveDock().setVisible(true);
				contentPane.setChildrenEnabled(!primary);
			}
		}
	}

	/** Moves the panel from its dock slot into a floating window */
	protected void undock() {
		if (isDocked()) {
			// without a saved position, float at the current screen location
			if ((getSavedX() < 0) || (getSavedY() < 0)) {
				Point location = getLocationOnScreen();
				// The 3 pixel offset matches the border that FloatingWindow puts around its
				// content, so the panel stays where it was on screen.
				setSavedPosition(location.x - 3, location.y - 3);
			}

			// reconfigure docked as undocked
			layoutNorth();

			// The content leaves the dock slot before the window is created, because the
			// FloatingWindow constructor adds this panel to itself.
			getActiveDock().removeContent();
			getActiveDock().setVisible(false);


			// add and reveal subsequent window
			createFloatWindow();
			getFloatWindow().setVisible(true);

			revalidate();
			contentPane.setChildrenEnabled(false);
		}
	}

	/** Save floating window location */
	protected void setSavedPosition(int x, int y) {
		layoutState.savedX = x;
		layoutState.savedY = y;
	}

	public void paint(Graphics g) {
		if (dockButton != null) {
			// check docked state for displayed icon
			Icon icon = dockButton.getIcon();
			// Icon and tooltip are synced to the dock state at paint time, not when the state
			// changes; reference comparison is enough because only these fields are ever assigned.
			ImageIcon check = isDocked() ? floatIcon : dockIcon;
			if (icon != check) {
				dockButton.setIcon(check);
			}

			// check docked state for tooltip text
			String tip = dockButton.getToolTipText();
			String newtip = isDocked() ? floatTip : dockTip;
			if (tip != newtip) {
				dockButton.setToolTipText(isDocked() ? floatTip : dockTip);
			}
		}

		super.paint(g);
	}

	private void createFloatWindow() {
		floatWindow = new FloatingWindow(group, window, this);
		floatWindow.setLocation(getSavedX(), getSavedY());
	}

	private void disposeFloatWindow() {
		// first save layout state
		saveState();

		// now dispose the window
		floatWindow.dispose();
		floatWindow = null;
	}

	public void saveState() {
		if (isVisible()) {
			// Nothing is saved while hidden, so a hidden panel keeps its last known state.
			layoutState.slotIndex = getActiveDock().getSlotIndex();
			layoutState.docked = isDocked();
			if (!isDocked()) {
				setSavedPosition(getFloatWindow().getX(), getFloatWindow().getY());
			}
		}
	}

	private void createDockSlots(ComponentStrip dockStrip, ComponentStrip floatStrip) {
		// create physical dock spots
		dockedPanel   = new DockSlot(group, this, dockStrip, layoutState.slotIndex);
		floatingPanel = new DockSlot(group, this, floatStrip, layoutState.slotIndex);
	}

	public StatefulToolBar getContentPane() {return contentPane;}
	public FloatingWindow getFloatWindow() {return floatWindow;}
	public DockSlot getActiveDock() {
		return isPrimaryDock() ? dockedPanel : floatingPanel;
	}

	/**
	 * Docked state is derived from the float window existing, and no separate flag is kept.
	 */
	public boolean isDocked() {return floatWindow == null;}
	public void setVisible(boolean makeVisible) {
		// State is saved before the visibility flips, while the old slot or window is still the
		// one that reports it.
		if (makeVisible != isVisible()) {
			saveState();
			super.setVisible(makeVisible);

		}

		if (isDocked()) {
			if (makeVisible != getActiveDock().isVisible()) {
				getActiveDock().setVisible(makeVisible);
			}
		} else {
			if (makeVisible) {
				// A floating panel without a saved position gets one before it is first shown.
				initPosition();
			}

			if (makeVisible != getFloatWindow().isVisible()) {
				getFloatWindow().setVisible(makeVisible);
			}
		}
	}

	protected void closePanel() {
		setVisible(false);
	}

	public void propertyChange(PropertyChangeEvent ev) {
		if (ev.getPropertyName().equals("focusOwner") && !isDocked()) {
			// check whether focus is in component or subcomponent
			if (isAncestorOf((Component) ev.getNewValue())) {
				grip.setForeground(SystemColor.activeCaptionText);
				toolBar.setBackground(SystemColor.activeCaption);
				onFocusGained();
			} else {
				grip.setForeground(SystemColor.inactiveCaptionText);
				toolBar.setBackground(SystemColor.inactiveCaption);
				onFocusLost();
			}
			getFloatWindow().repaint();

		}
	}

	protected void onFocusGained() {
	}

	protected void onFocusLost() {
	}

	/** Toggles between docked and floating state */
	public void toggleDock() {
		if (isDocked()) {
			undock();
		} else {
			// Redocking always goes back to the slot it left, because dockIndex is kept while
			// floating.
			switchDock(isPrimaryDock());
		}
	}

	/**
	 * Static accessors used by the anonymous listeners above and by GripLabel for the popup menu.
	 */
	static JButton getCloseButton(FloatingPanel panel) {return panel.closeButton;}
	static JButton getDockButton(FloatingPanel panel) {return panel.dockButton;}
	static JButton getMenuButton(FloatingPanel panel) {return panel.menuButton;}
	static CommandTarget getCommandTarget(FloatingPanel panel) {return panel.commandTarget;}
	static int getCommandId(FloatingPanel panel) {return panel.commandId;}
	static ContextPopupMenu getPopupMenu(FloatingPanel panel) {return panel.popupMenu;}
	static boolean isShowCloseButton(FloatingPanel panel) {return panel.showCloseButton;}
}
