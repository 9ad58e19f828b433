/*
 * Wraps an IdentifierList so it can be passed through Swing data transfer under a single flavor;
 * getTransferData returns the same list object the transferable was built with.
 */
package com.f1j.swing.ui.ss.report;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries an IdentifierList in a drag within the application.
 */
class IdentifierTransferable implements Transferable
{
	/**
	 * The flavor's representation class is IdentifierList, so only a receiver asking for that
	 * class matches it.
	 */
	static final DataFlavor FLAVOR = new DataFlavor(IdentifierList.class, "Identifiers");

	private final IdentifierList data;

	IdentifierTransferable(IdentifierList data)
	{
		this.data = data;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		// Any other flavor fails here with UnsupportedFlavorException instead of returning the
		// list.
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return data;
	}
}
