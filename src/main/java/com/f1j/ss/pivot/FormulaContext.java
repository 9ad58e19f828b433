package com.f1j.ss.pivot;

import com.f1j.spreadsheet.SearchHandler;
import com.quavivan.util.CellValue;
import com.quavivan.util.ObjList;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightTable;

/**
 * What a calculated field or item formula is evaluated against: the values of its references
 * (the formula engine reads reference i through apply) and the result or error the engine hands
 * back through setResult.
 */
public class FormulaContext implements SearchHandler {
	private ObjList<FormulaReference> references;
	private double result;
	/**
	 * Error code of the last evaluation, 0 when it gave a number.
	 */
	private double error;
	private CellValue options;
	private String[] names;
	private CacheField[] fields;
	private CacheValue[] items;
	private int index;

	public void setReferences(ObjList<FormulaReference> references) {
		this.references = references;
	}

	/** Forgets the references and the last result. */
	public void clear() {
		// With names gone, matches finds nothing until the next bind.
		references = null;
		names = null;
		result = 0;
		error = 0;
	}

	public int getReferenceCount() {
		return references == null ? 0 : references.getSize();
	}

	public FormulaReference getReference(int index) {
		return references.elementAt(index);
	}

	public double getResult() {
		return result;
	}

	public void setResult(double result) {
		this.result = result;
	}

	/** The error code of the last evaluation, 0 for none. */
	public double getError() {
		return error;
	}

	public void setError(double error) {
		this.error = error;
	}

	/** The engine's result: an error code, or the number. */
	public void setResult(CellValue value) {
		// An error sets result to 0, so no earlier number stays with it.
		if(value.isError()) {
			error = value.getNumber();
			result = 0;
		} else {
			error = 0;
			result = value.getNumber();
		}
	}

	/** The value of reference index for the engine. */
	public void apply(int index, CellValue target) {
		// The reference writes its own value into the engine's cell value.
		getReference(index).writeTo(target);
	}

	/** While a formula is parsed: the cache whose field names it may use, each one binding a reference. */
	public void bind(PivotCache cache) {
		// Names, fields and items line up by index; items stay null, so each reference names a
		// whole field.
		names = new String[cache.getFieldCount()];
		fields = new CacheField[names.length];
		items = new CacheValue[names.length];
		for(int i = 0; i < names.length; i++) {
			fields[i] = cache.getField(i);
			names[i] = fields[i].getName();
		}

		// Each bind starts a fresh reference list, so indexes from an earlier parse do not carry
		// over.
		references = new ObjList<FormulaReference>();
	}

	/** While a calculated item's formula is parsed: the items of its field it may name. */
	public void bindItems(CacheField field) {
		names = new String[field.getCacheItemCount()];
		fields = new CacheField[names.length];
		items = new CacheValue[names.length];
		for(int i = 0; i < names.length; i++) {
			fields[i] = field;
			items[i] = field.getCacheItem(i).getValue();
			// A blank item gets no name, so matches skips it.
			names[i] = items[i] instanceof BlankValue ? null : items[i].toString();
		}

		references = new ObjList<FormulaReference>();
	}

	public ObjList<FormulaReference> getReferences() {
		return references;
	}

	/**
	 * The references are bound when the formula is parsed, not while it is evaluated: a bound name
	 * (field or item) at the cursor, the longest that fits, plain or in single quotes, is taken,
	 * and its reference added on first use.
	 */
	public boolean matches(ParseCursor cursor) {
		int best = -1;
		for(int i = 0; names != null && i < names.length; i++) {
			// Only names longer than the best so far are tried, so the longest match wins and a
			// tie keeps the first.
			if(names[i] != null && (best < 0 || names[i].length() > names[best].length())) {
				int start = cursor.start;
				// Both the quoted and the plain spelling count.
				if(cursor.matchWord("'" + names[i] + "'") || cursor.matchWord(names[i])) {
					best = i;
				}

				// The cursor is put back after each try, so every name is tested from the same
				// place.
				cursor.start = start;
			}
		}

		// Matching again moves the cursor past the chosen name.
		if(best < 0 || !(cursor.matchWord("'" + names[best] + "'") || cursor.matchWord(names[best]))) {
			return false;
		}

		// Looks for a reference with the same field and item objects, so a name used twice shares
		// one index.
		for(index = 0; index < references.getSize() && (references.elementAt(index).getField() != fields[best] || references.elementAt(index).getItem() != items[best]); index++) {
		}

		// Not found: index equals the list size, the slot the new reference takes.
		if(index == references.getSize()) {
			references.add(new FormulaReference(fields[best], items[best]));
		}

		return true;
	}

	/** The token the parser writes for a bound name (a search token). */
	public short getCode() {
		return 2176;
	}

	/** The reference the name last matched stands for. */
	public int getIndex() {
		return index;
	}

	public void applyWeights(int index, WeightTable weightTable, TextBuffer cellText) {
	}

	public void setOptions(CellValue options) {
		this.options = options;
	}
}
