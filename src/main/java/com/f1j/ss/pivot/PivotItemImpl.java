package com.f1j.ss.pivot;

import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Element2;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBase2;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;

/**
 * An item of a pivot field: one distinct value of the field's cache field (or a calculated item
 * with a formula), with its caption and its display state (hidden, collapsed, missing). The public
 * Item handle is made on first request and kept.
 */
public class PivotItemImpl extends FormatBase2 implements PivotItem {
	private final AbstractPivotField owner;
	/**
	 * Fixed at construction; copies keep it.
	 */
	private final int cacheIndex;
	private TextBuffer caption;
	private boolean hidden;
	private boolean collapsed;
	private boolean calculated;
	private boolean missing;
	private boolean enabled = true;
	private boolean visible = true;
	private int flags;
	private String formula;
	private FieldFormula expression;
	/**
	 * Not serialized; toItem makes a new handle when it is null.
	 */
	private transient API handle;

	public PivotItemImpl(AbstractPivotField owner, int cacheIndex, TextBuffer caption) {
		this.owner = owner;
		this.cacheIndex = cacheIndex;
		this.caption = caption;
	}

	public Element2 newInstance(CopyInfo info) {
		// The copy shares owner, caption buffer and parsed expression; it gets no handle and makes
		// its own on request.
		PivotItemImpl copy = new PivotItemImpl(owner, cacheIndex, caption);
		copy.hidden = hidden;
		copy.collapsed = collapsed;
		copy.calculated = calculated;
		copy.missing = missing;
		copy.enabled = enabled;
		copy.visible = visible;
		copy.flags = flags;
		copy.formula = formula;
		copy.expression = expression;
		return copy;
	}

	public AbstractPivotField getOwner() {
		return owner;
	}

	/** Index of the item's value among the distinct values of the cache field, -1 for none. */
	public int getCacheIndex() {
		return cacheIndex;
	}

	/** The cache value the item stands for, null for an item with no cache value. */
	public CacheValue getValue() {
		// Only a PivotCell owner has a cache field; a negative index or another owner gives null.
		if(cacheIndex < 0 || !(owner instanceof PivotCell)) {
			return null;
		}

		CacheField field = ((PivotCell) owner).getCacheField();
		// An index at or past the cache field's item count gives null, not an exception.
		return field == null || cacheIndex >= field.getCacheItemCount() ? null : field.getCacheItem(cacheIndex).getValue();
	}

	/** The text the item shows: its caption, else its value. */
	public TextBuffer getText() {
		if(caption != null) {
			return caption;
		}

		CacheValue value = getValue();
		if(value instanceof DoubleValue) {
			TextBuffer text = new TextBuffer();
			// getValue is non-null only for PivotCell owners, so the cast holds; numbers use the
			// owner's locale.
			PivotItemBase.appendNumber(((PivotCell) owner).getLocale(), text, value.getNumber());
			return text;
		}

		// No value and a blank value both show as empty text.
		return new TextBuffer(value == null || value instanceof BlankValue ? "" : value.toString());
	}

	public TextBuffer getLabel() {
		return getText();
	}

	public void setCaption(TextBuffer caption) {
		this.caption = caption;
	}

	public boolean isCalculated() {
		return calculated;
	}

	public void setCalculated(boolean calculated) {
		this.calculated = calculated;
	}

