package com.f1j.data.wizard;

import javax.swing.ImageIcon;

/**
 * A report style of the wizard: its name and icon, and the formats it gives each part of a data
 * range as pairs of format name and value (null when it adds none at that level).
 */
public interface Style
{
    public String getName();
    public ImageIcon getIcon();
    /**
     * Each inner array holds a format name and its value; an empty array adds no format, the same
     * as null.
     */
    public String[][] getRangeHeaderRowFormats();
    public String[][] getRangeHeaderCellFormats();
    public String[][] getRangeFooterRowFormats();
    public String[][] getRangeFooterCellFormats();
    /**
     * group is the grouping level of the row, so a style can vary its formats by level.
     */
    public String[][] getGroupHeaderRowFormats(int group);
    public String[][] getGroupHeaderCellFormats(int group);
    public String[][] getGroupFooterRowFormats(int group);
    public String[][] getGroupFooterCellFormats(int group);
    public String[][] getDetailRowFormats();
    public String[][] getDetailCellFormats();
    public String[][] getDetailHeaderRowFormats();
    public String[][] getDetailHeaderCellFormats();
    public String[][] getDetailFooterRowFormats();
    public String[][] getDetailFooterCellFormats();
}
