/*
 * Adapts a fill format to the color-option interface of ColorOptionsBase. Queries are delegated to
 * the format's foreground color, visibility and automatic flag, and setters write straight back to
 * the format. The index and RGB checks, like isAutoDefined, only pass while visibility is defined
 * and the fill is not hidden. The constructor takes the format's source as the option group and
 * reads two labels from the resources of that group.
 */
package com.f1j.stdgui.ui.drawing;

import com.quavivan.drawing.FillFormat;
import com.quavivan.drawing.FillFormatImpl;
import com.quavivan.util.FormatBase;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.RscBase;
import com.quavivan.util.TextBuffer;

public class FillOptions extends ColorOptionsBase
{
  /**
   * The constructor stores the format only after super returns, so the base constructor cannot
   * reach it.
   */
  private FillFormat format;
  private TextBuffer solidLabel, autoLabel;

  public FillOptions(FillFormat format)
  {
    super(((FillFormatImpl)format).getSource());
    this.format=format;
    RscBase res=Resources.lockAndGetResources(getGroup());

    solidLabel=new TextBuffer(res.getString(1073741825));
    autoLabel=new TextBuffer(res.getString(1073741829));
  }

  public int getPaintType()
  {
    // Fill options report paint type 1, while LineOptions reports 0.
    return 1;
  }

  public int getColorIndex()
  {
    return format.getForeColorIndex();
  }

  public boolean isIndexColor()
  {
    // True only when the option is configurable, the foreground color is defined and it is held as
    // a palette index. isRgbColor differs only in requiring a non-index color.
    return isConfigurable()&&!((FormatBase)format).isUndefined(com.quavivan.paint.FillFormat.eForeColor)&&
    format.isForeColorIndex();
  }

  public void setIndexColor(int colorIndex) throws InvalidArgumentException
  {
    // Makes the fill solid before setting the color, so choosing a color also replaces any other
    // fill mode. setRgbColor does the same.
    format.setSolid();
    format.setForeColorIndex(colorIndex);
  }

  public int getColor()
  {
    return format.getForeColor();
  }

  public boolean isCustomColorAllowed()
  {
    return format.isCustomColorAllowed();
  }
  
  public boolean isRgbColor()
  {
    return isConfigurable()&&!((FormatBase)format).isUndefined(com.quavivan.paint.FillFormat.eForeColor)&&
    !format.isForeColorIndex();
  }

  public void setRgbColor(int rgb) throws InvalidArgumentException
  {
    format.setSolid();
    format.setForeColor(rgb);
  }

  @Override
  public boolean isHidden()
  {
    return !format.isVisible();
  }
  
  @Override
  public boolean isVisibleDefined()
  {
    return !((FormatBase)format).isUndefined(com.quavivan.paint.FillFormat.eVisible);
  }

  @Override
  public void hide()
  {
    format.setVisible(false);
  }

  @Override
  public boolean isAuto()
  {
    return format.isAuto();
  }

  @Override public boolean isAutoDefined()
  {
    // Also requires a configurable option, so a hidden fill never reports a defined automatic
    // setting.
    return isConfigurable()&&!((FormatBase)format).isUndefined(com.quavivan.paint.FillFormat.eAuto);
  }

  @Override public boolean isSolid()
  {
    return format.isSolid();
  }

  @Override
  public void setAutomatic()
  {
    // Unlike the abstract declaration, this override throws no InvalidArgumentException.
    format.setAuto(true);
  }

  @Override
  public TextBuffer getOptionLabel()
  {
    // The solid label and the auto label serve as the option and alternate labels of the fill.
    return solidLabel;
  }
  
  @Override public TextBuffer getAltLabel()
  {
    return autoLabel;
  }


}
