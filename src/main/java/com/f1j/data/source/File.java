/*
 * Describes a data source read from a file or URL whose path may contain {name} placeholders that
 * are replaced by the book's defined names. Reading goes through the source's first data query:
 * the code page and handler type come from that query when one exists, and the stored values stand
 * in otherwise. detectType opens the resolved path and classifies it by its first XML element.
 * init, copy and compare all work on the same four fields, so a new field needs handling in each
 * of them.
 */
package com.f1j.data.source;

import com.f1j.data.handler.Handler;
import com.f1j.data.handler.XmlProcessor;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.FileQuery;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.RangeReferenceFormatter;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Files;
import com.quavivan.util.ObjConst;
import com.f1j.xml.SaxMetaDataHandler;

import java.net.MalformedURLException;
import java.net.URL;

public class File extends SourceImpl implements Source
{
    /**
     * Copied by init and compared by compare, and otherwise only read through isFlagSet.
     */
    private boolean flag;
    private String filePath;
    /**
     * Created lazily by detectType through reflection and reused by later calls; it is a separate
     * object from the query handler that getDataHandler returns.
     */
    private XmlProcessor dataHandler;
    /**
     * Optional book used only for resolving defined names, with the source's own book used when it
     * is null; init does not copy it.
     */
    private BookImpl book;
    /**
     * Used only while the source has no data query.
     */
    private short codePage;
    /**
     * Starts at 2 and is reported only while the source has no data query.
     */
    private int defaultDataHandlerType;
    
    public File(final String name, final BookImpl bookImpl) {
        super(name, bookImpl);
        this.flag = false;
        this.filePath = null;
        this.book = null;
        this.codePage = 0;
        this.defaultDataHandlerType = 2;
    }
    
    @Override
    public void init(final Source source) {
        super.init(source);
        final File file = (File)source;
        this.flag = file.flag;
        this.filePath = file.filePath;
        this.defaultDataHandlerType = file.defaultDataHandlerType;
        this.codePage = file.codePage;
    }
    
    @Override
    public Copyable clone(final CopyInfo copyInfo) {
        // The copy options must be BookCopyOptions, and the copy belongs to their target book when
        // they have one, otherwise to this source's book.
        final BookCopyOptions bookCopyOptions = (BookCopyOptions)copyInfo;
        final File file = new File(this.getName(), bookCopyOptions.hasTargetBook() ? bookCopyOptions.getTargetBook() : super.getBook());
        file.copy(this, copyInfo);
        return file;
    }
    
    @Override
    public void copy(final Copyable copyable, final CopyInfo copyInfo) {
        super.copy(copyable, copyInfo);
        this.init((File)copyable);
    }
    
    @Override
    public int compare(final Copyable copyable, final CopyInfo copyInfo) {
        // When the superclass finds no difference, the result is 0 only if all four fields match,
        // and 1 otherwise, so it gives no ordering.
        int compare = super.compare(copyable, copyInfo);
        if (compare == 0) {
            final File file = (File)copyable;
            compare = ((this.flag == file.flag && ObjConst.equal(this.filePath, file.filePath) && this.defaultDataHandlerType == file.defaultDataHandlerType && this.codePage == file.codePage) ? 0 : 1);
        }
        return compare;
    }
    
    public String getFilePath() {
        return this.filePath;
    }
    
    public short getType() {
        return 2;
    }
    
    public String resolvePath() {
        // For example, "{dir}/data.xml" with the defined name dir giving "C:/in" resolves to
        // "C:/in/data.xml". The path must be set first, because a null path makes the StringBuffer
        // constructor throw NullPointerException.
        return this.resolveDefinedNames(this.filePath);
    }
    
    public void setFilePath(final String filePath) {
        // Marks the source modified so the new path is seen as a change.
        this.filePath = filePath;
        this.markModified();
    }
    
    public void setBook(final BookImpl book) {
        this.book = book;
    }
    
    public void reset() {
        // Clears the path and, when a query exists, resets the first one as a FileQuery.
        super.reset();
        this.filePath = null;
        if (!super.dataQueries.isEmpty()) {
            ((FileQuery)this.getFirstDataQuery(false)).reset();
        }
    }
    
    // Replaces each {name} in the path with the value of that defined name.
    private String resolveDefinedNames(final String path) {
        // Outside braces n is 0 and characters go to the result; after '{' n is 1 and characters
        // collect in name until '}'. Braces do not nest, so a second '{' inside becomes part of
        // the name, and an unclosed '{' drops the rest of the path.
        String result = "";
        String name = "";
        final StringBuffer sb = new StringBuffer(path);
        final BookImpl book = (this.book == null) ? this.getBook() : this.book;
        int n = 0;
        for (int i = 0; i < sb.length(); ++i) {
            if (n == 0) {
                if (sb.charAt(i) == '{') {
                    n = 1;
                }
                else {
                    result = result + sb.charAt(i);
                }
            }
            else if (sb.charAt(i) == '}') {
                try {
                    n = 0;
                    result += book.getDefinedName(name, 0, 0);
                    name = "";
                }
                catch (F1Exception ex) {}
            }
            else {
                name += sb.charAt(i);
            }
        }
        return result;
    }
    
