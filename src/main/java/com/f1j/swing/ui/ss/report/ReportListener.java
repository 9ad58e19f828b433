/*
 * Callback giving listeners the index of the newly selected table; ReportPanel stores it and
 * refreshes its tool bar.
 */
package com.f1j.swing.ui.ss.report;

import java.util.EventListener;

public interface ReportListener extends EventListener
{
   void onSelectionChanged(int tableIndex);
}
