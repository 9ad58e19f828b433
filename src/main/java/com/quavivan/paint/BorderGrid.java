package com.quavivan.paint;

import com.quavivan.util.Obj;

/**
 * The lines between the cells of a painted block: for every row the style and colour of each
 * vertical line, for every line between rows the style and colour of each horizontal piece, and
 * the pixel position of every line. A style of 0 draws nothing; a negative style is a gridline
 * of that style, which a cell border (positive style) replaces.
 */
public class BorderGrid extends Obj
{

    /** [row][vertical line]: the line left of column c is at index c */
    public byte[][] vertStyles = new byte[0][];
    public byte[][] vertColors = new byte[0][];
    /** [horizontal line][column]: the line above row r is at index r */
    public byte[][] horzStyles = new byte[0][];
    public byte[][] horzColors = new byte[0][];
    /** pixel x of each vertical line and y of each horizontal line */
    private int[] xs = new int[0];
    private int[] ys = new int[0];

    /**
     * Makes room for the lines of cols - 1 columns and rows - 1 rows; every line is cleared.
     */
    public void resize(int cols, int rows)
    {
        // Both directions use [rows][cols]. For example, a block of 3 columns and 2 rows needs
        // resize(4, 3): 4 vertical lines at xs[0..3] and 3 horizontal lines at ys[0..2].
        vertStyles = new byte[rows][cols];
        vertColors = new byte[rows][cols];
        horzStyles = new byte[rows][cols];
        horzColors = new byte[rows][cols];
        xs = new int[cols];
        ys = new int[rows];
    }

    /**
     * Places vertical line col at pixel x and gives it the style and colour for the rows from
     * firstRow to lastRow.
     */
    public void setVerticalLine(int col, int firstRow, int lastRow, int x, short style, int color)
    {
        xs[col] = x;
        for (int r = firstRow; r <= lastRow; r++)
        {
            // Values are stored as bytes. Negative gridline styles keep their sign, and colour
            // indexes above 127 wrap negative until applyPen masks them with 0xFF.
            vertStyles[r][col] = (byte) style;
            vertColors[r][col] = (byte) color;
        }
    }

    /**
     * Places horizontal line row at pixel y and gives it the style and colour for the columns
     * from firstCol to lastCol.
     */
    public void setHorizontalLine(int row, int firstCol, int lastCol, int y, short style, int color)
    {
        ys[row] = y;
        for (int c = firstCol; c <= lastCol; c++)
        {
            horzStyles[row][c] = (byte) style;
            horzColors[row][c] = (byte) color;
        }
    }

    /**
     * Puts the sides of a cell's borders that have a style onto the lines around the cell.
     */
    public void setCellBorders(int col, int row, BorderSpec b)
    {
        // Only sides with a style are written, so a side with NONE leaves any gridline in place.
        // The last cell written wins a shared line.
        if (b.leftStyle != BorderSpec.NONE)
        {
            vertStyles[row][col] = b.leftStyle;
            vertColors[row][col] = b.leftColor;
        }
        if (b.rightStyle != BorderSpec.NONE)
        {
            // Right and bottom sides go on the next line, so col + 1 and row + 1 must lie inside
            // the sizes given to resize.
            vertStyles[row][col + 1] = b.rightStyle;
            vertColors[row][col + 1] = b.rightColor;
        }
        if (b.topStyle != BorderSpec.NONE)
        {
            horzStyles[row][col] = b.topStyle;
            horzColors[row][col] = b.topColor;
        }
        if (b.bottomStyle != BorderSpec.NONE)
        {
            horzStyles[row + 1][col] = b.bottomStyle;
            horzColors[row + 1][col] = b.bottomColor;
        }
    }

    /**
     * Paints the lines from column line firstCol to lastCol and row line firstRow to lastRow.
     * Each piece runs between the neighbouring lines of the other direction; the palette is the
     * one the colour indexes refer to, resolved by the painter.
     */
    public void paint(Painter painter, Palette palette, int firstCol, int firstRow, int lastCol, int lastRow)
    {
        for (int c = firstCol; c <= lastCol; c++)
        {
            for (int r = firstRow; r < lastRow; r++)
            {
                int style = vertStyles[r][c];
                if (style != 0)
                {
                    // Math.abs turns a gridline's negative style into the plain style code for the
                    // pen.
                    BorderSpec.applyPen(painter, Math.abs(style), vertColors[r][c]);
                    painter.lineTo(xs[c], ys[r], xs[c], ys[r + 1]);
                }
            }
        }
        for (int r = firstRow; r <= lastRow; r++)
        {
            // Horizontal pieces likewise span column lines c to c + 1, so lastCol itself starts no
            // piece.
            for (int c = firstCol; c < lastCol; c++)
            {
                int style = horzStyles[r][c];
                if (style != 0)
                {
                    BorderSpec.applyPen(painter, Math.abs(style), horzColors[r][c]);
                    painter.lineTo(xs[c], ys[r], xs[c + 1], ys[r]);
                }
            }
        }
    }
}
