/*
 * Read-only view of a query value: tests for null, empty and error, type tests, and string and
 * numeric access, with Group-aware conversion and comparison.
 */
package com.f1j.data.query;

import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;

public interface QueryValue2 {
    boolean isNull();
    
    boolean isEmpty();
    
    double getDouble();
    
    boolean isError();
    
    String getString();
    
    TextBuffer getValueType();
    
    boolean isNumeric();
    
    boolean isDate();
    
    boolean isBoolean();
    
    long getLong(final Group group);
    
    double getDoubleValue(final Group group);
    
    int compare(final QueryValue2 other, final Group group);
}
