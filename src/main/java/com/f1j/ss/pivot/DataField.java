package com.f1j.ss.pivot;

/**
 * A data field as the aggregator sees it: the field summarised and the summary function.
 */
public class DataField {
	/**
	 * Each getter asks this summary, so the view follows later changes to it.
	 */
	private final SummaryField summary;

	public DataField(SummaryField summary) {
		this.summary = summary;
	}

	public SummaryField getSummary() {
		return summary;
	}

	/** The field whose values are summarised. */
	public AreaField getField() {
		return summary.getSource();
	}

	public int getFunction() {
		return summary.getFunction();
	}
}
