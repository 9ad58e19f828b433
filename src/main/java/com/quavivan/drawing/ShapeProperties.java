/*
 * Stores a shape's option entries in an array sorted by id, found by binary search and inserted in
 * place, so they are always written out in id order. Each entry is a simple 32-bit value, an index
 * into the picture store, or complex bytes whose length is its value. Boolean flags are packed
 * into the last entry of their group, with value bit b paired with use bit b+16. readOptions and
 * writeProperties convert between this table and an OPT record body, while load and copy move
 * properties between tables.
 */
package com.quavivan.drawing;

import com.quavivan.nio.ByteBuffer;
import com.quavivan.nio.ByteOrderKind;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;

/**
 * The option table of a shape, as stored in an Escher OPT record: each property has a 14-bit id
 * and a 32-bit value; complex properties carry extra bytes, and boolean properties are bits of the
 * last property (id | 63) of their group of 64, with the matching "use" bit 16 places higher.
 * Fixed-point values are 16.16. A shape keeps its anchor here as well.
 */
public class ShapeProperties extends Obj {
	/**
	 * A stored property: its id, value, whether the value is a blip index, and complex bytes.
	 */
	public static final class Value {
		short id;
		int value;
		boolean indexed;
		/**
		 * Null for simple and indexed entries; while reading, an empty array marks a complex entry
		 * whose bytes come later.
		 */
		byte[] data;

		/**
		 * The complex bytes of the property, or an empty array for a simple one.
		 */
		public byte[] getBytes() {
			return data == null ? new byte[0] : data;
		}
	}

	/**
	 * Sorted by id in the first count slots; starts with room for eight and doubles when full.
	 */
	private Value[] values = new Value[8];
	private int count;

	/**
	 * Where the shape sits on its sheet or chart; null until placed.
	 */
	public Edit anchor;

	/**
	 * Host data written in the client data record of the shape; null when there is none.
	 */
	public Object clientData;

	public ShapeProperties() {
	}

