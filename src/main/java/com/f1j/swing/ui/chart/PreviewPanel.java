/*
 * Draws a preview sample of a chart format's fill, line and marker, with the sample type deciding
 * what is drawn. paint takes the adapter's lock, gets a painter, works out the sample rectangle
 * from the current size and draws by type, releasing the lock in finally. paintLine and paintFill
 * set the painter's pen and brush from the FillFormat, LineFormat and MarkerFormat taken from the
 * Format at construction.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartFillFormat;
import com.f1j.chart.FillFormat;
import com.f1j.chart.Format;
import com.f1j.chart.LineFormat;
import com.f1j.chart.MarkerFormat;
import com.f1j.chart.MarkerPainter;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.tools.Dialog;
import com.f1j.swing.tools.PassiveComponent;

import java.awt.Dimension;
import java.awt.Graphics;

public class PreviewPanel extends PassiveComponent
{	
 	public PreviewPanel(Dialog dlg, short type, String title, Format frm)
 	{		
 		super(title, false);
 		this.dialog = dlg;
 		this.sampleType = type;
 		
 		setSampleSize(20, 60);
 		 		
 		this.fill = frm.fill();
 		this.line = frm.line();
 		this.marker = frm.marker();
 	}
 	
 	private void setSampleSize(int w, int h)
 	{
 		Dimension size = new Dimension(w, h);
 		setPreferredSize(size);
 		setMinimumSize(size);
 	}
 	
 	public Adapter getAdapter()
 	{
 		return dialog.getAdapter();
 	}

	public void paint(Graphics g)
	{
		super.paint(g);
		
		Adapter adapter = getAdapter();
		adapter.getLock();
		try
		{
		 	Painter pp = adapter.getDC(this, g, getAdapter(), false);
 		
		 	// Preview sample
		 	Dimension preferredSize = getSize();
		 
		 	final int pixOffsetX = 10, pixOffsetY = 17;
		 	// The sample is inset 10 pixels on the left, right and bottom and 17 at the top; a 100
		 	// by 60 panel gives a sample 80 wide and 33 high, starting at (10, 17).
		 	int sampleW = preferredSize.width - pixOffsetX * 2;
		 	int sampleH = preferredSize.height - (pixOffsetX + pixOffsetY);
		 
		 	switch (sampleType)
		 	{
		  	case 0:
		  	case 1:
		  	case 3:
		  	case 4:
		   		paintFill(pp); 
				paintLine(pp);
		    	
				// Type 1 with shadow adds two strips of scaled width 36 along the right and bottom
				// edges, offset by that same width.
				if (sampleType == 1 && line.isShadow())
				{
					int shadow = pp.scaleX(36);
					pp.fillRect(pixOffsetX + sampleW, pixOffsetY + shadow, shadow, sampleH);
					pp.fillRect(pixOffsetX + shadow, pixOffsetY + sampleH, sampleW, shadow);					
				}
				
		    	// Border shape
				pp.drawRect(pixOffsetX, pixOffsetY, sampleW, sampleH);
		   		break;
		  	
		  	case 2:
		  	case 5:
		   		// Types 2 and 5 draw only a horizontal line that ends 2 pixels short of the right
		   		// edge; types outside the switch draw nothing beyond the base paint.
		   		paintLine(pp);
		   
		   		{ // horizontal line through the middle of the sample
		    		int midX = pixOffsetX + sampleW / 2,
		     			midY = pixOffsetY + sampleH / 2;
		    		pp.moveTo(pixOffsetX, midY);		    
		    		pp.lineTo(pixOffsetX + sampleW - 2, midY);
		   		}
		   
		    	if (sampleType == 5 && !marker.isNone())
		    	{
		    		short markerStyle = marker.getStyle().getValue();
		    		int markerSize = marker.getSizeTwips();
		    		int midX = pixOffsetX + sampleW / 2, midY = pixOffsetY + sampleH / 2;
		     
		    		int fclr = marker.getForeColorIndex();
		    		int bclr = marker.getBackColorIndex();
				
		    		// computeBounds fills paintState with the marker's bounds, centred on the
		    		// sample middle and sized in twips, and paint then draws from that state; both
		    		// objects are reused across paints.
		    		MarkerPainter.computeBounds(pp, paintState, markerStyle, markerSize, midX,
		    		    midY, sampleH);	
		    		markerPainter.paint(pp, paintState, markerStyle, fclr, bclr);
		    	}
		   		break;
		 	}				
			adapter.release(pp);
		}
		finally
		{
			adapter.releaseLock();
		}
	}
	
	private void paintLine(Painter pp)
	{
		if (this.line.isNone())
	  	{
	  		pp.setNullPen();
	  	}
	  	else
	  	{
	  		pp.setLineColor(line.getStyle().getValue(),
	  			line.getWeight().getValue(), line.getColorIndex());
	  	}
	}

	private void paintFill(Painter pp)
	{
		if (!this.fill.isVisible())
	  	{
	  		pp.clearPen();
	  	}
	  	else
	  	{
	  		// Auto and solid fills use a solid brush in the fore colour; other fills must be
	  		// ChartFillFormat, or the cast throws. A pattern fill is drawn by its pattern code in
	  		// the fore and back colours.
	  		if (fill.isAuto() || fill.isSolid())
	  			pp.setFillColor(1, fill.getForeColorIndex(),
	  				fill.getForeColorIndex());
	  		else 
	  		{
	  			ChartFillFormat chartFill = (ChartFillFormat) fill;
	  			com.quavivan.paint.FillFormat.Pattern pattern = chartFill.getPattern();
	  			// A missing pattern falls back to code 1, the same code that auto and solid fills
	  			// use.
	  			pp.setFillColor(pattern == null ? 1 : pattern.getCode(),
	  				chartFill.getForeColorIndex(), chartFill.getBackColorIndex());
	  		}
       	}
	}
	
 	private Dialog dialog;
 
 	private short sampleType;
 	private FillFormat fill;
 	private LineFormat line;
 	private MarkerFormat marker;
 
 	private MarkerPainter markerPainter = new MarkerPainter();
 	private HitRect paintState = new HitRect();
}
