/*
 * Parses Escher records into a DrawingGroup and its drawings. Each record has an 8-byte header
 * (version, instance, type, length), and version 15 records are containers that hold child
 * records. Each public entry point sets an input window with setInput, walks records with
 * nextRecord, nests into containers with enterRecord and leaveRecord, and always ends with reset.
 * read must run first to fill the owner with blips, clusters and colors; readObject then builds
 * one SheetDrawing per call, and readInto decodes a single option record. When a read reaches
 * bufferLimit, fillBuffer asks the ShapeReader for more data and shifts all offsets, so they stay
 * relative to bufferStart.
 */
package com.quavivan.drawing;

import com.f1j.imagex.ImageFormat;
import com.f1j.mvc.Model;
import com.quavivan.nio.ByteBuffer;
import com.quavivan.paint.Rect;
import com.quavivan.util.Element2;
import com.quavivan.util.Guid;
import com.quavivan.util.InvalidFileException;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;
import com.quavivan.util.TextBuffer;

/**
 * Reads Escher drawing records (drawing group, drawings, shapes and blips)
 * from a byte buffer. When a record reaches past the end of the buffer, more
 * data is requested from the {@link ShapeReader}.
 */
public class DrawingRecordReader extends Obj implements BlipConstants, Drawable {
    /**
     * Set by read and required by readObject. Blips, clusters, colors and drawings are stored on
     * it, and a reader built from another reader shares it.
     */
    public DrawingGroup owner;
    /**
     * The drawing being built by readShape; createShape and createGroup pass it to every new
     * shape.
     */
    public SheetDrawing currentObject;
    /**
     * The shape whose sub-records readObjects is applying; while it is null, option, data and
     * margin records fail.
     */
    public DrawObject currentShape;
    /**
     * Parent for shapes made by createShape: readPrologue sets it to the root shape, and each
     * group record in readObjects replaces it.
     */
    public ShapeStyle currentGroup;

    byte[] buffer;              // source data buffer
    /**
     * Every offset here except consumed is relative to the current buffer window; fillBuffer
     * shifts them back by the window size on each refill.
     */
    int bufferStart;            // start offset of data in buffer
    int bufferLimit;            // end offset of data currently in buffer
    int bufferPos;              // current read position in buffer
    int recordLimit;            // end of stream or current record.
    int recordInstance;         // Escher record Instance
    int recordVersion;          // Escher record version
    short recordType;           // Escher record Type
    int recordLength;           // Escher record length
    int streamEnd;              // end of the current record
    /**
     * Adding consumed to a relative offset gives its position from the start of input; enterRecord
     * and leaveRecord use this to save limits that survive refills.
     */
    int consumed;               // total bytes refilled from source since setInput
    /**
     * Needed when data runs past bufferLimit, and whenever readShape or readObjects hand records
     * to it; without it, fillBuffer fails.
     */
    ShapeReader source;         // optional, for callbacks
    public Object context;

    /**
     * Create a DrawingRecordReader.
     * @param source callback class used to deserialize objects in the drawing layer. Can be null.
     */
    public DrawingRecordReader(ShapeReader source) {
        this.source = source;
    }

    /**
     * Create a DrawingRecordReader, inheriting properties from existing instance.
     */
    public DrawingRecordReader(DrawingRecordReader other, ShapeReader source) {
        // Only owner is copied, so the new reader can call readObject at once without reading the
        // drawing group again; the buffer and the current drawing and shape start empty.
        this.owner = other.owner;
        this.source = source;
    }

