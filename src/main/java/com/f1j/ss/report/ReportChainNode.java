package com.f1j.ss.report;

import com.f1j.data.query.GroupInfoEditor;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.RowListener;
import com.f1j.data.query.SortingModel;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;
import com.quavivan.util.WeightedString;

/**
 * A link of a report's grouping chain: the root (report level), the groups from outer to inner,
 * and the detail at the end. Each node keeps its backward link in prev, which is also its parent
 * group; subclasses keep the forward link. The root keeps the index of all nodes.
 */
abstract class ReportChainNode extends Obj implements ReportNode {

   protected ReportChainNode prev;
   private WeightedString name;
   private String title;
   private GroupListener listener;
   /** the section that writes this node's bands while the report runs, and whether it is open */
   private GroupListener section;
   private boolean sectionOpen;

   ReportChainNode( final WeightedString oName, final GroupNode oGroup ) {
      name = oName;
      prev = oGroup;
      // prev is set first because the default insertNode forwards to the parent group. This runs
      // before subclass field initializers, so an override cannot rely on them.
      insertNode( this );
   }

   public void copy( final Copyable oRef, final CopyInfo oInfo ) {
      super.copy( oRef, oInfo );
      final ReportChainNode oNode = (ReportChainNode) oRef;
      // Only the name and title are copied; the links, the listener and the section are not.
      name = oNode.name;
      title = oNode.title;
   }

   protected abstract void setNext( ReportChainNode oNext );

   public abstract ReportNode getNext();

   public abstract SortingModel getSortingModel();

   public abstract GroupingModelInfo.GroupInfo getGroupInfo();

   ReportChainNode nextRange() {
      return (ReportChainNode) getNext();
   }

   public ReportNode getPrevious() {
      return prev;
   }

   GroupNode getParentGroup() {
      return (GroupNode) prev;
   }

   public ReportNode getParent() {
      return getParentGroup();
   }

   /**
    * The group an edit of this node is handed to: the enclosing group.
    */
   GroupNode getContainer() {
      return getParentGroup();
   }

   ReportGroupNode asGroup() {
      return getParentGroup().asGroup();
   }

   public ReportNode asElement() {
      return this;
   }

   com.quavivan.util.Group getGroup() {
      return asGroup().getGroup();
   }

   /**
    * The node where the rows come from: the root of the chain.
    */
   public ReportNode getSource() {
      return asGroup();
   }

   /**
    * The node at the end of the chain, which holds the detail rows.
    */
   ReportChainNode getDetailNode() {
      ReportChainNode oNode = this;
      // A chain that ends without a detail node throws NullPointerException here.
      while ( !oNode.isDetail() ) {
         oNode = oNode.nextRange();
      }
      return oNode;
   }

   protected void insertNode( final ReportChainNode oNode ) {
      getParentGroup().insertNode( oNode );
   }

   protected void removeNode( final ReportChainNode oNode ) {
      getParentGroup().removeNode( oNode );
   }

   WeightedString getNameKey() {
      return name;
   }

   public String getName() {
      return name.toString();
   }

   public void setName( final String sName ) throws F1Exception {
      // Null or empty is rejected and the name stays as it was.
      if ( sName == null || sName.length() == 0 ) {
         throwInvalidArgument();
      }
      // The key is built against the chain's group.
      name = new WeightedString( getGroup(), sName );
   }

   public String getTitle() {
      // With no title set the name is shown; setTitle(null) brings that back.
      return title == null ? getName() : title;
   }

   public void setTitle( final String sTitle ) throws F1Exception {
      title = sTitle;
   }

   /**
    * The text the row engine labels this node's group with: its title.
    */
   public String getPosition() {
      return getTitle();
   }

   public ReportTokenSource getData() {
      return new NodeToken( this );
   }

   public boolean isChildOf( final ReportNode oNode ) {
      for ( GroupNode oGroup = getParentGroup(); oGroup != null; oGroup = oGroup.getParentGroup() ) {
         if ( oGroup == oNode ) {
            return true;
         }
      }
      return false;
   }

   public boolean isSiblingOf( final ReportNode oNode ) {
      return oNode != this && oNode != null && oNode.getParent() == getParent();
   }

   /**
    * Hands the row buffer of this node's group to the node; the group's sections are told
    * through it when the group opens and closes.
    */
   public void attach( final GroupListener oListener ) {
      listener = oListener;
   }

   /**
    * Gives the node the section its bands are written through while the report runs; null when
    * the run is over.
    */
   void setSection( final GroupListener oSection ) {
      section = oSection;
      // A new section starts closed, so closeSections does not finish it before it has opened.
      sectionOpen = false;
   }

