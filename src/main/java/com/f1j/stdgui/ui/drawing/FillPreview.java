/*
 * Paints the contents of a fill preview inside the framework that PreviewBase in FormatPreview
 * provides. PreviewBase fills the background and then calls drawContent. FormatPreview creates
 * this class when its format is a FillFormat. The content is a text label for a hidden fill, the
 * inherited label for an automatic solid fill, and otherwise a rectangle painted with the fill
 * itself. A reused FillFormat2 and ShapeProperties carry the fill properties from the format to
 * the painter.
 */
package com.f1j.stdgui.ui.drawing;

import com.quavivan.drawing.FillFormat;
import com.quavivan.drawing.FillFormat2;
import com.quavivan.drawing.FillFormatImpl;
import com.quavivan.drawing.ShapeProperties;
import com.f1j.mvc.Adapter;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Painter;
import com.quavivan.util.FormatBase;
import com.quavivan.util.RscBase;
import com.quavivan.util.TextBuffer;

public class FillPreview extends FormatPreview.PreviewBase
{
  // Data
  private FillFormat format;
  private TextBuffer hiddenLabel;
  /**
   * Reused on every paint: drawContent rewrites fillGeometry from the format and reloads
   * patternFill from it.
   */
  private FillFormat2 patternFill;
  private ShapeProperties fillGeometry;

  FillPreview (FormatPreview owner,Adapter dynamics,FillFormat format)
  {
    // Calls the PreviewBase constructor through the owning FormatPreview, so the view joins the
    // format's group.
    owner.super (dynamics,format.getGroup());

    patternFill=new FillFormat2();
    fillGeometry=new ShapeProperties();
    this.format=format;

    RscBase res=Resources.getResources(getGroup());

    hiddenLabel=new TextBuffer (res.getString(1073741825));
  }

  public void drawContent (Painter g,int x,int y,int w,int h)
  {
    // Nothing is drawn over the background while the format leaves visibility undefined.
    if (!((FormatBase)format).isUndefined(com.quavivan.paint.FillFormat.eVisible)) {
      // Current fill color, display mode

      int widthT=view.getWidth();
      int heightT=view.getHeight();

      if (!format.isVisible()) {
        paintText (g,0,0,widthT,heightT,hiddenLabel);
      }
      else if (isAuto() && isAutoDefined() && isSolid()) {
        paintText (g,0,0,widthT,heightT,label);
      }
      else {
        // Fill with rect
        FillFormatImpl fillImpl=(FillFormatImpl)format;
        // Writes the current fill properties into fillGeometry before loading patternFill, so the
        // preview follows each change to the format.
        fillImpl.writeProperties(fillGeometry);
        patternFill.loadForLink(fillImpl.getSource(),fillGeometry);

        g.setFillPaint(patternFill);
        // Leaves a 3-unit margin: a 60 by 40 view gets a 54 by 34 rectangle at (3,3), outlined
        // with line color index 0.
        g.fillRect(3,3,widthT-6,heightT-6);
        g.setLineColorIndex(0);
        g.drawRect(3,3,widthT-6,heightT-6);
      }
    }

  }


  public Palette getPalette()
  {
    return ((FillFormatImpl)format).getPalette();
  }

  private boolean isAuto()
  {
    return format.isAuto();
  }

  private boolean isAutoDefined()
  {
    return !((FormatBase)format).isUndefined(com.quavivan.paint.FillFormat.eAuto);
  }

  private boolean isSolid()
  {
    return format.isSolid();
  }

}
