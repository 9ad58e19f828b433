/*
 * Keeps a window of a byte array as a readable and writable cursor buffer. Position, limit, end
 * and mark are stored as absolute array indexes: each public accessor subtracts offset, and each
 * setter and constructor adds it back. Relative reads and writes check against limit, move
 * position, and encode multi-byte values in the order chosen by bigEndian, which defaults to
 * little-endian. Indexed methods such as getAt and getIntAt take offsets relative to offset and
 * leave position alone. duplicate builds a second set of cursors over the same array, so writes
 * through one are visible through the other.
 */
package com.quavivan.nio;

/**
 * Buffer implementation where the position, limit, end and mark are
 * offsets into a Java array.
 */
public class ByteArrayBuffer extends ByteBuffer{

	/**
	 * Backing storage. array() returns this same reference, so a caller writing into it changes
	 * the buffer contents.
	 */
	byte data[];
	/**
	 * Array index of relative position 0. Every stored cursor below is this value plus the
	 * relative one.
	 */
	int offset = 0;
	int position = 0;
	int limit = 0;
	int end = 0;
	/**
	 * Absolute index of the marked position, or negative when no mark is set, which is the case
	 * reset checks.
	 */
	int mark = -1;
	boolean bigEndian = false;
	byte scratch[] = new byte[8];

	ByteArrayBuffer(byte[] data, int offset, int position, int limit, int end, int mark){
		this(data,offset,position,limit,end,mark,ByteOrderKind.littleEndian);
	}

	ByteArrayBuffer(byte[] data, int offset, int position, int limit, int end, int mark, ByteOrderKind bo){
		this.data=data;
		this.offset=offset;
		// Each relative argument, mark included, is shifted by offset; for example, offset 4 and
		// position 2 store 6.
		this.position=offset+position;
		this.limit=offset+limit;
		this.end=offset+end;
		this.mark=offset+mark;
		this.bigEndian = bo == ByteOrderKind.bigEndian;
	}
	
	ByteArrayBuffer(byte[] data, int offset, int limit){
		// Starts at position 0, with limit and end both at limit and a mark argument of -1.
		this(data,offset,0,limit,limit,-1);
	}

	ByteArrayBuffer(int size){
		this(new byte[size], 0, 0, size, size, -1);
	}

	@Override
	public int capacity() {
		// end is absolute, so capacity is the length of the window, not of the whole array: offset
		// 4 and end 20 give 16.
		return end-offset;
	}
	
	@Override
	public boolean hasRemaining() {
		return limit > position;
	}

	@Override
	public int limit() {
		return limit-offset;
	}
	
  @Override
  public BufferCursor setLimit(int limit) {
    // Shrinking the limit pulls position back to it and drops any mark beyond it, so position <=
    // limit keeps holding for later reads and writes.
    this.limit=limit+offset;
    if( this.position > this.limit ) {
      this.position = this.limit;
    }
    if( this.mark > this.limit ) {
      this.mark = -1;
    }
    return this;
  }
  
  @Override
  public BufferCursor mark() {
    mark = position;
    return this;
  }
  
  @Override
  public int position() {
    return position-offset;
  }
	
  @Override
  public BufferCursor setPosition(int newPos) {
    newPos = newPos+offset;
    // Accepts 0 through limit() inclusive; a position equal to the limit leaves nothing remaining.
    if( newPos < offset || newPos > limit ) {
      throw new IllegalArgumentException();
    }
    position = newPos;
    // A mark past the new position is cleared, so reset can never jump forward.
    if( mark > position ) {
      mark = -1;
    }
    return this;
  }
  
  @Override
  public int remaining() {
    return limit - position;
  }
  
  @Override
  public BufferCursor reset() {
    // Either no mark was set, or it was cleared by setLimit, setPosition or rewind.
    if( mark < 0 ) {
      throw new IllegalStateException();
    }
    position = mark;
    return this;
  }
  
  @Override
  public BufferCursor rewind() {
    position = offset;
    mark = -1;
    return this;
  }

  @Override
  public byte[] array() {
    return this.data;
  }

  @Override
  public int arrayOffset() {
    return offset;
  }

