/*
 * Offers eight dash styles of a line as a one-column list on a LineFormat. The pane reads the
 * format's dash style to mark the selected row, writes the chosen one back, and paints each row as
 * a short line in that style through a LineRenderer.
 */
package com.f1j.stdgui.ui.drawing;

import com.quavivan.drawing.DashStyle;
import com.quavivan.drawing.DrawingContext;
import com.quavivan.drawing.LineFormat;
import com.quavivan.drawing.LineFormatImpl;
import com.f1j.mvc.Adapter;
import com.f1j.stdgui.tools.ChoicePane;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Painter;
import com.quavivan.util.Obj;

/**
 * Drop-down list of the dash styles of a line, each shown as a sample line.
 */
public class DashStylePalette extends Obj
{
  private static final DashStyle[] styles={
    LineFormat.eSolid,LineFormat.eSquareDot,LineFormat.eRoundDot,LineFormat.eDash,
    LineFormat.eLongDash,LineFormat.eDashDot,LineFormat.eLongDashDot,LineFormat.eLongDashDotDot};

  // Component
  public DashStylePane content;

  // Data
  LineFormat format;

  public DashStylePalette (Adapter dynamics,LineFormat format)
  {
    this.format=format;
    content=new DashStylePane (dynamics);
  }

  public class DashStylePane extends ChoicePane implements DrawingContext
  {
    private LineRenderer lineRenderer;

    DashStylePane (Adapter dynamics)
    {
      super (dynamics,format.getGroup(),1,100,16);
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
      // An undefined dash style, or one not in styles, gives -1, so no row is marked.
      if (format.isUndefined(LineFormat.eDashStyle))
        return -1;
      DashStyle style=format.getDashStyle();
      for (int i=0;i<styles.length;i++)
        if (styles[i]==style)
          return i;
      return -1;
    }

    public void select(int index)
    {
      // index must be 0..7, or the array read throws.
      format.setDashStyle(styles[index]);
    }

    protected void paintChoice(Painter g,int index,int x,int y,int w,int h,boolean selected)
    {
      int center=y+h/2;
      // The style goes to the renderer before the line is drawn, inset 3 pixels at each side
      // across the row's middle.
      lineRenderer.drawDashStyle (g,styles[index],selected);
      lineRenderer.drawLine (g,x+3,center,x+w-3,center);
    }
  }
}
