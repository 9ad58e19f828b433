package com.obvivio.data.design;

import com.obvivio.util.AcDataType;
import com.obvivio.util.AcDataTypeInstance;
import com.obvivio.util.NativeDataType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

 class OdaDataTypeMapper
 {
    private Set m_acDataTypeInstances = new HashSet();
    
    OdaDataTypeMapper( Element elemOdaDataTypeMapping, String namespace )
    {
       fromXml( elemOdaDataTypeMapping, namespace );
    }
    
    private void fromXml( Element elemOdaDataTypeMapping, String namespace )
    {
        // Clearing first means re-parsing replaces the mappings instead of merging with them.
        m_acDataTypeInstances.clear();

        // initialize the collection of AC data type objects 
        // from the odaconfig.xml
        XPathEvaluator xpathEvaluator = 
                        new XPathEvaluator( elemOdaDataTypeMapping );
       
        // loop through all the DataTypeMapping elements
        final Iterator iterDataTypeMaps = 
                        xpathEvaluator.evalNodeIterator( "DataTypeMapping" );
       
        while( iterDataTypeMaps.hasNext() )
        {
            // The evaluator is re-pointed at each mapping so that the relative paths below resolve
            // inside that mapping.
            xpathEvaluator.setContextNode( (Node) iterDataTypeMaps.next() );

            String nativeTypeName = xpathEvaluator.evalStringExpr( 
                                                      "NativeTypeName" );
            // The number is truncated to an int by the cast, so a value such as 3.7 becomes 3.
            int nativeDataTypeCode = (int) xpathEvaluator.evalNumberExpr( 
                                                      "NativeDataTypeCode" );
            NativeDataType nativeDataType = 
                           new NativeDataType( namespace, 
                                               nativeDataTypeCode, 
                                               nativeTypeName );

            String strAcDataType = xpathEvaluator.evalStringExpr( 
                                                      "OdaScalarDataType" );
            AcDataType acDataType = AcDataType.get( strAcDataType );
        
            AcDataTypeInstance acDataTypeInstance = 
                                  new AcDataTypeInstance( acDataType, 
                                                          nativeDataType );
            // The instances are kept in a HashSet, so duplicate mappings collapse only if
            // AcDataTypeInstance defines equality. The set's iteration order decides which one
            // wins a lookup.
            m_acDataTypeInstances.add( acDataTypeInstance );
       }
    }
   
    /**
     * Finds and returns the AC data type object that corresponds to the 
     * specified native data type.  
     * @param nativeDataType type data summary information
     * @return  the corresponding AC data type instance if found, 
     * otherwise null value
     */
    AcDataTypeInstance getAcDataTypeInstance( NativeDataType nativeDataType)
    {
        AcDataTypeInstance acDataTypeInstance = null;
        AcDataTypeInstance item;
        // The loop stops at the first match. The result carries the caller's NativeDataType, not
        // the stored one.
        for( Iterator it = m_acDataTypeInstances.iterator(); 
            (acDataTypeInstance == null) && it.hasNext(); )
       {
            item = (AcDataTypeInstance) it.next(); 
            if( item.getNativeDataType().equals( nativeDataType ) )
           {
                // found a match; return new instance with the specified native data type
                acDataTypeInstance = new AcDataTypeInstance( 
                                             item.getAcDataType(),
                                             nativeDataType );
           }
       }
        return acDataTypeInstance;
    }
}
