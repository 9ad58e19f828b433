/*
 * Runs a JAXP Transformer, made by a fresh TransformerFactory, over the document's DOM node and
 * writes to the caller's stream, which is not closed here.
 */
package com.f1j.xml.xslt;

import com.f1j.xml.dom.XmlDocument;
import com.quavivan.util.F1Exception;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Writes a document to a stream through an XSLT style sheet, or unchanged (indented, UTF-8)
 * when there is no style sheet.
 */
public class XmlTransformer
{
	public void transform(XmlDocument document, InputStream styleSheet, OutputStream out) throws F1Exception
	{
		try
		{
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = styleSheet == null ? factory.newTransformer() : factory.newTransformer(new StreamSource(styleSheet));
			// These output settings apply only to the plain copy; with a style sheet, its own
			// output settings decide the encoding and indentation.
			if (styleSheet == null)
			{
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			}
			transformer.transform(new DOMSource(document.getNode()), new StreamResult(out));
		}
		catch (Exception e)
		{
			// Any failure, from compiling the style sheet to writing the result, becomes error 19.
			throw new F1Exception((short) 19, e);
		}
	}
}
