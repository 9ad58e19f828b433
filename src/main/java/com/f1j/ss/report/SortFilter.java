package com.f1j.ss.report;

import com.f1j.data.query.QueryMetaData;

import java.util.HashSet;

/**
 * The fields of a report's query that rows can be grouped and sorted on.
 */
public class SortFilter {
   private final HashSet keys = new HashSet();

   public SortFilter(QueryMetaData metaData) {
      for (int i = 0, n = metaData.getFieldCount(); i < n; ++i) {
         keys.add(metaData.getFieldName(i));
      }
   }

   public boolean containsKey(String key) {
      // A null key is false. Query fields with the same name count once.
      return key != null && keys.contains(key);
   }
}
