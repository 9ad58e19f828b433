/*
 * Lays out the rows of a sheet pane, or its columns when vertical is false, as pixel spans.
 * layoutRows fills rows with HeaderSpan entries: first the fixed range of rowCount rows from
 * firstRow, placed after the header, then, from startIndex on, the scrolling rows from targetRow
 * until maxPos or limit is reached, flagging page breaks taken from the print settings. Pixel
 * sizes come from the owner's row or column HeaderSizer, where a width of 0 is a hidden row. The
 * queries (locate, computeRange, hitTest, findRowFor, getVisibleRange) read that layout and put
 * results into small output arrays or fields; markDirty, markScroll and the setters raise dirty
 * flags so that updateIfDirty lays the rows out again before they are read.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;

public class GridLayout extends Obj {
   CellGeometry owner;
   /**
    * The row index of each span, rebuilt at the end of layoutRows.
    */
   int[] rowStarts;
   boolean vertical;
   boolean hidden;
   boolean needsRecalc;
   boolean autoFit;
   boolean dirtyAbove;
   boolean dirtyBelow;
   boolean lazyBreaks;
   /**
    * Spans 0..startIndex-1 belong to the fixed range and startIndex..count-1 to the scrolling one;
    * getRow grows the array and its entries are reused between layouts.
    */
   HeaderSpan[] rows;
   int firstVisible;
   int lastVisibleRow;
   int autoStart;
   int autoEnd;
   /**
    * Pixel marks: firstPos is basePos, scrollEnd is the last header pixel, lastPos the last pixel
    * of the fixed spans and endPos that of the last span.
    */
   int firstPos;
   int lastPos;
   int endPos;
   int count;
   int maxRows;
   int startIndex;
   int scrollEnd;
   int lastVisible;
   int basePos;
   int topRow;
   int rowCount;
   int firstRow;
   int lastDrawn;
   int targetRow;
   int maxPos;
   int defaultHeight;
   int limit;
   int savedPos;
   /**
    * Deepest outline level plus one, or 0 when the sheet has no outline levels.
    */
   int extraBits;
   /**
    * Snapshot of the previous layout that computeChange reuses to compare against.
    */
   GridLayout copy;
   /** the pane starts at splitIndex rather than at the top index (a split window) */
   boolean split;
   int splitIndex;
   /** set to lay out again on the next update */
   boolean dirty;
   /** first row of the scrolling range and the number of rows it runs over */
   int scrollFirst;
   int scrollCount;
   /** the rows the sheet uses (the document's extent) */
   int firstUsed;
   int lastUsed;
   /** the pixel span locateClipped found */
   int clipRectStart;
   int clipRectEnd;
   private SpanRange scratch;
   private long[] pos2;
   private int[] sizeOut;
   private short[] heightOut;
   private int[] indexOut;
   private short[] fontOut;
   private long[] range2;

   GridLayout() {
      this.rowStarts = new int[0];
      this.scratch = new SpanRange();
      this.pos2 = new long[2];
      this.sizeOut = new int[1];
      this.heightOut = new short[1];
      this.indexOut = new int[1];
      this.fontOut = new short[1];
      this.range2 = new long[2];
   }

   /**
    * Sets dirtyAbove and needsRecalc so the first update lays the rows out and recomputes the auto
    * row.
    */
   void init(CellGeometry owner, boolean vertical, boolean hidden, int rows, boolean autoFit) {
      this.owner = owner;
      this.vertical = vertical;
      this.hidden = hidden;
      this.maxRows = rows;
      this.limit = rows;
      this.dirtyAbove = true;
      this.needsRecalc = true;
      this.autoFit = autoFit;
   }

   GridLayout(GridLayout copy) {
      this.rowStarts = new int[0];
      this.scratch = new SpanRange();
      this.pos2 = new long[2];
      this.sizeOut = new int[1];
      this.heightOut = new short[1];
      this.indexOut = new int[1];
      this.fontOut = new short[1];
      this.range2 = new long[2];
      this.copyFrom(copy);
   }

   /**
    * With rr 0 the offset comes out scaled by the sizer's units rather than as a fraction.
    */
   public void locate(long pos) {
      this.computeSizes(pos, this.sizeOut, this.heightOut, (short)0);
   }

   public void locate(long pos, short rr) {
      this.computeSizes(pos, this.sizeOut, this.heightOut, rr);
   }

   void locateRows(int start, int end, boolean descending) {
      this.computeRange(start, end, this.pos2, descending);
   }

   /**
    * Copies the layout state and spans, but not rowStarts, the split, scroll, used or clip fields,
    * nor the scratch arrays.
    */
   void copyFrom(GridLayout g) {
      this.firstPos = g.firstPos;
      this.scrollEnd = g.scrollEnd;
      this.lastPos = g.lastPos;
      this.endPos = g.endPos;
      this.defaultHeight = g.defaultHeight;
      this.maxPos = g.maxPos;
      this.firstRow = g.firstRow;
      this.rowCount = g.rowCount;
      this.startIndex = g.startIndex;
      this.firstVisible = g.firstVisible;
      this.lastVisibleRow = g.lastVisibleRow;
      this.targetRow = g.targetRow;
      this.count = g.count;
      this.maxRows = g.maxRows;
      this.lastVisible = g.lastVisible;
      this.topRow = g.topRow;
      this.limit = g.limit;
      this.owner = g.owner;
      this.copyRows(g.rows, g.count);
      this.vertical = g.vertical;
      this.dirtyAbove = g.dirtyAbove;
      this.dirtyBelow = g.dirtyBelow;
      this.hidden = g.hidden;
      this.autoFit = g.autoFit;
   }

   void copyRows(HeaderSpan[] source, int n) {
      // Walks from the last span down, so the first getRow call already grows rows to at least n
      // entries.
      for(int j = n; j-- > 0; this.getRow(j).copyFrom(source[j])) {
      }

   }

   /**
    * Steps from index away from start with the sizer's getEdge until a sized row is found; past
    * either end it looks back from that end toward start and falls back to start. E.g. start 5,
    * index 10, rows 10 to 12 hidden, 13 sized: returns 13.
    */
   int findVisible(int start, int index) {
      int min = this.getFirstVisible();
      int step = index < start ? -1 : 1;
      start = start < min ? min : (start > this.limit ? this.limit : start);

      HeaderSizer s;
      for(s = this.getSizes(); true; index = s.getEdge(index, step > 0)) {
         if (index < min) {
            for(index = min; index < start; index = s.getEdge(index, true)) {
               if (this.isRowSized(index)) {
                  return index;
               }
            }

            return start;
         }

         if (index > this.limit) {
            for(index = this.limit; index > start; index = s.getEdge(index, false)) {
               if (this.isRowSized(index)) {
                  return index;
               }
            }

            return start;
         }

         if (this.isRowSized(index)) {
            return index;
         }
      }
   }

   int getBottom() {
      // Row of the first scrolling span, or firstVisible when there is none.
      return this.count > this.startIndex ? this.rows[this.startIndex].index : this.firstVisible;
   }

   int getLimit() {
      return this.firstVisible;
   }

   int getTop() {
      return this.lastVisible;
   }

   int getLast() {
      return this.lastVisibleRow;
   }

   int getMax() {
      return this.limit;
   }

   /**
    * topRow is pushed past the fixed range unless the layout is hidden, then capped at limit; e.g.
    * topRow 0 with fixed rows 0 to 2 gives 3.
    */
   int getFirstVisible() {
      int local = this.topRow;
      if (!this.isHidden() && this.rowCount != 0) {
         int n = this.firstRow + this.rowCount;
         if (local < n) {
            local = n;
         }
      }

      if (local > this.limit) {
         local = this.limit;
      }

      return local;
   }

   SortedIntList getFormat() {
      // A sheet that is not a SheetImpl has no print settings, so it gets an empty break list.
      if (!(this.getSheet() instanceof SheetImpl)) {
         return new SortedIntList(null);
      } else {
         SheetPrintSettings s = ((SheetImpl)this.getSheet()).printSettings;
         return this.vertical ? s.rowBreaks : s.colBreaks;
      }
   }

   /**
    * Maps a pixel to a row by walking from firstVisible, with done as the pixel where row e
    * begins: back while done is past pos, then forward while the row ends before pos. The offset
    * is scaled by the sizer's units when rr is 0, otherwise it is rr times the fraction, rounded;
    * e.g. rr 100, size 20 and pos 5 past done give (500+10)/20 = 25.
    */
   void computeSizes(long pos, int[] index, short[] offset, short rr) {
      int e = this.firstVisible;
      HeaderSizer s = this.getSizes();
      int size = s.getWidth(e);
      long done = (long)this.lastPos;

      while(done > pos) {
         // Reaching row 0 ends the walk with offset 0.
         if (e == 0) {
            index[0] = e;
            offset[0] = 0;
            return;
         }

         --e;
         size = s.getWidth(e);
         done -= (long)size;
      }

      while(done + (long)size <= pos) {
         // Reaching maxRows ends the walk with the offset taken from the whole row's size.
         if (e == this.maxRows) {
            index[0] = e;
            offset[0] = rr == 0 ? (this.vertical ? (short)((int)(1440.0D * (double)size / s.heightTwips + 0.5D)) : (short)((int)(256.0D * (double)size / s.widthFixed + 0.5D))) : rr;
            return;
         }

         done += (long)size;
         ++e;
         size = s.getWidth(e);
      }

      index[0] = e;
      offset[0] = rr == 0 ? (this.vertical ? (short)((int)(1440.0D * (double)(pos - done) / s.heightTwips + 0.5D)) : (short)((int)(256.0D * (double)(pos - done) / s.widthFixed + 0.5D))) : (short)((int)(((long)rr * (pos - done) + (long)(size / 2)) / (long)size));
   }

   public final short getHeightOut() {
      return this.heightOut[0];
   }

   /**
    * sizeOut holds the row index that computeSizes found.
    */
   public final int getIndexOut() {
      return this.sizeOut[0];
   }

   /**
    * row is compared with the pixel spans of the scrolling range; with allowHidden a miss maps to
    * the row just before firstVisible (at least 0) or just after lastVisibleRow (at most limit).
    */
   boolean findRowFor(int row, CellPoint q, boolean allowHidden) {
      boolean found = false;
      int pos = 0;

      for(int r = this.startIndex; r != this.count; ++r) {
         if (row >= this.rows[r].start && row <= this.rows[r].end) {
            pos = this.rows[r].index;
            found = true;
            break;
         }
      }

      if (!found && allowHidden) {
         if (row <= this.lastPos) {
            pos = this.firstVisible - 1;
            if (pos < 0) {
               pos = 0;
            }
         } else {
            pos = this.lastVisibleRow + 1;
            if (pos > this.limit) {
               pos = this.limit;
            }
         }

         found = true;
      }

      if (found) {
         if (this.vertical) {
            q.row = pos;
         } else {
            q.column = pos;
         }
      }

      return found;
   }

   /**
    * Puts the first and last pixel of rows start..end into result, for the scrolling range
    * (oldTopVisible true) or the fixed one. Rows before the range are counted back from its first
    * pixel, a run of equal widths per step; rows inside it read their spans; rows after it are
    * counted on from its end. E.g. scrolling start pixel 101, first row 10, width 20, rows 7..8:
    * bottom 80, top 41.
    */
   void computeRange(int start, int end, long[] result, boolean oldTopVisible) {
      HeaderSizer s = this.getSizes();
      long top;
      long bottom;
      int r = this.lastPos + 1;
      int len = this.endPos;
      int i = this.startIndex;
      int n = this.count - 1;
      int ft = this.firstVisible;
      int lv = this.lastVisibleRow;
      top = bottom = 0L;
      if (!oldTopVisible) {
         r = this.scrollEnd + 1;
         len = this.lastPos;
         i = 0;
         n = this.startIndex - 1;
         ft = this.firstRow;
         lv = n >= 0 ? this.rows[n].index : ft;
      }

      boolean found = false;
      if (start < ft) {
         top = (long)r;
         int k = ft - 1;
         int runStart;
         // When end also lies before the range, bottom is the pixel just before row end+1 and the
         // later end-side walk is skipped.
         if (k >= end) {
            // once the position leaves the int range the rest of the run is skipped in one step
            for(; k > end; k = (top < -1073741823L ? end : runStart) - 1) {
               runStart = s.getEntry(k).getFirst();
               if (runStart < end + 1) {
                  runStart = end + 1;
               }

               top -= (long)(s.getWidth(k) * (k - runStart + 1));
            }

            bottom = top - 1L;
            found = true;
         }

         for(; k >= start; k = (top < -1073741823L ? start : runStart) - 1) {
            runStart = s.getEntry(k).getFirst();
            if (runStart < start) {
               runStart = start;
            }

            top -= (long)(s.getWidth(k) * (k - runStart + 1));
         }
      } else if (start <= lv) {
         // Advances to the first span whose row is at or after start.
         for(; start > this.rows[i].index; ++i) {
         }

         top = (long)this.rows[i].start;
      }

      if (!found) {
         if (end > lv) {
            bottom = (long)len;
            int k = lv + 1;
            // When start lies past the range too, the rows between are counted first so top lands
            // just past them.
            if (k <= start) {
               while(k < start) {
                  int e = s.getEntry(k).getLast();
                  int ep = e > start - 1 ? start - 1 : e;
                  bottom += (long)(s.getWidth(k) * (ep - k + 1));
                  k = (bottom > 1073741823L ? start : ep) + 1;
               }

               top = bottom + 1L;
            }

            while(k <= end) {
               int e = s.getEntry(k).getLast();
               int ep = e > end ? end : e;
               bottom += (long)(s.getWidth(k) * (ep - k + 1));
               k = (bottom > 1073741823L ? end : ep) + 1;
            }
         } else {
            // Moves to the last span at or before end; if end comes before that span's row (end
            // hidden), bottom is the pixel before the span.
            while(i < n && end >= this.rows[i + 1].index) {
               ++i;
            }

            bottom = end >= this.rows[i].index ? (long)this.rows[i].end : (long)(this.rows[i].start - 1);
         }
      }

      result[0] = top;
      result[1] = bottom;
   }

   final long getStartPos() {
      return this.pos2[0];
   }

   final long getEndPos() {
      return this.pos2[1];
   }

   /**
    * Sets autoStart and autoEnd to the pixel bounds for rows start..end; the whole axis gives 0 to
    * endPos-1, rows inside spans are shrunk by one pixel, and rows outside sit two pixels beyond
    * the range. Returns false when fillRange finds no range near them.
    */
   boolean computeAuto(int start, int end, boolean oldTopVisible) {
      if (start == 0 && end == this.maxRows) {
         this.autoStart = 0;
         this.autoEnd = this.endPos - 1;
      } else {
         if (!this.fillRange(this.scratch, start, end, oldTopVisible)) {
            return false;
         }

         SpanRange r = this.scratch;
         if (start <= r.lastRow && end >= r.firstRow) {
            int i = r.firstIndex;
            if (start >= r.firstRow) {
               while(start > this.rows[i].index) {
                  ++i;
               }

               this.autoStart = this.rows[i].start + 1;
            } else {
               this.autoStart = r.startPos - 2;
            }

            if (end <= r.lastRow) {
               for(; end > this.rows[i].index; ++i) {
               }

               if (end < this.rows[i].index) {
                  --i;
               }

               this.autoEnd = this.rows[i].end - 1;
            } else {
               this.autoEnd = r.endPos + (r.endPos < this.maxPos ? -1 : 2);
            }
         } else if (end == r.firstRow - 1) {
            this.autoEnd = this.autoStart = r.startPos - 2;
         } else {
            this.autoEnd = this.autoStart = r.endPos + 2;
         }
      }

      return true;
   }

   Sheet getSheet() {
      return this.owner.sheet;
   }

   HeaderSizer getSizes() {
      return this.vertical ? this.owner.rowSizer : this.owner.colSizer;
   }

   /**
    * Fills ret for the scrolling range (first true) or the fixed one; false when that range is
    * empty or start..end does not reach to within one row of it (start-1 <= last row and end+1 >=
    * first row).
    */
   boolean fillRange(SpanRange ret, int start, int end, boolean first) {
      if (first) {
         ret.firstIndex = this.startIndex;
         ret.lastIndex = this.count - 1;
         if (ret.firstIndex <= ret.lastIndex && start - 1 <= (ret.lastRow = this.rows[ret.lastIndex].index) && end + 1 >= (ret.firstRow = this.rows[this.startIndex].index)) {
            ret.startPos = this.lastPos + 1;
            ret.endPos = this.endPos;
         } else {
            return false;
         }
      } else {
         ret.firstIndex = 0;
         ret.lastIndex = this.startIndex - 1;
         if (ret.firstIndex <= ret.lastIndex && start - 1 <= (ret.lastRow = this.rows[ret.lastIndex].index) && end + 1 >= (ret.firstRow = this.rows[ret.firstIndex].index)) {
            ret.endPos = this.lastPos;
            ret.startPos = this.scrollEnd + 1;
         } else {
            return false;
         }
      }

      return true;
   }

   /**
    * Only a clean layout is re-targeted, so a pending target row is kept.
    */
   void refresh() {
      if (!this.isDirty()) {
         this.markDirty(this.firstVisible);
      }

   }

   boolean isHidden() {
      return this.hidden;
   }

   /**
    * A width of 0 marks a hidden row.
    */
   boolean isRowSized(int index) {
      return this.getSizes().getWidth(index) != 0;
   }

   void updateIfDirty() {
      if (this.isDirty()) {
         this.layoutRows();
      }

   }

   void layoutRows() {
      FormatRunList tags = null;
      this.extraBits = 0;
      this.basePos = this.defaultHeight;
      this.savedPos = this.defaultHeight;
      HeaderSizer size = this.getSizes();
      // The view is brought up to date before outline depth is read; outline levels add 4 + 13 *
      // extraBits pixels to basePos when the axis's bit of outlineMask is set, e.g. depth 2 gives
      // extraBits 3 and 43 pixels.
      if (!this.isHidden() && this.owner.view != null) {
         this.owner.view.update();
         boolean hasOutline = this.owner.view.getSheetOptions().showOutlines;
         if (hasOutline) {
            Sheet sheet = this.getSheet();
            if (sheet instanceof SheetImpl) {
               SheetImpl si = (SheetImpl)sheet;
               FormatRunList levels;
               if (this.vertical) {
                  levels = si.rows;
                  tags = si.columns;
               } else {
                  levels = si.columns;
                  tags = si.rows;
               }

               this.extraBits = maxLevel(levels);
               if (this.extraBits > 0) {
                  ++this.extraBits;
                  if ((this.owner.outlineMask & (this.vertical ? 1 : 2)) != 0) {
                     this.basePos += 4 + 13 * this.extraBits;
                  }
               }

               // Tags are kept only when the other axis has outline levels; they set each span's
               // level and button state at the end.
               if (maxLevel(tags) == 0) {
                  tags = null;
               }
            }
         }
      }

      // The header takes basePos to basePos + header size - 1, and both marks start there before
      // spans are added.
      this.lastPos = this.scrollEnd = this.basePos + size.getHeaderSize() - 1;
      this.firstPos = this.basePos;
      this.count = 0;
      int first = this.getFirstVisible();
      // The target cannot lie inside the fixed range.
      if (this.targetRow < first) {
         this.targetRow = first;
      }

      if (this.rowCount != 0) {
         int limit = this.firstRow + this.rowCount - 1;
         // The fixed spans stop before targetRow when the target falls inside the fixed range.
         limit = this.targetRow <= limit ? this.targetRow - 1 : limit;
         int pos = this.scrollEnd + 1;

         for(int r = this.firstRow; r <= limit; ++r) {
            int n = size.getWidth(r);
            if (n != 0) {
               HeaderSpan tmp = this.getRow(this.count);
               tmp.start = pos;
               tmp.end = pos + n - 1;
               this.lastVisibleRow = r;
               tmp.index = r;
               tmp.pageBreak = false;
               this.lastPos += n;
               ++this.count;
               pos += n;
               if (pos >= this.maxPos) {
                  break;
               }
            }
         }

         if (this.count != 0) {
            HeaderSpan last = this.getRow(this.count - 1);
            // The last fixed span is flagged, marking the boundary with the scrolling spans.
            last.pageBreak = true;
         }
      }

      // startIndex divides the fixed spans from the scrolling ones.
      this.startIndex = this.count;

      // scrolling forward: walk back from the target row to the first row that still lets it fit
      boolean resizeNeeded = this.dirtyBelow;
      // Adds widths from lastPos+1 back from the target and keeps the earliest row that still ends
      // by maxPos; e.g. with lastPos 99, maxPos 300 and rows of 20, a target of 50 gives 41.
      while(resizeNeeded) {
         resizeNeeded = false;
         int lp = this.lastPos + 1;
         int row = this.findVisible(this.getTop(), this.targetRow);
         int ft = row;
         int fitted = 0;

         while(true) {
            int n = size.getWidth(row);
            if (n != 0) {
               lp += n;
               if (lp > this.maxPos) {
                  break;
               }

               ft = row;
               ++fitted;
            }

            --row;
            if (row < first) {
               break;
            }
         }

         this.dirtyBelow = resizeNeeded;
         if (!resizeNeeded) {
            this.targetRow = ft;
            this.dirtyAbove = true;
            break;
         }
      }

      boolean again;
      int cr;
      do {
         again = false;
         SortedIntList format = this.getFormat();
         int lp = this.lastPos + 1;
         int row = this.findVisible(this.firstVisible, this.targetRow);
         cr = this.count;
         this.lastVisible = row;
         this.lastVisibleRow = row;
         this.firstVisible = row;
         boolean newPage = false;
         // breakRow is the next page-break row after row; with lazyBreaks no break is ever met.
         int breakRow = this.lazyBreaks ? Integer.MAX_VALUE : format.ceiling(row + 1) & Integer.MAX_VALUE;

         while(true) {
            int n = size.getWidth(row);
            // The span of the row just before a break carries pageBreak.
            if (breakRow == row + 1 && !this.hidden) {
               newPage = true;
            }

            if (n != 0) {
               HeaderSpan tmp = this.getRow(cr);
               tmp.start = lp;
               tmp.end = lp + n - 1;
               this.lastVisibleRow = row;
               tmp.index = row;
               tmp.pageBreak = newPage;
               newPage = false;
               ++cr;
               lp += n;
               // An exact fit makes this row the last fully shown one; an overshoot with autoFit
               // and more than one scrolling span drops the partial last span.
               if (lp >= this.maxPos) {
                  if (lp == this.maxPos) {
                     this.lastVisible = row;
                  } else if (this.autoFit && cr > this.startIndex + 1) {
                     --cr;
                     this.lastVisibleRow = this.getRow(cr - 1).index;
                  }
                  break;
               }
            } else {
               // A run of hidden rows is skipped in one step, clamped below limit; a break inside
               // the run carries over to the next sized row.
               int end = size.getEntry(row).getLast();
               int ne = end >= this.limit ? this.limit - 1 : end;
               if (ne > row) {
                  row = ne;
                  if (ne >= breakRow) {
                     newPage = true;
                  }
               }
            }

            this.lastVisible = row++;
            // Past limit the last scrolling span is flagged as a break unless the layout is
            // hidden.
            if (row - 1 >= this.limit) {
               if (!this.hidden && cr > this.startIndex) {
                  HeaderSpan last = this.getRow(cr - 1);
                  last.pageBreak = true;
               }
               break;
            }

            if (row >= breakRow) {
               // A hidden (preview) layout stops at the first break, so it holds a single page.
               if (this.hidden) {
                  break;
               }

               breakRow = format.ceiling(row + 1) & Integer.MAX_VALUE;
            }
         }
      } while(again);

      this.dirtyAbove = false;
      this.count = cr;
      // With no spans, endPos falls back to the end of the header.
      this.endPos = this.count != 0 ? this.getRow(this.count - 1).end : this.scrollEnd;
      this.dirty = false;
      this.scrollFirst = this.firstVisible;
      this.scrollCount = this.lastVisible - this.firstVisible + 1;
      this.firstUsed = 0;
      this.lastUsed = Math.max(this.lastVisibleRow, this.getSheet() instanceof SheetImpl
            ? (this.vertical ? ((SheetImpl)this.getSheet()).getLastRow() : ((SheetImpl)this.getSheet()).getLastCol()) : 0);

      if (!this.isHidden() && this.owner.view != null) {
         this.owner.view.headersChanged = true;
         this.owner.view.repaint(false);
      }

      // The owner hears of the change only after the spans and marks are final.
      this.owner.onLayoutChanged();
      if (this.rowStarts.length != this.count) {
         this.rowStarts = new int[this.count];
      }

      for(int i = this.count; i-- > 0; ) {
         this.rowStarts[i] = this.rows[i].index;
         if (tags != null) {
            this.rows[i].level = tags.getOutlineLevel(this.rowStarts[i]);
            this.rows[i].buttonState = tags.getRunKind(this.rowStarts[i]);
         }
      }

   }

   /**
    * Re-targets the layout at rowIndex and marks it dirty, so the next update starts scrolling
    * rows there.
    */
   void markDirty(int rowIndex) {
      this.targetRow = rowIndex;
      this.dirtyAbove = true;
   }

   /**
    * Finds the last span starting at or before value and moves rowCount spans from it, clamped to
    * the spans; e.g. starts 10, 30, 50 with value 35 and rowCount 1 give 50. value comes back
    * unchanged when no span starts at or before it.
    */
   int findRowBefore(int value, int rowCount) {
      int n = this.count;
      while(n-- > 0) {
         if (this.rows[n].start <= value) {
            n = ObjConst.max(n + rowCount, 0);
            return this.rows[ObjConst.min(n, this.count - 1)].start;
         }
      }

      return value;
   }

   boolean isDirty() {
      return this.dirtyAbove || this.dirtyBelow || this.dirty;
   }

   /**
    * Snapshots the current layout into copy, lays out again and, when old and new visible rows
    * overlap and the top moved, puts the pixel shift into firstInvalid[0] and returns true; end
    * gets the first scrolling pixel and the larger end plus 2, capped at maxPos.
    */
   boolean computeChange(int[] firstInvalid, int[] end) {
      GridLayout old;
      if (this.copy != null) {
         old = this.copy;
         old.copyFrom(this);
      } else {
         old = this.copy = new GridLayout(this);
      }

      this.layoutRows();
      boolean scroll = false;
      if (old.firstVisible <= this.getTop() && old.getTop() >= this.firstVisible) {
         int n2;
         if (this.firstVisible < old.firstVisible) {
            n2 = this.startIndex;

            while(this.rows[n2].index < old.firstVisible) {
               ++n2;
            }

            if (n2 > this.startIndex) {
               firstInvalid[0] = this.rows[n2 - 1].end - this.lastPos;
            }

            scroll = true;
         } else if (this.firstVisible > old.firstVisible) {
            for(n2 = this.count - 1; this.rows[n2].index > old.lastVisibleRow; --n2) {
            }

            firstInvalid[0] = this.rows[n2].end - old.rows[old.count - 1].end;
            scroll = true;
         }
      }

      end[0] = this.lastPos + 1;
      end[1] = Math.max(this.endPos, old.endPos) + 2;
      if (end[1] > this.maxPos) {
         end[1] = this.maxPos;
      }

      return scroll;
   }

   void setRange(int first, int count) {
      // Removing the fixed range re-targets the layout at its old first row.
      if (this.rowCount > 0 && count == 0) {
         this.markDirty(this.firstRow);
      }

      this.firstRow = first;
      this.rowCount = count;
      this.refresh();
   }

   void setWidth(int limit) {
      this.limit = limit;
      this.refresh();
   }

   void setX(int x) {
      this.topRow = x;
      this.markDirty(x);
   }

   /**
    * Returns false, marking nothing, when index is already within firstVisible..lastVisible.
    */
   boolean markScroll(int index) {
      if (index < this.firstVisible) {
         this.dirtyAbove = true;
         this.targetRow = index;
      } else if (index > this.getTop()) {
         this.dirtyBelow = true;
         this.targetRow = index;
      } else {
         return false;
      }

      return true;
   }

   /**
    * Unless panes are frozen, walks down from limit adding row widths after lastPos to find the
    * lowest row from which the rows through limit still fit by maxPos; a change of that row
    * repaints the view.
    */
   void updateAuto() {
      if (this.needsRecalc) {
         this.needsRecalc = false;
         int i = this.limit;
         if (!this.owner.options.frozen) {
            int n = i;
            int pos = this.lastPos + 1;
            int autoTop = 0;
            HeaderSizer size = this.getSizes();

            do {
               int h = size.getWidth(n);
               if (h != 0) {
                  pos += h;
                  if (pos > this.maxPos) {
                     break;
                  }

                  i = n;
                  ++autoTop;
               }
            } while(n-- != 0);
         }

         if (this.lastDrawn != i) {
            this.owner.view.repaint(false);
            this.lastDrawn = i;
         }
      }

   }

   /**
    * Grows rows to 12 entries, then by half, and at least to index+1, keeping old spans and
    * filling new slots with empty ones.
    */
   HeaderSpan getRow(int index) {
      int N = this.rows != null ? this.rows.length : 0;
      if (index >= N) {
         int newN = N;
         if (newN < 12) {
            newN = 12;
         } else {
            newN += N / 2;
         }

         if (newN < index + 1) {
            newN = index + 1;
         }

         HeaderSpan[] tmp = new HeaderSpan[newN];
         int i;
         if (N > 0) {
            System.arraycopy(this.rows, 0, tmp, 0, N);
         }

         for(i = N; i < newN; ++i) {
            tmp[i] = new HeaderSpan();
         }

         this.rows = tmp;
      }

      return this.rows[index];
   }

   /** Locates the pixel span of the rows start..end; read it with getStart/getEnd. */
   void locate(int start, int end, boolean descending) {
      this.locateRows(start, end, descending);
   }

   long getStart() {
      return this.getStartPos();
   }

   long getEnd() {
      return this.getEndPos();
   }

   /** Maps a pixel position to a row; read it with getHitIndex/getHitOffset. */
   void locatePixel(long pos) {
      this.locate(pos);
   }

   int getHitIndex() {
      return this.getIndexOut();
   }

   short getHitOffset() {
      return this.getHeightOut();
   }

   boolean needsUpdate() {
      return this.isDirty();
   }

   void update() {
      this.updateIfDirty();
   }

   void invalidate() {
      this.refresh();
   }

   HeaderSizer getSizer() {
      return this.getSizes();
   }

   int getMaxIndex() {
      return this.getMax();
   }

   void setTopIndex(int index) {
      this.setX(index);
   }

   /** The fixed range holds count rows from its first row. */
   void setFrozenCount(int count) {
      this.setRange(this.firstRow, count);
   }

   /** True when the row has a span in the current layout. */
   boolean isVisible(int index) {
      for(int i = 0; i < this.count; ++i) {
         if (this.rows[i].index == index) {
            return true;
         }
      }

      return false;
   }

   /** The deepest outline level of the runs. */
   static int maxLevel(FormatRunList runs) {
      int max = 0;
      // Walks the linked runs from the head; an empty list gives 0.
      for (FormatRun run = runs.getHead(); run != null; run = run.next) {
         if (run.level > max) {
            max = run.level;
         }
      }

      return max;
   }

   /** Splits the pane at index: its rows start there; 0 ends the split. */
   void setSplitIndex(int index) {
      // Changing nothing skips the refresh.
      if (this.split != index > 0 || this.splitIndex != index) {
         this.split = index > 0;
         this.splitIndex = index;
         this.refresh();
      }
   }

   /** A layout without headers is the one of a printed or previewed page. */
   boolean isPreview() {
      return this.hidden;
   }

   int getLastVisible() {
      return this.lastVisible;
   }

   /**
    * Puts into range the spans (indexes into rows) of the rows first..last that the scrolling
    * range (scrolling true) or the fixed range shows, with their pixel extent; an empty range
    * has lastIndex before firstIndex.
    */
   void getVisibleRange(ViewportRange range, int first, int last, boolean scrolling) {
      // An empty range gets firstIndex 0 and lastIndex -1; a range with no row inside first..last
      // gets an empty pixel span starting at its first pixel.
      SpanRange r = this.scratch;
      if (!this.fillRange(r, first, last, scrolling)) {
         range.firstIndex = 0;
         range.lastIndex = -1;
         range.startPixel = range.endPixel = 0;
         return;
      }

      int i = r.firstIndex;
      int j = r.lastIndex;
      while (i <= j && this.rows[i].index < first) {
         ++i;
      }

      while (j >= i && this.rows[j].index > last) {
         --j;
      }

      range.firstIndex = i;
      range.lastIndex = j;
      range.startPixel = i <= j ? this.rows[i].start : r.startPos;
      range.endPixel = i <= j ? this.rows[j].end : r.startPos - 1;
   }

   /**
    * The row under the pixel pos into q, in the fixed range (frozen rows) or the scrolling one;
    * false when neither shows one there.
    */
   boolean findCell(int pos, CellPoint q, boolean allowHidden) {
      // The fixed spans are tried first, then findRowFor searches the scrolling spans.
      return this.hitTest(pos, q, false) || this.findRowFor(pos, q, allowHidden);
   }

   /**
    * Finds the row whose span in the scrolling (scrolling true) or fixed range holds the pixel
    * pos and puts it into q; false when no span does.
    */
   boolean hitTest(int pos, CellPoint q, boolean scrolling) {
      // Fixed spans are 0..startIndex-1 and scrolling ones startIndex..count-1.
      int from = scrolling ? this.startIndex : 0;
      int to = scrolling ? this.count : this.startIndex;
      for (int r = from; r < to; ++r) {
         if (pos >= this.rows[r].start && pos <= this.rows[r].end) {
            if (this.vertical) {
               q.row = this.rows[r].index;
            } else {
               q.column = this.rows[r].index;
            }

            return true;
         }
      }

      return false;
   }

   /**
    * The pixel span of rows start..end cut to the part of the pane the range (scrolling or fixed)
    * shows, in clipRectStart/clipRectEnd; false when none of it shows.
    */
   boolean locateClipped(int start, int end, boolean scrolling) {
      // Clips to lastPos+1..endPos for the scrolling range or scrollEnd+1..lastPos for the fixed
      // one; e.g. rows at 41..80 against a range from 101 give false.
      this.computeRange(start, end, this.range2, scrolling);
      long lo = scrolling ? this.lastPos + 1 : this.scrollEnd + 1;
      long hi = scrolling ? this.endPos : this.lastPos;
      long s = Math.max(this.range2[0], lo);
      long e = Math.min(this.range2[1], hi);
      if (s > e) {
         return false;
      }

      this.clipRectStart = (int)s;
      this.clipRectEnd = (int)e;
      return true;
   }

   /**
    * The row (or column) a move from anchor may reach: value kept within the rows of the axis
    * (0 to limit).
    */
   int constrain(int anchor, int value) {
      // Clamps value to 0..limit; e.g. with limit 100, 120 becomes 100 and -3 becomes 0.
      if (value < 0) {
         value = 0;
      } else if (value > this.limit) {
         value = this.limit;
      }

      return value;
   }
}
