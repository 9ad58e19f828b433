/*
 * Builds the adapter for one data range: the constructor checks that the XML transformer and
 * parser classes are present and loads an XmlProcessor by reflection. A missing class aborts
 * construction with an F1Exception, while any other failure leaves the handler null. The settings
 * are then taken from the workbook that owns the range's sheet. openOutput depends on both the
 * settings and the handler: it opens a UTF-8 XML file in the configured directory and records that
 * file's path as a token.
 */
package com.f1j.data.adapter;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeImpl;
import com.f1j.data.handler.XmlProcessor;
import com.f1j.data.FileSettings;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Files;
import com.quavivan.util.RangeAdapterBase;
import com.quavivan.util.Token;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class BaseRangeAdapter extends RangeAdapterBase {

    /**
     * The constructor replaces this default object with the book's own settings, so getSettings
     * returns the book's instance after construction.
     */
    private FileSettings settings = new FileSettings();
    protected XmlProcessor handler;
    protected final DataRange range;

    public BaseRangeAdapter(DataRange range) throws F1Exception {
        // checks re xml
        try {
            Class.forName("javax.xml.transform.TransformerFactory");
            Class.forName("javax.xml.parsers.DocumentBuilderFactory");
            handler = (XmlProcessor) Class.forName("com.f1j.data.handler.XmlProcessor").newInstance();
        } catch (ClassNotFoundException e) {
            // Only a ClassNotFoundException from the probes or the reflective load ends up here;
            // the Throwable branch below catches instantiation or cast failures.
            throw new F1Exception((short) 58);
        } catch (Throwable e) {
            handler = null;
        }
        this.range = range;
        // The cast requires the sheet's book to be a BookImpl, otherwise a ClassCastException
        // leaves the constructor.
        settings = ((BookImpl) this.range.getSheet().getBook()).getFileSettings(); 
    }

    public FileSettings getSettings() {
        return settings;
    }

    protected OutputStreamWriter openOutput(DataRangeImpl range) {
        File dir;
        OutputStreamWriter out = null;
        // Returns null unless the settings report read-only and a handler was loaded.
        if (getSettings().isReadOnly() && handler != null) {
            dir = getSettings().getFile();
            try {
                if (dir.exists() || dir.mkdirs()) {
                    // For a range named Sales this gives drml_Sales.<time string>.xml inside the
                    // settings directory.
                    StringBuffer name = new StringBuffer("drml_");
                    name.append(range.getName());
                    name.append('.');
                    name.append(Files.createTimeString());
                    name.append(".xml");
                    File outFile = new File(dir, name.toString());
                    out = new OutputStreamWriter(new FileOutputStream(outFile), "UTF-8");
                    // The token is added only after the stream has opened, so a file that failed
                    // to open is never registered.
                    addToken(new Token((short) 1, outFile.getCanonicalPath()));
                }
            } catch (Exception e) {
            }
        }
        return out;
    }

}
