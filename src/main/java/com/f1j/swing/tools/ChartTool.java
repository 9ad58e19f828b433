package com.f1j.swing.tools;

import com.f1j.mvc.SheetChartRef;
import com.f1j.mvc.UndoEditListener;
import com.f1j.spreadsheet.BookModel;
import com.f1j.swing.common.Panel;
import com.f1j.ui.ChartEvent;
import com.f1j.ui.UIListener;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

import java.awt.Component;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * Base of the command handlers of a panel (chart, drawing, pivot, report): it gets the panel's UI
 * events, shows their popup menus and dialogs, runs their commands under the panel's lock and
 * records the changes as undo steps of the frame that holds the panel.
 */
public abstract class ChartTool implements UIListener, CommandTarget {

  protected final Panel panel;
  /** the resources of the handler's menus and messages */
  protected final RscBase rsc;

  /**
   * A change recorded as one undo step: perform makes the change, and the view given (null when
   * undo is off) keeps what it changed.
   */
  public abstract class Batch {
    private final SheetChartRef undo;

    protected Batch(SheetChartRef undo) {
      this.undo = undo;
    }

    protected abstract void perform() throws F1Exception;

    /**
     * Performs the change under the panel's lock; a failure is shown and nothing is recorded.
     */
    public void execute() {
      // The lock is taken before the try so finally releases it only once it is held.
      panel.getLock();
      try {
        this.perform();
        // The change is committed only after perform completes.
        commitAction(this.undo);
      } catch (Throwable t) {
        if (this.undo != null) {
          this.undo.dispose();
        }

        reportError(t);
      } finally {
        panel.releaseLock();
      }
    }
  }

  /**
   * An undo step that cannot be undone: it ends the undo history before it.
   */
  static class UndoBarrier extends AbstractUndoableEdit {
    public static final long serialVersionUID = 1L;

    /**
     * Neither undo nor redo is possible, so an undo history stops at this step.
     */
    public boolean canUndo() {
      return false;
    }

    public boolean canRedo() {
      return false;
    }
  }

  protected ChartTool(Panel panel, RscBase rsc) {
    this.panel = panel;
    this.rsc = rsc;
  }

  public Group getGroup() {
    return this.panel.getAdapter().getGroup();
  }

  public String getString(int id) {
    return this.rsc.getString(id);
  }

  public String formatString(int id, String arg) {
    return this.rsc.formatString(id, arg);
  }

  public void getLock() {
    this.panel.getLock();
  }

  public void releaseLock() {
    this.panel.releaseLock();
  }

  /**
   * Stops taking the panel's UI events.
   */
  public void dispose() {
    this.panel.getAdapter().removeUIListener(this);
  }

  // ---- UIListener

  public void handleEvent(ChartEvent event) {
  }

  /**
   * True for an event this handler answers (with its popup menu or dialog): the book's UI factory
   * then hands it the commands that follow.
   */
  public boolean takes(ChartEvent event) {
    return false;
  }

  // ---- CommandTarget

  public void beginCommand(int depth) {
    // Each beginCommand must be matched by an endCommand, since each one takes the lock once; the
    // depth is not used.
    this.panel.getLock();
  }

  public void endCommand(int depth) {
    this.panel.releaseLock();
  }

  public int getCommandStyle(int id) {
    return 0;
  }

  public AcceleratorMap getAccelerators() {
    return null;
  }

  public boolean execute(int command, int index, Component source) {
    return this.executeCommand(command, index, source);
  }

  public boolean updateState(CommandState state, Component item) {
    return this.updateCommandState(state, item);
  }

  /**
   * Runs a command of the handler's menus; false for a command it does not know.
   */
  public boolean executeCommand(int command, int index, Component source) {
    return false;
  }

  public boolean updateCommandState(CommandState state, Component item) {
    return false;
  }

  // ---- menus and dialogs

  /**
   * Shows the popup menu of the resources at x, y of the panel; its commands come back to this
   * handler. A book that allows no shortcut menus shows none.
   */
  public void showPopupMenu(int menuId, int variant, int x, int y) {
    // The shortcut-menu check applies only when the panel is a BookModel.
    if (this.panel instanceof BookModel && !((BookModel)this.panel).isAllowShortcutMenus())
      return;
    ContextPopupMenu menu = new MenuBuilder(this.getGroup(), this.rsc).createPopupMenu(this, menuId, variant);
    menu.show(this.panel, x, y);
  }

  /**
   * Shows a dialog with the panel's lock given up while it is open.
   */
  public void showDialog(java.awt.Dialog dialog) {
    this.panel.childIsActive();
    // The whole hold count is given up so the panel can be used while the dialog is open, then
    // restored as it was, even if showing the dialog throws.
    int count = this.panel.unwindLock();
    try {
      dialog.setVisible(true);
    } finally {
      this.panel.rewindLock(count);
    }
  }

  public void openDialog(java.awt.Dialog dialog) {
    this.showDialog(dialog);
  }

  public void reportError(Throwable t) {
    // When the message is null, the throwable's toString is shown.
    String message = t.getMessage() != null ? t.getMessage() : t.toString();
    JOptionPane.showMessageDialog(this.panel, message, null, JOptionPane.ERROR_MESSAGE);
  }

  public void handleError(Throwable t) {
    this.reportError(t);
  }

  // ---- undo

  /**
   * Undo is recorded only inside a window that keeps an undo history.
   */
  public boolean isUndoEnabled() {
    return this.panel.findUndoableEditListener() != null;
  }

  /**
   * Commits the change and records it as an undo step of the frame holding the panel.
   */
  public void commitAction(SheetChartRef change) {
    // A null change means undo is off, and there is nothing to commit.
    if (change == null) {
      return;
    }

    change.commit();
    UndoEditListener listener = this.panel.findUndoableEditListener();
    if (listener != null) {
      // The frame is null when the panel is not inside an internal frame.
      JInternalFrame frame = (JInternalFrame)SwingUtilities.getAncestorOfClass(JInternalFrame.class, this.panel);
      listener.undoableEditHappened(new UndoableEditEvent(this.panel, new UndoEdit(change, frame)));
    } else {
      // With no listener, the change is committed but not kept.
      change.dispose();
    }
  }

  /**
   * Ends the undo history: changes made before cannot be undone after a change that is not
   * recorded.
   */
  public void resetUndo() {
    UndoEditListener listener = this.panel.findUndoableEditListener();
    if (listener != null) {
      listener.undoableEditHappened(new UndoableEditEvent(this.panel, new UndoBarrier()));
    }
  }
}
