package com.obvivio.ers.util;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Version 8 AcReportParameterCollection.
 */
public interface AcReportParameterCollection_8
{

	/**
	 * Adds a report parameter.
	 */
	public ReportParameter2 addReportParameter( String name, int index );


	/**
	 * Writes this collection as XML to an <code>OutputStream</code>.
	 */
	public void write( OutputStream out )
		throws TransformerException, ParserConfigurationException, IOException;

}
