/*
 * Runs the data range's XSLT stylesheet over XML arriving as text or as a DOM, keeps the result in
 * dom, and then notifies listeners added through addDomHandler. Because the adapter is itself a
 * DomSource, those listeners read the result through getDom, so adapters can be chained. Before
 * each transform, every enabled defined name that has a definition is evaluated in the workbook
 * and passed as a stylesheet parameter; a range-name prefix is removed from the parameter name.
 * Stylesheet and transform failures become F1Exception 61, with tokens naming the range and the
 * error location. The factories are created once in the constructor and reused for every load.
 */
package com.f1j.data.adapter;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeImpl;
import com.f1j.data.XslDocument;
import com.f1j.data.query.DomListener;
import com.f1j.data.query.DomResolver;
import com.f1j.data.query.DomSource;
import com.f1j.data.query.TextListener2;
import com.f1j.data.query.TextSource;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.InvalidArgumentException;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.spreadsheet.CellData;
import com.f1j.spreadsheet.RangeSelection;
import com.f1j.ss.report.ParameterImpl;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;
import com.quavivan.util.Token;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XsltDomAdapter extends BaseRangeAdapter implements DomSource {

    /**
     * Configured once in the constructor; its error listener governs stylesheet compilation in
     * transform.
     */
    private TransformerFactory transformerFactory = null;
    private DocumentBuilderFactory documentBuilderFactory = null;
    /**
     * Built with this adapter, so notified listeners receive this object as their DomSource.
     */
    private final DomResolver domResolver = new DomResolver(this) ;
    /**
     * Result of the latest transform; null until a load has completed.
     */
    private Document dom = null;
    private TextListener2 textHandler = null;
    private DomListener domHandler = null;

    public XsltDomAdapter(DataRange range) throws F1Exception {
        super(range);
        try {
            transformerFactory = TransformerFactory.newInstance();
            // a stylesheet that does not parse gives no transformer: transform reports error 61
            final ErrorListener log = new TransformErrorListener(this);
            // Warnings and errors go to a TransformErrorListener on this adapter, while fatal
            // errors are rethrown so newTransformer fails and transform can report it.
            transformerFactory.setErrorListener(new ErrorListener() {
                public void warning(TransformerException e) throws TransformerException {
                    log.warning(e);
                }

                public void error(TransformerException e) throws TransformerException {
                    log.error(e);
                }

                public void fatalError(TransformerException e) throws TransformerException {
                    throw e;
                }
            });
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
        } catch (TransformerFactoryConfigurationError e) {
            // Each factory failure maps to its own code: 58 for the transformer factory and 1 for
            // the document builder factory.
            throw new F1Exception((short) 58);
        } catch (FactoryConfigurationError e) {
            throw new F1Exception((short) 1);
        }
    }

    public TextListener2 getTextHandler() {
        if (textHandler == null) {
            textHandler = new TextListener2() {
                public void textReady(TextSource source) throws F1Exception  {
                    loadText(source);
                }
            };
        }
        return textHandler;
    }

    public DomListener getDomHandler() {
        if (domHandler == null) {
            domHandler = new DomListener() {
                public void domReady(DomSource source) throws F1Exception {
                    loadDom(source);
                }
            };
        }
        return domHandler;
    }

    private void loadText(TextSource source) throws F1Exception {
        Reader reader = null;
        try {
            reader = source.getReader();
            // The reader is wrapped as a SAXSource, so the transformer parses the text itself with
            // no separate DOM step.
            dom = transform(new SAXSource(new InputSource(reader)));
        } catch (F1Exception e) {
            throw e;
        } catch (Exception e) {
            ObjConst.throwError((short) 61);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
        // Notification happens after the reader is closed; listeners then read the new result
        // through getDom.
        domResolver.notifyListeners();
    }

    public void addDomHandler(DomListener domListener) {
        domResolver.addListener(domListener);
    }

    public Document getDom() {
        return dom;
    }

    private void loadDom(DomSource source) throws F1Exception {
        // No catch here, so an F1Exception from transform propagates unchanged to the caller.
        dom = transform(new DOMSource(source.getDom()));
        Document idoc = null;
        domResolver.notifyListeners();
    }

    public Document transform(Source source) throws F1Exception {
        try {
            // The stylesheet is compiled again from the range's XSLT source on every call, and the
            // parameters are gathered at that moment, so current defined-name values are used.
            return transformDocument(collectNameParams(), transformerFactory.newTransformer(((XslDocument) range.getXSLTDocument()).getSource()), source);
        } catch (ParserConfigurationException e) {
            ObjConst.throwError((short) 61);
        } catch (TransformerConfigurationException e) {
            if (range != null) {
                addToken(new Token((short) 0, range.getName()));
            }
            addToken(new Token((short) 7, new StringBuffer().append(TransformErrorListener.describeLocation(e)).append(e.getMessage()).toString()));
            throw new F1Exception((short) 61);
        } catch (TransformerException e) {
            if (range != null) {
                addToken(new Token((short) 0, range.getName()));
            }
            addToken(new Token((short) 7, new StringBuffer().append(TransformErrorListener.describeLocation(e)).append(e.getMessage()).toString()));
            throw new F1Exception((short) 61);
        } catch (IOException e) {
            ObjConst.throwError((short) 61);
        }
        return null;
    }

    /**
     * Do an XSL transform.
     * 
     * @param param_table the stylesheet parameters
     * @param xslt  the transformer 
     * @param source the XML input
     * @return the resulting DOM
     * @throws ParserConfigurationException 
     * @throws TransformerException
     * @throws F1Exception 
     * @throws IOException  
     */

    private Document transformDocument(Hashtable param_table, Transformer xslt, Source source) throws ParserConfigurationException, TransformerException, F1Exception, IOException {
        // Each call targets a new empty Document, so one transform's output never shares nodes
        // with another's.
        DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
        DOMResult result = new DOMResult(builder.newDocument());
        Document document;
        Enumeration names = param_table.keys();
        String s;
        while (names.hasMoreElements()) {
            s = (String) names.nextElement();
            String s1 = (String) param_table.get(s);
            // Example: with range "Sales", the name "Sales.Region" (length 12 > 5, char at index 5
            // is '.') becomes parameter "Region". "SalesTax" keeps its full name because 'T' is a
            // letter, and "Sales" alone is kept because the length must exceed the range name's.
            if (s.length() > range.getName().length() && s.startsWith(range.getName())
                    && !Character.isLetterOrDigit(s.charAt(range.getName().length()))) {
                s = s.substring(range.getName().length() + 1);
            }
            xslt.setParameter(s, s1);
        }
        // The range-name token is added before transforming so that errors reported during the run
        // are tagged with this range.
        addToken(new Token((short) 0, range.getName()));
        // Errors raised while the transform runs go to this per-transformer listener rather than
        // the factory one.
        xslt.setErrorListener(new TransformErrorListener(this));
        xslt.transform(source, result);
        document = (Document) result.getNode();
        // when tracing, write the result out as text
        if (handler.isTracing()) {
            // Trace output is written only for read-only settings; it is serialized through a
            // NamespaceWriter, so the traced text has the namespace inserted, like the buffered
            // text path.
            if (getSettings().isReadOnly()) {
                OutputStreamWriter write = openOutput((DataRangeImpl) range);
                NamespaceWriter sw = new NamespaceWriter();
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                StreamResult rslt = new StreamResult(sw);
                transformer.transform(new javax.xml.transform.dom.DOMSource(document), rslt);
                if (write != null) {
                    write.write(sw.insertNamespace());
                    write.close();
                }
                sw.close();
            }
        }
        // return the resulting document object
        return document;
    }

    /** @return the defined names with their values as name:value pairs */

    private Hashtable collectNameParams() throws InvalidArgumentException {
        // Each key is a defined name and each value is its evaluated result converted by
        // ParameterImpl.valueOf.
        Hashtable<String, String> map = new Hashtable<String, String>();
        BookImpl impl = ((DataRangeImpl) range).getBookImpl();
        int count = impl.getDefinedNameCount();
        for (int i = 0; i < count; i++) {
            CellData name = impl.getDefinedNameAt(i);
            // Names with no definition, or disabled ones, are left out of the parameters.
            if (name.getDefinition() != null && name.isEnabled()) {
                String key = name.getName();
                map.put(key, ParameterImpl.valueOf(evaluateName(impl, key), impl.getGroup()));
            }
        }
        return map;
    }

    // evaluates the name against the first sheet
    private RangeSelection evaluateName(BookImpl impl, String name) throws InvalidArgumentException {
        // The formula engine evaluates the name text with the group's basic locale info.
        return impl.getFormulaEngine().evaluate(name, impl.getSheet(0), 0, 0, true, impl.getGroup().getBasicLocaleInfo());
    }
}
