/*
 * Callback contract for a report source view. It exposes parallel string arrays of labels, types,
 * values and keys, selection by index or item, filter and state resets, commit or rollback, and
 * open or close.
 */
package com.f1j.data;

public interface ReportSourceListener {
  String[] getLabels();
  String[] getTypes();
  String[] getValues();
  String[] getKeys();
  void clearSelection();
  void selectIndex(int index);
  void clearFilter();
  void reset();
  void deselectIndex(int index);
  void commit();
  void rollback();
  void open();
  void close();
  void refreshView();
  void setEntry(String key, String val);
  void addItem(String data);
  void removeItem(String data);
  void selectItem(String data);
  void deselectItem(String data);

  boolean hasSelection();
  boolean isEmpty();

}
