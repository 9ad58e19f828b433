package com.f1j.calc;

import com.quavivan.util.Obj;

/**
 * Root of the formula engine's classes, with the token code rules shared by the parser, the
 * compiler and the file reader. Operand token codes carry their class in bits 5 and 6 (32
 * reference, 64 value, 96 array); codes below 32 have no class.
 */
public class Base extends Obj {
   public static final short CLASS_REF = 32;
   public static final short CLASS_VALUE = 64;
   public static final short CLASS_ARRAY = 96;

   /**
    * The code with its class bits reduced to the reference class, so 0x44 and 0x64 both give 0x24.
    * A code with no class bits (below 32, or an extended code such as the search token 2176) is
    * kept as it is.
    */
   public static short getTokenBase(short code) {
      return (code & 0x60) == 0 ? code : (short)((code & ~0x60) | 0x20);
   }

   public static short getTokenClass(short code) {
      // Negative codes also count as having no class.
      return code < 32 ? 0 : (short)(code & 0x60);
   }

   public static boolean isValueOperand(short code) {
      // Codes below 32 never count, even when their bits would match. Example: 0x44 is a value
      // operand, 0x24 is not.
      return code >= 32 && (code & 0x60) == CLASS_VALUE;
   }
}
