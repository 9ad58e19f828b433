/*
 * RC4 cipher: init builds a 256-byte permutation from the key, and each later byte advances indexI
 * and indexJ, swaps two entries and XORs data with a table byte. discard, encrypt and decrypt
 * share that state, so each call continues the keystream where the last stopped. clone copies the
 * state so both copies continue alike.
 */
package com.f1j.crypto;

import com.quavivan.util.Obj;

/**
 * RC4 stream cipher.
 */
public class Rc4Cipher extends Obj implements StreamCipher
{
  private int indexI;
  private int indexJ;
  private byte[] state = new byte[256];

  private byte[] key;
  private int keyLength;

  public Rc4Cipher()
  {
  }

  // copy constructor used by clone
  Rc4Cipher(Rc4Cipher that)
  {
    this.indexI = that.indexI;
    this.indexJ = that.indexJ;
    System.arraycopy(that.state, 0, this.state, 0, this.state.length);
    this.key = new byte[that.key.length];
    System.arraycopy(that.key, 0, this.key, 0, this.key.length);
    this.keyLength = that.keyLength;
  }

  public void init(byte[] encryptKey, int length)
  {
    // The key array is kept by reference, not copied.
    key = encryptKey;
    keyLength = length;
    for (indexI = 0; indexI < 256; indexI++)
      state[indexI] = (byte)indexI;
    indexJ = 0;
    for (indexI = 0; indexI < 256; indexI++)
    {
      // Signed bytes add to the same value modulo 256 as unsigned ones, so masking the sum gives a
      // correct 0-255 index.
      indexJ = (indexJ + state[indexI] + key[indexI % keyLength]) & 0x00FF;
      byte tmp = state[indexI];
      state[indexI] = state[indexJ];
      state[indexJ] = tmp;
    }
    indexI = indexJ = 0;
  }

  public void discard(int n)
  {
    for (int i = 0; i < n; i++)
    {
      // Advances the keystream without producing output.
      indexI = (indexI + 1) & 0x00FF;
      indexJ = (indexJ + state[indexI]) & 0x00FF;
      byte tmp = state[indexI];
      state[indexI] = state[indexJ];
      state[indexJ] = tmp;
    }
  }

  public void encrypt(byte[] data, int offset, int length)
  {
    // Processes indices offset through length - 1.
    for (int i = offset; i < length; i++)
    {
      indexI = (indexI + 1) & 0x00FF;
      indexJ = (indexJ + state[indexI]) & 0x00FF;
      byte tmp = state[indexI];
      state[indexI] = state[indexJ];
      state[indexJ] = tmp;
      int tmp2 = (state[indexI] + state[indexJ]) & 0x00FF;
      data[i] ^= state[tmp2];  // encrypt
    }
  }

  public void decrypt(byte[] data, int offset, int length)
  {
    // Encrypting and decrypting are the same XOR with the keystream.
    encrypt(data, offset, length);
  }

  public void reserve(int nBytes)
  {
    // reserve is a no-op
  }

  public Object clone()
  {
    return new Rc4Cipher(this);
  }
}
