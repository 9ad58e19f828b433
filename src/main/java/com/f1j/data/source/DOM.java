/*
 * Data source holding a W3C DOM document wrapped as an XmlDocument. Construction fails with error
 * 58 when the DOM API cannot be loaded, and otherwise selects data handler type 3.
 */
package com.f1j.data.source;

import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.F1Exception;
import com.f1j.xml.dom.XmlDocument;
import com.f1j.xml.dom.XmlDocumentImpl;

import org.w3c.dom.Document;

public class DOM extends SourceImpl implements Source
{
    private XmlDocument xmlDocument;
    
    public DOM(final String name, final BookImpl bookImpl) throws F1Exception {
        super(name, bookImpl);
        this.xmlDocument = null;
        try {
            Class.forName("org.w3c.dom.Document");
        }
        catch (ClassNotFoundException ex) {
            throw new F1Exception((short)58);
        }
        this.setDataHandler(3);
    }
    
    public short getType() {
        return 6;
    }
    
    public void setDocument(final Document document) {
        // A null document clears the wrapper.
        this.xmlDocument = ((document != null) ? new XmlDocumentImpl(document) : null);
    }
    
    public Document getDocument() {
        // Needs a document set first; with none, the wrapper is null and this call throws
        // NullPointerException.
        return ((XmlDocumentImpl)this.xmlDocument).getDocument();
    }
    
    public XmlDocument getXmlDocument() {
        return this.xmlDocument;
    }
}
