/*
 * Twenty-one fixed cell-style key constants, declared out of numeric order, each keeping its byte
 * code as the IdentifiedResource id that code() narrows back to a byte.
 */
package com.f1j.ss.pivot.autoformats;

import com.quavivan.util.IdentifiedResource;

public class CellStyleKey extends IdentifiedResource
{
  public static final CellStyleKey
    CODE_1  = new CellStyleKey((byte)1),
    CODE_4  = new CellStyleKey((byte)4),
    CODE_5  = new CellStyleKey((byte)5),
    CODE_6  = new CellStyleKey((byte)6),
    CODE_7  = new CellStyleKey((byte)7),
    CODE_65 = new CellStyleKey((byte)65),
    CODE_66 = new CellStyleKey((byte)66),
    CODE_16 = new CellStyleKey((byte)16),
    CODE_18 = new CellStyleKey((byte)18),
    CODE_19 = new CellStyleKey((byte)19),
    CODE_26 = new CellStyleKey((byte)26),
    CODE_31 = new CellStyleKey((byte)31),
    CODE_51 = new CellStyleKey((byte)51),
    CODE_54 = new CellStyleKey((byte)54),
    CODE_55 = new CellStyleKey((byte)55),
    CODE_56 = new CellStyleKey((byte)56),
    CODE_58 = new CellStyleKey((byte)58),
    CODE_59 = new CellStyleKey((byte)59),
    CODE_60 = new CellStyleKey((byte)60),
    CODE_62 = new CellStyleKey((byte)62),
    CODE_63 = new CellStyleKey((byte)63);

  /**
   * Package-private, so only this package creates keys; the byte is widened to short, so a code
   * such as 65 comes back unchanged from code().
   */
  CellStyleKey(byte code)
  {
    super((short)code);
  }

  public byte code()
  {
    return (byte)getResourceId();
  }
}
