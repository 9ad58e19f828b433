/*
 * Serializes spreadsheet data as length-prefixed binary records to a seekable output, optionally
 * encrypted or deflated, or in a compact form for the calculation engine. Callers open a record
 * with beginRecord or openRecord, append values through the write methods into the shared byte
 * buffer, and close it with endRecord, which patches the size field and sends the bytes on. When
 * appended data reaches bufferLimit, the current record is flushed and a type-60 continuation
 * record is opened, and string option flags are repeated there if a character array is being
 * split. prepareText must precede writeText, and prepareFormula must precede writeFormulaData.
 */
package com.f1j.spreadsheet;

import com.f1j.io.BufferedOutput;
import com.f1j.io.SeekableOutput;
import com.f1j.math.MathUtil;
import com.quavivan.nio.ByteBuffer;
import com.quavivan.paint.FormatRunList;
import com.quavivan.paint.FormattedText;
import com.quavivan.util.DataWriter;
import com.quavivan.util.DateTime;
import com.quavivan.util.Locale;
import com.quavivan.util.ObjConst;
import com.quavivan.util.TextBuffer;

import java.io.IOException;
import java.util.zip.Deflater;

public class RecordWriter extends RecordIO implements DataWriter
{
   /**
    * Byte count of the formula most recently prepared by prepareFormula, and the number of bytes
    * writeFormulaData copies from textBytes.
    */
   public int length;
   /**
    * Value returned by prepareFormula, taken from the cell writer's used count; it is 0 when no
    * entry was given.
    */
   int        resultLen;
   int        savedPos; // Position of the last saved record boundary
   public RecordWriter(BookImpl book, SeekableOutput stream, boolean forCalc, short biffType, WriteParams params, boolean writeBuffered) throws Exception
   {

      // When no open password is given but the book is password protected, a fixed password string
      // is passed to the superclass instead.
      super(book, forCalc, biffType, Locale.getCodePage(book.getGroup().getUILocale()), (params.openPassword == null || params.openPassword.length() == 0) && book.isPasswordProtected() ? "VelvetSweatshop" : params.openPassword,
            params.savePassword, params.encryption);
      // Either password longer than 15 characters triggers invalidPassword before any stream level
      // is entered.
      if ((openPassword != null && openPassword.length() > 15) || (savePassword != null && savePassword.length() > 15))
         invalidPassword();
      this.stream = stream;
      // Entering a level here is balanced by exitLevel in closeStream, in the catch block below,
      // or when the stream is swapped for a buffered wrapper.
      if (stream != null)
         stream.enterLevel();
      try
            {
         // Leave if writing to Calc
         if (!forCalc)
         {
            // Replace stream with a buffered stream
            if (writeBuffered && !stream.isSeekable())
            {
               BufferedOutput buffered = new BufferedOutput(stream);
               // The level entered on the original stream is exited before the reference is
               // replaced, so closeStream later exits the wrapper's level instead.
               this.stream.exitLevel();
               this.stream = buffered;
            }
         }
      }
      catch (Exception x)
               {
         // Undoes the enterLevel above so that a failed construction leaves the caller's stream
         // level unchanged, then rethrows.
         if (this.stream != null)
            this.stream.exitLevel();
         throw x;
      }
   }
   public RecordWriter(RecordWriter rdw, SeekableOutput stream, WriteParams params, boolean writeBuffered) throws Exception
   {
      // Builds a writer for a new stream with the same book, calc mode and BIFF type as rdw, but
      // with its own passwords and parameters.
      this(rdw.getBook(), stream, rdw.forCalc, rdw.getBiffType(), params, writeBuffered);
      if (rdw.encrypting)
      {
         // The source's cipher is cloned and reset, so the new writer encrypts from a fresh cipher
         // state without advancing the source's.
         cipher = (PasswordCipher) rdw.cipher.clone();
         cipher.reset();
         encrypting = true;
      }
   }
   public int getPosition() throws IOException
   {
      return (int) stream.getPosition();
   }
   public void seekTo(int offset) throws IOException
   {
      stream.seek(offset);
      // The buffer offset is reset so later writes start at the new stream position.
      setBufferOffset(0);
   }
   public void flushBuffer() throws IOException
   {
      stream.write(buffer, 0, bufferLength());
      stream.flush();
   }
   /**
    * Writes a row-like coordinate as an int in native format; otherwise clamps it to maxRow and
    * writes a short.
    */
   public void writeCount(int coordinate) throws Exception
   {
      if (getVersion() >= NATIVE_VERSION)
      {
         writeInt(coordinate);
      }
      else
      {
         if (coordinate > maxRow)
         {
            // The value 1073741823 is clamped silently, and any other value above maxRow marks the
            // output dirty. For example, with maxRow 65535 an input of 70000 writes 65535 and sets
            // dirty.
            if (coordinate != 1073741823)
               markDirty();
            coordinate = maxRow;
         }
         writeShort((short) coordinate);
      }
   }
   /**
    * Same clamping as writeCount but against maxColumn, with 32767 as the value that is clamped
    * without marking dirty.
    */
   public void writeCappedShort(int val) throws Exception
   {
      if (getVersion() >= NATIVE_VERSION)
      {
         writeShort((short) val);
      }
      else
      {
         if (val > maxColumn)
         {
            if (val != 32767)
               markDirty();
            val = maxColumn;
         }
         writeShort((short) val);
      }
   }
   public void writeIntOrMax(int val) throws Exception
   {
      if (isCompact())
         writeShort((val == Integer.MAX_VALUE) ? (short) 32767 : (val == Integer.MIN_VALUE) ? (short) -32768 : (short) val);
      else
         writeInt(val);
   }
   public void writeNumber(int val) throws Exception
   {
      if (isCompact())
         writeShort((short) val);
      else
         writeInt(val);
   }
   /**
    * Writes one byte in compact form and four bytes otherwise, so readers must use the same
    * compact setting to parse it back.
    */
   public void writeByteOrInt(int val) throws Exception
   {
      if (isCompact())
         writeByte((byte) val);
      else
         writeInt(val);
   }
   /**
    * In native format this writes two bytes despite the name; otherwise the value is clamped to
    * maxColumn and written as a single byte.
    */
   public void writeCappedByte(int val) throws Exception
   {
      if (getVersion() >= NATIVE_VERSION)
      {
         writeShort((short) val);
      }
      else
      {
         if (val > maxColumn)
         {
            if (val != 32767)
               markDirty();
            val = maxColumn;
         }
         writeByte2((byte) val);
      }
   }
   public void startFormulaRecord() throws Exception
   {
      // Closes the record being filled so that data overflowing bufferLimit continues in a new
      // record of type 60.
      endRecord();
      beginRecord(60);
      // Repeat the option flags when a string continues in the new record
      if (getBiffVersion() >= 8 && writingArray)
      {
         // The flags byte goes straight into the buffer rather than through writeByte2, which
         // would recurse into this method if the buffer were full again.
         buffer[bufferPos++] = (byte) flags;
      }
   }
   /**
    * Only BIFF 8 and later split here; older versions leave the record untouched.
    */
   public void checkpoint() throws Exception
   {
      if (getBiffVersion() >= 8)
      {
         startFormulaRecord();
         // Records the stream position after the previous record was flushed.
         savedPos = getPosition();
      }
   }
   public void beginRecord(int recordType) throws Exception
   {
      openRecord(recordType, 0, 1073741823);
   }
   public void beginRecordWithSize(int recordType, int byteCount) throws Exception
   {
      openRecord(recordType, byteCount, 1073741823);
   }
   /**
    * Resets the buffer and lays out the header. The size field stays 0 until flushRecordBody
    * patches it, and boundary marks where data would exceed maxDataLength.
    */
   public void openRecord(int recordType, int byteCount, int maxDataLength) throws Exception
   {
      if (stream.isSeekable() && recordType != 60)
      {
         savedPos = getPosition(); // position before the record is written
      }
      // A non-zero byteCount makes flushRecordBody fill in the header pair's size and pad the data
      // to at least 8 bytes.
      headerStart = byteCount;
      bufferPos = 0;
      if (byteCount > 0)
      {
         // Header pair written ahead of the record
         putShortAt((short) 0x0851, bufferPos);
         putShortAt((short) 0, bufferPos + 2); // byte count
         putShortAt((short) 0x0851, bufferPos + 4);
         putShortAt((short) 0, bufferPos + 6); // byte count
         bufferPos += 8;
      }
      // Byte layout is little-endian type then size, so a type of 0x0208 is stored as 08 02
      // followed by 00 00.
      putShortAt((short) recordType, bufferPos); // record type
      putShortAt((short) 0, bufferPos + 2); // Place holder for record byte count
      bufferPos += 4;
      // Records with bit 0x800 set repeat their record type in the data
      if (((recordType & 0x800) != 0 && recordType != 0x809))
      {
         putShortAt((short) recordType, bufferPos);
         bufferPos += 2;
      }
      // With the 1073741823 passed by beginRecord, the boundary lies beyond any reachable buffer
      // position, so the continue-header rewrite in flushRecordBody never fires for such records.
      boundary = bufferPos + maxDataLength;
   }
   // check the String length and save the String if needed
   TextBuffer text;
   /**
    * Byte or character count chosen by the last prepareText call, which writeText relies on.
    */
   int        textLength;
   byte[]     textBytes;
   public void releaseText()
   {
      text = null;
   }
   /**
    * Fixes textLength for the following writeText: characters in unicode mode, converted bytes
    * otherwise, capped at maxBytes. Truncation marks the output dirty.
    */
   public int prepareText(TextBuffer t, int maxBytes) throws Exception
   {
      text = t;
      if (unicode)
      {
         // Checkpointing now, with fewer than 7 bytes left, starts the flags byte, run count and
         // first characters in a fresh continuation.
         textLength = t.length;
         // Try to avoid splitting formatting on record boundary
         if (bufferLimit - bufferPos < 7)
            checkpoint();
      }
      else
      {
         // A negative result means encodedText was too small. It is grown to four bytes per
         // character and the conversion is retried once.
         textLength = converter.fromUnicode(encodedText, t, 0, t.length);
         if (textLength < 0) // Conversion buffer too small: grow it and convert again
         {
            growEncodedText(t.length * 4);
            textLength = converter.fromUnicode(encodedText, t, 0, t.length);
         }
      }
      if (textLength > maxBytes)
      {
         textLength = maxBytes;
         markDirty();
      }
      return textLength;
   }
   public int writeTextDefault(TextBuffer t) throws Exception
   {
      return prepareText(t, maxLen);
   }
   public int prepareString(String str, int maxChars) throws Exception
   {
      scratchText.setString(str);
      return prepareText(scratchText, maxChars);
   }
   /**
    * The cap is maxLen, 32767 by default.
    */
   public int writeNamedString(String str) throws Exception // Generates errors on byte overflow, use for file & defined names
   {
      scratchText.setString(str);
      return writeTextDefault(scratchText);
   }
   // Must be called immediately after a call to prepareText()
   public void writeText() throws Exception
   {
      // The text field is always cleared in finally, so each writeText needs a new prepareText.
      try
      {
         if (unicode)
         {
            if (bufferLimit - bufferPos < 5) // Try to avoid splitting formatting on record boundary
               checkpoint();
            // The flags byte gets bit 1 when the text has wide characters, and each character is
            // then written as a 16-bit value. Otherwise each character is cut to its low byte.
            boolean compressed = text.hasWideChars();
            FormatRunList format = FormattedText.runsOf(text);
            // Option flags, format run count, 8 or 16 bit characters, array of formatting information
            flags = (compressed ? 1 : 0);
            // Bit 0x08 tells the reader that a run count follows and that format runs come after
            // the characters.
            writeByte2((byte) (flags | (format == null ? 0 : 0x08)));
            int formatCount = 0;
            if (format != null)
            {
               formatCount = format.size();
               writeShort((short) formatCount);
            }
            // While this is set, any continuation opened by startFormulaRecord repeats the flags
            // byte, so the reader knows the character width of the split part.
            writingArray = true;
            // Write the text
            if (compressed)
            {
               for (int count = 0; count < textLength; count++)
               {
                  // Checking before each 2-byte character keeps a character from being split
                  // between two records.
                  if (bufferLimit - bufferPos < 2) // Try to avoid splitting characters on record boundary
                     checkpoint();
                  writeShort((short) text.chars[count]);
               }
            }
            else
            {
               for (int byteCount = 0; byteCount < textLength; byteCount++)
               {
                  writeByte2((byte) text.chars[byteCount]);
               }
            }
            writingArray = false;
            // write the format runs
            if (format != null)
            {
               for (int fmtCount = 0; fmtCount < formatCount; fmtCount++)
               {
                  // Each run takes 4 bytes, a character index and a format index, and is kept
                  // whole within one record.
                  if (bufferLimit - bufferPos < 4) // Try to avoid splitting this on a record boundary
                     checkpoint();
                  writeShort((short) format.getItemIndex(fmtCount));
                  writeShort((short) format.getItem(fmtCount).getNewIndex());
               }
            }
         }
         else
         {
            // Copy the text
            writeByteRange(encodedText, 0, textLength);
         }
      }
      finally
      {
         text = null;
      }
   }
   public void writeTextRecord(TextBuffer text) throws Exception
   {
      int writtenLength = writeTextDefault(text);
      if (unicode)
      {
         // The length prefix is two bytes in unicode mode and one byte otherwise, and it holds the
         // possibly truncated count from prepareText.
         writeShort((short) writtenLength);
      }
      else
      {
         writeByte2((byte) writtenLength);
      }
      writeText();
   }
   public void writeUnicode(String str) throws Exception
   {
      scratchText.setString(str);
      writeTextRecord(scratchText);
   }
   /**
    * Copies byteCount bytes from aux, filling the buffer up to bufferLimit and opening a
    * continuation each time it fills; it mirrors writeByteRange.
    */
   public void writeFromBuffer(ByteBuffer aux, int byteCount) throws Exception
   {
      int totalWritten = 0;
      while (true)
      {
         int chunk = byteCount - totalWritten;
         if (chunk > bufferLimit - bufferPos)
            chunk = bufferLimit - bufferPos;
         aux.get(buffer, bufferPos, chunk);
         bufferPos += chunk;
         if ((totalWritten += chunk) == byteCount)
            break;
         startFormulaRecord();
      }
   }
   public void writeByte2(byte value) throws Exception
   {
      scratch[0] = value;
      writeByteRange(scratch, 0, 1);
   }
   public void writeByte(byte value) throws Exception
   {
      writeByte2(value);
   }
   /**
    * All multi-byte values are written low byte first through scratch, so they can split across
    * records like any byte range.
    */
   public void writeShort(short value) throws Exception
   {
      scratch[0] = (byte) value;
      scratch[1] = (byte) (value >> 8);
      writeByteRange(scratch, 0, 2);
   }
   public void writeInt(int value) throws Exception
   {
      scratch[0] = (byte) value;
      scratch[1] = (byte) (value >> 8);
      scratch[2] = (byte) (value >> 16);
      scratch[3] = (byte) (value >> 24);
      writeByteRange(scratch, 0, 4);
   }
   public void writeLong(long value) throws Exception
   {
      scratch[0] = (byte) value;
      scratch[1] = (byte) (value >> 8);
      scratch[2] = (byte) (value >> 16);
      scratch[3] = (byte) (value >> 24);
      scratch[4] = (byte) (value >> 32);
      scratch[5] = (byte) (value >> 40);
      scratch[6] = (byte) (value >> 48);
      scratch[7] = (byte) (value >> 56);
      writeByteRange(scratch, 0, 8);
   }
   public void writeDouble(double value) throws Exception
   {
      // MathUtil fills eight bytes of scratch, which are then written as one range.
      MathUtil.writeDouble(value, scratch, 0);
      writeByteRange(scratch, 0, 8);
   }
   public void writeString(String value) throws Exception
   {
      writeUnicode(value);
   }
   public final void endRecord() throws Exception
   {
      flushRecordBody(false);
   }
   /**
    * The passed flag only matters in calc mode, where true skips the compact calc header and sends
    * the full record.
    */
   public void flushRecordBody(boolean includeHeaderSize) throws Exception
   {
      if (bufferPos > 0)
      {
         int writeStart = 0; // offset of the first byte sent to the stream
         // Example: a buffer of 24 bytes holding type 0x0208 gives recordSize 20, headerLength 4
         // and dataLength 20.
         int recordType = getShort(0) & 0xFFFF;
         int recordSize = bufferPos - 4;
         int headerLength = 4;
         // Type 0x0800 keeps a 6-byte header. Other types with bit 0x800, except 0x0809, take
         // their type from offset 4 and use an 8-byte header.
         if ((recordType & 0x800) != 0)
         {
            if (recordType == 0x0800)
            {
               headerLength = 6;
            }
            else if (recordType != 0x0809)
            {
               recordType = getRecordTypeAt(4);
               headerLength = 8;
            }
         }
         int dataLength = bufferPos - headerLength;
         if (headerStart > 0)
         {
            // write size of begin record before next record
            putShortAt((short) (dataLength - 4), headerLength + 2);
            // pad the data to at least 8 bytes
            for (; dataLength < 8; dataLength++)
               buffer[bufferPos++] = 0;
         }
         // write size of record
         recordSize = bufferPos - 4;
         // The size is patched into the record header only after padding, so it counts every byte
         // past the first four.
         putShortAt((short) recordSize, 2);
         // Past the boundary: the output starts with a continue record header
         if (bufferPos > boundary)
         {
            // The output starts headerLength-4 bytes in, where a type-60 header with dataLength
            // replaces what came before.
            writeStart = headerLength - 4;
            putShortAt((short) 60, writeStart);
            putShortAt((short) dataLength, writeStart + 2);
         }
         //write out record types
         if (forCalc && !includeHeaderSize)
         {
            // In calc mode, records preceded by a header pair, and types absent from recordIds,
            // are dropped without being written.
            if (headerStart > 0)
               return;
            // Check for record in map
            int i;
            // The index i of the type in recordIds replaces the full header, so the calc stream
            // needs the same table order to decode it.
            for (i = 0; i < recordIds.length; i++)
               if (recordIds[i] == recordType)
                  break;
            if (i >= recordIds.length)
               return;
            // Check for max length records
            if (recordLengths[i] >= 0)
            {
               // Records with a fixed length in recordLengths carry only the one-byte index, and
               // the reader must take the length from the table.
               writeStart = headerLength - 1;
               buffer[writeStart] = (byte) i; // Max length, 1 byte low rec id.
            }
            else // Overloaded record	
            {
               // Variable-length records under 255 bytes carry index and length bytes. Longer
               // ones, say 300 bytes, carry index, 0xFF and a 2-byte length.
               if (dataLength < 255)
               {
                  writeStart = headerLength - 2;
                  buffer[writeStart] = (byte) i; // Overloaded, 1 byte low rec id
                  buffer[writeStart + 1] = (byte) dataLength; // followed by 1 byte length.
               }
               else
               {
                  writeStart = headerLength - 4;
                  buffer[writeStart] = (byte) i; // Overloaded, 1 byte low rec id,
                  buffer[writeStart + 1] = (byte) 0xFF; // 1 byte reserved, followed by 2 bytes length
                  putShortAt((short) dataLength, writeStart + 2);
               }
            }
         }
         else if (encrypting) // add record info for encryption
         {
            // The cipher is told the stream position and the data length, which excludes the
            // 4-byte header.
            cipher.writeRecordHeader(getPosition(), bufferPos - writeStart - 4);
            // Only data bytes after the header are encrypted; headers stay readable.
            switch (recordType)
            {
               case 47 :
               case 225 :
               case 0x0809 :
                  // These records are written unencrypted
                  cipher.discard(bufferPos - writeStart - 4);
                  break;
               default :
                  cipher.encrypt(buffer, writeStart + 4, bufferPos);
                  break;
            }
         }
         // When a deflater is set, every record's bytes, header included, go through it and out
         // via deflateBuf, which must then be non-null.
         if (deflater != null)
         {
            deflater.setInput(buffer, writeStart, bufferPos - writeStart);
            // Deflating repeats until the deflater has used all input; output still held in it
            // leaves only at a later flush or finish.
            while (!deflater.needsInput())
            {
                  int wrote = deflater.deflate(deflateBuf);
                  if (wrote > 0)
                     stream.write(deflateBuf, 0, wrote);
            }
         }
         else
            stream.write(buffer, writeStart, bufferPos - writeStart);
         
         // Resetting bufferPos makes a second endRecord a no-op until a new record is opened.
         bufferPos = 0;
      }
   }

