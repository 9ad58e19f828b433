package com.f1j.ss.report;

import com.f1j.data.query.RowListener;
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

    void visit(RowListener listener);

    void visitBack(RowListener listener);

    void setName(String name) throws F1Exception;

    void setTitle(String title) throws F1Exception;
}
