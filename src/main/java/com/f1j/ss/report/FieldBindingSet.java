/*
 * Copies each query row's column values into the field bindings of a QuerySource, acting as a
 * RowListener. The first row's metadata is used once to match each binding's field name to a
 * column index. That mapping stays cached in bindings until clearBindings runs. clearBindings
 * pushes a null value to every binding that has a column and drops the cache, so the next row
 * resolves its columns again.
 */
package com.f1j.ss.report;

import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.QueryRow2;
import com.f1j.data.query.RowListener;
import com.f1j.data.query.QueryValue2;
import com.quavivan.util.F1Exception;

/**
 * Resolves the field bindings of a QuerySource against the columns
 * of query rows and passes each row's values on to those bindings.
 */
public class FieldBindingSet implements RowListener {
	
	/**
	 * Pairs one field binding with the column index found for its field name; a negative index
	 * makes process do nothing for that binding.
	 */
	private static final class Binding {
		
		final int columnIndex;
		final FieldSet.FieldBinding fieldBinding;
		QueryValue2 lastValue;
		
		Binding(int columnIndex, FieldSet.FieldBinding fieldBinding) {
			this.columnIndex = columnIndex;
			this.fieldBinding = fieldBinding;
		}
		
		void process(QueryRow2 row) {
			if (columnIndex < 0) {
				return;
			}
			// An F1Exception from reading or setting the value is swallowed, so one failing field
			// does not stop the others; lastValue then keeps its previous value.
			try {
				QueryValue2 value = row != null ? row.getValue(columnIndex) : null;
				fieldBinding.setValue(value);
				lastValue = value;
			}
			catch (F1Exception expected) {
			}
		}
	}

	private final QuerySource source;
	private Binding[] bindings = null;

	
	public FieldBindingSet(QuerySource source) {
		this.source = source;
	}
	
	public void onRow(QueryRow2 row) {
		processRow(row);
	}
	
	public void processRow(QueryRow2 row) {
		Binding[] bindings = getBindings(row);
		for(int i = 0; i < bindings.length; ++i) {
			bindings[i].process(row);
		}
	}
	
	/**
	 * The cache is built from this row's metadata only when none exists, so later rows are read
	 * with the first row's column indexes.
	 */
	private Binding[] getBindings(QueryRow2 row) {
		if (bindings == null) {
			FieldSet fieldSet = source.getFieldSet();
			int fieldCount = fieldSet.getFieldCount();
			bindings = new Binding[fieldCount];
			QueryMetaData md = row.getMetaData();
			for(int i = 0; i < fieldCount; ++i) {
				FieldSet.FieldBinding fb = fieldSet.getBinding(i);
				int field = md.findFieldName(fb.getFieldName());
				bindings[i] = new Binding(field, fb);
			}
		}
		return bindings;
	}
	
	/**
	 * The rows are done: the fields hold no value any more.
	 */
	public void onClose() {
		clearBindings();
	}

	public void clearBindings() {
		if (bindings != null) {
			for(int i = 0, n = bindings.length; i < n; ++i) {
				bindings[i].process(null);
			}
			bindings = null;
		}
	}

}
