/*
 * Computes a 16-byte MD5 digest of a byte array in one call. The caller sizes the buffer with
 * paddedLength and fills the first length bytes. digest then writes the 0x80 marker, zero fill and
 * bit count into that same array, so the caller's array is changed. Each 64-byte block is unpacked
 * into words, mixed through four rounds built from the step and func helpers, and added into the
 * running a, b, c, d state, which is written out low byte first.
 */
package com.f1j.crypto;

import com.quavivan.util.Obj;

/**
 * MD5 message digest.
 */
public class MD5Digest extends Obj
{
  /**
   * Scratch space reused by every digest call on this instance; each block overwrites it, and it
   * is zeroed before digest returns.
   */
  private int[] words = new int[16]; // work byte[64] as int[16]

  /**
   * Smallest multiple of 64 that holds the message, the 0x80 byte and the 8-byte length. Lengths
   * 0, 10 and 55 all give 64, but 56 gives 128, because the marker would no longer fit before the
   * length field.
   */
  public static int paddedLength(int lengthInBytes)
  {
    int padding = 56;  // 448 bits = 56 bytes
    while (padding <= lengthInBytes)
      padding += 64;
    padding += 8;   // 64 bit length
    return padding;
  }

  /**
   * Round 1 step.
   */
  private static int stepF(int a, int b, int c, int d,
    int w, int s, int t)
  {
    // Int overflow wraps modulo 2^32, which is the arithmetic MD5 uses.
    int t1 = a + funcF(b, c, d) + w + t;
    // The unsigned shift keeps sign bits out of the rotate-left by s; adding b gives the new value
    // of the register being replaced.
    return b + ((t1 << s) | (t1 >>> (32 - s)));
  }

  /**
   * Round 2 step.
   */
  private static int stepG(int a, int b, int c, int d,
    int w, int s, int t)
  {
    int t1 = a + funcG(b, c, d) + w + t;
    return b + ((t1 << s) | (t1 >>> (32 - s)));
  }

  /**
   * Round 3 step.
   */
  private static int stepH(int a, int b, int c, int d,
    int w, int s, int t)
  {
    int t1 = a + funcH(b, c, d) + w + t;
    return b + ((t1 << s) | (t1 >>> (32 - s)));
  }

  /**
   * Round 4 step.
   */
  private static int stepI(int a, int b, int c, int d,
    int w, int s, int t)
  {
    int t1 = a + funcI(b, c, d) + w + t;
    return b + ((t1 << s) | (t1 >>> (32 - s)));
  }