    /**
     * Reads the drawing group container record.
     */
    public void read(DrawingGroup owner, Object source2, byte[] data, int ofs, int len) throws Exception {
        try {
            // A reader fills only one owner. Any failure, this one included, runs the catch below
            // and leaves owner null.
            if (this.owner != null) {
                fail();
            }

            // The last argument becomes bufferLimit, the end offset of the data in the array.
            setInput(source2, data, ofs, len);

            this.owner = owner;

            // The first record must have type 0xF000, which reads as -4096 because types are kept
            // as signed shorts.
            if (!nextRecord() || recordType != -4096)
                fail();
            readFormatRecords();
        }
        catch (Exception ex) {
            // Drops a half-filled owner, so readObject cannot run against it.
            this.owner = null;
            throw ex;
        }
        finally {
            // Drops the buffer and context on every path, so the caller's array is not kept.
            reset();
        }
    }

    /**
     * Reads a drawing container record for the given host.
     * @return the resulting drawing
     */
    public SheetDrawing readObject(Object context, DrawingHost cell, byte[] data, int ofs, int len) throws Exception
    {
        try {
            // read must already have set owner, since drawings and shape options are registered
            // with it.
            if (this.owner == null)
                fail();

            setInput(context, data, ofs, len);

            // The top record must be a container of type -4094; readShape then enters it.
            if (!nextRecord() || this.recordType != -4094)
                fail();

            return readShape(cell);
        }
        catch (Exception e) {
           // A failed read leaves no partly built drawing in currentObject.
           this. currentObject = null;
           throw e;
        }
        finally {
           reset();
        }
    }
    
    /**
     * Reads a single record from the given bytes. When its type is -4085, the rest of its body is
     * decoded as shape options into out; any other type, or empty input, leaves out untouched.
     */
    public void readInto(ShapeProperties out, Object context, byte[] buffer, int ofs, int len) throws Exception {
        try {
            setInput(context, buffer, ofs, len);
            this.recordVersion = 15;

            if (nextRecord()) {
                // Makes this record's end the outer limit, as enterRecord would, but without the
                // version 15 check.
                this.recordLimit = this.streamEnd;
                switch (this.recordType) {
                case -4085:
                    out.readOptions(ByteBuffer.wrap(readRemaining()), this.owner, this.recordInstance);
                    break;
                }
            }
        }
        finally {
            reset();
        }
    }

    /**
     * Starts a new input window: the first record is read at ofs and stop marks the end of loaded
     * data. recordLimit is left open, so at top level the callers read just one record.
     */
    protected void setInput(Object context, byte[] data, int ofs, int stop) throws Exception {
        this.context = context;
        this.buffer = data;
        this.streamEnd = ofs;
        this.bufferPos = ofs;
        this.bufferStart = ofs;
        this.bufferLimit = stop;
        this.recordLimit = Integer.MAX_VALUE;
        this.consumed = 0;
    }

    /**
     * Uses the ShapeReader to read more data into the buffer.
     * The discarded bytes are subtracted from streamEnd and recordLimit
     * and added to consumed.
     */
    protected void fillBuffer() throws Exception {
        // Without a ShapeReader, running past the supplied bytes is a format error.
        if (this.source == null)
            fail();

        // skip is the size of the window being dropped. Example: bufferStart 0, bufferLimit 100,
        // bufferPos 100 and streamEnd 130 give streamEnd 30, bufferPos 0 and consumed 100 after
        // the refill, so remaining() stays 30.
        int skip = this.bufferLimit - this.bufferStart;
        this.streamEnd -= skip;
        this.recordLimit -= skip;
        this.consumed += skip;
        // The new data size comes from source.sizeOf(context), and reading resumes at bufferStart.
        this.bufferLimit = this.source.sizeOf(this.context);
        this.bufferPos = this.bufferStart;
    }

    /**
     * Positions are not cleared here; setInput sets them all again before the next read.
     */
    protected void reset() throws Exception {
        this.buffer = null;
        this.bufferLimit = 0;
        this.context = null;
    }

