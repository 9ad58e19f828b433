/*
 * Holds an editable copy of the settings of a pivot row, column or page field. The constructor
 * reads the name, subtotal flags, show-all, auto-show, auto-sort and layout from a PivotCell. The
 * setters change only this copy, and applyTo writes every value to a target cell. Data field
 * choices are kept as captions and checked case-insensitively against the pivot's current data
 * items when they are set. The lock methods lock the owning pivot.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidIndexException;
import com.quavivan.util.NumberFormat;
import com.quavivan.util.TextBuffer;

/**
 * The settings of a row, column or page field as the field settings dialog edits them: name,
 * subtotals (automatic, custom functions or none), show-all, auto-show and auto-sort (by a data
 * field) and the layout. Made from a field by PivotCell.getFieldSettings2 and handed back to it
 * by setFieldSettings2.
 */
public class FieldSettingsImpl implements FieldSettings {
	private final PivotCell field;
	private String name;
	private ESubtotalType subtotalType;
	/**
	 * Holds one flag per subtotal function, indexed by the function type's resource id from 0 to
	 * 10. The subtotal getter and setter reject any other id.
	 */
	private final boolean[] subtotals = new boolean[11];
	private boolean showAll;
	private boolean autoShow;
	private boolean autoShowTop = true;
	private int autoShowCount;
	private String autoShowField;
	private EAutoSortOption autoSortOption = EAutoSortOption.eManual;
	private String autoSortField;
	private FieldLayout layout;
	private NumberFormat numberFormat;

	public FieldSettingsImpl(PivotCell field) {
		this.field = field;
		name = field.getText().toString();
		subtotalType = field.getSubtotalType();
		for(int i = 0; i < subtotals.length; i++) {
			subtotals[i] = field.hasSubtotal(i);
		}

		showAll = field.isShowAll();
		autoShow = field.isAutoShow();
		// The field stores ascending-show while this copy stores top-items, so the flag is
		// inverted here and inverted back in applyTo.
		autoShowTop = !field.isAscendingShow();
		autoShowCount = field.getShowCount();
		autoShowField = field.getCurrent() == null ? null : PivotLayout.captionOf(field.getCurrent());
		// With no sort data field set, auto-sort goes by the field itself, so the field's own name
		// is kept. applyTo turns that name back into null.
		autoSortField = field.getPrevious() == null ? name : PivotLayout.captionOf(field.getPrevious());
		// Auto-sort switched off gives eManual. Otherwise the sort direction picks eAscending or
		// eDescending.
		autoSortOption = !field.isAutoSort() ? EAutoSortOption.eManual : field.isAscendingSort() ? EAutoSortOption.eAscending : EAutoSortOption.eDescending;
		// The layout is loaded from the field now. It is written back only by applyTo, and only
		// while it is still a FieldLayoutImpl.
		FieldLayoutImpl fieldLayout = new FieldLayoutImpl(this);
		fieldLayout.loadLayout(field);
		layout = fieldLayout;
	}

	public void getLock() {
		field.getPivot().lock();
	}

	public void releaseLock() {
		field.getPivot().unlock();
	}

	public PivotCell getField() {
		return field;
	}

	public String getName() {
		return name;
	}

	/** The captions of the data fields auto-show and auto-sort can go by. */
	private String[] dataFieldNames() {
		// Each call rebuilds the captions from the pivot's current data items, so the names and
		// counts follow changes to the data fields.
		PivotDataItemList items = field.getPivot().getDataItems();
		String[] names = new String[items.size()];
		for(int i = 0; i < names.length; i++) {
			names[i] = PivotLayout.captionOf(items.getEntry(i));
		}

		return names;
	}

	public String getAutoShowField() {
		return autoShowField;
	}

	public String[] getAutoShowFields() {
		return dataFieldNames();
	}

	public int getAutoShowFieldCount() {
		return dataFieldNames().length;
	}

	public void setAutoShowField(String fieldName) throws InvalidArgumentException, F1Exception {
		checkDataField(fieldName);
		autoShowField = fieldName;
	}

	public String getAutoSortField() {
		return autoSortField;
	}

	public String[] getAutoSortFields() {
		String[] data = dataFieldNames();
		// The field's own name comes first, then the data fields. For field Region with data
		// fields A and B, the list is Region, A, B.
		String[] names = new String[data.length + 1];
		names[0] = name;
		System.arraycopy(data, 0, names, 1, data.length);
		return names;
	}

