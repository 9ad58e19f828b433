/*
 * A mutable public pair of longs, major and minor, with copying through clone and a match test.
 */
package com.quavivan.paint;

import com.quavivan.util.Obj;
import com.quavivan.util.Copyable;

public class LongPair extends Obj {
    public LongPair() {
    }

    public LongPair(long major, long minor) {
        set(major, minor);
    }

    public Object clone() {
        return new LongPair(this.major, this.minor);
    }

    public int compare(Copyable template) {
        LongPair offset = (LongPair) template;
        // The OR of the two differences is zero only when both fields match, so the result is 0
        // for equal pairs and 1 otherwise.
        return (offset.major - this.major | offset.minor - this.minor) != 0 ? 1 : 0;
    }

    public void set(long major, long minor) {
        this.major = major;
        this.minor = minor;
    }

    public String toString() {
        return super.toString();
    }

    public long major;

    public long minor;
}