    /**
     * Seek the next EscherRecord
     * (forward the stream position to the end of current record first).
     *
     * Properties are set accordingly
     *
     * @return true if the next record sub-EscherRecord is found, false if no SubRecord remains in current limit
     */
    boolean nextRecord() throws Exception {
        // Skipping the rest of the current record may take several refills when its end lies
        // beyond the loaded data.
        while (this.streamEnd > this.bufferLimit) {
            fillBuffer();
        }

        this.bufferPos = this.streamEnd;
        // Reaching the enclosing limit exactly means no child records remain.
        if (this.streamEnd == this.recordLimit)
            return false;

        // streamEnd first moves over just the 8-byte header, so the bounds checks in readShort and
        // readInt let the header be read. A header that would cross the enclosing limit fails.
        this.streamEnd += 8;
        if (this.streamEnd > this.recordLimit) {
            fail();
        }

        readHeader();
        // Example: a header at 0 with length 20 leaves bufferPos at 8 and streamEnd at 28, the end
        // of the body.
        this.streamEnd = this.bufferPos + this.recordLength;
        return true;
    }

    /**
     * Reads the EscherRecord header and set corresponding properties.
     */
    final void readHeader() throws Exception {
        // sv1 is sign-extended, so the 0xFFF0 mask keeps only its 16 bits before the shift.
        // Example: 0x001F gives version 15 and instance 1; the instance ranges from 0 to 4095.
        short sv1 = readShort();
        this.recordVersion = sv1 & 0x0F;
        this.recordInstance = (sv1 & 0xFFF0) >>> 4;
        this.recordType = readShort();
        this.recordLength = readInt();
    }

    /**
     * Makes the current record the enclosing one.
     * @return the previous record limit, counted from the start of input
     */
    final int enterRecord() throws Exception {
        // Only version 15 records hold child records.
        if (this.recordVersion != 15)
            fail();

        // The saved limit is made absolute with consumed, so a refill while reading the children
        // does not spoil it.
        int oldRecordLimit = this.recordLimit + this.consumed;

        // The children are bounded by this record's end and start right after its header.
        this.recordLimit = this.streamEnd;
        this.streamEnd = this.bufferPos;
        return oldRecordLimit;
    }

    /**
     * Restores the state saved by enterRecord. Unread children are skipped by loading data until
     * the record's end is in the buffer. The saved absolute limit is then made relative again with
     * the current consumed. Example: saved 500 with consumed 300 gives recordLimit 200.
     */
    final void leaveRecord(int oldRecordLimit) throws Exception {
        while (this.recordLimit > this.bufferLimit)
            fillBuffer();

        this.bufferPos = this.streamEnd = this.recordLimit;
        this.recordLimit = oldRecordLimit - this.consumed;
    }

