/*
 * Reorders a source pivot item list to follow a target list, using an index map from target entry
 * to source slot. buildIndexMap fills the map from the current source slots, then clears those
 * slots and rebuilds them in the target's slot order. applyReorder works from a map already in
 * place: it re-links the source, moves target items into source groups and appends slots in the
 * same order. Both rebuild loops run once per position of the source list's owner. unlink and
 * makeUniqueName work on the same pair of lists.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Element2;
import com.quavivan.util.Locale;
import com.quavivan.util.RscBase;
import com.quavivan.util.StringComparator;
import com.quavivan.util.TextBuffer;

public class PivotIndexedView extends PivotView {
    /**
     * Maps each target entry index, which is a target slot's new index, to a source slot index.
     * copy() does not pass it on, so a copy starts with a null map until buildIndexMap or
     * setIndexMap runs.
     */
    private transient int[] indexMap;

    PivotIndexedView(PivotItemList p_Group, PivotItemList p_Table) {
        super(p_Group, p_Table);
    }

    /**
     * Duplicates both lists through the copy info and wraps them in a new view; the index map is
     * not carried over.
     */
    protected Element2 copy(CopyInfo copyinfo) {
        return new PivotIndexedView(
            getSource().duplicate(copyinfo),
            getTarget().duplicate(copyinfo));
    }

    protected void copyInto(Copyable copyable, CopyInfo copyinfo) {
        super.copyInto(copyable, copyinfo);
    }

    protected PivotItemBase getTargetItem(int i) {
        return getTarget().getItem(i);
    }

    protected PivotItemBase getTargetSlot(int idx) {
        return getTarget().getSlot(idx);
    }

    protected int getTargetCount() {
        return getTarget().getItemCount();
    }

    protected PivotItemBase getSourceItem(int i) {
        return getSource().getItem(i);
    }

    protected PivotItemBase getSourceSlot(int idx) {
        return getSource().getSlot(idx);
    }

    protected int getSourceCount() {
        return getSource().getItemCount();
    }

    /**
     * Stores the given array as is. applyReorder reads it at every target entry index, so it needs
     * at least getTarget().getEntryCount() elements.
     */
    protected void setIndexMap(int indexArray[]) {
        indexMap = indexArray;
    }

    protected int[] getIndexMap() {
        return indexMap;
    }

    /**
     * Applies the index map: adds the target items to the groups they map to
     * and rebuilds the source slots in the order of the target slots.
     */
    protected void applyReorder() {
        PivotItemList pivot = getSource();
        int pivotDefect = getLinkId();
        // A positive link id names another list of the same owner. This view links to that list
        // twice, and that list's view attaches the source, so the chain is rebuilt before any
        // items are moved.
        if (pivotDefect > 0) {
            PivotItemList pivotGroupDefect = pivot.getOwner().findList(pivotDefect);
            setLink(pivotGroupDefect);
            setNextLink(pivotGroupDefect);
            pivotGroupDefect.getView().attach(pivot);
        }

        PivotItemList pivotTable = getTarget();
        int size = pivotTable.getEntryCount();
        // For target entry i, the source item at indexMap[i] takes target item i as a child only
        // when it is a group; plain items take no children.
        for (int i = 0; i < size; i++) {
            PivotItemBase slotItem = pivot.getItem(indexMap[i]);
            if (slotItem instanceof PivotItemGroup) {
                PivotItemBase tableItem = pivotTable.getItem(i);
                ((PivotItemGroup) slotItem).addChild(tableItem);
            }
        }

        int slotCount = pivot.getOwner().getPositionCount();
        // Adds one slot per owner position. Position i takes the source item mapped from target
        // slot i's new index, so the source slots follow the target slot order.
        for (int i = 0; i < slotCount; i++) {
            pivot.addSlot(pivot.getItem(indexMap[pivotTable.getSlot(i).getNewIndex()]));
        }
    }


    /**
     * Create a unique name for this element by incrementing the number 
     */
    protected TextBuffer makeUniqueName() {
        TextBuffer newName;
        int iCount = getSource().getItemCount();
        StringComparator comp = Locale.getStringComparator(getSource().getOwner().getLocale());
        TextBuffer testName, format = new TextBuffer(com.f1j.ss.pivot.Resources.getResources(getSource().getOwner().getLocale()).getString(1073741867));
        int nameNum = 1;
        // Tries the formatted name for 1, 2, 3 and so on. Each collision raises the number and
        // restarts the scan over all source items, so the result matches no item's display name
        // under the locale comparator. Example: if the names for 1 and 2 are both taken, the name
        // for 3 is returned.
        done :
            while (true) {
                newName = new TextBuffer(RscBase.formatString(format.toString(), Integer.toString(nameNum)));
                for (int i = 0; i < iCount; i++) {
                    testName = getSource().getItem(i).getDisplayName(getSource().getOwner().getLocale());
                    // If we see the name we have already, increment the number.
                    if (comp.compare(newName.chars, newName.length, testName.chars, testName.length, true) == 0) {
                        nameNum++;
                        continue done;
                    }
                }
                break;
            }
        return newName;
    }

    /**
     * Adds every visible target item to the source list.
     */
    protected void addVisibleItems(boolean delete) {
        PivotItemList sourceTable = getSource();
        PivotItemList targetTable = getTarget();
        PivotItemBase item;
        int tableCount = getTargetCount();
        // Walks the target entries in order and appends each visible one to the source list;
        // hidden entries are skipped.
        for (int i = 0; i < tableCount; i++) {
            item = targetTable.getEntry(i);
            if (item.isVisible())
                sourceTable.addItem(item);
        }
    }

    protected void buildIndexMap(boolean flag) {
        // Sized by the target entry count, so every target slot's new index must fall inside it
        // for the stores below to succeed.
        indexMap = new int[getTarget().getEntryCount()];
        PivotItemList source = getSource();
        PivotItemList target = getTarget();

        int slotCount = source.getSlotCount();
        PivotItemBase item;
        // Records which source slot holds each target slot: a group claims the slots of all its
        // children, and a plain item claims its own. Example: if source slot 0 is a group whose
        // children sit at new indices 2 and 0, indexMap[0] and indexMap[2] both become 0.
        for (short idx = 0; idx < slotCount; idx++) {
            item = source.getSlotItem(idx);
            if (item instanceof PivotItemGroup) {
                PivotItemGroup group = (PivotItemGroup) item;
                int count = group.getChildCount();
                for (int i = 0; i < count; i++) {
                    PivotItemBase childItem = group.getChild(i);
                    indexMap[target.findSlot(childItem).getNewIndex()] = idx;
                }
            } else {
                indexMap[target.findSlot(item).getNewIndex()] = idx;
            }
        }

        // The old source slots are cleared only after the map is built, because the loop above
        // reads them.
        source.resetSlots();

        int newSlotPos;
        int slotListCount = source.getOwner().getPositionCount();
        for (int i = 0; i < slotListCount; i++) {
            newSlotPos = target.getSlot(i).getNewIndex();
            source.addSlot(source.getItem(indexMap[newSlotPos]));
        }
    }

    /**
     * Gives this view's next link to the linked list's view as both its link and its next link.
     * The next list's view then attaches the linked list; when there is no next link and the
     * linked list is this view's target, its view is cleared instead. Last, the source list is
     * removed from its owner.
     */
    protected void unlink() {
        PivotItemList pivot = getSource();
        PivotItemList link = getLink();
        PivotView groups = link.getView();
        PivotItemList rhs2 = getNextLink();
        groups.setNextLink(rhs2);
        groups.setLink(rhs2);
        if (rhs2 != null)
            rhs2.getView().attach(link);
        else if (link == getTarget())
            link.setView((PivotView) null);
        pivot.getOwner().removeList(pivot);
    }
}
