package com.f1j.ss.report;

import com.f1j.data.XmlStyleWriter;
import com.f1j.spreadsheet.ConditionalFormat;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Represents the set of conditions on a cell. This is the conditional format
 * declaration in a report template.
 *
 */
public class ConditionalFormatEntry {

    private String name;
    private ConditionalFormat[] conditions;

    /**
     * Create ConditionalFormatEntry.
     *
     * @param name       The name of the conditional set.
     * @param conditions the conditions that are applied.
     */
    public ConditionalFormatEntry(String name, ConditionalFormat[] conditions) {
        this.name = name;
        this.conditions = conditions;
    }

    /**
     * Get the name of this conditional.
     * @return A String - the name of this set of conditions.
     */
    public String getName() {
        return name;
    }

    /**
     * Writes a conditional element with one condition element per condition.
     */
    public DocumentFragment toXml(Document document) {
        DocumentFragment fragment = document.createDocumentFragment();
        Element conditionalElement = document.createElement("conditional");
        fragment.appendChild(conditionalElement);
        conditionalElement.setAttribute("name", name);
        for (int i = 0; i < conditions.length; i++) {
            Element conditionElement = document.createElement("condition");
            conditionalElement.appendChild(conditionElement);
            XmlStyleWriter.writeCondition(conditions[i], conditionElement);
        }
        return fragment;
    }

    /**
     * @see java.lang.Object#equals(Object)
     */
    public boolean equals(Object obj) {
        // Names are ignored; two entries are equal when their condition arrays are equal element
        // by element in the same order.
        ConditionalFormatEntry entry = null;
        if (obj instanceof ConditionalFormatEntry) {
            entry = (ConditionalFormatEntry) obj;
        } else {
            return false;
        }
        boolean result = true;
        // A null array on the other entry never matches. A null array on this entry would throw on
        // .length.
        if (entry.conditions == null ||
                conditions.length != entry.conditions.length) {
            result = false;
        } else {
            for (int i = 0; i < conditions.length && result; i++) {
                result = conditions[i].equals(entry.conditions[i]);
            }
        }
        // No hashCode is defined to match, so these entries should not be used as hash keys.
        return result;
    }
}
