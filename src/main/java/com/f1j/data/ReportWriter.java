package com.f1j.data;

import com.f1j.data.query.QueryMetaData;
import com.quavivan.util.F1Exception;

/**
 * Writes a report into a report range from a definition (the fields, the dimensions grouped on,
 * the breaks with their sort, the measures with their aggregate and format) and a presentation
 * (layout and style, by name).
 */
public interface ReportWriter
{
	/**
	 * The definition and presentation are filled in through these before build.
	 */
	public Definition getDefinition();

	public Presentation getPresentation();

	/**
	 * Builds the report in the range.
	 */
	public void build() throws F1Exception;

	public interface Definition
	{
		/**
		 * The fields of the query the report is on, and the number formats values may take.
		 */
		public void setMetaData(QueryMetaData metaData, String[] valueFormats);

		public void addField(String field);

		public void addDimension(String field);

		/**
		 * A group break on the field, sorted by the sort type's index.
		 */
		public void addBreak(String field, int sortType);

		public Measure getMeasure(String field);

		public void setAscending(boolean ascending);
	}

	public interface Measure
	{
		public void setAggregateType(int type);

		public void setFormat(String format);
	}

	public interface Presentation
	{
		/**
		 * The layout and style are given by name, unlike GroupingBuilder, which selects objects.
		 */
		public void setLayout(String layout);

		public void setStyle(String style);
	}
}
