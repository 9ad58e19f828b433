/*
 * A mutable public pair of long values, first and second.
 */
package com.quavivan.paint;

import com.quavivan.util.Obj;

public class EmuSize extends Obj {
    public long first;
    public long second;
}
