package com.obvivio.data.design;

import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

 /**
  * A list of data stream or data set output parameters.
  */
 public class OutputParameters extends LinkedList
 {
    /**
     * Constructor.
     */
    OutputParameters( )
    {
       // no-op
    }
    
    /**
     * Constructor used to parse from the specified XML DOM element.
     * @param elemOutputParamSpec XML DOM element specifying the output parameters
     * @param dataTypeNamespace namespace of the parameters' native data types
     * @see #fromXml
     */
    OutputParameters( Element elemOutputParamSpec, String dataTypeNamespace )
    {
       fromXml( elemOutputParamSpec, dataTypeNamespace );
    }

    /**
     * Returns an XML DOM fragment that serializes the contents of this list.
     * The generated list of elements is wrapped by the parent element
     * designated with <code>OutputParameters</code> tag.
     * @param  xmlDoc Used for creating the nodes and fragments
     * @return An XML DOM fragment
     */
    public DocumentFragment
    toXml( org.w3c.dom.Document xmlDoc )
    {
        DocumentFragment docFragment = xmlDoc.createDocumentFragment();
        Element parentElem = xmlDoc.createElement( "OutputParameters" );
        docFragment.appendChild( parentElem );
        
        OutputParameter outputParam;
        // Parameters are written in list order inside one "OutputParameters" wrapper, which is
        // present even when the list is empty.
        for( Iterator it = iterator(); it.hasNext(); )
        {
            outputParam = (OutputParameter) it.next();
            parentElem.appendChild( outputParam.toXml( xmlDoc ) );
        }
        return docFragment;
    }
    
    /**
     * Parses from the contents of this list from the given XML DOM element.
     * Any existing parameter(s) in this list will be cleared.
     * When there is no element node found, no output parameters are added.
     * The specified element should reference the parent element designated 
     * with <code>OutputParameters</code> tag.
     * @param elemOutputParamSpec The element representing the output parameters
     * @param dataTypeNamespace namespace of the parameters' native data types
     */
    public void
    fromXml( Element elemOutputParamSpec, String dataTypeNamespace )
    {
        // Clearing first means a null element leaves the list empty and a re-parse replaces
        // earlier contents.
        clear();

        if( elemOutputParamSpec == null )
           return; // no input supplied
           
        // create an iterator for the output parameters, if any
        XPathEvaluator xpathEvaluator = 
                       new XPathEvaluator( elemOutputParamSpec );
        // Only direct "OutputParameterDefinition" children are read, in document order.
        Iterator iterOutputParams = 
                 xpathEvaluator.evalNodeIterator( "OutputParameterDefinition" );
        Element elemOutputParam;
        while( iterOutputParams.hasNext() )
        {
            elemOutputParam = (Element) iterOutputParams.next();
            // Each parameter receives the data type namespace, so its native types are qualified
            // by the owning data source.
            add( new OutputParameter( elemOutputParam, dataTypeNamespace ) );
        }
    }
    
 }
