/*
 * Callbacks for a table being shown in, or hidden from, the layout.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Table;

import java.util.EventListener;

public interface TableListener extends EventListener
{
   void tableShown(Table t);
   void tableHidden(Table t);
}
