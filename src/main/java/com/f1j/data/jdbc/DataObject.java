/*
 * A node in a tree of named objects under a QueryDefinition. Its Identifier alone decides
 * equality, hashing, toString and what write stores. Children are loaded lazily: size, getChild
 * and, when asked to, indexOfChild call loadChildren only while the children array is null.
 * clearChildren drops the array, so the next access loads again. The base loadChildren does
 * nothing, so a subclass fills the array through addChild, usually from its own loadChildren.
 */
package com.f1j.data.jdbc;

import com.f1j.spreadsheet.ModelOutput;
import com.quavivan.util.Array;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Obj;

public abstract class DataObject extends Obj {

    protected QueryDefinition queryState;
        
    protected DataObject parent;
    
    protected Array children;
    
    protected Identifier identifier;
    
    DataObject(QueryDefinition aQueryState, DataObject parent, Identifier id) {
        identifier = id;
        this.parent = parent;
        queryState = aQueryState;
    }
    
    public DataObject getParent() {return parent;}
    
    public Identifier getIdentifier() {return identifier;}
            
    public void setQueryState(QueryDefinition aQueryState) { queryState = aQueryState; }
    
    public abstract String getName();
    
    public String toString() {return identifier.toString();}

    public void copy(Copyable other, CopyInfo info){
        DataObject obj = (DataObject) other;
        identifier = obj.identifier;
        queryState = obj.queryState;
        parent = obj.parent;
        // This object's own children are dropped before the other's are cloned with the same
        // CopyInfo; if the other has none loaded, this object stays unloaded and loads on demand.
        clearChildren();
        if (obj.children != null)
            children = (Array) obj.children.clone(info);
    }
    
    QueryDefinition getQueryState() {
        return this.queryState;
    }
    
    protected int size() {
        ensureLoaded();
        return (children == null) ? 0 : children.getSize();
    }
    
    /** Loads the children of this object, if not already loaded. */
    public void ensureLoaded() {
        // children is set only by addChild, so a load that adds nothing leaves it null, and every
        // later call runs loadChildren again.
        if (children == null)
            loadChildren();
    }
    
    /** Loads the children of this object. */
    protected void loadChildren() {}
    
    /** Remove any cached children data from this object. */
    protected void clearChildren() {
        if (children != null) {
            // Empties the array as well as dropping it.
            children.clear();
            children = null;
        }
    }
    
    protected void addChild(DataObject child) {
        if (children == null)
            children = new Array(dataObjectClass==null? (dataObjectClass = classForName("com.f1j.data.jdbc.DataObject")): dataObjectClass);
        children.add(child);
    }
    protected Copyable getChild(int index) {
       ensureLoaded();
       if (children != null && index >= 0 && index < children.getSize())
            return children.get(index);
       return null;
    }
    
    protected void removeChild(DataObject aChild) {
        children.remove(aChild);
    }
    
    /** Returns the index of the child with the given name. */
    protected int indexOfChild(String name, boolean load) {
        // With load false, unloaded children give -1 without starting a load.
        if (children == null && load)
            loadChildren();
        return (children != null) ? findIndex(children, name) : -1;
    }
    
    /** Returns the index of the element with the given name. */
    protected static int findIndex(Array array,String name) {
        if (array != null) {
            for (int i = 0, end = array.getSize(); i < end; i++) {
                // Returns the first child whose name matches exactly; the match is case-sensitive.
                if (((DataObject) array.get(i)).getName().equals(name))
                    return(i);
            }
            return(-1);
        }
        return(-1);
    }
    
    protected DataObject getChildByName(String name, boolean ensureLoaded){
        int index = indexOfChild(name, ensureLoaded);
        return (index == -1) ? null : (DataObject) children.get(index);
    }
    
    protected void write(ModelOutput output) throws Exception {
        output.writeString(identifier.toStorageString());
    }
    
    public boolean equals(Object other) {
        // Equal identifiers make equal objects, whatever their parents or children, and hashCode
        // agrees with this.
        return (other instanceof DataObject) ? identifier.equals(((DataObject) other).identifier) : false;
    }
    
    public int hashCode() {
        return identifier.hashCode();
    }

   static Class dataObjectClass;
   
   static Class classForName(String className) {
       try {
           return Class.forName(className);
       }
       catch (ClassNotFoundException exc) {
           // A missing class is rethrown as an Error, so callers need no checked exception
           // handling.
           throw new NoClassDefFoundError(exc.getMessage());
       }
   }
}
