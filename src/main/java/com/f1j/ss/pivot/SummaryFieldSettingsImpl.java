package com.f1j.ss.pivot;

import com.quavivan.util.NumberFormat;

/**
 * The settings of a data field as the data field dialog edits them: the summary function and the
 * number format. Made from a data field by SummaryField.getSummarySettings and handed back to it
 * by setSummarySettings.
 */
public class SummaryFieldSettingsImpl implements SummaryFieldSettings {
	/**
	 * Indexed by the field's function code, so the order here is the order of those codes. A code
	 * past the eleven entries throws ArrayIndexOutOfBoundsException.
	 */
	private static final BaseFieldSettings.EFunctionType[] FUNCTIONS = {BaseFieldSettings.EFunctionType.eSum, BaseFieldSettings.EFunctionType.eCount, BaseFieldSettings.EFunctionType.eAverage, BaseFieldSettings.EFunctionType.eMax, BaseFieldSettings.EFunctionType.eMin, BaseFieldSettings.EFunctionType.eProduct, BaseFieldSettings.EFunctionType.eCountNums, BaseFieldSettings.EFunctionType.eStdDev, BaseFieldSettings.EFunctionType.eStdDevP, BaseFieldSettings.EFunctionType.eVar, BaseFieldSettings.EFunctionType.eVarP};
	private BaseFieldSettings.EFunctionType functionType;
	private NumberFormat numberFormat;

	public SummaryFieldSettingsImpl(SummaryField field) {
		functionType = FUNCTIONS[field.getFunction()];
		// The field keeps an index into the sheet's format table, and the settings keep the number
		// format itself. applyTo turns it back into an index.
		numberFormat = field.getPivot().getSheet().getFormat(field.getNumberFormat()).number();
	}

	public BaseFieldSettings.EFunctionType getFunctionType() {
		return functionType;
	}

	public void setFunctionType(BaseFieldSettings.EFunctionType functionType) {
		this.functionType = functionType;
	}

	public NumberFormat getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(NumberFormat format) {
		numberFormat = format;
	}

	/** Gives the settings to the data field. */
	void applyTo(SummaryField target) {
		// applyTo needs both a function type and a number format; the constructor sets both.
		target.setFunction(functionType.getResourceId());
		target.setNumberFormat(numberFormat.getFormatIndex());
	}
}
