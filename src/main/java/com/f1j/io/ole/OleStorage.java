/*
 * Keeps a compound file's top-level streams as in-memory streams in two parallel lists, names and
 * streams, where index i of one belongs to index i of the other. open reads the whole input, then
 * load parses the header, the FAT (via the header and DIFAT chain), the directory, the mini FAT
 * and the mini stream, and collect copies each stream entry out; the raw file bytes are dropped
 * afterwards. create counts the storage as a holder of the output, createStream adds or replaces
 * streams, and close lays every stream out into a full file image with build, writes it, and lets
 * go of the output without closing it.
 */
package com.f1j.io.ole;

import com.f1j.io.DataStream;
import com.f1j.io.InputSource;
import com.f1j.io.MemoryStream;
import com.f1j.io.SeekableOutput;
import com.f1j.io.Storage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A compound file (OLE2 structured storage) with streams at its top level. Read with open: the
 * whole file is taken in and its streams are found by name. Written with create: streams are
 * kept in memory and the file (512-byte sectors, streams under 4096 bytes in the mini stream)
 * goes to the output on close.
 */
public class OleStorage extends Storage
{
	/**
	 * Special FAT entry values marking a free sector, the end of a chain, a sector of the FAT
	 * itself and a DIFAT sector.
	 */
	static final int FREE = -1;
	static final int END_OF_CHAIN = -2;
	static final int FAT_SECTOR = -3;
	static final int DIFAT_SECTOR = -4;
	/**
	 * Directory link value for a missing sibling or child.
	 */
	static final int NO_STREAM = -1;
	/**
	 * Streams shorter than this go to the mini stream; load rejects a file whose header gives
	 * another cutoff.
	 */
	static final int MINI_CUTOFF = 4096;

	/**
	 * Non-null only for a storage made by create and not yet closed, so it also marks the storage
	 * writable.
	 */
	private SeekableOutput output;
	private int mode;
	private final List names = new ArrayList();
	private final List streams = new ArrayList();

	// Reading
	private byte[] file;
	private int sectorSize;
	private int miniSectorSize;
	private int[] fat;
	/**
	 * Set by load and kept after it, since collect needs them while file is still present.
	 */
	private int[] miniFat;
	private byte[] miniStream;

	/**
	 * Instances come only from create or open.
	 */
	private OleStorage()
	{
	}

	/**
	 * A storage to be written to output when closed.
	 */
	public static OleStorage create(SeekableOutput output, int mode)
	{
		OleStorage storage = new OleStorage();
		storage.output = output;
		storage.mode = mode;
		// Balanced by exitLevel in close, which runs even when writing fails.
		output.enterLevel();
		return storage;
	}

