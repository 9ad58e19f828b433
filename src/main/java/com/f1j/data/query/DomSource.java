package com.f1j.data.query;

import org.w3c.dom.Document;

/**
 * Query data held as an XML document.
 */
public interface DomSource
{
	/**
	 * The document holding the data; listeners read it once told it is ready.
	 */
	public Document getDom();
}
