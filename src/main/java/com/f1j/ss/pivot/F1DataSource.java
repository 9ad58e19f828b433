package com.f1j.ss.pivot;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.Refreshable;

/**
 * The data source of a pivot cache that reads from a named data source of an application (the
 * application name and the data source name the file stores).
 */
public class F1DataSource implements Refreshable {
	private final BookImpl book;
	private final PivotCache cache;
	/**
	 * The application and data source names as the file stores them; nothing here checks them.
	 */
	private final String applicationName;
	private final String dataName;

	/**
	 * Private, so create is the only way to make one.
	 */
	private F1DataSource(BookImpl book, PivotCache cache, String applicationName, String dataName) {
		this.book = book;
		this.cache = cache;
		this.applicationName = applicationName;
		this.dataName = dataName;
	}

	public static F1DataSource create(BookImpl book, PivotCache cache, String applicationName, String dataName) {
		return new F1DataSource(book, cache, applicationName, dataName);
	}

	public BookImpl getBook() {
		return book;
	}

	public PivotCache getCache() {
		return cache;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getDataName() {
		return dataName;
	}
}
