/*
 * Wraps JAXP. DOM parsing goes through one DocumentBuilder that is created on first use and kept,
 * while the SAX path builds a fresh parser on each call and adapts its callbacks to a
 * SaxMetaDataHandler. The adapter buffers character data and flushes it before every start, end
 * and document end. It also passes the handler's F1Exception through a SAXException, so callers
 * get it back unchanged.
 */
package com.f1j.xml.parsers;

import com.f1j.xml.SaxMetaDataHandler;
import com.f1j.xml.dom.XmlDocument;
import com.f1j.xml.dom.XmlDocumentImpl;
import com.quavivan.util.F1Exception;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

/**
 * Builds documents, empty or from a stream, and feeds a stream's parts to a handler. Input that
 * cannot be read or is not well-formed fails with error 12.
 */
public class XmlParser
{
	private final boolean validating;
	private DocumentBuilder builder;

	public XmlParser(boolean validating)
	{
		this.validating = validating;
	}

	/**
	 * A failure while creating the builder becomes error 58; builder then stays null, so the next
	 * call tries again.
	 */
	private DocumentBuilder getBuilder() throws F1Exception
	{
		if (builder == null)
		{
			try
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setValidating(validating);
				builder = factory.newDocumentBuilder();
			}
			catch (Exception e)
			{
				throw new F1Exception((short) 58, e);
			}
		}
		return builder;
	}

	/**
	 * A new empty document.
	 */
	public XmlDocument parse() throws F1Exception
	{
		return new XmlDocumentImpl(getBuilder().newDocument());
	}

	public XmlDocument parse(InputStream stream) throws F1Exception
	{
		try
		{
			return new XmlDocumentImpl(getBuilder().parse(stream));
		}
		catch (Exception e)
		{
			throw new F1Exception((short) 12, e);
		}
	}

	/**
	 * Parses the stream and hands its document, elements, attributes and text to handler; the
	 * text between two tags comes in one piece.
	 */
	public void parse(final SaxMetaDataHandler handler, InputStream stream) throws F1Exception
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(validating);
			// External entities and loading of an external DTD are turned off; a parser that does
			// not know one of these features throws, and that ends up as error 12.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(stream, new DefaultHandler()
			{
				private final StringBuilder text = new StringBuilder();

				// The buffer is reset before the handler runs, so the same text is never handed
				// over twice; e.g. a&amp;b, which SAX may split over several characters calls,
				// reaches the handler once as a&b.
				private void flushText() throws F1Exception
				{
					if (text.length() > 0)
					{
						String chars = text.toString();
						text.setLength(0);
						handler.characters(chars);
					}
				}

				public void startDocument() throws SAXException
				{
					try
					{
						handler.startDocument();
					}
					catch (F1Exception e)
					{
						// SAX callbacks may throw only SAXException, so the handler's error is
						// wrapped here and unwrapped again below.
						throw new SAXException(e);
					}
				}

				public void endDocument() throws SAXException
				{
					try
					{
						flushText();
						handler.endDocument();
					}
					catch (F1Exception e)
					{
						throw new SAXException(e);
					}
				}

				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
				{
					try
					{
						flushText();
						// Interned so that the handler's == comparisons hold.
						handler.startElement(qName.intern());
						for (int i = 0; i < attributes.getLength(); i++)
							handler.attribute(attributes.getQName(i).intern(), attributes.getValue(i));
					}
					catch (F1Exception e)
					{
						throw new SAXException(e);
					}
				}

				public void endElement(String uri, String localName, String qName) throws SAXException
				{
					try
					{
						flushText();
						handler.endElement();
					}
					catch (F1Exception e)
					{
						throw new SAXException(e);
					}
				}

				public void characters(char[] ch, int start, int length)
				{
					text.append(ch, start, length);
				}
			});
		}
		catch (SAXException e)
		{
			// A wrapped handler error is rethrown as itself; any other parse failure becomes error
			// 12.
			if (e.getException() instanceof F1Exception)
				throw (F1Exception) e.getException();
			throw new F1Exception((short) 12, e);
		}
		catch (Exception e)
		{
			throw new F1Exception((short) 12, e);
		}
	}
}
