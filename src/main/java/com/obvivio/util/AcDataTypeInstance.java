/*
 * Pairs a data type with a native type as an immutable value whose equals and hashCode agree.
 */
package com.obvivio.util;

/**
 * A native data type together with the data type it maps to.
 */
public final class AcDataTypeInstance
{
  private final AcDataType acDataType;
  private final NativeDataType nativeDataType;

  public AcDataTypeInstance(AcDataType acDataType, NativeDataType nativeDataType)
  {
    this.acDataType = acDataType;
    this.nativeDataType = nativeDataType;
  }

  public AcDataType getAcDataType()
  {
    return this.acDataType;
  }

  public NativeDataType getNativeDataType()
  {
    return this.nativeDataType;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof AcDataTypeInstance))
      return false;
    AcDataTypeInstance i = (AcDataTypeInstance) o;
    // The data type is compared by identity and the native type by equals, which ignores the
    // display name. Two instances with the same data type and native types of equal namespace and
    // code are therefore equal even when the type names differ.
    return this.acDataType == i.acDataType
        && (this.nativeDataType == null ? i.nativeDataType == null : this.nativeDataType.equals(i.nativeDataType));
  }

  public int hashCode()
  {
    // identityHashCode matches the identity test that equals applies to the data type.
    return (this.nativeDataType == null ? 0 : this.nativeDataType.hashCode()) ^ System.identityHashCode(this.acDataType);
  }
}
