/*
 * Represents a table in a query's catalog, or a derived (type 2) table that aliases another one,
 * with Column objects as its children. Columns are loaded by loadChildren from the query state's
 * column definitions, with a "*" column placed first. An aliased table finds its source by name
 * through getSourceTable and passes reference counting and unmatched column lookups on to it.
 * Column vectors and name arrays are cached per includeAll flag and dropped by
 * invalidateColumnCache. write and the reader constructor serialize the layout rectangle (where -1
 * means hidden), type, reference count, alias and source name in the same order.
 */
package com.f1j.data.jdbc;

import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.ModelOutput;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.StringArray;

import java.awt.Rectangle;
import java.sql.SQLException;
import java.util.Vector;

/** Class for internally storing the information of a table used in a query. */
public class Table extends DataObject { 

    /**
     * Written as an empty string when null and read back by the reader constructor exactly as
     * stored.
     */
    private String alias;
    /** - the name of a source table if this is an aliased table. */
    private String sourceName = null;
    /** the source table, if this is an aliased table */
    private Table sourceTable = null;
    /** the left position, -1 if hidden */
    private int left = -1;
    /** the top position, -1 if hidden */
    private int top = -1;
    /** the width, -1 if hidden */
    private int width = -1;
    /** the height, -1 if hidden */
    private int height = -1;
    /** Type indicator; 2 means aliased */
    private int type = 0;
    /** interface reference count */
    private int refCount = 0;
    /** has the column definition of the table been loaded yet */
    private boolean columnsLoaded = false;
    
    /**
     * Column list built by getColumnVector for the flag in columnCacheIncludeAll. It is transient,
     * so Java serialization skips it and it is rebuilt on demand.
     */
    private transient Vector columnCache;
    
    /**
     * Name list built by getColumnNames for the flag in columnNameCacheIncludeAll;
     * invalidateColumnCache clears it.
     */
    private transient StringArray columnNameCache;
    
    private transient boolean columnCacheIncludeAll;
    
    private transient boolean columnNameCacheIncludeAll;
    

    void setParent(Catalog aCat){
        parent = aCat;
    }

    /** Increment this table's reference count and return the current count. */
    public int acquire() {
        // Aliased tables keep no count of their own, so all aliases of a table and the table
        // itself share a single reference count.
        if (type == 2) { 
            return getSourceTable().acquire();
        }
        refCount++;
        return refCount;
    }

    /**
     * Release this table's reference count.
     */
    public void release() {
        if (type == 2) { 
            getSourceTable().release();
        }
        else {
            refCount--;
            // the count never goes below zero
            if (refCount<0)
                refCount = 0;
        }
    }
    public String getSourceName() {
        return sourceName;
    }

    public String getName() {
        return identifier.getName();
    }
    
    /**  Set the height, width, left, and top properties to equal -1. */
    public void hide() {
        left      = -1;
        top       = -1;
        width     = -1;
        height    = -1;
    }       
    
    public Column getColumn(int index) {
        return (Column) getChild(index);
    }
    
    public Column getColumn(String columnName) {
        Column column = (Column) getChildByName(columnName, true);
        
        // An aliased table looks in its own columns first and only then asks its source table.
        if (column == null && type == 2) {
            column = getSourceTable().getColumn(columnName);
        }
        
        return column;
    }
    
    public Vector getColumnVector(boolean includeAll) {
        // The cache is rebuilt when missing or when the flag differs from the last build, so
        // alternating true and false rebuilds it each time. Callers receive the shared Vector
        // itself.
        if (columnCache == null || columnCacheIncludeAll != includeAll) {
            columnCacheIncludeAll = includeAll;
            int count = size();
            columnCache = new Vector(count);
            for (int i = 0; i < count; i++) {
                Column column = (Column) getChild(i);
                if (includeAll || ! column.isAll())
                    columnCache.addElement(column);
            }
        }
        
        return columnCache;
    }
    
    public String[] getColumnNames(boolean includeAll) {
        // Cached like getColumnVector. Each name is the normalized form of the column identifier,
        // and "all columns" identifiers are skipped unless includeAll is true.
        if(columnNameCache == null || columnNameCacheIncludeAll != includeAll) {
	        columnNameCacheIncludeAll = includeAll;
	        int count = getColumnCount();
	        columnNameCache = new StringArray();
	        for (int i = 0; i < count; i++) {
	            if (! getColumn(i).getIdentifier().isAllColumns() || includeAll) {
	                columnNameCache.add(getColumn(i).getIdentifier().
	                        toNormalizedString(super.queryState, false, false, true));
	            }
	        }
	    }
    	return columnNameCache.getArray();
    }
    
