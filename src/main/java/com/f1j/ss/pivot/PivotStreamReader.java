/*
 * Reads the pivot-table records of a workbook stream into pivot caches and PivotRange2 tables;
 * visit dispatches each record id to one reader method. The readers share a state machine kept in
 * the record type: 0 at start, 1 to 3 for a cache header and its data source, 4 after a table
 * record, 5 while fields and items arrive, 6 and 7 for axis lists and lines, and 14 after the
 * table style. Each reader checks which states it may follow and reports an invalid file
 * otherwise. In state -1 a skipped cache or table is ignored. complete finishes the caches and
 * every table collected.
 */
package com.f1j.ss.pivot;

import com.f1j.data.SheetVisitor;
import com.f1j.io.RecordListener;
import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.ReadErrors;
import com.f1j.spreadsheet.RecordMarker;
import com.f1j.spreadsheet.Refreshable;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.Array;
import com.quavivan.util.BitIterator;
import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidFileException;
import com.quavivan.util.TextBuffer;

import java.io.IOException;
import java.util.Iterator;

public class PivotStreamReader extends PivotRecordParser
        implements SheetVisitor, RecordMarker, RecordListener, PivotRecordHandler {
    private final BookImpl book;
    /**
     * Format version given by the caller; visit handles no records at all when it is below 8.
     */
    private final int version;

    /**
     * Every PivotRange2 created by readTableRecord, in read order, so that complete can finish
     * each one.
     */
    private final Array tables;

    /**
     * Field created by the latest field record; the item and settings records that follow it apply
     * to this field.
     */
    private PivotCell currentField2;
    /**
     * Index of the latest field within the current table. Each table record resets it to -1 and
     * each field record raises it, so the first field is 0.
     */
    private int fieldIndex;

    /**
     * Counts read from the table record. They size the axis lists and tell readFieldItems,
     * readDataFieldRecords and readFormulaRecords how many entries to read.
     */
    private int rowFieldCount;
    private int colFieldCount;
    private int dataFieldCount;
    private int pageFieldCount;
    private int rowItemCount;
    private int colItemCount;

    /**
     * Read by readTableStyle; readSelectionRecord rejects any further selection once the table
     * holds this many.
     */
    private int fieldTotal;

    /**
     * Selection built by the latest selection record and tied to its area.
     */
    private PivotSelection currentTable;

    protected BiffSheetReader getSheetReader() {
        return (BiffSheetReader) getReader();
    }

    protected BookImpl getBook() {
        return book;
    }

    /**
     * PivotStreamReader class constructor.
     *
     * @param bookImpl BookImpl object
     * @param biffsheetreader BiffSheetReader object
     * @param version version int
     */
    public PivotStreamReader(BookImpl bookImpl, BiffSheetReader biffsheetreader, int version) {
        super(biffsheetreader);
        // Starts in state 0 with no cache; 0 is one of the states in which a view header is
        // accepted, along with 3 and -1.
        setRecordType((short) 0);
        book = bookImpl;
        this.version = version;
        tables = new Array(PivotRange2.class);
        setCache((PivotCache) null);
    }

    /**
     * Returns true when the record was consumed here. Ids 81, 82, 227 and 437 are read only inside
     * readViewHeader. When met on their own, like unknown ids, they return false and are left to
     * the caller.
     */
    public boolean visit(int recordId, SheetImpl sheetImpl) throws Exception {
    	if (version < 8)
    		return false;
        
    	boolean rv = true;
    	switch (recordId) {
        case 213:
            readViewHeader();
            break;

        case 81:
        case 82:
        case 227:
        case 437:
            rv = false;
            break;

        case 176:
            readTableRecord(sheetImpl);
            break;
        case 177:
            readFieldRecord();
            break;
        case 178:
            readFieldFlags();
            break;
        case 180:
            readFieldItems();
            break;
        case 181:
            readFormulaRecords();
            break;
        case 182:
            readDataFieldRecords(sheetImpl);
            break;
        case 197:
            readDataField();
            break;
        case 240:
            readPivotField();
            break;
        case 241:
            readTableStyle(sheetImpl);
            break;
        case 247:
        	skipRecord();
        	break;
        case 251:
            readSelectionRecord();
            break;
        case 256:
            readFieldSettings();
            break;
        case 2064:
            readPivotFilter();
            break;
        case 2148:
            readDataFieldItem();
            break;
        default:
            rv = false;
        }

        return rv;

    }

    /**
     * Finishes loading the pivot caches and tables once all records are read.
     */
    public void complete() throws F1Exception {
        // Nothing is finished when the book holds no pivot group. The group's load is completed
        // before any table finishes loading.
        if (!book.hasPivotGroup()) {
            return;
        }
        book.getPivotGroupImpl().completeLoad();

        for (Iterator it = tables.iterator(); it.hasNext();) {
            ((PivotRange2) it.next()).finishLoading();
        }
    }

    /**
     * Reads the view header record plus the cache records that follow it.
     */
    private void readViewHeader() throws Exception {
        // A header may start the stream, follow a data source (state 3) or follow a skipped part
        // (-1); any other state is an invalid file.
        if (getRecordType() != 0 && getRecordType() != 3 && getRecordType() != ~0)
            ReadErrors.throwInvalidFile();
        setRecordType((short) 1);

        // The new cache joins the group before registration, and the registrar is closed even if
        // registration throws.
        setCache(new PivotCache(book));
        short vcount = getReader().readShort();
        book.getPivotGroupImpl().add(getCache());

        CacheRegistrar reg = new CacheRegistrar(this, vcount);
        try {
            reg.register(getCache());
        } finally {
            reg.close();
        }

        expectRecord(227);
        readViewBegin();
        // The next record picks the data source. For 208 and 220, the records that follow are
        // consumed, the cache is dropped and the state becomes -1; 220 also removes the cache from
        // the group. For 63448, source type 3 is set first so that readDataSourceRecord(3) reads
        // it.
        switch (getReader().peekRecordType()) {
        case 81:
            expectRecord(81);
            readDataSourceRecord(0);
            break;

        case 82:
            expectRecord(82);
            readDataSourceRecord(0);
            break;

        case 208:
            expectRecord(208);
            while (getReader().peekRecordType() == 81)
                expectRecord(81);
            setCache((PivotCache) null);
            setRecordType((short) -1);
            break;

        case 220:
            expectRecord(220);
            while (getReader().peekRecordType() == 205)
                expectRecord(205);
            book.getPivotGroupImpl().remove(getCache());
            setCache((PivotCache) null);
            setRecordType((short) -1);
            break;

        case 437:
            expectRecord(437);
            readDataSourceRecord(0);
            break;

        case 63448:
            expectRecord(63448);
            getCache().setSourceType(3);
            readDataSourceRecord(3);
            break;
        default:
            ReadErrors.throwInvalidFile();
        }

    }

    /**
     * Reads the data source when the cache expects source type {@code i}.
     */
    private boolean readDataSourceRecord(int i) throws Exception {
        // Reads nothing and returns false unless the cache's source type equals i; on a match the
        // state becomes 3. Type 3 builds an F1DataSource from two strings, and any other type
        // reads an external reference.
        if (getCache().getSourceType() == i) {
            setRecordType((short) 3);
            Refreshable r = null;

            if (i == 3) {
                String appName = getReader().readString();
                String dataName = getReader().readString();
                r = F1DataSource.create(getBook(), getCache(), appName, dataName);
            } else {
            	r = getSheetReader().getReader2().readExternRef(getSheetReader(), true);
            }

            getCache().setDataSource(r);

            return true;
        }

        return false;
    }

    /**
     * Starts the view definition; the count field is read and discarded.
     */
    private void readViewBegin() throws InvalidFileException, IOException {
        // Valid only right after the header (state 1); moves the state to 2.
        if (getRecordType() != 1)
            ReadErrors.throwInvalidFile();
        setRecordType((short) 2);

        getReader().readShort();
    }

    /**
     * Reads the table definition record.
     */
    private void readTableRecord(SheetImpl sheetImpl)
            throws InvalidFileException, IOException {
        int startRow, endRow;
        int startCol, endCol;
        int rowPage;
        int rowBase, colBase;
        int cacheIndex;
        short listRef = -1, resRef = -1;
        int flags;

        startRow = getReader().readRow();
        endRow = getReader().readRow();
        startCol = getReader().readCol();
        endCol = getReader().readCol();
        rowPage = getReader().readRow();
        // A page row or base row below startRow is raised by 0x10000000. Example: startRow 10 and
        // a stored row of 4 give 4 + 0x10000000.
        if (rowPage < startRow)
            rowPage += 0x10000000;
        rowBase = getReader().readRow();
        if (rowBase < startRow)
            rowBase += 0x10000000;
        colBase = getReader().readCol();
        cacheIndex = getReader().readUShort();

        // If no cache is found at the read index, the state becomes -1 and the table is dropped.
        // Every field, item and style record of this table is then ignored until the next header
        // or table record.
        setCache(book.getPivotGroupImpl().get(cacheIndex));
        if (getCache() == null) {
            setRecordType((short) -1);
            setFormats((PivotRange2) null);
            return;
        }
        setRecordType((short) 4);

        setFormats(new PivotRange2(book, sheetImpl, getCache()));
        // Kept in tables so that complete can finish the table later.
        tables.add(getFormats());

        getFormats().reset();
        getFormats().setRange(startRow, startCol, endRow, endCol);
        getFormats().setRowPage(rowPage);
        getFormats().setRowBase(rowBase);
        getFormats().setColBase(colBase);

        getReader().skip(2);
        // A stored value of 1 selects data axis 1; any other value selects 2. The reads here must
        // keep their order and skipped words, because each read advances the record.
        getFormats().setDataAxis((getReader().readUShort() == 1) ? (short) 1 : (short) 2);
        getFormats().setDataHeader(getReader().readShort());
        getReader().readUShort();
        rowFieldCount = getReader().readUShort();
        colFieldCount = getReader().readUShort();
        dataFieldCount = getReader().readUShort();
        pageFieldCount = getReader().readUShort();
        // Capacities are reserved from the four counts before any field arrives.
        getFormats().getRowFields().setCapacity(rowFieldCount);
        getFormats().getColumnFields().setCapacity(colFieldCount);
        getFormats().getDataFieldCells().setCapacity(dataFieldCount);
        getFormats().getDataItems().reserveFields(pageFieldCount);

        rowItemCount = getReader().readRow();
        colItemCount = getReader().readCol();
        flags = getReader().readFlags();
        getFormats().setOptimized((flags & 0x0001) != 0);
        getFormats().setSaveData((flags & 0x0002) != 0);
        getFormats().setStoreData((flags & 0x0008) != 0);
        getFormats().setPopulated((flags & 0x0010) != 0);
        getFormats().setDataOnRows((flags & 0x0020) != 0);
        getFormats().setAutoFormat((flags & 0x0040) != 0);
        getFormats().setRetry((flags & 0x0080) != 0);
        getFormats().setFontFallback((flags & 0x0100) != 0);
        getFormats().setFirstColumnHeight((flags & 0x0200) != 0);
        getReader().skip(2);
        listRef = getReader().readShort();
        resRef = getReader().readShort();
        // A length of zero or less means no table name or data caption is stored.
        if (listRef > 0) {
            getFormats().setTableName(new TextBuffer(getReader().readString(listRef)));
        }
        if (resRef > 0) {
            getFormats().getDataCaption().copyFrom(new TextBuffer(getReader().readString(resRef)));
        }

        fieldIndex = -1;
    }

    /**
     * Reads a field record.
     */
    private void readFieldRecord() throws F1Exception, IOException {
        // Fields may follow the table record or another field; in state -1 the record is ignored.
        if (getRecordType() != 4 && getRecordType() != 5 && getRecordType() != ~0)
            ReadErrors.throwInvalidFile();

        if (getRecordType() == ~0)
            return;
        setRecordType((short) 5);
        // Fields count in arrival order, so this field's index equals the number of earlier field
        // records since the table record.
        fieldIndex++;

        short renRef;
        TextBuffer renStr;

        int flags = getReader().readFlags();
        short cachePosition = getReader().readShort();
        int values = getReader().readUShort();
        int subtotals = getReader().readFlags();
        renRef = getReader().readShort();
        if (renRef != -1) {
            renStr = new TextBuffer(getReader().readString(renRef));
        } else
            renStr = null;

        currentField2 = getFormats().createField(fieldIndex, subtotals, renStr);
        currentField2.setCachePosition((int) cachePosition);
        // A value of 0 means no subtotal, a set low bit means automatic, and otherwise the
        // subtotal is custom with one flag per higher bit. An iterator position p selects case 1
        // << (p - 1), so p = 2 sets subtotal 0 and p = 12 sets subtotal 10; other positions are
        // ignored.
        if (values == 0x0000) {
            currentField2.setSubtotalType(FieldSettings.ESubtotalType.eNone);
        } else if ((values & 1) == 0) {
            currentField2.setSubtotalType(FieldSettings.ESubtotalType.eCustom);
            BitIterator bi = new BitIterator(values);
            while (bi.hasNext()) {
                switch (1 << (bi.next() - 1)) {
                case (1 << 1):
                    currentField2.setSubtotal(0, true);
                    break;
                case (1 << 2):
                    currentField2.setSubtotal(1, true);
                    break;
                case (1 << 3):
                    currentField2.setSubtotal(2, true);
                    break;
                case (1 << 4):
                    currentField2.setSubtotal(3, true);
                    break;
                case (1 << 5):
                    currentField2.setSubtotal(4, true);
                    break;
                case (1 << 6):
                    currentField2.setSubtotal(5, true);
                    break;
                case (1 << 7):
                    currentField2.setSubtotal(6, true);
                    break;
                case (1 << 8):
                    currentField2.setSubtotal(7, true);
                    break;
                case (1 << 9):
                    currentField2.setSubtotal(8, true);
                    break;
                case (1 << 10):
                    currentField2.setSubtotal(9, true);
                    break;
                case (1 << 11):
                    currentField2.setSubtotal(10, true);
                    break;
                }
            }
        } else {
            currentField2.setSubtotalType(FieldSettings.ESubtotalType.eAutomatic);
        }

        // Attach the field to the axis list selected by the flags
        PivotFieldList bucket = null;
        // When several bits are set, row wins over column and column over data. When none is set,
        // the field gets a null axis list.
        if ((flags & 0x1) != 0)
            bucket = getFormats().getRowFields();
        else if ((flags & 0x2) != 0)
            bucket = getFormats().getColumnFields();
        else if ((flags & 0x4) != 0)
            bucket = getFormats().getDataFieldCells();
        currentField2.setFieldList(bucket);
        currentField2.setHiddenInAxis((flags & 0x8) != 0);
    }

    /**
     * Reads a field item record.
     */
    private void readFieldFlags() throws InvalidFileException, IOException {
        // Items apply to the field from the latest field record, so they are valid only in state
        // 5.
        if (getRecordType() != 5 && getRecordType() != ~0)
            ReadErrors.throwInvalidFile();

        if (getRecordType() == ~0)
            return;

        short renRef;
        TextBuffer renStr;

        short cache;
        int flags;
        int i;

        cache = getReader().readShort();
        flags = getReader().readFlags();
        i = getReader().readItemIndex();
        renRef = getReader().readShort();
        if (renRef != -1) {
            renStr = new TextBuffer(getReader().readString(renRef));
        } else {
            renStr = null;
        }
        // Flag 0x8 marks the cache item at this index as calculated, only if it is not already
        // marked, before the item is added.
        if (((flags & 0x8) != 0) && !currentField2.getCacheField().getCacheItem(i).isCalculatedItem()) {
            currentField2.getCacheField().getCacheItem(i).markCalculated(true);
        }

        PivotItemImpl item = currentField2.addItem(cache, i, renStr);

        item.setHidden((flags & 0x1) != 0);
        item.setCollapsed((flags & 0x2) != 0);
        item.setCalculated((flags & 0x8) != 0);
        item.setMissing((flags & 0x10) != 0);
        // The blank and shown markers on the field are only ever switched on, by the first item
        // that qualifies.
        if (item.isBlank() && !item.isLabel() && !currentField2.hasBlankItems()) currentField2.setHasBlankItems(true);
        if (item.isShown() && !currentField2.hasShownItems()) currentField2.setHasShownItems(true);

    }

    /**
     * Reads the field settings record.
     */
    private void readFieldSettings() throws InvalidFileException, IOException {
        if (getRecordType() != 5 && getRecordType() != ~0)
            ReadErrors.throwInvalidFile();

        if (getRecordType() == ~0)
            return;

        int flags = getReader().readFlags();
        currentField2.setShowAll((flags & 0x1) != 0);
        currentField2.setDragToRow((flags & 0x2) != 0);
        currentField2.setDragToColumn((flags & 0x4) != 0);
        currentField2.setDragToPage((flags & 0x8) != 0);
        currentField2.setDragToHide((flags & 0x10) != 0);
        currentField2.setServerBased((flags & 0x200) != 0);
        currentField2.setAutoSort((flags & 0x400) != 0);
        currentField2.setAscendingSort((flags & 0x800) != 0);
        currentField2.setAutoShow((flags & 0x1000) != 0);
        currentField2.setAscendingShow((flags & 0x2000) != 0);
        currentField2.setCalculated((flags & 0x4000) != 0);

        int extFlags = getReader().readExtFlags();
        currentField2.setCompact((extFlags & 0x20) != 0);
        currentField2.setOutlineForm((extFlags & 0x40) != 0);
        currentField2.setTopSubtotals((extFlags & 0x80) != 0);

        int sortFlag = getReader().readSortFlags();
        int fileIdx = getReader().readUShort();
        // A value of 65535 in either index means none and is stored as -1; linkFieldItems later
        // turns -1 into a null link.
        if (fileIdx == 65535) fileIdx = -1;
        int formatIdx = getReader().readUShort();
        if (formatIdx == 65535) formatIdx = -1;

        currentField2.setSortFlags(sortFlag);
        currentField2.setCurrentIndex(formatIdx);
        currentField2.setPreviousIndex(fileIdx);

        int i16 = getReader().readUShort();
        currentField2.setShowCount(i16);

        // Only records longer than 14 carry a caption; a name length of -1 stores a null caption.
        if (getReader().getRecordLength() > 14) {
            short nameRef = getReader().readShort();
            getReader().readUShort();
            String name = null;
            if (nameRef != -1) name = getReader().readString(nameRef);
            currentField2.setCaption(name);
        }

    }

    /**
     * Reads the field index list of a row or column axis.
     */
    private void readFieldItems() throws F1Exception, IOException {
        if (getRecordType() != 5 && getRecordType() != 6 && getRecordType() != ~0)
            ReadErrors.throwInvalidFile();

        if (getRecordType() == ~0)
            return;
        boolean row;
        int i;
        PivotField field;
        int offset;
        int index;

        // The first list after the fields goes to the row area when there are row fields. Any
        // later list, or the first one when there are no row fields, goes to the column area.
        // Example: with 0 row fields and 2 column fields, the first record reads 2 indices into
        // the column area.
        row = getRecordType() != 6;
        row = row && (rowFieldCount > 0);
        setRecordType((short) 6);

        offset = row ? rowFieldCount : colFieldCount;
        field = (row ? getFormats().getRowArea() : getFormats().getColumnArea());
        for (i = 0; i < offset; i++) {
            index = getReader().readUShort();
            // Index 65534 stands for the data field of the table's data items, not a field
            // position.
            if (index == 65534) {
                field.addField(getFormats().getDataItems().getDataField());
            } else
                field.addField((AbstractPivotField) fieldAt(index));
        }
    }

    /**
     * Reads the data field list.
     */
    private void readDataFieldRecords(SheetImpl sheetImpl)
            throws F1Exception, IOException {
        if (getRecordType() != 5 && getRecordType() != 6 && getRecordType() != ~0)
            ReadErrors.throwInvalidFile();
        if (getRecordType() == ~0)
            return;
        setRecordType((short) 6);

        PivotFieldList df = getFormats().getDataFieldCells();
        // Each data field takes three values in order: its field index, its page item and a sheet
        // format index.
        for (int i = 0; i < dataFieldCount; i++) {
            PivotCell f = fieldAt(getReader().readShort());
            df.add(f);
            f.setPageItem(getReader().readShort());
            f.setNumberFormat(sheetImpl.getFormat(getReader().readUShort()));
        }
    }

    /* 
     * Reads a data field record.
    */

    private void readDataField() throws F1Exception, IOException {
        if (getRecordType() != 5 && getRecordType() != 6 && getRecordType() != ~0)
            ReadErrors.throwInvalidFile();

        if (getRecordType() == ~0) return;
        setRecordType((short) 6);

        PivotCell field = fieldAt(getReader().readShort());
        short pivotRef = getReader().readShort();
        int function = getReader().readUShort();
        int dataField = getReader().readUShort();
        int baseItem = getReader().readItemIndex();
        int viewData = getReader().readUShort();
        short i16 = getReader().readShort();
        TextBuffer dataFieldCaption = (i16 == -1) ? null : new TextBuffer(getReader().readString(i16));

        SummaryField dataField2 = getFormats().getDataItems().addDataItem(field, pivotRef, function, dataFieldCaption);

        // Functions 1 to 4 take a base field, and functions 1 to 3 also take a base item.
        if (function == 1 || function == 2 || function == 3 || function == 4) {
            dataField2.setBaseField(fieldAt(dataField));
        }
        dataField2.setBaseItemType(baseItem);
        if (function == 1 || function == 2 || function == 3) {
            // The two special base items are written differently by format: 0x7FFB and 0x7FFC in
            // the new format, -1 and -2 in the old. Both are stored as -1 and -2. Any other value
            // selects an item of the base field.
            if (getReader().isNewFormat() && baseItem == 0x7FFB || !getReader().isNewFormat() && baseItem == -1) {
                dataField2.setBaseItemType(-1);
            } else if (getReader().isNewFormat() && baseItem == 0x7FFC || !getReader().isNewFormat() && baseItem == -2) {
                dataField2.setBaseItemType(-2);
            } else {
                dataField2.setBaseItemType(0);
                dataField2.setBaseItem(dataField2.getBaseField().getItem(baseItem));
            }
        }
        dataField2.setDisplayMode(viewData);

    }

    /**
     * Reads the line records of a row or column axis.
     */
    private void readFormulaRecords() throws InvalidFileException, IOException {
        if (getRecordType() != 5 && getRecordType() != 6 && getRecordType() != 7 && getRecordType() != ~0)
            ReadErrors.throwInvalidFile();
        if (getRecordType() == ~0)
            return;

        boolean row;
        int row_i, col_i, formula_i;
        int prop_i;
        int itemIdx;
        int filteredCount;
        short tmpIdx1, tmpIdx2;

        int visibleCount;
        HeaderNode item;
        PivotField fields;
        AbstractPivotField field;

        // The first line list after state 5 or 6 belongs to the row area, and the next one to the
        // column area.
        row = getRecordType() != 7;
        setRecordType((short) 7);

        fields = (row ? getFormats().getRowArea() : getFormats().getColumnArea());
        visibleCount = row ? rowFieldCount : colFieldCount;
        filteredCount = row ? rowItemCount : colItemCount;
        fields.setCapacity(filteredCount);

        for (row_i = 0; row_i < filteredCount; row_i++) {
            tmpIdx1 = getReader().readShort();
            tmpIdx2 = getReader().readShort();
            itemIdx = getReader().readUShort();
            prop_i = getReader().readFlags();

            item = fields.addLine(tmpIdx1, tmpIdx2, itemIdx);
            item.setHiddenLine((prop_i & (1 << 0)) != 0);
            if (getReader().isNewFormat()) {
                // The new format packs the data item index into bits 1 to 8 of the flags, so
                // 0x0006 gives 3. The old format reads it as a separate short after the flags.
                item.setDataItemIndex((prop_i & 0x1FE) >> 1);
            } else
                item.setDataItemIndex((int) getReader().readShort());
            // Bits 0x200 and 0x800 decide the total kind: only 0x200 set is a grand total, and
            // both set is a blank line.
            item.setGrandTotal((prop_i & 0xA00) == 0x200);
            item.setMultiData((prop_i & (1 << 10)) != 0);
            item.setBlankLine((prop_i & 0xA00) == 0xA00);
            item.setSubtotalLine((prop_i & (1 << 12)) != 0);
            item.setFormulaLine((prop_i & (1 << 13)) != 0);
            // A total line is partial when its item index is below the visible field count.
            item.setPartial(item.isTotalLine() && itemIdx < visibleCount);

            for (col_i = 0; col_i < visibleCount; col_i++) {
                // A reference is read for every visible field, even where it goes unused, so the
                // stream stays aligned.
                formula_i = getReader().readItemRef();

                field = fields.getField(col_i);
                if (col_i < itemIdx || field.isDataField2()) {
                    if (item.isSummaryLine() && field.isDataField2()) {
                        field = (SummaryPivotField) field;
                        int s = row_i - filteredCount + field.getSummaryCount2();
                        item.addItem(field.getSummary2(s));
                    } else if (formula_i < 0) {
                        item.addItem(field.getNullItem());
                    } 
                    else {
                        item.addItem(field.getItem2(formula_i));
                    }
                } 
                else {
                    item.addItem(field.getNullItem());
                }
            }
        }
    }

    /**
     * Reads the table style record and completes the table.
     */
    private void readTableStyle(SheetImpl sheetImpl) throws F1Exception, IOException {
        if (getRecordType() != 5 && getRecordType() != 6 && getRecordType() != 7 && getRecordType() != ~0)
            ReadErrors.throwInvalidFile();
        if (getRecordType() == ~0)
            return;
        // Closes the table's field part; from here on, only the readers that require state 14
        // accept records.
        setRecordType((short) 14);

        int flags;
        short name1, name2, name3, name4, name5, name6;
        int i;

        fieldTotal = getReader().readUShort();

        name1 = getReader().readShort();
        name2 = getReader().readShort();
        name3 = getReader().readShort();
        getReader().readUShort();
        // Java evaluates arguments left to right, so the first value read becomes the first
        // argument.
        getFormats().setFieldColumn(getReader().readUShort(), getReader().readUShort());
        flags = getReader().readFlags();
        getFormats().setStyleEnabled((flags & 0x0001) != 0);
        getFormats().setApplyNumberFormats((flags & 0x0200) != 0);
        getFormats().setApplyFonts((flags & 0x0400) != 0);
        // The style index sits in bits 1 to 8 of the same flags word that also carries bits
        // 0x0001, 0x0200 and 0x0400.
        getFormats().setStyleIndex((flags & 0x01FE) >> 1);

        flags = getReader().readUShort();
        getFormats().setRowBanding((flags & 0x01) != 0);
        getFormats().setFirstRowFormat((flags & 0x02) != 0);
        getFormats().setLastRowTotal((flags & 0x04) != 0);
        getFormats().setLastRowFormat((flags & 0x08) != 0);
        getFormats().setColumnBanding((flags & 0x10) != 0);
        getFormats().setFirstColumnFormat((flags & 0x20) != 0);
        getFormats().setLastColumnTotal((flags & 0x40) != 0);
        getFormats().setLastColumnFormat((flags & 0x80) != 0);

        name4 = getReader().readShort();
        name5 = getReader().readShort();
        name6 = getReader().readShort();

        // All six lengths are read before any string, so the strings follow in this fixed order; a
        // length of -1 leaves the text null.
        getFormats().setErrorText((name1 == -1 ? null : 
            new TextBuffer(getReader().readString(name1))));
        getFormats().setNullText((name2 == -1 ? null : 
            new TextBuffer(getReader().readString(name2))));
        getFormats().setTagText((name3 == -1 ? null : 
            new TextBuffer(getReader().readString(name3))));
        getFormats().setPageStyle((name4 == -1 ? null : 
            new TextBuffer(getReader().readString(name4))));
        getFormats().setTableStyle((name5 == -1 ? null : 
            new TextBuffer(getReader().readString(name5))));
        getFormats().setVacatedStyle((name6 == -1 ? null : 
            new TextBuffer(getReader().readString(name6))));

        // Finishes in this order: the range is registered on the sheet, fields are linked to data
        // items, the table is marked loaded and the cache used, then field lists are built and
        // each field finishes loading.
        sheetImpl.addPivotRange(getFormats());
        linkFieldItems();
        getFormats().setLoadState(1);
        getCache().markUsed();
        getFormats().buildFieldLists();
        for (i = 0; i < getFormats().getFieldCount(); i++)
            getFormats().getField(i).finishLoad();
    }

    /**
     * Reads and discards the fields of a record that is not used.
     */
    private void skipRecord() throws InvalidFileException, IOException {
        if (getRecordType() != 14 && getRecordType() != ~0)
            ReadErrors.throwInvalidFile();

        if (getRecordType() == ~0)
            return;

        // Thirteen unsigned shorts are read and dropped; the record is accepted only after the
        // table style.
        getReader().readUShort();
        getReader().readUShort();
        getReader().readUShort();
        getReader().readUShort();
        getReader().readUShort();
        getReader().readUShort();
        getReader().readUShort();
        getReader().readUShort();
        getReader().readUShort();
        getReader().readUShort();
        getReader().readUShort();
        getReader().readUShort();
        getReader().readUShort();
    }

    /**
     * Reads a selection record and the area records that follow it.
     */
    private void readSelectionRecord() throws SelectionException,
            InvalidFileException, IOException {
        if (getRecordType() != 14 && getRecordType() != ~0)
            ReadErrors.throwInvalidFile();

        if (getRecordType() == ~0)
            return;

        int flags;

        // A table may hold at most fieldTotal selections; one more makes the file invalid.
        if (getFormats().getSelectionCount() >= fieldTotal)
            ReadErrors.throwInvalidFile();
        flags = getReader().readUShort();
        // The new format carries one more word, which is dropped.
        if (getReader().isNewFormat())
            getReader().readUShort();
        currentTable = new PivotSelection(getFormats());
        currentTable.setExtended((flags & 1) == 1);

        // The selection must be followed by its area record. When label ranges exist, one more
        // record follows, and its remaining bytes are skipped.
        expectRecord(240);
        PivotArea pf = readPivotField();
        currentTable.setArea(pf);
        pf.setSelection(currentTable);

        if (currentTable.hasLabelRanges()) {
            expectRecord(244);
            getReader().skip(getReader().remaining());
        }

        getFormats().addArea(pf);
    }

    /**
     * Reads a pivot filter record.
     */
    private void readPivotFilter() throws F1Exception, IOException {
        if (getRecordType() != 14 && getRecordType() != ~0)
            ReadErrors.throwInvalidFile();

        if (getRecordType() == ~0)
            return;

        int dimType;
        short memberNameOffset;
        String memberName;

        int valid, condId;

        PivotFilter pfld;
        getReader().readUShort();
        getReader().skip(2);
        getReader().skip(2);
        dimType = getReader().readFlags();
        getReader().skip(2);
        condId = getReader().readUShort();
        memberNameOffset = getReader().readShort();

        // Unlike the other strings in this reader, an offset of 0, not -1, means there is no
        // member name.
        memberName = (memberNameOffset == 0) ? null : 
            getReader().readString(memberNameOffset);

        // When bit 0x1000 is clear, the condition is cleared. Otherwise, low bits 0x15 all set
        // give type 21, and any other value gives its low byte plus one. Example: 0x1003 has bit
        // 0x1000 set and 0x1003 & 0x15 is 0x01, so the type is 4.
        valid = ((condId & 0x1000) == 0) ? 1 : 0;

        pfld = getFormats().getFilter();
        if (valid == 1)
            pfld.clearCondition();
        else if ((condId & 0x15) == 0x15) {
            pfld.setConditionType((short) 21);
        } else {
            pfld.setConditionType((short) ((condId & 0xFF) + 1));
        }
        pfld.setMemberName(memberName);
        pfld.setActive((dimType & 0x0002) != 0x0000);
        pfld.setDisplayed((dimType & 0x0020) != 0x0000);
        getFormats().setLoadState(1);
    }

    /**
     * Reads a data field item record; only the money format flag is kept.
     */
    private void readDataFieldItem() throws InvalidFileException, IOException {
        short fmt;
        int mdx;
        int grbitXL;

        getReader().skip(2);
        grbitXL = getReader().readUShort();
        // Records with either low bit set in this word are ignored before the state is checked.
        if ((grbitXL & 0x0003) != 0) {
            return;
        }
        if (getRecordType() != 14 && getRecordType() != ~0) {
            ReadErrors.throwInvalidFile();
        }

        if (getRecordType() == ~0)
            return;

        fmt = 0;
        // A word of 0x0200 sets the money format from bit 0x0100 of the next short. A word of
        // 0x0000 reads a format value, and when it is positive a length and string follow that are
        // read and dropped.
        switch (grbitXL) {
        case 0x0000:
            fmt = getReader().readShort();
            break;
        case 0x0200:
            mdx = getReader().readShort();
            getFormats().setMoneyFormat((mdx & 0x0100) != 0);
            break;
        case 0xFF00:
            getReader().skip(2);
            break;
        default:
            break;
        }
        getReader().skip(2);
        getReader().skip(2);
        if (fmt > 0) {
            short length = getReader().readShort();
            getReader().readString(length);
        }
    }

    /**
     * Returns the field at the given index read from the file.
     */
    private PivotCell fieldAt(int index) throws InvalidFileException {
        // An index outside 0 to fieldCount - 1 is reported through ReadErrors.throwInvalidFile
        // before the lookup.
        if (index < 0 || index >= getFormats().getFieldCount())
            ReadErrors.throwInvalidFile();
        return getFormats().getField(index);
    }

    /**
     * Links each field to its previous and current entries in the data item list.
     * Done once all fields of the table have been read.
     */
    private void linkFieldItems() {
        PivotDataItemList groups = getFormats().getDataItems();
        int fieldIdx = getFormats().getFieldCount();
        int keyIdx, indexPresent;
        PivotCell field;
        // Fields are walked from last to first. A stored index of -1 gives a null link, and any
        // other value gives that entry of the data item list.
        while (--fieldIdx >= 0) {
            field = getFormats().getField(fieldIdx);

            keyIdx = field.getPreviousIndex(false);
            indexPresent = field.getCurrentIndex(false);
            field.setPrevious(keyIdx == -1 ? null : groups.getEntry(keyIdx));
            field.setCurrent(indexPresent == -1 ? null : groups.getEntry(indexPresent));
        }
    }
}
