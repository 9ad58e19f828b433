/*
 * Draws a small preview of one line end with the format's arrowhead style, at the beginning or the
 * end as atBegin selects. The outer object holds the format and the flag, and builds the inner
 * view, which joins the format's group. The view and a LineRenderer share the format's palette. On
 * each paint, once the view's state is ready, the view fills the background and, if the style is
 * defined, has the renderer load the arrowhead paint and then draw a short arrowed segment.
 */
package com.f1j.stdgui.ui.drawing;

import com.quavivan.drawing.ArrowheadLength;
import com.quavivan.drawing.ArrowheadStyle;
import com.quavivan.drawing.ArrowheadWidth;
import com.quavivan.drawing.DrawingContext;
import com.quavivan.drawing.LineFormat;
import com.quavivan.drawing.LineFormatImpl;
import com.f1j.mvc.Adapter;
import com.f1j.mvc.ModelImpl;
import com.f1j.mvc.ShapeView;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Painter;
import com.f1j.stdgui.tools.PreviewState;
import com.quavivan.util.IdentifiedResource;
import com.quavivan.util.Obj;

public class ArrowheadPreview extends Obj
{
  // Component
  public ArrowheadView view;

  // Data
  LineFormat format;
	/**
	 * Selects which end's style is read and which side of the sample line gets the arrowhead.
	 */
	boolean atBegin;

  public ArrowheadPreview(Adapter dynamics,LineFormat format,boolean atBegin)
  {
    this.format=format;
    // The inner view reads format in its constructor, so format must be assigned before this line.
    view=new ArrowheadView(dynamics);
    dynamics.init (view,null);
    
    this.atBegin=atBegin;
  }

  /**
   * Displays a sample line rendered with arrows.
   */
	public class ArrowheadView extends ShapeView implements DrawingContext
	{
		private ModelImpl 
		model;

		private LineRenderer
		lineRenderer;

		ArrowheadView (Adapter dynamics)
		{
			super (new ModelImpl(),dynamics);

		    // Set up model
		    model=(ModelImpl)super.model;
		    model.setGroup(format.getGroup());

		    // The renderer uses this view as its DrawingContext and calls back into getPalette to
		    // resolve its colors.
		    lineRenderer=new LineRenderer(this);
			initialize ();
		}

		public Palette getPalette()
		{
		  return ((LineFormatImpl)format).getPalette();
		}

		public void paint (Painter g,int x,int y,int w,int h)
		{
			PreviewState
			state = (PreviewState)super.view;

			// super.view must be a PreviewState, and nothing is painted until it reports ready.
			if (state.isReady()) {
				// Current size of fields, already transformed
				int widthT=super.view.getWidth();
				int heightT=super.view.getHeight();

				boolean isSelected=state.isSelected();

				g.setFillColorIndex (isSelected?74:1);
				g.fillRect (0,0,super.view.getWidth(),super.view.getHeight());
	
				IdentifiedResource
				arrowStyle;
	
				boolean
				indeterminate;
	
				// If the chosen end's style is undefined in the format, no arrow is drawn and only
				// the background shows.
				if (atBegin) {
					indeterminate=format.isUndefined(LineFormat.eBeginArrowheadStyle);
					arrowStyle=format.getBeginArrowheadStyle();
				}
				else {
					indeterminate=format.isUndefined(LineFormat.eEndArrowheadStyle);
					arrowStyle=format.getEndArrowheadStyle();
				}
	
				// Draw the end of the line
				if (!indeterminate) {
					// Inset the line on both sides, plus a margin of 5 device units
					int inset=(super.view.getWidth()-30)/2;
					int center=heightT/2;

					// Length and width are fixed at long and wide, so this preview changes only
					// with the style.
					IdentifiedResource
					arrowLength=LineFormat.eArrowheadLengthLong;
					IdentifiedResource
					arrowWidth=LineFormat.eArrowheadWidthWide;

					// Loads the arrowhead properties into the renderer's paint, which
					// drawArrowedSegment then uses, so this call must come first.
					lineRenderer.drawArrowheadPair(g,(ArrowheadStyle)arrowStyle,(ArrowheadLength)arrowLength,(ArrowheadWidth)arrowWidth,isSelected,atBegin);
					// For a width of 130, inset is 50, so the segment runs from x=55 to x=75 at
					// the vertical center.
					lineRenderer.drawArrowedSegment(g,(ArrowheadStyle)arrowStyle,inset+5,center,widthT-inset-5,center,atBegin);
				}
			}
		}
	}
}