    /**
     * Reads the blip store entries and adds them to the owner's images.
     */
    void readImage() throws Exception {
        // The store's instance value is passed to ensureSize before any entry is added.
        this.owner.pictures.ensureSize(this.recordInstance);
        int oldRecordLimit = enterRecord();

        while (nextRecord()) {
            switch (this.recordType) {
                // Each -4089 child is one store entry; nextRecord skips children of other types.
                case -4089:
                    byte btWin32 = readByte();
                    // readByte is signed, so values of 128 and above come out negative and fail,
                    // as do indexes past BLIP_FORMATS.
                    if (btWin32 < 0 || btWin32 >= BLIP_FORMATS.length) {
                        fail();
                    }
                    ImageFormat imageFormat = BLIP_FORMATS[btWin32];
                    Guid guid = new Guid();
                    Guid guid2 = new Guid();

                    // The fixed part of the entry is 36 bytes: 1 skipped byte, the 16-byte guid, a
                    // 2-byte tag, size, count, a 4-byte offset, usage, name length and 2 spare
                    // bytes.
                    skip(1);
                    readBytes(guid.bytes, 16);

                    skip(2); // tag

                    int blipSize = readInt();
                    int refCount = readInt();
                    skip(4); // offset in delay stream
                    short usage = readByte();
                    byte nameLength = readByte();
                    skip(2); // usUnused2 placeholder

                    String name = null;
                    // Only a positive nameLength (1 to 127) reads a name. The name is read as
                    // 16-bit chars up to a zero char, not as nameLength chars.
                    if (nameLength > 0) {
                        // zero-terminated blip name
                        TextBuffer txtBlipN = new TextBuffer();
                        char blipTituleChar;
                        while ((blipTituleChar = (char) readShort()) != 0) {
                            txtBlipN.appendChar(blipTituleChar);
                        }
                        name = txtBlipN.toString();
                    }

                    // 255 stays the threshold when no alpha byte is read, as for metafiles and
                    // unknown types.
                    int alphaThreshold = 255;
                    byte[] data;
                    boolean donotCompress = false;
                    if (blipSize > 0)
                    {
                        // deserialize blip data
                        readHeader();
                        // The embedded blip header was read directly, without nextRecord, so
                        // streamEnd still marks the entry's end and remaining() covers the blip
                        // body. The low bit of that header's instance sets donotCompress.
                        donotCompress = (recordInstance & 1) != 0;
                        switch (btWin32)
                        {
                            // For these types a second 16-byte id goes to guid2, and when the low
                            // bit is set another 16 bytes overwrite the guid read earlier.
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                readBytes(guid2.bytes, 16);
                                if (donotCompress)
                                {
                                    readBytes(guid.bytes, 16);
                                }
                                
                                if (!PictureEntry.isMetafile(imageFormat))
                                {
                                    // Masked to 0..255 because readByte is signed.
                                    alphaThreshold = readByte() & 0xFF;
                                }

                            // Whatever is left of the entry becomes the image bytes.
                            data = new byte[remaining()];

                            readBytes(data, remaining());
                                break;

                            // Other types keep the whole blip body as data, with no ids or alpha
                            // byte taken out.
                            default:
                                // Unknown blip type
                            data = new byte[remaining()];

                            readBytes(data, remaining());
                                break;

                        }
                    }
                    else
                    {
                        // An entry with size 0 or less still adds a PictureEntry, with null data
                        // and EMPTY_FORMAT.
                        data = null;
                        donotCompress = false;
                        imageFormat = PictureEntry.EMPTY_FORMAT;
                    }

                    // create the blip from the fields read above
                    PictureEntry blip = new PictureEntry(data, imageFormat, name, usage, refCount, guid, guid2, donotCompress, this.owner.getGroup(), alphaThreshold);
                    // add the blip into images
                    this.owner.pictures.add((Element2) blip);
                    break;
            }
        }

        leaveRecord(oldRecordLimit);
    }

    /**
     * Reads the sub-records of the drawing group container.
     */
    void readFormatRecords() throws Exception {
        // Walks the children of the group container. A -4090 child must be present, and unknown
        // types are skipped.
        int outerLimit = enterRecord();
        boolean hasDgg = false;

        while (nextRecord()) {
            switch (this.recordType) {
                case -4095:
                    // read Bitmap data
                    readImage();
                    break;

                case -4090:
                    hasDgg = true;

                    // The record opens with four ints: the max shape id, the cluster count plus
                    // one, one skipped int and one that is read and discarded.
                    this.owner.maxShapeId = readInt();
                    int clusterCount = readInt() - 1;
                    skip(4);
                    readInt();

                    // Each cluster takes 8 bytes, so the count must fit in what is left of the
                    // record, which also bounds the array sizes. Example: a stored count of 3
                    // gives 2 clusters, which need 16 bytes.
                    if (clusterCount < 0 || clusterCount > remaining() / 8) {
                        fail();
                    }

                    this.owner.clusterDrawingIds = new int[clusterCount];
                    this.owner.clusterDrawings = new SheetDrawing[clusterCount];
                    this.owner.clusterShapeCounts = new int[clusterCount];
                    // The drawings list starts empty; readShape adds to it through addDrawing.
                    this.owner.drawings = new SheetDrawing[0];

                    for (int i = 0; i < clusterCount; ++i) {
                        // drawing id
                        int val = readInt();
                        // maxDrawingId keeps the largest id seen, starting from the owner's
                        // current value.
                        this.owner.maxDrawingId = ObjConst.max(this.owner.maxDrawingId, val);
                        this.owner.clusterDrawingIds[i] = val;
                        this.owner.clusterShapeCounts[i] = readInt();
                    }
                    break;

                case -3814:
                    // The instance is the color count and must fit the owner's existing colors
                    // array, which is not resized.
                    if (this.recordInstance > this.owner.colors.length) {
                        fail();
                    }

                    this.owner.colorCount = this.recordInstance;

                    for (int i = 0; i < this.recordInstance; ++i) {
                        this.owner.colors[i] = readInt();
                    }

                    // Example: 10 colors give colorCursor 2.
                    this.owner.colorCursor = this.owner.colorCount % 8;
                    break;
            }
        }

        if (!hasDgg) {
            fail();
        }

        leaveRecord(outerLimit);
    }

