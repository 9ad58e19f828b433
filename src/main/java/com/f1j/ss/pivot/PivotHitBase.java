/*
 * Base of the pivot pointer tools: binds a ViewTool to the navigation's view, keeps the navigation
 * and the PivotState of the pivot table's group, and builds DragTool events over the current
 * selection. Subclasses gate matches() on isAvailable().
 */
package com.f1j.ss.pivot;

import com.f1j.spreadsheet.DragTool;
import com.f1j.spreadsheet.ViewTool;
import com.f1j.ui.ChartEvent;

class PivotHitBase extends ViewTool {

   final PivotNavigation navigation;
   final PivotState pivotState;

   PivotHitBase(PivotNavigation navigation, short kind, DragTool.Factory factory) {
      super(navigation, navigation.getView(), kind, false, factory);
      // State is looked up once, at construction, from the pivot table's group.
      this.pivotState = PivotState.forGroup(navigation.getPivotTable().getGroup());
      this.navigation = navigation;
   }
   
   /**
    * Tells whether the pivot state of the group is enabled.
    * @return the state's flag
    */
   final boolean isAvailable() {
      return pivotState.isEnabled();
   }

	protected ChartEvent createEvent(final Object adapter) {
		// The event carries this tool, the adapter and the view's current selection.
		return new DragTool(this, adapter, getView().getSelection());
	}
}
