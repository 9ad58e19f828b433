package com.f1j.spreadsheet;

/**
 * A model linked to cells: the reference it follows.
 */
public interface LinkedSource
{
	CellReference getReference();

	/**
	 * LinkedRange returns true exactly when getReference is not null.
	 */
	boolean isActive();
}
