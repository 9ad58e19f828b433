package com.f1j.ss.pivot;

import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.ReadErrors;
import com.f1j.spreadsheet.RecordMarker;
import com.f1j.spreadsheet.RecordReader;
import com.quavivan.util.InvalidFileException;
import com.quavivan.util.Obj;

import java.io.IOException;

/**
 * Reads pivot table fields and their items from a record stream.
 */
public class PivotRecordParser extends Obj implements RecordMarker, PivotRecords {

  /** The record reader. */
  private RecordReader reader;

  /** The record type. */
  private short recordType;

  /** The pivot cache. */
  private PivotCache cache;

  /** The pivot range that fields are created for. */
  private PivotRange2 formats;

  /** Stores the PivotField which we are currently reading. */
  private PivotFieldArea currentField;

  /** Stores the PivotItem which we are currently reading. */
  private PivotAreaItem currentItem;

  /** Stores the last record count read with PivotRecordParser.readPivotField. */
  private int recordCount;

  /** Stores the last item count read with PivotRecordParser.readPivotItem. */
  private int itemCount;

  /**
   * Constructs a record parser without a reader. PivotRecordParser.setReader
   * must be called before reading.
   */
  public PivotRecordParser() {
    super();
  }

  /**
   * Constructs a record parser that reads from the given reader.
   * 
   * @param reader the reader.
   */
  public PivotRecordParser(BiffSheetReader reader) {

    this.reader = reader;
  }

  /**
   * Gets the reader.
   * 
   * @return the reader.
   */
  protected final RecordReader getReader() {

    return this.reader;
  }

  /**
   * Gets the record type.
   * 
   * @return the record type.
   */
  protected final short getRecordType() {

    return this.recordType;
  }

  /**
   * Gets the pivot cache.
   * 
   * @return the pivot cache.
   */
  protected final PivotCache getCache() {

    return this.cache;
  }

  /**
   * Gets the pivot range.
   * 
   * @return the pivot range.
   */
  protected final PivotRange2 getFormats() {

    return this.formats;
  }

  /**
   * Sets the reader.
   * 
   * @param reader the reader.
   */
  protected void setReader(RecordReader reader) {

    this.reader = reader;
  }

  /**
   * Sets the record type.
   * 
   * @param recordType the record type.
   */
  protected void setRecordType(short recordType) {

    this.recordType = recordType;
  }

  /**
   * Sets the pivot cache.
   * 
   * @param cache the pivot cache.
   */
  protected void setCache(PivotCache cache) {

    this.cache = cache;
  }

  /**
   * Sets the pivot range.
   * 
   * @param formats the pivot range.
   */
  protected void setFormats(PivotRange2 formats) {

    this.formats = formats;
  }

  /**
   * Moves to the next record and ensures that it is of the expected type.
   * 
   * @param id the expected record number.
   * @throws InvalidFileException if the input is invalid.
   * @throws IOException if reading fails.
   */
  protected void expectRecord(int id) throws InvalidFileException, IOException {

    this.getReader().nextRecord();
    if (this.getReader().getRecordType() != id) {
      ReadErrors.throwInvalidFile();
    }
  }

  /**
   * Reads a pivot table field followed by its item records.
   * 
   * @return the field, or null if the record type is -1.
   * @throws InvalidFileException if the input is invalid.
   * @throws IOException if reading fails.
   */
  protected PivotFieldArea readPivotField() throws InvalidFileException,
      IOException {

    // Reset before validation so that a failed or empty read never leaves a field or item from the
    // previous call visible to readPivotItem, readItems or complete.
    this.currentField = null;
    this.currentItem = null;
    // Only record types 14, 22 and -1 are accepted here; -1 marks the end of fields and yields
    // null without consuming any bytes.
    if (this.recordType != 14 && this.recordType != 22 && this.recordType != -1) {
      ReadErrors.throwInvalidFile();
    }
    if (this.recordType == -1) {
      return null;
    }
    // The first byte is skipped; the second is the field's source index.
    this.getReader().readByte();
    int index = this.getReader().readByte();
    // A signed byte below -2 is taken as unsigned, so -1 and -2 keep their signed meaning while,
    // for example, -2 stays -2 but -3 becomes 253 and -1 never reaches 255.
    if (index < -2) {
      index = (index & 0xFF);
    }
    int typeAndFlags = this.getReader().readUShort();
    int helpContextFlagsOwner = this.getReader().readUShort();
    // The count of item records that must follow; readPivotItem rejects any item beyond it.
    this.recordCount = this.getReader().readUShort();
    // Bits 4-7 hold the field type, the higher bits hold the display flags.
    short type = (short) ((typeAndFlags & 0x00F0) >> 4);
    boolean fmla = (typeAndFlags & 0x0100) != 0;
    boolean autoSort = (typeAndFlags & 0x0200) != 0;
    boolean autoShow = (typeAndFlags & 0x0400) != 0;
    boolean descending = (typeAndFlags & 0x0800) != 0;
    boolean compact = (typeAndFlags & 0x1000) != 0;
    boolean outline = (typeAndFlags & 0x4000) != 0;
    boolean labelled = (helpContextFlagsOwner & 0x0002) != 0;
    // A type outside 1 to 6 leaves currentField null, so the setAutoSort call below throws a
    // NullPointerException rather than an InvalidFileException.
    switch (type) {
      case 1:
        if (outline) {
          this.currentField = PivotFieldArea.createCacheFieldArea(this.cache,
              fmla, outline);
          this.currentField.setSourceIndex(index);
        }
        else {
          this.currentField = PivotFieldArea.createFieldArea(this.formats, fmla,
              false, outline);
        }
        break;
      case 2:
        this.currentField = PivotFieldArea.createDataArea(this.formats, fmla);
        break;
      case 3:
        this.currentField = PivotFieldArea.createColumnArea(this.formats);
        break;
      case 4:
        this.currentField = PivotFieldArea.createRowArea(this.formats, fmla);
        break;
      case 5:
        // Index -2 selects the data field rather than an indexed field; it keeps its signed form.
        AbstractPivotField dataField = (index == -2) ? this.formats.getDataField() : this.formats.getField(index);
        this.currentField = PivotFieldArea.createPageArea(this.formats, dataField);
        break;
      case 6:
        this.currentField = PivotFieldArea.createHiddenArea(this.formats, fmla);
        break;
    }
    // Apply the display flags.
    this.currentField.setAutoSort(autoSort);
    this.currentField.setAutoShow(autoShow);
    this.currentField.setDescending(descending);
    this.currentField.setCompact(compact);
    this.currentField.setLabelled(labelled);
    // These four extra bytes are present only when the fmla bit is set; reading them otherwise
    // would shift every later value.
    if (fmla) {
      this.currentField.setAutoSortItem(this.getReader().readByte());
      this.currentField.setAutoShowItem(this.getReader().readByte());
      this.currentField.setAutoShowCount(this.getReader().readByte());
      this.currentField.setAutoShowField(this.getReader().readByte());
    }
    // Read each pivot item in this field
    for (int i = 0; i < this.recordCount; i++) {
      // Each item must be introduced by a record of id 242, in order, before the next field
      // starts.
      this.expectRecord(242);
      this.readPivotItem();
    }
    if (outline) {
      // Outline fields end with a record of id 259 that carries the source index.
      this.expectRecord(259);
      this.complete();
    }
    return this.currentField;
  }

