/*
 * Wraps another ByteBuffer and grows it on demand. Each write first calls ensureRemaining or
 * ensureRoomAt, which raises the limit and, when capacity runs short, replaces the inner buffer
 * with a larger copy. Reads and cursor calls pass straight to the current inner buffer. Because
 * grow swaps the inner buffer, array() and arrayOffset() are refused.
 */
package com.quavivan.nio;

public class GrowableBuffer extends ByteBuffer {
	
	public static ByteBuffer allocate(int size){
		ByteBuffer internal=ByteBuffer.allocate(size);	// make a buffer with a 'capacity' - but, we're setting the limit at 0.
		// With limit 0 the buffer starts with nothing to read, and each put extends the limit by
		// exactly what it writes.
		internal.setLimit(0);
		return new GrowableBuffer(internal);
	}

	/**
	 * Current storage; grow replaces this reference, so it can change on any write.
	 */
	ByteBuffer buffer;
	
	GrowableBuffer(ByteBuffer buffer){
		this.buffer=buffer;
	}
	
	/**
	 * Doubles capacity until it reaches newCapacity, e.g. 16 needing 40 becomes 64. A capacity of
	 * 0 starts from 1, because doubling 0 stays 0.
	 */
	void grow(int newCapacity){
		// double in size until capacity is met
		int capacity;
		for(capacity=Math.max(1,buffer.capacity());capacity<newCapacity;capacity*=2){
		}
		
		// The put below copies the whole old capacity through array() and arrayOffset() and leaves
		// newInternal's position at the old capacity, which the later setPosition calls undo.
		ByteBuffer newInternal=ByteBuffer.allocate(capacity);	// allocate a larger buffer
		// copy all data
		newInternal.put(buffer.array(), buffer.arrayOffset(), buffer.capacity());
		
		// reset moves the old buffer's position to its mark, so the original position is saved
		// first and restored afterwards.
		int saveLocation=buffer.position();
		try{
			// restore saved mark
			buffer.reset();
		}catch(IllegalStateException e){
			// suppress, probably no mark or out of bounds
			newInternal.setLimit(buffer.limit());
			// With no mark to carry over, only the old limit and position are applied to the new
			// buffer.
			newInternal.setPosition(saveLocation);
			buffer=newInternal;
			return;
		}
		
		// Marks the new buffer at the old mark, then applies the limit and returns to
		// saveLocation. setPosition clears a mark only when it lies beyond the new position, so
		// the mark survives whenever saveLocation is at or after it.
		newInternal.setPosition(buffer.position());
		newInternal.mark();
		newInternal.setLimit(buffer.limit());
		newInternal.setPosition(saveLocation);
		
		buffer=newInternal;
	}

	void ensureCapacity(int newCapacity){
		if(buffer.capacity()<newCapacity){
			grow(newCapacity);		// grow to twice the size until the new size is met
		}
	}
	
	void reserve(int capacity){
		ensureCapacity(capacity);
		// ensureCapacity runs again inside setLimit, but capacity already suffices, so it does
		// nothing.
		setLimit(capacity);
	}

	final void ensureRoomAt(int index, int length){
	  // index is relative, so room is measured up to the current limit: limit 10, index 8 and
	  // length 4 reserve up to 12.
	  if( buffer.limit() - index < length ) {
	    reserve(index+length);
	  }
	}
	
	final void ensureRemaining(int length){
	  // Reserves exactly what the write needs: position 10, limit 12 and a 4-byte putInt give a
	  // limit of 14, growing capacity only if it is under 14.
	  if( buffer.remaining() < length ) {
	    reserve(buffer.position()+length);
	  }
	}
	
	@Override
	public int capacity() {
		return buffer.capacity();
	}

	@Override
	public boolean hasRemaining() {
		return buffer.hasRemaining();
	}

	@Override
	public int limit() {
		return buffer.limit();
	}

