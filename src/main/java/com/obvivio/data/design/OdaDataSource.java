package com.obvivio.data.design;

import com.obvivio.util.AcDataType;
import com.obvivio.util.AcDataTypeInstance;
import com.obvivio.util.NativeDataType;

import org.w3c.dom.Element;

 /**
  * Represents an external data source of a driver.
  */
 public class OdaDataSource extends NamedPropertiesContainer
 {
    /**
     * Set once by the constructor; getDataTypeNamespace reads the driver and connection names
     * through it.
     */
    private OdaDriver m_odaDriver;
    private OdaDataTypeMapper m_dataTypeMapper;
    
    /**
     * The namespace to be associated with this data source's native data types.
     */
    private String m_dataTypeNamespace;

    public
    OdaDataSource( OdaDriver odaDriver, Element elemDataSource )
    {
        m_odaDriver = odaDriver;
        fromXml( elemDataSource );
    }
   
    public OdaDriver getDriver() { return m_odaDriver; }
    
    /**
     * Returns the AC data type instance that corresponds to the specified 
     * native data type; null if no match exists.
     */
    public AcDataTypeInstance 
    getAcDataTypeInstance( NativeDataType nativeDataType )
    {
        // m_dataTypeMapper is set only by fromXml, which the constructor always calls.
        return m_dataTypeMapper.getAcDataTypeInstance( nativeDataType  );
    }

    /**
     * Returns the corresponding AC data type of the specified native data type;
     * null if no match exists. 
     */
    public AcDataType getAcDataType( NativeDataType nativeDataType )
    {
        AcDataTypeInstance dataTypeInstance = 
                 m_dataTypeMapper.getAcDataTypeInstance( nativeDataType  );
        return (dataTypeInstance != null)? 
                dataTypeInstance.getAcDataType() : null;
    }

    /**
     * Gets the namespace to associate with the native data types of this 
     * data source.
     */
    public String getDataTypeNamespace()
    {
        // The namespace is computed once and cached; later changes to the driver or data source
        // names do not affect it. For example, driver "d", connection "c" and data source "s" give
        // "ODA::d::c::s".
        if( m_dataTypeNamespace == null )
        {
            // default namespace to the "ODA::Driver Name::Connection 
            //      Name::DataSource Name" 
            StringBuffer nameBuf = new StringBuffer( "ODA::" );
            nameBuf.append( getDriver().getName() ).append( "::" );
            nameBuf.append( getDriver().getConnectionName() ).append( "::" );
            nameBuf.append( getName() );
            m_dataTypeNamespace = nameBuf.toString();
        }
        return m_dataTypeNamespace;
    }

    /**
     * Parses the XML element representing the content for this data source.
     * @param elemDataSource The XML element whose contents are to be parsed 
     */
    public void
    fromXml( Element elemDataSource )
    {
        XPathEvaluator xpathEvaluator = new XPathEvaluator( elemDataSource );
        
        // The base class must parse first, because getDataTypeNamespace below builds its default
        // from getName().
        super.fromXml( elemDataSource );    // sets members applicable to the base class

        m_dataTypeMapper = new OdaDataTypeMapper( 
                           xpathEvaluator.evalElementExpr( "DataTypeMappings" ),
                           getDataTypeNamespace() );
    }
    
 }