   public void writeBytes(byte[] bytes) throws Exception
   {
      writeByteRange(bytes, 0, bytes.length);
   }
   
   public void writeShorts(short shorts[], int offset, int length) throws Exception
   {
      for (int i = 0; i < length; i++)
         writeShort(shorts[offset + i]);
   }

   /**
    * Copies as much as fits below bufferLimit, opens a continuation, and repeats. For example, 10
    * bytes with 4 free copy 4, start a type-60 record, then copy 6. A length of 0 copies nothing.
    */
   public void writeByteRange(byte[] bytes, int offset, int length) throws Exception
   {
      int totalWritten = 0;
      while (true)
      {
         int chunk = length - totalWritten;
         if (chunk > bufferLimit - bufferPos)
            chunk = bufferLimit - bufferPos;
         System.arraycopy(bytes, offset, buffer, bufferPos, chunk);
         offset += chunk;
         bufferPos += chunk;
         if ((totalWritten += chunk) == length)
            break;
         startFormulaRecord();
      }
   }

   /**
    * Writes zeros from the cleared scratch in 8-byte steps. For example, 19 writes 8, then 8, then
    * 3.
    */
   public void writePadding(int amountToPad) throws Exception
   {
      ObjConst.clear(scratch, 0, 8);
      while (amountToPad > 8)
      {
         writeByteRange(scratch, 0, 8);
         amountToPad -= 8;
      }
      if (amountToPad > 0)
         writeByteRange(scratch, 0, amountToPad);
   }