    /**
     * Reads the container entered by readObject. A -4088 record creates the drawing, and -4093
     * records then load its shapes; the read fails if no drawing exists by the end.
     */
    SheetDrawing readShape(DrawingHost cell) throws Exception {
        this.currentObject = null;
        int outerLimit = enterRecord();

        while (nextRecord()) {
            switch (this.recordType) {
                case -4088:
                    this.currentObject = cell.createDrawing(this.owner);
                    // The 4 bytes before the last shape id are skipped.
                    skip(4);
                    this.currentObject.lastShapeId = readInt();
                    // The id divided by 1024, minus one, gives the cluster index. Example:
                    // lastShapeId 2049 gives 2049 >>> 10 = 2 and clusterIndex 1.
                    this.currentObject.clusterIndex = (this.currentObject.lastShapeId >>> 10) - 1;
                    this.owner.addDrawing(this.currentObject, this.recordInstance);
                    // source must be set here, or this call has no target.
                    this.source.attachToCell(cell, this.currentObject);
                    break;

                case -4093:
                    // A shape container before the -4088 record fails.
                    if (this.currentObject == null) {
                        fail();
                    }

                    readShapeRecords(true);
                    break;

                default:
                    break;
            }
        }

        if (this.currentObject == null) {
            fail();
        }

        leaveRecord(outerLimit);
        return this.currentObject;
    }

    /**
     * Reads the first shape container of a cell drawing. It describes the drawing's existing root
     * shape instead of creating a new one.
     */
    void readPrologue() throws Exception {
        if (!nextRecord() || this.recordType != -4092) {
            fail();
        }

        int outerLimit = enterRecord();
        boolean hasGroup = false;
        boolean hasShape = false;

        while (nextRecord()) {
            switch (this.recordType) {
                // Only the presence of the -4087 record matters; its body is skipped.
                case -4087:
                    hasGroup = true;
                    break;

                case -4086:
                    if (hasGroup == false) {
                        fail();
                    }

                    hasShape = true;
                    // The root shape comes from the drawing and becomes the parent of shapes made
                    // later.
                    this.currentGroup = this.currentObject.getRootShape();
                    ((DrawObject) this.currentGroup).serial = readInt();

                    // The low three flag bits must equal 5: bits 1 and 4 set, bit 2 clear.
                    if ((readInt() & 7) != 5) {
                        fail();
                    }
                    break;
            }
        }

        if (!hasShape) {
            fail();
        }

        leaveRecord(outerLimit);
    }

    /**
     * In cell mode the first child must be the root shape prologue. Otherwise a first child must
     * be -4092 and is read as objects with the cell checks. Each later -4092 child becomes one
     * shape or group through readObjects(false).
     */
    void readShapeRecords(boolean isCellDrawing) throws Exception {
        int outerLimit = enterRecord();

        if (isCellDrawing) {
            readPrologue();
        } else if (nextRecord()) {
            if (this.recordType != -4092) {
                fail();
            }

            readObjects(true);
        }

        while (nextRecord()) {
            switch (this.recordType) {
                case -4092:
                    readObjects(false);
                    break;

                default:
                    break;
            }
        }

        leaveRecord(outerLimit);
    }

