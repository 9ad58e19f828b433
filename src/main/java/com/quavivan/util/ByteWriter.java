package com.quavivan.util;

import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Reads and writes bytes sequentially in a growable buffer,
 *  using a single cursor.
 *
 */
public final class ByteWriter
{
  private int growth;
  private int position;
  private int limit;
  private byte[] data;
  private boolean littleEndian = true;

  /**
   * Create a ByteWriter with a new buffer.
   * @param capacity the initial size of the buffer
   * @param growth the step by which the buffer grows when writeInt()
   *  or writeBytes() need more space
   */
  public ByteWriter(int capacity, int growth)
  {
    this.data = new byte[capacity];
    this.growth = growth;
    this.position = 0;
    this.limit = capacity;
  }

  /**
   * Create a ByteWriter that will wrap a supplied array.
   * The supplied array is not copied.
   * Its limit and position are set to <code>array.length</code>
   * and <code>0</code>, respectively.
   * @param data the data to wrap
   * @param growth the growth step
   */
  public ByteWriter(byte[] data, int growth)
  {
    this.data = data;
    this.growth = growth;
    this.position = 0;
    this.limit = this.data.length;
  }

  /**
   * Swap to big-endian mode;
   * Integers with a byte length > 1
   *  will be read and written most significant
   *  byte first.
   * Default i/o direction: Little-endian.
   */
  public void useBigEndian()
  {
    this.littleEndian = false;
  }

  /**
   * The number of bytes remaining before the limit.
   * @return <code>limit - position</code>
   */
  public int remaining()
  {
    return this.limit - this.position;
  }

  /**
   * Skip the position ahead by a specified number of bytes.
   * @param skipBytes
   */
  public void skip(int skipBytes)
  {
    // The position is moved before the check, so it stays past the limit after the exception.
    this.position += skipBytes;
    if(this.position  > this.limit)
      throw new ArrayIndexOutOfBoundsException();
  }

  /**
   * Reads an integer from the buffer,
   *  and advances the position.
   * @param byteLength the length of the integer, in bytes
   * @return the integer read
   */
  public int readInt(int byteLength)
  {
    int number = 0;
    if (this.littleEndian)
    {
      for (int i = 0; i < byteLength; i++)
      {
        // Each byte is masked to 0 to 255 before shifting; with byteLength 4 a value such as 0x80
        // in the top byte gives a negative result.
        number |= (this.data[this.position++]&0xff) << (i * 8);
      }
    }
    else
    {
      for(int i = byteLength; --i >= 0; )
      {
        number |= (this.data[this.position++]&0xff) << (i * 8);
      }
    }
    // Bytes are read before the limit check, so a read past the limit but within the array
    // advances position and then throws.
    if(this.position>this.limit)
      throw new ArrayIndexOutOfBoundsException();
    return number;
  }

  /**
   * Reads the indicated number of bytes, starting
   *  at the read/write position.
   * @param target the destination buffer
   * @param count the number of bytes to copy
   */
  public void readBytes(byte[] target, int count)
  {
    System.arraycopy(this.data, this.position, target, 0, count);
    this.position += count;
    if(this.position>this.limit)
      throw new ArrayIndexOutOfBoundsException();
  }

  /**
   * Reads the indicated number of bytes, starting
   *  at the read/write position, and writes the data to
   *  the supplied target array starting at a target offset.
   * @param target the destination byte array
   * @param targetOffset the offset in the target array
   * to start writing data
   * @param count the number of bytes to copy
   */
  public void readBytes(byte[] target, int targetOffset, int count)
  {
    System.arraycopy(this.data, this.position, target, targetOffset, count);
    this.position += count;
    if(this.position>this.limit)
    {
      throw new ArrayIndexOutOfBoundsException();
    }
  }

  /**
   * Reads the indicated number of bytes into a new buffer of the target.
   */
  public void copyTo(ByteWriter target, int count)
  {
    // The target gets a fresh array of exactly count bytes, with this buffer's byte order; its
    // growth is unchanged.
    target.data = new byte[count];
    target.position = 0;
    target.limit = count;
    target.littleEndian = this.littleEndian;
    this.readBytes(target.data, count);
  }

