/*
 * Holds the XSLT stylesheet of a book's data range, either as its text (source type 1) or as a
 * file path (type 2), and hands it out as a JAXP Source or writes it to a stream. setDocument and
 * setDocumentPath each switch sourceType, so the one called last decides which field is used; the
 * other field keeps its value. File paths are resolved against the book through
 * RangeReferenceFormatter. copy, clone and compare work on the text's content, not on the buffer
 * object.
 */
package com.f1j.data;

import com.quavivan.util.F1Exception;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.RangeReferenceFormatter;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

/**
 * The XSLT stylesheet of a data range in a book: its text, or the file it is in.
 */
public class XslDocument extends Obj implements XSLTDocument
{
	private final BookImpl book;
	private short sourceType;
	/**
	 * getDocument returns this buffer itself, so changes a caller makes to it show up here.
	 */
	private StringBuffer document;
	private String documentPath;
	private String logFilePath;

	public XslDocument(BookImpl book)
	{
		this.book = book;
	}

	public BookImpl getBook()
	{
		return book;
	}

	public short getSourceType()
	{
		return sourceType;
	}

	public void setSourceType(short type)
	{
		sourceType = type;
	}

	public StringBuffer getDocument()
	{
		return document;
	}

	public void setDocument(String xsl)
	{
		// Null text still sets type 1, so getSource then returns null and writeTo writes nothing.
		document = xsl == null ? null : new StringBuffer(xsl);
		sourceType = 1;
	}

	public String getDocumentPath()
	{
		return documentPath;
	}

	public void setDocumentPath(String path)
	{
		documentPath = path;
		sourceType = 2;
	}

	public String getLogFilePath()
	{
		return logFilePath;
	}

	public void setLogFilePath(String path)
	{
		logFilePath = path;
	}

	/**
	 * The stylesheet to build a transformer from: its text, or its file found relative to the
	 * book. Null when it has neither.
	 */
	public Source getSource() throws F1Exception
	{
		if (sourceType == 1 && document != null)
			return new StreamSource(new StringReader(document.toString()));
		if (sourceType == 2 && documentPath != null)
		{
			try
			{
				URL url = RangeReferenceFormatter.resolveUrl(book, documentPath);
				// The URL is passed as the system id so that relative references inside the
				// stylesheet resolve against the file's location.
				return new StreamSource(RangeReferenceFormatter.openStream(url), url.toString());
			}
			catch (java.io.IOException e)
			{
				// A path that cannot be resolved or opened becomes error 61, with the IO failure
				// as its cause.
				throw new F1Exception((short) 61, e);
			}
		}
		return null;
	}

	/**
	 * Writes the stylesheet (its text, or the content of its file) to the stream.
	 */
	public void writeTo(FileOutputStream out) throws Exception
	{
		if (sourceType == 1 && document != null)
		{
			// The writer is flushed but not closed, so the caller's stream stays open.
			Writer writer = new OutputStreamWriter(out, "UTF-8");
			writer.write(document.toString());
			writer.flush();
		}
		else if (sourceType == 2 && documentPath != null)
		{
			InputStream in = RangeReferenceFormatter.openStream(RangeReferenceFormatter.resolveUrl(book, documentPath));
			try
			{
				in.transferTo(out);
			}
			finally
			{
				// Closed in finally, so the file is released even if the copy fails.
				in.close();
			}
		}
	}

	public Copyable clone(CopyInfo info)
	{
		XslDocument copy = new XslDocument(book);
		copy.copy(this, info);
		return copy;
	}

	public void copy(Copyable source, CopyInfo info)
	{
		XslDocument other = (XslDocument) source;
		sourceType = other.sourceType;
		// A new buffer, so the copy and the source never share one text.
		document = other.document == null ? null : new StringBuffer(other.document.toString());
		documentPath = other.documentPath;
		logFilePath = other.logFilePath;
	}

	public int compare(Copyable other, CopyInfo info)
	{
		int result = super.compare(other, info);
		if (result == 0)
		{
			XslDocument o = (XslDocument) other;
			// Only 0 or 1 come back: 1 means the documents differ and says nothing about order.
			// StringBuffer does not override equals, so the texts are compared as strings.
			result = sourceType == o.sourceType && ObjConst.equal(document == null ? null : document.toString(), o.document == null ? null : o.document.toString())
					&& ObjConst.equal(documentPath, o.documentPath) && ObjConst.equal(logFilePath, o.logFilePath) ? 0 : 1;
		}
		return result;
	}
}
