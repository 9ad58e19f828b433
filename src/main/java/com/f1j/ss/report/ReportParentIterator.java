package com.f1j.ss.report;

/**
 * Climbs from a node through its parent groups.
 */
class ReportParentIterator extends ReportNodeIterator {

   ReportParentIterator( final ReportChainNode start ) {
      super( start );
   }

   protected ReportChainNode advance() {
      // The start node is returned first. The walk stops at the first node whose getParentGroup is
      // null.
      return node.getParentGroup();
   }
}
