package com.f1j.data.query;

import org.w3c.dom.Document;

/**
 * A DomSource on a document already built.
 */
public class DomSourceImpl implements DomSource
{
	private final Document document;

	public DomSourceImpl(Document document)
	{
		// Keeps the document as given, with no copy made.
		this.document = document;
	}

	public Document getDom()
	{
		return document;
	}
}
