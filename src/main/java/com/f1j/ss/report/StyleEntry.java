/*
 * Holds a named cell style and writes it as one XML style element. The style is a
 * spreadsheet-package CellFormatState, not the report one, and toXml sets the name attribute, then
 * lets XmlStyleWriter fill the element from the style using the stored group and palette.
 */
package com.f1j.ss.report;

import com.f1j.data.XmlStyleWriter;
import com.quavivan.paint.Palette;
import com.f1j.spreadsheet.CellFormatState;
import com.quavivan.util.Group;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Style declaration. Describes a cell style by a cell containing the style.
 *
 */
public final class StyleEntry {

    private String name;
    private CellFormatState style;
    private Group group;
    private Palette palette;

    public StyleEntry(String name, CellFormatState style, Group group, Palette palette) {
        this.name = name;
        this.style = style;
        this.group = group;
        this.palette = palette;
    }

    public String getName() {
        return name;
    }

    public CellFormatState getStyle() {
        return style;
    }

    /**
     * Writes this style as a style element.
     */
    public DocumentFragment toXml(Document document) {
        DocumentFragment fragment = document.createDocumentFragment();
        Element styleElement = document.createElement("style");
        fragment.appendChild(styleElement);
        styleElement.setAttribute("name", name);
        // XmlStyleWriter writes the style's format attributes into the element, drawing on the
        // stored group and palette.
        XmlStyleWriter.writeStyle(group, style, styleElement, palette);
        return fragment;
    }
}
