package com.f1j.data;

import com.f1j.data.query.QueryMetaData;
import com.f1j.data.wizard.Style;
import com.f1j.data.wizard.WizardLayout;
import com.quavivan.util.F1Exception;

/**
 * Builds the grouping of a report range: the fields it shows, and the style and layout of its
 * groups; commit applies them to the range.
 */
public interface GroupingBuilder
{
	public FieldModel getFieldModel();

	public GroupModel getGroupModel();

	/**
	 * Failures while applying reach the caller as F1Exception.
	 */
	public void commit() throws F1Exception;

	public interface FieldModel
	{
		/**
		 * The fields of the query, and the number formats values may take.
		 */
		public void setFields(QueryMetaData metaData, String[] valueFormats);

		public void addField(String field);
	}

	public interface GroupModel
	{
		public Style[] getStyles();

		public void selectStyle(Style style);

		public WizardLayout[] getLayouts();

		public void selectLayout(WizardLayout layout);
	}
}
