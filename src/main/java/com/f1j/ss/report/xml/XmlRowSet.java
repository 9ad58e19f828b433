package com.f1j.ss.report.xml;

import com.f1j.ss.report.GroupListener;
import com.quavivan.util.F1Exception;

/**
 * The rows of one band in a report's XML: a group opens the band's element when it starts and
 * closes it when it ends.
 */
public class XmlRowSet {
   private final XmlReportSource source;
   private final String name;
   private final GroupListener listener = new GroupListener() {
      public void flush() throws F1Exception {
         // Each flush opens a new row. openRow closes a still-open row of this name first, so
         // consecutive flushes give sibling elements, not nested ones.
         source.openRow(name);
      }

      public void finish() throws F1Exception {
         // Also closes every element opened inside this band's element.
         source.close(name);
      }
   };

   XmlRowSet(XmlReportSource source, String name) {
      this.source = source;
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public GroupListener getListener() {
      return listener;
   }
}
