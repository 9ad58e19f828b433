package com.f1j.ss.pivot;

import com.quavivan.util.BasicLocaleInfo;

/**
 * An item of a pivot field (a distinct value of the field, a calculated item or the null item of
 * empty header cells), with the public Item handle it gives out.
 */
public interface PivotItem extends PivotNode {
	String getSourceName2();

	boolean isCalculated2();

	boolean isEnabled();

	boolean isHidden();

	boolean isSummaryField();

	/**
	 * PivotItemImpl also returns false for a hidden item, whatever setVisible was given.
	 */
	boolean isVisible();

	String getFormula2(BasicLocaleInfo lci);

	void setFormula2(String text, BasicLocaleInfo lci);

	void setVisible(boolean visible);

	void setEnabled(boolean enabled);

	/**
	 * PivotItemImpl makes the handle once and returns the same one after.
	 */
	Item toItem();
}
