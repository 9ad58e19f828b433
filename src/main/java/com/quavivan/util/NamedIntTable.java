/*
 * Keeps a Hashtable from names to ints that subclasses fill with addEntry; the subclass decides
 * the unknown value and whether case matters. getValue maps a name to its value or to the unknown
 * value, and getName scans the table for a value.
 */
package com.quavivan.util;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class NamedIntTable
{
    private final Hashtable nameToValue;
    
    public NamedIntTable() {
        this.nameToValue = new Hashtable();
    }
    
    protected final void addEntry(final String s, final int n) {
        // Empty names and the unknown value are rejected, so a getValue result equal to
        // getUnknownValue always means the name is absent; a repeated name overwrites the earlier
        // value.
        if (s.length() == 0 || n == this.getUnknownValue()) {
            throw new IllegalArgumentException();
        }
        String upperCase = s;
        if (!this.isCaseSensitive()) {
            upperCase = s.toUpperCase();
        }
        this.nameToValue.put(upperCase, new Integer(n));
    }
    
    public final int getValue(final String s) {
        if (s.length() == 0) {
            throw new IllegalArgumentException();
        }
        String upperCase = s;
        if (!this.isCaseSensitive()) {
            upperCase = s.toUpperCase();
        }
        final Object n = this.nameToValue.get(upperCase);
        int intValue;
        if (n == null) {
            intValue = this.getUnknownValue();
        }
        else {
            intValue = ((Integer)n).intValue();
        }
        return intValue;
    }
    
    /**
     * Linear scan in Hashtable order; it returns null when nothing matches, and an arbitrary one
     * of several names that share n.
     */
    public final String getName(final int n) {
        final Enumeration keys = this.nameToValue.keys();
        while (keys.hasMoreElements()) {
            final String s = (String)keys.nextElement();
            if (((Integer)this.nameToValue.get(s)).intValue() == n) {
                return s;
            }
        }
        return null;
    }
    
    public abstract int getUnknownValue();
    
    public abstract boolean isCaseSensitive();
}
