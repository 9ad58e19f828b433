package com.f1j.data.query;

import com.f1j.data.source.DOM;
import com.f1j.data.source.Source;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;

import org.w3c.dom.Document;

/**
 * The one query of a document source: its result is the document the program set on the source,
 * handed to the ranges as it is.
 */
public class DomQuery extends DataQueryImpl
{
	public DomQuery(String name, Source source, BookImpl book) throws F1Exception
	{
		super(name, source, book);
	}

	/**
	 * A document is read as it is (3) or as XML (5).
	 */
	protected boolean isDataHandlerTypeValid(int type)
	{
		return type == 3 || type == 5;
	}

	public QueryCacheType getResultType()
	{
		return QueryCacheType.getDomType();
	}

	protected void runQuery() throws Exception
	{
		// The document is asked for only when the source has an XML document. Otherwise it stays
		// null and the run fails.
		Document document = ((DOM) dataSource).getXmlDocument() == null ? null : ((DOM) dataSource).getDocument();
		if (document == null)
			ObjConst.throwError((short) 76);
		// Wraps the same document object; no copy is made.
		deliver(new DomSourceImpl(document));
	}
}