	public int getAutoSortFieldCount() {
		return getAutoSortFields().length;
	}

	public void setAutoSortField(String fieldName) throws InvalidArgumentException, F1Exception {
		// The field's own name is accepted in any case. Any other name must match a data field
		// caption.
		if(!name.equalsIgnoreCase(fieldName)) {
			checkDataField(fieldName);
		}

		autoSortField = fieldName;
	}

	private void checkDataField(String fieldName) throws InvalidArgumentException {
		String[] names = dataFieldNames();
		for(int i = 0; i < names.length; i++) {
			// Matching ignores case, so "sum of sales" matches "Sum of Sales".
			if(names[i].equalsIgnoreCase(fieldName)) {
				return;
			}
		}

		throw new InvalidArgumentException(com.quavivan.util.InvalidArgumentException.eGeneric);
	}

	public EAutoSortOption getAutoSortOption() {
		return autoSortOption;
	}

	public void setAutoSortOption(EAutoSortOption option) {
		autoSortOption = option;
	}

	public FieldLayout getFieldLayout() {
		return layout;
	}

	public void setFieldLayout(FieldLayout layout) {
		this.layout = layout;
	}

	public int getAutoShowItemCount() {
		return autoShowCount;
	}

	public void setNumAutoShowItems(int count) {
		autoShowCount = count;
	}

	public int getCustomSubtotalCount() {
		// Counts only the enabled flags; the subtotal type is not consulted.
		int n = 0;
		for(int i = 0; i < subtotals.length; i++) {
			if(subtotals[i]) {
				n++;
			}
		}

		return n;
	}

	public ESubtotalType getSubtotalType() {
		return subtotalType;
	}

	public void setSubtotalType(ESubtotalType type) {
		subtotalType = type;
	}

	public boolean isSubtotalEnabled(BaseFieldSettings.EFunctionType functionType) throws InvalidIndexException, F1Exception {
		int index = functionType.getResourceId();
		if(index < 0 || index >= subtotals.length) {
			throw new InvalidIndexException();
		}

		return subtotals[index];
	}

	public void setSubtotalEnabled(BaseFieldSettings.EFunctionType functionType, boolean enabled) throws InvalidIndexException, F1Exception {
		int index = functionType.getResourceId();
		if(index < 0 || index >= subtotals.length) {
			throw new InvalidIndexException();
		}

		subtotals[index] = enabled;
	}

	public boolean isAutoShowEnabled() {
		return autoShow;
	}

	public void setAutoShowEnabled(boolean enabled) {
		autoShow = enabled;
	}

	public boolean isAutoShowingTopItems() {
		return autoShowTop;
	}

	public void setAutoShowingTopItems(boolean topItems) {
		autoShowTop = topItems;
	}

	public boolean isShowingAllItems() {
		return showAll;
	}

	public void setShowAllItems(boolean showAll) {
		this.showAll = showAll;
	}

	public NumberFormat getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(NumberFormat format) {
		numberFormat = format;
	}

	/** Gives the settings to the field. */
	void applyTo(PivotCell target) {
		target.setCaption(name);
		target.setSubtotalType(subtotalType);
		for(int i = 0; i < subtotals.length; i++) {
			target.setSubtotal(i, subtotals[i]);
		}

		target.setShowAll(showAll);
		target.setAutoShow(autoShow);
		target.setAscendingShow(!autoShowTop);
		target.setShowCount(autoShowCount);
		// The auto-show field is looked up again by its caption among the data items, and null
		// clears it.
		target.setCurrent(autoShowField == null ? null : target.getPivot().getDataItems().find(new TextBuffer(autoShowField)));
		// eManual turns auto-sort off, and the ascending flag is then written as false.
		target.setAutoSort(autoSortOption == EAutoSortOption.eAscending || autoSortOption == EAutoSortOption.eDescending);
		target.setAscendingSort(autoSortOption == EAutoSortOption.eAscending);
		// Null, or the field's own name in any case, means sorting by the field itself, which is
		// stored as no data field.
		target.setPrevious(autoSortField == null || autoSortField.equalsIgnoreCase(name) ? null : target.getPivot().getDataItems().find(new TextBuffer(autoSortField)));
		if(layout instanceof FieldLayoutImpl) {
			((FieldLayoutImpl) layout).saveLayout(target);
		}
	}
}