  /**
   * Writes an integer as bytes to the current buffer
   *  at the current position, and advances
   *  the position. The buffer grows as needed.
   *
   * @param number the number to write
   * @param byteLength the number of bytes to write
   */
  public void writeInt(int number, int byteLength)
  {
    // Grows in whole growth steps: with length 10, growth 8, position 9 and 4 bytes, capacity
    // becomes 18. A growth of zero or less never ends this loop.
    if(this.position+byteLength > this.data.length)
    {
      // Expand array to contain integer.
      int capacity = this.data.length;
      while(this.position+byteLength > (capacity+=this.growth));
      this.ensureCapacity(capacity);
    }

    if (this.littleEndian)
    {
      for (int i = 0; i < byteLength; i++)
      {
        // Only the low byteLength bytes of number are written; higher bytes are dropped.
        this.data[this.position++] = (byte) (number >> (i * 8) & 0xff);
      }
    }
    else
    {
      for(int i = byteLength; --i >= 0; )
      {
        this.data[this.position++] = (byte) (number >> (i * 8) & 0xff);
      }
    }
  }

  /**
   * Writes an array to the current buffer.
   * @param data the bytes to write
   */
  public void writeBytes(byte[] data)
  {
    this.writeBytes(data, 0, data.length);
  }
  /**
   * Writes the start of an array to the current buffer.
   * @param data the bytes to write
   * @param byteLength the number of bytes to write
   */
  public void writeBytes(byte[] data, int byteLength)
  {
    this.writeBytes(data, 0, byteLength);
  }

  /**
   * Writes part of an array to the current buffer.
   * @param data the bytes to write
   * @param offset the start index in data
   * @param byteLength the number of bytes to write
   */
  public void writeBytes(byte[] data, int offset, int byteLength)
  {
    // Growth is measured against the array length, not the limit.
    if(this.position + byteLength > this.data.length)
    {
      // Expand array to contain the bytes.
      int capacity = this.data.length;
      while(this.position + byteLength > (capacity += this.growth));
      this.ensureCapacity(capacity);
    }
    System.arraycopy(data, offset, this.data,this.position,byteLength);
    this.position += byteLength;
    return;
  }

  /**
   * Writes the indicated bytes from another buffer.
   * @param that the buffer holding the bytes
   * @param startIndex the start of the bytes to write
   * @param dataLength the amount of bytes to write
   */
  public void writeBuffer(ByteWriter that, int startIndex, int dataLength)
  {
    this.writeBytes(that.data, startIndex, dataLength);
  }

  public int getPosition()
  {
    return this.position;
  }

  public void setPosition(int newPosition)
  {
    if(newPosition > this.limit)
    {
      throw new ArrayIndexOutOfBoundsException();
    }
    this.position = newPosition;
  }

  /**
   * Get a reference to the internal data array.
   */
  public byte[] getData()
  {
    return this.data;
  }

  /**
   * Resize the data array to the specified size.
   * The limit becomes the new size.
   */
  public void ensureCapacity(int size)
  {
    byte[] newData = new byte[size];
    // A smaller size truncates the data and clamps position to it.
    System.arraycopy(this.data,0,newData,0,this.data.length<size?this.data.length:size);
    this.data=newData;
    if (this.position > size)
    {
      this.position = size;
    }
    this.limit = size;
  }

  /**
   * Computes the CRC32 checksum of the bytes next to the position.
   * @param dataLength the number of bytes to checksum; a positive length
   *  covers the bytes after the position, a negative one the bytes before it
   * */
  public long checksum(int dataLength)
  {
    // With position 100 and dataLength -20, bytes 80 to 99 are checksummed.
    return (dataLength < 0) ?
      this.computeCrc(this.position + dataLength, -dataLength)
      : this.computeCrc(this.position, dataLength);
  }

  /**
   * Compute the crc of some part of this buffer.
   */
  public long computeCrc(int offset, int dataLength)
  {
    CRC32 crc = new CRC32();
    crc.update(this.data, offset, dataLength);
    return crc.getValue();
  }

  /**
   * Compress the bytes just before the position, and write the deflated
   *  data in their place.
   * @param dataLength the raw length of the data to compress
   */
  public void compressTail(int dataLength) throws Exception
  {
    Deflater comp = new Deflater(Deflater.BEST_COMPRESSION);
    try
    {
    // The raw bytes are overwritten by the compressed ones from their start, and position ends
    // just after the compressed data.
    this.position -= dataLength;
    comp.setInput(this.data, this.position, dataLength);
    comp.finish();

    byte[] temp = new byte[dataLength + 64];
    int offset = 0;
    for (;;)
    {
      offset += comp.deflate(temp, offset, temp.length-offset);
      if (comp.finished())
      {
        this.writeBytes(temp, 0, offset);
        return ;
      }
      // Grows 64 bytes at a time when the output does not fit.
      byte[] nextData = new byte[temp.length + 64];
      System.arraycopy(temp,0,nextData,0,offset);
      temp = nextData;
    }
    }
    finally
    {
      comp.end();
    }
  }
}
