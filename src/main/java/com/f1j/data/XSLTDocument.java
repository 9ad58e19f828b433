package com.f1j.data;

/**
 * The XSLT stylesheet a data range's data goes through. The source type says where it is: 0 none,
 * 1 the stylesheet's text held here, 2 a file (path relative to the book's directory or
 * absolute), 3 the stylesheet a report range makes for itself.
 */
public interface XSLTDocument
{
	/**
	 * Decides which of the text or the file is used; a source of the other kind may still be held.
	 */
	public short getSourceType();

	public void setSourceType(short type);

	/**
	 * The text of the stylesheet (source type 1), or null.
	 */
	public StringBuffer getDocument();

	/**
	 * Holds the stylesheet's text; the source type becomes 1.
	 */
	public void setDocument(String xsl);

	/**
	 * The stylesheet's file as named, relative or absolute; null when none is.
	 */
	public String getDocumentPath();

	/**
	 * Names the stylesheet's file; the source type becomes 2.
	 */
	public void setDocumentPath(String path);

	/**
	 * The file the transformation's messages are written to, or null.
	 */
	public String getLogFilePath();

	/**
	 * Null for no log file.
	 */
	public void setLogFilePath(String path);
}
