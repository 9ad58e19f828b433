/*
 * Models one grouping level in the report's doubly linked node chain, holding a GroupInfo for how
 * rows are grouped and sorted. addGroup splices a new level in right after a node, applyOptions
 * moves a node past a neighbour and relink unlinks it, each keeping next and prev in step. The
 * sort filter lookup and every dispatch call are forwarded to the parent group, climbing until a
 * class that overrides them, such as ReportGroupNode, answers. Edits to the group info go through
 * the editor from getGroupingCallback, which validates them against a model rebuilt from the root
 * first.
 */
package com.f1j.ss.report;

import com.f1j.data.query.ESortType;
import com.f1j.data.query.GroupInfoEditor;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoImpl;
import com.f1j.data.query.SortingModel;
import com.f1j.data.query.SortingModelInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.WeightedString;

class GroupNode extends ReportChainNode implements ReportMarker {

   private ReportNode header = null;
   private ReportNode next = null;
   
   protected final GroupingModelInfo.GroupInfo groupInfo;

   public GroupNode( final WeightedString oName, final GroupNode oGroup ) {
      super( oName, oGroup );

      // Runs an overridable method from the constructor; a subclass that returns null, as
      // ReportGroupNode does, leaves groupInfo null.
      groupInfo = createDefaultInfo();
   }
   
   public GroupNode( final GroupingModelInfo.GroupInfo colGroup, final GroupNode oGroup ) {
        
      // oGroup must not be null: its group is read to build the weighted name, and it becomes the
      // parent.
      super( new WeightedString( oGroup.getGroup(), colGroup.getName() ), oGroup );
      groupInfo = cloneGroupInfo( colGroup );
   }

   public Copyable clone( final CopyInfo oInfo ) {
      final GroupNode oClone = new GroupNode( getNameKey(), getParentGroup() );
      oClone.copy( this, oInfo );
      return oClone;
   }

   public void copy( final Copyable oRef, final CopyInfo oInfo ) {
      super.copy( oRef, oInfo );
      final GroupNode oGroup = (GroupNode) oRef;
      // Cloning next makes a following GroupNode copy its own next the same way, so the chain
      // reachable forward is cloned recursively.
      if ( oGroup.next != null ) {
         next = (ReportNode) ( (ReportChainNode) oGroup.next ).clone( oInfo );
      }
   }

   @Override
   protected void setNext( final ReportChainNode oHeader ) {
      next = oHeader;
   }

   @Override
   public ReportNode getNext() {
      return next;
   }

   @Override
   public GroupingModelInfo.GroupInfo getGroupInfo() {
      return groupInfo;
   }

   @Override
   public boolean isHeader() {
      // True only when the container reports isRoot.
      return getContainer().isRoot();
   }

   @Override
   public SortingModel getSortingModel() {
      return null;
   }
   
   protected GroupingModelInfo.GroupInfo createDefaultInfo() {
      return new GroupingModelInfoImpl.GroupInfoImpl( getName(), ESortType.Ascending );
   }
   
   protected GroupingModelInfo.GroupInfo cloneGroupInfo( final GroupingModelInfo.GroupInfo colGroup ) {
      return new GroupingModelInfoImpl.GroupInfoImpl( colGroup );
   }
   
   protected GroupingModelInfo.GroupInfo copyGroupInfo() {
      return new GroupingModelInfoImpl.GroupInfoImpl( groupInfo );
   }
   
   protected void updateGroupInfo( final GroupingModelInfo.GroupInfo newInfo ) throws F1Exception {
      
      // The snapshot must come first: groupInfo.set below changes the object in place, and
      // listeners receive the snapshot as the old value.
      final GroupingModelInfo.GroupInfo colOriginalInfo = copyGroupInfo();
      
      // Validation runs on a model freshly built from the root chain and may throw F1Exception
      // before any state is touched.
      asGroup().createInfoModel().checkGroupInfoChange( colOriginalInfo.getName(), newInfo );
      
      groupInfo.set( newInfo );
      
      setName( newInfo.getName() );
      
      dispatchGroupInfo( this, colOriginalInfo );
   }
   
   @Override
   public boolean isSortable() {
      return true;
   }
   
   @Override
   public boolean hasDetailSort() {
      return false;
   }
   
   @Override
   public GroupInfoEditor getGroupingCallback() {
      
      return new GroupInfoEditor() {
         
         @Override
         public GroupingModelInfo.GroupInfo getGroupInfo() {
            
            // Hands out a copy, so callers can edit it freely; only setGroupInfo changes this
            // node.
            return copyGroupInfo();
         }


         @Override
         public void setGroupInfo( final GroupingModelInfo.GroupInfo newInfo ) throws F1Exception {
            
            updateGroupInfo( newInfo );
            
         }
         
         @Override
         public boolean isApplicable( final GroupingModelInfo.GroupInfo colInfo ) {
            
            final SortFilter sortFilter = getSortFilter();
            
            // Applicable only when a sort filter exists and holds both the group's key name and
            // its sort key.
            return sortFilter != null &&
                   sortFilter.containsKey( colInfo.getKeyName() ) &&
                   sortFilter.containsKey( colInfo.getSortInfo().getKey() );
         }
      };
   }
   
