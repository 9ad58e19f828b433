/*
 * Acts as the root of a report's group chain, with no parent and a null group info. It owns the
 * Group, sort filter and event listener for the chain and keeps an index array of chain nodes that
 * insertNode and removeNode update. The dispatch calls that GroupNode forwards upward end here and
 * reach the listener only when one is set. childIterator walks forward from the root and then
 * climbs the parent groups of the detail node.
 */
package com.f1j.ss.report;

import com.f1j.data.query.GroupInfoEditor;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoImpl;
import com.quavivan.util.Array;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.IndexOwner;
import com.quavivan.util.WeightedString;

import java.util.Iterator;

class ReportGroupNode extends GroupNode {

   private final Group group;
   private IndexOwner nodeArray;
   private ReportGrouping.ReportGroupingEvents events;
   private SortFilter sortFilter;

   // Walks forward through the node chain first, then through the parent groups.
   public Iterator childIterator() {
      return new Iterator() {
         private final ReportGroupNode owner = ReportGroupNode.this;
         private boolean parentPhase;
         private ReportNodeIterator current = new ReportNodeIterator( owner ) {

            @Override
            public ReportChainNode advance() {
               return node.nextRange();
            }
         };

         @Override
         public void remove() {
            throw new UnsupportedOperationException();
         }

         @Override
         public boolean hasNext() {
            // The switch to the second phase happens at most once. The parentPhase flag records
            // that the swap has already been made.
            if ( current.hasNext() ) {
               return true;
            } else if ( !parentPhase ) {
               parentPhase = true;
               // The second walk starts at the detail node's parent group and climbs via
               // getParentGroup.
               current = new ReportNodeIterator( owner.getDetailNode().getParentGroup() ) {

                  @Override
                  protected ReportChainNode advance() {
                     return node.getParentGroup();
                  }

                };
               return current.hasNext();
            } else {
               return false;
            }
         }

         @Override
         public Object next() {
            // next only reads the current walker, so the switch to the upward walk takes place
            // inside hasNext.
            return current.next();
         }

      };
   }

   public ReportGroupNode( final Group oGroup, final WeightedString oName ) {
      // A null parent marks this as the root; the GroupNode constructor then calls
      // createDefaultInfo, overridden below to return null.
      super( oName, null );
      group = oGroup;
   }

   @Override
   public Copyable clone( final CopyInfo oInfo ) {
      final GroupNode oClone = new ReportGroupNode( getGroup(), getNameKey() );
      oClone.copy( this, oInfo );
      return oClone;
   }

   Group getGroup() {
      return group;
   }

   ReportGrouping.ReportGroupingEvents getEvents() {
      return events;
   }

   void setEvents( final ReportGrouping.ReportGroupingEvents oEvents ) {
      events = oEvents;
   }

   @Override
   protected void insertNode( final ReportChainNode oNode ) {
      final Array oArray = getNodeArray();
      if ( oNode == this ) {
         oArray.add( oNode );
      } else {
         // Other nodes go right after their parent group: with array [root, A], a node whose
         // parent is root goes in at index 1, giving [root, node, A]; if the parent is absent the
         // node is not added.
         final int iIndex = oArray.indexOf( oNode.getParentGroup() );
         if ( iIndex >= 0 ) {
            oArray.insert( oNode, iIndex + 1 );
         }
      }
   }

   @Override
   protected void removeNode( final ReportChainNode oNode ) {
      final Array oArray = getNodeArray();
      oArray.remove( oNode );
   }

   @Override
   public boolean isHeader() {
      return false;
   }

   @Override
   public boolean isSingleGroup() {
      return true;
   }

   /**
    * A group added at the report level becomes the outermost group, right after the root.
    */
   @Override
   public ReportVisitor addGroup( final GroupingModelInfo.GroupInfo colInfo, final ReportEditOptions oOptions )
            throws F1Exception {
      // Whatever options the caller passes are replaced by AFTER.
      return super.addGroup( colInfo, ReportEditOptions.AFTER );
   }

   @Override
   public boolean isRoot() {
      return true;
   }

   @Override
   ReportGroupNode asGroup() {
      return this;
   }

   @Override
   public boolean acceptElement( final ReportNode oNode ) {
      return false;
   }

   GroupingModelInfoImpl createInfoModel() {
      // Builds a fresh model from the current chain on each call.
      return new GroupingModelInfoBuilder( this );
   }

   @Override
   public boolean isSortable() {
      return false;
   }

   @Override
   protected GroupingModelInfo.GroupInfo createDefaultInfo() {
      return null;
   }

   @Override
   public GroupInfoEditor getGroupingCallback() {
      return null;
   }

   @Override
   public boolean hasDetailSort() {
      return false;
   }

   @Override
   SortFilter getSortFilter() {
      // Stored here, ending the parent-group climb that GroupNode.getSortFilter makes.
      return sortFilter;
   }

   void setSortFilter( final SortFilter filter ) {
      sortFilter = filter;
   }

   int countNodes() {
      int iCount = 0;
      // Counts nodes from the first range after the root up to, not including, the first whose
      // getNext is null; G1, G2, then such a node gives 2. Each node is dereferenced, so the chain
      // must end that way.
      for ( ReportChainNode oNode = nextRange(); oNode.getNext() != null; oNode = oNode.nextRange() ) {
         ++iCount;
      }
      return iCount;
   }

   @Override
   public ReportNode asElement() {
      return this;
   }

   IndexOwner getNodeArray() {
      // Created on first use; the element class is resolved once and cached in the static
      // nodeClass.
      if ( nodeArray == null ) {
         nodeArray = new IndexOwner( nodeClass == null
               ? ( nodeClass = classForName( "com.f1j.ss.report.ReportChainNode" ) ) : nodeClass );
      }
      return nodeArray;
   }

   @Override
   public boolean isGroupNode() {
      return false;
   }

   @Override
   public boolean canApplyOptions( final ReportEditOptions oOptions ) {
      // Only before-moves are allowed for the root, and then only if the superclass also allows
      // them.
      return oOptions.isBefore() && super.canApplyOptions( oOptions );
   }

   @Override
   public boolean isFixed() {
      return false;
   }

   @Override
   public void dispatchEvent( final ReportVisitor oChild )
            throws F1Exception {
      // Without a listener the event is dropped; the same holds for the three dispatch methods
      // below.
      if ( events != null ) {
         events.onChildAdded( oChild );
      }
   }

   @Override
   public void dispatchRemove( final ReportVisitor oChild )
            throws F1Exception {
      if ( events != null ) {
         events.onChildRemoved( oChild );
      }
   }

   @Override
   public void dispatchOptions( final ReportVisitor oChild,
            final ReportEditOptions oNew ) throws F1Exception {
      if ( events != null ) {
         events.onOptionsChanged( oChild, oNew );
      }
   }

   @Override
   public void dispatchGroupInfo( final ReportVisitor oReport,
            final GroupingModelInfo.GroupInfo oNew ) throws F1Exception {
      if ( events != null ) {
         events.onGroupInfoChanged( oReport, oNew );
      }
   }

   static Class nodeClass;

   static Class classForName( final String sName ) {
      try {
         return Class.forName( sName );
      } catch ( final ClassNotFoundException e ) {
         // A missing class becomes an unchecked error, so callers need no checked exception.
         throw new NoClassDefFoundError( e.getMessage() );
      }
   }
}
