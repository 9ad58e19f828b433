/*
 * Models a catalog whose children are Table objects. A catalog is built either from a name alone
 * or from a reader that supplies a name string, a table count and then each table in turn; write
 * emits the base data, a count and each table. loadChildren replaces the children with a merge of
 * the current tables and the table specs that the query info lists for this catalog's name. clone
 * builds a new catalog and copies this one into it.
 */
package com.f1j.data.jdbc;

import com.f1j.data.query.TableSpec;
import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.ModelOutput;
import com.quavivan.util.Array;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

import java.sql.SQLException;

public class Catalog extends DataObject {
  /**
   * Cached Class for DataObject, filled on first use in mergeTables; the catch branch there reuses
   * it after the first line has set it.
   */
  static Class dataObjectClass;
  
  public String getName() {
    return this.identifier.getName();
  }
  
  public Copyable clone(CopyInfo info) {
    Catalog source = new Catalog(this.getQueryState(), this.getName());
    source.copy(this, info);
    return source;
  }
  
  public void copy(Copyable source_, CopyInfo info) {
    super.copy(source_, info);
    // children is null while no tables are held. Any tables present after super.copy are given
    // this catalog as their parent.
    if (this.children != null) {
      int count = this.children.getSize();
      
      for (int i = 0; i < count; ++i) {
        Table table = (Table) this.children.get(i);
        table.setParent(this);
      }
    }
  }
  
  public int getTableCount() {
    return super.size();
  }
  
  public Table getTable(int index) {
    return (Table) super.getChild(index);
  }
  
  public Table findTable(String name) {
    return (Table) super.getChildByName(name, true);
  }
  
  protected void write(ModelOutput output) throws Exception {
    super.write(output);
    int childCount;
    // A null children list is written as a count of 0, so a reader that expects a count followed
    // by tables finds none.
    if (this.children != null) {
      childCount = this.children.getSize();
    } else {
      childCount = 0;
    }
    
    output.writeInt(childCount);
    
    for (int i = 0; i < childCount; ++i) {
      Table table = (Table) this.children.get(i);
      table.write(output);
    }
  }
  
  Catalog(QueryDefinition queryState, String name) {
    super(queryState, null, new Identifier(name, null, null));
  }
  
  Catalog(QueryDefinition queryState, BiffSheetReader biffReader) throws Exception {
    // The name string comes first, then the count. Each Table constructor reads its own data from
    // the same reader, so the tables must be read in their stored order.
    super(queryState, null, new Identifier(biffReader.readString(), 2));
    int tableCount = biffReader.readInt();
    
    for (int i = 0; i < tableCount; ++i) {
      super.addChild(new Table(queryState, this, biffReader));
    }
  }
  
  // Rebuilds the table list from the query info, reusing existing tables and keeping
  // derived tables whose source table is still present.
  protected static Array mergeTables(Array oldTables, Catalog schema, QueryDefinition queryState) {
    // The first call resolves the class and stores it; later calls reuse the stored value.
    Array newTables = new Array(dataObjectClass == null ? (dataObjectClass = classForName("com.f1j.data.jdbc.DataObject")) : dataObjectClass);
    
    try {
      TableSpec[] specs = queryState.getQueryInfo().getTables(schema != null ? schema.getName() : null);
      if (specs != null) {
        for (int i = 0; i < specs.length; ++i) {
          TableSpec spec = specs[i];
          int slot = -1;
          Table oldTable = null;
          if (oldTables != null) {
            // findIndex matches by name and gives -1 when the name is absent, so an existing Table
            // object is reused and a missing one is created from the spec.
            slot = DataObject.findIndex(oldTables, spec.getName());
            oldTable = slot != -1 ? (Table) oldTables.get(slot) : null;
          }
          
          // Example: old tables [A, B] and specs [B, C] give [B (the old object), C (new)].
          newTables.add(oldTable != null ? oldTable : new Table(queryState, spec.getName(), schema, spec.getType()));
        }
        
        int tableCount = oldTables != null ? oldTables.getSize() : 0;
        
        // Derived tables are placed after all spec tables and are kept only when their source
        // table's name is in newTables. For example, a derived table over B stays, while one over
        // a dropped A is discarded.
        for (int i = 0; i < tableCount; ++i) {
          Table oldTable = (Table) oldTables.get(i);
          if (oldTable.isDerived() && DataObject.findIndex(newTables, oldTable.getSourceTable().getName()) != -1) {
            newTables.add(oldTable);
          }
        }
      }
    } catch (SQLException e) {
      // If the tables cannot be listed, the existing tables are kept.
      newTables = new Array(dataObjectClass);
      // A null oldTables gives an empty list.
      int oldCount = oldTables != null ? oldTables.getSize() : 0;
      for (int i = 0; i < oldCount; ++i) {
        newTables.add(oldTables.get(i));
      }
    }
    
    return newTables;
  }
  
  protected void loadChildren() {
    // mergeTables reads the current children before clearChildren runs, so the reused Table
    // objects come from the old list.
    Array newTables = mergeTables(this.children, this, super.queryState);
    super.clearChildren();
    this.children = newTables;
  }
  
  /**
   * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
