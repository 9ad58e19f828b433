/*
 * Declares a single callback, onChanged, that takes nothing and returns nothing.
 */
package com.f1j.swing.designer;

interface DesignerClosure {
  void onChanged();
}