    public int getColumnCount() {return size();}
    public int getHeight() {return height;}
    public int getLeft() {return left;}
    public int getTop() {return top;}
    public int getWidth() {return width;}
    
    public int getType() {
        return type;
    }
        
    public boolean isShown() {
    	// A table is shown only when all four values are non-negative, so hide() makes it hidden;
    	// a zero width or height still counts as shown.
    	return (left > -1) && (top > -1) && (width > -1) && (height > -1);
    }
    
    public void setLocation(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
    
    public void setLocation(Rectangle aRect) {
        left = aRect.x;
        top = aRect.y;
        width = aRect.width;
        height = aRect.height;
    }
    
    protected void write(ModelOutput output) throws Exception {
        // After the base data, the order here must match the reader constructor: left, top, width,
        // height, type, refCount, alias, sourceName.
        super.write(output);
        output.writeInt(left);
        output.writeInt(top);
        output.writeInt(width);
        output.writeInt(height);
        output.writeInt(type);
        output.writeInt(refCount);
        
        output.writeString(alias == null ? "" : alias);
        output.writeString(sourceName == null ? "" : sourceName);
    }
       
    Table(QueryDefinition aQueryState, String name, Catalog parent) {
        super(aQueryState, parent, new Identifier(null, name, null));
    }
    
    Table(QueryDefinition aQueryState, String name, Catalog parent, int type) {
        super(aQueryState, parent, new Identifier(null, name, null));
        this.type = type;
    }
    
    Table(Table sourceTable, String aliasName) {
        super(sourceTable.getQueryState(), sourceTable.getParent(), new Identifier(null, aliasName, null));
        // Type 2 marks the table as aliased, which routes acquire, release, getColumn and
        // loadChildren through the source table.
        type = 2;
        this.sourceTable = sourceTable;
        sourceName = sourceTable.getName();
        
        // Copies the name and type of every source column, including those the includeAll flag
        // would filter out, but not their aliases or remarks.
        Vector sourceColumns = sourceTable.getColumnVector(true);
        if(sourceColumns != null) { 
            int count = sourceColumns.size();
	        for (int i = 0; i < count; i++) {
	            Column column = (Column) sourceColumns.elementAt(i);
	            addColumn(column.getName(), column.getType(), null, null);
	        }
        }
    }

    /**
     * Reads the table's properties from the given sheet reader.
     * @param sheetReader reader positioned at the table definition.
     */
    Table(QueryDefinition aQueryState, Catalog parent, BiffSheetReader sheetReader) throws Exception {
        // The table name is read first, as the identifier. The source table is left null and later
        // resolved by name in getSourceTable.
        super(aQueryState, parent, new Identifier(sheetReader.readString(), 1));
        left = sheetReader.readInt();
        top = sheetReader.readInt();
        width = sheetReader.readInt();
        height = sheetReader.readInt();
        type = sheetReader.readInt();
        refCount  = sheetReader.readInt();
        // Column uniqueness has not been fetched yet; refreshColumnStatus fetches it on its first
        // call.
        columnsLoaded = false;
        alias = sheetReader.readString();
        sourceName = sheetReader.readString();
        sourceTable = null;
    }
    
    void invalidateColumnCache() {
        // Removes the columns as well as both caches, so no cached list can still hold the removed
        // Column objects.
        clearChildren();
        columnCache = null;
        columnNameCache = null;
    }
    
    protected void loadChildren() {
        try {	        
            clearChildren();
            // An aliased table asks for the column definitions of its source table's name, while
            // its own type is still passed along.
            String nameToLookup = (type == 2) ? getSourceTable().getIdentifier().toNormalizedString(
                    super.queryState, false, true, false) :
                    getIdentifier().toNormalizedString(super.queryState, false, true, false);
            String schemaName = (getParent() != null) ? getParent().getName() : null;
            ColumnDef[] columns = getQueryState().getQueryInfo().getColumnDefs(nameToLookup, schemaName,type);
            // When no definitions come back, the table has no children at all, not even the "*"
            // column.
            if (columns != null) {
                // using -1 for type for virtual '*' column
                addColumn("*", (short)-1, null, null);
                for (int i = 0; i < columns.length; i++) {
                    ColumnDef column = columns[i];
                    addColumn(column.getName(), column.getType(), column.getAlias(), column.getRemarks());
                }
            }
        }
        catch(Exception exc) {
        }
    }
    
    public Column getLoadedColumn(String fieldName) {
        Column column = null;
        // Searches only the columns already loaded and returns null when none have been loaded.
        if (children != null && children.getSize() > 0) {
            int index = indexOfChild(fieldName,false);
            if (index >= 0)
                column = getColumn(index);            
        }
        return column;
    }
        
    void refreshColumnStatus() {
        try {
            // Runs once per table. columnsLoaded is set only after the loop ends, so a
            // SQLException leaves it false and the next call tries again.
            if (!columnsLoaded) {
                String tableName = (type == 2) ? getSourceTable().getName() : getName();
                String schemaName = (getParent() == null) ? null : getParent().getName();
                StringArray uniqueColumns = getQueryState().getQueryInfo().getUniqueColumns(tableName, schemaName, type);
                Column column;
                for (int i = 0; i < getColumnCount(); i++) {
                    column = getColumn(i);
                    // Each loaded column is marked unique only if its name appears in the unique
                    // list; if "ID" is the only unique name, every other column is set non-unique.
                    column.setUnique(uniqueColumns.find(column.getName()) > -1);
                }
                columnsLoaded = true;
            }
        }
        catch (SQLException exc) {
        }        
    }
    
    private void addColumn(String name, short type, String alias, String description) {
        addColumn(name, type, alias, description, false);
    }
        
    private void addColumn(String name, short type, String alias, String description, boolean isAll) {
        // The alias is stored as the column's prefix and the description as its suffix.
        Column column = new Column(this, name, type, isAll);
        column.setPrefix(alias);
        column.setSuffix(description);
        addChild(column);
    }
    
    void clearSourceTable() {
        sourceTable = null;
    }
        
    /**
     * Using data matching the current instance, returns a new instance.
     */
    public Copyable clone(CopyInfo info) {
        // Builds a plain table first; copy then overwrites the type and source fields, so the
        // clone of an aliased table is aliased too.
        Table table = new Table(getQueryState(), getName(), (Catalog) getParent());
        table.copy(this, info);
        return table;
    }
    
    /**
     * Destructive internal copy.
     */
    public void copy(Copyable other, CopyInfo info){
        super.copy(other, info);
        Table t = (Table) other;
        sourceTable = t.sourceTable;
        refCount = t.refCount;
        columnsLoaded = t.columnsLoaded;
        sourceName = t.sourceName;
        left = t.left;
        top = t.top;
        width = t.width;
        height = t.height;
        type = t.type;
        // Points every child the copy now holds at this table, so those columns report this table
        // rather than the one copied from.
        if (children != null)
            for (int i = 0, end = children.getSize(); i < end; i++)
                ((Column) children.get(i)).setTable(this);
    }
    
    public boolean equals(Object other) {
        // Equality compares names only, so two tables with the same name in different catalogs are
        // equal.
        return (other instanceof Table) ? getName().equals(((Table) other).getName()) : false;
    }
    
    Table getSourceTable() {
        // The source is resolved by name on first use and then cached, from the parent catalog if
        // there is one and otherwise from the query state; clearSourceTable forces a fresh lookup
        // next time.
        if (sourceTable == null && sourceName != null){
            if (getParent() != null)
                sourceTable = (Table) getParent().getChildByName(sourceName, false);
            else
	            sourceTable = getQueryState().findTable(sourceName);
        }
        return sourceTable;
    }
    
    public String getQualifiedName() {
        StringBuffer qualifiedName = new StringBuffer();
        // A derived table is written as its source name part, a space and its own name part,
        // giving the SQL form "table alias".
        if (getType() == 2) {
            qualifiedName.append(getQueryState().getNamePart(getSourceName()));
            qualifiedName.append(" ");
            qualifiedName.append(getQueryState().getNamePart(getName()));
        }
        else
            qualifiedName.append(super.identifier.toNormalizedTable(super.queryState));
        return qualifiedName.toString();
    }
    
    public boolean isDerived() {
    	return (type == 2);
    }
}
