/*
 * Paints the contents of a line-format preview inside the PreviewBase framework of FormatPreview.
 * FormatPreview creates this class for any format that is not a FillFormat. Once visibility is
 * valid, drawContent shows a hidden label for an invisible line and the inherited label when the
 * color index is 0. Otherwise it paints a rectangle in the line's foreground color. If the
 * foreground color is not valid, only the background painted by PreviewBase remains.
 */
package com.f1j.stdgui.ui.drawing;

import com.quavivan.drawing.LineFormat;
import com.quavivan.drawing.LineFormatImpl;
import com.f1j.mvc.Adapter;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Painter;
import com.quavivan.util.FormatBase;
import com.quavivan.util.RscBase;
import com.quavivan.util.TextBuffer;

public class LinePreview extends FormatPreview.PreviewBase
{
  // Data
  private LineFormat format;
  private TextBuffer hiddenLabel;

  LinePreview (FormatPreview owner, Adapter dynamics,LineFormat format)
  {
    // Runs the PreviewBase constructor through the owning FormatPreview and joins the format's
    // group.
    owner.super (dynamics,format.getGroup());

    this.format=format;

    RscBase res=Resources.getResources(getGroup());

    hiddenLabel=new TextBuffer (res.getString(1073741826));
  }

  public void drawContent (Painter g,int x,int y,int w,int h)
  {
    // An invalid visibility property leaves only the background that PreviewBase.paint drew.
    if (((FormatBase)format).isPropertyValid(LineFormat.eVisible)) {
      // Current line color, display mode

      int widthT=view.getWidth();
      int heightT=view.getHeight();

      if (!format.isVisible()) {
        paintText (g,0,0,widthT,heightT,hiddenLabel);
      }
      else if (((FormatBase)format).isPropertyValid(LineFormat.eForeColor)) {
        // Fill with color
        boolean isIndex=format.isForeColorIndex();

        // Index 0 is shown as the label text rather than a swatch; an RGB color never takes this
        // path.
        if (isIndex && isNoColor()) {
          // No color: show the label
          paintText (g,0,0,widthT,heightT,label);
        }
        else {
          // An RGB colour is passed as a direct colour, not as its nearest palette index.
          g.setFillColorIndex(isIndex?getColorIndex():Palette.toArgb(format.getForeColor()));
          g.setLineColorIndex(0);
          // Paints the swatch with a 3-unit margin: a 60 by 40 view gives a 54 by 34 rectangle at
          // (3,3).
          g.paintRect(3,3,widthT-6,heightT-6);
        }
      }
    }

  }

  public Palette getPalette()
  {
    return ((LineFormatImpl)format).getPalette();
  }

  private boolean isNoColor()
  {
    return getColorIndex()==0;
  }

  private int getColorIndex()
  {
    return format.getForeColorIndex();
  }

}
