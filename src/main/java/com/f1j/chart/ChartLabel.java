/*
 * Holds an axis label's text and hit rectangle, and places the label beside its tick. layoutText
 * formats the text for a scale position and records that position in the axis's labelIndexes.
 * advanceText then widens the span over later slots, and layout measures the text and places the
 * rectangle. The owner's text painter, gap and maxSize are shared by all labels of that owner.
 */
package com.f1j.chart;

import com.quavivan.paint.CellFormat2;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.paint.HitRect;
import com.quavivan.util.FormatBuffer;
import com.quavivan.util.TextBuffer;

public class ChartLabel extends HitRect {
   TextBuffer text;
   private AxisLabels owner;
   /**
    * Number of label slots the text spans. layoutText resets it to 1, and advanceText increases
    * it.
    */
   private int charCount;

   ChartLabel(AxisLabels owner) {
      this.owner = owner;
   }

   void draw(Painter painter, CellFormat2 format) {
      if (this.text != null) {
         this.owner.textPainter.drawText(painter, this.text, this, format);
      }

   }

   void layoutText(int position, int slot) {
      ChartAxis axis = this.axis();
      FormatBuffer buffer = this.owner.textPainter.getFormatBuffer();
      // The format buffer belongs to the owner's text painter and is reused. The text is therefore
      // copied out of it, not kept.
      axis.scale.formatLabel(position, slot, buffer);
      if (buffer.length() > 0) {
         if (this.text == null) {
            this.text = new TextBuffer();
         }

         this.text.copyFrom(buffer);
      } else {
         // An empty format result leaves no text, so draw paints nothing for this label.
         this.text = null;
      }

      int[] indexes = axis.labelIndexes;
      if (indexes != null) {
         // Position 0 always records 0. Other positions are recorded only when the label has text,
         // so an empty label leaves the slot's earlier value in place.
         if (position == 0) {
            indexes[slot] = 0;
         } else if (this.text != null) {
            indexes[slot] = position;
         }
      }

      this.charCount = 1;
   }

   // Extends the label over following slots that start before the given position.
   void advanceText(int position, int slot) {
      if (this.text != null) {
         int[] indexes = this.axis().labelIndexes;
         int length = indexes.length;
         int next = slot + 1;

         // For example, with slot 2, position 10 and indexes 4, 8, 12 in slots 3 to 5, two slots
         // qualify, so charCount goes from 1 to 3.
         while(next < length && indexes[next] < position) {
            ++this.charCount;
            ++next;
         }

      }
   }

   void layout(Painter painter, Offset pos, CellFormat2 format, boolean measure, int labelIndex) {
      ChartAxis axis = this.axis();
      int gap = this.owner.gap;
      int dataIndex = axis.getLabelIndex(labelIndex);
      if (measure) {
         // Measuring sets this rect's width and height, and maxSize grows to the largest label of
         // the owner.
         this.owner.measure(painter, format, this, this.text, dataIndex, this.charCount);
         Offset maxSize = this.owner.maxSize;
         maxSize.horizontal = Math.max(maxSize.horizontal, super.width);
         maxSize.vertical = Math.max(maxSize.vertical, super.height);
      }

      axis.setPointPosition(pos, dataIndex, this.charCount);
      int x = pos.horizontal;
      int y = pos.vertical;
      int left;
      int top;
      if (axis.vertical) {
         // On a vertical axis the label sits gap pixels to the left or right of the tick and is
         // centred vertically. For example, x 100, gap 4 and width 30 give left 66.
         left = axis.labelsOpposite ? x + gap : x - gap - super.width;
         top = y - super.getHalfHeight();
      } else {
         left = x - super.getHalfWidth();
         // On a horizontal axis the label is centred on the tick, and sits below it by gap, or
         // above it when labelsOpposite is set.
         top = axis.labelsOpposite ? y - gap - super.height : y + gap;
      }

      super.setLocation(left, top);
   }

   private final ChartAxis axis() {
      return this.owner.axis;
   }
}
