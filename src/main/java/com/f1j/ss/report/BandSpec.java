package com.f1j.ss.report;

import com.f1j.data.query.GroupInfoEditor;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.QueryFilter;
import com.f1j.spreadsheet.CellRange;
import com.quavivan.util.F1Exception;

/**
 * The band of one level of a report's grouping chain (the report, a group or the detail): its
 * own rows are the level's header, and a footer band closes the level. The band tabs beside the
 * report and their menu work on the level through it.
 */
public class BandSpec extends ReportBand {
   private final ReportChainNode node;
   private ReportBand footer;
   private QueryFilter filter;

   BandSpec(RangeName rangeName, ReportBandSet container, ReportChainNode node) {
      super(rangeName, container);
      this.node = node;
   }

   ReportChainNode getNode() {
      return node;
   }

   void setFooter(ReportBand footer) {
      this.footer = footer;
   }

   public ReportBand getFooter() {
      return footer;
   }

   public boolean isGroup() {
      return node.isGroupNode();
   }

   public boolean isDetail() {
      return node.isDetail();
   }

   public boolean isReportLevel() {
      return node.isRoot();
   }

   /**
    * The report level is the outermost band; its tab sits at the right edge.
    */
   public boolean isOutermost() {
      return node.isRoot();
   }

   /**
    * A band without a footer (the detail) shows as a single tab.
    */
   public boolean isSimple() {
      return footer == null;
   }

   public boolean hasHeader() {
      return hasRange();
   }

   public CellRange getHeaderRange() {
      return getBandRange();
   }

   public boolean hasFooter() {
      return footer != null && footer.hasRange();
   }

   public CellRange getFooterRange() {
      return footer == null ? null : footer.getBandRange();
   }

   /**
    * The filter on the level's values; null when all values show.
    */
   public QueryFilter getFilter() {
      return filter;
   }

   public void setFilter(QueryFilter filter) {
      this.filter = filter;
   }

   public boolean canEditGroup() {
      return isGroup();
   }

   public GroupInfoEditor getGroupEditor() {
      return node.getGroupingCallback();
   }

   /**
    * The detail band shows a preview of the rows.
    */
   public boolean canShowPreview() {
      return isDetail();
   }

   /**
    * A group can go before (outside) any level but the report, and after (inside) any level but
    * the detail.
    */
   public boolean canSort(ReportEditOptions options) {
      // A group has no place before the report level, the outermost level, or after the detail,
      // the innermost.
      return options.isBefore() ? !node.isRoot() : !node.isDetail();
   }

   /**
    * Adds a group on the info before or after this level.
    */
   public void sort(GroupingModelInfo.GroupInfo info, ReportEditOptions options) throws F1Exception {
      if (!canSort(options)) {
         throwInvalidArgument();
      }
      // Both cases insert right after target. After the parent group, the new group lands just
      // outside this level; after this level, it lands just inside.
      GroupNode target = options.isBefore() ? node.getParentGroup() : (GroupNode) node;
      target.addGroup(info, ReportEditOptions.AFTER);
      // Any change of the chain rebuilds the bands of the report range from the book.
      rebuildBands();
   }

   /**
    * A group can be removed just before (outside) or just after (inside) this level.
    */
   public boolean canRemoveSort(ReportEditOptions options) {
      return removableGroup(options) != null;
   }

   public void removeSort(ReportEditOptions options) throws F1Exception {
      GroupNode group = removableGroup(options);
      // Only a group node can be removed; any other neighbour, or none, refuses the edit.
      if (group == null) {
         throwInvalidArgument();
      }
      group.relink();
      rebuildBands();
   }

   private GroupNode removableGroup(ReportEditOptions options) {
      // Before means the parent group and after means the next range; a neighbour that is no group
      // node gives null.
      ReportChainNode other = options.isBefore() ? (ReportChainNode) node.getParentGroup() : node.nextRange();
      return other != null && other.isGroupNode() ? (GroupNode) other : null;
   }

   public boolean canClearGrouping() {
      // Only the report level can clear, and only when a group follows it.
      return isReportLevel() && node.nextRange() != null && node.nextRange().isGroupNode();
   }

   /**
    * Removes every group, leaving the report level and the detail.
    */
   public void clearGrouping() throws F1Exception {
      if (!canClearGrouping()) {
         throwInvalidArgument();
      }
      // Each relink takes the group out of the chain, so the next range is read again from this
      // node. The walk stops at the first range that is no group.
      for (ReportChainNode next = node.nextRange(); next.isGroupNode(); next = node.nextRange()) {
         next.relink();
      }
      rebuildBands();
   }

   /**
    * A group band can be aligned with the detail rows in another state than it has.
    */
   public boolean canApplyAlignment(BandState state) {
      // Alignment changes only the band state and notifies the data range. Unlike the grouping
      // edits, it does not rebuild the bands.
      return isGroup() && getBandSheet().getBandState(this) != state;
   }

   public void applyAlignment(BandState state) throws F1Exception {
      if (!canApplyAlignment(state)) {
         throwInvalidArgument();
      }
      getBandSheet().setBandState(this, state);
      notifyChanged();
   }

   public boolean canRemoveAlignment(BandState state) {
      // NONE cannot be removed, and removing is allowed only for the state the band is in now.
      return isGroup() && !state.isNone() && getBandSheet().getBandState(this) == state;
   }

   public void removeAlignment(BandState state) throws F1Exception {
      if (!canRemoveAlignment(state)) {
         throwInvalidArgument();
      }
      getBandSheet().setBandState(this, BandState.NONE);
      notifyChanged();
   }

   private void rebuildBands() throws F1Exception {
      new ReportRangeBuilder(getBandSheet().getQuerySource().getBook(), getBandSheet().getQuerySource().getReportRange()).build();
   }

   private void notifyChanged() {
      QuerySource source = getBandSheet().getQuerySource();
      source.getNotifier().dataRangeChanged(source.getDataRange());
   }
}
