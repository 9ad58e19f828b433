/*
 * Offers a colour grid for a drawing fill or line, working through an options object created for
 * that kind of format. The constructor keeps the shared options in one field and the kind-specific
 * options in another, leaving the other kind's field null. The pane's methods test fillOptions for
 * null to tell which kind they handle. Cell 0 hides the format, cell 1 makes it automatic, and the
 * remaining cells are the editable palette entries.
 */
package com.f1j.stdgui.ui.drawing;

import com.quavivan.drawing.FillFormat;
import com.quavivan.drawing.LineFormat;
import com.f1j.mvc.Adapter;
import com.f1j.stdgui.tools.ChoicePane;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Painter;
import com.quavivan.util.FormatBase;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.Obj;

/**
 * Colour palette of a fill or line format: no colour, automatic, then the editable colours of
 * the palette. A FillFormat is chosen through its FillOptions, anything else as a LineFormat.
 */
public class FormatPalette extends Obj
{
  // Component
  public ColorPane content;

  // Data
  private FillOptions fillOptions;
  private LineOptions lineOptions;
  private ColorOptionsBase options;
  private FormatBase format;

  public FormatPalette (Adapter dynamics, FormatBase format)
  {
    this.format=format;
    // A format that is not a FillFormat must be a LineFormat, or the cast fails with
    // ClassCastException.
    if (format instanceof FillFormat)
      options=fillOptions=new FillOptions ((FillFormat)format);
    else
      options=lineOptions=new LineOptions ((LineFormat)format);
    // Created last so the options exist before the pane is built and attached.
    content=new ColorPane (dynamics);
  }

  /**
   * Eight columns of colour cells; cell 0 hides the format, cell 1 makes it automatic and cell
   * n + 2 gives it the editable palette colour n.
   */
  public class ColorPane extends ChoicePane
  {
    ColorPane (Adapter dynamics)
    {
      super (dynamics,format.getGroup(),8,18,18);
      attach ();
    }

    public Palette getPalette()
    {
      return options.getSource().getPalette();
    }

    public int getCount()
    {
      // Two fixed cells come before the editable palette entries.
      return 2+Palette.COUNT-Palette.FIRST_EDITABLE;
    }

    public int getSelectedIndex()
    {
      // When visibility is undefined no cell is selected, and this is decided before the hidden
      // and automatic tests.
      if (!options.isVisibleDefined())
        return -1;
      if (options.isHidden())
        return 0;
      // Automatic counts only when it is defined; otherwise the index colour decides. For example,
      // index colour FIRST_EDITABLE + 5 maps to cell 7.
      if (options.isAutoDefined()&&options.isAuto())
        return 1;
      boolean isIndex=fillOptions!=null ? fillOptions.isIndexColor() : lineOptions.isIndexColor();
      int colorIndex=fillOptions!=null ? fillOptions.getColorIndex() : lineOptions.getColorIndex();
      if (isIndex&&colorIndex>=Palette.FIRST_EDITABLE&&colorIndex<Palette.COUNT)
        return 2+colorIndex-Palette.FIRST_EDITABLE;
      return -1;
    }

    public void select(int index) throws InvalidArgumentException
    {
      if (index==0) {
        options.hide();
        return;
      }
      // a colour or the automatic setting shows the format again
      if (fillOptions!=null)
        ((FillFormat)format).setVisible(true);
      else
        ((LineFormat)format).setVisible(true);
      // Cell 1 sets automatic. A cell n from 2 upward sets entry FIRST_EDITABLE + n - 2 on
      // whichever options exist, so cell 2 is the first editable entry.
      if (index==1)
        options.setAutomatic();
      else if (fillOptions!=null)
        fillOptions.setIndexColor(Palette.FIRST_EDITABLE+index-2);
      else
        lineOptions.setIndexColor(Palette.FIRST_EDITABLE+index-2);
    }

    /**
     * Unlike the chart palette, the automatic cell always shows SYSTEM_FOREGROUND rather than a
     * colour read from the format.
     */
    protected void paintChoice(Painter g,int index,int x,int y,int w,int h,boolean selected)
    {
      // cell 0 is an empty box crossed out, cell 1 a box in the automatic colour
      int colorIndex=index==0 ? 1 : index==1 ? Palette.SYSTEM_FOREGROUND : Palette.FIRST_EDITABLE+index-2;
      g.setFillColorIndex (colorIndex);
      g.setLineColorIndex (0);
      g.paintRect (x,y,w,h);
      if (index==0)
        g.drawFrame (x,y,x+w,y+h);
    }
  }
}
