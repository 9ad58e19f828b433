/*
 * Loads XML into the data range, either as text from a TextSource or as a DOM from a DomSource,
 * and picks a loader for the parsed document. The listeners from getTextHandler and getDomHandler
 * forward to loadText and loadDom. In some settings, loadText buffers the text through a
 * NamespaceWriter and hands the namespaced characters to parse; otherwise the handler reads the
 * reader directly. parse echoes the text to the stream from openOutput and builds the document
 * through the handler. Both load paths end in applyDocument, which chooses a loader from the root
 * element's version attribute.
 */
package com.f1j.data.adapter;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeImpl;
import com.f1j.data.DocumentLoader;
import com.f1j.data.query.DomListener;
import com.f1j.data.query.DomSource;
import com.f1j.data.query.TextListener2;
import com.f1j.data.query.TextSource;
import com.f1j.ss.report.xml.SheetReportReader;
import com.quavivan.util.F1Exception;
import com.quavivan.util.F1NumberFormatException;
import com.quavivan.util.ObjConst;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XmlRangeAdapter extends BaseRangeAdapter {

    /**
     * Built on first request and then reused, so repeated calls hand out the same listener; the
     * shown code never resets it.
     */
    private TextListener2 textHandler = null;
    private DomListener domHandler = null;

    public XmlRangeAdapter(DataRange range) throws F1Exception {
        super(range);
    }

    public TextListener2 getTextHandler() {
        if (textHandler == null) {
            textHandler = new TextListener2() {
                public void textReady(TextSource source) throws F1Exception {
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

    public void loadText(TextSource source) throws F1Exception {
        Document document = null;
        Reader reader = null;
        try {
            reader = source.getReader();
            NamespaceWriter writer = null;
            try {
                // Buffering is used for a read-only range in append mode, or for autosave with a
                // handler on a non-report range; every other case passes the reader straight to
                // the handler.
                if ((getSettings().isReadOnly() && getSettings().isAppendMode())
                        || (getSettings().isAutoSave() && handler != null && !range.isReportRange())) {
                    writer = new NamespaceWriter();
                    // The whole input is drained first so that insertNamespace can return one
                    // complete character array for parse to echo and re-read.
                    writer.readFrom(reader);
                    document = parse(writer.insertNamespace());
                } 
                else {
                    document = handler.readDocument(this, getSettings(), null, reader, false);
                }
            } catch (Exception ex) {
                ObjConst.throwError((short) 61);
                return;
            } finally {
                // Only the buffered branch creates a writer, hence the null check.
                if (writer != null) {
                    writer.close();
                }
            }
            // A null document from either branch is reported with the same error 61 as a parse
            // failure.
            if (document != null) {
                applyDocument(document);
            } else
                ObjConst.throwError((short) 61);
        } catch (F1Exception e) {
            // Rethrown unchanged so codes raised deeper are not overwritten by 61.
            throw e;
        } catch (Exception e) {
            ObjConst.throwError((short) 61);
        } finally {
            // Failures while closing are ignored so they cannot replace the load's own outcome.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void loadDom(DomSource source) throws F1Exception {
        try {
            Document document = source.getDom();
            CharArrayWriter writer = null;
            try {
                // A failure while serializing the DOM stops the load with error 61 before
                // applyDocument runs.
                writer = new NamespaceWriter();
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                StreamResult rslt = new StreamResult(writer);
                transformer.transform(new DOMSource(document), rslt);
            } catch (Exception e) {
                ObjConst.throwError((short) 61);
                return;
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
            applyDocument(document);
        } catch (F1Exception e) {
            throw e;
        } catch (Exception e) {
            ObjConst.throwError((short) 61);
        }
    }

    public Document parse(char[] text) throws F1Exception, IOException {
        Document document = null;
        OutputStreamWriter write;
        // When openOutput gives a stream, the full text is written there before parsing.
        write = openOutput((DataRangeImpl) range);
        if (write != null) {
            write.write(text);
            write.close();
        }
        CharArrayReader reader = new CharArrayReader(text);
        if (getSettings().isAutoSave() && handler != null && !range.isReportRange()) {
            try {
                // This branch repeats the condition loadText uses, and reads with the final flag
                // set to true.
                document = handler.readDocument(this, getSettings(), null, reader, true);
            } catch (Exception ex) {
                ObjConst.throwError((short) 61);
            } finally {
                reader.close();
            }
            // The first reader is consumed and closed by then, so handler.read gets a fresh reader
            // over the same characters.
            reader = new CharArrayReader(text);
            handler.read(null, reader);
        } else {
            try {
                document = handler.readDocument(this, getSettings(), null, reader, false);
            } catch (Exception ex) {
                ObjConst.throwError((short) 61);
            } finally {
                reader.close();
            }
        }
        return document;
    }

    private void applyDocument(Document document) throws F1Exception, F1NumberFormatException {
        DocumentLoader loader = selectLoader(document);
        loader.load(document, (DataRangeImpl) range);
    }

    private DocumentLoader selectLoader(Document document) {
       // A version attribute of exactly "1000" selects SheetReportReader; any other value, or
       // none, uses the generic DocumentLoader.
       if (document.getDocumentElement().getAttribute("version").equals("1000")) {
           return new SheetReportReader();
       } else {
           return new DocumentLoader();
       }
    }
}