	// Binary search on the ids, which are kept sorted as the records require.
	private int find(short id) {
		int lo = 0;
		int hi = count - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			int d = values[mid].id - id;
			if (d == 0)
				return mid;
			if (d < 0)
				lo = mid + 1;
			else
				hi = mid - 1;
		}
		// When the id is absent, returns -(insertion point + 1), which is always negative, so
		// entry can recover the slot.
		return -(lo + 1);
	}

	private Value entry(short id) {
		int i = find(id);
		if (i >= 0)
			return values[i];
		i = -(i + 1);
		if (count == values.length) {
			Value[] grown = new Value[count * 2];
			System.arraycopy(values, 0, grown, 0, count);
			values = grown;
		}
		// Later entries shift up one so the ids stay sorted.
		System.arraycopy(values, i, values, i + 1, count - i);
		Value v = new Value();
		v.id = id;
		values[i] = v;
		count++;
		return v;
	}

	public boolean hasProperty(short id) {
		return find(id) >= 0;
	}

	/**
	 * The stored value, or 0 when the property is not set.
	 */
	public int getInt(short id) {
		int i = find(id);
		return i >= 0 ? values[i].value : 0;
	}

	public void setInt(short id, int value) {
		Value v = entry(id);
		v.value = value;
		// Any previous indexed or complex form of the entry becomes a plain value.
		v.indexed = false;
		v.data = null;
	}

	/**
	 * A 16.16 fixed-point value as a double; 0x10000 reads as 1.0.
	 */
	public double getDouble(short id) {
		return getInt(id) / 65536.0;
	}

	public void setDouble(short id, double value) {
		// Rounds to the nearest 1/65536, so 1.5 is stored as 0x18000.
		setInt(id, (int) Math.round(value * 65536.0));
	}

	/**
	 * A boolean property: a property stored under its own id counts when non-zero, otherwise the
	 * bit of the group's last property is read.
	 */
	public boolean getBoolean(short id) {
		int i = find(id);
		// The group's last id holds the packed bits, so it is never read as a plain flag.
		if (i >= 0 && (id & 63) != 63)
			return values[i].value != 0;
		short group = (short) (id | 63);
		// Id 380 falls in the group ending at 383 and uses bit 63 - 60 = 3. Ids that sit below
		// offset 48 in their group map to bit 16 or higher, which is not packed, so they read
		// false here unless stored under their own id.
		int bit = 63 - (id & 63);
		if (bit >= 16 || !hasProperty(group))
			return false;
		return (getInt(group) >> bit & 1) != 0;
	}

	public void setBoolean(short id, boolean on) {
		short group = (short) (id | 63);
		int bit = 63 - (id & 63);
		if (bit >= 16) {
			setInt(id, on ? 1 : 0);
			return;
		}
		// The use bit (bit + 16) is always set, so the flag counts as given even when it is turned
		// off; id 507 is bit 4 of 511 and sets use bit 20.
		int value = getInt(group) | 1 << (bit + 16);
		value = on ? value | 1 << bit : value & ~(1 << bit);
		setInt(group, value);
	}

	/**
	 * A complex property holding a UTF-16 string ended by a zero char, appended to the given buffer
	 * (a new one when null).
	 */
	public TextBuffer getString(short id, TextBuffer buffer) {
		if (buffer == null)
			buffer = new TextBuffer();
		int i = find(id);
		if (i >= 0 && values[i].data != null) {
			byte[] d = values[i].data;
			// Characters are read as little-endian pairs; reading stops at a zero char or after
			// the last full pair, so an odd trailing byte is ignored.
			for (int k = 0; k + 1 < d.length; k += 2) {
				char c = (char) ((d[k] & 255) | (d[k + 1] & 255) << 8);
				if (c == 0)
					break;
				buffer.appendChar(c);
			}
		}
		return buffer;
	}

	public void setString(short id, String text) {
		if (text == null) {
			remove(id);
			return;
		}
		// Two bytes per char plus two zero bytes that end the string, so "ab" becomes 6 bytes.
		byte[] d = new byte[text.length() * 2 + 2];
		for (int k = 0; k < text.length(); k++) {
			d[2 * k] = (byte) text.charAt(k);
			d[2 * k + 1] = (byte) (text.charAt(k) >> 8);
		}
		setProperty(id, d);
	}

	public Value getProperty(short id) {
		int i = find(id);
		return i >= 0 ? values[i] : null;
	}

	/**
	 * Stores complex bytes; the value is their length, as in the records.
	 */
	public void setProperty(short id, byte[] data) {
		Value v = entry(id);
		v.data = data;
		v.value = data.length;
		v.indexed = false;
	}

	/**
	 * True when the property is stored as an index into the picture store rather than as a value.
	 */
	public boolean isIndexed(short id) {
		int i = find(id);
		return i >= 0 && values[i].indexed;
	}

	/**
	 * The picture store index of an indexed property, counted from 1; 0 when not indexed.
	 */
	public int getIndex(short id) {
		int i = find(id);
		return i >= 0 && values[i].indexed ? values[i].value : 0;
	}

	public void setIndex(short id, int index) {
		Value v = entry(id);
		v.value = index;
		v.indexed = true;
		v.data = null;
	}

	public void remove(short id) {
		int i = find(id);
		if (i >= 0) {
			System.arraycopy(values, i + 1, values, i, count - i - 1);
			values[--count] = null;
		}
	}

	/**
	 * Copies the properties of one group of 64 (the group that holds the given id) from the source.
	 */
	public void load(ShapeProperties source, short groupId) {
		int base = groupId & ~63;
		// Walks backwards because remove shifts later entries down.
		for (int i = count; i-- > 0;) {
			if ((values[i].id & ~63) == base)
				remove(values[i].id);
		}
		for (int i = 0; i < source.count; i++) {
			Value s = source.values[i];
			if ((s.id & ~63) == base) {
				Value v = entry(s.id);
				v.value = s.value;
				v.indexed = s.indexed;
				// The byte arrays are shared with source, not copied.
				v.data = s.data;
			}
		}
	}

	public int getPropertyCount() {
		return count;
	}

	/**
	 * Bytes that writeProperties puts out: six per property plus the complex data.
	 */
	public int getPropertyDataSize() {
		// Each entry takes six bytes: a two-byte op and a four-byte value.
		int size = 6 * count;
		for (int i = 0; i < count; i++) {
			if (values[i].data != null)
				size += values[i].data.length;
		}
		return size;
	}

	/**
	 * Writes the property table as in an OPT record body: the entries, then the complex data in
	 * the same order.
	 */
	public void writeProperties(ByteBuffer buffer) {
		for (int i = 0; i < count; i++) {
			Value v = values[i];
			// Bits 0x4000 and 0x8000 of the op mark an indexed entry and a complex entry; the id
			// keeps the low 14 bits.
			int op = v.id & 0x3FFF;
			if (v.indexed)
				op |= 0x4000;
			if (v.data != null)
				op |= 0x8000;
			buffer.putShort((short) op);
			// A complex entry writes its byte length as the value, which is how readOptions later
			// sizes its data.
			buffer.putInt(v.data != null ? v.data.length : v.value);
		}
		for (int i = 0; i < count; i++) {
			if (values[i].data != null)
				buffer.put(values[i].data);
		}
	}

	/**
	 * Reads the given number of entries of an OPT record body, then their complex data.
	 */
	public void readOptions(ByteBuffer buffer, DrawingGroup group, int propertyCount) {
		buffer.setOrder(ByteOrderKind.littleEndian);
		// Entries are kept in record order because the complex data follows in that order, not in
		// id order.
		Value[] read = new Value[propertyCount];
		for (int i = 0; i < propertyCount; i++) {
			int op = buffer.getShort() & 0xFFFF;
			int value = buffer.getInt();
			// An id that appears again in the record overwrites the earlier entry in the table.
			Value v = entry((short) (op & 0x3FFF));
			v.value = value;
			v.indexed = (op & 0x4000) != 0;
			v.data = (op & 0x8000) != 0 ? new byte[0] : null;
			read[i] = v;
		}
		for (int i = 0; i < propertyCount; i++) {
			Value v = read[i];
			if (v.data != null) {
				// A length that runs past the end of the buffer is cut to what remains.
				int len = Math.min(v.value, buffer.remaining());
				v.data = new byte[len];
				buffer.get(v.data, 0, len);
			}
		}
	}

	/**
	 * Called before a property change; subclasses that are shown repaint here.
	 */
	public void beginChange() {
	}

	/**
	 * Whether the shape is a picture placed by its own anchor; pictures say so.
	 */
	public boolean isAnchored() {
		return false;
	}

	/**
	 * Whether the shape holds text; a bare property table holds none.
	 */
	public boolean hasText2() {
		return false;
	}

	public boolean isPrintable() {
		return getBoolean((short) 380);
	}

	public boolean isFixedSize() {
		return getBoolean((short) 507);
	}

	public Copyable clone(CopyInfo info) {
		ShapeProperties copy = new ShapeProperties();
		copy.copy(this, info);
		return copy;
	}

	public void copy(Copyable source, CopyInfo info) {
		ShapeProperties from = (ShapeProperties) source;
		// Entries are deep-copied, complex bytes included; clientData is shared by reference.
		values = new Value[Math.max(8, from.count)];
		count = from.count;
		for (int i = 0; i < count; i++) {
			Value s = from.values[i];
			Value v = new Value();
			v.id = s.id;
			v.value = s.value;
			v.indexed = s.indexed;
			v.data = s.data == null ? null : s.data.clone();
			values[i] = v;
		}
		clientData = from.clientData;
	}
}
