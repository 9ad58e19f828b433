/*
 * Turns query rows into an in-memory XML document and hands it to attached TextListener2
 * listeners. startMetaData sizes the per-field arrays. In each row the write methods store cell
 * text at the current column and endCell advances it. endRow then writes group and row elements
 * through the subclass overrides of openGroup, writeField and fieldGroup. The first getWriter call
 * builds the writer and starts the document and its range root; endRange closes both, copies the
 * text into result and notifies listeners.
 */
package com.f1j.data.adapter;

import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.TextListener2;
import com.f1j.data.query.TextSource;
import com.f1j.data.query.TextSourceBuffer;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightedChar;
import com.f1j.xml.XmlTextWriter;
import com.f1j.xml.XmlWriter;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.Reader;

public class XmlQueryAdapter extends QueryRowAdapter implements TextSource {
   private XmlWriter writer;
   /**
    * Index of the cell being written, reset by startRow and advanced by endCell, so it doubles as
    * the field index.
    */
   protected int column;
   protected int[] groupCounts;
   protected final TextBuffer buffer = new TextBuffer();
   protected QueryMetaData metaData;
   /**
    * Values of the last row; null until the first endRow, which then opens every group level.
    */
   protected String[] previousGroupValues;
   protected String[] groupValues;
   /**
    * Allocated only for typed, retained values; holds the formatted text of numeric fields whose
    * main value is stored encoded.
    */
   protected String[] rawValues = null;
   protected boolean[] numericFields = null;
   protected int openGroups = 0;
   protected boolean grouped = true;
   protected boolean labelsEnabled = true;
   protected boolean attributesEnabled = true;
   protected boolean typedValues = true;
   protected boolean retainRawValues = false;
   protected boolean trimValues = true;
   private WeightedChar formatter = null;
   private CharArrayWriter output = null;
   /**
    * Holds the finished document only from finishBuffer until notifyListeners returns.
    */
   private char[] result = null;
   private boolean indent = false;
   private final TextSourceBuffer sink = new TextSourceBuffer(this);

   // Maps the field type flags to the type name written into the XML output.
   public static String typeName(int type) {
      String name = "text";
      if((type & QueryMetaData.kTypeBooleanMask) != 0) {
         name = "boolean";
      } else if((type & QueryMetaData.kTypeNumericMask) != 0) {
         // With a numeric bit set, only an exact float or double type yields "double" and other
         // numerics yield "number", as do dates below; the boolean bit wins over both.
         if(type == QueryMetaData.kTypeDouble || type == QueryMetaData.kTypeFloat) {
            name = "double";
         } else {
            name = "number";
         }
      } else if((type & QueryMetaData.kTypeDateMask) != 0) {
         name = "number";
      }

      return name;
   }

   public XmlQueryAdapter(Group group) {
      super(group);
   }

   public void setIndent(boolean indent) {
      this.indent = indent;
   }

   public void setGrouped(boolean grouped) {
      this.grouped = grouped;
   }

   public void setTypedValues(boolean typedValues) {
      this.typedValues = typedValues;
   }

   public void setLabelsEnabled(boolean labelsEnabled) {
      this.labelsEnabled = labelsEnabled;
   }

   public void setAttributesEnabled(boolean attributesEnabled) {
      this.attributesEnabled = attributesEnabled;
   }

   public void setRetainRawValues(boolean retainRawValues) {
      this.retainRawValues = retainRawValues;
   }

   public void setTrimValues(boolean trimValues) {
      this.trimValues = trimValues;
   }

   public void attach(TextListener2 listener) {
      this.sink.addListener(listener);
   }

   public Reader getReader() {
      return new CharArrayReader(this.result);
   }

   public char[] getChars() {
      return this.result;
   }

   public boolean isReusable() {
      return true;
   }

   public void close() {
   }

   public void startMetaData(QueryMetaData metaData) throws F1Exception {
      super.startMetaData(metaData);
      // Stored before the init hooks run, because initFieldStorage reads the field and group
      // counts from it.
      this.metaData = metaData;
      this.initInput();
      this.initOutput();
      this.initLayout();
      this.initFieldStorage();
   }

   protected void beginOutput() throws F1Exception {
      XmlWriter out = this.getWriter();
      out.startDocument();
      out.startElement("range");
   }

   protected void endRange() throws F1Exception {
      XmlWriter out = this.getWriter();
      out.endElement();
      out.endDocument();
      // finishBuffer drops the writer, so a later getWriter starts a new document; result is
      // cleared once listeners have been notified.
      this.finishBuffer();
      this.sink.notifyListeners();
      this.result = null;
   }

   protected void initInput() throws F1Exception {
   }

   protected void initOutput() throws F1Exception {
   }

   protected void initLayout() throws F1Exception {
   }

   protected void initFieldStorage() throws F1Exception {
      int count = this.metaData.getFieldCount();
      this.previousGroupValues = null;
      this.groupValues = new String[count];
      this.numericFields = new boolean[count];

      for(int field = 0; field < count; ++field) {
         int type = this.metaData.getFieldType(field);
         // Decided once here, so changing typedValues later doesn't change how this query's
         // numbers are stored.
         this.numericFields[field] = (type == QueryMetaData.kTypeFloat || type == QueryMetaData.kTypeDouble) && this.typedValues;
      }

      if(this.typedValues && this.retainRawValues) {
         this.rawValues = new String[count];
      }

      count = this.metaData.getGroupCount();
      this.groupCounts = new int[count];

      for(int group = 0; group < count; ++group) {
         this.groupCounts[group] = 0;
      }

      this.openGroups = 0;
   }

