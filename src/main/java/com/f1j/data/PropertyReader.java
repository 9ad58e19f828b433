/*
 * Reads one data range's settings from a Properties table, where each key is this reader's prefix
 * followed by a fixed suffix such as "location" or "xslt.file". Text settings come back as stored
 * or as null, the mode settings are turned into short codes by DataPropertiesLoader, and the flags
 * are true only for "true" in any letter case. The instance getters are private, so other classes
 * in the package go through the static wrappers, which take the reader as their first argument.
 */
package com.f1j.data;

import java.util.Properties;

/**
 * Reads properties whose keys share a common prefix.
 */
class PropertyReader {

    /**
     * The prefix is joined to each suffix with no separator added, so prefix "range.a." with
     * "location" gives the key "range.a.location".
     */
    PropertyReader(final Properties props, final String property) {
        this.prefix = property;
        this.properties = props;
    }

    private String getProperty(final String name) {
        return getPropertyOrDefault(name, null);
    }

    /**
     * The default is used only when the key is absent; a key that is present with an empty value
     * returns the empty string.
     */
    private String getPropertyOrDefault(final String name, final String defValue) {
        return this.properties.getProperty(new StringBuffer()
                                           .append(this.prefix)
                                           .append(name)
                                           .toString(), defValue);
    }

    private String getLocation() {
        return getProperty("location");
    }

    private short getFormatMode() {
        // A missing "formatmode" falls back to "preserve" before it is parsed into a code.
        return DataPropertiesLoader
               .parseRangeModeCode(getPropertyOrDefault("formatmode",
                                                        "preserve"));
    }

    private short getInsertMode() {
        // A missing "insertmode" falls back to "insertdelete" before it is parsed.
        return DataPropertiesLoader
               .parseInsertModeCode(getPropertyOrDefault("insertmode",
                                                         "insertdelete"));
    }

    private String getXsltFile() {
        return getProperty("xslt.file");
    }

    private String getXsltLogFile() {
        return getProperty("xslt.logfile");
    }

    private String getXsltDocument() {
        return getProperty("xslt.document");
    }

    private boolean isFillDown() {
        // Any value other than "true", such as "yes" or "1", reads as false.
        return "true".equalsIgnoreCase(getPropertyOrDefault("filldown",
                                                            "false"));
    }

    private boolean isFieldNames() {
        return "true".equalsIgnoreCase(getPropertyOrDefault("fieldnames",
                                                            "false"));
    }

    private boolean isRowNumbers() {
        return "true".equalsIgnoreCase(getPropertyOrDefault("rownumbers",
                                                            "false"));
    }

    private boolean isColumnWidth() {
        // This is the one flag that defaults to true, so only an explicit non-"true" value turns
        // it off.
        return "true".equalsIgnoreCase(getPropertyOrDefault("columnwidth",
                                                            "true")); // default is 'true'
    }

    static String getLocation(final PropertyReader x0) {
        return x0.getLocation();
    }

    static short getInsertMode(final PropertyReader x0) {
        return x0.getInsertMode();
    }

    static boolean isColumnWidth(final PropertyReader x0) {
        return x0.isColumnWidth();
    }

    static short getFormatMode(final PropertyReader x0) {
        return x0.getFormatMode();
    }

    static boolean isFillDown(final PropertyReader x0) {
        return x0.isFillDown();
    }

    static boolean isFieldNames(final PropertyReader x0) {
        return x0.isFieldNames();
    }

    static boolean isRowNumbers(final PropertyReader x0) {

        return x0.isRowNumbers();
    }

    static String getXsltFile(final PropertyReader x0)             {
        return x0.getXsltFile();
    }

    static String getXsltDocument(final PropertyReader x0)         {
        return x0.getXsltDocument();
    }

    static String getXsltLogFile(final PropertyReader x0)     {
        return x0.getXsltLogFile();
    }

    private final Properties properties;
    private final String prefix;

    /**
     * The reader of the properties of one data range (prefix "...range.NAME.").
     */
    static final class RangePropertyReader extends PropertyReader {
        RangePropertyReader(final Properties props, final String property) {
            super(props, property);
        }
    }
}