    /**
     * Read the record type 0xF004 ((int)0xF004 or (short)-4092)
     * <br> Reads the shape sub-records into the drawing layer
     */
    void readObjects(boolean isCellDrawing) throws Exception {
        // Builds one shape from a shape container. A -4086 record creates or checks the shape, and
        // the records after it fill it in. On success the shape is added to its owner, while an
        // early return drops it. finally always restores the outer limit, so the caller continues
        // at the next sibling.
        this.currentShape = null;
        int outerLimit = enterRecord();
        boolean hasGroup = false;

        try
        {
            while (nextRecord())
            {
                int flags;
                switch (this.recordType)
                {
                    default:
                        break;

                    case -4087:
                        // group shape
                        this.currentShape = this.currentGroup = createGroup();
                        int left = readInt();
                        int top = readInt();
                        int right = readInt();
                        int bottom = readInt();
                        this.currentGroup.setBounds(left, top, right, bottom);
                        hasGroup = true;
                        break;

                    case -4086:
                        // In cell mode the shape record describes the group read just before it,
                        // so a group must come first.
                        if (isCellDrawing && !hasGroup)
                        {
                            fail();
                        }

                        if (!isCellDrawing)
                        {
                            // The record instance selects the shape class; a type that createShape
                            // does not know drops the whole container.
                            if ((this.currentShape = createShape(this.recordInstance)) == null)
                            {
                                return;
                            }
                        }

                        this.currentShape.serial = readInt();
                        flags = readInt();

                        // Flag 4 must be clear. Flag 1 must be set exactly in cell mode, and flag
                        // 2 exactly when the shape cannot be deleted; each XOR is true when its
                        // two sides differ.
                        if ((flags & 4) != 0)
                        {
                            fail();
                        }

                        if ((flags & 1) != 0 ^ isCellDrawing)
                        {
                            fail();
                        }

                        if ((flags & 2) != 0 ^ !this.currentShape.canDelete())
                        {
                            fail();
                        }

                        // Flag 8 drops the shape and the rest of its container.
                        if ((flags & 8) != 0)
                        {
                            this.currentShape = null;
                            return;
                        }
                        
                        this.currentShape.flippedH = (flags & 64) != 0;
                        this.currentShape.flippedV = (flags & 128) != 0;

                        if ((flags & '\u0500') != 0)
                        {
                            this.currentShape = null;
                            return;
                        }
                        break;

                    case -4085:
                        // Records that fill in a shape need a -4086 record before them; the types
                        // below repeat this check.
                        if (this.currentShape == null)
                        {
                            fail();
                        }

                        // The rest of the record is copied out. bufferPos need not move, because
                        // nextRecord jumps to streamEnd.
                        ByteBuffer reader = ByteBuffer.wrap(readRemaining());
                        this.currentShape.readOptions(reader, this.owner, this.recordInstance);
                        break;

                    case -4083:
                        if (this.currentShape == null)
                        {
                            fail();
                        }

                        // When the whole body is already loaded, it is handed over as a slice of
                        // buffer without copying; otherwise readRemaining gathers it across
                        // refills.
                        if (this.streamEnd <= this.bufferLimit)
                        {
                            this.source.readShapeData(this.context, this.currentShape, this.buffer, this.bufferPos, this.streamEnd - this.bufferPos);
                        }
                        else
                        {
                            byte[] buf = readRemaining();
                            this.source.readShapeData(this.context, this.currentShape, buf, 0, buf.length);
                        }
                        break;

                    case -4081:
                        if (this.currentShape == null)
                        {
                            fail();
                        }

                        left = readInt();
                        top = readInt();
                        right = readInt();
                        bottom = readInt();
                        // The four ints are the left, top, right and bottom margins.
                        this.currentShape.replaceMargins(new Rect(left, top, right, bottom));
                        break;

                    case -4080:
                        if (this.currentShape == null)
                        {
                            fail();
                        }

                        if (this.streamEnd <= this.bufferLimit)
                        {
                            // Same slice-or-copy choice as above; the value readObject returns is
                            // stored on the shape.
                            this.currentShape.storeAttributes(this.source.readObject(this.context, this.buffer, this.bufferPos, this.streamEnd - this.bufferPos));
                        }
                        else
                        {
                            byte[] buf = readRemaining();
                            this.currentShape.storeAttributes(this.source.readObject(this.context, buf, 0, buf.length));
                        }
                        break;

                    case -4079:
                        if (this.currentShape == null)
                        {
                            fail();
                        }

                        if (this.streamEnd <= this.bufferLimit)
                        {
                            // readShape may return a different shape, which then replaces the
                            // current one.
                            this.currentShape = this.source.readShape(this.context, this.currentShape, this.buffer, this.bufferPos, this.streamEnd - this.bufferPos);
                        }
                        else
                        {
                            byte[] buf = readRemaining();
                            this.currentShape = this.source.readShape(this.context, this.currentShape, buf, 0, buf.length);
                        }

                        // The shape is kept unless it is null or a HostControlShape with no model.
                        // The type 201 shape from createShape always reports a null model, so it
                        // survives only if readShape returns another object.
                        if (this.currentShape != null && !(this.currentShape instanceof HostControlShape && ((HostControlShape) this.currentShape).getModel() == null))
                        {
                            break;
                        }

                        this.currentShape = null;
                        return;
                }
            } 

            // Runs only when the container ends without an early return; the shape joins its
            // drawing through its owner.
            this.currentShape.getOwner().addShape(this.currentShape, false);
        }
        finally
        {
            leaveRecord(outerLimit);
        }
    }

