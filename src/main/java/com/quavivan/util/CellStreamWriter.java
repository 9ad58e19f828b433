/*
 * Serializes a header, field records and strings into a buffered character stream as
 * line-separated decimal numbers and text, in format 5 or format 6, fixed at construction.
 * writeHeader starts the output, writeFieldFull emits one record per field through writeInt,
 * writeString and writeEncoded, and finish ends the output and flushes it. The group supplies the
 * locale for byte encoding and number separators, and lends string parsers that are handed back
 * after each use.
 */
package com.quavivan.util;

import com.f1j.spreadsheet.Constants;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Writes field descriptions to a character stream in one of two text formats.
 *
 */
public class CellStreamWriter extends com.quavivan.util.Obj implements Constants {
    private final int TYPE_NONE = 0;
    private final int TYPE_INT = 1;
    private final int TYPE_REAL = 2;
    private final int TYPE_TEXT = 3;
    private final com.quavivan.util.Group group;
    protected int format;
    protected BufferedWriter writer;

    /**
     * Every other method branches on format, so only 5 and 6 are accepted.
     */
    public CellStreamWriter(com.quavivan.util.Group group, java.io.Writer writer, int format) {
        this.group = group;
        if (format != 5 && format != 6) {
            throw new IllegalArgumentException();
        } else {
            this.writer = new BufferedWriter(writer);
            this.format = format;
        }
    }

    /**
     * Write header.
     *
     * @param row Number of row.
     */
    public void writeHeader(int row) throws IOException {
        // Format 6 output begins with an extra fixed long, written before the empty strings and
        // the row count.
        if (this.format == 6) {
            this.writeLong(4294901761L);
        }

        this.writeText("");
        this.writeText("");
        this.writeInt(row);
    }

    /**
     * Finish writing.
     */
    public void finish() throws IOException {
        // Format 5 ends with one more line break. The flush is needed because output stays
        // buffered until then.
        if (this.format == 5) {
            this.newLine();
        }

        this.writer.flush();
    }

