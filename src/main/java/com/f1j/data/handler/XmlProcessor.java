package com.f1j.data.handler;

import com.f1j.data.FileSettings;
import com.f1j.xml.SaxMetaDataHandler;
import com.f1j.xml.parsers.XmlParser;
import com.quavivan.util.F1Exception;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Parses and transforms the XML of data sources with the platform's parser and XSLT processor.
 * It is loaded by name, so a platform without them is found out where it is created. Tracing
 * (the system property com.f1j.data.trace set to true) keeps the results of transformations as
 * text beside the ranges they fill.
 */
public class XmlProcessor
{
	/**
	 * Read once, when the processor is made; changing the property later does not reach existing
	 * processors.
	 */
	private final boolean tracing = Boolean.getBoolean("com.f1j.data.trace");

	public boolean isTracing()
	{
		return tracing;
	}

	/**
	 * Hands the parts of the document to handler.
	 */
	public void parse(SaxMetaDataHandler handler, InputStream stream) throws F1Exception
	{
		new XmlParser(false).parse(handler, stream);
	}

	/**
	 * The document the text of reader holds; with namespaces, element names keep their
	 * namespace. The owner and settings of the range read for are not used by the parse.
	 */
	public Document readDocument(Object owner, FileSettings settings, String systemId, Reader reader, boolean namespaces) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(namespaces);
		// No external entities or external DTD are loaded, so the parse reads only the given text.
		// A factory that does not know one of these features throws, failing the read.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		InputSource source = new InputSource(reader);
		// Without a system id, relative references in the document cannot be resolved.
		if (systemId != null)
			source.setSystemId(systemId);
		return factory.newDocumentBuilder().parse(source);
	}

	/**
	 * Reads the text of reader through, failing on text that is not well-formed XML.
	 */
	public void read(String systemId, Reader reader) throws F1Exception
	{
		try
		{
			// The document is dropped; only whether the parse succeeds counts.
			readDocument(null, null, systemId, reader, false);
		}
		catch (Exception e)
		{
			throw new F1Exception((short) 61, e);
		}
	}

	/**
	 * The stream's XML transformed by the style sheet.
	 */
	public InputStream transform(InputStream stream, InputStream styleSheet) throws F1Exception
	{
		// The whole result is held in memory before it is handed back as a stream.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			newTransformer(styleSheet).transform(new StreamSource(stream), new StreamResult(out));
		}
		catch (Exception e)
		{
			throw new F1Exception((short) 61, e);
		}
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * The document transformed by the style sheet.
	 */
	public Document transform(Document document, InputStream styleSheet) throws F1Exception
	{
		DOMResult result = new DOMResult();
		try
		{
			newTransformer(styleSheet).transform(new DOMSource(document), result);
		}
		catch (Exception e)
		{
			throw new F1Exception((short) 61, e);
		}
		// A DOMResult given no node gets a new Document from the transformer, so the cast holds.
		return (Document) result.getNode();
	}

	private static Transformer newTransformer(InputStream styleSheet) throws Exception
	{
		TransformerFactory factory = TransformerFactory.newInstance();
		// Without a style sheet the identity transform copies the input as it is.
		return styleSheet == null ? factory.newTransformer() : factory.newTransformer(new StreamSource(styleSheet));
	}
}
