package com.f1j.ss.report;

import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.ConditionalFormat;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Conditional format list collects all conditionals used in a
 * sheet.
 *
 */
public class ConditionalFormatList {

    private Vector formats = new Vector();

    ConditionalFormatList(final QuerySource sheet) {
        sheet.accept(new CellVisitor() {

            int count = 1;

            public boolean enterRow(int index) {
                return true;
            }

            public boolean exitRow(int index) {
                return true;
            }

            public boolean visitCell(int row, int column, CellRecord cell) {
                if (cell != null) {
                    // Conditions are looked up one cell at a time with a single-cell range.
                    ConditionalFormat[] formats =
                            sheet.getSheet().getConditionalFormats(row, column);
                    if (formats.length > 0) {
                        ConditionalFormatEntry entry =
                                new ConditionalFormatEntry(
                                "C" + Integer.toString(count),
                                formats);
                        // Entries are compared by their conditions alone, so the name does not
                        // matter and a repeated set of conditions is not added again.
                        if (!ConditionalFormatList.getFormats(ConditionalFormatList.this).contains(entry)) {
                            ConditionalFormatList.getFormats(ConditionalFormatList.this).add(entry);
                            // The counter only grows when an entry is added, so names stay dense
                            // as C1, C2 and so on.
                            count++;
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Writes the conditionals element with one entry per conditional.
     */
    public DocumentFragment toXml(Document document) {
        DocumentFragment fragment = document.createDocumentFragment();
        Element conditionalsElement = document.createElement("conditionals");
        fragment.appendChild(conditionalsElement);
        for (Enumeration entries = formats.elements(); entries.hasMoreElements();) {
            conditionalsElement.appendChild(((ConditionalFormatEntry) entries.nextElement()).toXml(document));
        }
        return fragment;
    }

    /**
     * Get the ConditionalFormatEntry for a set of conditions.
     *
     * @param conditions The conditions that are applied.
     * @return ConditionalFormatEntry The carrier for the conditions.
     */
    public ConditionalFormatEntry findFormat(ConditionalFormat[] conditions) {
        // A throwaway entry with a null name is used as the search key, which works because equals
        // ignores the name.
        int index = formats.indexOf(new ConditionalFormatEntry(null, conditions));
        return (ConditionalFormatEntry) (index == -1 ? null : formats.get(index));
    }

    /**
     * Returns the entries of a ConditionalFormatList.
     *
     * @param list the list whose entries are returned.
     * @return Vector
     */
    static Vector getFormats(ConditionalFormatList list) {
        return list.formats;
    }
}
