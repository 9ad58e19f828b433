package com.f1j.ss.pivot;

import com.quavivan.util.TextBuffer;

/**
 * A data field of a pivot table: a field of the range summarised by a function (sum, count,
 * average, max, min, product, count numbers, stdev, stdevp, var, varp), with an optional
 * display relative to a base field and item (difference from, percent of, ...).
 */
public class SummaryField extends AbstractPivotField implements AreaEntry {
	private final PivotCell source;
	private final short pivotRef;
	private int function;
	private PivotCell baseField;
	private int baseItemType;
	private PivotItemImpl baseItem;
	private int displayMode;
	private int numberFormat;

	/**
	 * A summary field always starts in the data area.
	 */
	public SummaryField(PivotRange2 pivot, PivotCell source, short pivotRef, int function, TextBuffer caption) {
		super(pivot, caption);
		this.source = source;
		this.pivotRef = pivotRef;
		this.function = function;
		setDataArea(true);
	}

	/** The field whose values are summarised. */
	public PivotCell getSource() {
		return source;
	}

	public short getPivotRef() {
		return pivotRef;
	}

	/** The summary function, as BaseFieldSettings numbers them (0 sum, 1 count, ...). */
	public int getFunction() {
		return function;
	}

	public void setFunction(int function) {
		this.function = function;
	}

	/** The book's value format its values show in (0 General). */
	public int getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(int numberFormat) {
		this.numberFormat = numberFormat;
	}

	/**
	 * Each call returns a new settings object; changes reach the field only through
	 * setSummarySettings.
	 */
	protected SummaryFieldSettings getSummarySettings() {
		return new SummaryFieldSettingsImpl(this);
	}

	/**
	 * Only a SummaryFieldSettingsImpl is accepted. The table is updated once the settings apply,
	 * while the single setters below leave updating to the caller.
	 */
	protected void setSummarySettings(SummaryFieldSettings settings) {
		((SummaryFieldSettingsImpl) settings).applyTo(this);
		getPivot().update();
	}

	public void setBaseField(PivotCell baseField) {
		this.baseField = baseField;
	}

	public PivotCell getBaseField() {
		return baseField;
	}

	/** 0 a given base item, -1 the previous item, -2 the next item. */
	public void setBaseItemType(int baseItemType) {
		this.baseItemType = baseItemType;
	}

	public int getBaseItemType() {
		return baseItemType;
	}

	public void setBaseItem(PivotItemImpl baseItem) {
		this.baseItem = baseItem;
	}

	public PivotItemImpl getBaseItem() {
		return baseItem;
	}

	/** How the value shows (0 normal, 1 difference from, 2 percent of, ...). */
	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public int getDisplayMode() {
		return displayMode;
	}

	public TextBuffer getLabel() {
		// Without a caption of its own, the field shows its source field's text.
		return super.getLabel() != null ? super.getLabel() : source.getText();
	}

	public boolean isDataEntry() {
		return true;
	}

	protected boolean isSummaryField() {
		return true;
	}

	void update() {
	}

	/**
	 * Only the flags are cleared; function, base and display settings stay.
	 */
	public void reset() {
		clearFlags();
	}

	boolean validate() {
		// A deleted field is invalid without its source being asked.
		return !isDeleted2() && source.validate();
	}

	/**
	 * Row and column placement are refused, so the field may stand only in the data or default
	 * area.
	 */
	protected boolean isRowAllowed() {
		return false;
	}

	protected boolean isColumnAllowed() {
		return false;
	}

	protected boolean isDataAllowed() {
		return true;
	}

	protected boolean isDefaultAllowed() {
		return true;
	}
}
