/*
 * Twenty-one fill-kind constants with the same codes as CellStyleKey, plus named aliases that
 * reuse those instances; SOLID and PATTERN are both the FILL_4 object, so identity comparison
 * cannot tell them apart.
 */
package com.f1j.ss.pivot.autoformats;

import com.quavivan.util.IdentifiedResource;

public class FillKind extends IdentifiedResource
{
  public static final FillKind
    FILL_1  = new FillKind((byte)1),
    FILL_4  = new FillKind((byte)4),
    FILL_5  = new FillKind((byte)5),
    FILL_6  = new FillKind((byte)6),
    FILL_7  = new FillKind((byte)7),
    FILL_65 = new FillKind((byte)65),
    FILL_66 = new FillKind((byte)66),
    FILL_16 = new FillKind((byte)16),
    FILL_18 = new FillKind((byte)18),
    FILL_19 = new FillKind((byte)19),
    FILL_26 = new FillKind((byte)26),
    FILL_31 = new FillKind((byte)31),
    FILL_51 = new FillKind((byte)51),
    FILL_54 = new FillKind((byte)54),
    FILL_55 = new FillKind((byte)55),
    FILL_56 = new FillKind((byte)56),
    FILL_58 = new FillKind((byte)58),
    FILL_59 = new FillKind((byte)59),
    FILL_60 = new FillKind((byte)60),
    FILL_62 = new FillKind((byte)62),
    FILL_63 = new FillKind((byte)63);
  /**
   * The names some formats use: NONE is FILL_1 (no fill); the others name the fill colours the
   * formats beside them use for the same part.
   */
  public static final FillKind
    NONE    = FILL_1,
    SOLID   = FILL_4,
    PATTERN = FILL_4,
    DARK    = FILL_55,
    GRAY    = FILL_63,
    LIGHT   = FILL_66;

  FillKind(byte code)
  {
    super((short)code);
  }

  /**
   * Narrows the stored short id back to a byte; FILL_66 returns 66, and an alias returns its
   * target's code, so LIGHT also returns 66.
   */
  public byte code()
  {
    return (byte)getResourceId();
  }
}
