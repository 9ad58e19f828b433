/*
 * Fixed set of named data types, one singleton instance per name, each registered under its
 * lowercased name at construction so get can look it up case-insensitively.
 */
package com.obvivio.util;

import java.util.HashMap;
import java.util.Map;

public final class AcDataType
{
  /**
   * Must stay declared above the constants: static fields initialize in order, and each
   * constructor writes into this map.
   */
  private static final Map m_name2enumobj = new HashMap();

  public static final AcDataType DATE = new AcDataType("Date");
  public static final AcDataType DOUBLE = new AcDataType("Double");
  public static final AcDataType INTEGER = new AcDataType("Integer");
  public static final AcDataType STRING = new AcDataType("String");
  public static final AcDataType STRUCTURE = new AcDataType("Structure");
  public static final AcDataType TABLE = new AcDataType("Table");
  public static final AcDataType TIME = new AcDataType("Time");
  public static final AcDataType TIMESTAMP = new AcDataType("Timestamp");
  public static final AcDataType DECIMAL = new AcDataType("Decimal");
  public static final AcDataType BOOLEAN = new AcDataType("Boolean");

  private final String m_value;

  private AcDataType(String paramString)
  {
    this.m_value = paramString;
    m_name2enumobj.put(this.m_value.toLowerCase(), this);
  }

  public String getValue()
  {
    return this.m_value;
  }

  public static AcDataType get(String paramString)
  {
    // Lowercases its argument, so "DATE" and "date" give the same instance; unknown names return
    // null and a null argument throws.
    return (AcDataType)m_name2enumobj.get(paramString.toLowerCase());
  }

  public boolean isTableOrStructure()
  {
    return (this == TABLE) || (this == STRUCTURE);
  }

  /**
   * equals stays identity-based, which fits because each name has exactly one instance.
   */
  public int hashCode()
  {
    return this.m_value.hashCode();
  }

  public String toString()
  {
    return this.m_value;
  }
}