   SortFilter getSortFilter() {
      // Recurses up the parent groups; ReportGroupNode overrides this to return its own field,
      // which ends the climb.
      return getParentGroup().getSortFilter();
   }

   @Override
   public boolean isGroupNode() {
      return true;
   }

   @Override
   public void applyOptions( final ReportEditOptions oOptions )
            throws F1Exception {
      super.applyOptions( oOptions );
      if ( oOptions.isBefore() ) {
         // With isBefore the node after this one moves in front of it; otherwise this node moves
         // in front of its parent group. linkNodes expects its two arguments to be adjacent, the
         // first directly after its parent group.
         linkNodes( this, (GroupNode) nextRange() );
      } else {
         linkNodes( getParentGroup(), this );
      }
      dispatchOptions( this, oOptions );
   }

   // Swaps the two adjacent nodes in the doubly linked chain.
   private static void linkNodes( final GroupNode oHeader,
            final GroupNode oFooter ) {
      // Example: chain P, H, F, N becomes P, F, H, N, with prev pointers rewired to match; oNext
      // must not be null.
      final GroupNode oGroup = oHeader.getParentGroup();
      final ReportChainNode oNext = oFooter.nextRange();
      oGroup.next = oFooter;
      oHeader.next = oNext;
      oFooter.next = oHeader;

      oHeader.prev = oFooter;
      oFooter.prev = oGroup;
      oNext.prev = oHeader;
   }

   @Override
   public ReportVisitor addGroup( final GroupingModelInfo.GroupInfo colInfo, final ReportEditOptions oOptions )
            throws F1Exception {

      super.addGroup( colInfo, oOptions );
      final ReportVisitor oChild;
      if ( oOptions.isOuter() ) {
         // An outer group is handed to the container with default options and is not linked here.
         oChild = getContainer().addGroup( colInfo, ReportEditOptions.DEFAULT );
      } else {
         final GroupNode oGroup = new GroupNode( colInfo, this );
         final ReportChainNode oNext = nextRange();
         // Splices the new node between this and the old following range, setting links in both
         // directions.
         next = oGroup;

         oGroup.next = oNext;
         oGroup.prev = this;

         oNext.prev = oGroup;
         oChild = oGroup;
         
         // Once the group exists, its key name and sort key no longer appear in the detail node's
         // sorting model.
         removeSortKeys( colInfo );
      }
      dispatchEvent( oChild );
      return oChild;
   }
   
   // Removes the group's key name and sort key from the report's sorting model
   private void removeSortKeys( final GroupingModelInfo.GroupInfo colInfo ) {
      
      final SortingModel rptSortModel = getDetailNode().getSortingModel();
      final SortingModelInfo colSortModel = rptSortModel.getSortingModelInfo();
      
      colSortModel.removeSortKey( colInfo.getKeyName() );
      colSortModel.removeSortKey( colInfo.getSortInfo().getKey() );
      
      try {
         // A failure to store the trimmed model is ignored, so the new group stays in place.
         rptSortModel.setSortingModelInfo( colSortModel );
      } catch ( F1Exception ex ) {}
   }

   @Override
   public boolean isFixed() {
      return true;
   }

   @Override
   public void relink() throws F1Exception {
      super.relink();
      final GroupNode oGroup = getParentGroup();
      // Assumes the parent group sits directly before this node: it is joined to the following
      // range, then this node leaves the root's index and listeners are told.
      final ReportChainNode oFooter = nextRange();
      oGroup.next = oFooter;
      oFooter.prev = oGroup;
      removeNode( this );
      dispatchRemove( (ReportVisitor) this );
   }

   @Override
   public void dispatchEvent( final ReportVisitor oChild ) throws F1Exception {
      // This and the three methods below only forward to the parent group; handling happens where
      // the chain ends in a root that overrides them.
      getParentGroup().dispatchEvent( oChild );
   }

   @Override
   public void dispatchRemove( final ReportVisitor oChild ) throws F1Exception {
      getParentGroup().dispatchRemove( oChild );
   }

   @Override
   public void dispatchOptions( final ReportVisitor oChild,
            final ReportEditOptions oNew ) throws F1Exception {
      getParentGroup().dispatchOptions( oChild, oNew );
   }

   @Override
   public void dispatchGroupInfo( final ReportVisitor colInfo,
            final GroupingModelInfo.GroupInfo oNew ) throws F1Exception {
      getParentGroup().dispatchGroupInfo( colInfo, oNew );
   }
}