    final int remaining()
    {
        // Bytes left in the current record. fillBuffer shifts both offsets by the same amount, so
        // a refill does not change the result.
        return (this.streamEnd - this.bufferPos);
    }

    final void readBytes(byte[] buf, int bufOfs) throws Exception {
        // bufOfs is the number of bytes to copy into buf from index 0, and the record must hold
        // them all. Example: 16 wanted with 10 loaded copies 10, refills, then copies 6.
        if ((this.streamEnd - this.bufferPos) < bufOfs) {
            fail();
        }

        int ofs = 0;

        while ((this.bufferLimit - this.bufferPos) < bufOfs) {
            int len = this.bufferLimit - this.bufferPos;
            System.arraycopy(this.buffer, this.bufferPos, buf, ofs, len);
            ofs += len;
            this.bufferPos += len;
            bufOfs -= len;
            fillBuffer();
        }

        System.arraycopy(this.buffer, this.bufferPos, buf, ofs, bufOfs);
        this.bufferPos += bufOfs;
    }

    final int readUnsigned(int len) throws Exception {
        // Reads len bytes little-endian, one at a time, refilling when the buffer ends; the
        // callers check the record bounds. Example: bytes 0x34 0x12 give 0x1234.
        int num = 0;
        for (int i = 0; i < len; ++i) {
            if (this.bufferPos == this.bufferLimit) {
                fillBuffer();
            }

            num |= (this.buffer[this.bufferPos++] & 0xFF) << i * 8;
        }

        return num;
    }

    /**
     * Read one byte
     */
    final byte readByte() throws Exception {
        // Each reader first checks that the record has room. It then decodes straight from buffer
        // when enough bytes are loaded, or through readUnsigned across a refill.
        if ((this.streamEnd - this.bufferPos) < 1)
            fail();

        return (this.bufferLimit - this.bufferPos < 1) ? (byte)readUnsigned(1) : (byte)(this.buffer[this.bufferPos++] & 255);
    }

