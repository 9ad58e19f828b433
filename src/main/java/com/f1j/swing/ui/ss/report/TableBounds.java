/*
 * Snapshot of one table's name, position and size, taken once at construction and compared field
 * by field in equals. ReportPanel keeps one per query table when it opens.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Table;

class TableBounds
{
  private final int left;
  private final int top;
  private final int width;
  private final int height;
  private final String name;

  public TableBounds(Table table)
  {
    name = table.getName();
    left = table.getLeft();
    top = table.getTop();
    width = table.getWidth();
    height = table.getHeight();
  }

  /**
   * True only when the other object is a TableBounds with the same name and the same left, top,
   * width and height; any other type gives false.
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof TableBounds)
    {
      TableBounds tb = ((TableBounds)obj);
      return (name.equals(tb.name) &&
              left == tb.left &&
              top == tb.top &&
              width == tb.width &&
              height == tb.height);
    }
    else
      return false;
  }
}
