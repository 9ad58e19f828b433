package com.f1j.ss.pivot;

/**
 * A pivot area as a file's rule records spell it (PivotRecordParser), and as the pivot
 * auto-format names it: the flag bits of the record are the area's axis and part flags, the four
 * bytes of a formula rule its offsets, and its items the references that narrow it. See PivotArea.
 */
public class PivotFieldArea extends PivotArea {
	private PivotCache cache;
	private AbstractPivotField pageField;
	/**
	 * -1 until setSourceIndex is called; nothing in this class sets it otherwise.
	 */
	private int sourceIndex = -1;

	public PivotFieldArea(PivotRange2 range) {
		super(range);
	}

	/**
	 * The only factory that sets a cache; the area gets no range, so isCacheBased is true only for
	 * areas made here.
	 */
	public static PivotFieldArea createCacheFieldArea(PivotCache cache, boolean offset, boolean outline) {
		PivotFieldArea area = new PivotFieldArea(null);
		area.cache = cache;
		// Always NORMAL and never collapsed; only offset and outline come from the caller.
		area.init(NORMAL, offset, outline, false);
		return area;
	}

	public static PivotFieldArea createFieldArea(PivotRange2 range, boolean offset, boolean outline, boolean collapsed) {
		// The cast relies on init returning this same area.
		return (PivotFieldArea) new PivotFieldArea(range).init(NORMAL, offset, outline, collapsed);
	}

	public static PivotFieldArea createDataArea(PivotRange2 range, boolean offset) {
		return (PivotFieldArea) new PivotFieldArea(range).init(DATA, offset, false, false);
	}

	public static PivotFieldArea createColumnArea(PivotRange2 range) {
		return (PivotFieldArea) new PivotFieldArea(range).init(COLUMN, false, false, false);
	}

	public static PivotFieldArea createRowArea(PivotRange2 range, boolean offset) {
		return (PivotFieldArea) new PivotFieldArea(range).init(ROW, offset, false, false);
	}

	public static PivotFieldArea createPageArea(PivotRange2 range, AbstractPivotField field) {
		PivotFieldArea area = (PivotFieldArea) new PivotFieldArea(range).init(PAGE, false, false, false);
		// Only page areas get a field; getPageField returns null for every other kind.
		area.pageField = field;
		return area;
	}

	public static PivotFieldArea createHiddenArea(PivotRange2 range, boolean offset) {
		return (PivotFieldArea) new PivotFieldArea(range).init(HIDDEN, offset, false, false);
	}

	/** Areas read for a cache (not a range) keep cache indexes in their items. */
	public boolean isCacheBased() {
		return cache != null;
	}

	public PivotCache getCache() {
		return cache;
	}

	/** The field of a page area. */
	public AbstractPivotField getPageField() {
		return pageField;
	}

	public void setSourceIndex(int sourceIndex) {
		this.sourceIndex = sourceIndex;
	}

	public int getSourceIndex() {
		return sourceIndex;
	}

	/** An item (field reference) of the area. */
	public void addItem(Object item) {
		// Items are the PivotArea references, so getItemCount counts the same entries.
		addReference(item);
	}

	public int getItemCount() {
		return getReferenceCount();
	}

	public void setFormat(PivotFormat format) {
		setStyle(format);
	}

	/**
	 * Each setter below hands its value to the PivotArea flag or offset its parameter names, not
	 * the one its method name suggests.
	 */
	public void setAutoShow(boolean rowAxis) {
		setRowAxis(rowAxis);
	}

	public void setAutoSort(boolean columnAxis) {
		setColumnAxis(columnAxis);
	}

	public void setLabelled(boolean dataOnly) {
		setDataOnly(dataOnly);
	}

	public void setDescending(boolean headerArea) {
		setHeaderArea(headerArea);
	}

	public void setCompact(boolean buttonArea) {
		setButtonArea(buttonArea);
	}

	public void setAutoShowCount(int rowOffset) {
		setRowOffset(rowOffset);
	}

	public void setAutoShowField(int columnOffset) {
		setColumnOffset(columnOffset);
	}

	public void setAutoSortItem(int endRow) {
		setEndRow(endRow);
	}

	public void setAutoShowItem(int endColumn) {
		setEndColumn(endColumn);
	}
}
