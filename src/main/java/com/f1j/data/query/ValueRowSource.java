package com.f1j.data.query;

import com.f1j.data.adapter.ValueSink;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;

/**
 * Reads the values of rows out to a value sink, each as what its field holds: text fields as
 * text, logical values as logical values, numbers and dates as numbers (dates as their serial
 * number in the book's date system), anything else as text.
 */
public abstract class ValueRowSource
{
	protected final Group group;

	protected ValueRowSource(Group group)
	{
		this.group = group;
	}

	/**
	 * Sends one value of the given field type (QueryMetaData.kType...) to the sink.
	 */
	public void readValue(ValueSink sink, QueryValue2 value, int type) throws F1Exception
	{
		// A sink that ignores values gets nothing, not even a null.
		if (sink.ignoresValues())
			return;
		// The text mask wins over the value's own kind: a number in a text field goes out as its
		// text. Logical values are tested before numbers, and dates convert through the group.
		if (value == null || value.isNull())
			sink.acceptNull();
		else if ((type & QueryMetaData.kTypeTextMask) != 0)
			sink.acceptText(value.getString());
		else if (value.isBoolean())
			sink.acceptBoolean(value.getDouble() != 0);
		else if (value.isNumeric() || value.isDate())
			sink.acceptNumber(value.getDoubleValue(group));
		else
			sink.acceptText(value.getString());
	}
}
