package com.f1j.ss.pivot;

import java.util.ArrayList;

/**
 * An area of a pivot range (1 rows, 2 columns, 3 page, 4 data) with the fields placed in it, in
 * order; the last field of the row or column area is the inner one.
 */
public class FieldArea implements Area {
	private final PivotRange2 pivot;
	private final short type;
	private final ArrayList fields = new ArrayList();

	public FieldArea(PivotRange2 pivot, short type) {
		this.pivot = pivot;
		this.type = type;
	}

	/** The area an API Area handle stands for. */
	public static FieldArea fromArea(Area area) {
		// Any Area that is not a FieldArea throws ClassCastException here.
		return (FieldArea) area;
	}

	public void getLock() {
		pivot.lock();
	}

	public void releaseLock() {
		pivot.unlock();
	}

	public PivotRange2 getPivot() {
		return pivot;
	}

	public short getType() {
		return type;
	}

	/** The axis the area lays its fields along (1 rows, 2 columns), its type. */
	public short getAxis() {
		return type;
	}

	public int getFieldCount() {
		return fields.size();
	}

	public int getCount() {
		return fields.size();
	}

	/** The position of the inner field. */
	public int getIndex() {
		// -1 for an empty area.
		return fields.size() - 1;
	}

	/** Appends a field to the area. */
	public void addField(AbstractPivotField field) {
		// Going through moveField takes the field out of its old area first; a field already here
		// goes to the end.
		moveField(this, field, -1);
	}

	/** The fields of the area as the aggregator goes through them. */
	public AreaEntry getEntry(int index) {
		return (AreaEntry) fields.get(index);
	}

	public int getEntryCount() {
		return fields.size();
	}

	/** The position of the data pseudo-field in the area, -1 when it is not there. */
	public int getDataPosition() {
		for(int i = 0; i < fields.size(); i++) {
			if(fields.get(i) instanceof SummaryPivotField) {
				return i;
			}
		}

		return -1;
	}

	public AbstractPivotField getField(int index) {
		return (AbstractPivotField) fields.get(index);
	}

	public int indexOf(AbstractPivotField field) {
		return fields.indexOf(field);
	}

	/**
	 * Puts a field at a position of the target area (-1 the end), taking it out of its old one.
	 * Within one area the position counts in the list as it is before the move, so a field moved
	 * down is inserted before the field at where.
	 */
	public void moveField(FieldArea target, AbstractPivotField field, int where) {
		FieldArea old = field.getArea();
		// Only a move within the same area leaves an old copy to remove after inserting.
		int oldIndex = old == target ? target.fields.indexOf(field) : -1;
		if(old != null && old != target) {
			old.fields.remove(field);
		}

		// -1, or any position past the end, appends.
		if(where < 0 || where > target.fields.size()) {
			target.fields.add(field);
		} else {
			target.fields.add(where, field);
		}

		if(oldIndex >= 0) {
			// Inserting at or before the old slot shifts it up one: moving C (2) to 0 in A,B,C
			// gives C,A,B,C, so index 3 goes.
			target.fields.remove(where >= 0 && where <= oldIndex ? oldIndex + 1 : oldIndex);
		}

		// The field's own link is changed last, after getArea was read above to find the old area.
		field.setArea(target);
	}

	/** Takes a field out of the area. */
	public void removeField(AbstractPivotField field) {
		fields.remove(field);
		// The link is cleared only if the field still points here, so a field already moved on
		// keeps its new area.
		if(field.getArea() == this) {
			field.setArea(null);
		}
	}

	public void clear() {
		for(int i = 0; i < fields.size(); i++) {
			getField(i).setArea(null);
		}

		fields.clear();
	}
}
