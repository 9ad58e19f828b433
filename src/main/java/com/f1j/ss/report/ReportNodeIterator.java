package com.f1j.ss.report;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a chain of report nodes from a start node; advance gives the node after the current
 * one, and the walk ends at null.
 */
abstract class ReportNodeIterator implements Iterator {
   protected ReportChainNode node;

   ReportNodeIterator( final ReportChainNode start ) {
      node = start;
   }

   protected abstract ReportChainNode advance();

   public boolean hasNext() {
      // A null start gives an empty walk.
      return node != null;
   }

   public Object next() {
      if ( node == null ) {
         throw new NoSuchElementException();
      }
      final ReportChainNode current = node;
      // advance runs while node still holds the node being returned, so a subclass advances from
      // the current node.
      node = advance();
      return current;
   }

   public void remove() {
      throw new UnsupportedOperationException();
   }
}
