/*
 * Converts the children of a DOM node into a FormattedText. Text nodes are appended to a shared
 * TextBuffer, and each recognised element opens a format run built from a copy of the enclosing
 * format. parse resets the per-call state; parseChildren walks the tree recursively and records
 * the start offset of each FormatRun. normalizeRuns then prunes the runs and matches them against
 * the book's font list, and buildRunArray packages them. The buffer, run list, base format and
 * depth are instance fields reused by every call, so calls must not overlap.
 */
package com.quavivan.util;

import com.f1j.data.ColorCodec;
import com.f1j.data.ColorParseException;
import com.f1j.data.ColorValue;
import com.quavivan.paint.FormatRun;
import com.quavivan.paint.FormatRunList;
import com.quavivan.paint.FormattedText;
import com.quavivan.paint.TextFont;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.xml.dom.NodeListEnumeration;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RichTextParser extends Obj
{
    /**
     * Parse failures in setText are swallowed, which leaves value as the previous parse set it.
     */
    private final ColorValue colorParser;
    private final TextBuffer textBuffer;
    private final List runs;
    private final Map handlers;
    private final BookImpl book;
    private TextFont currentFormat;
    private int depth;
    
    public RichTextParser(final BookImpl book) {
        this.colorParser = new ColorValue() {
            public void setText(final String s) {
                try {
                    value = ColorCodec.parse(s);
                }
                catch (ColorParseException ex) {
                }
            }
            
            public static String toText(final int n) {
                return ColorCodec.format(n);
            }
        };
        this.textBuffer = new TextBuffer();
        this.runs = new ArrayList();
        this.handlers = new HashMap(5);
        this.book = book;
        this.handlers.put("", new TagHandler() {
            public void handle(final Node node, final TextFont valueEntry) {
                valueEntry.bold = true;
            }
        });
        this.handlers.put("", new TagHandler() {
            public void handle(final Node node, final TextFont valueEntry) {
                valueEntry.italic = true;
            }
        });
        this.handlers.put("", new TagHandler() {
            public void handle(final Node node, final TextFont valueEntry) {
                valueEntry.underline = true;
            }
        });
        this.handlers.put("", new TagHandler() {
            public void handle(final Node node, final TextFont valueEntry) {
                valueEntry.strikeout = true;
            }
        });
        // Each attribute is optional and is applied only when present; a non-numeric size keeps
        // the inherited size, so size="12" sets 12 but size="big" changes nothing.
        this.handlers.put("font", new TagHandler() {
            public void handle(final Node node, final TextFont valueEntry) {
                final NamedNodeMap attributes = node.getAttributes();
                final Node namedItem = attributes.getNamedItem("face");
                if (namedItem != null) {
                    valueEntry.name = namedItem.getNodeValue();
                }
                final Node namedItem2 = attributes.getNamedItem("color");
                if (namedItem2 != null) {
                    RichTextParser.this.colorParser.setText(namedItem2.getNodeValue());
                    try {
                        // The parsed color goes through the book palette's findNearest, and that
                        // result is stored as the run's color.
                        valueEntry.color = RichTextParser.this.book.getPalette().findNearest(RichTextParser.this.colorParser.value, 0);
                    }
                    catch (NumberFormatException ex) {}
                }
                final Node namedItem3 = attributes.getNamedItem("size");
                if (namedItem3 != null) {
                    try {
                        valueEntry.size = Integer.parseInt(namedItem3.getNodeValue(), 10);
                    }
                    catch (NumberFormatException ex2) {}
                }
            }
        });
    }
    
    /**
     * Returns null when currentFormat is null, or when no direct child of node is an element with
     * a handler, even if the node holds text.
     */
    public FormattedText parse(final Node node, final TextFont currentFormat) {
        this.textBuffer.clear();
        this.runs.clear();
        this.currentFormat = currentFormat;
        this.depth = 0;
        if (currentFormat != null) {
            if (this.parseChildren(node, currentFormat)) {
                this.normalizeRuns();
                return new FormattedText(this.textBuffer, this.buildRunArray());
            }
        }
        return null;
    }
    
    private FormatRunList buildRunArray() {
        final FormatRun[] array = new FormatRun[this.runs.size()];
        this.runs.toArray(array);
        return new FormatRunList(array);
    }
    
    // Drops empty and repeated runs and replaces each run's format with the book's shared entry
    private void normalizeRuns() {
        // Makes the runs cover the text from offset 0: if the first run starts later, a run with
        // the parse's base format is put in front.
        if (!this.runs.isEmpty() && ((FormatRun)this.runs.get(0)).start != 0) {
            this.runs.add(0, new FormatRun(this.currentFormat, 0));
        }
        // Walks backwards so that removing index i does not shift entries still to be visited. A
        // run is kept only if it starts inside the text and its format differs from its
        // predecessor's; for example, with text "abc" and runs (F12,0),(F,2),(F,3), the run at 3
        // is dropped.
        for (int i = this.runs.size() - 1; i >= 0; --i) {
            final FormatRun run = (FormatRun)this.runs.get(i);
            if (run.start < this.textBuffer.size() && (i <= 0 || !run.format.equals(((FormatRun)this.runs.get(i - 1)).format))) {
                // Font search and insertion happen while the book lock is held, and the lock is
                // released in finally even if adding a font throws.
                this.book.getLock();
                try {
                    TextFont match = null;
                    final int count = this.book.getFontCount();
                    for (int j = 0; j < count; ++j) {
                        final TextFont entry = this.book.getFont(j);
                        if (run.format.equals(entry)) {
                            match = entry;
                            break;
                        }
                    }
                    // If the book has an equal font, that instance replaces the run's format;
                    // otherwise the format is added to the book and given the index it received.
                    if (match == null) {
                        final int index = this.book.getFonts().add(run.format);
                        run.format.setNewIndex(index);
                        match = run.format;
                    }
                    run.format = match;
                }
                finally {
                    this.book.releaseLock();
                }
                continue;
            }
            this.runs.remove(i);
        }
    }
    
    /**
     * Returns true only if a direct child of node had a handler; the results of recursive calls
     * are ignored.
     */
    private boolean parseChildren(final Node node, final TextFont valueEntry) {
        boolean b = false;
        final NodeList childNodes = node.getChildNodes();
        final Enumeration enumeration = new NodeListEnumeration(childNodes);
        ++this.depth;
        while (enumeration.hasMoreElements()) {
            final Node node2 = (Node)enumeration.nextElement();
            final short nodeType = node2.getNodeType();
            // Only text (type 3) and element (type 1) nodes are used; comments and other node
            // types are skipped.
            if (nodeType != 3) {
                if (nodeType != 1) {
                    continue;
                }
                // Elements nested too deeply are ignored
                if (this.depth > 32) {
                    // The child is skipped together with its whole subtree, text included, while
                    // text siblings at this same level are still appended.
                    continue;
                }
                final String nodeName = node2.getNodeName();
                final TagHandler tagHandler = (TagHandler)this.handlers.get(nodeName);
                if (tagHandler == null) {
                    continue;
                }
                b = true;
                // The handler edits a copy, so the parent's format is unchanged when the element
                // ends.
                final TextFont valueEntry2 = new TextFont(valueEntry);
                tagHandler.handle(node2, valueEntry2);
                final int size = this.textBuffer.size();
                // If the last run starts at this same offset it covers no text, so it is replaced;
                // back-to-back opening tags therefore leave one run.
                if (!this.runs.isEmpty() && ((FormatRun)this.runs.get(this.runs.size() - 1)).start == size) {
                    this.runs.remove(this.runs.size() - 1);
                }
                this.runs.add(new FormatRun(valueEntry2, size));
                this.parseChildren(node2, valueEntry2);
                final int size2 = this.textBuffer.size();
                // After the element ends, a run with the parent's format resumes at the new end;
                // an element that added no text loses its own run first, so an empty font tag
                // leaves only (parent, size).
                if (!this.runs.isEmpty() && ((FormatRun)this.runs.get(this.runs.size() - 1)).start == size2) {
                    this.runs.remove(this.runs.size() - 1);
                }
                this.runs.add(new FormatRun(valueEntry, size2));
            }
            else {
                // A lone text child of the root is not copied, so plain text with no markup gives
                // an empty buffer and parse returns null.
                if (childNodes.getLength() == 1 && this.depth == 1) {
                    break;
                }
                this.textBuffer.appendString(node2.getNodeValue());
            }
        }
        --this.depth;
        return b;
    }
}