   protected void endMetaData() throws F1Exception {
      if(this.grouped) {
         while(this.openGroups > 0) {
            this.closeGroup();
         }
      }

   }

   protected void startRow() throws F1Exception {
      this.column = 0;
   }

   protected void endRow() throws F1Exception {
      XmlWriter out = this.getWriter();
      int changedGroup = -1;
      int groupCount = this.metaData.getGroupCount();
      int fieldCount = this.metaData.getFieldCount();
      int index;
      int field;
      if(this.previousGroupValues == null) {
         if(this.grouped && groupCount > 0) {
            // First row: each group level opens in order, followed by the fields that fieldGroup
            // assigns to that level.
            for(index = 0; index < groupCount; ++index) {
               this.openGroup(index, this.groupValues[this.metaData.getGroupIndex(index)]);

               for(field = 0; field < fieldCount; ++field) {
                  if(this.fieldGroup(field) == index) {
                     this.writeField(field);
                  }
               }
            }
         }

         out.startElement("row");

         for(index = 0; index < fieldCount; ++index) {
            // Fields with no group, or all fields when output isn't grouped, go inside the row
            // element.
            if(this.fieldGroup(index) == -1 || !this.grouped) {
               this.writeField(index);
            }
         }

         out.endElement();
      } else {
         if(this.grouped && groupCount > 0) {
            int level = 0;

            // find the outermost group whose value changed since the previous row
            for(index = groupCount - 1; index >= 0; --index) {
               // Scanning from the innermost level outward, the last match leaves changedGroup at
               // the outermost changed level; every group field needs a value in the previous row,
               // since equals is called on it.
               field = this.metaData.getGroupIndex(index);
               if(!this.previousGroupValues[field].equals(this.groupValues[field])) {
                  changedGroup = index;
               }
            }

            if(changedGroup != -1) {
               // Closing from the innermost group down to the changed one and then reopening keeps
               // nesting valid; with three levels and a change at level 1, levels 2 and 1 close,
               // then 1 and 2 reopen.
               for(index = groupCount - 1; index >= changedGroup; --index) {
                  this.closeGroup();
               }

               for(index = changedGroup; index < groupCount; ++index) {
                  this.openGroup(index, this.groupValues[this.metaData.getGroupIndex(index)]);

                  for(field = 0; field < fieldCount; ++field) {
                     if(this.fieldGroup(field) == index) {
                        this.writeField(field);
                     }
                  }
               }
            }
         }

         out.startElement("row");

         for(index = 0; index < fieldCount; ++index) {
            if(this.fieldGroup(index) == -1 || !this.grouped) {
               this.writeField(index);
            }
         }

         out.endElement();
      }

      // A fresh array keeps the previous row's values intact for the next comparison.
      this.previousGroupValues = this.groupValues;
      this.groupValues = new String[fieldCount];
   }

   protected void startCell() throws F1Exception {
   }

   protected void writeNumber(double value) throws F1Exception {
      this.buffer.clear();
      // Formatted text is built for non-numeric fields, and for numeric ones too when raw values
      // are retained, in which case it goes to rawValues.
      if(!this.numericFields[this.column] || this.retainRawValues) {
         // The group lock is held while formatting and released in finally even if append throws.
         super.group.getLock();

         try {
            if(this.formatter == null) {
               this.formatter = new WeightedChar(super.group, 1073807362, '.');
            }

            super.group.append(value, this.buffer, this.formatter);
         } finally {
            super.group.releaseLock();
         }

         if(!this.numericFields[this.column]) {
            this.groupValues[this.column] = this.buffer.toString();
         } else {
            this.rawValues[this.column] = this.buffer.toString();
         }
      }

      if(this.numericFields[this.column]) {
         this.buffer.clear();
         this.buffer.appendEncodedDouble(value);
         this.groupValues[this.column] = this.buffer.toString();
      }

   }

   protected void writeBoolean(boolean value) throws F1Exception {
      String text = "false";
      if(value) {
         text = "true";
      }

      this.writeCell(text);
   }

   protected void writeCellText(String text) throws F1Exception {
      this.writeCell(text);
   }

   protected void writeCell(String text) throws F1Exception {
      // Null becomes an empty string and, with trimValues on, " a " becomes "a".
      this.groupValues[this.column] = text != null?(this.trimValues?text.trim():text):"";
   }

   protected void endCell() throws F1Exception {
      ++this.column;
   }

   protected void openGroup(int group, String value) throws F1Exception {
      ++this.openGroups;
      // Bumps this level's counter and zeroes all deeper ones so their numbering restarts; counts
      // 2 and 3 become 3 and 0 when level 0 opens.
      ++this.groupCounts[group];

      for(int inner = group + 1; inner < this.groupCounts.length; ++inner) {
         this.groupCounts[inner] = 0;
      }

   }

   protected void closeGroup() throws F1Exception {
      --this.openGroups;
      this.getWriter().endElement();
   }

   protected void writeField(int field) throws F1Exception {
   }

   protected int fieldGroup(int field) {
      // A result of -1 puts the field in the row element; any other value attaches it to that
      // group level.
      return this.metaData.getFieldGroup(field);
   }

   protected XmlWriter getWriter() throws F1Exception {
      if(this.writer == null) {
         // The writer is assigned before beginOutput, so beginOutput's own getWriter call gets it
         // back instead of recursing.
         this.output = new NamespaceWriter();
         this.writer = new XmlTextWriter(this.output, this.indent);
         this.beginOutput();
      }

      return this.writer;
   }

   private void finishBuffer() {
      this.writer = null;
      this.result = this.output.toCharArray();
      this.output = null;
   }

}
