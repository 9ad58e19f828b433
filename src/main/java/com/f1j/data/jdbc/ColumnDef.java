/*
 * Holds a column's name, short type code, alias, source table and remarks, all set once by the
 * constructor and afterwards only read.
 */
package com.f1j.data.jdbc;

public class ColumnDef{
    private String name;
    private short type;
    private String sourceTable;
    private String remarks;
    private String alias;
    
    public ColumnDef(String name, short type, String alias, 
                     String sourceTable, String remarks){
        this.name = name;
        this.type = type;
        this.alias = alias;
        this.sourceTable = sourceTable;
        this.remarks = remarks;
    }
    
    public String getName(){ return this.name; }
    public short getType(){ return this.type; }
    public String getAlias(){ return this.alias; }
    public String getRemarks(){  return this.remarks; }
    
    /**
     * Yields the name alone, never the alias, so anything displaying this object by its string
     * form shows the raw column name.
     */
    public String toString(){ return this.name; }
}
