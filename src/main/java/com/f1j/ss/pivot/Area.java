package com.f1j.ss.pivot;

import com.quavivan.util.Lockable;

/**
 * One area of a pivot range (row, column, page or data) as the API sees it: the fields placed
 * in it, in order.
 */
public interface Area extends Lockable {
   /**
    * The number of fields placed in this area; 0 when it is empty.
    */
   int getFieldCount();
}
