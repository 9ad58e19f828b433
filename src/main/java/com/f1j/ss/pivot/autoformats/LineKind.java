package com.f1j.ss.pivot.autoformats;

import com.quavivan.util.IdentifiedResource;

public class LineKind extends IdentifiedResource
{
  /**
   * This holds the same code set as CellStyleKey and FillKind, apart from 0 standing in place of
   * 1. Unlike those two classes, it has no code accessor.
   */
  public static final LineKind 
    LINE_0  = new LineKind((byte)0),
    LINE_4  = new LineKind((byte)4),
    LINE_5  = new LineKind((byte)5),
    LINE_6  = new LineKind((byte)6),
    LINE_7  = new LineKind((byte)7),
    LINE_65 = new LineKind((byte)65),
    LINE_66 = new LineKind((byte)66),
    LINE_16 = new LineKind((byte)16),
    LINE_18 = new LineKind((byte)18),
    LINE_19 = new LineKind((byte)19),
    LINE_26 = new LineKind((byte)26),
    LINE_31 = new LineKind((byte)31),
    LINE_51 = new LineKind((byte)51),
    LINE_54 = new LineKind((byte)54),
    LINE_55 = new LineKind((byte)55),
    LINE_56 = new LineKind((byte)56),
    LINE_58 = new LineKind((byte)58),
    LINE_59 = new LineKind((byte)59),
    LINE_60 = new LineKind((byte)60),
    LINE_62 = new LineKind((byte)62),
    LINE_63 = new LineKind((byte)63);
  /**
   * The names some formats use: NONE is LINE_0 (nothing defined), LINE_13 is its own code; the
   * others name the codes the formats beside them use for the same part.
   */
  public static final LineKind
    NONE        = LINE_0,
    LINE_13     = new LineKind((byte)13),
    THIN        = LINE_5,
    THICK       = LINE_4,
    HAIR        = LINE_63,
    LINE_BASIC  = LINE_5,
    LINE_PLAIN  = LINE_0,
    LINE_ACCENT = LINE_4;

  LineKind(byte code)
  {
    super((short)code);
  }

  public byte code()
  {
    return (byte)getResourceId();
  }
}