   /**
    * Writes the formula bytes kept by the last prepareFormula; after a null entry the length is 0
    * and nothing is written.
    */
   public void writeFormulaData() throws Exception
   {
      if (length > 0)
         writeByteRange(textBytes, 0, length);
   }
   
   /**
    * Both counters are reset first, so a null entry leaves writeFormulaData with nothing to write
    * and returns 0.
    */
   public int prepareFormula(CellPoint2 entry, int tokens, int charsDone, int operand)
   {
      length = 0;
      resultLen = 0;
      if (entry != null)
      {
         CalcWriter calcWriter = getCellWriter();
         // A result of 2 from the cell writer marks the output dirty. The mask 1 << getBiffType()
         // selects the target format.
         if (calcWriter.writeFormula(entry, tokens, charsDone, operand, 1 << getBiffType()) == 2)
            markDirty();
         textBytes = calcWriter.getBytes();
         resultLen = calcWriter.getUsed();
         length = calcWriter.getCount();
      }
      return resultLen;
   }
   
   /**
    * An engine set on this writer takes precedence over the model's own engine.
    */
   final FormulaEngine getCalcEngine()
   {
      return calcEngine != null ? calcEngine : model.getFormulaEngine();
   }

   public final CalcWriter getCellWriter()
   {
      if (writer != null)
         return writer;
      // The writer is created once and cached, so later changes to calcEngine or the write mode do
      // not replace it.
      return writer = getCalcEngine().getWriter(model, getWriteMode());
   }

