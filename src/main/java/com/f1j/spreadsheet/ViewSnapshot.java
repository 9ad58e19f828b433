/*
 * Keeps a book view layout and a set of sheet options as a pair of separate objects, each built on
 * the original's owner and then filled from that original through copyFrom.
 */
package com.f1j.spreadsheet;

/**
 * Holds copies of a layout and its view info.
 */
class ViewSnapshot {
    public BookViewInfo layoutCopy;
    public SheetOptions viewInfoCopy;
    
    public ViewSnapshot(BookViewInfo layout, SheetOptions viewInfo) {
        // The copies are detached from the originals, so later edits to the layout or view info
        // leave these snapshots unchanged. They keep the originals' owners, and a null argument
        // fails at once.
        layoutCopy = new BookViewInfo(layout.book, null);
        layoutCopy.copyFrom(layout);
        viewInfoCopy = new SheetOptions(viewInfo.owner);
        viewInfoCopy.copyFrom(viewInfo);
    }
}
