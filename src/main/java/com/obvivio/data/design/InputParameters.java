package com.obvivio.data.design;

import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

 /**
  * A list of data stream or data set input parameters.
  */
 public class InputParameters extends LinkedList
 {
    /**
     * Constructor.
     */
    InputParameters( )
    {
       // no-op
    }
    
    /**
     * Constructor used to parse from the specified XML DOM element.
     * @param elemInputParamSpec  XML DOM element specifying the input parameters
     * @see #fromXml
     */
    InputParameters( Element elemInputParamSpec )
    {
       fromXml( elemInputParamSpec );
    }

    /**
     * Returns an XML DOM fragment that serializes the contents of this list.
     * The generated list of elements is wrapped by the parent element
     * designated with <code>InputParameters</code> tag.  
     * @param  xmlDoc Used for creating the nodes and fragments
     * @return An XML DOM fragment
     */
    public DocumentFragment
    toXml( org.w3c.dom.Document xmlDoc )
    {
        // The fragment always holds one "InputParameters" wrapper, even when the list is empty, so
        // the reader finds the parent element either way.
        DocumentFragment docFragment = xmlDoc.createDocumentFragment();
        Element parentElem = xmlDoc.createElement( "InputParameters" );
        docFragment.appendChild( parentElem );
        
        InputParameter inputParam;
        // Children are appended in list order, so the order of parameters round-trips through
        // fromXml.
        for( Iterator it = iterator(); it.hasNext(); )
        {
            inputParam = (InputParameter) it.next();
            parentElem.appendChild( inputParam.toXml( xmlDoc ) );
        }
        return docFragment;
    }
    
    /**
     * Parses from the contents of this list from the given XML DOM element.
     * Any existing parameter(s) in this list will be cleared.
     * The specified element should reference the parent element designated 
     * with <code>InputParameters</code> tag.
     * @param elemInputParamSpec The element representing the input parameters; 
     * it is ignored if null value is specified
     */
    public void
    fromXml( Element elemInputParamSpec )
    {
        // Clearing first means a null element leaves the list empty rather than keeping stale
        // parameters, and calling this again replaces the contents instead of appending to them.
        clear();

        if( elemInputParamSpec == null )
           return; // no input supplied
           
        // create an iterator for the input parameters, if any
        XPathEvaluator xpathEvaluator = new XPathEvaluator( elemInputParamSpec );
        // Only direct "InputParameterDefinition" children are read; each becomes one
        // InputParameter, in document order.
        Iterator iterInputParams = xpathEvaluator.evalNodeIterator( 
                                          "InputParameterDefinition" );
        Element elemInputParam;
        while( iterInputParams.hasNext() )
        {
            elemInputParam = (Element) iterInputParams.next();
            add( new InputParameter( elemInputParam ) );
        }
    }
    
 }
