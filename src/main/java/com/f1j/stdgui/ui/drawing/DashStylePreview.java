/*
 * Draws a sample horizontal line in the format's dash style. The outer object stores the format
 * and builds the inner view, which joins the format's group and serves as the DrawingContext for a
 * LineRenderer. When the view's state is ready, painting fills the background. If the dash style
 * is defined, it then has the renderer set up the dashed line paint and draw one line across the
 * vertical center.
 */
package com.f1j.stdgui.ui.drawing;

import com.quavivan.drawing.DrawingContext;
import com.quavivan.drawing.LineFormat;
import com.quavivan.drawing.LineFormatImpl;
import com.f1j.mvc.Adapter;
import com.f1j.mvc.ModelImpl;
import com.f1j.mvc.ShapeView;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Painter;
import com.f1j.stdgui.tools.PreviewState;
import com.quavivan.util.Obj;

public class DashStylePreview extends Obj
{
  // Component
  public DashStyleView view;

  // Data
  LineFormat format;

  public DashStylePreview (Adapter dynamics,LineFormat format)
  {
    this.format=format;
    // The view's constructor reads format, so format must be set before it is built.
    view=new DashStyleView (dynamics);
    dynamics.init (view,null);
  }

  /**
   * Displays an example of the format's dash style.
   */
  public class DashStyleView extends ShapeView implements DrawingContext
  {
    private ModelImpl model;
    private LineRenderer lineRenderer;

    DashStyleView (Adapter dynamics)
    {
        super (new ModelImpl(),dynamics);

        // Set up model
        model=(ModelImpl)super.model;
        model.setGroup(format.getGroup());

        lineRenderer=new LineRenderer(this);

        initialize ();
    }

    public Palette getPalette()
    {
      return ((LineFormatImpl)format).getPalette();
    }

    public void paint (Painter g,int x,int y,int w,int h)
    {
      PreviewState state = (PreviewState)super.view;

      if (state.isReady()) {
        // Current size of fields, already transformed
        int widthT=super.view.getWidth();
        int heightT=super.view.getHeight();

        boolean isSelected=state.isSelected();

        g.setFillColorIndex (isSelected?74:1);
        g.fillRect (0,0,widthT,heightT);

        // With the dash style undefined in the format, only the background is drawn.
        if (!format.isUndefined(LineFormat.eDashStyle)) {
          int centerT=heightT/2;

          // Draw a sample line in the current dash style
          lineRenderer.drawDashStyle (g,format.getDashStyle(),isSelected);
          lineRenderer.drawLine (g,6,centerT,widthT-7,centerT);
        }
      }

    }

  }

}
