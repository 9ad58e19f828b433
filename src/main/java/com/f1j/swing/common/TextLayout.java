/*
 * Measures text through AWT FontMetrics taken either from a live Graphics via GraphicsPainter or
 * from a FontCache at a size scaled for zoom and dpi. The constructor sets ScreenMetrics to the
 * screen resolution unless it was customized, creating and disposing a temporary Frame to ask the
 * toolkit. setFont must run before either width method, since both read the metrics it sets.
 */
package com.f1j.swing.common;

import com.obvivio.util.DebugLog;
import com.quavivan.paint.Painter;
import com.quavivan.paint.ScreenMetrics;
import com.quavivan.paint.TextFont;
import com.quavivan.paint.TextMeasurer;
import com.quavivan.util.ObjConst;

import java.awt.FontMetrics;
import java.awt.Frame;

public class TextLayout extends TextMeasurer {

   public static final long serialVersionUID = 1L;
   transient TextFont lastFont;
   transient int lastSize;
   transient FontCache fontCache;
   transient boolean rotatable = ObjConst.isTextRotationSupported();
   private transient FontMetrics metrics;


   public void setFont(TextFont font, Painter pdev, int zoomPercent, int dpi) {
      this.font = font;
      this.zoomPercent = zoomPercent;
      this.dpi = dpi;
      this.reset();
      // pdev must be a GraphicsPainter or null, otherwise the cast throws.
      GraphicsPainter graphicsHelper = (GraphicsPainter)pdev;
      // font size scaled by resolution and zoom
      int scaledSize = Painter.divRound(font.size * dpi * zoomPercent, 144000);
      if(graphicsHelper != null && graphicsHelper.getGraphics() != null) {
         graphicsHelper.setFont(font, zoomPercent, dpi);
         this.metrics = graphicsHelper.getFontMetrics();
         super.ascent = this.metrics.getMaxAscent();
         super.descent = this.metrics.getMaxDescent();
         super.externalLeading = super.ascent + super.descent;
      } else if(font != this.lastFont || this.lastSize != scaledSize) {
         this.lastSize = scaledSize;
         this.lastFont = font;
         this.metrics = this.fontCache.getFont(font.getName(), scaledSize, font.isBold(), font.isItalic()).metrics;
         super.ascent = this.metrics.getMaxAscent();
         super.descent = this.metrics.getMaxDescent();
         super.externalLeading = super.ascent + super.descent;
      }

   }

   public TextLayout(Adapter adapter) {
      super(adapter.getGroup());
      this.fontCache = FontCache.getInstance(adapter.getGroup());
      ScreenMetrics metrics = ScreenMetrics.getInstance(adapter.getGroup());
      if(!metrics.isCustomized()) {
         Frame frame = null;

         try {
            frame = new Frame();
            frame.addNotify();
            int screenResolution = frame.getToolkit().getScreenResolution();
            frame.dispose();
            // Cleared after a normal dispose so finally disposes the frame only when an exception
            // left it set.
            frame = null;
            metrics.setDpi(screenResolution, screenResolution);
         } catch (Exception ex) {
            // A failure is logged and the metrics keep their earlier dpi.
            DebugLog.logError(ex, "What happened?");
         } finally {
            if(frame != null) {
               frame.dispose();
            }

         }
      }

   }

   public int width(char[] chars, int offset, int length) {
      return this.metrics.charsWidth(chars, offset, length);
   }

   public int width(char ch) {
      return this.metrics.charWidth(ch);
   }

   public boolean canRotateText() {
      return this.rotatable;
   }
}
