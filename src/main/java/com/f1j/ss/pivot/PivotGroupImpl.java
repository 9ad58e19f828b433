/*
 * Keeps a book's pivot caches in an ordered list and three listener lists, and hands out one
 * PivotGroup, built when first asked for, whose add methods fill those lists. The book-level
 * passes (completeLoad, markUsed, beginCompact, endCompact) walk the caches in list order and
 * forward each call to every cache. fireError, the confirm methods and fireChanged call listeners
 * in registration order over a snapshot of their list. copy replaces the caches with clones of
 * another group's. mapFrom then pairs the caches by index, so it expects both lists to line up as
 * copy left them.
 */
package com.f1j.ss.pivot;

import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.ChangeListener;

import java.util.ArrayList;
import java.util.EventObject;

/**
 * The pivot state of a book (BookImpl.getPivotGroupImpl): the pivot caches its pivot ranges share, and the listeners (errors,
 * decisions to confirm, changes) that the API's PivotGroup registers.
 */
public class PivotGroupImpl {
   private final BookImpl book;
   /**
    * Position matters: get(index) and mapFrom pair caches by their place in this list.
    */
   private final ArrayList caches = new ArrayList();
   /**
    * Each listener list keeps registration order, which is the order of notification. Only the
    * anonymous PivotGroup shown adds to these lists, and it skips a listener already present by
    * equals.
    */
   private final ArrayList errorListeners = new ArrayList();
   private final ArrayList decisionListeners = new ArrayList();
   private final ArrayList changeListeners = new ArrayList();
   /**
    * Built on the first getPivotGroup call and reused from then on; it is also the source of every
    * change event.
    */
   private PivotGroup api;

   public PivotGroupImpl( BookImpl book ) {
      this.book = book;
   }

   public BookImpl getBook() {
      return book;
   }

   /** The API handle; made once. */
   public PivotGroup getPivotGroup() {
      // Every later call returns the same handle, so listeners always see one event source.
      if ( api == null ) {
         api = new PivotGroup() {
            public void addErrorListener( ErrorListener listener ) {
               if ( !errorListeners.contains( listener ) )
                  errorListeners.add( listener );
            }

            public void addDecisionListener( DecisionListener listener ) {
               if ( !decisionListeners.contains( listener ) )
                  decisionListeners.add( listener );
            }

            public void addChangeListener( ChangeListener listener ) {
               if ( !changeListeners.contains( listener ) )
                  changeListeners.add( listener );
            }
         };
      }
      return api;
   }

   public int size() {
      return caches.size();
   }

   public PivotCache get( int index ) {
      // An index outside 0..size()-1 throws IndexOutOfBoundsException; the cast holds because add
      // only accepts PivotCache.
      return ( PivotCache ) caches.get( index );
   }

   public void add( PivotCache cache ) {
      // There is no duplicate check: a cache added twice is listed twice and gets every pass
      // twice.
      caches.add( cache );
   }

   public void remove( PivotCache cache ) {
      // Only the first equal entry is removed.
      caches.remove( cache );
   }

   /** Ends the loading of a file: each cache read builds what it derives from its records. */
   public void completeLoad() throws com.quavivan.util.F1Exception {
      // The pass stops at the first cache whose completeLoad throws, and the caches after it are
      // not loaded.
      for ( int i = 0; i < caches.size(); i++ )
         get( i ).completeLoad();
   }

   /** Tells every error listener; the first listener sees it first. */
   public void fireError( ErrorListener.EType type ) {
      // A snapshot, so a listener registered during notification is not called in this round and
      // does not upset the loop.
      Object[] targets = errorListeners.toArray();
      for ( int i = 0; i < targets.length; i++ )
         ( ( ErrorListener ) targets[i] ).onError( type );
   }

   /** A change goes ahead only when no decision listener refuses it. */
   public boolean confirmPageItemRename( String original, String overwritten ) {
      Object[] targets = decisionListeners.toArray();
      // Stops at the first refusal, and later listeners are not asked; with no listeners the
      // change is confirmed.
      for ( int i = 0; i < targets.length; i++ )
         if ( !( ( DecisionListener ) targets[i] ).onPageItemRename( original, overwritten ) )
            return false;
      return true;
   }

   public boolean confirmPivotRangeTooLarge() {
      Object[] targets = decisionListeners.toArray();
      for ( int i = 0; i < targets.length; i++ )
         if ( !( ( DecisionListener ) targets[i] ).onPivotRangeTooLarge() )
            return false;
      return true;
   }

   public boolean confirmValueOverwrite() {
      Object[] targets = decisionListeners.toArray();
      for ( int i = 0; i < targets.length; i++ )
         if ( !( ( DecisionListener ) targets[i] ).onValueOverwrite() )
            return false;
      return true;
   }

   public void fireChanged() {
      Object[] targets = changeListeners.toArray();
      // One event object is shared by every listener. Its source is the API handle, which is
      // created here if nothing has asked for it yet.
      EventObject event = new EventObject( getPivotGroup() );
      for ( int i = 0; i < targets.length; i++ )
         ( ( ChangeListener ) targets[i] ).stateChanged( event );
   }

   /** Marks the formats and fonts the caches use, as the book does for its sheets. */
   public void markUsed( boolean used, boolean internal, boolean copy, boolean print, short prefs ) {
      for ( int i = 0; i < caches.size(); i++ )
         get( i ).markUsed( used, internal, copy, print, prefs );
   }

   public void beginCompact() {
      for ( int i = 0; i < caches.size(); i++ )
         get( i ).beginCompact();
   }

   public void endCompact() {
      for ( int i = 0; i < caches.size(); i++ )
         get( i ).endCompact();
   }

   /** Takes the caches of another book's group (undo, or a copy across books); listeners stay. */
   public void copy( PivotGroupImpl from, BookCopyOptions options ) {
      // This group's own caches are dropped, not merged; the clones, not from's objects, are what
      // get added.
      caches.clear();
      for ( int i = 0; i < from.caches.size(); i++ )
         caches.add( from.get( i ).clone( options ) );
   }

   /** Maps the caches' references to the tables of this book after a copy. */
   public void mapFrom( PivotGroupImpl from, BookCopyOptions options ) {
      // Pairs caches by index; if the counts differ, the extra caches on either side are left
      // unmapped.
      int n = Math.min( caches.size(), from.caches.size() );
      for ( int i = 0; i < n; i++ )
         get( i ).mapFrom( from.get( i ), options );
   }

   public void clear() {
      // Only the caches go; the listeners and the API handle stay.
      caches.clear();
   }
}
