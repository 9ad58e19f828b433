/*
 * A list filter that accepts a ColumnPair when its first string equals the key; a null key accepts
 * every element.
 */
package com.f1j.data.jdbc;

import com.obvivio.util.GenericList;

class KeyMatcher implements com.obvivio.util.ListFilter {
  private final String key;
  
  public boolean accepts(Object element) {
    return this.key != null ? this.key.equals(((ColumnPair) element).getFirst()) : true;
  }
  
  KeyMatcher(String keyValue) {
    this.key = keyValue;
  }
}
