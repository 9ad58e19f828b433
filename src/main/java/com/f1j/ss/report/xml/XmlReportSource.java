package com.f1j.ss.report.xml;

import com.f1j.data.query.QueryValue2;
import com.f1j.ss.report.FieldSet;

import java.util.HashMap;
import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the rows of a running report as XML: a report element holding an element per group
 * and per detail row, named after the band, each with the fields of the row it starts at.
 * The row sets of the bands write into it.
 */
public class XmlReportSource {
   private final Document document;
   private final FieldSet fields;
   private final Element root;
   private final HashMap rowSets = new HashMap();
   private final Stack open = new Stack();

   public XmlReportSource(Document document, FieldSet fields, String name) {
      this.document = document;
      this.fields = fields;
      // A DOM document takes only one root element, so each document serves one source.
      this.root = document.createElement("report");
      root.setAttribute("name", name);
      document.appendChild(root);
   }

   public Document getDocument() {
      return document;
   }

   /**
    * The row set of the band of the name, made on first use.
    */
   public XmlRowSet getRowSet(String name) {
      XmlRowSet rowSet = (XmlRowSet) rowSets.get(name);
      if (rowSet == null) {
         rowSet = new XmlRowSet(this, name);
         rowSets.put(name, rowSet);
      }
      return rowSet;
   }

   /**
    * Adds an element of the name holding the current field values under the innermost open
    * element, and opens it. When the innermost open element has the same name (the row before,
    * not closed) it is closed first; an enclosing element of the same name (a report level
    * named like its detail rows) stays open.
    */
   void openRow(String name) {
      // Only the innermost element is checked, so a same-named element further out stays open.
      if (!open.isEmpty() && ((Element) open.peek()).getNodeName().equals(name)) {
         open.pop();
      }
      Element row = document.createElement(name);
      for (int i = 0, n = fields.getFieldCount(); i < n; ++i) {
         FieldSet.FieldBinding binding = fields.getBinding(i);
         Element field = document.createElement("field");
         field.setAttribute("name", binding.getFieldName());
         QueryValue2 value = binding.getValue();
         // A null or SQL-null value leaves the field element with its name attribute and no text.
         if (value != null && !value.isNull()) {
            field.appendChild(document.createTextNode(value.getString()));
         }
         row.appendChild(field);
      }
      current().appendChild(row);
      open.push(row);
   }

   /**
    * Closes the open element of the name and all opened inside it; nothing when none is open.
    */
   void close(String name) {
      // Scans from the innermost element out. When no open element has the name, index ends at -1
      // and nothing is popped.
      int index = open.size();
      while (--index >= 0) {
         if (((Element) open.get(index)).getNodeName().equals(name)) {
            break;
         }
      }
      // With A, B, C open, close("B") finds index 1 and pops C, then B.
      while (index >= 0 && open.size() > index) {
         open.pop();
      }
   }

   private Element current() {
      return open.isEmpty() ? root : (Element) open.peek();
   }
}
