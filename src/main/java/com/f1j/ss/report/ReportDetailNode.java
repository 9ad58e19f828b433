/*
 * Ends a report's grouping chain as the node of the detail rows. It answers true to isDetail,
 * isEveryRow and isSortable, has no group info, and keeps the sort order of the rows within the
 * innermost group.
 */
package com.f1j.ss.report;

import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.SortingModel;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.WeightedString;

/**
 * The last node of a grouping chain: the detail rows, with the sort order of the rows inside the
 * innermost group.
 */
class ReportDetailNode extends ReportChainNode {

   private ReportChainNode next;
   private final SortingModel sortingModel = new SortingModel();

   ReportDetailNode( final WeightedString oName, final GroupNode oGroup ) {
      super( oName, oGroup );
   }

   public Copyable clone( final CopyInfo oInfo ) {
      // The base constructor registers the clone with the same parent group before copy fills in
      // its title and sort order.
      final ReportDetailNode oClone = new ReportDetailNode( getNameKey(), getParentGroup() );
      oClone.copy( this, oInfo );
      return oClone;
   }

   public void copy( final Copyable oRef, final CopyInfo oInfo ) {
      super.copy( oRef, oInfo );
      sortingModel.set( ( (ReportDetailNode) oRef ).sortingModel );
   }

   protected void setNext( final ReportChainNode oNext ) {
      next = oNext;
   }

   public ReportNode getNext() {
      return next;
   }

   public SortingModel getSortingModel() {
      return sortingModel;
   }

   public GroupingModelInfo.GroupInfo getGroupInfo() {
      return null;
   }

   public boolean isDetail() {
      return true;
   }

   public boolean isEveryRow() {
      return true;
   }

   public boolean isSortable() {
      return true;
   }

   public boolean hasDetailSort() {
      // False while the sorting model is empty.
      return !sortingModel.isEmpty();
   }
}
