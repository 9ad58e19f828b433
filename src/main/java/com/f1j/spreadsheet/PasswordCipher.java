/*
 * Derives a stream cipher from a workbook password and applies it to record data in 1024-byte
 * blocks, for both reading and writing. Type 1 uses an XOR key built from the password's 16-bit
 * key and verifier. Type 2 hashes the password with a 16-byte salt by MD5 and re-keys RC4 for each
 * block. The reading constructor checks the password against the stored header, the writing
 * constructor builds that header, and both leave the stream positioned after it. After that,
 * encrypt, decrypt and discard share blockOffset and blockIndex, so calls must follow the file's
 * byte order exactly.
 */
package com.f1j.spreadsheet;

import com.f1j.crypto.MD5Digest;
import com.f1j.crypto.Rc4Cipher;
import com.f1j.crypto.StreamCipher;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.TextConverter;
import com.quavivan.util.UnsupportedFeatureException;

import java.security.SecureRandom;

/**
 * Encrypts and decrypts record data with a cipher derived from the password.
 */
public class PasswordCipher extends Obj implements StreamCipher
{
   /**
    * Holds the MD5 of the 336-byte password-and-salt block; only its first five bytes feed rc4Key.
    */
   byte[] key = new byte[16];
   /**
    * Bytes 0-4 are the fixed base key and bytes 5-8 the little-endian block index; the array is
    * sized by MD5Digest.paddedLength so it can be passed to digest.
    */
   protected byte[] rc4Key = new byte[MD5Digest.paddedLength(5 + 4)];
   /**
    * Despite its name, receives the per-block RC4 key that advanceBlock hashes from rc4Key.
    */
   protected byte[] salt = new byte[16];
   /**
    * blockIndex is the number of the next block to key; blockOffset counts bytes already used in
    * the current 1024-byte block.
    */
   int blockIndex, blockOffset;
   boolean         useRc4 = false;
   boolean         useBiff8 = false;
   boolean         bypassed = false;
   public String   password;
   public short    encryptionType;
   /**
    * Bytes written ahead of the encrypted data; only the writing constructor sets it, and the
    * reading one leaves it null, so getHeaderLength and copyHeader need the writing form.
    */
   byte[]          header;
   MD5Digest     cipher = new MD5Digest();
   StreamCipher stream;
   /**
    * Deep-copies the arrays and clones the stream so the copy can advance independently; it gets
    * its own MD5Digest from the field initializer.
    */
   PasswordCipher(PasswordCipher other)
   {
      System.arraycopy(other.key, 0, key, 0, key.length);
      System.arraycopy(other.rc4Key, 0, rc4Key, 0, rc4Key.length);
      System.arraycopy(other.salt, 0, salt, 0, salt.length);
      blockIndex = other.blockIndex;
      blockOffset = other.blockOffset;
      useRc4 = other.useRc4;
      useBiff8 = other.useBiff8;
      bypassed = other.bypassed;
      password = other.password;
      encryptionType = other.encryptionType;
      if (other.header != null)
      {
         header = new byte[other.header.length];
         System.arraycopy(other.header, 0, header, 0, header.length);
      }
      stream = (StreamCipher) other.stream.clone();
   }
   public PasswordCipher(Group group, int length, byte[] data, int offset, int encryptionType, String password) throws com.quavivan.util.AccessDeniedException, UnsupportedFeatureException
   {
      // Encryption type 54 is refused when either the workbook's format locale or the default
      // locale matches this mask.
      boolean restricted = ((group.getFormatLocale() & 0x3FF800) == 0x69000 || (Locale.getDefault() & 0x3FF800) == 0x69000);
      header = null;
      // A null or empty password is replaced by a fixed default; anything longer than 15
      // characters is rejected before the header is read.
      if (password == null || password.length() == 0)
         password = "VelvetSweatshop";
      else if (password.length() > 15)
         throw new com.quavivan.util.AccessDeniedException(com.quavivan.util.AccessDeniedException.eInvalidPassword);
      // Parse header
      switch (encryptionType)
      {
         // Type 6 skips two leading bytes and then falls through to type 4, matching the two zero
         // bytes the writing constructor places before the hashes for BIFF8.
         case 6 :
            offset += 2;
            encryptionType -= 2;
         case 4 :
            this.encryptionType = 1;
            // Read pw hash from passed in data
            short wPasswordHash, wPassword;
            // Both stored values are little-endian 16-bit words at offset and offset + 2.
            wPasswordHash = (short) (data[offset + 0] & 0xFF | (data[offset + 1] & 0xFF) << 8);
            wPassword = (short) (data[offset + 2] & 0xFF | (data[offset + 3] & 0xFF) << 8);
            // Compare Password
            TextConverter conv = Locale.getTextConverter(group);
            TextBuffer pw = new TextBuffer(password);
            // Room for two bytes per character; pwLen is how many bytes the text converter
            // actually produced.
            byte[] pwBuf = new byte[password.length() * 2];
            int pwLen = conv.fromUnicode(pwBuf, pw, 0, pw.length);
            // Both the stored verifier and the stored key must equal those computed from the
            // password, or access is denied.
            if (wPassword != PasswordHash.computeVerifier(pwBuf, pwLen, true) || wPasswordHash != PasswordHash.computeKey(pwBuf, pwLen))
               throw new com.quavivan.util.AccessDeniedException(com.quavivan.util.AccessDeniedException.eInvalidPassword);
            // Compute key, cipher from key
            byte[] digest = PasswordHash.createXorArray(wPasswordHash, pwBuf, pwLen);
            stream = new XorCipher(digest, digest.length);
            advanceBlock();
            break;
         case 54 :
            if (restricted)
               throw new com.quavivan.util.AccessDeniedException(com.quavivan.util.AccessDeniedException.eEncryptionUnavailable);
            this.encryptionType = 2;
            byte[] hash = new byte[16];
            byte[] paddedHash = new byte[MD5Digest.paddedLength(16)];
            byte[] rgbSalt = new byte[16];
            // Header layout read here: salt at offset + 6, encrypted verifier at + 22, encrypted
            // verifier hash at + 38, 16 bytes each.
            System.arraycopy(data, offset + 6, rgbSalt, 0, 16);
            System.arraycopy(data, offset + 22, paddedHash, 0, 16);
            System.arraycopy(data, offset + 38, hash, 0, 16);
            // Password as little-endian UTF-16 bytes, e.g. "ab" gives 61 00 62 00, which MD5
            // hashes below.
            byte[] key = new byte[MD5Digest.paddedLength(password.length() * 2)];
            for (int i = 0; i < password.length(); i++)
            {
               char ch = password.charAt(i);
               key[i * 2] = (byte) ch;
               key[i * 2 + 1] = (byte) (ch >> 8);
            }
            // Fill Key with hashed password
            byte[] digestPassword = cipher.digest(null, key, password.length() * 2);
            final int BlockSize = 336;
            key = new byte[MD5Digest.paddedLength(BlockSize)];
            // Each pass writes five digest bytes and then 16 salt bytes, so i steps by 21 (0, 21,
            // … 315), giving 16 repetitions that fill exactly 336 bytes.
            for (int i = 0; i < BlockSize; i += 16)
            {
               System.arraycopy(digestPassword, 0, key, i, 5);
               i += 5;
               System.arraycopy(rgbSalt, 0, key, i, 16);
            }
            cipher.digest(this.key, key, BlockSize);
            // The first five bytes of the salted hash are the fixed part of every block key;
            // advanceBlock fills bytes 5-8 with the block index.
            System.arraycopy(this.key, 0, rc4Key, 0, 5);
            for (int i = 5; i < 9; i++)
               rc4Key[i] = 0;
            // RC4 stream, re-keyed for each block
            stream = new Rc4Cipher();
            blockIndex = 0;
            advanceBlock();
            // Decrypt and check the password verifier
            decrypt(paddedHash, 0, 16);
            decrypt(hash, 0, 16);
            byte[] calcHash = cipher.digest(null, paddedHash, 16);
            for (int i = 0; i < 16; i++)
               if (hash[i] != calcHash[i])
                  throw new com.quavivan.util.AccessDeniedException(com.quavivan.util.AccessDeniedException.eInvalidPassword);
            // Skips the rest of the header record so the keystream position lines up with the data
            // that follows.
            this.discard(length - 32);
            break;
         default :
            throw new UnsupportedFeatureException(UnsupportedFeatureException.eEncryption);
      }
      this.password = password;
   }
   // Constructor for writing: creates header with salt included
   public PasswordCipher(Group group, int biffVersion, short encryptionType, int length, String password)
   {
      boolean lotusCompatibilty = ((group.getFormatLocale() & 0x3FF800) == 0x69000 || (Locale.getDefault() & 0x3FF800) == 0x69000);
      // Restricted locales and BIFF versions before 8 always get type 1; otherwise a zero type
      // selects 2.
      if (lotusCompatibilty || biffVersion < 8)
      {
         this.encryptionType = 1;
      }
      else
      {
         // if encryptionType is not specified by the client, choose by version
         this.encryptionType = encryptionType;
         if (this.encryptionType == 0)
            this.encryptionType = (biffVersion < 8) ? (short) 1 : (short) 2;
      }
      switch (this.encryptionType)
      {
         case 2 :
            stream = new Rc4Cipher();
            header = new byte[54];
            // The first six header bytes are three little-endian 16-bit words, each equal to 1.
            header[0] = header[2] = header[4] = (byte) 1;
            header[1] = header[3] = header[5] = (byte) 0;
            byte[] key = new byte[MD5Digest.paddedLength(password.length() * 2)];
            for (int i = 0; i < password.length(); i++)
            {
               char ch = password.charAt(i);
               key[i * 2] = (byte) ch;
               key[i * 2 + 1] = (byte) (ch >> 8);
            }
            final int hashSize = 16;
            // verifier is the MD5 of the password digest and verifierHash is the MD5 of verifier;
            // a reader accepts the password when hashing the decrypted verifier gives the
            // decrypted verifierHash.
            byte[] paddedHash = new byte[MD5Digest.paddedLength(hashSize)], digestPassword = cipher.digest(null, key, password.length() * 2);
            System.arraycopy(digestPassword, 0, paddedHash, 0, hashSize);
            byte[] verifier = cipher.digest(null, paddedHash, hashSize);
            System.arraycopy(verifier, 0, paddedHash, 0, hashSize);
            byte[] verifierHash = cipher.digest(null, paddedHash, hashSize);
            System.arraycopy(verifierHash, 0, paddedHash, 0, hashSize);
            byte[] rgbSalt = new byte[hashSize];
            // A fresh random salt per writer means the same password yields different keys in each
            // file.
            new SecureRandom().nextBytes(rgbSalt);
            final int blockSize = 336;
            key = new byte[MD5Digest.paddedLength(blockSize)];
            // Same 16 × 21-byte layout as the reading constructor, so both derive the same key
            // from the same password and salt.
            for (int i = 0; i < blockSize; i += 16)
            {
               System.arraycopy(digestPassword, 0, key, i, 5);
               i += 5;
               System.arraycopy(rgbSalt, 0, key, i, 16);
            }
            cipher.digest(this.key, key, blockSize);
            // Use the first 5 bytes of the hash as the permanent RC4 key,
            // the next 4 bytes take the block index
            System.arraycopy(this.key, 0, rc4Key, 0, hashSize - 11);
            for (int i = 5; i < 9; i++)
               rc4Key[i] = 0;
            blockIndex = 0;
            advanceBlock();
            System.arraycopy(rgbSalt, 0, header, 6, 16);
            System.arraycopy(verifier, 0, header, 16 + 6, 16);
            System.arraycopy(verifierHash, 0, header, 32 + 6, 16);
            // Encrypts bytes 22 to 54, the verifier and its hash, using the first 32 keystream
            // bytes of block 0; the first 22 bytes, salt included, stay plain.
            encrypt(header, 22, header.length);
            // Moves the keystream past length plus the 22 unencrypted header bytes.
            this.discard(length + (header.length - 32));
            break;
         case 1 :
            // Create Password hash
            TextConverter conv = Locale.getTextConverter(group);
            TextBuffer pw = new TextBuffer(password);
            byte[] pwBuf = new byte[password.length() * 2];
            int pwLen = conv.fromUnicode(pwBuf, pw, 0, pw.length);
            // Compute Hashes
            short wPassword = PasswordHash.computeVerifier(pwBuf, pwLen, true);
            short wPasswordHash = PasswordHash.computeKey(pwBuf, pwLen);
            // Write hashes to header
            int offset = 0;
            // BIFF8 headers get two leading zero bytes before the two little-endian words, giving
            // 6 bytes instead of 4.
            if (biffVersion >= 8)
            {
               header = new byte[6];
               header[offset++] = 0x00;
               header[offset++] = 0x00;
            }
            else
               header = new byte[4];
            header[offset++] = (byte) wPasswordHash;
            header[offset++] = (byte) (wPasswordHash >>> 8);
            header[offset++] = (byte) wPassword;
            header[offset++] = (byte) (wPassword >>> 8);
            // Generate Key from Hash, cipher from key
            byte[] digest = PasswordHash.createXorArray(wPasswordHash, pwBuf, pwLen);
            stream = new XorCipher(digest, digest.length);
            advanceBlock();
            break;
         default :
            break;
      }
      this.password = password;
   }
   public int getHeaderLength()
   {
      return header.length;
   }
   public int copyHeader(byte[] buffer, int offset)
   {
      System.arraycopy(header, 0, buffer, offset, header.length);
      return header.length;
   }
   public void init(byte[] salt, int endSalt)
   {
   }
   // Positions stream at next user-block
   protected void advanceBlock()
   {
      blockOffset = 0;
      switch (encryptionType)
      {
         case 2 :
            // Final 4 bytes of key are replaced by the block index
            rc4Key[5] = (byte) blockIndex;
            rc4Key[6] = (byte) (blockIndex >>> 8);
            rc4Key[7] = (byte) (blockIndex >>> 16);
            rc4Key[8] = (byte) (blockIndex >>> 24);
            // Hash the key and block number to create the encryption key for this block
            cipher.digest(salt, rc4Key, 9);
            stream.init(salt, 16);
            blockIndex++;
            break;
         // For type 1 only blockOffset changes, so the XOR stream continues across block ends.
         default :
            break;
      }
   }
   /**
    * Discard the next bytes. The discarded bytes may straddle multiple
    * user blocks.
    */
   public void discard(int length)
   {
      // Loop through any remaining blocks
      int nextBlockLength;
      // Uses >= so reaching a block end exactly re-keys at once. From blockOffset 1000, discarding
      // 50 bytes skips 24, advances, then skips 26 and leaves blockOffset at 26.
      while (blockOffset + length >= 1024)
      {
         nextBlockLength = 1024 - blockOffset;
         stream.discard(nextBlockLength);
         advanceBlock();
         length -= nextBlockLength;
      }
      stream.discard(length);
      blockOffset += length;
   }
   /**
    * Called for each record so the cipher can coordinate key usage
    * around the record boundary
    */
   public void writeRecordHeader(int headerLength, int moreBytes)
   {
      switch (encryptionType)
      {
         case 1 :
            // Type 1 asks the XOR stream to reserve the record's header and body bytes plus four.
            stream.reserve(headerLength + moreBytes + 4);
            break;
         case 2 :
            // Type 2 advances the RC4 position four bytes so the record header bytes count toward
            // the block offset.
            discard(4);
            break;
         default :
            break;
      }
   }
   public void encrypt(byte[] buffer, int offset, int endOffset)
   {
      int nextBlockLength;
      // Same block splitting as discard, with offset moving forward instead of a length shrinking;
      // endOffset is exclusive.
      while (blockOffset + (endOffset - offset) >= 1024)
      {
         nextBlockLength = 1024 - blockOffset;
         stream.encrypt(buffer, offset, offset + nextBlockLength);
         advanceBlock();
         offset += nextBlockLength;
      }
      stream.encrypt(buffer, offset, endOffset);
      blockOffset += (endOffset - offset);
   }
   public void decrypt(byte[] buffer, int offset, int endOffset)
   {
      int nextBlockLength;
      // Mirrors encrypt so a reader and a writer starting at the same position advance through
      // identical block keys.
      while (blockOffset + (endOffset - offset) >= 1024)
      {
         nextBlockLength = 1024 - blockOffset;
         stream.decrypt(buffer, offset, offset + nextBlockLength);
         advanceBlock();
         offset += nextBlockLength;
      }
      stream.decrypt(buffer, offset, endOffset);
      blockOffset += (endOffset - offset);
   }
   public void reserve(int amount)
   {
   }
   public void reset()
   {
      // Restarts keying at block 0 and zeroes blockOffset; for type 1 the XOR stream itself is not
      // reset here.
      blockIndex = 0;
      advanceBlock();
   }
   public Object clone()
   {
      // The clone carries the same position, so it continues the keystream from where this one
      // stands.
      return new PasswordCipher(this);
   }
   static byte[] sharedBlockA = new byte[16];
   static byte[] sharedBlockB = new byte[16];
}
