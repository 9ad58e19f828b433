package com.f1j.stdgui.ui.drawing;

import com.quavivan.drawing.DrawingContext;
import com.quavivan.drawing.FillFormat;
import com.quavivan.drawing.LineFormat;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;
import com.quavivan.paint.TextFont;
import com.f1j.mvc.Adapter;
import com.f1j.mvc.ModelImpl;
import com.f1j.mvc.ShapeView;
import com.f1j.stdgui.tools.PreviewState;
import com.quavivan.util.FormatBase;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.Obj;
import com.quavivan.util.RscBase;
import com.quavivan.util.TextBuffer;

/**
 * Picks the preview for a format: a FillFormat gets a fill preview, and anything else is cast to
 * LineFormat, so a format that is neither fails with a ClassCastException.
 */
public class FormatPreview extends Obj
{
  // Component
  public PreviewBase view;

  public FormatPreview (Adapter dynamics, FormatBase format)
  {
    if (format instanceof FillFormat)
      view=new FillPreview (this,dynamics,(FillFormat)format);
    else
      view=new LinePreview (this,dynamics,(LineFormat)format);
    // The view has to exist before dynamics.init receives it, so this call stays after the branch.
    dynamics.init (view,null);
  }

  /**
   * Shared base for the fill and line previews. It is an inner class, so subclasses must be built
   * through an owning FormatPreview.
   */
  public abstract class PreviewBase extends ShapeView implements DrawingContext
  {
    ModelImpl model;
    TextBuffer label;
    TextFont textPaint;
    Rect clipRect;

    PreviewBase (Adapter dynamics, Group group)
    {
      // The view receives a fresh model, which is then reached through super.model and given the
      // format's group.
      super (new ModelImpl(),dynamics);

      clipRect=new Rect();

      // Set up model
      model=(ModelImpl)super.model;
      model.setGroup (group);

      // Resources are looked up by the group, so the model's group must be set first.
      RscBase res=Resources.getResources(getGroup());

      label=new TextBuffer (res.getString(1073741827));
      // setup runs last, once the model, label and clip rectangle exist.
      initialize ();
    }


  /**
   * Returns the current text paint attributes.
   * 
   * @return the {@link com.quavivan.paint.TextFont TextFont} rendering data.
   */
  public TextFont getTextPaint ()
  {
    // The text font is made on first use from the group's UI locale and then reused on later
    // paints.
    if (textPaint==null)
      textPaint=new TextFont(getGroup(),Locale.getUIFont(getGroup().getUILocale()),160,false,false);
    return textPaint;
  }

  /**
   * Derived classes draw the content for the shape.
   * 
   * @param g Reference to the output device
   * @param x Left of the drawing area
   * @param y Top of the drawing area
   * @param w Width of the drawing area
   * @param h Height of the drawing area
   */
	public abstract void drawContent( Painter g, int x, int y, int w, int h );

  public void paint (Painter gc,int x,int y,int w,int h)
  {
    // Assumes the view's state is a PreviewState; nothing is drawn until it reports ready.
    PreviewState state = (PreviewState)super.view;

    if (state.isReady()) {

      // Current size of fields, already transformed
      int widthT=super.view.getWidth();
      int heightT=super.view.getHeight();

      boolean isSelected=state.isSelected();

      // A selected preview uses 74 instead of 1 for this value, which is passed to
      // setFillColorIndex before the background is filled.
      gc.setFillColorIndex(isSelected?74:1);


      gc.fillRect(0,0,widthT,heightT);

      if (isSelected) {
        // Inverse inner region
        gc.setFillColorIndex (1);
        // Inner rectangle inset 3 units on each side, so it is 6 smaller in width and height. For
        // example, a 40x20 view gives a 34x14 region starting at (3,3).
        gc.fillRect (3,3,widthT-6,heightT-6);
      }

      // Content always spans the whole view from the origin, whatever x and y were passed in.
      drawContent (gc,0,0,widthT,heightT);
    }

  }

  public void paintText(Painter gc, int x, int y, int w, int h, TextBuffer txt)
  {
    gc.applyAttributes (getTextPaint());
    gc.setColorIndex (0);

    // Text is drawn within the given area
    clipRect.set(x,y,x+w,y+h);
    // Text is placed inside clipRect, which runs from (x,y) to (x+w,y+h). The flag value is passed
    // through unchanged.
    gc.drawTextAt (txt,clipRect,2|0x20);

  }
  }

}
