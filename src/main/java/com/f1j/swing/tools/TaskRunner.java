package com.f1j.swing.tools;

import com.f1j.mvc.Adapter;
import com.quavivan.util.TaskParent;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Shows, while a book's jobs (such as queries) run, a box with a Cancel button over the component;
 * Cancel cancels the jobs through their parent. finish closes the box.
 */
public class TaskRunner implements Runnable, PropertyChangeListener {

  private final EdtTask owner;
  private final TaskParent parent;
  private final Component component;
  private final Adapter adapter;
  private String message;
  private String title;
  private JDialog dialog;
  private boolean finished;

  public TaskRunner(EdtTask owner, TaskParent parent, Component component, Adapter adapter) {
    this.owner = owner;
    this.parent = parent;
    this.component = component;
    this.adapter = adapter;
  }

  /**
   * Shows the box with the message and title, on the event thread, until finish closes it; the
   * queue's handshake, which waits on the owner, goes on meanwhile.
   */
  public void runit(String message, String title) {
    this.message = message;
    this.title = title;
    synchronized (this.owner) {
      // Wakes the thread waiting on the owner before the box opens, so the queue goes on while the
      // box is up.
      this.owner.notify();
    }
    // On the event thread the modal box blocks in run until finish disposes of it; any other
    // thread posts run and waits for finish.
    if (SwingUtilities.isEventDispatchThread()) {
      this.run();
    } else {
      SwingUtilities.invokeLater(this);
      synchronized (this) {
        while (!this.finished) {
          try {
            wait();
          } catch (InterruptedException e) {
            // An interrupt ends the wait only; the box stays up until finish.
            return;
          }
        }
      }
    }
  }

  public synchronized void run() {
    // Runs at most once and never after finish, so jobs that end before run is reached leave no
    // box open.
    if (this.finished || this.dialog != null) {
      return;
    }

    // The Cancel text comes from the current look and feel.
    Object cancel = UIManager.getString("OptionPane.cancelButtonText");
    JOptionPane pane = new JOptionPane(this.message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[] { cancel }, cancel);
    this.dialog = pane.createDialog(this.component, this.title);
    pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, this);
    this.dialog.setVisible(true);
  }

  /**
   * Cancel was pressed or the box closed: the running jobs are canceled.
   */
  public void propertyChange(PropertyChangeEvent e) {
    // UNINITIALIZED_VALUE comes from the pane being reset, not from the user; closing the box also
    // sets a value, and so cancels too.
    if (!this.finished && e.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
      this.parent.execute();
    }
  }

  /**
   * The jobs have ended: closes the box.
   */
  public synchronized void finish() {
    this.finished = true;
    // Releases a runit caller waiting off the event thread.
    notifyAll();
    if (this.dialog != null) {
      this.dialog.dispose();
      this.dialog = null;
    }
  }
}
