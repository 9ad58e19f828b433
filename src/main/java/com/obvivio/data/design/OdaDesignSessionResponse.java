package com.obvivio.data.design;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

 /**
  * Object model for an ODA design session response.
  */
 public class OdaDesignSessionResponse
 {
    private State m_state;
    private ExternalDesignState m_externalDesignState;
    private Properties m_publicConnProps;
    private Properties m_privateConnProps;
    private DataStreamDefinition m_dataStreamDef;
    private OdaDataSource m_dataSource;

    public
    OdaDesignSessionResponse( OdaDataSource dataSource, File xmlFile )
    {
        m_dataSource = dataSource;
        read( xmlFile );
    }
    
    /**
     * Sets up this object's properties by parsing the contents from the given
     * XML file representing the ODA design time response.  
     * Parsing and I/O errors are printed and otherwise ignored.
     * @param xmlFile 
     */
    private void
    read( File xmlFile )
    {
        try
        {
            // external entities are not resolved
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance( );
            // External general and parameter entities are turned off, so the response file cannot
            // pull in outside content.
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            org.w3c.dom.Document docDesignTimeResponse =
                ( factory.
                        newDocumentBuilder( ).
                        parse( xmlFile ) );

    
            // The paths below are absolute from the document root, so the evaluator's context
            // stays the document node.
            XPathEvaluator xpathEvaluator = new XPathEvaluator( docDesignTimeResponse );

            // initialize the response state
            m_state = State.get( xpathEvaluator.evalStringExpr( 
                                 "/DesignSessionResponse/ResponseState" ) );

            // there is no further data to interpret
            if( m_state != State.OK )
                return;

            m_externalDesignState = null;   // default if none found
            Element elemNewDesignState = 
                      xpathEvaluator.evalElementExpr( 
                          "/DesignSessionResponse/ExternalDesignState" );
            if( elemNewDesignState != null )
            { 
                m_externalDesignState = new ExternalDesignState( elemNewDesignState );
            }

            m_publicConnProps =
                  xpathEvaluator.evalProperties( 
                          "/DesignSessionResponse/PublicConnectionProperties" );
            
            m_privateConnProps =
                  xpathEvaluator.evalProperties( 
                          "/DesignSessionResponse/PrivateConnectionProperties" );

            // This is built even when the element is absent, in which case DataStreamDefinition
            // receives null.
            m_dataStreamDef = new DataStreamDefinition( m_dataSource,
                               xpathEvaluator.evalElementExpr( 
                                    "/DesignSessionResponse/DataStreamDefinition" ) );
       }
        catch( SAXException e )
        {
            e.printStackTrace();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( ParserConfigurationException e )
        {
            e.printStackTrace();
        }
    }

    public ExternalDesignState getExternalDesignState() { return m_externalDesignState; }
    public State getResponseState() { return m_state; }
    /**
     * Copies are returned so callers cannot change the parsed properties. The result is valid only
     * after an OK response.
     */
    public Properties getPublicConnectionProperties() { return (Properties) m_publicConnProps.clone(); }
    public Properties getPrivateConnectionProperties() { return (Properties) m_privateConnProps.clone(); }
    public DataStreamDefinition getDataStreamDefinition() { return m_dataStreamDef; }

    /**
     * The state of an ODA design session response.
     */
    public static final class State
    {
        /**
         * Names are keyed in lower case, so the lookup in get is case-insensitive; for example,
         * "ok" maps to OK.
         */
        private static final Hashtable m_name2enumobj = new Hashtable();

        /** enum values */
        
        public static final State OK = new State( "Ok" );
        public static final State USER_CANCELLED = new State( "UserCancelled" );
        public static final State LOGIN_FAILED = new State( "LoginFailed" );
        public static final State PROVIDER_ERROR = new State( "ProviderError" );
        
        /** accessor methods */
        public boolean ok( ) { return( this == OK ); }
        public boolean userCancelled( ) { return( this == USER_CANCELLED ); }
        public boolean loginFailed( ) { return( this == LOGIN_FAILED ); }
        public boolean providerError( ) { return( this == PROVIDER_ERROR ); }
        public boolean unknown( )
        { return !ok() && !userCancelled() && !loginFailed() && !providerError(); }

        public String getValue( ) { return m_value; }

        /**
         * Returns the enum instance given the specified state name.
         * If the enum instance already exists, its value is returned.
         * Otherwise, a new enum value is created and returned.
         */
        private static State get( String state )
        {
           // A null state name throws here. An unknown name creates and registers a new State, for
           // which unknown() returns true.
           State outEnum = (State) m_name2enumobj.get( state.toLowerCase() );
           if( outEnum == null )
              outEnum = new State( state );
           return outEnum;
        }

        private State( String name )
        {
            m_value = name;
            // Every constructed State registers itself, including those created for unknown names,
            // so repeated unknown names reuse the first instance.
            m_name2enumobj.put( m_value.toLowerCase(), this );
        }

        private final String m_value;
    }
 }
