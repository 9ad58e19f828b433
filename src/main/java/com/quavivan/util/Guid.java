/*
 * Holds a 16-byte identifier and builds new ones by passing a 44-byte seed of user name, host
 * name, current time and a call counter to an MD5 digest. When the local host's hash code is
 * nonzero, it then overwrites the last four bytes of the digest with that hash code. The static
 * seed, counter and digest object are shared by every generate call.
 */
package com.quavivan.util;

import com.f1j.crypto.MD5Digest;

import java.net.InetAddress;

/**
 * A reasonably "globally unique" 16-byte index.
 *
 */
public final class Guid extends Obj
{
  public byte[] bytes  = new byte[16];
  /**
   * Seed layout: bytes 0-15 hold the user name, 16-31 the host text, 32-39 the time and 40-43 the
   * sequence; generate passes only the first 44 bytes to the digest.
   */
  private      static byte[] seedBytes = new byte[MD5Digest.paddedLength(44)];
  private      static int sequence    = 0;
  /**
   * Stays zero when the local host lookup fails, and generate then keeps the digest's own last
   * four bytes.
   */
  private      static int hostHash    = 0;
  private      static MD5Digest generator = new MD5Digest();

  static
  {
    // Username, 16 bytes
    try
    {
      String username = System.getProperty("user.name");
      // Each char is cut to its low byte; a name shorter than 16 leaves the rest of its slot zero.
      for(int i=0; i<16 && i<username.length(); i++)
        seedBytes[i] = (byte) username.charAt(i);
    }
    catch(Throwable ignore)
    {
      // ignore missing username
    }

    // Host name, 16 bytes
    try
    {
      InetAddress address = InetAddress.getLocalHost();
      hostHash = address.hashCode();
      String hostName = address.toString();
      for(int i=0; i<16 && i<hostName.length(); i++)
        seedBytes[i+16] = (byte) hostName.charAt(i);
    }
    catch(Throwable ignore)
    {
      // ignore missing host
    }
  }

  public Guid()
  {
  }

  public Guid(byte[] bytes)
  {
    this(bytes, 0);
  }

  public Guid(byte[] source, int offset)
  {
    // Copies exactly 16 bytes, so source needs offset + 16 elements or System.arraycopy throws
    // IndexOutOfBoundsException.
    System.arraycopy(source, offset, this.bytes, 0, this.bytes.length);
  }

  public Guid(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j, int k)
  {
    // a fills bytes 0-3 and b, c fill bytes 4-7, low byte first, and toString reverses them back;
    // e.g. a = 0x12345678 stores 78 56 34 12 and prints 12345678.
    this.bytes[0] = (byte) a;
    this.bytes[1] = (byte) (a >>> 8);
    this.bytes[2] = (byte) (a >>> 16);
    this.bytes[3] = (byte) (a >>> 24);
    this.bytes[4] = (byte) b;
    this.bytes[5] = (byte) (b >>> 8);
    this.bytes[6] = (byte) c;
    this.bytes[7] = (byte) (c >>> 8);
    this.bytes[8] = (byte) d;
    this.bytes[9] = (byte) e;
    this.bytes[10] = (byte) f;
    this.bytes[11] = (byte) g;
    this.bytes[12] = (byte) h;
    this.bytes[13] = (byte) i;
    this.bytes[14] = (byte) j;
    this.bytes[15] = (byte) k;
  }

  public void copyFrom(Guid source)
  {
    System.arraycopy(source.bytes, 0, this.bytes, 0, this.bytes.length);
  }

  public void clear()
  {
    ArrayFiller.fill(this.bytes, (byte) 0);
  }

  /**
   * Prints groups of 8, 4, 4 and 16 hex digits with hyphens between them.
   */
  public String toString()
  {
    TextBuffer b = new TextBuffer();
    for(int i=4; --i>=0;)
    {
      b.fillHex((int) this.bytes[i]&0xff, 2);
    }
    b.appendChar('-');
    for(int i=4; i<8; i+=2)
    {
      b.fillHex((int) this.bytes[i+1]&0xff, 2);
      b.fillHex((int) this.bytes[i]&0xff, 2);
      b.appendChar('-');
    }
    for(int i=8; i<16; i++)
    {
      b.fillHex((int) this.bytes[i]&0xff, 2);
    }
    return b.toString();
  }

  public boolean isSameAs(Guid g)
  {
    return ObjConst.equal(this.bytes, g.bytes);
  }

  public boolean equals(Object that)
  {
    return (that instanceof Guid)
      ? ObjConst.equal(this.bytes, ((Guid) that).bytes) :
      super.equals(that);
  }

  public static Guid generate()
  {
    long n = System.currentTimeMillis();
    seedBytes[32] = (byte) n;
    seedBytes[33] = (byte) (n >> 8);
    seedBytes[34] = (byte) (n >> 16);
    seedBytes[35] = (byte) (n >> 24);
    seedBytes[36] = (byte) (n >> 32);
    seedBytes[37] = (byte) (n >> 40);
    seedBytes[38] = (byte) (n >> 48);
    seedBytes[39] = (byte) (n >> 56);

    seedBytes[40] = (byte) sequence;
    seedBytes[41] = (byte) (sequence >> 8);
    seedBytes[42] = (byte) (sequence >> 16);
    seedBytes[43] = (byte) (sequence >> 24);

    // Counting calls keeps two seeds from the same millisecond different.
    sequence++;

    byte[] hash = generator.digest(null, seedBytes, 44);

    if (hostHash != 0)
    {
      hash[12] = (byte) hostHash;
      hash[13] = (byte) (hostHash >> 8);
      hash[14] = (byte) (hostHash >> 16);
      hash[15] = (byte) (hostHash >> 24);
    }

    return new Guid(hash);
  }
}
