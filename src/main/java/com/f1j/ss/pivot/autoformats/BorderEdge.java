/*
 * Fourteen fixed border-edge constants, codes 0 to 13, each stored as its IdentifiedResource id
 * and read back as a byte through codeOf.
 */
package com.f1j.ss.pivot.autoformats;

import com.quavivan.util.IdentifiedResource;

public class BorderEdge extends IdentifiedResource
{
  public static final BorderEdge
    EDGE_0  = new BorderEdge((byte)0),
    EDGE_1  = new BorderEdge((byte)1),
    EDGE_2  = new BorderEdge((byte)2),
    EDGE_3  = new BorderEdge((byte)3),
    EDGE_4  = new BorderEdge((byte)4),
    EDGE_5  = new BorderEdge((byte)5),
    EDGE_6  = new BorderEdge((byte)6),
    EDGE_7  = new BorderEdge((byte)7),
    EDGE_8  = new BorderEdge((byte)8),
    EDGE_9  = new BorderEdge((byte)9),
    EDGE_10 = new BorderEdge((byte)10),
    EDGE_11 = new BorderEdge((byte)11),
    EDGE_12 = new BorderEdge((byte)12),
    EDGE_13 = new BorderEdge((byte)13);

  /**
   * Package-private, so no other package adds edges.
   */
  BorderEdge(byte code)
  {
    super((short)code);
  }

  private byte code()
  {
    return (byte)getResourceId();
  }
  
  /**
   * Static access to the private code(); EDGE_3 yields 3, and passing null throws
   * NullPointerException.
   */
  public static byte codeOf(BorderEdge edge)
  {
    return edge.code();
  }
}
