package com.f1j.data.jdbc;

import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.ModelOutput;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Obj;

/** 
* Stores a join relationship between a column of a left table and a column
* of a right table.
*/
public class Relationship extends Obj {
	
    /** Default SELECT-type inner join between two tables.*/
    public static final int kInnerJoin   = 0;
    /**  Joined table contains all records from left table, even if no match in right table.  */
    public static final int kLeftJoin  = 1;
    /**  Joined table contains all records from right table, even if no match in left table.  */
    public static final int kRightJoin = 2;

    /**  default Data Comparison internal code ('=')*/
    public static final int kEquals =0;
    /**  Data comparison internal code ('&lt;&gt;')*/
    public static final int kNotEquals =1;
    /**  Data comparison internal code ('&gt;')*/
    public static final int kGreaterThan =2;
    /**  Data comparison internal code ('&gt;=')*/
    public static final int kGreaterThanEqual =3;
    /**  Data comparison internal code ('&lt;')*/
    public static final int kLessThan =4;
    /**  Data comparison internal code ('&lt;=')*/
    public static final int kLessThanEqual =5;
    
    /** The query state owning this object */
    private QueryDefinition queryState;
	
    /**  the column in the left table */
    private Identifier  leftColumn;
    /**  the column in the right table */
    private Identifier  rightColumn;
    /** The relationship type (inner, left, or right join.)  */
    private int  type;
    /**  The operator (=, &lt;, &gt;, &lt;=, &gt;=, or &lt;&gt;) used to compare
    * the two columns.    */
    private int  operator;
    /** true if this relationship has been marked as changed.   */
    private boolean dirty = false;


    /**  Get the column in the left table.   */
    public Identifier getLeftColumn()  {  return  leftColumn;  }
    /**  Get the column in the right table.   */
    public Identifier getRightColumn() {  return rightColumn;  }
    /**  Get the comparison operator used in the relationship.   */
    public int getOperator()  { return operator; }
    /**  Get the type of inner or outer join (where kInnerJoin = 0, kLeftJoin = 1, kRightJoin = 2)  */
    public int getType()  {  return type;  }



//	Setters


	/**  Set the column in the left table. */
    public void setLeftColumn(Identifier value) {
        // Every setter goes through setValues, so that is the single place the four values are
        // assigned.
        setValues(this.type, value, this.rightColumn, this.operator);
    }

    /**  Set the column in the right table. */
    public void setRightColumn(Identifier value) {
        setValues(this.type, this.leftColumn, value, this.operator);
    }

    /**  Set the comparison operator used in the relationship. */
    public void setOperator(int value) {
        // Takes one of the k comparison constants 0 to 5. Their values match QueryFilter's
        // constants of the same names.
        setValues(this.type, this.leftColumn, this.rightColumn, value);
    }

    /**  Set the type of inner or outer join (where kInnerJoin = 0, kLeftJoin = 1, kRightJoin = 2). */
    public void setType(int value){
        setValues(value, this.leftColumn, this.rightColumn, this.operator);
    }

    public void setQueryState(QueryDefinition aQueryState){   queryState = aQueryState;  }

	
    Relationship(QueryDefinition aQueryState) {
        queryState = aQueryState;
    }
        
    /**
     * Creates a relationship specified by the sheet reader
     * @param sheetReader
     * @throws Exception 
     */
    Relationship(BiffSheetReader sheetReader, QueryDefinition aQueryState) throws Exception {
        queryState = aQueryState;
        // Field order must match write: type, operator, left column, right column.
        type        = sheetReader.readInt();
        operator    = sheetReader.readInt();
        leftColumn  = new Identifier(sheetReader.readString(), 0);
        rightColumn = new Identifier(sheetReader.readString(), 0);
    }
    
    void write(ModelOutput output) throws Exception{
        output.writeInt(type);
        output.writeInt(operator);
        output.writeString(leftColumn.toStorageString());
        output.writeString(rightColumn.toStorageString());        
    }
	
    void setValues(int aType, Identifier aLeftColumn, Identifier aRightColumn, int aOperator){
        this.leftColumn = aLeftColumn;
        this.rightColumn = aRightColumn;
        this.type = aType;
        this.operator = aOperator;
    }
    
    /**
     * Direction matters: a relationship from A to B does not match the pair (B, A).
     */
    boolean matches(Identifier left, Identifier right){
        return leftColumn.equals(left) && rightColumn.equals(right);
    }


    /**
     Returns a string representation of this instance.
     */
		public String toString() {
            return super.toString();
		}
		
		
		/**
     * Using data matching the current instance, returns a new instance.
     */
    public Copyable clone(CopyInfo aInfo) {
        // Builds an empty relationship and fills it through copy. The dirty flag is not copied and
        // starts false.
        Relationship i = new Relationship(this.queryState);
        i.copy(this, aInfo);
        return i;
    }

    /**
     * Destructive internal copy.
     */
    public void copy(Copyable aOther, CopyInfo aInfo){
        // Identifier objects are shared with the source, not duplicated.
        Relationship i = (Relationship) aOther;
        this.queryState = i.queryState;
        this.leftColumn = i.leftColumn;
        this.rightColumn = i.rightColumn;
        this.type = i.type;
        this.operator = i.operator;		
    }
	
    /**
     * Only this method changes the flag. The setters leave it as it is.
     */
    void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
	

}