	@Override
	public BufferCursor setLimit(int newLimit) {
		// Capacity grows first, so the inner setLimit never goes past its end.
		ensureCapacity(newLimit);
		buffer.setLimit(newLimit);
		return this;
	}

	@Override
	public BufferCursor mark() {
		buffer.mark();
		return this;
	}

	@Override
	public int position() {
		return buffer.position();
	}

	@Override
	public BufferCursor setPosition(int newPosition) {
		buffer.setPosition(newPosition);
		return this;
	}
	
	@Override
	public int remaining() {
		return buffer.remaining();
	}

	@Override
	public BufferCursor reset() {
		buffer.reset();
		return this;
	}

	@Override
	public BufferCursor rewind() {
		buffer.rewind();
		return this;
	}

	@Override
	public byte[] array() {
		// cannot represent a growable buffer with a byte[]
		// because the byte[] implementation increases storage with a copy operation.
		// Any previously obtained 'array' might not reflect the latest data. 
		throw new UnsupportedOperationException();
	}

	@Override
	public int arrayOffset() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ByteBuffer cutMiddleMen() {
		return buffer.cutMiddleMen();
	}

	@Override
	public ByteBuffer duplicate() {
		// Growth in either copy later replaces only that wrapper's inner buffer.
		return new GrowableBuffer(buffer.duplicate());
	}

	@Override
	public boolean equals(Object other) {
		return buffer.equals(other);
	}

	@Override
	public byte get() {
		return buffer.get();
	}

	@Override
	public ByteBuffer get(byte[] dest, int offset, int length) {
		buffer.get(dest, offset, length);
		// Returns the wrapper rather than the inner buffer, so chained calls keep growing.
		return this;
	}

	@Override
	public byte getAt(int index) {
		return buffer.getAt(index);
	}

	@Override
	public char getChar() {
		return buffer.getChar();
	}

	@Override
	public int getInt() {
		return buffer.getInt();
	}

	@Override
	public int getIntAt(int index) {
		return buffer.getIntAt(index);
	}

	@Override
	public short getShort() {
		return buffer.getShort();
	}

	@Override
	public int hashCode() {
		return buffer.hashCode();
	}

	@Override
	public ByteOrderKind order() {
		return buffer.order();
	}

	@Override
	public ByteBuffer setOrder(ByteOrderKind bo) {
		buffer.setOrder(bo);
		return this;
	}

	@Override
	public ByteBuffer put(byte b) {
		ensureRemaining(1);
		buffer.put(b);
		return this;
	}

	@Override
	public ByteBuffer put(byte[] src) {
		// The whole array length is reserved before the inner put, so that put never fails its
		// limit check.
		ensureRemaining(src.length);
		buffer.put(src);
		return this;
	}

	@Override
	public ByteBuffer put(byte[] src, int offset, int length) {
		ensureRemaining(length);
		buffer.put(src, offset, length);
		return this;
	}

	@Override
	public ByteBuffer put(ByteBuffer src) {
		ensureRemaining(src.remaining());
		buffer.put(src);
		return this;
	}

	@Override
	public ByteBuffer putChar(char c) {
		ensureRemaining(2);
		buffer.putChar(c);
		return this;
	}

	@Override
	public ByteBuffer putInt(int i) {
		ensureRemaining(4);
		buffer.putInt(i);
		return this;
	}

	@Override
	public ByteBuffer putIntAt(int index, int i) {
		ensureRoomAt(index,4);
		buffer.putIntAt(index, i);
		return this;
	}

	@Override
	public ByteBuffer putShort(short i) {
		ensureRemaining(2);
		buffer.putShort(i);
		return this;
	}

	@Override
	public ByteBuffer skip(int amount) {
		// Skipping past the limit extends the buffer like a write, leaving the skipped bytes as
		// they already are in storage.
		ensureRemaining(amount);
		buffer.skip(amount);
		return this;
	}

}
