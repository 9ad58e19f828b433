/*
 * A GenericList of ColumnPair entries that drops null pairs on add; findPairs iterates over the
 * pairs whose first string equals a key, using KeyMatcher. The static access$000 and access$100
 * methods forward to these private methods.
 */
package com.f1j.data.jdbc;

import com.obvivio.util.GenericList;

import java.util.Iterator;

class ColumnPairList extends GenericList {
  private void addPair(ColumnPair cp) {
    if (cp != null) {
      super.m_list.add(cp);
    }
    
  }
  
  private Iterator findPairs(String key) {
    com.obvivio.util.ListFilter masterFilter = new KeyMatcher(key);
    return this.selectIterator(masterFilter);
  }
  
  static void access$000(ColumnPairList list, ColumnPair cp) {
    list.addPair(cp);
  }
  
  static Iterator access$100(ColumnPairList list, String key) {
    return list.findPairs(key);
  }
}
