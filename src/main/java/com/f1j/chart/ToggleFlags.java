/*
 * Keeps two short codes on a group cell, where a state code of 2 means ready and a phase code of 0
 * means idle; ValueRangeCalc marks it ready before sorting points with it.
 */
package com.f1j.chart;

import com.quavivan.util.GroupCell;

public class ToggleFlags extends GroupCell {
    private short stateCode;
    private short phaseCode;

    public boolean isReady() {
        return stateCode == 2;
    }

    public void setReady() {
        stateCode = 2;
    }

    public void setReady(boolean ready) {
        stateCode = (short) (ready ? 2 : 0);
    }

    public boolean isIdle() {
        return phaseCode == 0;
    }

    public void setIdle() {
        phaseCode = 0;
    }
}
