/*
 * Holds an immutable catalog, schema and table triple and renders it as dotted text. Equality and
 * hashing use the full dotted string, which is cached on the first toString call. The class also
 * builds a '!'-joined escaped form. Static parsers split a dotted name into catalog, schema and
 * name while ignoring dots inside quotes, then strip the quotes: with one dot the parts are
 * schema.name, and with two they are catalog.schema.name.
 */
package com.f1j.data.jdbc;

import com.quavivan.util.StringHelpers;

import java.io.Serializable;

public class QualifiedName implements Serializable {
  protected final String catalog;
  protected final String schema;
  protected final String table;
  /**
   * Filled lazily by toString. The parts are final, so the cached text does not go stale.
   */
  private String cachedString;
  
  public String toString() {
    if (this.cachedString == null) {
      this.cachedString = this.format(true, true, true);
    }
    
    return this.cachedString;
  }
  
  public String format(boolean includeCatalog, boolean includeSchema, boolean includeTable) {
    // Asking for both catalog and table forces the schema in, so format(true, false, true) on (c,
    // s, t) gives c.s.t, not c.t. A null or empty catalog or schema is left out along with its
    // dot, e.g. (null, s, t) gives s.t.
    includeSchema = includeCatalog && includeTable ? true : includeSchema;
    StringBuffer buffer = new StringBuffer();
    if (includeCatalog && StringHelpers.isNotNullOrEmpty(this.catalog)) {
      buffer.append(this.catalog);
    }
    
    if (includeSchema && StringHelpers.isNotNullOrEmpty(this.schema)) {
      if (includeCatalog && StringHelpers.isNotNullOrEmpty(this.catalog)) {
        buffer.append('.');
      }
      
      buffer.append(this.schema);
    }
    
    if (includeTable && null != this.table) {
      if (includeSchema && StringHelpers.isNotNullOrEmpty(this.schema)) {
        buffer.append('.');
      }
      
      buffer.append(this.table);
    }
    
    return buffer.toString();
  }
  
  public String getCatalog() {
    return this.catalog;
  }
  
  public String getSchema() {
    return this.schema;
  }
  
  public String getTable() {
    return this.table;
  }
  
  /**
   * Comparing the rendered text means that different splits can be equal: (a, b, c) and (null,
   * a.b, c) both render as a.b.c. hashCode uses the same text, so it stays consistent with equals.
   */
  public boolean equals(Object other) {
    if (other instanceof QualifiedName) {
      return this.toString().equals(other.toString());
    } else {
      return false;
    }
  }
  
  public int hashCode() {
    return this.toString().hashCode();
  }
  
  public QualifiedName() {
    this.catalog = null;
    this.schema = null;
    this.table = null;
  }
  
  public QualifiedName(String catalog, String schema, String table) {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
  }
  
  public QualifiedName(QualifiedName baseName, String tableName) {
    this(baseName.getCatalog(), baseName.getSchema(), tableName);
  }
  
  /**
   * components needs at least three elements, or an ArrayIndexOutOfBoundsException is thrown.
   */
  protected QualifiedName(String[] components) {
    this(components[0], components[1], components[2]);
  }
  
  // Joins the non-empty parts with '!', doubling any '!' inside a part.
  public String toEscapedString() {
    StringBuffer buffer = new StringBuffer();
    appendEscaped(buffer, this.catalog);
    appendEscaped(buffer, this.schema);
    appendEscaped(buffer, this.table);
    return buffer.toString();
  }
  
  /**
   * Because null or empty parts are skipped, positions are not kept: (a, null, t) and (null, a, t)
   * both give a!t.
   */
  private static void appendEscaped(StringBuffer buffer, String text) {
    if (text != null && text.length() > 0) {
      int length = text.length();
      
      if (buffer.length() > 0) {
        buffer.append('!');
        // A '?' marker after the separator flags a part that begins with '!' or '?'. For example,
        // (a, null, !x) gives a!?!!x.
        if (text.charAt(0) == '!' || text.charAt(0) == '?') {
          buffer.append('?');
        }
      }
      
      for (int index = 0; index < length; ++index) {
        char character = text.charAt(index);
        if (character == '!') {
          buffer.append('!');
        }
        
        buffer.append(character);
      }
      
    }
  }
  
