/*
 * Base for events whose source is a report node and which carry an owning range name; subclasses
 * deliver themselves to a RowListener.
 */
package com.f1j.ss.report;

import com.f1j.data.query.RowListener;
import com.quavivan.util.F1Exception;

import java.util.EventObject;

abstract class ReportEvent extends EventObject {
    private final RangeName owner;

    ReportEvent(RangeName owner, ReportNode node) {
        super(node);
        this.owner = owner;
    }

    abstract void dispatch(RowListener listener) throws F1Exception;
}
