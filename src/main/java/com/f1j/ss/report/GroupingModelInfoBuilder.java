/*
 * Builds a grouping model either by copying a ReportGrouping's model or by walking a root node's
 * chain, clearing first so a null source yields an empty model.
 */
package com.f1j.ss.report;

import com.obvivio.util.DebugLog;
import com.f1j.data.query.GroupingModelInfoImpl;
import com.quavivan.util.InvalidNameException;

class GroupingModelInfoBuilder extends GroupingModelInfoImpl {

   GroupingModelInfoBuilder( final ReportGrouping oGrouping ) {
      fromGrouping( oGrouping );
   }

   GroupingModelInfoBuilder( final ReportGroupNode oModel ) {
      fromNode( oModel );
   }

   void fromGrouping( final ReportGrouping oGrouping ) {
      if ( oGrouping != null ) {
         copyFrom( oGrouping.getGroupingModelInfo() );
      } else {
         clear();
      }
   }

   void fromNode( final ReportGroupNode oNode ) {
      clear();
      if ( oNode != null ) {
         ReportNode oChild = oNode.getNext();
         // Adds the group info of each node up to the first detail node, whose sorting info then
         // becomes the detail sort, so the chain must reach a detail node; a node whose info has
         // an invalid name is logged and skipped.
         while ( !oChild.isDetail() ) {
            try {
               add( oChild.getGroupingCallback().getGroupInfo() );
            } catch ( final InvalidNameException e ) {
               DebugLog.logError( e, "How did the GroupingModel become corrupt?" );
            }
            oChild = oChild.getNext();
         }
         applyDetailSortingModelInfo( oChild.getSortingModel().getSortingModelInfo() );
      }
   }
}
