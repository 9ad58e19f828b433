package com.f1j.ss.report;

import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoModifier;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.WeightedString;

/**
 * The grouping of a report: the chain of its levels, from the report level through the groups
 * to the detail. It gives the grouping as a model snapshot and takes a changed snapshot back.
 */
public class ReportGrouping implements GroupingModelInfoModifier {

   /**
    * Told of each change of the chain.
    */
   public interface ReportGroupingEvents {
      void onChildAdded(ReportVisitor child) throws F1Exception;

      void onChildRemoved(ReportVisitor child) throws F1Exception;

      void onOptionsChanged(ReportVisitor child, ReportEditOptions options) throws F1Exception;

      void onGroupInfoChanged(ReportVisitor child, GroupingModelInfo.GroupInfo oldInfo) throws F1Exception;
   }

   private final ReportGroupNode root;

   public ReportGrouping(Group group, String name) {
      root = new ReportGroupNode(group, new WeightedString(group, name));
      // The chain always starts as the root followed by the detail, and both carry the same name.
      root.setNext(new ReportDetailNode(new WeightedString(group, name), root));
   }

   ReportGroupNode getRoot() {
      return root;
   }

   public void setEvents(ReportGroupingEvents events) {
      root.setEvents(events);
   }

   public void setSortFilter(SortFilter filter) {
      root.setSortFilter(filter);
   }

   public int getGroupCount() {
      return root.countNodes();
   }

   public GroupingModelInfo getGroupingModelInfo() {
      return new GroupingModelInfoBuilder(root);
   }

   /**
    * Replaces the groups with those of the info, outer first, and the detail sort with its
    * detail sort.
    */
   public void applyGroupingModelInfo(GroupingModelInfo info) throws F1Exception {
      // Each pass reads root.nextRange again after relinking the node before it. The loop stops at
      // the first node that is not a group, which is the detail.
      for (ReportChainNode node = root.nextRange(); node.isGroupNode(); node = root.nextRange()) {
         node.relink();
      }
      GroupNode last = root;
      // Each group goes after the one added before it. So group 0 of the info becomes the
      // outermost group, and the detail stays innermost.
      for (int i = 0, n = info.getGroupCount(); i < n; ++i) {
         last = (GroupNode) last.addGroup(info.getGroupInfo(i), ReportEditOptions.AFTER);
      }
      // The detail sort is replaced as well, not merged with the old one.
      root.getDetailNode().getSortingModel().set(info.getDetailSortingModelInfo());
   }
}
