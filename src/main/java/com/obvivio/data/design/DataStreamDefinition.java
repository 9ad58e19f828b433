/*
 * Describes one data stream of a data source: its type, description, command text, public and
 * private property sets, input and output parameters, and the metadata of its primary result set.
 * fromXml fills it from an element and toXml writes a DataStreamDefinition fragment back. The
 * owning data source is fixed at construction. It supplies the data type namespace used when
 * reading output parameters and result-set metadata, and the Name written on output.
 */
package com.obvivio.data.design;

import java.util.Properties;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class DataStreamDefinition
{
	private OdaDataSource m_dataSource;
	private String m_type;
	private String m_descr;
	private String m_cmd;
	private Properties m_publicProps;
	private Properties m_privateProps;
	private InputParameters m_inputParams;
	private OutputParameters m_outputParams;
	private OdaResultSetMetaData m_resultSetMetaData;
	
	public DataStreamDefinition(OdaDataSource dataSource)
	{
		// clear starts the definition with empty parameter collections and with no properties or
		// result set.
		clear();
		m_dataSource = dataSource;
	}
	
	public DataStreamDefinition(OdaDataSource dataSource, Element elem)
	{
		// Chaining first stores the data source, which fromXml needs for the data type namespace.
		this(dataSource);
		fromXml(elem);
	}
	
	public void fromXml(Element elem)
	{
		// clear leaves the data source in place, so a re-read keeps the same owner.
		clear();
		
		XPathEvaluator xpath = new XPathEvaluator(elem);
		m_type = xpath.evalStringExpr("Type");
		m_descr = xpath.evalStringExpr("ShortDescription");
		m_cmd = xpath.evalStringExpr("Command");
		m_publicProps = xpath.evalProperties("PublicProperties");
		m_privateProps = xpath.evalProperties("PrivateProperties");
		m_inputParams = new InputParameters(xpath.evalElementExpr("InputParameters"));
		m_outputParams = new OutputParameters(xpath.evalElementExpr("OutputParameters"),
											  m_dataSource.getDataTypeNamespace());
		m_resultSetMetaData = new OdaResultSetMetaData(xpath.evalElementExpr("PrimaryResultSet"),
													   m_dataSource.getDataTypeNamespace());
	}
	
	public DocumentFragment toXml(org.w3c.dom.Document doc)
	{
		Document aDoc = new Document(doc);

		DocumentFragment frag = aDoc.createDocumentFragment();
		
		Element elem1 = aDoc.createElement("DataStreamDefinition");
		frag.appendChild(elem1);
		
		// Name is taken from the data source at write time; fromXml does not read it and it is not
		// stored here.
		elem1.appendChild(aDoc.createElement("Name", m_dataSource.getName()));
		elem1.appendChild(aDoc.createElement("Type", m_type));
		if (m_descr != null)
			elem1.appendChild(aDoc.createElement("ShortDescription", m_descr));
		elem1.appendChild(aDoc.createElement("Command", m_cmd));
		elem1.appendChild(aDoc.createElement("PublicProperties", m_publicProps));
		elem1.appendChild(aDoc.createElement("PrivateProperties", m_privateProps));
		// Parameter collections are written only when they hold entries; a definition built
		// without XML starts with the empty ones made by clear.
		if (m_inputParams.isEmpty() == false)
			elem1.appendChild(m_inputParams.toXml(doc));
		if (m_outputParams.isEmpty() == false)
			elem1.appendChild(m_outputParams.toXml(doc));
		// The metadata is wrapped in a PrimaryResultSet element, matching the path fromXml reads
		// it from.
		if (m_resultSetMetaData != null)
		{
			Element elem2 = aDoc.createElement("PrimaryResultSet");
			elem1.appendChild(elem2);
			elem2.appendChild(m_resultSetMetaData.toXml(doc));
		}
		
		return frag;
	}
	
	public OdaDataSource getDataSource()
	{
		return m_dataSource;
	}
	
	public String getType()
	{
		return m_type;
	}
	
	public void setType(String type)
	{
		m_type = type;
	}
	
	public String getDescription()
	{
		return m_descr;
	}
	
	public void setDescription(String description)
	{
		m_descr = description;
	}
	
	public String getCommand()
	{
		return m_cmd;
	}
	
	public void setCommand(String command)
	{
		m_cmd = command;
	}
	
	public Properties getPublicProperties()
	{
		// Returns a copy, so changes by the caller do not reach the stored set.
		return (Properties)m_publicProps.clone();
	}
	
	public void setPublicProperties(Properties props)
	{
		// A null argument stores an empty set; otherwise a copy is kept, so later changes to the
		// caller's set are not seen.
		m_publicProps = (props != null ? (Properties)props.clone() : new Properties());
	}
	
	public Properties getPrivateProperties()
	{
		return (Properties)m_privateProps.clone();
	}
	
	public void setPrivateProperties(Properties props)
	{
		m_privateProps = (props != null ? (Properties)props.clone() : new Properties());
	}
	
	public InputParameters getInputParameters()
	{
		return m_inputParams;
	}
	
	public OutputParameters getOutputParameters()
	{
		return m_outputParams;
	}
	
	public OdaResultSetMetaData getPrimaryResultSetMetaData()
	{
		return m_resultSetMetaData;
	}
	
	public void setPrimaryResultSetMetaData(OdaResultSetMetaData metaData)
	{
		m_resultSetMetaData = metaData;
	}
	
	private void clear()
	{
		m_type = null;
		m_descr = null;
		m_cmd = null;
		m_publicProps = null;
		m_privateProps = null;
		m_inputParams = new InputParameters();
		m_outputParams = new OutputParameters();
		m_resultSetMetaData = null;
	}
}