    /**
     * Read the following int (4 bytes)
     */
    final int readInt() throws Exception {
        if ((this.streamEnd - this.bufferPos) < 4)
            fail();

        // Little-endian: the first byte is the lowest.
        return (this.bufferLimit - this.bufferPos < 4) ? readUnsigned(4) : this.buffer[this.bufferPos++] & 255 | (this.buffer[this.bufferPos++] & 255) << 8 | (this.buffer[this.bufferPos++] & 255) << 16 | (this.buffer[this.bufferPos++] & 255) << 24;
    }

    /**
     * Read the following short (2 bytes)
     */
    final short readShort() throws Exception {
        if ((this.streamEnd - this.bufferPos) < 2)
            fail();

        // The cast to short sign-extends, so 0xFFFF becomes -1.
        return (this.bufferLimit - this.bufferPos < 2) ? (short)readUnsigned(2) : (short)(this.buffer[this.bufferPos++] & 255 | (this.buffer[this.bufferPos++] & 255) << 8);
    }

    /**
     * Seek forward stream position
     */
    final void skip(int offset) throws Exception {
        // Moves past bytes without reading them, and an overshoot past the loaded data carries
        // into the next window. Example: bufferLimit 100, bufferPos 98 and offset 4 leave 2 over,
        // so reading resumes at bufferStart plus 2.
        if ((this.streamEnd - this.bufferPos) < offset) {
            fail();
        }

        this.bufferPos += offset;

        while (this.bufferPos > this.bufferLimit) {
            int over = this.bufferPos - this.bufferLimit;
            fillBuffer();
            this.bufferPos += over;
        }
    }

    /**
     * Starting from bufferPos, reads to streamEnd
     * @return the remaining bytes from buffer, in a length of streamEnd-bufferPos
     */
    final byte[] readRemaining() throws Exception {
        // Copies from bufferPos to the record end, refilling as needed. The final copy leaves
        // bufferPos where it was, and nextRecord then jumps to streamEnd.
        byte[] buf = new byte[this.streamEnd - this.bufferPos];
        int off = 0;

        while (this.streamEnd > this.bufferLimit) {
            System.arraycopy(this.buffer, this.bufferPos, buf, off, this.bufferLimit - this.bufferPos);
            off += this.bufferLimit - this.bufferPos;
            this.bufferPos = this.bufferLimit;
            fillBuffer();
        }

        System.arraycopy(this.buffer, this.bufferPos, buf, off, this.streamEnd - this.bufferPos);
        return buf;
    }

    /**
     * Throw an InvalidFileException
     */
    static final void fail() throws Exception {
        // Always throws, so code after a fail() call never runs on that path.
        throw new InvalidFileException();
    }

    /**
     * Creates a shape for the given shape type.
     * @param type shape type
     * @return the new shape, or null if the type is not supported
     */
    protected DrawObject createShape(int type) throws Exception {
        // The type is the shape record's instance. Types other than 0, 1, 3, 20, 75, 201 and 202
        // give null, and readObjects then drops the shape.
        switch (type) {
            case 0:
            return new SimpleShape(this.currentObject, this.currentGroup, Drawable.AUTO_POLYGON);

            case 1:
            return new SimpleShape(this.currentObject, this.currentGroup, (short)0);

            case 3:
            return new SimpleShape(this.currentObject, this.currentGroup, (short)1);

            case 20:
            return new SimpleShape(this.currentObject, this.currentGroup, (short)2);

            case 75:
            return new PictureShape(this.currentObject, this.currentGroup);

            case 201:
            // This shape reports a null model, so readObjects drops it unless readShape replaces
            // it.
            return new HostControlShape(this.currentObject, this.currentGroup) {
                public Model getModel() {
                    return null;
                }
            };

            case 202:
            return new SimpleShape(this.currentObject, this.currentGroup, (short)3);
        }

        return null;
    }

    /**
     * Creates a group shape.
     */
    protected ShapeStyle createGroup() throws Exception
    {
        // A group record must have instance 0.
        if (this.recordInstance != 0)
        {
            fail();
        }

        // The new group's parent is the current group, so nested groups chain.
        return new ShapeStyle(this.currentObject, this.currentGroup);
    }
}
