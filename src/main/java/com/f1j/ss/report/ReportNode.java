package com.f1j.ss.report;

import com.f1j.data.query.GroupInfoEditor;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.RowListener;
import com.f1j.data.query.SortingModel;
import com.quavivan.util.F1Exception;

/**
 * Navigation within a report tree of nodes.
 */
public interface ReportNode extends ReportVisitor {
    ReportTokenSource getData();

    ReportNode getNext();

    ReportNode getPrevious();

    ReportNode getParent();

    boolean isChildOf(ReportNode node);

    boolean isSiblingOf(ReportNode node);

    void visit(RowListener listener) throws F1Exception;

    void visitBack(RowListener listener) throws F1Exception;

    void setName(String name) throws F1Exception;

    void setTitle(String title) throws F1Exception;

    /**
     * The node the rows come from (the root of the chain).
     */
    ReportNode getSource();

    /**
     * Hands the node the buffer of its group's rows.
     */
    void attach(GroupListener listener);

    /**
     * The text the node's group is labelled with.
     */
    String getPosition();

    boolean isDetail();

    /**
     * True when every row starts a new group of this node.
     */
    boolean isEveryRow();

    /**
     * True when all rows form one group of this node.
     */
    boolean isSingleGroup();

    /**
     * The grouping of a group node; null for the root and the detail.
     */
    GroupingModelInfo.GroupInfo getGroupInfo();

    GroupInfoEditor getGroupingCallback();

    SortingModel getSortingModel();
}
