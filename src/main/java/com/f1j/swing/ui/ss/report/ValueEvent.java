/*
 * Event holding the parameter value enumerator that ParamEventSource sets before each value
 * firing.
 */
package com.f1j.swing.ui.ss.report;

import java.util.EventObject;

/**
 * Event carrying a parameter value enumerator
 */
abstract class ValueEvent extends EventObject
{
    protected QueryEditor.ParamValueEnumerator value;

    ValueEvent(QueryParamsModel source)
    {
        super(source);
    }

    void setValue(QueryEditor.ParamValueEnumerator value)
    {
        this.value = value;
    }
}
