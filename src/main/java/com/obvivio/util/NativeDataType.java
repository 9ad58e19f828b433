package com.obvivio.util;

/**
 * A data type of a data source: its namespace (the driver), its code and its name. Types with the
 * same namespace and code are equal.
 */
public final class NativeDataType
{
  private final String namespace;
  private final int code;
  private final String displayName;

  public NativeDataType(String namespace, int code, String displayName)
  {
    this.namespace = namespace;
    this.code = code;
    this.displayName = displayName;
  }

  public String getNamespace()
  {
    return this.namespace;
  }

  /**
   * Builds a new instance instead of calling Object.clone, which needs Cloneable.
   */
  public Object clone() { return new NativeDataType(this.namespace, this.code, this.displayName); }

  public int getCode()
  {
    return this.code;
  }

  public String getDisplayName()
  {
    return this.displayName;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof NativeDataType))
      return false;
    NativeDataType t = (NativeDataType) o;
    // The display name is left out, so the same code under two names is one type.
    return this.code == t.code && (this.namespace == null ? t.namespace == null : this.namespace.equals(t.namespace));
  }

  public int hashCode()
  {
    // Hashes namespace and code only, matching equals.
    return this.code ^ (this.namespace == null ? 0 : this.namespace.hashCode());
  }

  public String toString()
  {
    // The display name, which may be null.
    return this.displayName;
  }
}
