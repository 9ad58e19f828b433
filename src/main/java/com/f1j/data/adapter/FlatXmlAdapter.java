/*
 * Writes each query row as one flat row element, with a child element per field named after the
 * field and no group elements.
 */
package com.f1j.data.adapter;

import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.f1j.xml.XmlWriter;

public class FlatXmlAdapter extends XmlQueryAdapter {
   public FlatXmlAdapter(Group group) {
      super(group);
      // Set after super so grouped and typedValues stay false, since the overriding setters ignore
      // calls; numbers are then stored as formatted text and every field lands inside the row.
      this.grouped = false;
      this.typedValues = false;
   }

   public void setTypedValues(boolean typedValues) {
   }

   public void setGrouped(boolean grouped) {
   }

   protected void writeField(int field) throws F1Exception {
      XmlWriter out = this.getWriter();
      out.startElement(this.metaData.getFieldName(field));
      String type = XmlQueryAdapter.typeName(this.metaData.getFieldType(field));
      if(!type.equals("text")) {
         if(type.equals("double")) {
            out.attribute("type", "number");
         } else {
            out.attribute("type", type);
         }
      }

      out.text(this.groupValues[field]);
      out.endElement();
   }

   protected int fieldGroup(int field) {
      return -1;
   }
}
