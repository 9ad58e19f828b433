package com.obvivio.data.design;

import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * A <code>DOM Document</code> wrapper class that will write the
 * "mixed content"  elements that are required by ODA.
 * 
 * 
 */
public class Document implements org.w3c.dom.Document
{
	// Private member -- Does the actual work...
	private org.w3c.dom.Document m_doc;
	
	/**
	 * Constructor.
	 * @param doc -- The doc to wrap.
	 */
	public Document(org.w3c.dom.Document doc)
	{
		m_doc = doc;
	}
	
	/**
	 * Convenience method for creating an element and then
	 *  embedding the text representation of the <code>boolean</code> passed
	 *  in.
	 * @param name -- The name of the element.
	 * @param content -- The Embedded content of the element.
	 * @return <code>Element</code> with embedded text node that contains
	 *  the <code>contents</code> string.
	 */
	public Element createElement(String name, boolean content)
	{
		Element elem = createElement(name);
		elem.appendChild(createTextNode(Boolean.toString(content)));
		
		return elem;		
	}

	/**
	 * Convenience method for creating an element and then
	 *  embedding the <code>String</code> passed in, unless it is
	 *  null or empty.
	 * @param name -- The name of the element.
	 * @param content -- The Embedded content of the element.
	 * @return <code>Element</code> with embedded text node that contains
	 *  the <code>contents</code> string.
	 */
	public Element createElement(String name, String content)
	{
		Element elem = createElement(name);
		// Null or empty content gives an element with no text node, e.g. an empty element for "".
		if (content != null && content.length() > 0)
			elem.appendChild(createTextNode(content));
		
		return elem;		
	}
	
	/**
	 * Convenience method for creating an element and then
	 *  embedding one <code>String</code> child element for each
	 *  entry of the array passed in.
	 * @param name -- The name of the element.
	 * @param content -- The Embedded content of the element.
	 * @return <code>Element</code> with one <code>String</code> child
	 *  element per entry.
	 */
	public Element createElement(String name, String[] content)
	{
		Element parent = createElement(name);
		// A null array gives an empty element; each entry becomes a String child, e.g. {"a","b"}
		// gives two String elements.
		for (int i = 0; content != null && i < content.length; i++)
			parent.appendChild(createElement("String", content[i]));
		
		return parent;		
	}
	
	/**
	 * Convenience method for creating an element and then
	 *  embedding the text representation of the <code>long</code> passed
	 *  in.
	 * @param name -- The name of the element.
	 * @param content -- The Embedded content of the element.
	 * @return <code>Element</code> with embedded text node that contains
	 *  the <code>contents</code> string.
	 */
	public Element createElement(String name, long content)
	{
		Element elem = createElement(name);
		// Writes the decimal form, so int and short values widen to this overload, e.g. a short of
		// -1 gives "-1".
		elem.appendChild(createTextNode(Long.toString(content)));
		
		return elem;		
	}

	/**
	 * Convenience method for creating a Properties document representation
	 *  for a list a property key/value pairs.  An Example is shown below.
	 *  <verbatim>
	 *   name 
	 *   <Property>
	 *    <Name>key1</Name>
	 *    <Value>value1</Value>
	 *   </Property>
	 *   ...
	 *   <Property>
	 *    <Name>keyn</Name>
	 *    <Value>valuen</Value>
	 *   </Property>
	 */
	public Element createElement(String name, Properties content)
	{
		Element parent = createElement(name);

		if (content != null)
		{
			// Properties iteration order is not fixed, so Property children may come out in any
			// order.
			for (Iterator iter = content.keySet().iterator(); iter.hasNext(); )
			{
				String key = (String)iter.next();
				Element child = createElement("Property"); 
				child.appendChild(createElement("Name", key));
				// A key whose value is null or empty gives an empty Value element.
				child.appendChild(createElement("Value", content.getProperty(key)));
				parent.appendChild(child);
			}
		}
		
		return parent;		
	}
	
