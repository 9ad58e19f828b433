/*
 * Holds a query's field set plus one flag per field that says whether the field's values go into
 * cells as text. The flag array starts at the field count and grows when needed. clone, copy and
 * compare carry the flags along with the FieldSet state, and copy clones the array, so two copies
 * never share it.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

/**
 * The fields of a query as the user mapped them: the fields of the source, with some of them
 * marked to be put into cells as text whatever their values look like.
 */
public class MapperMetaData extends FieldSet
{
	/**
	 * Indexed by field number. It may be longer than the field count once setTextField grows it,
	 * and a field past its end reads as false.
	 */
	private boolean[] textFields;

	public MapperMetaData(QueryMetaData source)
	{
		super(source == null ? new FieldInfo2[0] : source.getFields(), source == null ? new QueryElement[0] : source.getGroups());
		textFields = new boolean[getFieldCount()];
	}

	public boolean isMapper()
	{
		return true;
	}

	public boolean isTextField(int field)
	{
		return field >= 0 && field < textFields.length && textFields[field];
	}

	public void setTextField(int field, boolean text)
	{
		// field must not be negative. A larger number grows the array to field + 1, so
		// setTextField(7, true) on four flags gives eight, with 4..6 false.
		if (field >= textFields.length)
		{
			boolean[] grown = new boolean[field + 1];
			System.arraycopy(textFields, 0, grown, 0, textFields.length);
			textFields = grown;
		}
		textFields[field] = text;
	}

	public Copyable clone(CopyInfo info)
	{
		MapperMetaData result = new MapperMetaData(null);
		result.copy(this, info);
		return result;
	}

	public void copy(Copyable other, CopyInfo info)
	{
		super.copy(other, info);
		textFields = ((MapperMetaData) other).textFields.clone();
	}

	public int compare(Copyable other, CopyInfo info)
	{
		int result = super.compare(other, info);
		if (result == 0)
		{
			MapperMetaData o = (MapperMetaData) other;
			// Compare only tells equal from unequal here: a difference in similarity or in flags
			// gives 1, never a negative result.
			result = isMetaDataSimilar(o) && java.util.Arrays.equals(textFields, o.textFields) ? 0 : 1;
		}
		return result;
	}
}
