/*
 * Relays key, mouse, motion, focus, adjustment, text and drag-drop events from components to one
 * Adapter. addListeners registers this object on a component and removeListeners undoes it using
 * the same tests, so the two are meant to be paired on the same component. Mouse and motion
 * listeners are added only when wantsMouseEvents allows, text listeners only on AWT text
 * components, and drag-drop listeners only on DragDropTarget components. setAdapter must be called
 * before events arrive, since every handler calls the adapter without a null check.
 */
package com.f1j.swing.common;

import com.f1j.ui.MouseAwareComponent;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.TextComponent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.JScrollPane;

public class ComponentEventForwarder implements KeyListener, MouseListener, MouseMotionListener, AdjustmentListener, FocusListener, TextListener, DragDropListener {

   Adapter adapter;


   public void setAdapter(Adapter adapter) {
      this.adapter = adapter;
   }

   public void removeListeners(Component c) {
      c.removeKeyListener(this);
      c.removeFocusListener(this);
      // This repeats the test in addListeners; if a component's wantsMouseEvents answer changes
      // between the two calls, the mouse listeners are not removed.
      if(this.wantsMouseEvents(c)) {
         c.removeMouseListener(this);
         c.removeMouseMotionListener(this);
      }

      if(c instanceof TextComponent) {
         ((TextComponent)c).removeTextListener(this);
      }

      if(c instanceof DragDropTarget) {
         ((DragDropTarget)c).removeDragDropListener(this);
      }

   }

   protected boolean wantsMouseEvents(Object o) {
      // Scroll panes never get mouse listeners, a MouseAwareComponent decides for itself, and any
      // other component gets them.
      return o instanceof JScrollPane?false:(o instanceof MouseAwareComponent?((MouseAwareComponent)o).wantsMouseEvents():true);
   }

   public void addListeners(Component c) {
      c.addKeyListener(this);
      c.addFocusListener(this);
      if(this.wantsMouseEvents(c)) {
         c.addMouseListener(this);
         c.addMouseMotionListener(this);
      }

      // Only java.awt.TextComponent is matched, so Swing text components do not get a text
      // listener here.
      if(c instanceof TextComponent) {
         ((TextComponent)c).addTextListener(this);
      }

      // Drag-drop events use the target's own listener list rather than an AWT listener.
      if(c instanceof DragDropTarget) {
         ((DragDropTarget)c).addDragDropListener(this);
      }

   }

   public void keyPressed(KeyEvent e) {
      this.adapter.keyPressed(e);
   }

   public void keyReleased(KeyEvent e) {
      this.adapter.keyReleased(e);
   }

   public void keyTyped(KeyEvent e) {
      this.adapter.keyTyped(e);
   }

   public void mousePressed(MouseEvent e) {
      this.adapter.mousePressed(e);
   }

   public void mouseDragged(MouseEvent e) {
      this.adapter.mouseDragged(e);
   }

   public void mouseMoved(MouseEvent e) {
      this.adapter.mouseMoved(e);
   }

   public void mouseReleased(MouseEvent e) {
      this.adapter.mouseReleased(e);
   }

   public void mouseClicked(MouseEvent e) {
      this.adapter.mouseClicked(e);
   }

   public void mouseEntered(MouseEvent e) {
      this.adapter.mouseEntered(e);
   }

   public void mouseExited(MouseEvent e) {
      this.adapter.mouseExited(e);
   }

   public void adjustmentValueChanged(AdjustmentEvent ae) {
      this.adapter.adjustmentValueChanged(ae);
   }

   public void focusGained(FocusEvent e) {
      this.adapter.focusGained(e);
   }

   public void focusLost(FocusEvent e) {
      this.adapter.focusLost(e);
   }

   public void textValueChanged(TextEvent e) {
      this.adapter.textValueChanged(e);
   }

   /**
    * Each drag-drop handler returns the Cursor the adapter picks for the event.
    */
   public Cursor dragOver(DragDropEvent event) {
      return this.adapter.dragOver(event);
   }

   public Cursor drop(DragDropEvent event) {
      return this.adapter.drop(event);
   }

   public Cursor dragEnter(DragDropEvent event) {
      return this.adapter.dragEnter(event);
   }

   public Cursor dragExit(DragDropEvent event) {
      return this.adapter.dragExit(event);
   }
}
