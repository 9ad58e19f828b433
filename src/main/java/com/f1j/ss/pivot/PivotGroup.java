/*
 * Lets callers register listeners for errors, decisions and changes on a pivot group.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.ChangeListener;

public interface PivotGroup {
   void addErrorListener( ErrorListener listener );

   void addDecisionListener( DecisionListener listener );

   void addChangeListener( ChangeListener listener );
}
