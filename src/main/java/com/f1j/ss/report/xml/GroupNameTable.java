package com.f1j.ss.report.xml;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellPoint;
import com.f1j.spreadsheet.DataExtension;
import com.f1j.spreadsheet.FieldSource;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.spreadsheet.UnparsableToken;
import com.f1j.ss.report.ReportToken;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.ObjConst;
import com.quavivan.util.WeightedString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * The names an XML sheet report's formulas may use: the report's group names, and for each group
 * the range names (virtual names) its rows are known by. It records the data extensions found in
 * formulas under their group and virtual name, the cells each range name refers to, and checks
 * that the groups of the document open and close in order.
 */
public class GroupNameTable {
   private final SheetImpl sheet;
   private final Group group;
   private final HashMap groupNames = new HashMap();
   private final HashMap virtualNames = new HashMap();
   private final HashMap virtualRanges = new HashMap();
   private final HashMap virtualReferences = new HashMap();
   private final HashMap rangeReferences = new HashMap();
   private final HashMap extensions = new HashMap();
   private final Stack openGroups = new Stack();
   private final FieldSource groupingSource = new NameTableSource(groupNames);
   private final FieldSource virtualNameSource = new NameTableSource(virtualNames);

   public GroupNameTable(SheetImpl sheet, List names) {
      this.sheet = sheet;
      this.group = ((BookImpl) sheet.getBook()).getGroup();
      for (int i = 0, n = names == null ? 0 : names.size(); i < n; ++i) {
         addName(groupNames, String.valueOf(names.get(i)));
      }
   }

   private void addName(HashMap table, String name) {
      WeightedString key = new WeightedString(group, name);
      if (!table.containsKey(key)) {
         table.put(key, new ReportToken(key));
      }
   }

   public FieldSource getGroupingSource() {
      return groupingSource;
   }

   public FieldSource getVirtualNameSource() {
      return virtualNameSource;
   }

   /**
    * Records a data extension under its group and virtual name.
    */
   public void addDataExtension(String groupingName, String virtualName, DataExtension extension) {
      String key = groupingName + "\u0000" + virtualName;
      List list = (List) extensions.get(key);
      if (list == null) {
         list = new ArrayList();
         extensions.put(key, list);
      }
      list.add(extension);
   }

   /**
    * The data extensions recorded under the group and virtual name.
    */
   public List getDataExtensions(String groupingName, String virtualName) {
      List list = (List) extensions.get(groupingName + "\u0000" + virtualName);
      return list == null ? new ArrayList() : list;
   }

   /**
    * Records that the range names (separated by spaces or commas) refer to the cell.
    */
   public void addRangeReference(CellPoint cell, String names) {
      for (StringTokenizer tokens = new StringTokenizer(names, " ,"); tokens.hasMoreTokens();) {
         String name = tokens.nextToken();
         List cells = (List) rangeReferences.get(name);
         if (cells == null) {
            cells = new ArrayList();
            rangeReferences.put(name, cells);
         }
         cells.add(new CellPoint(cell));
      }
   }

   /**
    * The cells recorded for the range name.
    */
   public List getRangeReferences(String name) {
      List cells = (List) rangeReferences.get(name);
      return cells == null ? new ArrayList() : cells;
   }

   /**
    * Sets the range names of the group's rows; true when they changed.
    */
   public boolean setVirtualRanges(String groupName, String rangeNames) {
      return setNames(virtualRanges, groupName, rangeNames);
   }

   /**
    * Sets the range names the group's rows refer to; true when they changed.
    */
   public boolean setVirtualRangeReferences(String groupName, String names) {
      return setNames(virtualReferences, groupName, names);
   }

   private boolean setNames(HashMap table, String groupName, String names) {
      String old = (String) table.put(groupName, names);
      if (names != null) {
         for (StringTokenizer tokens = new StringTokenizer(names, " ,"); tokens.hasMoreTokens();) {
            addName(virtualNames, tokens.nextToken());
         }
      }
      return !ObjConst.equal(old, names);
   }

   /**
    * A group of the report opens; it must be one of the report's groups.
    */
   public void beginGroup(String name) throws F1Exception {
      if (!groupNames.containsKey(new WeightedString(group, name))) {
         ObjConst.throwInvalidArgument();
      }
      openGroups.push(name);
   }

   /**
    * The innermost open group closes; a group other than the innermost one cannot close.
    */
   public void endGroup(String name) throws F1Exception {
      if (openGroups.isEmpty() || (name != null && !name.equals(openGroups.peek()))) {
         ObjConst.throwInvalidArgument();
      }
      openGroups.pop();
   }

   /**
    * Ends a document: groups still open are dropped.
    */
   public void finish() {
      openGroups.clear();
   }

   SheetImpl getSheet() {
      return sheet;
   }

   /**
    * Resolves the names of one table as formula tokens.
    */
   private static class NameTableSource extends FieldSource {
      private final HashMap table;

      NameTableSource(HashMap table) {
         this.table = table;
      }

      public UnparsableToken lookup(WeightedString key) {
         return (UnparsableToken) table.get(key);
      }
   }
}
