package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.ChartTool;
import com.quavivan.util.F1Exception;
import com.quavivan.util.RscBase;

/**
 * The pivot command target as a base for an application's own pivot actions: the application
 * passes its own resources for menus and labels and adds its commands on top.
 */
public class PivotActions extends PivotCommandTarget {
   /**
    * resources supply the menu and label strings of the application.
    */
   protected PivotActions(Panel panel, RscBase resources) {
      super(panel, resources);
   }

   /** Hides the detail of the active row or column field (the collapse command, 1073741855). */
   public void collapse() throws Throwable {
      hideDetail(1073741855);
   }

   /** Shows the detail of the active row or column field (the expand command, 1073741856). */
   public void expand() throws Throwable {
      showDetail(1073741856);
   }

   /** Takes the active field out of the pivot table's layout. */
   public void removeField() throws Throwable {
      moveActiveField(PivotRange.EArea.none, 1073741831);
   }

   /** Makes the active field a data field of the pivot table. */
   public void setDataField() throws Throwable {
      moveActiveField(PivotRange.EArea.data, 1073741834);
   }

   private void moveActiveField(final PivotRange.EArea area, int eventId) throws Throwable {
      final Field field = getPivotState().getActiveField();
      // With no active field nothing happens.
      if (field == null) {
         return;
      }
      // The orientation change runs as one batch labelled by eventId.
      new ChartTool.Batch(getShortRange(eventId)) {
         protected void perform() throws F1Exception {
            field.setOrientation(area);
         }
      }.execute();
   }

   /** Whether a calculated field may be added to the pivot table now. */
   public boolean canAddCalculatedField() {
      PivotRange range = getPivotState().getPivotRange();
      // Never true for a read-only book or when no table is active.
      if (!canWrite() || range == null) {
         return false;
      }
      try {
         // Throws F1Exception when adding is not allowed, which is turned into false.
         range.checkCanAddCalculatedField();
         return true;
      } catch (F1Exception e) {
         return false;
      }
   }
}
