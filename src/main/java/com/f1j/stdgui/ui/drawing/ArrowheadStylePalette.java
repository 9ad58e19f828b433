/*
 * Offers the six arrowhead styles of one line end as a one-column list on a LineFormat. The pane
 * reads the end's style to mark the selected row, writes the chosen one back, and draws each row
 * through a LineRenderer. atBegin picks the end for every read and write.
 */
package com.f1j.stdgui.ui.drawing;

import com.quavivan.drawing.ArrowheadStyle;
import com.quavivan.drawing.DrawingContext;
import com.quavivan.drawing.LineFormat;
import com.quavivan.drawing.LineFormatImpl;
import com.f1j.mvc.Adapter;
import com.f1j.stdgui.tools.ChoicePane;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Painter;
import com.quavivan.util.Obj;

/**
 * Drop-down list of the arrowhead styles of one end of a line (atBegin), drawn long and wide
 * like ArrowheadPreview.
 */
public class ArrowheadStylePalette extends Obj
{
  private static final ArrowheadStyle[] styles={
    LineFormat.eArrowheadNone,LineFormat.eArrowheadSolid,LineFormat.eArrowheadStealth,
    LineFormat.eArrowheadDiamond,LineFormat.eArrowheadOval,LineFormat.eArrowheadOpen};

  // Component
  public ArrowheadStylePane content;

  // Data
  LineFormat format;
  boolean atBegin;

  public ArrowheadStylePalette (Adapter dynamics,LineFormat format,boolean atBegin)
  {
    // The fields are set before the pane is built, since the pane's constructor reads format.
    this.format=format;
    this.atBegin=atBegin;
    content=new ArrowheadStylePane (dynamics);
  }

  public class ArrowheadStylePane extends ChoicePane implements DrawingContext
  {
    private LineRenderer lineRenderer;

    ArrowheadStylePane (Adapter dynamics)
    {
      super (dynamics,format.getGroup(),1,100,20);
      lineRenderer=new LineRenderer(this);
      attach ();
    }

    public Palette getPalette()
    {
      return ((LineFormatImpl)format).getPalette();
    }

    public int getCount()
    {
      return styles.length;
    }

    public int getSelectedIndex()
    {
      // An undefined style, or one not in styles, gives -1, so no row is marked.
      if (format.isUndefined(atBegin ? LineFormat.eBeginArrowheadStyle : LineFormat.eEndArrowheadStyle))
        return -1;
      ArrowheadStyle style=atBegin ? format.getBeginArrowheadStyle() : format.getEndArrowheadStyle();
      for (int i=0;i<styles.length;i++)
        if (styles[i]==style)
          return i;
      return -1;
    }

    public void select(int index)
    {
      // index must be 0..5. Only the style is written; the end's length and width stay as they
      // are.
      if (atBegin)
        format.setBeginArrowheadStyle(styles[index]);
      else
        format.setEndArrowheadStyle(styles[index]);
    }

    protected void paintChoice(Painter g,int index,int x,int y,int w,int h,boolean selected)
    {
      int center=y+h/2;
      // Every row is drawn at the long, wide size, whatever the end's own size. eArrowheadNone is
      // passed as it is, unlike in the size grid.
      lineRenderer.drawArrowheadPair(g,styles[index],LineFormat.eArrowheadLengthLong,LineFormat.eArrowheadWidthWide,selected,atBegin);
      lineRenderer.drawArrowedSegment(g,styles[index],x+5,center,x+w-5,center,atBegin);
    }
  }
}