   // convert short and write it in internal byte buffer
   void putShortAt(short value, int indx)
   {
      // Little-endian: 0x1234 stores 0x34 at indx and 0x12 at indx+1; the unsigned shift keeps the
      // sign bit out.
      buffer[indx] = (byte) value;
      buffer[indx + 1] = (byte) (value >>> 8);
   }
   /**
    * Files keep the standard names of functions; a stream for the calculation engine keeps the
    * book's own.
    */
   public boolean useStandardNames()
   {
      return !forCalc;
   }
   /**
    * Set when a value had to be clamped or truncated, or when formula writing returned 2.
    */
   private boolean dirty;
   public final void markDirty()
   {
      dirty = true;
   }
   public final boolean isDirty()
   {
      return dirty;
   }
   /**
    * Closes the output stream associated with this RecordWriter
    */
   public void closeStream() throws Exception
   {
      // Safe to call twice: after the first call the stream is null and later calls return at
      // once.
      if (stream == null)
         return;
      stream.exitLevel();
      stream = null;
   }
   
   // Fields
   int            maxLen = 32767;
   short[]        recordBuffer = new short[10];
   boolean        writingArray;
   int            flags; // Option flags of the string being written
   /**
    * Buffer position past which flushRecordBody rewrites the header as a type-60 continuation; set
    * by openRecord.
    */
   int            boundary;
   int            headerStart; // Non-zero: a header pair precedes the record
   SeekableOutput stream;
   /**
    * When non-null, flushRecordBody compresses every record through it instead of writing
    * directly.
    */
   Deflater deflater;
   byte [] deflateBuf;
   DateTime dateTime = new DateTime();
   
   // fields for formula writing
   FormulaEngine calcEngine;
   /**
    * Lazily created by getCellWriter and reused for every formula this writer prepares.
    */
   CalcWriter     writer;
}
