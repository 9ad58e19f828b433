/*
 * Callback told whether rows, columns or painting changed, with a reason.
 */
package com.f1j.spreadsheet;

interface UpdateCallback {
   void onChange(boolean rowsChanged, boolean colsChanged, boolean repaint, short reason) throws InterruptedException;
}
