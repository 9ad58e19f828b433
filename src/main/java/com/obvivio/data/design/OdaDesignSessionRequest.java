/*
 * Holds the inputs of a design session request and writes them into a new DOM document under a
 * DesignSessionRequest root. toXml appends children in a fixed order: SessionLocale, the external
 * design state if present, the public then private connection properties, and the data stream
 * definition if present. OdaDriver.invokeDataSourceBuilder serializes that document to a file for
 * the design time executable. It then uses getDataStreamDefinition to find the data source for
 * parsing the response.
 */
package com.obvivio.data.design;

import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;

 /**
  * Object model for an ODA design session request.
  */
 public class OdaDesignSessionRequest
 {
    private Properties m_publicConnProps;
    private Properties m_privateConnProps;
    private ExternalDesignState m_extDesignState;
    private DataStreamDefinition m_dataStreamDef;
    private String m_locale;
    
    /**
     * Constructor.
     */
    public
    OdaDesignSessionRequest( String locale, 
                             Properties publicConnProps,
                             Properties privateConnProps,
                             ExternalDesignState extDesignState,
                             DataStreamDefinition dataStreamDef )
    {
       // Both property sets are copied, so later changes to the caller's objects do not alter this
       // request. Both must be non-null, or clone throws NullPointerException.
       m_publicConnProps = (Properties) publicConnProps.clone();
       m_privateConnProps = (Properties) privateConnProps.clone();
       m_extDesignState = extDesignState;
       m_dataStreamDef = dataStreamDef;
       m_locale = locale;
    }
    
    /**
     * Returns an instance of the Document containing the DOM representation
     * of this class.
     */
    public org.w3c.dom.Document
    toXml( )
    {
        // The package Document wraps a new DOM document. It can be returned as
        // org.w3c.dom.Document, so it must implement that interface.
        Document docDriver = null;
        try
        {
            docDriver = new Document( DocumentBuilderFactory.newInstance( ).
                                            newDocumentBuilder( ).
                                            newDocument( ) );
       }
       catch( ParserConfigurationException e )
       {
           // On this failure docDriver stays null, so the createElement call below throws
           // NullPointerException to the caller.
           e.printStackTrace( );
       }
       

        Element elemDesignSessionRequest = 
                            docDriver.createElement( "DesignSessionRequest" );
        docDriver.appendChild( elemDesignSessionRequest );

        Element elemRequestLocale = docDriver.createElement( "SessionLocale", m_locale );
        elemDesignSessionRequest.appendChild( elemRequestLocale );
    
       // append optional existing design state, if any
       if( m_extDesignState != null )
          elemDesignSessionRequest.appendChild( m_extDesignState.toXml( docDriver ) );
       
       // append the public properties
       Element elemPublicConnProps = docDriver.createElement( "PublicConnectionProperties", m_publicConnProps );
       elemDesignSessionRequest.appendChild( elemPublicConnProps );

       // append the private properties
       Element elemPrivateConnProps = docDriver.createElement( "PrivateConnectionProperties", m_privateConnProps );
       elemDesignSessionRequest.appendChild( elemPrivateConnProps );

       // append the optional dataset design definition, if any
       if( m_dataStreamDef != null )
          elemDesignSessionRequest.appendChild( m_dataStreamDef.toXml( docDriver ) );

       // The returned document holds one root element, which serializeDom writes out through
       // getDocumentElement.
       return docDriver;
    }
    
    public DataStreamDefinition getDataStreamDefinition() 
    { return m_dataStreamDef; }
    
 }
