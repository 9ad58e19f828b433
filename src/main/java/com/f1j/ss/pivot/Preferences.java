/*
 * Adds switches for selection and the field list, plus change listeners, to the shared
 * preferences, and gives a factory that reaches them through a group's pivot state.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.ChangeListener;
import com.quavivan.util.Group;
import com.quavivan.util.Lockable;

public interface Preferences extends Lockable, com.quavivan.util.PreferencesBase.Preferences {
   void addListener( ChangeListener listener );

   boolean isSelectionEnabled();

   void setSelectionEnabled( boolean enabled );

   boolean isShowingFieldList();

   void removeListener( ChangeListener listener );

   void setIsShowingFieldList( boolean showing );

   public static class Factory {
      /**
       * Resolves the pivot state for the group on each call and returns its Preferences; nothing
       * is cached here.
       */
      public static Preferences getPreferences( Group group ) {
         return PivotState.forGroup( group ).getPreferences();
      }
   }
}
