package com.f1j.data.adapter;

import static org.junit.Assert.assertEquals;

import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.QueryValue;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import org.junit.Test;

/**
 * How the values of query rows reach the cells of a data range: each field is announced, then its
 * value goes as text, a number or a logical value by the field's type and the value's kind.
 */
public class RowSourceAdapterTest {
	private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

	@Test
	public void valuesGoOutByFieldTypeAndKind() throws Exception {
		// The anonymous target captures this buffer, so it must be final. The calls are recorded
		// in the order they arrive.
		final StringBuffer out = new StringBuffer();
		RowSourceAdapter adapter = new RowSourceAdapter(GROUP, new QueryRowTarget() {
			public void onField(int field) {
				out.append('[').append(field).append(']');
			}

			public void onString(String text) {
				out.append("s:").append(text).append(';');
			}

			public void onNumber(double value) {
				out.append("n:").append(value).append(';');
			}

			public void onBoolean(boolean value) {
				out.append("b:").append(value).append(';');
			}
		});
		// The field type is text, so "007" stays text and keeps its leading zeros.
		adapter.emitRow(QueryMetaData.kTypeText, QueryValue.ofString("007"), 0);
		adapter.emitRow(QueryMetaData.kTypeDouble, QueryValue.ofDouble(2.5), 1);
		adapter.emitRow(QueryMetaData.kTypeBoolean, QueryValue.ofBoolean(true), 2);
		// A null value goes out through onString even for a double field. Appending a null String
		// writes "null".
		adapter.emitRow(QueryMetaData.kTypeDouble, QueryValue.getNull(), 3);
		assertEquals("[0]s:007;[1]n:2.5;[2]b:true;[3]s:null;", out.toString());
	}
}