    public boolean isFlagSet() {
        return this.flag;
    }
    
    public boolean isValid() throws Exception {
        // True only when something exists at the resolved path.
        return Files.exists(this.resolvePath());
    }
    
    public int detectType() {
        // Returns -1 when the XML processor class cannot be loaded or instantiated.
        if (this.dataHandler == null) {
            try {
                this.dataHandler = (XmlProcessor) Class.forName("com.f1j.data.handler.XmlProcessor").newInstance();
            }
            catch (Throwable t) {
                return -1;
            }
        }
        try {
            final java.io.InputStream openStream = openStream(this.getBook(), this.resolvePath());
            try {
                // decides the type from the first element: 1 for rsml, 2 for range, -1 otherwise
                final var saxMetaDataHandler = new SaxMetaDataHandler() {
                    int type = 0;
                    
                    public int getResult() {
                        return this.type;
                    }
                    
                    @Override
                    public void startDocument() throws F1Exception {
                    }
                    
                    @Override
                    public void startElement(final String name) throws F1Exception {
                        // Only the first element decides, because any later element finds type
                        // already set; a document with no element leaves 0.
                        if (this.type != 0) {
                            return;
                        }
                        if (name == "rsml") {
                            this.type = 1;
                        }
                        else if (name == "range") {
                            this.type = 2;
                        }
                        else {
                            this.type = -1;
                        }
                    }
                    
                    @Override
                    public void attribute(final String name, final String value) throws F1Exception {
                    }
                    
                    @Override
                    public void endElement() throws F1Exception {
                    }
                    
                    public void endStartTag() throws F1Exception {
                    }
                    
                    @Override
                    public void characters(final String text) throws F1Exception {
                    }
                    
                    @Override
                    public void endDocument() throws F1Exception {
                    }
                };
                this.dataHandler.parse(saxMetaDataHandler, openStream);
                return saxMetaDataHandler.getResult();
            }
            finally {
                if (openStream != null) {
                    openStream.close();
                }
            }
        }
        catch (Exception ex) {
            return -1;
        }
    }
    
    public void setCodePage(final short codePage) {
        this.codePage = codePage;
    }
    
    public void setDefaultDataHandlerType(final int defaultDataHandlerType) {
        this.defaultDataHandlerType = defaultDataHandlerType;
    }
    
    public short getCodePage() {
        // getFirstDataQuery(false) can return null here; the stored code page is then used,
        // otherwise the first query's handler decides.
        final DataQuery firstDataQuery = this.getFirstDataQuery(false);
        return (firstDataQuery == null) ? this.codePage : firstDataQuery.getDataHandler().getCodePage();
    }
    
    public int getDataHandlerType() {
        // Like getCodePage, this falls back to the stored default only when no query exists yet.
        final DataQuery firstDataQuery = this.getFirstDataQuery(false);
        return (firstDataQuery == null) ? this.getDefaultDataHandlerType() : firstDataQuery.getDataHandlerType();
    }
    
    /**
     * The source reads with its first query's handler; the query is made when there is none.
     */
    public Handler getDataHandler() {
        return this.getFirstDataQuery(true).getDataHandler();
    }
    
    public void setDataHandler(final int type) throws F1Exception {
        // Creates the first query if needed and sets its handler type; the stored default type is
        // left unchanged.
        this.getFirstDataQuery(true).setDataHandlerType(type);
    }
    
    public int getDefaultDataHandlerType() {
        return this.defaultDataHandlerType;
    }
    
    public boolean isNotHandlerType3() {
        // Follows getDataHandlerType, so the query's type counts when a query exists.
        return this.getDataHandlerType() != 3;
    }
    
    /**
     * The data of the file (or URL) the resolved path names.
     */
    public java.io.InputStream openInputStream() throws Exception {
        return openStream(this.getBook(), this.resolvePath());
    }
    
    private static java.io.InputStream openStream(final BookImpl bookImpl, final String path) throws Exception {
        // A malformed path is not reported here; url stays null and is passed on as it is.
        URL url = null;
        try {
            url = RangeReferenceFormatter.resolveUrl(bookImpl, path);
        }
        catch (MalformedURLException ex) {}
        return RangeReferenceFormatter.openStream(url);
    }
}