	public boolean isCalculated2() {
		return calculated;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	/** The item's value is no longer in the source data. */
	public void setMissing(boolean missing) {
		this.missing = missing;
	}

	public boolean isMissing() {
		return missing;
	}

	/** An item of the empty value. */
	public boolean isBlank() {
		CacheValue value = getValue();
		// A null value counts as blank, so items of other owners and of index -1 are blank too.
		return value == null || value instanceof BlankValue;
	}

	/** An item that shows a caption of its own instead of its value. */
	public boolean isLabel() {
		return caption != null;
	}

	/** An item that is shown in the table. */
	public boolean isShown() {
		// Enabled and visible are not consulted here.
		return !hidden && !missing;
	}

	public String getSourceName2() {
		CacheValue value = getValue();
		return value == null ? null : value.toString();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isSummaryField() {
		return false;
	}

	public boolean isVisible() {
		// setVisible(true) does not show a hidden item.
		return visible && !hidden;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getFormula2(BasicLocaleInfo lci) {
		return formula;
	}

	public void setFormula2(String text, BasicLocaleInfo lci) {
		formula = text;
		// A null text makes the item not calculated; the parsed expression is left as it is.
		calculated = text != null;
	}

	/** The parsed formula of a calculated item. */
	public FieldFormula getExpression() {
		return expression;
	}

	public void setExpression(FieldFormula expression) {
		this.expression = expression;
	}

	public boolean hasFlags() {
		return flags != 0;
	}

	public void setAllFlags() {
		// Sets all of the low 16 bits.
		flags = 0xFFFF;
	}

	public void clearFlags() {
		flags = 0;
	}

	public int getPosition2() {
		if(owner instanceof PivotCell) {
			// Position among the owner's items; -1 for any other owner.
			return ((PivotCell) owner).indexOfItem(this);
		}

		return -1;
	}

	public void moveTo(int where) throws AccessDeniedException, DataConflictException, SelectionException, F1Exception {
		// Only items of a PivotCell field can be reordered.
		if(!(owner instanceof PivotCell)) {
			throw new SelectionException(SelectionException.eCannotReorder);
		}

		((PivotCell) owner).moveItem(this, where);
		// If moveItem throws, no update runs.
		owner.getPivot().update();
	}

	public Item toItem() {
		// Kept after the first request, so fromItem maps each handle back to this item.
		if(handle == null) {
			handle = new API();
		}

		return handle;
	}

	/** The internal item of a public Item handle. */
	public static PivotItemImpl fromItem(Item item) {
		// The cast throws ClassCastException for an Item not made by toItem; null gives null.
		return item == null ? null : ((API) item).getOwner();
	}

	/** The public handles of the page items of a field. */
	public static Item[] toItems(PageItemList items) {
		if(items == null) {
			return null;
		}

		// One handle per page item, in list order.
		Item[] result = new Item[items.size()];
		for(int i = 0; i < result.length; i++) {
			result[i] = items.get(i).toItem();
		}

		return result;
	}

	/** The public handle of the item. */
	protected class API extends Obj implements Item {
		protected final PivotItemImpl getOwner() {
			return PivotItemImpl.this;
		}

		public void getLock() {
			// Paired with releaseLock in a finally block by the setters below.
			owner.getPivot().lock();
		}

		public void releaseLock() {
			owner.getPivot().unlock();
		}

		public String getFormula() {
			// getFormula and getFormulaLocal return the same stored text.
			return formula;
		}

		public String getFormulaLocal() {
			return formula;
		}

		public String getName() {
			return getText().toString();
		}

		public int getPosition() {
			return getPosition2();
		}

		public String getSourceName() {
			return getSourceName2();
		}

		public boolean isCalculated() {
			return calculated;
		}

		public boolean isShowingDetail() {
			return !collapsed;
		}

		public boolean isSummary() {
			return false;
		}

		public boolean isVisible() {
			return PivotItemImpl.this.isVisible();
		}

		public void setFormula(String text) throws DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception {
			// Only calculated items take a formula; any other item raises eBadFormula.
			if(!calculated) {
				throw new DataConflictException(DataConflictException.eBadFormula);
			}

			// setFormulaLocal differs only in calling getBasicLocaleInfo without an argument.
			setFormula(text, owner.getSheetData().getBasicLocaleInfo(536870912));
		}

		/** A calculated item's new formula, parsed against the items of its field; the table is laid out again. */
		private void setFormula(String text, com.quavivan.util.BasicLocaleInfo lci) throws F1Exception {
			// Parsed before storing: a parse failure throws before the formula or expression
			// changes.
			expression = ((PivotCell) owner).parseItemFormula(text, lci);
			setFormula2(text, lci);
			owner.getPivot().update();
		}

		public void setFormulaLocal(String text) throws DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception {
			if(!calculated) {
				throw new DataConflictException(DataConflictException.eBadFormula);
			}

			setFormula(text, owner.getSheetData().getBasicLocaleInfo());
		}

		public void setPosition(int position) throws AccessDeniedException, InvalidPivotRangeException, DataConflictException, SelectionException, F1Exception {
			moveTo(position);
		}

		public void setShowDetail(boolean show) throws InvalidPivotRangeException, F1Exception {
			getLock();
			try {
				// Collapsed is the reverse of show; the lock is held across the update and
				// released even if it throws.
				collapsed = !show;
				owner.getPivot().update();
			} finally {
				releaseLock();
			}
		}

		public void setVisibility(boolean show) throws InvalidPivotRangeException, F1Exception {
			getLock();
			try {
				// Hidden is the reverse of show; the lock is held across the update and released
				// even if it throws.
				hidden = !show;
				owner.getPivot().update();
			} finally {
				releaseLock();
			}
		}
	}
}
