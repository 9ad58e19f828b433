/*
 * A Swing panel that passes layout, painting, tooltips, locking and destruction to an attached
 * Adapter, and serves as a drag-drop target through a DragDropSupport listener list. attachAdapter
 * links both ways: the panel keeps the adapter and the adapter gets the panel as its container.
 * The no-argument constructor leaves adapter null; destroy, isDestroyed, doLayout, repaint and
 * getToolTipText() check for that, but paint, the lock methods and the others need initialize to
 * have run first. Focus state is tracked from focus events in processEvent, and painting happens
 * only on the event thread while holding the adapter lock.
 */
package com.f1j.swing.common;

import com.f1j.mvc.ShapeHandle;
import com.f1j.mvc.ShapeView;
import com.f1j.mvc.UndoEditListener;
import com.quavivan.paint.HitRect;
import com.f1j.ui.UIContainer;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class Panel extends JPanel implements UIContainer, DragDropTarget {

   public static final long serialVersionUID = 1L;
   protected transient Adapter adapter;
   protected transient ShapeView view;
   private transient boolean focused;
   /**
    * Zero insets shared by all panels, so no border space is reserved.
    */
   private static Insets insets = new Insets(0, 0, 0, 0);
   private transient Object viewData;
   private DragDropSupport dragDrop = new DragDropSupport();


   protected Panel() {}

   public Panel(Adapter adapter) {
      this.initialize(adapter);
   }

   protected void initialize(Adapter adapter) {
      this.attachAdapter(adapter);
      ToolTipManager.sharedInstance().registerComponent(this);
      this.setPreferredSize(new Dimension(288, 216));
   }

   public Insets getInsets() {
      return insets;
   }

   public void getLock() {
      this.adapter.getLock();
   }

   public void releaseLock() {
      this.adapter.releaseLock();
   }

   /**
    * The lock counters belong to the adapter's view, not to the adapter's own lock.
    */
   public void rewindLock(int count) {
      this.getView().rewindLock(count);
   }

   public int unwindLock() {
      return this.getView().unwindLock();
   }

   public void destroy() {
      if(this.adapter != null) {
         this.adapter.destroy();
      }

   }

   public boolean isDestroyed() {
      return this.adapter != null?this.adapter.isDestroyed():false;
   }

   public void childIsActive() {}

   public void doLayout() {
      if(this.adapter != null) {
         this.adapter.doLayout();
      }

      super.doLayout();
   }

   public UndoEditListener findUndoableEditListener() {
      return findUndoableEditListener(this);
   }

   public static UndoEditListener findUndoableEditListener(Component c) {
      // the frame ancestor itself: getParentFrame would make a new frame, which fails headless
      Component parent = c instanceof JFrame?c:SwingUtilities.getAncestorOfClass(JFrame.class, c);
      return parent instanceof UndoEditListener?(UndoEditListener)parent:null;
   }

   public static JFrame getParentFrame(Component c) {
      // Walks up the parents; when no JFrame is found a new, unshown JFrame is returned, never
      // null.
      while(c != null && !(c instanceof JFrame)) {
         c = c.getParent();
      }

      return c != null?(JFrame)c:new JFrame();
   }

   public Adapter getAdapter() {
      return this.adapter;
   }

   public void getBounds(HitRect rect) {
      Rectangle r = this.getBounds();
      rect.set(r.x, r.y, r.width, r.height);
   }

   public ShapeHandle getController() {
      return this.adapter.getController();
   }

   public ShapeView getView() {
      return this.adapter.getView();
   }

   public boolean isFocus() {
      return this.focused;
   }

   public void paint(Graphics g1) {
      // Off the event thread it only schedules a repaint, so the adapter is painted from one
      // thread.
      if(!SwingUtilities.isEventDispatchThread()) {
         this.repaint();
      } else {
         synchronized(this.getTreeLock()) {
            // Taken under the tree lock, and released in finally so an exception from the adapter
            // cannot leave it held.
            this.getLock();

            try {
               // The order is: validate, adapter content, child components, then selections, so
               // selections are drawn above the children.
               if(this.adapter.isRepaint()) {
                  this.validate();
                  this.adapter.paint(g1);
                  super.paintChildren(g1);
                  this.adapter.paintSelections(g1);
               }
            } finally {
               this.releaseLock();
            }

         }
      }
   }

   public void repaint(long tm, int x, int y, int width, int height) {
      // Repaint requests are dropped while adapter is null or not in repaint mode.
      if(this.adapter != null && this.adapter.isRepaint()) {
         Adapter cont = this.adapter;
         super.repaint(tm, x, y, width, height);
      }

   }

   public void setBoundsWithClip(int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight) {
      // Clip arguments are ignored; only the bounds are applied.
      this.setBounds(x, y, width, height);
   }

   public String getToolTipText() {
      return this.adapter == null?null:this.adapter.getToolTipText();
   }

   public String getToolTipText(MouseEvent event) {
      return this.adapter.getToolTipText(event);
   }

   public void update(Graphics g1) {
      // Goes straight to paint, so every update takes the locked path above.
      this.paint(g1);
   }

   protected void processEvent(AWTEvent e) {
      switch(e.getID()) {
      // 1004 and 1005 are FocusEvent.FOCUS_GAINED and FOCUS_LOST; the event is still passed to
      // super afterwards.
      case 1004:
         this.focused = true;
         break;
      case 1005:
         this.focused = false;
      }

      super.processEvent(e);
   }

   public boolean isManagingFocus() {
      return true;
   }

   public void setViewData(Object o) {
      this.viewData = o;
   }

   public Object getViewData() {
      return this.viewData;
   }

   protected void attachAdapter(Adapter adapter) {
      this.setLayout(null);
      this.adapter = adapter;
      // The back-link lets the adapter reach this panel as its container.
      adapter.setContainer(this);
   }

   public void addDragDropListener(DragDropListener listener) {
      this.dragDrop.addListener(listener);
   }

   public void removeDragDropListener(DragDropListener listener) {
      this.dragDrop.removeListener(listener);
   }

   public Cursor processDragDropEvent(DragDropEvent event) {
      return this.dragDrop.fireDragDropEvent(event);
   }
}
