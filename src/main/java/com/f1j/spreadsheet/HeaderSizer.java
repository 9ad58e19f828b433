/*
 * Converts sheet row heights and column widths into pixels for one pane. init stores the sheet,
 * the options, the values from getDpiX and getDpiY, the pixel width of '0' in the book's default
 * font, and a flag that picks rows or columns. Sizes are scaled by the dpi value over 1440 with
 * rounding, or, for columns not stored in twips, by the '0' width over 256. The six-argument
 * constructor calls init; after the one-argument constructor, init must be called before any size
 * method.
 */
package com.f1j.spreadsheet;

import com.quavivan.paint.TextMeasurer;
import com.quavivan.util.Obj;

public class HeaderSizer extends Obj
{

   int index;
   private Sheet sheet;
   private SheetOptions settings;
   private DisplayOptions metrics;
   private int widthTwips;
   int heightTwips;
   int widthFixed;
   private boolean rowMode;

   public int convert(int i, boolean flag)
   {
      if (flag)
      {
         // Example with '0' width 7 and getDpiX 96: flag true turns 2560 into 2560 × 7/256 = 70
         // pixels, then 70 × 1440/96 = 1050; flag false turns 1050 back into 2560. Adding 0.5
         // before the cast rounds to nearest.
         return (int)((double)widthFixed / 256D / ((double)widthTwips / 1440D) * i + 0.5D);
      }
      else
      {
         return (int)((double)widthTwips / 1440D / ((double)widthFixed / 256D) * i + 0.5D);
      }
   }

   int getHeaderSize()
   {
      // The row axis has a header (the column-heading strip) when column headings are shown; the
      // column axis has one (the row-heading column) when row headings are shown.
      if (rowMode ? metrics.showColHeadings(index) : metrics.showRowHeadings(index))
      {
         if (rowMode)
         {
            // Adding 720 rounds to the nearest pixel: 1000 twips at 96 gives 96720 / 1440 = 67,
            // where plain division would give 66.
            return (sheet.getHeaderHeight() * heightTwips + 720) / 1440;
         }
         else if (sheet.getBook().isColWidthInTwips())
         {
            return (sheet.getHeaderWidth() * widthTwips + 720) / 1440;
         }
         else
         {
            // Adding 128 rounds: 2340 × 7 = 16380, plus 128 is 16508, divided by 256 is 64.
            return (sheet.getHeaderWidth() * widthFixed + 128) / 256;
         }
      }
      else
      {
         return 0;
      }
   }

   FormatRun getEntry(int i)
   {
      if (rowMode)
      {
         return sheet.getRowInfo(i);
      }
      else
      {
         return sheet.getColumnInfo(i);
      }
   }

   int getWidth(int i)
   {
      if (rowMode)
      {
         return (sheet.getRowInfo(i).getSize() * heightTwips + 720) / 1440;
      }

      FormatRun run = sheet.getColumnInfo(i);
      int w = 0;
      if (sheet.getBook().isColWidthInTwips())
      {
         w = (run.getSize() * widthTwips + 720) / 1440;
      }
      else
      {
         w = (run.getSize() * widthFixed + 128) / 256;
      }
      // Only column widths are doubled, and after rounding.
      return settings.doubleWidths ? w * 2 : w;
   }

   int getEdge(int i, boolean flag)
   {
      FormatRun formatrun = null;
      if (rowMode)
      {
         formatrun = sheet.getRowInfo(i);
      }
      else
      {
         formatrun = sheet.getColumnInfo(i);
      }
      // Returns the index just past the run that holds i when flag is set, or just before it
      // otherwise.
      return flag ? formatrun.last + 0x1 : formatrun.first - 0x1;
   }

   void init(Sheet s, SheetOptions so, DisplayOptions spf,
           int i, int j, int k, boolean flag, boolean flag1)
   {
      sheet = s;
      settings = so;
      metrics = spf;
      widthTwips = i;
      heightTwips = j;
      widthFixed = k;
      rowMode = flag;
      // The six-argument constructor passes false, so it always calls autoFitRow, with the '0'
      // width first and the getDpiX value second.
      if (!flag1)
      {
         sheet.autoFitRow(k, i);
      }
   }

   HeaderSizer(int i)
   {
      index = i;
   }

   HeaderSizer(int i, Sheet s, SheetOptions so, DisplayOptions spf, boolean flag,
           TextMeasurer tm)
   {
      index = i;

      Book book = s.getBook();
      int fixedPointChars = 0;
      // The '0' width is measured only in column mode; row mode leaves 0, which the row sizes
      // never use but autoFitRow still receives.
      if (!flag)
      {
         tm.applyFont(book.getDefaultFont(), book.getGroup(), so.zoom);
         fixedPointChars = tm.width('0');
         tm.reset();
      }

      init(s, so, spf, ((BookImpl)book).getDpiX(), ((BookImpl)book).getDpiY(),
              fixedPointChars, flag, false);
   }
}
