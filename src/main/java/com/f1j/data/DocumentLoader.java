package com.f1j.data;

import com.quavivan.util.F1Exception;
import com.quavivan.util.F1NumberFormatException;
import com.quavivan.util.IndexOwner;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Loads an XML document into a data range. An RSML document (root "rsml": the fields in
 * "metadata", the rows in "data", rows nested in "group" elements that give the group fields'
 * values) is written as the range writes query rows; a data range document (root "range") is read
 * by DataRangeXmlReader.
 */
public class DocumentLoader
{
	public void load(Document document, DataRangeImpl range) throws F1Exception, F1NumberFormatException
	{
		// The single range is wrapped in an owner, so both formats go through the path that writes
		// several ranges.
		IndexOwner importContext = new IndexOwner(DataRangeImpl.class);
		importContext.add(range);
		readDocument(document, importContext);
	}

	protected void readDocument(Document document, IndexOwner importContext) throws F1Exception, F1NumberFormatException
	{
		Element root = document.getDocumentElement();
		// Only a root named exactly "rsml" takes this path. Every other root, not only "range",
		// goes to DataRangeXmlReader.
		if (root.getNodeName().equals("rsml"))
		{
			// Each range reads the whole document on its own.
			for (int i = 0; i < importContext.getSize(); i++)
				readRsml(root, (DataRangeImpl) importContext.get(i));
		}
		else
			new DataRangeXmlReader().readDocument(document, importContext);
	}

	/**
	 * Returns only the first matching direct child, or null when there is none.
	 */
	private static Element child(Element parent, String name)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				return (Element) n;
		return null;
	}

	/**
	 * The fields of the metadata in document order, group fields first, as name and type pairs.
	 */
	private static void readFields(Element parent, ArrayList names, ArrayList types)
	{
		// Any element that is not a field is descended into, so fields nested in groups are
		// gathered in document order. A field's own children are not searched.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			if (e.getNodeName().equals("field"))
			{
				names.add(e.getAttribute("name"));
				types.add(e.getAttribute("type"));
			}
			else
				readFields(e, names, types);
		}
	}

	private void readRsml(Element root, DataRangeImpl range) throws F1Exception
	{
		ArrayList names = new ArrayList();
		ArrayList types = new ArrayList();
		// Without metadata there are no fields and no types, so every value is written as text.
		Element metadata = child(root, "metadata");
		if (metadata != null)
			readFields(metadata, names, types);
		range.startRange();
		range.startMetaData();
		for (int i = 0; i < names.size(); i++)
		{
			range.startFieldInfo();
			range.setFieldLabel((String) names.get(i));
			range.endFieldInfo();
		}
		range.endMetaData();
		Element data = child(root, "data");
		if (data != null)
			readRows(data, new ArrayList(), types, range);
		range.endRange();
	}

	/**
	 * Writes the rows under the element; the values of enclosing groups come first in each row.
	 */
	private void readRows(Element parent, ArrayList groupValues, ArrayList types, DataRangeImpl range) throws F1Exception
	{
		// Copied so that this group's field values reach only its own rows and nested groups.
		// Sibling groups start again from the outer values.
		ArrayList values = new ArrayList(groupValues);
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			String name = e.getNodeName();
			if (name.equals("field"))
				values.add(e.getTextContent());
			else if (name.equals("group"))
				readRows(e, values, types, range);
			else if (name.equals("row"))
			{
				// A fresh copy per row keeps one row's fields out of the next row's group prefix.
				ArrayList row = new ArrayList(values);
				for (Node f = e.getFirstChild(); f != null; f = f.getNextSibling())
					if (f instanceof Element && f.getNodeName().equals("field"))
						row.add(((Element) f).getTextContent());
				writeRow(row, types, range);
			}
		}
	}

	private static void writeRow(ArrayList row, ArrayList types, DataRangeImpl range) throws F1Exception
	{
		range.startRow();
		for (int i = 0; i < row.size(); i++)
		{
			String value = (String) row.get(i);
			// Columns beyond the metadata are written as text.
			String type = i < types.size() ? (String) types.get(i) : "text";
			range.startCell();
			// An empty value makes an empty cell whatever the type.
			if (value == null || value.length() == 0)
				range.setCell((String) null);
			else if (type.equals("number") || type.equals("double"))
			{
				try
				{
					range.setCell(Double.parseDouble(value.trim()));
				}
				catch (NumberFormatException e)
				{
					// the RSML writer gives a number as the encoded bits of the double ("EAFAAAAAAAAAA=")
					com.quavivan.util.ParseCursor bits = new com.quavivan.util.ParseCursor(((com.f1j.spreadsheet.BookImpl) range.getSheet().getBook()).getGroup());
					bits.setText(value.trim());
					// If the bits cannot be read either, the raw text is kept rather than failing
					// the load.
					if (bits.readDoubleBits())
						range.setCell(bits.number);
					else
						range.setCell(value);
				}
			}
			else if (type.equals("boolean"))
				range.setCell(value.trim().equalsIgnoreCase("true") || value.trim().equals("1"));
			else
				range.setCell(value);
			range.endCell();
		}
		range.endRow();
	}
}
