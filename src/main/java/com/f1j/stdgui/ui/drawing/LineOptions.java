/*
 * Adapts a line format to the color-option interface of ColorOptionsBase. Color index 0, the value
 * of getPaintType, doubles as the automatic setting. isAuto compares against it and setAutomatic
 * writes it, so automatic and index color share one property. Validity checks use isPropertyValid
 * on the foreground color, and the checks only pass while visibility is defined and the line is
 * not hidden. The option group comes from the format's parent sheet.
 */
package com.f1j.stdgui.ui.drawing;

import com.quavivan.drawing.LineFormat;
import com.quavivan.drawing.LineFormatImpl;
import com.quavivan.util.FormatBase;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.RscBase;
import com.quavivan.util.TextBuffer;

public class LineOptions extends ColorOptionsBase
{
  private LineFormat format;
  private TextBuffer label2;

  public LineOptions(LineFormat format)
  {
    super(((LineFormatImpl)format).getParentSheet());
    this.format=format;
    RscBase res=Resources.lockAndGetResources(getGroup());

    label2=new TextBuffer(res.getString(1073741826));
  }

  public int getPaintType()
  {
    // Zero is also the color index treated as automatic by isAuto and written by setAutomatic.
    return 0;
  }

  public int getColorIndex()
  {
    return format.getForeColorIndex();
  }

  public boolean isIndexColor()
  {
    // Requires a configurable option, a valid foreground color and index mode. isRgbColor differs
    // only in requiring a non-index color.
    return isConfigurable()&&((FormatBase)format).isPropertyValid(LineFormat.eForeColor)&&
    format.isForeColorIndex();
  }

  public void setIndexColor(int colorIndex) throws InvalidArgumentException
  {
    // Unlike the fill version, this does not change any fill mode; it only sets the index.
    format.setForeColorIndex(colorIndex);
  }

  public int getColor()
  {
    return format.getForeColor();
  }

  public boolean isCustomColorAllowed()
  {
    return true;
  }
  
  public boolean isRgbColor()
  {
    return isConfigurable()&&((FormatBase)format).isPropertyValid(LineFormat.eForeColor)&&
    !format.isForeColorIndex();
  }

  public void setRgbColor(int rgb) throws InvalidArgumentException
  {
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
    return !format.isUndefined(LineFormat.eVisible);
  }

  @Override
  public void hide()
  {
    format.setVisible(false);
  }

  @Override public boolean isAuto()
  {
    // True when the color index is 0, for example after setAutomatic. This is the same value that
    // LinePreview treats as no color.
    return getColorIndex()==getPaintType();
  }

  /**
   * The automatic setting is defined when an index color is defined.
   */
  public boolean isAutoDefined()
  {
    // Inherits the configurable and valid-color conditions of isIndexColor.
    return isIndexColor();
  }

  @Override
  public boolean isSolid()
  {
    // A line always reports solid, so it never offers a non-solid alternative.
    return true;
  }

  @Override
  public void setAutomatic() throws InvalidArgumentException
  {
    setIndexColor(getPaintType());
  }

  /**
   * This option has no alternate label.
   */
  @Override
  public TextBuffer getAltLabel()
  {
    return null;
  }

  @Override
  public TextBuffer getOptionLabel()
  {
    return label2;
  }
}
