package com.quavivan.util;

/**
 * An element whose empty copy is made by createCopy.
 */
public abstract class ElementBase extends Obj {

	protected abstract Element2 createCopy(CopyInfo info);

	/**
	 * The copy is whatever createCopy of the subclass returns.
	 */
	public Element2 newInstance(CopyInfo info) {
		return createCopy(info);
	}
}
