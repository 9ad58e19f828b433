package com.f1j.ss.report;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.CellFormatState;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

/**
 * Collects the styles from a sheet. (Default styles are
 * implicit and hidden, they are eliminated here.)
 *
 */
public class StyleList {

    private QuerySource sheet;
    private Vector styles = new Vector();

    /**
     * Styles are numbered S1, S2 and so on in the order they are first met in the sheet's visit
     * order.
     */
    StyleList(QuerySource sheet) {
        final Vector found = new Vector();
        sheet.accept(new CellVisitor() {
            public boolean enterRow(int index) {
                return true;
            }

            public boolean exitRow(int index) {
                return true;
            }

            public boolean visitCell(int row, int column, CellRecord cell) {
                // Cells that are absent or carry no style attributes are skipped. Duplicates are
                // found by identity, so equal but distinct records each get an entry.
                if (cell != null && isStyled(cell.format) && !containsInstance(found, cell.format)) {
                    found.add(cell.format);
                }
                return true;
            }
        });
        int index = 1;
        for (Enumeration styleStates = found.elements(); styleStates.hasMoreElements();) {
            CellFormatState state = (CellFormatState) styleStates.nextElement();
            BookImpl book = sheet.getBook();
            styles.add(new StyleEntry(
                    "S" + Integer.toString(index++),
                    state,
                    book.getGroup(),
                    book.getPalette()));
        }
        // The sheet is stored only after every entry has been built.
        this.sheet = sheet;
    }

    /**
     * Create a Document fragment containing the style elements in this styleList.
     *
     * @param document
     * @return A DocumentFragment that contains the style elements.
     */
    public DocumentFragment toFragment(Document document) {
        DocumentFragment fragment = document.createDocumentFragment();
        for (Enumeration entries = styles.elements(); entries.hasMoreElements();) {
            StyleEntry entry = (StyleEntry) entries.nextElement();
            fragment.appendChild(entry.toXml(document));
        }
        return fragment;
    }

    /**
     * Finds the StyleEntry that formats like a specific cell.
     *
     * @param style The style of the cell we want to match.
     * @return The StyleEntry or null
     */
    public StyleEntry findStyle(CellFormatState style) {
        StyleEntry entry = null;
        for (Enumeration entries = styles.elements(); entries.hasMoreElements();) {
            entry = (StyleEntry) entries.nextElement();
            // Matching is by reference and needs the same CellFormatState instance that was
            // collected.
            if (style == entry.getStyle()) {
                break;
            }
            // The entry is cleared on each miss, so the method returns null when nothing matches,
            // including on an empty list.
            entry = null;
        }
        return entry;
    }

    private static boolean hasStyleAttributes(CellFormatState format) {
        return format.alignmentSet ||
                format.bordersSet ||
                format.fontSet ||
                format.numberSet ||
                format.protectionSet ||
                format.fillSet;
    }

    private static boolean containsIdentity(Vector stylesToSearch, Object styleFormatState) {
        for (Enumeration styles = stylesToSearch.elements(); styles.hasMoreElements();) {
            if (styleFormatState == styles.nextElement()) {
                return true;
            }
        }
        return false;
    }

    static boolean isStyled(CellFormatState format) {
        return hasStyleAttributes(format);
    }

    static boolean containsInstance(Vector styles, Object cell) {
        return containsIdentity(styles, cell);
    }
}
