package com.quavivan.util;

/**
 * A target of cell entries; a selection copies itself with its entries.
 */
public interface EntryTarget extends CopyElement {
}
