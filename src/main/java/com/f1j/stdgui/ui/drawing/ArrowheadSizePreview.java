/*
 * Draws a live preview of one line end using the arrowhead style, length and width that the format
 * holds for the end chosen by atBegin. The outer object stores the format and the flag, then
 * builds the inner view, which joins the format's group and hands itself to a LineRenderer as the
 * source of the palette. When the view's state is ready, painting fills the background. If all
 * three properties are defined, it then loads them into the renderer and draws a short segment
 * with the arrowhead.
 */
package com.f1j.stdgui.ui.drawing;

import com.quavivan.drawing.ArrowheadLength;
import com.quavivan.drawing.ArrowheadStyle;
import com.quavivan.drawing.ArrowheadWidth;
import com.quavivan.drawing.DrawingContext;
import com.quavivan.drawing.FormatPropertyHandler;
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

/**
 * Live dialog-preview for arrowheads.
 */
public class ArrowheadSizePreview extends Obj
{
  // Component
  public ArrowheadSizeView view;

  // Data
  LineFormat format;
	/**
	 * Picks the begin or end properties and tells the renderer which side gets the arrowhead.
	 */
	boolean atBegin;

  public ArrowheadSizePreview (Adapter dynamics,LineFormat format,boolean atBegin)
  {
    this.format=format;
    // The view's constructor reads format to set its group, so format has to be assigned first.
    view=new ArrowheadSizeView (dynamics);
    dynamics.init (view,null);
    
    this.atBegin=atBegin;
  }

  /**
   * Displays a sample line with arrowheads of the format's style, length
   * and width.
   */
	public class ArrowheadSizeView extends ShapeView
	  implements DrawingContext, FormatPropertyHandler
	{
		private ModelImpl 
		model;

		private LineRenderer
		lineRenderer;

		ArrowheadSizeView (Adapter dynamics)
		{
		  super (new ModelImpl(),dynamics);

		    // Set up model
		    model=(ModelImpl)super.model;
		    model.setGroup(format.getGroup());

		    // The renderer resolves its colors through this view's getPalette, which reads the
		    // palette from the line format.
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

			// super.view must be a PreviewState, and an unready state leaves the area unpainted.
			if (state.isReady()) {
				// Current size of fields, already transformed
				int widthT=super.view.getWidth();
				int heightT=super.view.getHeight();

				boolean isSelected=state.isSelected();

				g.setFillColorIndex (isSelected?74:1);
				g.fillRect (0,0,widthT,heightT);

				IdentifiedResource
				arrowStyle;
	
				IdentifiedResource
				arrowLength;
	
				IdentifiedResource
				arrowWidth;

				boolean
				indeterminate;

				if (atBegin) {
					// If any one of style, length or width is undefined, the preview shows only
					// the background. A defined style with an undefined width still draws nothing.
					indeterminate=format.isUndefined(LineFormat.eBeginArrowheadStyle)
						||format.isUndefined(LineFormat.eBeginArrowheadLength)
						||format.isUndefined(LineFormat.eBeginArrowheadWidth);
					arrowStyle=format.getBeginArrowheadStyle();
					arrowLength=format.getBeginArrowheadLength();
					arrowWidth=format.getBeginArrowheadWidth();
				}
				else {
					indeterminate=format.isUndefined(LineFormat.eEndArrowheadStyle)
						||format.isUndefined(LineFormat.eEndArrowheadLength)
						||format.isUndefined(LineFormat.eEndArrowheadWidth);
					arrowStyle=format.getEndArrowheadStyle();
					arrowLength=format.getEndArrowheadLength();
					arrowWidth=format.getEndArrowheadWidth();
				}
	
				// Draw the end of the line
				if (!indeterminate) {
					// Inset the line on both sides, plus a margin
					int inset=(widthT-30)/2;
					int center=heightT/2;

					// Call lineRenderer
					lineRenderer.drawArrowheadPair(g,(ArrowheadStyle)arrowStyle,(ArrowheadLength)arrowLength,(ArrowheadWidth)arrowWidth,isSelected,atBegin);
					
					// With the paint loaded by the previous call, this draws from inset+5 to
					// widthT-inset-5. For example, a width of 131 gives an inset of 50 and a
					// segment from x=55 to x=76.
					lineRenderer.drawArrowedSegment(g,(ArrowheadStyle)arrowStyle,inset+5,center,widthT-inset-5,center,atBegin);
				}
			}
		}
	}
}
