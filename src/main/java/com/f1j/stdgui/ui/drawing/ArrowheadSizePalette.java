/*
 * Offers the nine length-and-width pairs of one line end's arrowhead as a grid of choices on a
 * LineFormat. The pane reads the end's length and width to mark the selected cell and writes both
 * back when a cell is chosen. It paints each cell in the end's current style through a
 * LineRenderer. atBegin picks the end for every read and write, so one palette serves only one
 * end.
 */
package com.f1j.stdgui.ui.drawing;

import com.quavivan.drawing.ArrowheadLength;
import com.quavivan.drawing.ArrowheadStyle;
import com.quavivan.drawing.ArrowheadWidth;
import com.quavivan.drawing.DrawingContext;
import com.quavivan.drawing.LineFormat;
import com.quavivan.drawing.LineFormatImpl;
import com.f1j.mvc.Adapter;
import com.f1j.stdgui.tools.ChoicePane;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Painter;
import com.quavivan.util.Obj;

/**
 * Drop-down grid of the arrowhead sizes of one end of a line (atBegin): three columns of widths
 * (narrow, medium, wide) by three rows of lengths (short, medium, long), each drawn in the
 * current style of that end like ArrowheadSizePreview.
 */
public class ArrowheadSizePalette extends Obj
{
  /**
   * Rows of the grid: a cell index is row*widths.length+column. For example, index 5 is row 1
   * (medium length) and column 2 (wide).
   */
  private static final ArrowheadLength[] lengths={
    LineFormat.eArrowheadLengthShort,LineFormat.eArrowheadLengthMedium,LineFormat.eArrowheadLengthLong};
  private static final ArrowheadWidth[] widths={
    LineFormat.eArrowheadWidthNarrow,LineFormat.eArrowheadWidthMedium,LineFormat.eArrowheadWidthWide};

  // Component
  public ArrowheadSizePane content;

  // Data
  LineFormat format;
  boolean atBegin;

  /**
   * format and atBegin are set before the pane is built because the pane's constructor reads
   * format through this outer instance.
   */
  public ArrowheadSizePalette (Adapter dynamics,LineFormat format,boolean atBegin)
  {
    this.format=format;
    this.atBegin=atBegin;
    content=new ArrowheadSizePane (dynamics);
  }

  public class ArrowheadSizePane extends ChoicePane implements DrawingContext
  {
    private LineRenderer lineRenderer;

    ArrowheadSizePane (Adapter dynamics)
    {
      super (dynamics,format.getGroup(),3,50,20);
      lineRenderer=new LineRenderer(this);
      attach ();
    }

    public Palette getPalette()
    {
      // Works only for a LineFormatImpl; any other LineFormat makes the cast throw.
      return ((LineFormatImpl)format).getPalette();
    }

    public int getCount()
    {
      return lengths.length*widths.length;
    }

    public int getSelectedIndex()
    {
      boolean indeterminate;
      ArrowheadLength length;
      ArrowheadWidth width;
      if (atBegin) {
        indeterminate=format.isUndefined(LineFormat.eBeginArrowheadLength)||format.isUndefined(LineFormat.eBeginArrowheadWidth);
        length=format.getBeginArrowheadLength();
        width=format.getBeginArrowheadWidth();
      }
      else {
        indeterminate=format.isUndefined(LineFormat.eEndArrowheadLength)||format.isUndefined(LineFormat.eEndArrowheadWidth);
        length=format.getEndArrowheadLength();
        width=format.getEndArrowheadWidth();
      }
      // Either size being undefined gives -1, and so does a pair outside the nine. Long and
      // narrow, for example, gives 2*3+0 = 6.
      if (indeterminate)
        return -1;
      for (int row=0;row<lengths.length;row++)
        for (int column=0;column<widths.length;column++)
          if (lengths[row]==length&&widths[column]==width)
            return row*widths.length+column;
      return -1;
    }

    public void select(int index)
    {
      // index must lie in 0..8; -1 or 9 throws ArrayIndexOutOfBoundsException. Length and width
      // are written one after the other.
      ArrowheadLength length=lengths[index/widths.length];
      ArrowheadWidth width=widths[index%widths.length];
      if (atBegin) {
        format.setBeginArrowheadLength(length);
        format.setBeginArrowheadWidth(width);
      }
      else {
        format.setEndArrowheadLength(length);
        format.setEndArrowheadWidth(width);
      }
    }

    protected void paintChoice(Painter g,int index,int x,int y,int w,int h,boolean selected)
    {
      ArrowheadStyle style=atBegin ? format.getBeginArrowheadStyle() : format.getEndArrowheadStyle();
      // an end without a head still shows the sizes, with the solid head
      if (style==LineFormat.eArrowheadNone)
        style=LineFormat.eArrowheadSolid;
      int center=y+h/2;
      lineRenderer.drawArrowheadPair(g,style,lengths[index/widths.length],widths[index%widths.length],selected,atBegin);
      // The segment runs across the cell's vertical middle, inset 5 pixels at each side: a cell at
      // y=40 with h=20 draws at y=50.
      lineRenderer.drawArrowedSegment(g,style,x+5,center,x+w-5,center,atBegin);
    }
  }
}
