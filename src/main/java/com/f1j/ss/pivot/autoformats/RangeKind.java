/*
 * Four range-kind constants with codes 0 to 3, plus NONE, which is null, so NONE.code() throws
 * NullPointerException.
 */
package com.f1j.ss.pivot.autoformats;

import com.quavivan.util.IdentifiedResource;

public class RangeKind extends IdentifiedResource
{
  public static final RangeKind
    NONE     = null,
    WHOLE    = new RangeKind(0),
    HEADER   = new RangeKind(1),
    SUBTOTAL = new RangeKind(2),
    GRAND    = new RangeKind(3);
  
  RangeKind(int code)
  {
    super((short)code);
  }
  public byte code()
  {
    return (byte)getResourceId();
  }
}
