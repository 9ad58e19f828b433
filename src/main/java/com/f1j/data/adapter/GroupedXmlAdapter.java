/*
 * Writes query rows as nested group elements wrapping row elements. Each group carries a name,
 * table, value and level path of counters, and each field becomes a generic field element with
 * name attributes. XmlQueryAdapter drives the calls, and this class only chooses the markup.
 */
package com.f1j.data.adapter;

import com.f1j.data.jdbc.QualifiedName;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.f1j.xml.XmlWriter;

public class GroupedXmlAdapter extends XmlQueryAdapter {
   /**
    * When true, field elements use the full field name and leave out the table attribute.
    */
   private final boolean rawNames;

   public GroupedXmlAdapter(Group group, boolean rawNames) {
      super(group);
      this.typedValues = false;
      this.rawNames = rawNames;
   }

   public void setTypedValues(boolean typedValues) {
   }

   protected void writeField(int field) throws F1Exception {
      XmlWriter out = this.getWriter();
      String fieldName = this.metaData.getFieldName(field);
      String table = QualifiedName.parseSchema(fieldName, null, null);
      String name = this.rawNames?fieldName:QualifiedName.parseName(fieldName, null, null);
      out.startElement("field");
      if(this.labelsEnabled && this.metaData.getFieldName(field) != null) {
         out.attribute("label", name);
      }

      out.attribute("name", name);
      if(table != null && !this.rawNames) {
         out.attribute("table", table);
      }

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

   protected void openGroup(int group, String value) throws F1Exception {
      XmlWriter out = this.getWriter();
      super.openGroup(group, value);
      out.startElement("group");
      String table = QualifiedName.parseSchema(this.metaData.getFieldName(this.metaData.getGroupIndex(group)), null, null);
      String name = QualifiedName.parseName(this.metaData.getFieldName(this.metaData.getGroupIndex(group)), null, null);
      if(this.labelsEnabled && name != null) {
         out.attribute("label", name);
      }

      StringBuffer level = new StringBuffer();

      // Builds the level from the counters of this group and all outer ones after super.openGroup
      // has bumped them; with counts 2 and 3 before opening group 1 the result is "_2_4".
      for(int outer = 0; outer <= group; ++outer) {
         level.append('_');
         level.append(String.valueOf(this.groupCounts[outer]));
      }

      out.attribute("level", level.toString());
      out.attribute("name", name);
      if(table != null) {
         out.attribute("table", table);
      }

      // The group element stays open here, and closeGroup ends it when the group's value changes
      // or the metadata ends.
      out.attribute("value", value);
   }

   protected int fieldGroup(int field) {
      return -1;
   }
}
