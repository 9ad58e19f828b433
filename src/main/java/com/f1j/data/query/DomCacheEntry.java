/*
 * Caches a query's result document for one sorting model. The entry registers itself with a
 * reusable document source, takes each document the source delivers, and saves it as XML text
 * through write and reads it back through load. The dirty flag marks a held document as stale
 * until the next delivery, while changed is only stored and copied.
 */
package com.f1j.data.query;

import com.f1j.spreadsheet.BookReader;
import com.quavivan.util.DataWriter;
import com.quavivan.util.Obj;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The document of a query's result, kept for one sorting model: the entry listens to the cache's
 * document source and keeps each document it hands on. It is saved as XML text.
 */
public class DomCacheEntry extends Obj implements QueryEntry, DomListener
{
	private ReusableDomSource source;
	private SortingModel2 model;
	private Document document;
	private boolean changed;
	private boolean dirty;

	public DomCacheEntry(ReusableDomSource source)
	{
		setSource(source);
	}

	public void setSource(ReusableDomSource source)
	{
		// The old source is unhooked first so that the entry stops receiving its documents after
		// switching.
		if (this.source != null)
			this.source.removeListener(this);
		this.source = source;
		if (source != null)
			source.addListener(this);
	}

	public void setModel(SortingModel2 model)
	{
		this.model = model;
	}

	public SortingModel2 getModel()
	{
		return model;
	}

	public void domReady(DomSource dom)
	{
		document = dom.getDom();
		// A fresh delivery makes the entry valid again.
		dirty = false;
	}

	public Document getDocument()
	{
		return document;
	}

	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}

	public boolean isValid()
	{
		return document != null && !dirty;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public QueryCacheType getType()
	{
		return QueryCacheType.getDomType();
	}

	public Object clone()
	{
		// The copy registers itself with the same source, so both entries receive later documents.
		DomCacheEntry copy = new DomCacheEntry(source);
		copy.model = model;
		copy.document = document;
		copy.changed = changed;
		copy.dirty = dirty;
		return copy;
	}

	public void load(BookReader reader, QueryMetaData metaData, boolean intact) throws Exception
	{
		String text = reader.readString();
		// When intact is false or the string is empty, the text is consumed but the current
		// document is kept; write stores an empty string when there is no document, so that case
		// round-trips.
		if (intact && text.length() > 0)
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The parser rejects documents that carry a DOCTYPE declaration.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
		}
	}

	public void write(DataWriter writer) throws Exception
	{
		if (document == null)
		{
			writer.writeString("");
			return;
		}
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		writer.writeString(out.toString());
	}
}
