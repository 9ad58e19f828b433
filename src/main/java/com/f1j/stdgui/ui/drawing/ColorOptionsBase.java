package com.f1j.stdgui.ui.drawing;

import com.quavivan.drawing.DrawingGroup;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.RscBase;
import com.quavivan.util.TextBuffer;

/**
 * Common contract for colour options: visibility, the automatic setting, and the labels shown for
 * the option group.
 */
public abstract class ColorOptionsBase extends FormatOptionsBase
{
  protected TextBuffer label;

  public ColorOptionsBase(DrawingGroup source)
  {
		super(source);

    // getGroup depends on the source passed to super, so this lookup has to follow that call.
    RscBase res=Resources.lockAndGetResources(getGroup());

    label=new TextBuffer(res.getString(1073741827));
  }

  /**
   * Returns the main label for an option group.
   */
  public TextBuffer getLabel()
  {
    return label;
  }

  public abstract int getPaintType();

  public abstract boolean isHidden();

  public abstract boolean isVisibleDefined();
  
	public abstract void hide();
	
	/**
	 * @return True if the current setting is automatic
	 */
  public abstract boolean isAuto();
  
  /**
   * @return True if the automatic setting is defined
   */
  public abstract boolean isAutoDefined();

	/**
	 * @return True if the option is solid.
	 * @see com.f1j.stdgui.ui.drawing.FillOptions
	 */
  public abstract boolean isSolid();

  public abstract void setAutomatic() throws InvalidArgumentException;
  
  /**
   * @return Label for category of option group.
   */
  public abstract TextBuffer getOptionLabel();

  /**
   * @return The alternate label, or null if there is none.
   */
  public abstract TextBuffer getAltLabel();

  /** 
   * @return True if visibility is defined and the property is not hidden.
   */
  protected boolean isConfigurable()
  {
    // A hidden option, or one whose visibility is undefined, is not configurable, so the colour
    // queries in the subclasses return false.
    return isVisibleDefined()&&!isHidden();
  }

 }
