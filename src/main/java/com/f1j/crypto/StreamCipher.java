/*
 * Keyed stream cipher: init with a key, skip keystream, transform byte ranges in place, clone
 * state.
 */
package com.f1j.crypto;

/**
 * Stream-oriented crypto engine.
 */
public interface StreamCipher
{
  public void init(byte[] key, int length);

  public void discard(int n);

  public void encrypt(byte[] data, int offset, int length);

  public void decrypt(byte[] data, int offset, int length);

  public void reserve(int nBytes);

  public Object clone();
}
