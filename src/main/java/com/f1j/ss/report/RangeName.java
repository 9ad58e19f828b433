package com.f1j.ss.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

/**
 * The name of a report band. The sections that write the band's rows register with it; the
 * section that is attached gets the band's output while the report runs.
 */
public class RangeName {
   private final String name;
   private final ArrayList sections = new ArrayList();
   private ReportSection section;

   RangeName(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   void register(ReportSection section) {
      // No check for duplicates: a section registered twice is listed twice.
      sections.add(section);
   }

   void attach(ReportSection section) {
      this.section = section;
   }

   ReportSection getSection() {
      return section;
   }

   Collection getSections() {
      return sections;
   }

   /**
    * The band names of one report, looked up without regard to case; a name not yet known is
    * made on lookup.
    */
   static class Table {
      private final HashMap names = new HashMap();

      RangeName lookup(String name) {
         // Locale.ROOT keeps case folding independent of the default locale; "Band" and "BAND"
         // share one entry.
         String key = name.toLowerCase(Locale.ROOT);
         RangeName rangeName = (RangeName) names.get(key);
         if (rangeName == null) {
            // Keeps the spelling of the first lookup; later lookups in any case return this same
            // object.
            rangeName = new RangeName(name);
            names.put(key, rangeName);
         }
         return rangeName;
      }
   }
}
