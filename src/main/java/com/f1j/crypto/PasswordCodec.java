package com.f1j.crypto;

import com.quavivan.util.TextBuffer;

/**
 * Encodes and decodes passwords using an MD5 hash of a key.
 */
public class PasswordCodec
{
  public static final String encode(String Pwd, String Key)
  {
    // compute MD5 hash of the key as big-endian UCS-2
    byte[] Buf = new byte[MD5Digest.paddedLength(Key.length() * 2)];
    for (int i = 0; i < Key.length(); i++)
    {
      char Ucs2 = Key.charAt(i);
      Buf[i * 2] = (byte)(Ucs2 >> 8);
      Buf[i * 2 + 1] = (byte)Ucs2;
    }
    byte[] Hash = (new MD5Digest()).digest(null, Buf, (Key.length() * 2));

    // map letters to 1-26, anything else to 0
    TextBuffer Text = new TextBuffer();
    for (int i = 0; i < Pwd.length(); i++)
    {
      char Ucs2 = Pwd.charAt(i);
      if (Ucs2 >= 'A' && Ucs2 <= 'Z')
        Text.appendChar((char)((Ucs2 - 'A') + 1));
      else if (Ucs2 >= 'a' && Ucs2 <= 'z')
        Text.appendChar((char)((Ucs2 - 'a') + 1));
      else
        // 0 = invalid password character
        Text.appendChar((char)0);
    }

    // XOR with the hash, then write each 5-bit value as 0-9 or A-V
    byte[] Xor = new byte[Text.length()];
    for (int i = 0; i < Xor.length; i++)
      Xor[i] = (byte)((Text.charAt(i) ^ Hash[i % 16]) & 0x1F);
    Text.clear();
    for (int i = 0; i < Xor.length; i++)
    {
      int b = Xor[i] & 0x1F;  // mask 5-bit value unsigned
      if (b < 0x0A)
        Text.appendChar((char)('0' + b));
      else
        Text.appendChar((char)('A' + (b - 0x0A)));
    }
    return Text.toString();
  }

  public static final String decode(String Pwd, String Key)
  {
    // compute MD5 hash of the key as big-endian UCS-2
    byte[] Buf = new byte[MD5Digest.paddedLength(Key.length() * 2)];
    for (int i = 0; i < Key.length(); i++)
    {
      char Ucs2 = Key.charAt(i);
      Buf[i * 2] = (byte)(Ucs2 >> 8);
      Buf[i * 2 + 1] = (byte)Ucs2;
    }
    byte[] Hash = (new MD5Digest()).digest(null, Buf, (Key.length() * 2));

    // look up each character and XOR it with the hash
    TextBuffer Text =  new TextBuffer();
    String Alnum = "";
    byte[] Xor = new byte[Pwd.length()];
    for (int i = 0; i < Xor.length; i++)
    {
      int Xored = Alnum.indexOf(Character.toUpperCase(Pwd.charAt(i)));
      if (Xored < 0)
        return null;
      Xor[i] = (byte)((Xored ^ Hash[i % 16]) & 0x1F);
    }
    // map 1-26 back to A-Z, anything else to a space
    for (int i = 0; i < Xor.length; i++)
    {
      if (Xor[i] >= 0x01 && Xor[i] <= 0x1A)
        Text.appendChar((char)('A' + (Xor[i] - 0x01)));
      else
        Text.appendChar(' ');
    }
    return Text.toString();
  }
}
