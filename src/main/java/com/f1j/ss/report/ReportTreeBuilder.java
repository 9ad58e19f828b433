/*
 * Turns a band sheet into ReportSections by visiting its bands as a BandVisitor. enterBand creates
 * a section with begin formats and pushes it, and the matching exitBand pops it to add close
 * formats, so enter and exit calls must nest. visitBand creates a section with row-begin formats.
 * build returns every section created, in creation order.
 */
package com.f1j.ss.report;

import com.f1j.ss.report.xml.XmlReportSource;
import com.f1j.ss.report.xml.XmlRowSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Stack;

/**
 * ReportSection builder.
 *
 */
public class ReportTreeBuilder implements BandVisitor {

    private final XmlReportSource xmlSource;
    private final Stack openSections = new Stack();
    private final ArrayList sections = new ArrayList();
    /**
     * Handed to each CellFormatRange as its row-listener map, looked up by each cell's reference
     * text.
     */
    private final Map styles;
    /**
     * Handed to each CellFormatRange as its named-range map, which resolveNames fills with
     * holders.
     */
    private final Map conditionals;

    /**
     * Create ReportTreeBuilder.
     *
     * @param xmlSource
     * @param styles
     * @param conditionals
     */
    ReportTreeBuilder(XmlReportSource xmlSource, Map styles, Map conditionals) {
        this.xmlSource = xmlSource;
        this.styles = styles;
        this.conditionals = conditionals;
    }

    /**
     * @see BandVisitor#enterBand(ReportBand)
     */
    public boolean enterBand(ReportBand band) {
        ReportSection section = createSection(band);
        section.setBeginFormats(new CellFormatRange(band, styles, conditionals));
        openSections.push(section);
        return true;
    }

    /**
     * @see BandVisitor#visitBand(ReportBand)
     */
    public boolean visitBand(ReportBand band) {
        ReportSection section = createSection(band);
        section.setRowBeginFormats(new CellFormatRange(band, styles, conditionals));
        return true;
    }

    /**
     * @see BandVisitor#exitBand(ReportBand)
     */
    public boolean exitBand(ReportBand band) {
        // Takes the section pushed by the matching enterBand; on an empty stack Stack.pop throws
        // EmptyStackException.
        ReportSection section = (ReportSection) openSections.pop();
        section.setCloseFormats(new CellFormatRange(band, styles, conditionals));
        return true;
    }

    private ReportSection createSection(ReportBand band) {
        XmlRowSet xmlRowSet = xmlSource.getRowSet(band.getBandName());
        // The ReportSection constructor registers the new section with the band's range name.
        ReportSection section = new ReportSection(band.getRangeName(), xmlRowSet.getListener());
        sections.add(section);
        return section;
    }

    /**
     * Create the ReportSections for the blocks on bandSheet.
     *
     * @param bandSheet
     * @return Collection of ReportSection.
     */
    public Collection build(ReportBandSheet bandSheet) {
        // Repeated calls append to the same list, so a second build returns earlier sections as
        // well.
        bandSheet.accept(this);
        return sections;
    }
}
