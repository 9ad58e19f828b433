/*
 * Declares a package-private contract for a counted sequence of GroupNode entries that accepts
 * listeners.
 */
package com.f1j.ss.report;

interface ReportSequence {
   int getCount();

   GroupNode replaceEntry(int index, GroupNode node);

   void registerListener(SequenceListener listener);
}
