package com.f1j.ss.pivot;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Element2;
import com.quavivan.util.ElementBase;

import java.util.ArrayList;

/**
 * A list of item values of a field (its items, or the groups a grouping makes of them), with the
 * slots that give each item position of the field the list's item there, and the view that
 * builds the list.
 */
public class PivotItemList extends ElementBase {
	private final PivotCell owner;
	private final int id;
	private final ArrayList items = new ArrayList();
	private final ArrayList slots = new ArrayList();
	private PivotView view;

	public PivotItemList(PivotCell owner, int id) {
		this.owner = owner;
		this.id = id;
	}

	/**
	 * The copy shares the item objects of both lists and keeps owner and id. It has no view until
	 * setView is called.
	 */
	protected Element2 createCopy(CopyInfo info) {
		PivotItemList copy = new PivotItemList(owner, id);
		copy.items.addAll(items);
		copy.slots.addAll(slots);
		return copy;
	}

	public PivotItemList duplicate(CopyInfo info) {
		return (PivotItemList) clone(info);
	}

	/** The field the list belongs to. */
	public PivotCell getOwner() {
		return owner;
	}

	public int getId() {
		return id;
	}

	/**
	 * The new index is the item's position in the list, set before the item is added, so the first
	 * item gets 0.
	 */
	public void addItem(PivotItemBase item) {
		item.setNewIndex(items.size());
		items.add(item);
	}

	public int getItemCount() {
		return items.size();
	}

	public PivotItemBase getItem(int index) {
		return (PivotItemBase) items.get(index);
	}

	/**
	 * Entries and items are the same list, so getEntryCount always equals getItemCount.
	 */
	public int getEntryCount() {
		return items.size();
	}

	public PivotItemBase getEntry(int index) {
		return (PivotItemBase) items.get(index);
	}

	public void addSlot(PivotItemBase item) {
		slots.add(item);
	}

	public int getSlotCount() {
		return slots.size();
	}

	public PivotItemBase getSlot(int index) {
		return (PivotItemBase) slots.get(index);
	}

	public PivotItemBase getSlotItem(short index) {
		return getSlot(index);
	}

	public void resetSlots() {
		slots.clear();
	}

	/** The slot holding an item equal to the given one, null if none. */
	public PivotItemBase findSlot(PivotItemBase item) {
		for(int i = 0; i < slots.size(); i++) {
			PivotItemBase slot = getSlot(i);
			// The same object matches at once. Otherwise an item is compared only with slots of
			// exactly its class, so compare never sees another class. The first matching slot
			// wins.
			if(slot == item || slot.getClass() == item.getClass() && slot.compare(item) == 0) {
				return slot;
			}
		}

		return null;
	}

	public PivotView getView() {
		return view;
	}

	public void setView(PivotView view) {
		this.view = view;
	}
}