   /**
    * A group of this node opens: the groups still open from here inwards are closed (with the
    * values of the row before), the rows buffered for it are flushed (binding the new row), then
    * the node's section opens.
    */
   public void visit( final RowListener oListener ) throws F1Exception {
      // Inner sections must close before the flush binds the new row, so they finish with the
      // values of the row before.
      closeSections();
      // A GroupListener passed in takes the place of the attached one.
      if ( oListener instanceof GroupListener ) {
         ( (GroupListener) oListener ).flush();
      } else if ( listener != null ) {
         listener.flush();
      }
      if ( section != null ) {
         section.flush();
         // Set only after the flush returns; if it throws, the section stays closed.
         sectionOpen = true;
      }
   }

   /**
    * The last group of this node closes: the open sections are finished, innermost first.
    */
   public void visitBack( final RowListener oListener ) throws F1Exception {
      closeSections();
      if ( oListener instanceof GroupListener ) {
         ( (GroupListener) oListener ).finish();
      } else if ( listener != null ) {
         listener.finish();
      }
   }

   private void closeSections() throws F1Exception {
      // Recurses to the end of the chain before closing its own section, so sections finish
      // innermost first.
      final ReportChainNode oNext = nextRange();
      if ( oNext != null ) {
         oNext.closeSections();
      }
      if ( sectionOpen ) {
         sectionOpen = false;
         section.finish();
      }
   }

   public boolean isRoot() {
      return false;
   }

   public boolean isGroupNode() {
      return false;
   }

   public boolean isDetail() {
      return false;
   }

   public boolean isHeader() {
      return false;
   }

   /**
    * True when the node starts a group on every row.
    */
   public boolean isEveryRow() {
      return false;
   }

   /**
    * True when all the rows form one group of this node.
    */
   public boolean isSingleGroup() {
      return false;
   }

   public boolean isSortable() {
      return false;
   }

   public boolean hasDetailSort() {
      return false;
   }

   public boolean isFixed() {
      return false;
   }

   public GroupInfoEditor getGroupingCallback() {
      return null;
   }

   public boolean acceptElement( final ReportNode oNode ) {
      return oNode != null && oNode.isChildOf( this );
   }

   /**
    * "Before" swaps the node with the group after it, anything else with the group before it;
    * both need a movable group there.
    */
   public boolean canApplyOptions( final ReportEditOptions oOptions ) {
      if ( !isSortable() ) {
         return false;
      }
      // Moving before needs a group after this node; otherwise the parent must be a group other
      // than the root.
      if ( oOptions.isBefore() ) {
         final ReportChainNode oNext = nextRange();
         return oNext != null && oNext.isGroupNode();
      }
      final GroupNode oGroup = getParentGroup();
      return oGroup != null && !oGroup.isRoot();
   }

   public void applyOptions( final ReportEditOptions oOptions ) throws F1Exception {
      if ( !canApplyOptions( oOptions ) ) {
         throwInvalidArgument();
      }
   }

   /**
    * Checks that no group of the chain groups on the key of the new group already.
    */
   public ReportVisitor addGroup( final GroupingModelInfo.GroupInfo colInfo, final ReportEditOptions oOptions )
            throws F1Exception {
      // Starts after the root and stops before the detail. Keys are compared with equals, so a
      // null key on either side never matches.
      for ( ReportChainNode oNode = asGroup().nextRange(); oNode != null && !oNode.isDetail(); oNode = oNode.nextRange() ) {
         final GroupingModelInfo.GroupInfo oInfo = oNode.getGroupInfo();
         if ( oInfo != null && oInfo.getKeyName() != null && oInfo.getKeyName().equals( colInfo.getKeyName() ) ) {
            throwInvalidArgument();
         }
      }
      return this;
   }

   /**
    * Only a fixed node (a group) may be taken out of the chain.
    */
   public void relink() throws F1Exception {
      // Any node that is not fixed is rejected.
      if ( !isFixed() ) {
         throwInvalidArgument();
      }
   }

   public void dispatchEvent( final ReportVisitor oChild ) throws F1Exception {
      getParentGroup().dispatchEvent( oChild );
   }

   public void dispatchRemove( final ReportVisitor oChild ) throws F1Exception {
      getParentGroup().dispatchRemove( oChild );
   }

   public void dispatchOptions( final ReportVisitor oChild, final ReportEditOptions oNew ) throws F1Exception {
      getParentGroup().dispatchOptions( oChild, oNew );
   }

   public void dispatchGroupInfo( final ReportVisitor oChild, final GroupingModelInfo.GroupInfo oNew )
            throws F1Exception {
      getParentGroup().dispatchGroupInfo( oChild, oNew );
   }

   /**
    * The formula token that names a node: its name, pointing back at the node.
    */
   static class NodeToken extends ReportToken implements ReportTokenSource {
      private final ReportChainNode node;

      NodeToken( final ReportChainNode oNode ) {
         super( oNode.getNameKey() );
         node = oNode;
      }

      public ReportNode getNode() {
         return node;
      }
   }
}
