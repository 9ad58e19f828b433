package com.f1j.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.XslDocument;
import com.f1j.data.query.GroupingModelInfoModifier;
import com.f1j.spreadsheet.CellRange;

/**
 * A data range that is a report: it binds its query to a block of sheet rows laid out in bands
 * (header, group headers, detail, group footers, footer) and fills them when the report runs.
 */
public interface ReportRange extends DataRange {
	/**
	 * The bands of the report as laid out on the sheet.
	 */
	ReportBandSet getBands();

	/**
	 * The design the report was built from: its band sheet and the cell range it covers.
	 */
	ReportBandSheet getDefinition();

	ReportIndexMap getIndexMap();

	QuerySource getQuerySource();

	/**
	 * The name of the report cell at row and col (band and field), used in the formula bar.
	 */
	String getCellName(int row, int col);

	/**
	 * The band cell range that holds row and col.
	 */
	CellRange getLayout(int row, int col);

	/**
	 * The test is against the range the design covers, not against the rows a run has written.
	 */
	boolean intersects(int row, int col);

	/**
	 * False while the report runs or shows a preview; cells are edited only in design mode.
	 */
	boolean isEditable();

	/**
	 * True from the start of a run until it closes. isEditable always gives the opposite.
	 */
	boolean isRunning();

	/**
	 * The XML of the report last run: an element per group and detail row, with its fields;
	 * null before the report first ran.
	 */
	com.f1j.ss.report.xml.XmlReportSource getReportXml();

	GroupingModelInfoModifier getGroupingModelInfoModifier();

	/**
	 * The style document that formats the report output, or null if there is none.
	 */
	XslDocument getFormatDocument();

	boolean hasCustomStyle();

	/**
	 * Changing the flag marks the style modified; setting it to its current value does not.
	 */
	void setCustomStyle(boolean custom);

	/**
	 * Set once the format document is set or the custom-style flag changes.
	 */
	boolean isStyleModified();

	boolean isUseXslt();

	/**
	 * Switching this on makes isXsltPending true until xsltApplied is called.
	 */
	void setUseXslt(boolean use);

	/**
	 * True when XSLT use was switched on but the style sheet has not been applied yet.
	 */
	boolean isXsltPending();

	/**
	 * Makes the report run when its book is opened.
	 */
	void setPopulateOnOpen(boolean populate);

	/**
	 * Marks the field, grouping and virtual-name sources the report's formulas use, so that the
	 * formula engine keeps them when it sweeps unused ones.
	 */
	void markDataExtensionsUsed();
}
