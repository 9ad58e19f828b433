/*
 * Holds an opening and a closing quote string plus an enabled flag (true by default) and a padded
 * flag. The one-string constructor derives the closing quote: [ maps to ], { maps to }, any other
 * string maps to itself, and null or a single space gives empty strings for both.
 */
package com.f1j.data.jdbc;

public class Quoter {
  /**
   * A shared instance whose flags can be changed, so setEnabled or setPadded on it affects every
   * holder.
   */
  static final Quoter DOUBLE_QUOTED = new Quoter("\"", "\"");
  private final String opening;
  private final String closing;
  private boolean enabled = true;
  private boolean padded;
  
  public boolean isEnabled() {
    return this.enabled;
  }
  
  public void setEnabled(boolean isEnabled) {
    this.enabled = isEnabled;
  }
  
  public String getOpening() {
    return this.opening;
  }
  
  public String getClosing() {
    return this.closing;
  }
  
  public boolean isPadded() {
    return this.padded;
  }
  
  public void setPadded(boolean isPadded) {
    this.padded = isPadded;
  }
  
  Quoter(String enclosedBy, String closedBy) {
    this.opening = enclosedBy;
    this.closing = closedBy;
  }
  
  Quoter(String quotingStyle) {
    if (quotingStyle != null && !" ".equals(quotingStyle)) {
      this.opening = quotingStyle;
      if ("[".equals(quotingStyle)) {
        this.closing = "]";
      } else if ("{".equals(quotingStyle)) {
        this.closing = "}";
      } else {
        this.closing = quotingStyle;
      }
    } else {
      this.closing = "";
      this.opening = "";
    }
    
  }
}