  /**
   * Compares the unread bytes of both buffers pairwise as signed byte differences and returns the
   * first nonzero one. If all shared bytes match, it returns 0 when both run out together, 1 when
   * only the right buffer has bytes left, and -1 when only this one does; for example, this
   * holding 1,2 and right holding 1,2,3 gives 1.
   */
  public int compareContent(Object right_p) {
    // A non-ByteBuffer argument makes this cast throw ClassCastException, which equals passes on.
    ByteBuffer right = (ByteBuffer) right_p;

    int left = position;
    // right is read through its relative position and getAt, while left walks this buffer's
    // absolute indexes.
    int rightPosition = right.position();
    int length = Math.min(limit - position, right.remaining());

    for (int i = 0; i < length; i++, left++, rightPosition++) {
      int rc = data[left] - right.getAt(rightPosition);
      if (rc != 0) return rc;
    }

    if( left >= limit ) {
        return rightPosition >= right.limit() ? 0 : 1;
    }    
    if( rightPosition >= right.limit() ) {
      return -1;
    }
    return 0;
  }

	@Override
	public ByteBuffer duplicate() {
		// The constructor adds offset back, so the absolute cursors are passed relative to it.
		return new ByteArrayBuffer(data, offset, position-offset, limit-offset, end-offset, mark-offset, bigEndian?ByteOrderKind.bigEndian:ByteOrderKind.littleEndian);
	}

  @Override
  public boolean equals(Object other) {
    return compareContent(other)==0;
  }

  @Override
  public byte get() {
    if( this.position >= this.limit ) {
      throw new RuntimeException();
    }
    return this.data[this.position++];
  }

  @Override
  public ByteBuffer get(byte[] dest, int offset, int length) {
    if( length >  this.limit - this.position ) {
      throw new RuntimeException();
    }
    // The offset parameter shadows the field, so here it indexes dest, not this buffer's window.
    System.arraycopy(this.data, this.position, dest, offset, length);
    this.position+=length;
    return this;
  }

  @Override
  public byte getAt(int index) {
    index += offset;
    // Only the upper bound is checked, against limit; an index at or past limit throws even if the
    // array is longer.
    if( index >= this.limit ) {
        throw new IndexOutOfBoundsException();
    } else {
        return this.data[index];
    }
  }
  
  @Override
  public char getChar() {
    if( this.position + 2 > this.limit ) {
      throw new RuntimeException();
    }
    // Position advances first, and the bytes are read back at position-2 and position-1. Bytes
    // 0x12, 0x34 give 0x1234 big-endian and 0x3412 little-endian.
    this.position+=2;
    if( this.bigEndian ) {
      return (char) ( (this.data[this.position-1]&0xFF) | ((this.data[this.position-2]&0xFF) << 8));
    } else {
      return (char) ( (this.data[this.position-2]&0xFF) | ((this.data[this.position-1]&0xFF) << 8));
    }
  }

  @Override
  public int getInt() {
    if( this.position + 4 > this.limit ) {
      throw new RuntimeException();
    }
    // Bytes 01 02 03 04 give 0x01020304 big-endian and 0x04030201 little-endian.
    this.position+=4;
    if( this.bigEndian ) {
      return 
          ( this.data[this.position-1] & 0xFF)       |
        (( this.data[this.position-2] & 0xFF) << 8)  |
        (( this.data[this.position-3] & 0xFF) << 16) |
        (( this.data[this.position-4] & 0xFF) << 24);
    } else {
      return 
          ( this.data[this.position-4] & 0xFF)       | 
        (( this.data[this.position-3] & 0xFF) << 8)  |
        (( this.data[this.position-2] & 0xFF) << 16) |
        (( this.data[this.position-1] & 0xFF) << 24);
    }
  }

  @Override
  public int getIntAt(int index) {
    index += offset;
    // Reads four bytes at an index relative to offset without touching position.
    if( index + 4 > this.limit ) {
      throw new RuntimeException();
    }
    if( this.bigEndian ) {
      return 
          ( this.data[index+3] & 0xFF)       |
        (( this.data[index+2] & 0xFF) << 8)  |
        (( this.data[index+1] & 0xFF) << 16) |
        (( this.data[index]   & 0xFF) << 24);
    } else {
      return 
          ( this.data[index] & 0xFF)         | 
        (( this.data[index+1] & 0xFF) << 8)  |
        (( this.data[index+2] & 0xFF) << 16) |
        (( this.data[index+3] & 0xFF) << 24);
    }
  }

  @Override
  public short getShort() {
    if( this.position + 2 > this.limit ) {
      throw new RuntimeException();
    }
    this.position+=2;
    if( this.bigEndian ) {
      // The cast to short keeps the sign, so bytes 0xFF, 0xFF give -1 in either order.
      return (short) ( (this.data[this.position-1]&0xFF) | ((this.data[this.position-2]&0xFF) << 8));
    } else {
      return (short) ( (this.data[this.position-2]&0xFF) | ((this.data[this.position-1]&0xFF) << 8));
    }
  }

