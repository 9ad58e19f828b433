package com.obvivio.ers.util;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Report parameters, with optional named groups, that can be written
 * out as a parameter file.
 * 
 */
public class AcReportParameters extends AcReportParameterCollection
{
	/**
	 * The decimal form of this long is written as the first bytes of every parameter file.
	 */
	public static final long ROP_VERSION_ACTUATE7 = 0x00000000FFFF0002L;

	/**
	 * The version to use when writing parameter files
	 */
	public static byte[] getActualVersionBytes()
	{
		byte[] retval = null;
		try
		{
			retval = Long.toString(ROP_VERSION_ACTUATE7).getBytes("UTF-8");
		}
		catch(UnsupportedEncodingException ex)
		{
			// guaranteed not to throw this since UTF-8 is a required encoding
		}
		// This is never null in practice, since UTF-8 support is required of every JVM.
		return retval;
	}
	
	private final HashMap groups;

	public AcReportParameters()
	{
		this.groups = new HashMap();
	}

	public AcReportParameterCollection getGroup(String groupName)
	{
		return (AcReportParameterCollection) this.groups.get(groupName);
	}

	/**
	 * Create a new group by the name provided.
	 * @param group The name of the group to create
	 * return the new group if everything goes well, null if this group
	 * is already known.
	 */
	public AcReportParameterCollection newGroup(String group)
	{
		// Duplicate group names return null, and the existing group is left unchanged.
		if (this.groups.containsKey(group))
			return null;

		AcReportParameterCollection newGroup = new AcReportParameterCollection();
		this.groups.put(group, newGroup);
		return newGroup;
	}

	/**
	 * Writes the current state of the params object to the file provided.
	 * @param fileName The file name to write.  This file will be overwritten
	 * @throws IOException
	 * @throws TransformerException
	 * @throws ParserConfigurationException
	 */
	public void write(String fileName)
		throws IOException, TransformerException, ParserConfigurationException
	{
		OutputStream out = null;
		try
		{
			// With false, any existing file is truncated instead of appended to.
			out = new FileOutputStream(fileName, false);
			this.write(out);
		}
		finally
		{
			if (out != null)
				out.close();
		}
	}

	public void write(OutputStream out)
		throws TransformerException, ParserConfigurationException, IOException
	{
		// first write version
		out.write(getActualVersionBytes());
		
		TransformerFactory tfactory = TransformerFactory.newInstance();
		Transformer serializer = tfactory.newTransformer();
		serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		serializer.transform(
			new DOMSource(this.toDocument()),
			new StreamResult(new BufferedOutputStream(out)));
		out.flush();
	}

	/**
	 * Produce a DOM representation that we can use when
	 * transforming to XML
	 * @return The DOM document that makes up this parameters object.
	 */
	Document toDocument() throws ParserConfigurationException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();
		Element metaData = doc.createElement("MetaData");
		metaData.setAttribute("Type", "Parameter");
		metaData.setAttribute("Version", "1.0");
		doc.appendChild(metaData);
		Element params = doc.createElement("ReportParameters");
		metaData.appendChild(params);
		// pass the element for a child fragment down to the
		// Xml writing methods.  This will be used to populate
		// the document.
		DocumentFragment child = doc.createDocumentFragment();
		this.toXml(child);
		params.appendChild(child);
		return doc;
	}

	void toXml(DocumentFragment parent)
	{
		// do the toXml process for all ungrouped params
		super.toXml(parent);
		// add all groups
		Iterator groups = this.groups.keySet().iterator();
		AcReportParameterCollection temp;
		while (groups.hasNext())
		{
			String groupName = (String) groups.next();
			temp = (AcReportParameterCollection) this.groups.get(groupName);
			Document doc = parent.getOwnerDocument();
			Element group = doc.createElement("Group");
			group.setAttribute("Name", groupName);
			parent.appendChild(group);
			// Each group gets its own fragment, so the collection's toXml can append several
			// siblings at once.
			DocumentFragment tmp = doc.createDocumentFragment();
			temp.toXml(tmp);
			group.appendChild(tmp);
		}
	}
}
