package com.f1j.swing.ui.ss.pivot;

import com.f1j.swing.common.Panel;
import com.quavivan.util.RscBase;

/**
 * The pivot command target as a base for an application's own pivot actions: the application
 * passes its own resources for menus and labels and adds its commands on top.
 */
public class PivotActions extends PivotCommandTarget {
   protected PivotActions(Panel panel, RscBase resources) {
      super(panel, resources);
   }
}