	/**
	 * Reads the compound file from the current position of in to its end.
	 */
	public static OleStorage open(InputSource in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] chunk = new byte[16384];
		int n;
		// The loop ends when read returns zero or less, so the whole rest of the input is held in
		// memory.
		while ((n = in.read(chunk, 0, chunk.length)) > 0)
			bytes.write(chunk, 0, n);
		OleStorage storage = new OleStorage();
		storage.load(bytes.toByteArray());
		return storage;
	}

	public DataStream createStream(String name, int mode) throws IOException
	{
		// Storages from open have no output and cannot take new streams.
		if (output == null)
			throw new IOException("read only");
		// Names match without case; an existing stream is replaced by an empty one, keeping its
		// first spelling and its place in the lists.
		int at = indexOf(name);
		MemoryStream stream = new MemoryStream();
		if (at >= 0)
			streams.set(at, stream);
		else
		{
			names.add(name);
			streams.add(stream);
		}
		return stream;
	}

	public DataStream openStream(String name) throws IOException
	{
		int at = indexOf(name);
		if (at < 0)
			return null;
		DataStream stream = (DataStream) streams.get(at);
		// While writing, the caller gets the same object createStream made, so its writes are what
		// build later lays out. Streams found by collect are always MemoryStreams, so the cast
		// below holds.
		if (output != null)
			return stream;
		// each caller reads from the start
		return new MemoryStream(((MemoryStream) stream).toByteArray());
	}

	public boolean hasStream(String name)
	{
		return indexOf(name) >= 0;
	}

	private int indexOf(String name)
	{
		for (int i = 0; i < names.size(); i++)
			if (((String) names.get(i)).equalsIgnoreCase(name))
				return i;
		return -1;
	}

	public void close() throws IOException
	{
		if (output == null)
			return;
		SeekableOutput out = output;
		// Cleared before writing, so a failing build or write still leaves the storage closed and
		// a second close returns at once.
		output = null;
		try
		{
			byte[] bytes = build();
			out.write(bytes, 0, bytes.length);
			out.flush();
		}
		finally
		{
			out.exitLevel();
		}
	}

	// ---------------------------------------------------------------- reading

	private void load(byte[] bytes) throws IOException
	{
		file = bytes;
		// A file under 512 bytes cannot hold the header.
		if (bytes.length < 512 || !OleSignature.matches(bytes, 8))
			throw new IOException("not a compound file");
		// The header stores sizes as powers of two: a shift of 9 gives 512-byte sectors, 6 gives
		// 64-byte mini sectors.
		sectorSize = 1 << getShort(30);
		miniSectorSize = 1 << getShort(32);
		int fatCount = getInt(44);
		int directoryStart = getInt(48);
		int miniCutoff = getInt(56);
		int miniFatStart = getInt(60);
		int difatStart = getInt(68);
		int difatCount = getInt(72);
		if (miniCutoff != MINI_CUTOFF || sectorSize < 512)
			throw new IOException("bad compound file header");

		// sector numbers of the FAT: 109 in the header, the rest in DIFAT sectors
		int[] fatSectors = new int[fatCount];
		int found = 0;
		// The header holds up to 109 FAT sector numbers starting at offset 76.
		for (int i = 0; i < 109 && found < fatCount; i++)
			fatSectors[found++] = getInt(76+i*4);
		int difat = difatStart;
		for (int d = 0; d < difatCount && found < fatCount && difat >= 0; d++)
		{
			int base = sectorOffset(difat);
			// Each DIFAT sector holds sectorSize/4-1 FAT sector numbers and links to the next
			// DIFAT sector in its last int; with 512-byte sectors that is 127 numbers, and a
			// negative link stops the loop.
			int perSector = sectorSize/4-1;
			for (int i = 0; i < perSector && found < fatCount; i++)
				fatSectors[found++] = getInt(base+i*4);
			difat = getInt(base+perSector*4);
		}
		// One FAT sector holds sectorSize/4 entries, 128 for 512-byte sectors.
		int perFat = sectorSize/4;
		fat = new int[fatCount*perFat];
		for (int i = 0; i < fatCount; i++)
		{
			int base = sectorOffset(fatSectors[i]);
			for (int j = 0; j < perFat; j++)
				fat[i*perFat+j] = getInt(base+j*4);
		}

		// A size of -1 keeps the whole chain, so the directory's length is a whole number of
		// sectors.
		byte[] directory = readChain(directoryStart, -1);
		byte[] miniFatBytes = miniFatStart >= 0 ? readChain(miniFatStart, -1) : new byte[0];
		miniFat = new int[miniFatBytes.length/4];
		for (int i = 0; i < miniFat.length; i++)
			miniFat[i] = getInt(miniFatBytes, i*4);

		// root entry: its stream is the mini stream
		int rootStart = getInt(directory, 116);
		// Read as unsigned so a size with the top bit set does not turn negative.
		long rootSize = getInt(directory, 120) & 0xFFFFFFFFL;
		miniStream = rootStart >= 0 ? readChain(rootStart, (int) rootSize) : new byte[0];
		// Offset 76 of the root entry links to the top of the tree of its children.
		collect(directory, getInt(directory, 76), 0);
		// Released after parsing; readChain and sectorOffset need it and cannot run afterwards.
		file = null;
	}

	/**
	 * Walks the siblings tree of the root's children and keeps the streams.
	 */
	private void collect(byte[] directory, int entry, int depth) throws IOException
	{
		// The depth limit ends recursion on a cyclic or very deep sibling tree.
		if (entry == NO_STREAM || entry < 0 || depth > 4096)
			return;
		// Each entry is 128 bytes with its left sibling at 68 and right at 72; visiting left,
		// self, right adds names in tree order.
		int base = entry*128;
		if (base+128 > directory.length)
			throw new IOException("bad directory entry");
		collect(directory, getInt(directory, base+68), depth+1);
		int type = directory[base+66];
		// Only type 2 (stream) entries are kept, and child links of nested entries are not
		// followed, so only the root's direct streams are collected.
		if (type == 2)
		{
			int nameLength = getShort(directory, base+64);
			StringBuilder name = new StringBuilder();
			// The length counts bytes including a closing null char; "Book" stored with length 10
			// yields i = 0, 2, 4, 6, four chars, dropping the null.
			for (int i = 0; i+2 < nameLength; i += 2)
				name.append((char) getShort(directory, base+i));
			int start = getInt(directory, base+116);
			int size = getInt(directory, base+120);
			byte[] data = size < MINI_CUTOFF ? readMiniChain(start, size) : readChain(start, size);
			names.add(name.toString());
			streams.add(new MemoryStream(data));
		}
		collect(directory, getInt(directory, base+72), depth+1);
	}

	private byte[] readChain(int start, int size) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int sector = start;
		// The guard allows at most fat.length+1 steps so a cyclic chain still ends; any negative
		// entry, such as END_OF_CHAIN, stops the walk.
		int guard = fat.length+1;
		while (sector >= 0 && guard-- > 0)
		{
			if (sector >= fat.length)
				throw new IOException("bad sector chain");
			int offset = sectorOffset(sector);
			// The last sector may be cut short by the end of the file.
			out.write(file, offset, Math.min(sectorSize, file.length-offset));
			sector = fat[sector];
		}
		return trim(out.toByteArray(), size);
	}

	private byte[] readMiniChain(int start, int size) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int sector = start;
		int guard = miniFat.length+1;
		while (sector >= 0 && guard-- > 0)
		{
			// Mini sectors are plain offsets into the mini stream, which has no header.
			int offset = sector*miniSectorSize;
			if (sector >= miniFat.length || offset >= miniStream.length)
				throw new IOException("bad mini sector chain");
			out.write(miniStream, offset, Math.min(miniSectorSize, miniStream.length-offset));
			sector = miniFat[sector];
		}
		return trim(out.toByteArray(), size);
	}

	private static byte[] trim(byte[] bytes, int size) throws IOException
	{
		// A negative size means the chain is returned untrimmed.
		if (size < 0)
			return bytes;
		if (size > bytes.length)
			throw new IOException("stream shorter than its size");
		byte[] result = new byte[size];
		System.arraycopy(bytes, 0, result, 0, size);
		return result;
	}

	private int sectorOffset(int sector) throws IOException
	{
		// Sector 0 follows a header one sector long: with 512-byte sectors, sector 2 starts at
		// 1536.
		int offset = (sector+1)*sectorSize;
		if (sector < 0 || offset >= file.length)
			throw new IOException("bad sector number");
		return offset;
	}

	private int getShort(int offset)
	{
		return getShort(file, offset);
	}

	private int getInt(int offset)
	{
		return getInt(file, offset);
	}

	static int getShort(byte[] b, int offset)
	{
		// Values are little-endian, low byte first.
		return (b[offset] & 0xFF) | (b[offset+1] & 0xFF) << 8;
	}

	static int getInt(byte[] b, int offset)
	{
		return (b[offset] & 0xFF) | (b[offset+1] & 0xFF) << 8 | (b[offset+2] & 0xFF) << 16 | (b[offset+3] & 0xFF) << 24;
	}

	// ---------------------------------------------------------------- writing

	private byte[] build()
	{
		int count = names.size();
		byte[][] data = new byte[count][];
		for (int i = 0; i < count; i++)
			data[i] = ((MemoryStream) streams.get(i)).toByteArray();

		// mini stream: small streams in 64-byte mini sectors
		ByteArrayOutputStream mini = new ByteArrayOutputStream();
		List miniFatList = new ArrayList();
		int[] start = new int[count];
		for (int i = 0; i < count; i++)
		{
			// Each small stream takes consecutive mini sectors, each entry linking to the next; a
			// 100-byte stream starting at mini sector 3 takes two, entries 4 and END_OF_CHAIN.
			if (data[i].length >= MINI_CUTOFF)
				continue;
			if (data[i].length == 0)
			{
				// An empty stream takes no sectors.
				start[i] = END_OF_CHAIN;
				continue;
			}
			int sectors = (data[i].length+63)/64;
			start[i] = miniFatList.size();
			for (int s = 0; s < sectors; s++)
				miniFatList.add(Integer.valueOf(s == sectors-1 ? END_OF_CHAIN : start[i]+s+1));
			mini.write(data[i], 0, data[i].length);
			// Pads to 64 bytes so the next stream starts on a mini sector boundary.
			pad(mini, 64);
		}
		byte[] miniBytes = mini.toByteArray();

		// regular sectors: mini stream, large streams, mini FAT, directory
		List fatList = new ArrayList();
		List sectorData = new ArrayList();
		// Sector numbers follow the order of place calls: mini stream, large streams, mini FAT,
		// directory.
		int miniStreamStart = miniBytes.length > 0 ? place(fatList, sectorData, miniBytes) : END_OF_CHAIN;
		for (int i = 0; i < count; i++)
			if (data[i].length >= MINI_CUTOFF)
				start[i] = place(fatList, sectorData, data[i]);
		int miniFatStart = END_OF_CHAIN;
		int miniFatSectors = 0;
		if (miniFatList.size() > 0)
		{
			// The mini FAT is rounded up to whole 512-byte sectors, the spare entries marked FREE.
			byte[] miniFatBytes = new byte[((miniFatList.size()*4+511)/512)*512];
			for (int i = 0; i < miniFatBytes.length/4; i++)
				putInt(miniFatBytes, i*4, i < miniFatList.size() ? ((Integer) miniFatList.get(i)).intValue() : FREE);
			miniFatStart = place(fatList, sectorData, miniFatBytes);
			miniFatSectors = miniFatBytes.length/512;
		}
		byte[] directory = buildDirectory(data, start, miniStreamStart, miniBytes.length);
		int directoryStart = place(fatList, sectorData, directory);

		// FAT and DIFAT sectors, which also need FAT entries
		int used = fatList.size();
		int fatSectors = 0;
		int difatSectors = 0;
		// The FAT must also cover its own sectors and the DIFAT sectors, whose count depends on
		// the FAT's, so this repeats until both counts settle. With 300 used sectors, the first
		// pass gives (300+127)/128 = 3 FAT sectors, and (303+127)/128 = 3 again stops it.
		while (true)
		{
			int neededFat = (used+fatSectors+difatSectors+127)/128;
			// Past the 109 header slots, each DIFAT sector holds 127 FAT sector numbers.
			int neededDifat = neededFat > 109 ? (neededFat-109+126)/127 : 0;
			if (neededFat == fatSectors && neededDifat == difatSectors)
				break;
			fatSectors = neededFat;
			difatSectors = neededDifat;
		}
		// FAT sectors come right after all data sectors, then DIFAT sectors, matching the order
		// they are written below.
		int firstFat = used;
		for (int i = 0; i < fatSectors; i++)
			fatList.add(Integer.valueOf(FAT_SECTOR));
		int firstDifat = fatList.size();
		for (int i = 0; i < difatSectors; i++)
			fatList.add(Integer.valueOf(DIFAT_SECTOR));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] header = new byte[512];
		System.arraycopy(OleSignature.SIGNATURE, 0, header, 0, 8);
		// Header fields: minor version 0x3E, major version 3, byte-order mark 0xFFFE, sector shift
		// 9 and mini sector shift 6.
		putShort(header, 24, 0x3E);
		putShort(header, 26, 3);
		putShort(header, 28, 0xFFFE);
		putShort(header, 30, 9);
		putShort(header, 32, 6);
		putInt(header, 44, fatSectors);
		putInt(header, 48, directoryStart);
		putInt(header, 56, MINI_CUTOFF);
		putInt(header, 60, miniFatStart);
		putInt(header, 64, miniFatSectors);
		putInt(header, 68, difatSectors > 0 ? firstDifat : END_OF_CHAIN);
		putInt(header, 72, difatSectors);
		for (int i = 0; i < 109; i++)
			putInt(header, 76+i*4, i < fatSectors ? firstFat+i : FREE);
		out.write(header, 0, 512);
		// Entry i of sectorData is written as file sector i, so its FAT entry is fatList's entry
		// i.
		for (int i = 0; i < sectorData.size(); i++)
		{
			byte[] sector = (byte[]) sectorData.get(i);
			out.write(sector, 0, sector.length);
		}
		byte[] fatBytes = new byte[fatSectors*512];
		// The FAT is padded with FREE entries to whole sectors.
		for (int i = 0; i < fatBytes.length/4; i++)
			putInt(fatBytes, i*4, i < fatList.size() ? ((Integer) fatList.get(i)).intValue() : FREE);
		out.write(fatBytes, 0, fatBytes.length);
		for (int d = 0; d < difatSectors; d++)
		{
			byte[] sector = new byte[512];
			for (int i = 0; i < 127; i++)
			{
				// DIFAT sector d carries FAT sector numbers from 109+d*127 on.
				int fatIndex = 109+d*127+i;
				putInt(sector, i*4, fatIndex < fatSectors ? firstFat+fatIndex : FREE);
			}
			putInt(sector, 508, d == difatSectors-1 ? END_OF_CHAIN : firstDifat+d+1);
			out.write(sector, 0, 512);
		}
		return out.toByteArray();
	}

	/**
	 * Appends bytes as a chain of 512-byte sectors; returns its first sector.
	 */
	private static int place(List fatList, List sectorData, byte[] bytes)
	{
		// Each placed sector appends one FAT entry, so the list's size is the next unused sector
		// number.
		int first = fatList.size();
		int sectors = (bytes.length+511)/512;
		for (int s = 0; s < sectors; s++)
		{
			byte[] sector = new byte[512];
			System.arraycopy(bytes, s*512, sector, 0, Math.min(512, bytes.length-s*512));
			sectorData.add(sector);
			fatList.add(Integer.valueOf(s == sectors-1 ? END_OF_CHAIN : first+s+1));
		}
		return first;
	}

	private byte[] buildDirectory(byte[][] data, int[] start, int miniStreamStart, int miniStreamSize)
	{
		int count = data.length;
		int entries = count+1;
		// The root is entry 0 and stream i is entry i+1; four 128-byte entries fill a 512-byte
		// sector, so 5 streams make 6 entries and 1024 bytes. Unused entries keep type 0 and all
		// links NO_STREAM.
		byte[] directory = new byte[((entries+3)/4)*512];
		for (int i = 0; i < directory.length/128; i++)
		{
			int base = i*128;
			putInt(directory, base+68, NO_STREAM);
			putInt(directory, base+72, NO_STREAM);
			putInt(directory, base+76, NO_STREAM);
		}
		// entries ordered by name length, then by upper-case name, as the format compares them
		Integer[] order = new Integer[count];
		for (int i = 0; i < count; i++)
			order[i] = Integer.valueOf(i);
		java.util.Arrays.sort(order, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				String x = (String) names.get(((Integer) a).intValue());
				String y = (String) names.get(((Integer) b).intValue());
				if (x.length() != y.length())
					return x.length()-y.length();
				return x.toUpperCase().compareTo(y.toUpperCase());
			}
		});
		// The root entry records where the mini stream starts and its size.
		writeEntry(directory, 0, "Root Entry", 5, miniStreamStart, miniStreamSize);
		for (int i = 0; i < count; i++)
			writeEntry(directory, i+1, (String) names.get(i), 2, start[i], data[i].length);
		// With no streams, linkTree returns NO_STREAM and the root has no child.
		putInt(directory, 76, linkTree(directory, order, 0, count-1));
		return directory;
	}

	/**
	 * Links the sorted entries into a balanced tree; returns the entry at its top.
	 */
	private static int linkTree(byte[] directory, Integer[] order, int low, int high)
	{
		if (low > high)
			return NO_STREAM;
		// Taking the middle of the sorted range as the node keeps the tree balanced: for three
		// entries, the middle one is on top with the others to its left and right.
		int middle = (low+high)/2;
		// Plus one because directory entry 0 is the root.
		int entry = order[middle].intValue()+1;
		putInt(directory, entry*128+68, linkTree(directory, order, low, middle-1));
		putInt(directory, entry*128+72, linkTree(directory, order, middle+1, high));
		return entry;
	}

	private static void writeEntry(byte[] directory, int index, String name, int type, int start, int size)
	{
		int base = index*128;
		// Names are cut to 31 chars so the closing null fits the 64-byte name field; the stored
		// length counts bytes with that null, 10 for "Book".
		int length = Math.min(name.length(), 31);
		for (int i = 0; i < length; i++)
			putShort(directory, base+i*2, name.charAt(i));
		putShort(directory, base+64, (length+1)*2);
		directory[base+66] = (byte) type;
		directory[base+67] = 1; // black
		putInt(directory, base+116, start);
		putInt(directory, base+120, size);
	}

	private static void pad(ByteArrayOutputStream out, int unit)
	{
		while (out.size() % unit != 0)
			out.write(0);
	}

	static void putShort(byte[] b, int offset, int value)
	{
		// Little-endian, low byte first, as getShort and getInt read it.
		b[offset] = (byte) value;
		b[offset+1] = (byte) (value >> 8);
	}

	static void putInt(byte[] b, int offset, int value)
	{
		b[offset] = (byte) value;
		b[offset+1] = (byte) (value >> 8);
		b[offset+2] = (byte) (value >> 16);
		b[offset+3] = (byte) (value >> 24);
	}
}
