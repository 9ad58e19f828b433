/*
 * Holds the option values of a pivot range while it is defined or inspected, as plain fields that
 * start from the defaults given at their declarations. The boolean accessors take the definition's
 * lock around each read or write. When there is no definition, as with the object
 * PivotRange2.getOptions builds, the lock calls do nothing. commit copies the values onto a
 * PivotRange2, and initFrom reads them back from one. An object filled by initFrom and then
 * committed unchanged therefore gives the range the same values for these options again.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.F1Exception;
import com.quavivan.util.TextBuffer;

/**
 * The options of a pivot range being defined (or of a committed one): its name, the texts shown
 * for errors and empty cells, the grand totals, label and page layout settings. commit hands them
 * to the range, initFrom reads them back.
 */
public class PivotRangeOptionsImpl implements PivotRangeOptions {
	/**
	 * The range being defined, whose lock guards the accessors; null for an options object read
	 * from a committed range, and then getLock and releaseLock do nothing.
	 */
	private final PivotRangeImpl definition;
	private String name;
	private String errorString;
	private String nullString;
	private int pageWrapCount;
	private boolean alwaysDisplayItems;
	private boolean displayErrorString;
	private boolean displayNullString;
	/**
	 * Drill-down, preserve formatting, auto-format and both grand totals start true; all but
	 * auto-format match the defaults PivotRange2 gives these settings.
	 */
	private boolean drillDownEnabled = true;
	private boolean preserveFormatting = true;
	private boolean repeatLabelsWhenPrinting;
	private boolean subtotalHiddenPageItems;
	private boolean useAcrossPageLayout;
	private boolean useAutoFormat = true;
	private boolean wantColumnGrandTotal = true;
	private boolean wantMergedLabels;
	private boolean wantPrintedTitles;
	private boolean wantRowGrandTotal = true;

	public PivotRangeOptionsImpl(PivotRangeImpl definition) {
		this.definition = definition;
	}

	public void getLock() {
		if(definition != null) {
			definition.getLock();
		}
	}

