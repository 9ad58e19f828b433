package com.quavivan.drawing;

import com.f1j.imagex.ImageFormat;
import com.f1j.imagex.ImageFormats;
import com.quavivan.nio.ByteBuffer;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Group;
import com.quavivan.util.Guid;
import com.quavivan.util.Obj;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

/**
 * One entry of the picture store (a BSE record and its blip): the picture data and format, its
 * name and ids, and how many shapes use it.
 */
public class PictureEntry extends Obj implements BlipConstants {
	/**
	 * The format of an entry that holds no data.
	 */
	public static final ImageFormat EMPTY_FORMAT = new ImageFormat();

	// Blip record instances per blip type; an odd instance carries a second uid.
	private static final short[] INSTANCES = { 0, 0, 0x3D4, 0x216, 0x542, 0x46A, 0x6E0, 0x7A8 };

	/**
	 * Null when the entry holds no data; hasData reports this, and getBitmap and measure then do
	 * nothing.
	 */
	private byte[] data;
	private ImageFormat format;
	private String name;
	public short usage;
	public int refCount;
	private Guid uid;
	private Guid blipUid;
	private boolean twoUids;
	private Group group;
	private int tag;
	private transient ShapeBitmap bitmap;
	private transient StyleRecord record;
	/**
	 * -1 means not measured yet. measure sets both to 0 first, so a picture that cannot be read is
	 * not measured again.
	 */
	private int width = -1;
	private int height = -1;

	public PictureEntry() {
	}

	public PictureEntry(byte[] data, ImageFormat format, String name, short usage, int refCount, Guid uid, Guid blipUid,
			boolean twoUids, Group group, int tag) {
		this.data = data;
		this.format = format;
		this.name = name;
		this.usage = usage;
		this.refCount = refCount;
		this.uid = uid;
		this.blipUid = blipUid;
		this.twoUids = twoUids;
		this.group = group;
		this.tag = tag;
	}

	/**
	 * The blip type of a format, or -1 when the store cannot keep it.
	 */
	public static int typeOf(ImageFormat format) {
		if (format == null)
			return -1;
		// The search starts at 2, so blip types 0 and 1 are never returned.
		for (int i = 2; i < BLIP_FORMATS.length; i++) {
			if (BLIP_FORMATS[i] == format)
				return i;
		}
		return -1;
	}

	public static boolean isMetafile(ImageFormat format) {
		return format == EMF || format == WMF || format == PICT;
	}

	public String getName() {
		return name;
	}

	public int getPictureType() {
		int type = typeOf(format);
		// A null or unknown format reports type 0.
		return type < 0 ? 0 : type;
	}

	public ImageFormat getFormat() {
		return format;
	}

	public Guid getUid() {
		return uid;
	}

	public boolean hasData() {
		return data != null;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Record type of the blip of the given blip type (0xF018 plus the type).
	 */
	public short getRecordType(int type) {
		// For example, type 5 gives 0xF01D.
		return (short) (0xF018 + type);
	}

	public short getRecordInstance(int type) {
		// The type must index INSTANCES (0 to 7). With two uids, type 5 gives 0x46A | 1 = 0x46B.
		return (short) (INSTANCES[type] | (twoUids ? 1 : 0));
	}

	/**
	 * Writes the blip record body: the uids, for bitmaps the tag byte, then the data.
	 */
	public void writeData(int type, ByteBuffer buffer) {
		// The blip uid always comes first. The second uid follows only when the instance is odd,
		// so this order must match getRecordInstance.
		buffer.put(blipUid.bytes);
		if (twoUids)
			buffer.put(uid.bytes);
		// Metafiles carry no tag byte.
		if (!isMetafile(format))
			buffer.put((byte) tag);
		buffer.put(data);
	}

	/**
	 * The decoded picture, made once by the toolkit.
	 */
	public ShapeBitmap getBitmap(Toolkit2 toolkit) {
		// Metafiles are never decoded. If the toolkit returns null, it is asked again on the next
		// call.
		if (bitmap == null && data != null && !isMetafile(format))
			bitmap = toolkit.createBitmap(data, format);
		return bitmap;
	}

	/**
	 * The picture as a fill texture.
	 */
	public StyleRecord getRecord() {
		if (record == null)
			record = new StyleRecord(0, data, uid, tag);
		return record;
	}

	private void measure() {
		width = height = 0;
		if (data == null || isMetafile(format))
			return;
		try {
			BufferedImage image = javax.imageio.ImageIO.read(new ByteArrayInputStream(data));
			if (image != null) {
				width = image.getWidth();
				height = image.getHeight();
			}
		} catch (java.io.IOException e) {
			// An unreadable picture has no natural size.
		}
	}

	/**
	 * Natural width in drawing units, at 96 pixels to the inch (9525 units a pixel).
	 */
	public int getWidthUnits() {
		if (width < 0)
			measure();
		// Example: 200 pixels give 200 * 9525 = 1,905,000 units. Metafiles and unreadable data
		// give 0.
		return width * 9525;
	}

	public int getHeightUnits() {
		if (height < 0)
			measure();
		return height * 9525;
	}

	public void copy(Copyable source, CopyInfo info) {
		PictureEntry from = (PictureEntry) source;
		data = from.data;
		format = from.format;
		name = from.name;
		usage = from.usage;
		refCount = from.refCount;
		uid = from.uid;
		blipUid = from.blipUid;
		twoUids = from.twoUids;
		group = from.group;
		tag = from.tag;
		// The cached size is copied, but the bitmap and record are not, so they are rebuilt on
		// demand. The data array is shared, not copied.
		width = from.width;
		height = from.height;
	}
}
