package com.f1j.chart.threed;

import com.f1j.chart.ChartModel2;
import com.f1j.chart.ChartOptions;
import com.f1j.chart.ChartRenderContext;
import com.f1j.chart.SeriesNode;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.chart.threed.paint.Transform3D;
import com.f1j.chart.threed.paint.ViewMatrix;

/**
 * The 3-D view of the charts without axes (the sibling of Axes3DView): a pie lying flat in the
 * chart box, tilted towards the viewer by the elevation and turned about its centre by the
 * rotation, its wedges painted back to front and lit from above.
 */
public class Pie3DView extends Chart3DBase
{
   public Pie3DView( ChartModel2 model )
   {
      super( model );
   }

   /**
    * The pie, while the chart is 3-D (isFrozen), as Axes3DView takes the types with axes.
    */
   public boolean acceptsType( short type )
   {
      // Only the pie, and only while the chart is 3-D.
      return type == 6 && this.isFrozen();
   }

   public SeriesNode createSeries( short type )
   {
      // Any other type gives null, as in Axes3DView.
      return type == 6 ? new Wedge3DSeries( super.host ) : null;
   }

   public boolean hasData()
   {
      // Stops at the first series that needs labels; with no series the answer is false.
      for (int index = getSeriesCount(); index-- > 0;)
         if (getSeriesAt( index ).needsLabels()) return true;
      return false;
   }

   public void update()
   {
      super.update();
      ChartOptions options = getChartOptions();
      // The rotation turns the wedges about the centre (Wedge3DSeries); the view only tilts.
      getViewMatrix().setView( (int) options.getDepthX(), 0, (int) options.getDepthZ(), false, true );
      getLightSettings().set( 0, 0.0F, 1.0F, 0.35F, 1.0F );
   }

   void paintContent( PaintContext3D context, ChartRenderContext renderContext )
   {
      dispatchEvent( context, renderContext );
   }

   /**
    * The box is the pie: 2 across and deep, centred on the origin, as high as the pie. It is
    * fitted into the plot, then the wedges are laid out in depth order.
    */
   void paintSeries( PaintContext3D context )
   {
      Transform3D box = getTransform();
      // The shift by -1 in x and z centres the 2-wide box on the origin, and the y scale makes it
      // as high as the pie.
      box.translate( -1.0F, 0.0F, -1.0F );
      box.scale( 1.0F, getPieHeight() / 2, 1.0F );
      ViewMatrix matrix = getViewMatrix();
      matrix.pushMatrix();
      matrix.loadIdentity();
      matrix.scale( getBoundsBox(), getRearBounds(), 100.0F );
      matrix.rotate();
      matrix.popMatrix();
      matrix.setWindow( this, getBoundsBox(), getRearBounds() );
      matrix.finish();
      paintItems( context );
   }

   /** The height of the pie, its radius being 1: a tenth of its width at a height ratio of 100. */
   float getPieHeight()
   {
      // For example, a ratio of 100 gives 0.2 and a ratio of 50 gives 0.1.
      return 0.2F * getChartOptions().getScaleY() / 100.0F;
   }
}