  /**
   * Returns null unless there are two unquoted dots; the catalog is the text before the first one.
   * Example: c.s.t gives c, and s.t gives null.
   */
  public static String parseCatalog(String fullName, String quotingStart, String quotingEnd) {
    int dotIdx = indexOfSeparator(fullName, '.', quotingStart, quotingEnd);
    if (dotIdx < 0) {
      return null;
    } else {
      if (indexOfSeparator(fullName, '.', quotingStart, quotingEnd, dotIdx + 1) < 0) {
        return null;
      } else {
        String name = fullName.substring(0, dotIdx);
        return unquote(name, quotingStart, quotingEnd);
      }
    }
  }
  
  /**
   * With one dot the schema is the text before it; with two it is the text between them. Example:
   * s.t and c.s.t both give s, and a name with no dot gives null.
   */
  public static String parseSchema(String fullName, String quotingStart, String quotingEnd) {
    int dotIdx = indexOfSeparator(fullName, '.', quotingStart, quotingEnd);
    if (dotIdx < 0) {
      return null;
    } else {
      int dotIdx_ = indexOfSeparator(fullName, '.', quotingStart, quotingEnd, dotIdx + 1);
      String schema = dotIdx_ < 0 ? fullName.substring(0, dotIdx) : fullName.substring(dotIdx + 1, dotIdx_);
      return unquote(schema, quotingStart, quotingEnd);
    }
  }
  
  /**
   * Takes the text after the second separator, or after the first when there is only one, so
   * a.b.c.d gives c.d and a name with no dot is returned whole.
   */
  public static String parseName(String fullName, String qtrStart, String qtrEnd) {
    int dotIdx = indexOfSeparator(fullName, '.', qtrStart, qtrEnd);
    if (dotIdx < 0) {
      return unquote(fullName, qtrStart, qtrEnd);
    } else {
      int dotIdx_ = indexOfSeparator(fullName, '.', qtrStart, qtrEnd, dotIdx + 1);
      String name = dotIdx_ < 0 ? fullName.substring(dotIdx + 1) : fullName.substring(dotIdx_ + 1);
      return unquote(name, qtrStart, qtrEnd);
    }
  }
  
  private static int indexOfSeparator(String text, char character, String quotingStart, String quotingEnd) {
    return indexOfSeparator(text, character, quotingStart, quotingEnd, 0);
  }
  
  /**
   * State 0 returns the first separator found outside quotes. An opening quote is quotingStart,
   * when both quote strings are non-null, or a plain double quote; state 1 waits for the matching
   * closer. The method returns -1 when no separator is found or a quote is left open. Example,
   * with [ and ]: [a.b].t gives 5.
   */
  private static int indexOfSeparator(String text, char character, String quotingStart, String quotingEnd, int startIdx) {
    int state = 0;
    int index = -1;
    String quoter = null;
    int length = text.length();
    
    for (int idx = startIdx; idx < length && index == -1; ++idx) {
      char c = text.charAt(idx);
      switch (state) {
        case 0:
          if (c == character) {
            index = idx;
          } else if (quotingStart != null && quotingEnd != null
              && quotingStart.regionMatches(0, text, idx, quotingStart.length())) {
            quoter = quotingEnd;
            state = 1;
          } else if (c == '"') {
            quoter = "\"";
            state = 1;
          }
          break;
        case 1:
          if (quoter.regionMatches(0, text, idx, quoter.length())) {
            quoter = null;
            state = 0;
          }
      }
    }
    
    return index;
  }
  
  /**
   * Only names of three or more characters are stripped. When the given quote pair does not
   * enclose the name, double quotes are tried; that inner call's quotes are double quotes, so it
   * does not recurse again. Example, with [ and ]: [ab] and "ab" both give ab.
   */
  private static String unquote(String name, String quotingStart, String quotingEnd) {
    if (name != null && name.length() >= 3) {
      if (quotingStart != null && quotingEnd != null && name.startsWith(quotingStart) && name.endsWith(quotingEnd)) {
        name = name.substring(quotingStart.length(), name.length() - quotingEnd.length());
      } else if (!"\"".equals(quotingStart) || !"\"".equals(quotingEnd)) {
        name = unquote(name, "\"", "\"");
      }
    }
    
    return name;
  }
}