	public void releaseLock() {
		if(definition != null) {
			definition.releaseLock();
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * A null, empty or all-blank name is rejected: "  " trims to length 0 and throws. Any other
	 * name is stored as given, with its surrounding spaces kept.
	 */
	public void setName(String name) throws DuplicateNameException, InvalidNameException, F1Exception {
		if(name == null || name.trim().length() == 0) {
			throw new InvalidNameException(InvalidNameException.eInvalidPivotRangeName);
		}

		this.name = name;
	}

	public String getErrorString() {
		return errorString;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public String getNullString() {
		return nullString;
	}

	public void setNullString(String nullString) {
		this.nullString = nullString;
	}

	public int getPageWrapCount() {
		return pageWrapCount;
	}

	public void setPageWrapCount(int count) throws InvalidArgumentException, F1Exception {
		// Both bounds are inclusive; a count outside them throws and leaves the previous count in
		// place.
		if(count < kMinPageWrapCount || count > kMaxPageWrapCount) {
			throw new InvalidArgumentException(InvalidArgumentException.ePageWrapCountInvalid);
		}

		pageWrapCount = count;
	}

	/** 1 when the rows end in a grand total line, else 0. */
	public int getTotalFlag() {
		// Depends on wantRowGrandTotal only, so the column grand total has no effect on the flag.
		return wantRowGrandTotal ? 1 : 0;
	}

	/**
	 * Each accessor from here on takes the lock, reads or writes one field inside try, and
	 * releases the lock in finally, so the lock is given back even if the body throws.
	 */
	public boolean alwaysDisplayItems() {
		getLock();
		try {
			return alwaysDisplayItems;
		} finally {
			releaseLock();
		}
	}

	public void setAlwaysDisplayItems(boolean value) {
		getLock();
		try {
			alwaysDisplayItems = value;
		} finally {
			releaseLock();
		}
	}

	public boolean displayErrorString() {
		getLock();
		try {
			return displayErrorString;
		} finally {
			releaseLock();
		}
	}

	public void setDisplayErrorString(boolean value) {
		getLock();
		try {
			displayErrorString = value;
		} finally {
			releaseLock();
		}
	}

	public boolean displayNullString() {
		getLock();
		try {
			return displayNullString;
		} finally {
			releaseLock();
		}
	}

	public void setDisplayNullString(boolean value) {
		getLock();
		try {
			displayNullString = value;
		} finally {
			releaseLock();
		}
	}

	public boolean isDrillDownEnabled() {
		getLock();
		try {
			return drillDownEnabled;
		} finally {
			releaseLock();
		}
	}

	public void setDrillDownEnabled(boolean value) {
		getLock();
		try {
			drillDownEnabled = value;
		} finally {
			releaseLock();
		}
	}

	public boolean preserveFormatting() {
		getLock();
		try {
			return preserveFormatting;
		} finally {
			releaseLock();
		}
	}

	public void setPreserveFormatting(boolean value) {
		getLock();
		try {
			preserveFormatting = value;
		} finally {
			releaseLock();
		}
	}

	public boolean repeatLabelsWhenPrinting() {
		getLock();
		try {
			return repeatLabelsWhenPrinting;
		} finally {
			releaseLock();
		}
	}

	public void setRepeatLabelsWhenPrinting(boolean value) {
		getLock();
		try {
			repeatLabelsWhenPrinting = value;
		} finally {
			releaseLock();
		}
	}

	public boolean subtotalHiddenPageItems() {
		getLock();
		try {
			return subtotalHiddenPageItems;
		} finally {
			releaseLock();
		}
	}

	public void setSubtotalHiddenPageItems(boolean value) {
		getLock();
		try {
			subtotalHiddenPageItems = value;
		} finally {
			releaseLock();
		}
	}

	public boolean useAcrossPageLayout() {
		getLock();
		try {
			return useAcrossPageLayout;
		} finally {
			releaseLock();
		}
	}

	public void setUseAcrossPageLayout(boolean value) {
		getLock();
		try {
			useAcrossPageLayout = value;
		} finally {
			releaseLock();
		}
	}

	public boolean useAutoFormat() {
		getLock();
		try {
			return useAutoFormat;
		} finally {
			releaseLock();
		}
	}

	public void setUseAutoFormat(boolean value) {
		getLock();
		try {
			useAutoFormat = value;
		} finally {
			releaseLock();
		}
	}

	public boolean wantColumnGrandTotal() {
		getLock();
		try {
			return wantColumnGrandTotal;
		} finally {
			releaseLock();
		}
	}

	public void setWantColumnGrandTotal(boolean value) {
		getLock();
		try {
			wantColumnGrandTotal = value;
		} finally {
			releaseLock();
		}
	}

	public boolean wantMergedLabels() {
		getLock();
		try {
			return wantMergedLabels;
		} finally {
			releaseLock();
		}
	}

	public void setWantMergedLabels(boolean value) {
		getLock();
		try {
			wantMergedLabels = value;
		} finally {
			releaseLock();
		}
	}

	public boolean wantPrintedTitles() {
		getLock();
		try {
			return wantPrintedTitles;
		} finally {
			releaseLock();
		}
	}

	public void setWantPrintedTitles(boolean value) {
		getLock();
		try {
			wantPrintedTitles = value;
		} finally {
			releaseLock();
		}
	}

	public boolean wantRowGrandTotal() {
		getLock();
		try {
			return wantRowGrandTotal;
		} finally {
			releaseLock();
		}
	}

	public void setWantRowGrandTotal(boolean value) {
		getLock();
		try {
			wantRowGrandTotal = value;
		} finally {
			releaseLock();
		}
	}

	/** Hands the options to a range. */
	public void commit(PivotRange2 range) {
		// A null name leaves the range's existing table name as it is. The error and null texts
		// below are always overwritten instead, and become null when their display flag is off or
		// their string is null.
		if(name != null) {
			range.setTableName(new TextBuffer(name));
		}

		// Example: displayErrorString true with errorString null gives the range a null error
		// text, which initFrom later reads as display off.
		range.setErrorText(displayErrorString && errorString != null ? new TextBuffer(errorString) : null);
		range.setNullText(displayNullString && nullString != null ? new TextBuffer(nullString) : null);
		range.setWantRowGrandTotal(wantRowGrandTotal);
		range.setWantColumnGrandTotal(wantColumnGrandTotal);
		range.setMergedLabels(wantMergedLabels);
		// Only the flag is set here; the range's auto-format type keeps whatever value it had.
		range.setAutoFormat(useAutoFormat);
		// The page wrap count is kept on the range as its row page value, which is where initFrom
		// reads it from.
		range.setRowPage(pageWrapCount);
		range.setDrillDownEnabled(drillDownEnabled);
		range.setAcrossPageLayout(useAcrossPageLayout);
		range.setRepeatLabels(repeatLabelsWhenPrinting);
		range.setPrintedTitles(wantPrintedTitles);
		range.setPreserveFormatting(preserveFormatting);
		range.setSubtotalHiddenPageItems(subtotalHiddenPageItems);
		range.setAlwaysDisplayItems(alwaysDisplayItems);
	}

	/** Reads the options of a range. */
	public void initFrom(PivotRange2 range) {
		// The name stays null when the range has no table name, so a later commit leaves that name
		// untouched.
		name = range.getTableName() == null ? null : range.getTableName().toString();
		// Whether text is present serves as the display flag. A range without error text reads
		// back as display off with a null string, and commit turns that pair into null again.
		displayErrorString = range.getErrorText() != null;
		errorString = displayErrorString ? range.getErrorText().toString() : null;
		displayNullString = range.getNullText() != null;
		nullString = displayNullString ? range.getNullText().toString() : null;
		wantRowGrandTotal = range.wantsRowGrandTotal();
		wantColumnGrandTotal = range.wantsColumnGrandTotal();
		wantMergedLabels = range.isMergedLabels();
		// Reads the flag only, which setAutoFormatType keeps true for any type other than eNone.
		useAutoFormat = range.isAutoFormat();
		pageWrapCount = range.getRowPage();
		drillDownEnabled = range.isDrillDownEnabled();
		useAcrossPageLayout = range.isAcrossPageLayout();
		repeatLabelsWhenPrinting = range.isRepeatLabels();
		wantPrintedTitles = range.isPrintedTitles();
		preserveFormatting = range.isPreserveFormatting();
		subtotalHiddenPageItems = range.isSubtotalHiddenPageItems();
		alwaysDisplayItems = range.isAlwaysDisplayItems();
	}
}