  /**
   * Produce an MD5 digest.
   *
   * <p>The input buffer must be sized with {@link #paddedLength(int)};
   * the padding and the bit length are written into it after the
   * first <i>length</i> bytes.
   */
  public final byte[] digest(byte[] digest, byte[] input, int length)
  {
    // The buffer must be a multiple of 64 bytes and at least length + 9 bytes, or these writes and
    // the 64-byte block reads go past its end.
    int a, b, c, d, n;

    // set return buffer if not provided
    if (digest == null)
      digest = new byte[16]; // 16 bytes == digest length
                            
    // append padding bit
    input[length] = (byte)0x80;

    // pad zero bytes until (total len === 56 modulo 64)
    for (n = length + 1; n < input.length - 8; n++)
      input[n] = 0;

    // store length in bits in the last 8 bytes
    long bitLength = length * 8L;
    // The bit count is stored low byte first; for length 3 it is 24, so the first of these bytes
    // is 24 and the other seven are 0.
    for (int i = 0; i < 8; i++)
      input[input.length - 8 + i] = (byte)(bitLength >> (i * 8));

    // MD5's standard initial chaining values.
    a = 0x67452301; b = 0xefcdab89; c = 0x98badcfe; d = 0x10325476;

    //
    // process each 64 byte block
    //

    for (int i = 0; i < input.length; )
    {
      // save state
      int aa = a, bb = b, cc = c, dd = d;

      // insert 64 bytes of input, int[16] = byte[64]
      for (int k = 0; k < 16; k++)
      {
        // Cleared because bytes are ORed in. The inner loop also advances i, which is how the
        // outer loop moves 64 bytes per block.
        words[k] = 0;
        // Little-endian: input[i] fills bits 0-7 and input[i+3] bits 24-31; & 0xFF keeps a
        // negative byte from setting high bits.
        for (int p = 0; p < 4; p++)
          words[k] |= (input[i++] & 0xFF) << (p * 8);
      }

      // round 1
      a = stepF(a, b, c, d, words[0], 7, 0xd76aa478);
      d = stepF(d, a, b, c, words[1], 12, 0xe8c7b756);
      c = stepF(c, d, a, b, words[2], 17, 0x242070db);
      b = stepF(b, c, d, a, words[3], 22, 0xc1bdceee);
      a = stepF(a, b, c, d, words[4], 7, 0xf57c0faf);
      d = stepF(d, a, b, c, words[5], 12, 0x4787c62a);
      c = stepF(c, d, a, b, words[6], 17, 0xa8304613);
      b = stepF(b, c, d, a, words[7], 22, 0xfd469501);
      a = stepF(a, b, c, d, words[8], 7, 0x698098d8);
      d = stepF(d, a, b, c, words[9], 12, 0x8b44f7af);
      c = stepF(c, d, a, b, words[10], 17, 0xffff5bb1);
      b = stepF(b, c, d, a, words[11], 22, 0x895cd7be);
      a = stepF(a, b, c, d, words[12], 7, 0x6b901122);
      d = stepF(d, a, b, c, words[13], 12, 0xfd987193);
      c = stepF(c, d, a, b, words[14], 17, 0xa679438e);
      b = stepF(b, c, d, a, words[15], 22, 0x49b40821);

      // round 2
      a = stepG(a, b, c, d, words[1], 5, 0xf61e2562);
      // This round reads words from index 1, stepping by 5 mod 16: 1, 6, 11, 0, 5, and so on.
      d = stepG(d, a, b, c, words[6], 9, 0xc040b340);
      c = stepG(c, d, a, b, words[11], 14, 0x265e5a51);
      b = stepG(b, c, d, a, words[0], 20, 0xe9b6c7aa);
      a = stepG(a, b, c, d, words[5], 5, 0xd62f105d);
      d = stepG(d, a, b, c, words[10], 9, 0x02441453);
      c = stepG(c, d, a, b, words[15], 14, 0xd8a1e681);
      b = stepG(b, c, d, a, words[4], 20, 0xe7d3fbc8);
      a = stepG(a, b, c, d, words[9], 5, 0x21e1cde6);
      d = stepG(d, a, b, c, words[14], 9, 0xc33707d6);
      c = stepG(c, d, a, b, words[3], 14, 0xf4d50d87);
      b = stepG(b, c, d, a, words[8], 20, 0x455a14ed);
      a = stepG(a, b, c, d, words[13], 5, 0xa9e3e905);
      d = stepG(d, a, b, c, words[2], 9, 0xfcefa3f8);
      c = stepG(c, d, a, b, words[7], 14, 0x676f02d9);
      b = stepG(b, c, d, a, words[12], 20, 0x8d2a4c8a);

      // round 3
      a = stepH(a, b, c, d, words[5], 4, 0xfffa3942);
      // This round reads words from index 5, stepping by 3 mod 16.
      d = stepH(d, a, b, c, words[8], 11, 0x8771f681);
      c = stepH(c, d, a, b, words[11], 16, 0x6d9d6122);
      b = stepH(b, c, d, a, words[14], 23, 0xfde5380c);
      a = stepH(a, b, c, d, words[1], 4, 0xa4beea44);
      d = stepH(d, a, b, c, words[4], 11, 0x4bdecfa9);
      c = stepH(c, d, a, b, words[7], 16, 0xf6bb4b60);
      b = stepH(b, c, d, a, words[10], 23, 0xbebfbc70);
      a = stepH(a, b, c, d, words[13], 4, 0x289b7ec6);
      d = stepH(d, a, b, c, words[0], 11, 0xeaa127fa);
      c = stepH(c, d, a, b, words[3], 16, 0xd4ef3085);
      b = stepH(b, c, d, a, words[6], 23, 0x04881d05);
      a = stepH(a, b, c, d, words[9], 4, 0xd9d4d039);
      d = stepH(d, a, b, c, words[12], 11, 0xe6db99e5);
      c = stepH(c, d, a, b, words[15], 16, 0x1fa27cf8);
      b = stepH(b, c, d, a, words[2], 23, 0xc4ac5665);

      // round 4
      a = stepI(a, b, c, d, words[0], 6, 0xf4292244);
      // This round reads words from index 0, stepping by 7 mod 16.
      d = stepI(d, a, b, c, words[7], 10, 0x432aff97);
      c = stepI(c, d, a, b, words[14], 15, 0xab9423a7);
      b = stepI(b, c, d, a, words[5], 21, 0xfc93a039);
      a = stepI(a, b, c, d, words[12], 6, 0x655b59c3);
      d = stepI(d, a, b, c, words[3], 10, 0x8f0ccc92);
      c = stepI(c, d, a, b, words[10], 15, 0xffeff47d);
      b = stepI(b, c, d, a, words[1], 21, 0x85845dd1);
      a = stepI(a, b, c, d, words[8], 6, 0x6fa87e4f);
      d = stepI(d, a, b, c, words[15], 10, 0xfe2ce6e0);
      c = stepI(c, d, a, b, words[6], 15, 0xa3014314);
      b = stepI(b, c, d, a, words[13], 21, 0x4e0811a1);
      a = stepI(a, b, c, d, words[4], 6, 0xf7537e82);
      d = stepI(d, a, b, c, words[11], 10, 0xbd3af235);
      c = stepI(c, d, a, b, words[2], 15, 0x2ad7d2bb);
      b = stepI(b, c, d, a, words[9], 21, 0xeb86d391);

      // update final state
      a += aa; b += bb; c += cc; d += dd;
    }

    // exit state is digest, as 16 bytes
    for (int k = 0; k < 16; k++)
      words[k] = 0;
    // pos runs from 0 to 15: first a, then b, c and d, each low byte first.
    int pos = 0;
    for (int k = 0; k < 4; k++)
      digest[pos++] = (byte)(a >> (k * 8));
    for (int k = 0; k < 4; k++)
      digest[pos++] = (byte)(b >> (k * 8));
    for (int k = 0; k < 4; k++)
      digest[pos++] = (byte)(c >> (k * 8));
    for (int k = 0; k < 4; k++)
      digest[pos++] = (byte)(d >> (k * 8));
    // Returns the caller's array if one was passed, which needs at least 16 bytes; otherwise it
    // returns the new array.
    return digest;
  }

  private static int funcF(int x, int y, int z)
  {
    // Each bit comes from y where x is 1 and from z where x is 0.
    return (x & y) | (~x & z);
  }

  private static int funcG(int x, int y, int z)
  {
    // Each bit comes from x where z is 1 and from y where z is 0.
    return (x & z) | (y & ~z);
  }

  private static int funcH(int x, int y, int z)
  {
    // Bitwise parity of the three inputs.
    return x ^ y ^ z;
  }

  private static int funcI(int x, int y, int z)
  {
    return y ^ (x | ~z);
  }
}
