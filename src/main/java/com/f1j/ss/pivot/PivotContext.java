package com.f1j.ss.pivot;

/**
 * What a pivot auto-format is made for: it gives the pivot range whose cells the format's rules
 * style.
 */
public interface PivotContext {
   PivotRange2 getRange();
}
