package com.f1j.ss.pivot;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Element2;
import com.quavivan.util.ElementBase;

/**
 * A view of a field's items: the item list it shows (the source) built from the list it reads
 * (the target), and the chain of lists linked to it (the list it links to and the next one).
 */
public abstract class PivotView extends ElementBase {
	private PivotItemList source;
	private PivotItemList target;
	private PivotItemList link;
	private PivotItemList nextLink;
	private int linkId;

	/**
	 * Only the source is told of the view; the target keeps no link back.
	 */
	protected PivotView(PivotItemList source, PivotItemList target) {
		this.source = source;
		this.target = target;
		// A null source is allowed and is then not registered.
		if(source != null) {
			source.setView(this);
		}
	}

	protected Element2 createCopy(CopyInfo info) {
		return copy(info);
	}

	/** A copy of the view over copies of its lists. */
	protected abstract Element2 copy(CopyInfo info);

	/** Copies the link of another view into this one. */
	protected void copyInto(Copyable other, CopyInfo info) {
		// Only the link id is copied; link and nextLink are not carried over.
		linkId = ((PivotView) other).linkId;
	}

	public PivotItemList getSource() {
		return source;
	}

	public PivotItemList getTarget() {
		return target;
	}

	/** The id of the list the view links to, 0 for none. */
	public int getLinkId() {
		return linkId;
	}

	public void setLinkId(int linkId) {
		this.linkId = linkId;
	}

	public PivotItemList getLink() {
		return link;
	}

	public void setLink(PivotItemList link) {
		this.link = link;
	}

	public PivotItemList getNextLink() {
		return nextLink;
	}

	public void setNextLink(PivotItemList nextLink) {
		this.nextLink = nextLink;
	}

	/** Makes a list read through this view: it becomes the view's target. */
	public void attach(PivotItemList list) {
		// Only the target is replaced; the source and its link to this view are unchanged.
		target = list;
	}
}
