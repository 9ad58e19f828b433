package com.f1j.ss.pivot;

/**
 * Asked by a pivot range before a change the user should confirm; returning false cancels it.
 */
public interface DecisionListener {
   /** A page item typed over is about to be renamed from original to overwritten. */
   boolean onPageItemRename( String original, String overwritten );

   /** The pivot range would grow beyond the sheet. */
   boolean onPivotRangeTooLarge();

   /** Laying the pivot range out would overwrite cell values. */
   boolean onValueOverwrite();
}