  /**
   * Reads a pivot item of the current field and, if present, its item
   * values.
   * 
   * @throws InvalidFileException if the input is invalid.
   * @throws IOException if reading fails.
   */
  private void readPivotItem() throws InvalidFileException,
      IOException {

    // Guards against items arriving with no open field or more items than the field declared.
    if (this.currentField == null || this.currentField.getItemCount() >= this.recordCount) {
      ReadErrors.throwInvalidFile();
    }
    this.getReader().readUShort(); // unused
    int flags = this.getReader().readUShort();
    int subtotalIndex = this.getReader().readUShort();
    this.itemCount = this.getReader().readUShort();
    boolean dataItem = (flags & 0x0400) != 0;
    // The low ten bits hold a signed index.
    int itemIndexCode = (flags & 0x03FF);
    itemIndexCode = RecordReader.signExtend(itemIndexCode, 10);
    // Cache-based fields hold no source field; their code is stored as a cache index instead.
    AbstractPivotField field = (this.currentField.isCacheBased() ? null
        : (itemIndexCode == -2) ? this.formats.getDataField() : this.formats.getField(itemIndexCode));
    this.currentItem = new PivotAreaItem(this.currentField, field, dataItem);
    if (this.currentField.isCacheBased()) {
      this.currentItem.setCacheIndex(itemIndexCode);
    }
    // The item is added before its values are read, so getItemCount already includes it on the
    // next check.
    this.currentField.addItem(this.currentItem);
    this.currentItem.setSubtotalIndex(subtotalIndex);

    // The value record is optional; without it the item must declare zero values.
    if (this.getReader().peekRecordType() == 245) {
      this.expectRecord(245);
      this.readItems();
    }
    else if (this.itemCount > 0) {
      ReadErrors.throwInvalidFile();
    }
  }

  /**
   * Reads the values of the current item.
   */
  private void readItems() throws InvalidFileException,
      IOException {

    if (this.currentItem == null) {
      ReadErrors.throwInvalidFile();
    }
    // Cache-based items store raw word indexes; others resolve each short code to a value of the
    // source field.
    if (this.currentField.isCacheBased()) {
      this.currentItem.setIndexCapacity(this.itemCount);
      for (int j = 0; j < this.itemCount; j++) {
        int next = this.getReader().readUShort();
        this.currentItem.addIndex(next);
      }
    }
    else {
      this.currentItem.setValueCapacity(this.itemCount);
      AbstractPivotField field = this.currentItem.getSourceField(this.formats);
      for (int j = 0; j < this.itemCount; j++) {
        short code = this.getReader().readShort();
        CacheValue value = field.getValue(code);
        this.currentItem.addValue(value);
      }
    }
    // Cleared so that a stray value record cannot attach values to an item that is already
    // complete.
    this.currentItem = null; // clear reference
  }

  /**
   * Completes the current field by reading its source index.
   * 
   * @throws InvalidFileException if the input is invalid.
   * @throws IOException if reading fails.
   */
  private void complete() throws InvalidFileException,
      IOException {

    if (this.currentField == null) {
      ReadErrors.throwInvalidFile();
    }
    // Two bytes precede the 32-bit source index, which replaces any index set when the field was
    // created.
    this.getReader().skip(2);
    // The cast to int wraps values above Integer.MAX_VALUE to negative numbers.
    int gid = (int) this.getReader().readUInt();
    this.currentField.setSourceIndex(gid);
  }
}
