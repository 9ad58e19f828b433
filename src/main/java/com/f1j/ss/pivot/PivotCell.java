package com.f1j.ss.pivot;

import com.f1j.spreadsheet.CellFormat;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.TextBuffer;

import java.util.ArrayList;

/**
 * A field of a pivot table: the cache field it shows (by its position in the cache), its items
 * (one per distinct value, with captions and hidden/collapsed state), the axis list it is placed
 * in, its subtotals and the display, sort and auto-show settings of the field.
 */
public class PivotCell extends AbstractPivotField implements CellSource, AreaField {
	private final int index;
	private int cachePosition = -1;
	private final ArrayList items = new ArrayList();
	private final PivotValueList valueList = new PivotValueList();
	/**
	 * One flag per custom subtotal function, 0 to 10; any other function index throws.
	 */
	private final boolean[] subtotals = new boolean[11];
	private FieldSettings.ESubtotalType subtotalType = FieldSettings.ESubtotalType.eAutomatic;
	private PivotFieldList fieldList;
	private boolean hasBlankItems;
	private boolean hasShownItems;
	/**
	 * -1 shows every item.
	 */
	private short pageItem = -1;
	private CellFormat numberFormat;
	private String caption;
	private int previousIndex = -1;
	private int currentIndex = -1;
	private SummaryField previous;
	private SummaryField current;
	private PivotCell source;
	private boolean dateField;
	private final ArrayList lists = new ArrayList();
	private boolean showAll;
	private boolean dragToRow;
	private boolean dragToColumn;
	private boolean dragToPage;
	private boolean dragToHide;
	private boolean serverBased;
	private boolean autoSort;
	private boolean ascendingSort;
	private boolean autoShow;
	private boolean ascendingShow;
	private boolean calculated;
	private boolean compact;
	private boolean outline;
	private boolean subtotalsAtTop;
	private boolean hiddenInAxis;
	private boolean outlineForm;
	private boolean blankLines;
	private boolean topSubtotals;
	private boolean pageBreaks;
	private int sortFlags;
	private int formatIndex;
	private int fileIndex;
	private int showCount;
	private PivotItemImpl[] groupItems;
	private int[] groupOf;
	private final java.util.HashMap groupNames = new java.util.HashMap();
	private final java.util.HashMap groupCache = new java.util.HashMap();
	private String formulaText;
	private final ArrayList calculatedItems = new ArrayList();

	public PivotCell(PivotRange2 pivot, int index, TextBuffer name) {
		super(pivot, name);
		this.index = index;
	}

	/** Index of the field among the fields of its pivot range. */
	public int getIndex() {
		return index;
	}