  @Override
  public int hashCode() {
    // Mixes only the unread bytes. Each step rotates the hash left by 8 bits and XORs in the
    // unsigned byte, so bytes 1, 2 give 0x102. Buffers with equal remaining content therefore hash
    // alike, matching equals.
    int rc=0;
    for (int i = this.position; i < this.limit; i++) {
      rc = ((rc << 8) | (rc >>> 24)) ^ (this.data[i] & 0xFF);
    }
    return rc;
  }

	@Override
	public ByteOrderKind order() {
		return this.bigEndian?ByteOrderKind.bigEndian:ByteOrderKind.littleEndian;
	}

  @Override
    public ByteBuffer setOrder(ByteOrderKind bo) {
    // Affects only later multi-byte reads and writes; bytes already stored are not rewritten.
    this.bigEndian = bo == ByteOrderKind.bigEndian;
    return this;
  }

  @Override
  public ByteBuffer put(byte b) {
    if( this.position >= this.limit ) {
      throw new RuntimeException();
    }
    this.data[this.position++] = b;
    return this;
  }
  
  @Override
  public ByteBuffer put(byte[] src) {
    return put(src, 0, src.length);
  }
  
  @Override
  public ByteBuffer put(byte[] src, int offset, int length) {
    // The whole run is checked before copying, so a failed put leaves position unchanged.
    if( this.position + length > this.limit ) {
      throw new RuntimeException();
    }
    System.arraycopy(src, offset, this.data, this.position, length);
    this.position+=length;
    return this;
  }
  
  @Override
  public ByteBuffer put(ByteBuffer src) {
    int length = src.remaining();
    if( this.position + length > this.limit ) {
      throw new RuntimeException();
    }
    // src copies its remaining bytes straight into the backing array at the absolute position and
    // advances its own position; this buffer's position is advanced here.
    src.get(this.data, this.position, length);
    this.position+=length;
    return this;
  }
  
  @Override
  public ByteBuffer putChar(char c) {
    if( this.position + 2 > this.limit ) {
      throw new RuntimeException();
    }
    if( this.bigEndian ) {
      // Big-endian writes the high byte first; little-endian writes the low byte first.
      this.data[this.position++] = (byte)(c >>> 8);
      this.data[this.position++] = (byte)(c);
    } else {
      this.data[this.position++] = (byte)(c);
      this.data[this.position++] = (byte)(c >>> 8);
    }
    return this;
  }

  @Override
  public ByteBuffer putInt(int i) {
    if( this.position + 4 > this.limit ) {
      throw new RuntimeException();
    }
    if( this.bigEndian ) {
      this.data[this.position++] = (byte)(i >>> 24);
      this.data[this.position++] = (byte)(i >>> 16);
      this.data[this.position++] = (byte)(i >>> 8);
      this.data[this.position++] = (byte)(i);
    } else {
      this.data[this.position++] = (byte)(i);
      this.data[this.position++] = (byte)(i >>> 8);
      this.data[this.position++] = (byte)(i >>> 16);
      this.data[this.position++] = (byte)(i >>> 24);
    }
    return this;
  }

  @Override
  public ByteBuffer putIntAt(int index, int i) {
    index += offset;
    if( index + 4 > this.limit ) {
      throw new RuntimeException();
    }
    if( this.bigEndian ) {
      this.data[index++] = (byte)(i >>> 24);
      this.data[index++] = (byte)(i >>> 16);
      this.data[index++] = (byte)(i >>> 8);
      this.data[index++] = (byte)(i);
    } else {
      this.data[index++] = (byte)(i);
      this.data[index++] = (byte)(i >>> 8);
      this.data[index++] = (byte)(i >>> 16);
      this.data[index++] = (byte)(i >>> 24);
    }
    return this;
  }

  @Override
  public ByteBuffer putShort(short i) {
    if( this.position + 2 > this.limit ) {
      throw new RuntimeException();
    }
    if( this.bigEndian ) {
      this.data[this.position++] = (byte)(i >>> 8);
      this.data[this.position++] = (byte)(i);
    } else {
      this.data[this.position++] = (byte)(i);
      this.data[this.position++] = (byte)(i >>> 8);
    }
    return this;
  }

  @Override
  public ByteBuffer skip(int amount) {
    // Advances position without reading or writing the skipped bytes.
    if( this.position + amount > this.limit ) {
      throw new RuntimeException();
    }
    this.position+=amount;
    return this;
  }

}
