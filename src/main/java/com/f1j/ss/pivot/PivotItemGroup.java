/*
 * Represents one named group of items: its name serves as its value, text and sort key, and its
 * children are the items it gathers.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.CellValue;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Element2;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;

import java.util.ArrayList;

/**
 * A group item of a grouped field: a name and the items it holds.
 */
public class PivotItemGroup extends PivotItemBase {
	private final TextBuffer name;
	private final ArrayList children = new ArrayList();

	public PivotItemGroup(TextBuffer name) {
		this.name = name;
	}

	public Element2 newInstance(CopyInfo copyInfo) {
		// The name is copied but the child list receives the same item objects, so copy and
		// original share children.
		PivotItemGroup copy = new PivotItemGroup(new TextBuffer(name));
		copy.children.addAll(children);
		return copy;
	}

	public void addChild(PivotItemBase item) {
		children.add(item);
	}

	public int getChildCount() {
		return children.size();
	}

	public PivotItemBase getChild(int index) {
		return (PivotItemBase) children.get(index);
	}

	public TextBuffer getText() {
		return name;
	}

	protected Object getValue() {
		return name.toString();
	}

	public int compare(Copyable other) {
		// Groups compare by name ignoring case; any other kind of item makes this group count as
		// greater, returning 1.
		return other instanceof PivotItemGroup ? name.toString().compareToIgnoreCase(((PivotItemGroup) other).name.toString()) : 1;
	}

	protected TextBuffer toText(Group group) {
		return name;
	}

	protected void writeTo(CellValue cell) {
		cell.setString(name.toString());
	}

	protected int getByteSize() {
		// Two bytes per character: a five-character name counts as 10.
		return 2 * name.length();
	}

	protected int compareItems(Group group, PivotItemBase other, boolean ascending, boolean unused) {
		// The other item must be a group, else the cast throws ClassCastException.
		int c = name.toString().compareToIgnoreCase(((PivotItemGroup) other).name.toString());
		return ascending ? c : -c;
	}
}
