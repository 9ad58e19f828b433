package com.f1j.ss.pivot;

import com.quavivan.util.ChangeListener;
import com.quavivan.util.Group;
import com.quavivan.util.PreferencesBase;
import com.quavivan.util.PreferencesFactory;

import java.util.ArrayList;
import java.util.EventObject;

/**
 * Pivot preferences of a group: whether pivot labels and data can be selected with the mouse (the
 * pivot hit tools and the item outlines are on only then) and whether the field list shows. One
 * instance per group.
 */
public class PivotState extends PreferencesBase {
   private boolean selectionEnabled = true;
   private boolean showingFieldList = true;
   private final ArrayList listeners = new ArrayList();
   private LockedPreferences preferences;

   /**
    * The factory makes one state per group, and forGroup hands back that same state after it is
    * made.
    */
   private static PreferencesFactory factory = new PreferencesFactory() {
      protected Object create( Group group ) {
         return new PivotState( group );
      }
   };

   private PivotState( Group group ) {
      super( group );
   }

   /**
    * The state of the group, made on first use.
    */
   public static PivotState forGroup( Group group ) {
      // A null group is refused before the factory is asked.
      if ( group == null ) {
         throw new IllegalArgumentException();
      }
      return ( PivotState ) factory.get( group );
   }

   /** Whether pivot items can be selected and are outlined. */
   public boolean isEnabled() {
      return selectionEnabled;
   }

   public boolean isShowingFieldList() {
      return showingFieldList;
   }

   /**
    * These setters take no lock; LockedPreferences calls them under the group lock. Listeners are
    * told only when the value really changes.
    */
   void setSelectionEnabled( boolean enabled ) {
      if ( selectionEnabled != enabled ) {
         selectionEnabled = enabled;
         fireChanged();
      }
   }

   void setShowingFieldList( boolean showing ) {
      if ( showingFieldList != showing ) {
         showingFieldList = showing;
         fireChanged();
      }
   }

   private void fireChanged() {
      // The listeners are copied first, so a listener may add or remove listeners while the event
      // is being delivered.
      Object[] targets = listeners.toArray();
      EventObject event = new EventObject( this );
      for ( int i = 0; i < targets.length; i++ ) {
         ( ( ChangeListener ) targets[i] ).stateChanged( event );
      }
   }

   public com.f1j.ss.pivot.Preferences getPreferences() {
      // The wrapper is made on the first call and reused after that.
      if ( preferences == null ) {
         preferences = new LockedPreferences();
      }
      return preferences;
   }

   /**
    * Every access takes the group lock and releases it in finally.
    */
   private class LockedPreferences extends Locking implements com.f1j.ss.pivot.Preferences {
      public void addListener( ChangeListener listener ) {
         getLock();
         try {
            // A listener already present is not added twice, so it gets one event per change.
            if ( !listeners.contains( listener ) ) {
               listeners.add( listener );
            }
         } finally {
            releaseLock();
         }
      }

      public void removeListener( ChangeListener listener ) {
         getLock();
         try {
            // Removing a listener that was never added does nothing.
            listeners.remove( listener );
         } finally {
            releaseLock();
         }
      }

      public boolean isSelectionEnabled() {
         getLock();
         try {
            return PivotState.this.isEnabled();
         } finally {
            releaseLock();
         }
      }

      public void setSelectionEnabled( boolean enabled ) {
         getLock();
         try {
            PivotState.this.setSelectionEnabled( enabled );
         } finally {
            releaseLock();
         }
      }

      public boolean isShowingFieldList() {
         getLock();
         try {
            return PivotState.this.isShowingFieldList();
         } finally {
            releaseLock();
         }
      }

      public void setIsShowingFieldList( boolean showing ) {
         getLock();
         try {
            PivotState.this.setShowingFieldList( showing );
         } finally {
            releaseLock();
         }
      }
   }
}
