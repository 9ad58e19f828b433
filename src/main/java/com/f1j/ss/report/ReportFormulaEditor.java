/*
 * A token cache for report formulas that keeps cell references as ReportTokenEntry elements in an
 * IndexOwner. tokenFor parses a reference, reformats it from its corner cells into a normalized
 * key, looks it up with findToken and adds a new entry when none matches. adjustRanges asks every
 * entry for a shifted or dropped replacement and then removes, appends or replaces it. The parser,
 * startRange, endRange, cursor and buffer are per-instance scratch state that each call
 * overwrites. The static id lists give each book, sheet, range collection, report range, query
 * source and editor a small number that toString prints.
 */
package com.f1j.ss.report;

import com.f1j.data.DataRangeCollection;
import com.f1j.spreadsheet.Book;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.CellRangeParser;
import com.f1j.spreadsheet.RangeReferenceFormatter;
import com.f1j.spreadsheet.Sheet;
import com.f1j.spreadsheet.TokenCache;
import com.f1j.spreadsheet.UnparsableToken;
import com.quavivan.util.Array;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Group;
import com.quavivan.util.IndexOwner;
import com.quavivan.util.Element2;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightedString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public class ReportFormulaEditor extends TokenCache {

   private QuerySource query;
   /**
    * Scratch parser: parseInto fills it, encodeToken reads its corners, and a new ReportTokenEntry
    * reads it through parserOf to set its point, so that entry must be built right after the
    * encoding.
    */
   private final CellRangeParser parser = new CellRangeParser();
   /**
    * Starts as all -1; matchCursor parses into it, and isActive accepts it only when it is
    * non-empty, valid and inside the layout bounds.
    */
   private final CellRange startRange = new CellRange(-1, -1, -1, -1);
   private final CellRange endRange = new CellRange();
   private ParseCursor cursor;
   private ParseCursor lastCursor = null;
   private final TextBuffer buffer = new TextBuffer(8);
   /**
    * Shared by every instance; idIn appends one IdEntry per distinct object, and each list numbers
    * its own type from 1.
    */
   static final ArrayList bookIds = new ArrayList();
   static final ArrayList sheetIds = new ArrayList();
   static final ArrayList rangeIds = new ArrayList();
   static final ArrayList reportRangeIds = new ArrayList();
   static final ArrayList querySourceIds = new ArrayList();
   static final ArrayList otherIds = new ArrayList();
   static Class elementClass;

   // Debug id assigned to an object, matched by identity.
   private static class IdEntry {
      Object target;
      Integer id;
   }

   protected ReportFormulaEditor() {
      // The entry class is loaded once and cached in elementClass, so later constructors reuse it.
      super(new IndexOwner(elementClass == null ? (elementClass = loadClass("com.f1j.ss.report.ReportTokenEntry")) : elementClass));
   }

   protected ReportFormulaEditor(Group group) {
      this();
      // A null group leaves cursor null, and setCursor needs a cursor to copy into.
      this.setGroup(group);
   }

   public ReportFormulaEditor(QuerySource q) {
      // The group comes from q before query is set, so q must not be null.
      this(q.getGroup());
      this.query = q;
   }

   protected void setGroup(Group group) {
      this.cursor = group == null?null:new ParseCursor(group);
   }

   /**
    * Gives the reference text in its formatted form as a new string, with its own weights and
    * hash; raw itself is left as it was. Null input is returned unchanged.
    */
   private WeightedString encodeToken(WeightedString raw) {
      if(raw != null) {
         // Any spelling that parses to the same corners is formatted to the same text, so
         // findToken can match it.
         this.parseInto(raw);
         // The buffer is reused across calls and would otherwise still hold the previous
         // reference.
         this.buffer.clear();
         RangeReferenceFormatter.formatRange(this.parser.getRow1(), this.parser.getCol1(), this.parser.getRow2(), this.parser.getCol2(), false, false, false, false, false, this.buffer);
         raw = new WeightedString(this.query.getGroup(), this.buffer.toString());
      }

      return raw;
   }

   private void parseInto(WeightedString raw) {
      Group group = this.query.getGroup();
      this.parser.parseRange(group.getStringParser(raw.toString()), true);
   }

   /**
    * Matches by identity, not equals. After a full loop i equals the list size, so a new object in
    * a list of 2 entries gets id 3.
    */
   private Integer idIn(final Object obj, Collection coll) {
      int i = 0;

      for(Iterator e = coll.iterator(); e.hasNext(); ++i) {
         ReportFormulaEditor.IdEntry entry = (ReportFormulaEditor.IdEntry)e.next();
         if(obj == entry.target) {
            return entry.id;
         }
      }

      final Integer newId = new Integer(++i);
      coll.add(new ReportFormulaEditor.IdEntry() {
         {
            this.target = obj;
            this.id = newId;
         }
      });
      return newId;
   }

   private Integer idFor(Object obj) {
      Collection coll;
      // The first matching type picks the list, so a book and a sheet can both be numbered 1.
      if(obj instanceof Book) {
         coll = bookIds;
      } else if(obj instanceof Sheet) {
         coll = sheetIds;
      } else if(obj instanceof DataRangeCollection) {
         coll = rangeIds;
      } else if(obj instanceof ReportRange) {
         coll = reportRangeIds;
      } else if(obj instanceof QuerySource) {
         coll = querySourceIds;
      } else {
         coll = otherIds;
      }

      return this.idIn(obj, coll);
   }

   private String idString(Object obj) {
      return Integer.toString(this.idFor(obj).intValue());
   }

   private String echo(String s) {
      System.out.println(s);
      return s;
   }

   public String toString() {
      // Needs query, its sheet and its report range to be set. Along with building the string,
      // echo prints it to standard output.
      String s = (new StringBuffer()).append("bk@").append(this.idString(this.query.getBook())).append(", sh@").append(this.idString(this.query.getSheet())).append(", drc@").append(this.idString(this.query.getSheet().getDataRangeCollection())).append(", rr@").append(this.idString(this.query.getReportRange())).append(", tm@").append(this.idString(this.query)).append(", cvns@").append(this.idString(this)).toString();
      return this.echo(s);
   }

   public Copyable clone(CopyInfo info) {
      // The cast fails unless info is a BookCopyOptions.
      BookCopyOptions options = (BookCopyOptions)info;
      QuerySource srcQuery = null;
      // Copying to another sheet binds the clone to the query source of the report range with the
      // same name there; otherwise the clone shares this query.
      if(options.isOtherSheet()) {
         String srcName = this.query.getReportRange().getName();
         Object rr = options.getTargetSheet().getDataRangeCollection().find(srcName);
         srcQuery = ((ReportRange)rr).getQuerySource();
      } else {
         srcQuery = this.query;
      }

      ReportFormulaEditor v = new ReportFormulaEditor(srcQuery);
      v.copy(this, info);
      return v;
   }

   public void copy(Copyable o, CopyInfo info) {
      // Each entry is rebuilt with this editor as its owner, so copied entries format and look up
      // through the new editor and not the source. The copy constructor keeps token and point but
      // sets inner back to itself.
      super.copy(o, info);
      ReportFormulaEditor cvn = (ReportFormulaEditor)o;
      this.startRange.copy(cvn.startRange, info);
      this.endRange.copy(cvn.endRange, info);
      if(cvn.entries != null) {
         Enumeration e = cvn.elements();

         while(e.hasMoreElements()) {
            super.entries.add(new ReportTokenEntry(this, (ReportTokenEntry)e.nextElement()));
         }
      }

   }

   public UnparsableToken tokenAt(ParseCursor c) {
      return this.tokenFor(new WeightedString(c));
   }

   public UnparsableToken tokenFor(WeightedString key) {
      // The entry is built with encode false because key is already encoded, and its point comes
      // from the parser state this call just left.
      key = this.encodeToken(key);
      UnparsableToken token = this.findToken(key);
      if(token == null && key != null) {
         ReportTokenEntry entry = new ReportTokenEntry(this, key, false);
         this.getOwner().add((Element2)entry);
         token = entry;
      }

      return token;
   }

   public boolean adjustRanges(CellRange r1, CellRange r2, int action, boolean makeNew) {
      // Bit 0 of action marks a move; any other bits are ignored here.
      boolean isMove = (action & 1) != 0;
      boolean change = false;
      Array owner = this.getOwner();
      int sz = owner.getSize();

      // Walks from the last index down, so removing at sz never shifts an entry not yet visited
      // and entries appended by makeNew are never revisited. With 3 entries it visits 2, 1, 0.
      while(true) {
         --sz;
         if(sz < 0) {
            return change;
         }

         ReportTokenEntry item = (ReportTokenEntry)owner.get(sz);
         if(item.adjust(r1, r2, isMove)) {
            change = true;
            // A null inner drops the entry, makeNew keeps the original and appends the shifted
            // copy, and otherwise the copy replaces the original in place. The return value is
            // true if any entry reported a change.
            if(ReportTokenEntry.innerOf(item) == null) {
               owner.remove(sz, 1);
            } else if(makeNew) {
               owner.add(ReportTokenEntry.innerOf(item));
            } else {
               owner.set(sz, ReportTokenEntry.innerOf(item));
            }
         }
      }
   }

   public void resetEntries() {
      Array owner = this.getOwner();
      int i = owner.getSize();

      // adjust leaves inner as it was when neither of its cases applies, so without this reset an
      // entry changed earlier would report a change again.
      while(true) {
         --i;
         if(i < 0) {
            return;
         }

         ReportTokenEntry item = (ReportTokenEntry)owner.get(i);
         item.resetInner();
      }
   }

   public UnparsableToken tokenAt(int colFirst, int rowFirst, UnparsableToken editToken, ParseCursor c) {
      // The column, row and editToken arguments are not used; the result depends only on c
      // matching a range and that range being active.
      return this.matchCursor(c)?(this.isActive()?this.tokenAt(this.cursor):null):null;
   }

   public UnparsableToken tokenAt(int colFirst, int rowFirst, UnparsableToken displayToken) {
      // The node is found through the query layout's cell at this column and row.
      ReportNode node = this.nodeAt(colFirst, rowFirst);
      return node.getData();
   }

   protected ParseCursor setCursor(ParseCursor c) {
      this.cursor.copyFrom(c);
      this.lastCursor = c;
      return c;
   }

   protected ReportNode nodeAt(int colFirst, int rowFirst) {
      return this.query.getLayout().cellAt(colFirst, rowFirst).getNode();
   }

   protected boolean isActive() {
      return !this.startRange.isEmpty() && this.startRange.isValid() && this.query.getLayout().getBounds(this.endRange).contains(this.startRange);
   }

   public IndexOwner getOwner() {
      return (IndexOwner)super.entries;
   }

   boolean matchCursor(ParseCursor cursor) {
      // The caller's cursor is copied into this editor's cursor and also kept as lastCursor, which
      // is what the parser then reads.
      this.setCursor(cursor);
      return this.parser.parseTo(this.lastCursor, this.startRange, true);
   }

   static WeightedString encodeFor(ReportFormulaEditor editor, WeightedString raw) {
      return editor.encodeToken(raw);
   }

   static CellRangeParser parserOf(ReportFormulaEditor editor) {
      return editor.parser;
   }

   static QuerySource queryOf(ReportFormulaEditor editor) {
      return editor.query;
   }

   /**
    * A missing class is rethrown as NoClassDefFoundError with the same message.
    */
   public static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }


}
