package com.obvivio.data.design;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * A named ODA element (driver connection, data source) that carries a set of properties.
 */
public class NamedPropertiesContainer extends OdaNamedObject
{
    private Properties m_props = new Properties();

    protected NamedPropertiesContainer()
    {
    }

    public NamedPropertiesContainer( Element xmlElement )
    {
        fromXml( xmlElement );
    }

    protected void fromXml( Element xmlElement )
    {
        // The base part is read first. The properties then replace the whole set rather than
        // merging into it.
        super.fromXml( xmlElement );
        m_props = new XPathEvaluator( xmlElement ).evalProperties( "Properties" );
    }

    /**
     * Returns the held set itself, not a copy.
     */
    public Properties getProperties() { return m_props; }
}
