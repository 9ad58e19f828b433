/*
 * Three shared band states (none, single, multi); isNone and isSingle compare by identity, so a
 * newly constructed equal value never matches.
 */
package com.f1j.ss.report;

import com.quavivan.util.IdentifiedResource;

public class BandState extends IdentifiedResource {
    public static final BandState NONE = new BandState(0);
    public static final BandState SINGLE = new BandState(1);
    public static final BandState MULTI = new BandState(2);

    public BandState(int value) {
        super((short) value);
    }

    public boolean isNone() {
        return this == NONE;
    }

    public boolean isSingle() {
        return this == SINGLE;
    }
}