    /**
     * Write fields depending on format.
     *
     * @param value String value of the field.
     */
    public void writeString(String value, boolean length) throws IOException {
        // The length flag matters only in format 6, where it decides whether an empty string also
        // gets a literal pair of quotes.
        if (this.format == 6) {
            this.writeEncoded(value, true, length);
        } else if (this.format == 5) {
            // Format 5 writes the byte count in the locale's code page, a line break, then the
            // escaped bytes in quotes, with no line break after the closing quote; "ab" gives 2, a
            // line break, then "ab" quoted.
            byte[] bytes = value.getBytes(this.charsetName());
            this.writer.write(Integer.toString(bytes.length));
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < bytes.length; ++i) {
                sb.append(this.escapeChar((char) (bytes[i] & 255)));
            }

            this.newLine();
            this.writer.write("\"");
            this.writer.write(sb.toString());
            this.writer.write("\"");
        }

    }

    public void writeText(String str) throws IOException {
        this.writeString(str, false);
    }

    /**
     * Write field attributes.
     *
     * @param internalName Internal name of the field.
     * @param label Label name of the field.
     * @param attributes Type of the field. May be: text, integer, date and etc.
     */
    public void writeField(String internalName, String label, short attributes) throws IOException {
        this.writeFieldFull(internalName, label, attributes, false, false, false);
    }

    /**
     * Write field attributes.
     *
     * @param internalName Internal name of the field.
     * @param label Label name of the field.
     * @param attributes Type of the field. May be: text, integer, date and etc.
     * @param value Value to write flag.
     * @param group Group to write flag.
     * @param filter Filter to write flag.
     */
    public void writeFieldFull(String internalName, String label, short attributes, boolean value, boolean group, boolean filter) throws IOException {
        // A record is two 1 markers, the name, two identical value blocks derived from the label,
        // three flags and three empty trailer strings.
        com.quavivan.util.BasicLocaleInfo bli = this.group.getBasicLocaleInfo();
        this.writeInt(1);
        this.writeInt(1);
        // Format 5 writes the internal name twice as text; format 6 writes it once as character
        // codes, followed by an empty text.
        if (this.format == 5) {
            this.writeText(internalName);
            this.writeText(internalName);
        } else if (this.format == 6) {
            this.writeEncoded(internalName, false, false);
            this.writeText("");
        }

        for (int i = 0; i < 2; ++i) {
            // Each pass borrows a parser from the group and returns it through release at the end,
            // so both passes parse the label anew.
            com.quavivan.util.ParseCursor values = this.group.getStringParser(label);
            this.writeInt(1);
            this.writeInt(attributes);
            switch (attributes) {
                case 1:
                case 5:
                    this.writeInt(label.length() == 0 ? 1 : 3);
                    this.writeString(label, true);
                    break;
                case 2:
                    int integer = 0;
                    // The parsed integer is used only when parseInt succeeds and the cursor is
                    // then at its end; otherwise 0 is written.
                    if (values.parseInt() && values.atEnd()) {
                        integer = values.intValue;
                    }

                    this.writeInt(3);
                    this.writer.write(Integer.toString(integer));
                    this.newLine();
                    break;
                case 3:
                    double real = 0.0D;
                    // Numbers use the locale's thousands and decimal separators and have the same
                    // 0.0 fallback.
                    if (values.parseNumber(bli.m_ctThousandsSeparator, bli.m_ctDecimalSeparator) && values.atEnd()) {
                        real = values.number;
                    }

                    this.writeInt(3);
                    this.writer.write(Double.toString(real));
                    this.newLine();
                    break;
                case 4:
                    real = 0.0D;
                    com.quavivan.util.DateTime dt = new DateTime();
                    // A date is written as the numeric value from DateTime, or as 0.0 if parsing
                    // or conversion fails.
                    if (dt.stringToDateTime(this.group, values, null) && dt.dateTimeToNumber()) {
                        real = dt.m_nNumber;
                    }

                    this.writeInt(3);
                    this.writer.write(Double.toString(real));
                    this.newLine();
                    break;
                default:
                    this.writeInt(3);
                    this.writeText(label);
            }

            this.group.release(values);
            values = null;
        }

        this.writeFlags(value, group, filter);
        this.writeTrailer();
    }

    public void newLine() throws IOException {
        // Format 5 uses the platform line separator through BufferedWriter.newLine, while format 6
        // always writes a single \n.
        if (this.format == 5) {
            this.writer.newLine();
        } else if (this.format == 6) {
            this.writer.write("\n");
        }

    }

    /**
     * Writes length*4+1, then the length again when withoutLength is true, then each char code,
     * each on its own line; "ab" with true gives 9, 2, 97, 98. An empty string writes only 0,
     * followed by a literal pair of quotes with no line break when writeEmptyString is true.
     */
    protected void writeEncoded(String string, boolean withoutLength, boolean writeEmptyString) throws IOException {
        int length = string.length();
        if (length != 0) {
            this.writeInt(length << 2 | 1);
            if (withoutLength) {
                this.writeInt(length);
            }

            for (int i = 0; i < length; ++i) {
                this.writeInt(string.charAt(i));
            }
        } else {
            this.writeInt(0);
            if (writeEmptyString) {
                this.writer.write("\"\"");
            }
        }

    }

    protected void writeFlags(boolean f1, boolean f2, boolean f3) throws IOException {
        this.writeInt(f1 ? 1 : 0);
        this.writeInt(f2 ? 1 : 0);
        this.writeInt(f3 ? 1 : 0);
    }

    protected void writeTrailer() throws IOException {
        this.writeText("");
        this.writeText("");
        this.writeText("");
    }

    protected void writeInt(int value) throws IOException {
        this.writer.write(Integer.toString(value));
        this.newLine();
    }

    protected void writeLong(long value) throws IOException {
        this.writer.write(Long.toString(value));
        this.newLine();
    }

    /**
     * Characters from ! to ~ pass through, except quote and backslash, which get a backslash.
     * Anything else, space included, becomes \x plus unpadded lowercase hex, so space is \x20 and
     * 10 is \xa.
     */
    protected String escapeChar(char ch) {
        String sch = null;
        if (ch == '"') {
            sch = "\\\"";
        } else if (ch == '\\') {
            sch = "\\\\";
        } else if (ch >= '!' && ch <= '~') {
            sch = (new Character(ch)).toString();
        } else {
            sch = new StringBuffer().append("\\x").append(Integer.toString(ch, 16)).toString();
        }

        return sch;
    }

    protected String charsetName() {
        // Maps the format locale's language to a Windows code page: Cp1252 by default, Cp1250 for
        // the listed Central European languages, and a specific page for each other listed
        // language. Chinese picks MS936 or MS950 by country and keeps Cp1252 for any other
        // country.
        java.util.Locale jloc = com.quavivan.util.Locale.getJavaLocale(this.group.getFormatLocale());
        String lang = jloc.getLanguage();
        String csname = "Cp1252";
        if (lang.equals("ja")) {
            csname = "MS932";
        } else if (lang.equals("ko")) {
            csname = "MS949";
        } else if (lang.equals("zh")) {
            String country = jloc.getCountry();
            if (!country.equals("CN") && !country.equals("SG")) {
                if (country.equals("TW") || country.equals("MO") || country.equals("HK")) {
                    csname = "MS950";
                }
            } else {
                csname = "MS936";
            }
        } else if (!lang.equals("hr") && !lang.equals("cs") && !lang.equals("hu") && !lang.equals("pl") && !lang.equals("ro") && !lang.equals("sk") && !lang.equals("sl")) {
            if (lang.equals("el")) {
                csname = "Cp1253";
            } else if (lang.equals("ru")) {
                csname = "Cp1251";
            } else if (lang.equals("tr")) {
                csname = "Cp1254";
            } else if (lang.equals("he")) {
                csname = "Cp1255";
            } else if (lang.equals("ar")) {
                csname = "Cp1256";
            }
        } else {
            csname = "Cp1250";
        }

        return csname;
    }
}
