/*
 * Holds an immutable pair of strings; KeyMatcher uses the first string as the lookup key.
 */
package com.f1j.data.jdbc;

class ColumnPair {
  private final String second;
  private final String first;
  
  public String getSecond() {
    return this.second;
  }
  
  public String getFirst() {
    return this.first;
  }
  
  ColumnPair(String fstTok, String sndTok) {
    this.first = fstTok;
    this.second = sndTok;
  }
}
