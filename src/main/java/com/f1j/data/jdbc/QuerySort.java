package com.f1j.data.jdbc;

import com.f1j.data.query.ESortType;
import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.ModelOutput;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Obj;

/**
 This class embodies a column sort operation, having a field and a position
 as major and minor parameters, respectively, and having grouping
 and sort type as satellite parameters of the sort operation.
 */
public class QuerySort extends Obj {
        
	/** the sort type of this field. */
	private ESortType sortType = ESortType.Ascending;
	/** true if this field should be grouped by, otherwise false. */
	private boolean grouped = false;
	/** the position of the field being sorted.*/
	private int position;
        
        /** The field being sorted.*/
	private QueryField field;
	/** The query state owning this object. */
        private QueryDefinition queryState;
	
    /** Get an individual sort's Column. */
	public String getColumn(){
            // Returns null when the sort has no field.
            QueryField field = getField();
            if (field == null)
                return null;
            return field.getRawName();
	}
	
    /** Get this sort's position. */
	public int getPosition() {
            return position;
	}
	
    /** Get the QueryField associated with this sort. */
    public QueryField getField() {   
        return field;
    }
    
    /** Get sort type (ascending, descending, or none) for this sort operation. */
	public ESortType getSortType() {
            return sortType;
	}
        
    /** Returns true if the sort type is ascending. */
    public boolean isAscending() {
        return sortType.isAscending();
    }
    
    /** Returns true if the sort type is descending. */
    public boolean isDescending() {
        return sortType.isDescending();
    }
    
    /** Returns true if the sort type is not "no sort". */
    public boolean isSorted() {
        return !sortType.isNoSort();
    }
	
	/** Get grouping value. */
	public boolean isGrouped() {
            return grouped;
	}
        
    public void setQueryState(QueryDefinition queryState) {
            this.queryState = queryState;
	}
	
        QuerySort(QueryDefinition queryState, QueryField field, int position, ESortType sortType, boolean grouped) {
            this.queryState = queryState;
            this.field = field;
            this.sortType = sortType;
            this.grouped = grouped;
            this.position = position;
	}
	 
	/**
	 * Field order must match write: field index, position, sort type index, grouped flag. The
	 * field is stored as an index and resolved through the owning query state.
	 */
	QuerySort(BiffSheetReader sheetReader, QueryDefinition queryState) throws Exception {
            this.queryState = queryState;
            field = queryState.getField(sheetReader.readInt());
            position = sheetReader.readInt();
            sortType = ESortType.getSortType(sheetReader.readInt());
            // Any nonzero value reads as true. write emits only 1 or 0.
            grouped = (sheetReader.readInt() != 0);
	}
	
	
	void write(ModelOutput output) throws Exception {
            // The field is stored by its index in the query state, not by name.
            int index = queryState.indexOfField(getField());
            output.writeInt(index);
            output.writeInt(position);
            output.writeInt(sortType.getIndex());
            output.writeInt(grouped ? 1 : 0);
	}
	
	public String toString() {
            return super.toString();
	}

        /**
         * Create a deep copy.
         */
        public Copyable clone(CopyInfo aInfo) {
            // The copy shares the field and query state objects with the original. ESortType is
            // passed by reference as well.
            return new QuerySort(this.queryState, this.field, this.position, this.sortType, this.grouped);
        }
	
	/**
	 * Make a destructive in-place copy of calling object.
         */
	public void copy(Copyable aOther, CopyInfo aInfo) {
            // Throws ClassCastException if aOther is not a QuerySort.
            QuerySort obj = ((QuerySort) aOther);
            this.queryState = obj.queryState;
            this.field = obj.field;
            this.position = obj.position;
            this.sortType = obj.sortType;
            this.grouped = obj.grouped;
	}
}
