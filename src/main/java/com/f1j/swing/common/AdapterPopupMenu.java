/*
 * A Swing popup menu that acts as a UI component whose bounds come from its Adapter. It always
 * reports focus, and its destroy and clip-aware setBounds methods do nothing.
 */
package com.f1j.swing.common;

import com.f1j.mvc.ShapeView;
import com.quavivan.paint.HitRect;
import com.f1j.ui.UIComponent;

import javax.swing.JPopupMenu;

public class AdapterPopupMenu extends JPopupMenu implements UIComponent {

   protected transient Adapter adapter;
   protected transient ShapeView view;


   protected AdapterPopupMenu(Adapter adapter) {
      this.setAdapter(adapter);
   }

   protected void setAdapter(Adapter adapter) {
      // A null layout manager means child items are placed only by explicit bounds.
      this.setLayout(null);
      this.adapter = adapter;
   }

   public boolean isFocus() {
      return true;
   }

   public void destroy() {}

   public void getBounds(HitRect rect) {
      this.adapter.getBounds(rect);
   }

   public void setBoundsWithClip(int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight) {}
}
