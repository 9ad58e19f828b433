package com.f1j.stdgui.ui.drawing;

import com.quavivan.drawing.ArrowDrawer;
import com.quavivan.drawing.ArrowheadLength;
import com.quavivan.drawing.ArrowheadStyle;
import com.quavivan.drawing.ArrowheadWidth;
import com.quavivan.drawing.DrawingContext;
import com.quavivan.drawing.FormatPropertyHandler;
import com.quavivan.drawing.DashStyle;
import com.quavivan.drawing.LineFormat;
import com.quavivan.drawing.PlacementValidator;
import com.quavivan.drawing.ShapeProperties;
import com.quavivan.drawing.ShadowFormat;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Painter;

/**
 * Draws the end portion of a solid line (with no dash style), using an arrow head.
 * Also used for rendering dash styles.
 * <p>This class is shared among the various displays that show line ends, using
 * arrows or dash styles.
 */
public class LineRenderer implements FormatPropertyHandler
{
  /**
   * The component used for drawing preview line ends
   */
  private DrawingContext host;
  
  /**
   * Draw arrow tip
   */
  private ArrowDrawer arrowDrawer=new ArrowDrawer();
  
  /**
   * Used for paint properties
   */
  private ShadowFormat styleDrawer=new ShadowFormat();

  /**
   * Property list used for drawing arrows
   */
  private ShapeProperties propertyList=new ShapeProperties();
  
  /**
   * Constructor
   * 
   * @param host A component implementing DrawingContext
   */
  public LineRenderer(DrawingContext host)
  {
    this.host=host;
  }

  /**
   * Draws the arrow at the end of a line and shortens the line drawing if
   * the arrow style requires it.
   * 
   * @param g Output device
   * @param arrowStyle The style of provided arrow
   * @param x0 The beginning of the segment
   * @param y0 The beginning of the segment
   * @param x1 The end of the segment
   * @param y1 The end of the segment
   * @param atBegin True if the arrow is at the beginning of the line
   */
  public void drawArrowedSegment(Painter g,ArrowheadStyle arrowStyle,int x0,int y0,int x1,int y1, boolean atBegin)
  {
    // Diamond and oval heads pull the line end inward so the line does not poke past the head.
    if (arrowStyle==LineFormat.eArrowheadDiamond||
        arrowStyle==LineFormat.eArrowheadOval) {
      // Measure arrow
      int adjust=(arrowDrawer.measure(g,styleDrawer,true,true)|1)/2;
      if (atBegin)
        x0+=adjust;
      else
        x1-=adjust;
    }

    // The painter's style code is swapped only for the duration of this call; finally restores it
    // even if drawing throws.
    short savedStyle=g.getStyleCode();

    try {
      // Use style code 1 while drawing, restored afterwards
      g.mapStyleCode((short)1);

      arrowDrawer.draw (g,styleDrawer,x0,y0,x1,y1);
      Offset offsetA=arrowDrawer.getStart();
      Offset offsetB=arrowDrawer.getEnd();

      g.setLinePaint(styleDrawer);
      // Applies the offsets reported by the arrow drawer to the horizontal ends only, so the
      // segment is assumed to be horizontal.
      g.drawFrame(x0+offsetA.horizontal,y0,x1+offsetB.horizontal,y1);

    } finally {
      g.mapStyleCode(savedStyle);
    }

  }

  /**
   * Draws a line segment. Used for preview of dash styles and arrowheads.
   *  
   * @param x0 The beginning of the segment
   * @param y0 The beginning of the segment
   * @param x1 The end of the segment
   * @param y1 The end of the segment
   */
  public void drawLine(Painter g,int x0,int y0,int x1,int y1)
  {
    g.drawFrame(x0,y0,x1,y1);
  }

  /**
   * Sets up the device for drawing a line using a dash style.
   *  
   * @param g Render device
   * @param dashStyle Style code indicating preferred style
   * @param isDarkColor True to use dark color
   */
  public void drawDashStyle(Painter g,DashStyle dashStyle,boolean isDarkColor)
  {
    // Create properties
    int colorCode=isDarkColor?78:0;
    int color=PlacementValidator.resolveColor(getPalette(),colorCode);

    propertyList.setInt((short)462,dashStyle.getResourceId());
    // Round dots get 0 for property 471, and every other dash style gets 2.
    propertyList.setInt((short)471,(dashStyle==LineFormat.eRoundDot)?0:2);
    propertyList.setInt((short)448,color);
    propertyList.setInt((short)459,28575);
    // The shared property list keeps values from earlier calls, so keys not set here keep their
    // previous values.
    styleDrawer.loadForDocument(host,propertyList);
    g.setLinePaint(styleDrawer);
  }

  /**
   * Sets up the device for drawing an arrowhead at one end of a line.
   * 
   * @param g Render device
   * @param headStyle Style code for arrowhead
   * @param headLength Length scale for arrowhead
   * @param headWidth Width scale for arrowhead
   * @param isDarkColor True to use dark color for arrow
   * @param atBegin True to draw on the left side 
   */
	public void drawArrowheadPair(Painter g,
				ArrowheadStyle headStyle,
				ArrowheadLength headLength,ArrowheadWidth headWidth,
				boolean isDarkColor,boolean atBegin)
	{

		// Create properties
		int colorCode=isDarkColor?78:0;
		int color=PlacementValidator.resolveColor(getPalette(),colorCode);

		propertyList.setInt((short)464,atBegin?headStyle.getResourceId():0);
		propertyList.setInt((short)467,headLength.getResourceId());
		propertyList.setInt((short)466,headWidth.getResourceId());
		propertyList.setInt((short)465,atBegin?0:headStyle.getResourceId());
		propertyList.setInt((short)469,headLength.getResourceId());
		propertyList.setInt((short)468,headWidth.getResourceId());
		propertyList.setInt((short)448,color);
		propertyList.setInt((short)459,28575);
		// Sets dash property 462 to 0 so a style left by an earlier drawDashStyle call on this
		// renderer does not carry over.
		propertyList.setInt((short)462,0);
		styleDrawer.loadForDocument(host,propertyList);
		g.setLinePaint(styleDrawer);
	}

  private Palette getPalette()
  {
    return host.getPalette();
  }

}
