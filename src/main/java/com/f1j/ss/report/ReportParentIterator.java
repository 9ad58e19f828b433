package com.f1j.ss.report;

/**
 * Climbs from a node through its parent groups.
 */
class ReportParentIterator extends ReportNodeIterator {

   ReportParentIterator( final zm start ) {
      super( start );
   }

   protected zm advance() {
      return node.getParentGroup();
   }
}
