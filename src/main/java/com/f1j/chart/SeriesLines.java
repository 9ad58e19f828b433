package com.f1j.chart;

import com.quavivan.paint.Painter;
import com.quavivan.util.Obj;

/**
 * The laid-out series lines of a stacked bar series: one line from the value end of each bar to
 * the next, in pixels, drawn with the group's series-lines format. nameId and kind name the part
 * as the chart's selection and resources know it.
 */
class SeriesLines extends Obj {
   private final ChartModel2 model;
   private final int nameId;
   private final short kind;
   private final boolean selectable;
   private final boolean movable;
   private ChartLine format;
   private int[] lines = new int[0];
   private int count;

   SeriesLines(ChartModel2 model, int nameId, short kind, boolean selectable, boolean movable) {
      this.model = model;
      this.nameId = nameId;
      this.kind = kind;
      this.selectable = selectable;
      this.movable = movable;
   }

   void setFormat(ChartLine format) {
      this.format = format;
   }

   /**
    * Room for count lines; each is set anew after this.
    */
   void setLineCount(int count) {
      this.count = count;
      // The array only grows; a new array drops the old lines, so every line up to count must be
      // set again.
      if (this.lines.length < count * 4) {
         this.lines = new int[count * 4];
      }
   }

   void setLine(int index, int x1, int y1, int x2, int y2) {
      int k = index * 4;
      this.lines[k] = x1;
      this.lines[k + 1] = y1;
      this.lines[k + 2] = x2;
      this.lines[k + 3] = y2;
   }

   void clear() {
      this.count = 0;
      // Without a format, paint draws nothing until setFormat is called again.
      this.format = null;
   }

   /**
    * Nothing is drawn without a format or while its line is off.
    */
   void paint(Painter painter, ChartRenderContext context) {
      if (this.format == null) {
         return;
      }
      LineSettings line = this.format.getState();
      if (line.isNone()) {
         return;
      }
      // All lines share one weight and colour.
      painter.setLineStyleIndex(line.getWeight(), line.getColor());
      for (int i = 0; i < this.count; i++) {
         int k = i * 4;
         painter.lineTo(this.lines[k], this.lines[k + 1], this.lines[k + 2], this.lines[k + 3]);
      }
   }
}
