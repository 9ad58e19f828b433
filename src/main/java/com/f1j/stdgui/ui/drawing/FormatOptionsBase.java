package com.f1j.stdgui.ui.drawing;

import com.quavivan.drawing.DrawingGroup;
import com.quavivan.util.Group;

/**
 * Base of the option sets of a drawing format: they belong to the drawings of one sheet, whose
 * group gives their locale and resources.
 */
public abstract class FormatOptionsBase
{
  /**
   * getGroup reads through source, so source must not be null.
   */
  protected final DrawingGroup source;

  public FormatOptionsBase(DrawingGroup source)
  {
    this.source = source;
  }

  public DrawingGroup getSource()
  {
    return source;
  }

  public Group getGroup()
  {
    return source.getGroup();
  }
}