	/** The field's name: its caption, else its label, else the cache field's. */
	public TextBuffer getText() {
		// A caption wins over the label; with neither, the name is empty.
		if(caption != null) {
			return new TextBuffer(caption);
		}

		return getLabel() != null ? getLabel() : new TextBuffer("");
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setCachePosition(int cachePosition) {
		this.cachePosition = cachePosition;
	}

	public int getCachePosition() {
		return cachePosition;
	}

	/** The cache field whose values the field shows. */
	public CacheField getCacheField() {
		PivotCache cache = getPivot().getCache();
		// Null when the range has no cache, or the position is unset or past the cache's fields.
		return cache == null || cachePosition < 0 || cachePosition >= cache.getFieldCount() ? null : cache.getField(cachePosition);
	}

	/** The distinct values of the field, as grouping reads and writes them. */
	public PivotValueList getValueList() {
		return valueList;
	}

	/** The field a grouped field was made from; null for a field of its own. */
	public CellSource getSource() {
		return source;
	}

	public void setSourceField(PivotCell source) {
		this.source = source;
	}

	/** Adds an item for the cache value at cacheIndex, with a caption or null. */
	public PivotItemImpl addItem(short cacheIndex, int index, TextBuffer caption) {
		PivotItemImpl item = new PivotItemImpl(this, index, caption);
		items.add(item);
		return item;
	}

	public int getItemCount() {
		return items.size();
	}

	public PivotItemImpl getItem(int index) {
		return (PivotItemImpl) items.get(index);
	}

	/** The item at index (the item a formula names by position). */
	public PivotItemImpl getCellAt(int index) {
		return getItem(index);
	}

	public PivotItem getItem2(int index) {
		// Once grouped, positions count group items, not the field's own items.
		return groupItems != null ? groupItems[index] : getItem(index);
	}

	protected int getItemCount2() {
		return groupItems != null ? groupItems.length : items.size();
	}

	protected PivotItem findItem(TextBuffer name) {
		int i = indexOfText(name);
		return i < 0 ? null : getItem(i);
	}

	/** Index of the first item showing the given text, -1 if none. */
	public int indexOfText(TextBuffer text) {
		for(int i = 0; i < items.size(); i++) {
			// Case is ignored, so "east" finds "East"; the first match wins.
			if(getItem(i).getText().toString().equalsIgnoreCase(text.toString())) {
				return i;
			}
		}

		return -1;
	}

	int indexOfItem(PivotItemImpl item) {
		return items.indexOf(item);
	}

	/** Moves an item to a new position; -1 moves it to the end. */
	void moveItem(PivotItemImpl item, int where) {
		// The position counts after the item is taken out: moving A of A, B, C to 2 gives B, C, A.
		// A position past the end also appends.
		items.remove(item);
		if(where < 0 || where > items.size()) {
			items.add(item);
		} else {
			items.add(where, item);
		}
	}

	public boolean isIndexHidden(int index) {
		// An index outside the items counts as not hidden.
		return index >= 0 && index < items.size() && getItem(index).isHidden();
	}

	public void setSubtotalType(FieldSettings.ESubtotalType subtotalType) {
		this.subtotalType = subtotalType;
	}

	public FieldSettings.ESubtotalType getSubtotalType() {
		return subtotalType;
	}

	/** Turns one of the eleven custom subtotal functions on or off. */
	public void setSubtotal(int function, boolean on) {
		subtotals[function] = on;
	}

	public boolean hasSubtotal(int function) {
		// Custom reads the flags; automatic has only function 0; any other type has none.
		return subtotalType == FieldSettings.ESubtotalType.eCustom ? subtotals[function] : subtotalType == FieldSettings.ESubtotalType.eAutomatic && function == 0;
	}

	/** The axis list (rows, columns or data) the field is placed in, null for none. */
	public void setFieldList(PivotFieldList fieldList) {
		this.fieldList = fieldList;
	}

	public PivotFieldList getFieldList() {
		return fieldList;
	}

	public void setHasBlankItems(boolean hasBlankItems) {
		this.hasBlankItems = hasBlankItems;
	}

	public boolean hasBlankItems() {
		return hasBlankItems;
	}

	public void setHasShownItems(boolean hasShownItems) {
		this.hasShownItems = hasShownItems;
	}

	public boolean hasShownItems() {
		return hasShownItems;
	}

	/** The item shown by a page field, -1 for all. */
	public void setPageItem(short pageItem) {
		this.pageItem = pageItem;
	}

	public short getPageItem() {
		return pageItem;
	}

	/** Only a field in the page area has a page item. */
	private void checkPageArea() throws DataConflictException {
		if(getArea() == null || getArea().getType() != 3) {
			throw new DataConflictException(DataConflictException.eFieldNotInPageArea);
		}
	}

	protected PivotItem getPage2() throws DataConflictException {
		checkPageArea();
		return pageItem < 0 ? null : itemOf(pageItem);
	}

	protected void setPage2(String itemLabel) throws DataConflictException {
		// A label that no item shows finds null, which shows every item.
		setPageItem(itemLabel == null ? null : (PivotItemImpl) findItem(new TextBuffer(itemLabel)));
	}

	/** Shows the records of the item only; null shows all of them. */
	protected void setPageItem(PivotItemImpl item) throws DataConflictException {
		checkPageArea();
		// A grouped field stores the position among its group items (-1 for an item not among
		// them, which shows all); otherwise the item's cache index.
		pageItem = (short) (item == null ? -1 : groupItems != null ? java.util.Arrays.asList(groupItems).indexOf(item) : item.getCacheIndex());
		getPivot().update();
	}

	protected PageItemList getPageItems2() throws DataConflictException {
		checkPageArea();
		PageItemList list = new PageItemList();
		for(int i = 0; i < getItemCount2(); i++) {
			list.add((PivotItemImpl) getItem2(i));
		}

		return list;
	}

	public void setNumberFormat(CellFormat numberFormat) {
		this.numberFormat = numberFormat;
	}

	/** Marks the field's values as dates (its source cells are in a date format). */
	public void setDateField(boolean dateField) {
		this.dateField = dateField;
	}

	/** Whether the field's values are dates: its source cells or its number format say so. */
	public boolean isDateField() {
		if(dateField) {
			return true;
		}

		// A date number format also makes the field a date field; the book looks the format up by
		// its index.
		com.quavivan.util.FormatSections sections = numberFormat == null ? null : getPivot().getBook().getValueFormat(numberFormat.getNumberFormatIndex());
		return sections != null && sections.isDateFormat();
	}

	public CellFormat getNumberFormat() {
		return numberFormat;
	}

	/** Index of the data item auto-sort orders the items by, -1 for none. */
	public int getPreviousIndex(boolean summary) {
		return previousIndex;
	}

	/** Index of the data item auto-show ranks the items by, -1 for none. */
	public int getCurrentIndex(boolean summary) {
		return currentIndex;
	}

	public void setPreviousIndex(int previousIndex) {
		this.previousIndex = previousIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public void setPrevious(SummaryField previous) {
		this.previous = previous;
	}

	public void setCurrent(SummaryField current) {
		this.current = current;
	}

	/** The data field auto-sort orders the items by; null for the items' own values. */
	public SummaryField getPrevious() {
		return previous;
	}

	/** The data field auto-show ranks the items by; null for the first data field. */
	public SummaryField getCurrent() {
		return current;
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

	public void setDragToRow(boolean dragToRow) {
		this.dragToRow = dragToRow;
	}

	public void setDragToColumn(boolean dragToColumn) {
		this.dragToColumn = dragToColumn;
	}

	public void setDragToPage(boolean dragToPage) {
		this.dragToPage = dragToPage;
	}

	public boolean isDragToPage() {
		return dragToPage;
	}

	public void setDragToHide(boolean dragToHide) {
		this.dragToHide = dragToHide;
	}

	public void setServerBased(boolean serverBased) {
		this.serverBased = serverBased;
	}

	public void setAutoSort(boolean autoSort) {
		this.autoSort = autoSort;
	}

	public void setAscendingSort(boolean ascendingSort) {
		this.ascendingSort = ascendingSort;
	}

	public void setAutoShow(boolean autoShow) {
		this.autoShow = autoShow;
	}

	public void setAscendingShow(boolean ascendingShow) {
		this.ascendingShow = ascendingShow;
	}

	public void setCalculated(boolean calculated) {
		this.calculated = calculated;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	public void setOutline(boolean outline) {
		this.outline = outline;
	}

	public void setSubtotalsAtTop(boolean subtotalsAtTop) {
		this.subtotalsAtTop = subtotalsAtTop;
	}

	public void setHiddenInAxis(boolean hiddenInAxis) {
		this.hiddenInAxis = hiddenInAxis;
	}

	public void setOutlineForm(boolean outlineForm) {
		this.outlineForm = outlineForm;
	}

	public void setBlankLines(boolean blankLines) {
		this.blankLines = blankLines;
	}

	public void setTopSubtotals(boolean topSubtotals) {
		this.topSubtotals = topSubtotals;
	}

	public void setPageBreaks(boolean pageBreaks) {
		this.pageBreaks = pageBreaks;
	}

	public void setSortFlags(int sortFlags) {
		this.sortFlags = sortFlags;
	}

	public int getSortFlags() {
		return sortFlags;
	}

	public void setFormatIndex(int formatIndex) {
		this.formatIndex = formatIndex;
	}

	public int getFormatIndex() {
		return formatIndex;
	}

	public void setFileIndex(int fileIndex) {
		this.fileIndex = fileIndex;
	}

	public int getFileIndex() {
		return fileIndex;
	}

	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}

	public int getShowCount() {
		return showCount;
	}

	public boolean isOutlineForm() {
		return outlineForm;
	}

	public boolean hasBlankLines() {
		return blankLines;
	}

	public boolean hasTopSubtotals() {
		return topSubtotals;
	}

	public boolean hasPageBreaks() {
		return pageBreaks;
	}

	public boolean isShowAll() {
		return showAll;
	}

	public boolean isAutoSort() {
		return autoSort;
	}

	public boolean isAscendingSort() {
		return ascendingSort;
	}

	public boolean isAutoShow() {
		return autoShow;
	}

	public boolean isAscendingShow() {
		return ascendingShow;
	}

	public boolean isCompact() {
		return compact;
	}

	public boolean isOutline() {
		return outline;
	}

	public boolean isSubtotalsAtTop() {
		return subtotalsAtTop;
	}

	public boolean isHiddenInAxis() {
		return hiddenInAxis;
	}

	public boolean isServerBased() {
		return serverBased;
	}

	/** The formula of a calculated field as it was entered. */
	void setFormulaText(String formulaText) {
		this.formulaText = formulaText;
	}

	protected String getFormula2(com.quavivan.util.BasicLocaleInfo lci) {
		return formulaText;
	}

	/** A new formula for a calculated field; the table is laid out again. */
	protected void setFormula2(String formula, com.quavivan.util.BasicLocaleInfo lci) throws AccessDeniedException, DataConflictException, DuplicateNameException, F1Exception {
		// The formula is parsed before formulaText is set: if parsing throws, the old text stays
		// and the table is not laid out again.
		if(!calculated) {
			throw new DataConflictException(DataConflictException.eBadFormula);
		}

		((CalculatedField) getCacheField()).setFormula(getPivot().parseFormula(formula, lci));
		formulaText = formula;
		getPivot().update();
	}

	protected boolean isCalculated2() {
		return calculated;
	}

	/** Parses a calculated item's formula: the items of this field it names become its references. */
	FieldFormula parseItemFormula(String text, com.quavivan.util.BasicLocaleInfo lci) throws F1Exception {
		FormulaContext context = new FormulaContext();
		context.bindItems(getCacheField());
		// A leading "=" is dropped; text without one is parsed as it is.
		String body = text != null && text.startsWith("=") ? text.substring(1) : text;
		com.f1j.spreadsheet.CellPoint2 expression = getBookImpl().getFormulaEngine().parse(new TextBuffer(body), getBookImpl(), context, null, lci);
		return new FieldFormula.ItemFormula(expression, context.getReferences(), this);
	}

	/** Calculated items go on a field of the source that is not grouped. */
	protected void checkCanAddCalculated() throws DataConflictException {
		if(calculated || isGrouped2() || getCacheField() == null) {
			throw new DataConflictException(DataConflictException.eBadFormula);
		}
	}

	/** Adds a calculated item: an item of this field whose values the formula works out from other items. */
	protected PivotItemImpl createCalculatedItem(String name, String formula, com.quavivan.util.BasicLocaleInfo lci) throws DataConflictException, DuplicateNameException, F1Exception {
		checkCanAddCalculated();
		// Names compare as in indexOfText, ignoring case, so an item "total" blocks a new "Total".
		if(findItem(new TextBuffer(name)) != null) {
			throw new DuplicateNameException(com.quavivan.util.DuplicateNameException.eGeneric);
		}

		// -1: a calculated item has no cache value.
		PivotItemImpl item = new PivotItemImpl(this, -1, new TextBuffer(name));
		// The formula is parsed before the item joins the field, so a formula that fails to parse
		// adds nothing.
		item.setExpression(parseItemFormula(formula, lci));
		item.setFormula2(formula, lci);
		items.add(item);
		calculatedItems.add(item);
		getPivot().update();
		return item;
	}

	protected int getCalculatedCount() {
		return calculatedItems.size();
	}

	protected PivotItemImpl getCalculatedItem2(int index) {
		return (PivotItemImpl) calculatedItems.get(index);
	}

	protected boolean hasCalculatedItem2() {
		return !calculatedItems.isEmpty();
	}

	protected void deleteCalculatedItem2(String name) throws F1Exception {
		PivotItem item = findItem(new TextBuffer(name));
		// Only a calculated item is removed; the name of another item, or of none, changes nothing
		// and skips the update.
		if(calculatedItems.remove(item)) {
			items.remove(item);
			getPivot().update();
		}
	}

	/** The layout's index of the index-th calculated item: after the field's cache items. */
	int calculatedKey(int index) {
		// With 5 cache items the first calculated item is 5.
		return getCacheField().getCacheItemCount() + index;
	}

	protected boolean isNumeric3() {
		return isNumericField();
	}

	protected FieldSettingsImpl getFieldSettings2() {
		return new FieldSettingsImpl(this);
	}

	protected void setFieldSettings2(FieldSettingsImpl settings) throws DataConflictException, F1Exception {
		settings.applyTo(this);
		getPivot().update();
	}

	public FieldArea getArea() {
		return super.getArea();
	}

	public boolean isDataEntry() {
		return false;
	}

	/** The data fields that summarise this field. */
	protected int getSummaryCount2() {
		int count = 0;
		for(int i = 0; i < getPivot().getDataItems().size(); i++) {
			count += getPivot().getDataItems().getEntry(i).getSource() == this ? 1 : 0;
		}

		return count;
	}

	protected SummaryField getSummary2(int index) {
		PivotDataItemList list = getPivot().getDataItems();
		for(int i = 0; i < list.size(); i++) {
			// Counts matches down to the index-th, from 0: index 1 returns the second data field
			// over this field.
			if(list.getEntry(i).getSource() == this && index-- == 0) {
				return list.getEntry(i);
			}
		}

		return null;
	}

	/** The data field that summarises this field, null if none does. */
	public DataField getDataField() {
		PivotDataItemList list = getPivot().getDataItems();
		for(int i = 0; i < list.size(); i++) {
			if(list.getEntry(i).getSource() == this) {
				// Only the first data field over this field.
				return new DataField(list.getEntry(i));
			}
		}

		return null;
	}

	/** Whether every value of the field that is not blank is a number. */
	public boolean isNumericField() {
		CacheField field = getCacheField();
		for(int i = 0; field != null && i < field.getCacheItemCount(); i++) {
			CacheValue value = field.getCacheItem(i).getValue();
			// Blanks do not count against a numeric field, so an all-blank field is numeric; a
			// field with no cache field is not.
			if(!(value instanceof DoubleValue || value instanceof LongValue || value instanceof BlankValue)) {
				return false;
			}
		}

		return field != null;
	}

	/** Whether the field's groups end in subtotal lines. */
	public boolean showsSubtotals() {
		return subtotalType != FieldSettings.ESubtotalType.eNone;
	}

	public boolean hasCalculatedItems() {
		for(int i = 0; i < items.size(); i++) {
			if(getItem(i).isCalculated()) {
				return true;
			}
		}

		return false;
	}

	/** Registers an item list (of a view of the field's items). */
	public void addList(PivotItemList list) {
		lists.add(list);
	}

	/** The field's item list with the given id, null if none. */
	public PivotItemList findList(int id) {
		for(int i = 0; i < lists.size(); i++) {
			if(((PivotItemList) lists.get(i)).getId() == id) {
				return (PivotItemList) lists.get(i);
			}
		}

		return null;
	}

	public void removeList(PivotItemList list) {
		lists.remove(list);
	}

	/** How many item positions the field has. */
	public int getPositionCount() {
		return items.size();
	}

	/** The group whose locale the field's texts are in. */
	public com.quavivan.util.Group getLocale() {
		return getPivot().getGroup();
	}

	/** Adds an item for each value of the cache field that has none yet, in the order of the values. */
	void update() {
		CacheField field = getCacheField();
		if(field == null) {
			return;
		}

		for(int i = 0; i < field.getCacheItemCount(); i++) {
			if(findItemOf(i) == null) {
				int at = 0;
				// The new item goes after every leading item whose value is not greater, so equal
				// values keep arrival order. The scan stops at the first item without a value.
				while(at < items.size() && getItem(at).getValue() != null && PivotLayout.compareValues(getItem(at).getValue(), field.getCacheItem(i).getValue()) <= 0) {
					at++;
				}

				items.add(at, new PivotItemImpl(this, i, null));
			}
		}

		// Grouping runs after the items are complete, as it looks them up by cache index.
		regroup(field);
	}

	/**
	 * Works out the items a grouped field shows: one per value range or date (grouping on the value
	 * list), or the chosen groups of items with every other item as it is; ordered by range or date,
	 * else by the first item of each group.
	 */
	private void regroup(CacheField field) {
		ValueGrouping grouping = valueList.getGrouping();
		// With neither a range or date grouping nor named groups, the field shows its own items.
		if(grouping == null && groupNames.isEmpty()) {
			groupItems = null;
			return;
		}

		final int count = field.getCacheItemCount();
		Integer[] order = new Integer[count];
		for(int i = 0; i < count; i++) {
			order[i] = Integer.valueOf(i);
		}

		final CacheField values = field;
		// Cache indexes in value order; the range and keys below follow this order.
		java.util.Arrays.sort(order, new java.util.Comparator() {
			public int compare(Object a, Object b) {
				return PivotLayout.compareValues(values.getCacheItem(((Integer) a).intValue()).getValue(), values.getCacheItem(((Integer) b).intValue()).getValue());
			}
		});
		// The smallest and largest number, for an automatic start or end.
		double[] range = {Double.NaN, Double.NaN};
		for(int k = 0; k < count; k++) {
			CacheValue value = field.getCacheItem(order[k].intValue()).getValue();
			if(value instanceof DoubleValue || value instanceof LongValue) {
				// In that order the first number fills range[0] and each later one range[1]; with
				// one number, range[1] stays NaN.
				range[Double.isNaN(range[0]) ? 0 : 1] = value.getNumber();
			}
		}

		ArrayList shown = new ArrayList();
		final ArrayList keys = new ArrayList();
		int[] slot = new int[count];
		for(int k = 0; k < count; k++) {
			int i = order[k].intValue();
			CacheValue value = field.getCacheItem(i).getValue();
			// By default the key is the position in value order, so a named group or a plain item
			// sorts by its first value.
			double[] key = {k};
			String label = grouping != null ? groupLabel(grouping, value, key, range) : (String) groupNames.get(Integer.valueOf(i));
			// A value that is not a number sorts after every range but before the ">end" group,
			// whose key is positive infinity.
			if(grouping != null && label == null) {
				key[0] = Double.MAX_VALUE;
			}

			// groupCache keeps group items by label, so each regroup reuses the same item for a
			// label, and values with one label share it.
			PivotItemImpl item = label == null ? findItemOf(i) : (PivotItemImpl) groupCache.get(label);
			if(item == null) {
				item = new PivotItemImpl(this, -1, new TextBuffer(label));
				groupCache.put(label, item);
			}

			// slot maps each cache index to its entry in shown; the first value to reach a group
			// sets that group's key.
			slot[i] = shown.indexOf(item);
			if(slot[i] < 0) {
				slot[i] = shown.size();
				shown.add(item);
				keys.add(Double.valueOf(key[0]));
			}
		}

		Integer[] sorted = new Integer[shown.size()];
		for(int g = 0; g < sorted.length; g++) {
			sorted[g] = Integer.valueOf(g);
		}

		// The sort is stable, so groups with equal keys keep the order in which they were first
		// reached.
		java.util.Arrays.sort(sorted, new java.util.Comparator() {
			public int compare(Object a, Object b) {
				return ((Double) keys.get(((Integer) a).intValue())).compareTo((Double) keys.get(((Integer) b).intValue()));
			}
		});
		int[] place = new int[sorted.length];
		groupItems = new PivotItemImpl[sorted.length];
		for(int g = 0; g < sorted.length; g++) {
			// place inverts the sort, so groupOf gives each cache index its position in
			// groupItems.
			place[sorted[g].intValue()] = g;
			groupItems[g] = (PivotItemImpl) shown.get(sorted[g].intValue());
		}

		groupOf = new int[count];
		for(int i = 0; i < count; i++) {
			groupOf[i] = place[slot[i]];
		}
	}

	/**
	 * The label of the range or date group a value falls in (null for a value that is not a
	 * number), with its sort key put in key[0]. Ranges run from the start by the increment ("1-10",
	 * "11-20" for whole numbers), with "<start" and ">end" outside; an automatic start or end is the
	 * field's smallest or largest number (range). Dates join the enabled units, largest first.
	 */
	private String groupLabel(ValueGrouping grouping, CacheValue value, double[] key, double[] range) {
		if(!(value instanceof DoubleValue || value instanceof LongValue)) {
			return null;
		}

		double v = value.getNumber();
		if(grouping instanceof DateGrouping) {
			// The number counts days from the base day, with the fraction as the time of day
			// rounded to the second: 1.5 is noon of day one.
			java.time.LocalDateTime t = java.time.LocalDateTime.of(1899, 12, 30, 0, 0).plusSeconds(Math.round(v * 86400));
			// Units run from seconds to years; the quarter comes from the month, 1 to 4.
			int[] parts = {t.getSecond(), t.getMinute(), t.getHour(), t.getDayOfMonth(), t.getMonthValue(), (t.getMonthValue() + 2) / 3, t.getYear()};
			// Each span is larger than its unit's largest value (day 31 in 32, month 12 in 13), so
			// the mixed-radix key keeps date order.
			int[] spans = {60, 60, 24, 32, 13, 5, 10000};
			String label = "";
			boolean[] on = new boolean[7];
			for(DateGrouping g = (DateGrouping) grouping; g != null; g = g.getNextList() == null ? null : (DateGrouping) g.getNextList().getGrouping()) {
				// Date type t turns on unit t-1 of parts, 1 for seconds up to 7 for years; the
				// chain of next lists gives the other enabled units.
				on[g.getDateType() - 1] = true;
			}

			key[0] = 0;
			for(int u = 6; u >= 0; u--) {
				if(on[u]) {
					// Largest unit first. A unit that is off still widens the key with a 0 digit,
					// so the keys of one field's dates compare alike.
					key[0] = key[0] * spans[u] + parts[u];
					String month = t.getMonth().getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.US);
					// Seconds and minutes show as ":05"; a day shows "5-Jan" unless months are on;
					// quarters show as "Qtr2". Parts are joined with spaces, year first.
					String part = u == 0 || u == 1 ? ":" + (parts[u] < 10 ? "0" : "") + parts[u] : u == 3 ? parts[3] + (on[4] ? "" : "-" + month) : u == 4 ? month : u == 5 ? "Qtr" + parts[5] : String.valueOf(parts[u]);
					label = label.length() == 0 ? part : label + " " + part;
				} else {
					key[0] = key[0] * spans[u];
				}
			}

			return label;
		}

		double start = grouping.wantsDefaultStart() ? range[0] : grouping.getStartValue();
		// An automatic end with only one number in the field is that number.
		double end = grouping.wantsDefaultEnd() ? (Double.isNaN(range[1]) ? range[0] : range[1]) : grouping.getEndValue();
		// An increment of 0 or less counts as 1.
		double increment = grouping.getIncrement() > 0 ? grouping.getIncrement() : 1;
		TextBuffer text = new TextBuffer();
		if(v < start) {
			key[0] = Double.NEGATIVE_INFINITY;
			text.appendString("<");
			PivotItemBase.appendNumber(getLocale(), text, start);
		} else if(v > end) {
			key[0] = Double.POSITIVE_INFINITY;
			text.appendString(">");
			PivotItemBase.appendNumber(getLocale(), text, end);
		} else {
			// With start 1 and increment 10, the value 15 gets key 11 and label "11-20" on a whole
			// field, "11-21" otherwise.
			key[0] = start + Math.floor((v - start) / increment) * increment;
			// IEEEremainder by 1 is 0 only for a whole number.
			boolean whole = Math.IEEEremainder(start, 1) == 0 && Math.IEEEremainder(increment, 1) == 0 && isWholeField();
			PivotItemBase.appendNumber(getLocale(), text, key[0]);
			text.appendString("-");
			PivotItemBase.appendNumber(getLocale(), text, key[0] + increment - (whole ? 1 : 0));
		}

		return text.toString();
	}

	/** Whether every number of the field is whole. */
	private boolean isWholeField() {
		CacheField field = getCacheField();
		for(int i = 0; field != null && i < field.getCacheItemCount(); i++) {
			if(Math.IEEEremainder(field.getCacheItem(i).getValue().getNumber(), 1) != 0) {
				return false;
			}
		}

		return true;
	}

	/** The item a cache item shows under: itself, or its group when the field is grouped. */
	int groupOf(int cacheIndex) {
		// A negative index, or any index of an ungrouped field, passes through unchanged.
		return groupItems == null || cacheIndex < 0 ? cacheIndex : groupOf[cacheIndex];
	}

	protected boolean isGrouped2() {
		return groupItems != null;
	}

	/** A new grouping definition for a date or number field (null for other fields), read from the field. */
	protected FieldGroupImpl createFieldGroup() {
		CacheField field = getCacheField();
		boolean date = isDateField();
		if(field == null || !date && !isNumericField()) {
			return null;
		}

		// Clears and refills the value list from the cache numbers, so getFieldGroup changes it
		// too.
		valueList.clearItems();
		for(int i = 0; i < field.getCacheItemCount(); i++) {
			CacheValue value = field.getCacheItem(i).getValue();
			if(value instanceof DoubleValue || value instanceof LongValue) {
				valueList.addNumber(value.getNumber(), true);
			}
		}

		FieldGroupImpl group = (FieldGroupImpl) (date ? FieldGroupImpl.createDateFieldGroup(getLocale()) : FieldGroupImpl.createNumericFieldGroup(getLocale()));
		group.readState(this);
		return group;
	}

	/** The definition of the field's range or date grouping, null when it has none. */
	protected FieldGroupImpl getFieldGroup() {
		return valueList.getGrouping() == null ? null : createFieldGroup();
	}

	protected void applyFieldGroup(FieldGroupImpl group) throws DataConflictException, SelectionException, F1Exception {
		// Named groups are dropped before the definition is written.
		groupNames.clear();
		group.writeState(this);
		getPivot().update();
	}

	/** Puts the items (of this field) in one new group, named GroupN; a chosen group brings its items. */
	void groupItems(ArrayList chosen) {
		String name = null;
		// The first GroupN not in use: with Group1 and Group2 taken, this gives Group3.
		for(int n = 1; name == null || groupNames.containsValue(name); n++) {
			name = "Group" + n;
		}

		for(int k = 0; k < chosen.size(); k++) {
			PivotItemImpl item = (PivotItemImpl) chosen.get(k);
			// A plain item joins the new group by its cache index.
			if(item.getCacheIndex() >= 0) {
				groupNames.put(Integer.valueOf(item.getCacheIndex()), name);
			}

			// A chosen group item has no cache index, so every value mapped to its label moves to
			// the new group. The shown items change only when update runs regroup.
			java.util.Iterator it = groupNames.entrySet().iterator();
			while(item.getCacheIndex() < 0 && it.hasNext()) {
				java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
				if(entry.getValue().equals(item.getText().toString())) {
					entry.setValue(name);
				}
			}
		}
	}

	/** Takes away the range or date grouping, else the chosen groups (all groups when none is chosen). */
	void ungroupItems(ArrayList chosen) {
		// A range or date grouping is removed first, and named groups are then kept.
		if(valueList.getGrouping() != null) {
			valueList.clearGrouping();
			return;
		}

		boolean any = false;
		for(int k = 0; k < chosen.size(); k++) {
			PivotItemImpl item = (PivotItemImpl) chosen.get(k);
			// Only a chosen group item removes values; plain items are skipped.
			any |= item.getCacheIndex() < 0 && groupNames.values().removeAll(java.util.Collections.singleton(item.getText().toString()));
		}

		// When no chosen group was removed, every named group goes, even when only plain items
		// were chosen.
		if(!any) {
			groupNames.clear();
		}
	}

	private PivotItemImpl findItemOf(int cacheIndex) {
		for(int i = 0; i < items.size(); i++) {
			if(getItem(i).getCacheIndex() == cacheIndex) {
				return getItem(i);
			}
		}

		return null;
	}

	/**
	 * The item of the cache value at cacheIndex (made when the field has none yet); for a grouped
	 * field, the group item at that index; past the cache values, the calculated items.
	 */
	public PivotItemImpl itemOf(int cacheIndex) {
		if(groupItems != null) {
			// Grouped: the index is a position among the group items, not a cache index.
			return groupItems[cacheIndex];
		}

		// Indexes from the cache item count upward name calculated items, as in calculatedKey.
		if(!calculatedItems.isEmpty() && cacheIndex >= getCacheField().getCacheItemCount()) {
			return (PivotItemImpl) calculatedItems.get(cacheIndex - getCacheField().getCacheItemCount());
		}

		PivotItemImpl item = findItemOf(cacheIndex);
		if(item == null) {
			item = new PivotItemImpl(this, cacheIndex, null);
			// A missing item is made and appended at the end, not at its place in value order.
			items.add(item);
		}

		return item;
	}

	/** Called when the table is read: the items are complete. */
	void finishLoad() {
		update();
	}

	public void reset() {
		clearFlags();
		items.clear();
		calculatedItems.clear();
	}

	boolean validate() {
		return !isDeleted2() && getCacheField() != null;
	}

	protected boolean isRowAllowed() {
		return dragToRow;
	}

	protected boolean isColumnAllowed() {
		return dragToColumn;
	}

	/**
	 * Every field may be a data field; hiding follows the drag-to-hide setting.
	 */
	protected boolean isDataAllowed() {
		return true;
	}

	protected boolean isDefaultAllowed() {
		return dragToHide;
	}
}