	/**
	 * @return - DocType -- Delegates to the embedded <code>Document</code>.
	 */
	public DocumentType getDoctype()
	{
		return m_doc.getDoctype();		
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public DOMImplementation getImplementation()
	{
		return m_doc.getImplementation();		
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Element getDocumentElement()
	{
		return m_doc.getDocumentElement();
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Element createElement(String name) throws DOMException
	{
		return m_doc.createElement(name);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public DocumentFragment createDocumentFragment()
	{
		return m_doc.createDocumentFragment();
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Text createTextNode(String data)
	{
		return m_doc.createTextNode(data);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Comment createComment(String data)
	{
		return m_doc.createComment(data);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public CDATASection createCDATASection(String data) throws DOMException
	{
		return m_doc.createCDATASection(data);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public ProcessingInstruction createProcessingInstruction(
			String target, String data) throws DOMException
	{
		return m_doc.createProcessingInstruction(target, data);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Attr createAttribute(String name) throws DOMException
	{
		return m_doc.createAttribute(name);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public EntityReference createEntityReference(String name)
			throws DOMException
	{
		return m_doc.createEntityReference(name);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public NodeList getElementsByTagName(String tagname)
	{
		return m_doc.getElementsByTagName(tagname);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Node importNode(Node importedNode, boolean deep) throws DOMException
	{
		return m_doc.importNode(importedNode, deep);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Element createElementNS(String namespaceURI, String qualifiedName)
			throws DOMException
	{
		return m_doc.createElementNS(namespaceURI, qualifiedName);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Attr createAttributeNS(String namespaceURI, String qualifiedName)
			throws DOMException
	{
		return m_doc.createAttributeNS(namespaceURI, qualifiedName);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
	{
		return m_doc.getElementsByTagNameNS(namespaceURI, localName);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Element getElementById(String elementId)
	{
		return m_doc.getElementById(elementId);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public String getNodeName()
	{
		return m_doc.getNodeName();
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public String getNodeValue() throws DOMException
	{
		return m_doc.getNodeValue();
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public void setNodeValue(String nodeValue) throws DOMException
	{
		m_doc.setNodeValue(nodeValue);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public short getNodeType()
	{
		return m_doc.getNodeType();
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Node getParentNode()
	{
		return m_doc.getParentNode();
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public NodeList getChildNodes()
	{
		return m_doc.getChildNodes();
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Node getFirstChild()
	{
		return m_doc.getFirstChild();
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Node getLastChild()
	{
		return m_doc.getLastChild();
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Node getPreviousSibling()
	{
		return m_doc.getPreviousSibling();
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Node getNextSibling()
	{
		return m_doc.getNextSibling();
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public NamedNodeMap getAttributes()
	{
		return m_doc.getAttributes();
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public org.w3c.dom.Document getOwnerDocument()
	{
		return m_doc.getOwnerDocument();
	}


	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Node insertBefore(Node newChild, Node refChild) throws DOMException
	{
		return m_doc.insertBefore(newChild, refChild);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Node replaceChild(Node newChild, Node oldChild) throws DOMException
	{
		return m_doc.replaceChild(newChild, oldChild);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Node removeChild(Node oldChild) throws DOMException
	{
		return m_doc.removeChild(oldChild);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Node appendChild(Node newChild) throws DOMException
	{
		return m_doc.appendChild(newChild);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public boolean hasChildNodes()
	{
		return m_doc.hasChildNodes();
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public Node cloneNode(boolean deep)
	{
		return m_doc.cloneNode(deep);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public void normalize()
	{
		m_doc.normalize();
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public boolean isSupported(String feature, String version)
	{
		return m_doc.isSupported(feature, version);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public String getNamespaceURI()
	{
		return m_doc.getNamespaceURI();
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public String getPrefix()
	{
		return m_doc.getPrefix();
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public void setPrefix(String prefix) throws DOMException
	{
		m_doc.setPrefix(prefix);
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public String getLocalName()
	{
		return m_doc.getLocalName();
	}

	/**
	 * Delegates to the embedded <code>Document</code>.
	 */
	public boolean hasAttributes()
	{
		return m_doc.hasAttributes();
	}

	public String getInputEncoding() { return m_doc.getInputEncoding(); }
	public String getXmlEncoding() { return m_doc.getXmlEncoding(); }
	public boolean getXmlStandalone() { return m_doc.getXmlStandalone(); }
	public void setXmlStandalone(boolean xmlStandalone) throws DOMException { m_doc.setXmlStandalone(xmlStandalone); }
	public String getXmlVersion() { return m_doc.getXmlVersion(); }
	public void setXmlVersion(String xmlVersion) throws DOMException { m_doc.setXmlVersion(xmlVersion); }
	public boolean getStrictErrorChecking() { return m_doc.getStrictErrorChecking(); }
	public void setStrictErrorChecking(boolean strictErrorChecking) { m_doc.setStrictErrorChecking(strictErrorChecking); }
	public String getDocumentURI() { return m_doc.getDocumentURI(); }
	public void setDocumentURI(String documentURI) { m_doc.setDocumentURI(documentURI); }
	public Node adoptNode(Node source) throws DOMException { return m_doc.adoptNode(source); }
	public org.w3c.dom.DOMConfiguration getDomConfig() { return m_doc.getDomConfig(); }
	public void normalizeDocument() { m_doc.normalizeDocument(); }
	public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException { return m_doc.renameNode(n, namespaceURI, qualifiedName); }
	public String getBaseURI() { return m_doc.getBaseURI(); }
	public short compareDocumentPosition(Node other) throws DOMException { return m_doc.compareDocumentPosition(other); }
	public String getTextContent() throws DOMException { return m_doc.getTextContent(); }
	public void setTextContent(String textContent) throws DOMException { m_doc.setTextContent(textContent); }
	public boolean isSameNode(Node other) { return m_doc.isSameNode(other); }
	public String lookupPrefix(String namespaceURI) { return m_doc.lookupPrefix(namespaceURI); }
	public boolean isDefaultNamespace(String namespaceURI) { return m_doc.isDefaultNamespace(namespaceURI); }
	public String lookupNamespaceURI(String prefix) { return m_doc.lookupNamespaceURI(prefix); }
	public boolean isEqualNode(Node arg) { return m_doc.isEqualNode(arg); }
	public Object getFeature(String feature, String version) { return m_doc.getFeature(feature, version); }
	public Object setUserData(String key, Object data, org.w3c.dom.UserDataHandler handler) { return m_doc.setUserData(key, data, handler); }
	public Object getUserData(String key) { return m_doc.getUserData(key); }
}
