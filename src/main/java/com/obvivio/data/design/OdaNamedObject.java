package com.obvivio.data.design;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

 /**
  * Object model for an ODA configured Data Server and Data Source element.
  */
 public abstract class OdaNamedObject implements Cloneable
 {
    private String m_name;
    private String m_displayName;
    private String m_descr;
    
    /**
     * No-argument constructor.
     */
    protected OdaNamedObject()
    {
    }
    
    /**
     * Copy constructor.
     */
    protected 
    OdaNamedObject( OdaNamedObject src )
    {
        m_name = src.m_name;
        m_displayName = src.m_displayName;
        m_descr = src.m_descr;
    }
    
    /**
     * Parses out and sets up this object's properties from the specified
     * XML DOM element.
     * @param xmlElement 
     */
    protected void
    fromXml( Element xmlElement )
    {
       XPathEvaluator xpathEvaluator = new XPathEvaluator( xmlElement );
       
       m_name = xpathEvaluator.evalStringExpr( "Name" );
       m_displayName = xpathEvaluator.evalStringExpr( "DisplayName" );
       m_descr = xpathEvaluator.evalStringExpr( "Description" );
    }
    
    /**
     * Generates an XML DOM fragment representing this instance.
     * @param xmlDoc
     * @return the generated fragment
     */
    protected DocumentFragment
    toXml( org.w3c.dom.Document xmlDoc )
    {
       // The given document is wrapped so that the two-argument createElement helper can be used.
       Document extXmlDoc = new Document( xmlDoc );
       DocumentFragment docFragment = extXmlDoc.createDocumentFragment();

       // The ODA specified xml element - "Name"
       Element subElement = extXmlDoc.createElement( "Name", m_name );
       docFragment.appendChild( subElement );

       // The ODA specified xml element - "DisplayName" is optional
       if( m_displayName != null )
       {
           subElement = extXmlDoc.createElement( "DisplayName", m_displayName );
           docFragment.appendChild( subElement );
       }
       
       // The ODA specified xml element - "Description" is optional
       if( m_descr != null )
       {
           subElement = extXmlDoc.createElement( "Description", m_descr );
           docFragment.appendChild( subElement );
       }
       return docFragment;
    }
    
    public String getName() { return m_name; }
    public String getDisplayName() { return m_displayName; }
    public String getDescription() { return m_descr; }

    public void setName( String name ) { m_name = name; }
    public void setDisplayName( String displayName ) { m_displayName = displayName; }
    public void setDescription( String descr ) { m_descr = descr; }

    /**
     * Overrides the Object.equals method
     */
    public boolean
    equals( Object value )
    {
        if( this == value )
            return true;

        if( !(value instanceof OdaNamedObject) )
            return false;
        
        OdaNamedObject other = (OdaNamedObject) value;

        // Description and DisplayName compare null-safely, but Name does not: a null m_name throws
        // here.
        if( m_descr != null ? !m_descr.equals( other.m_descr ) : other.m_descr != null )
           return false;

        if( m_displayName != null ? !m_displayName.equals( other.m_displayName ) : other.m_displayName != null )
           return false;

        if( !m_name.equals( other.m_name ) )
           return false;
        
        return true;
    }

    /**
     * Overrides the Object.hashCode method.
     */
    public int
    hashCode()
    {
        int result = 0;
        // The hash uses the same three fields as equals, with 29 as the multiplier; a null m_name
        // throws.
        result = 29 * result + m_name.hashCode();
        result = 29 * result + (m_displayName != null ? m_displayName.hashCode() : 0 );
        result = 29 * result + (m_descr != null ? m_descr.hashCode() : 0 );
        return result;
    }

    public Object
    clone()
    {
        Object copy = null;
        try
        {
            // This is a shallow copy. The fields are immutable Strings, so sharing them is
            // harmless.
            copy = super.clone();
        }
        catch( CloneNotSupportedException ex )
        {
            // should never get here
            throw new InternalError();
        }
        return copy;
    }
}
