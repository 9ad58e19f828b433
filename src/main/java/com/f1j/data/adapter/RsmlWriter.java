/*
 * Writes RSML XML through the inherited XmlWriter, with each adapter hook opening or closing
 * elements. beginOutput opens the root, initInput opens metadata, and initOutput describes grouped
 * and ungrouped fields. initFieldStorage opens data, openGroup opens one group per level, and
 * writeField emits each field. initLayout and endMetaData only call endElement, closing whatever
 * element is open at that moment. Correct nesting therefore depends on the order in which the
 * inherited adapter invokes these hooks.
 */
package com.f1j.data.adapter;

import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.f1j.xml.XmlWriter;

/**
 * Writes query rows as an RSML document.
 */
public class RsmlWriter extends XmlQueryAdapter {
  public RsmlWriter(Group group) {
    super(group);
  }

  @Override
  public void beginOutput() throws F1Exception {
    XmlWriter out = getWriter();
    out.startDocument();
    out.startElement("rsml");
    out.attribute("version", "10.0.0");
  }

  @Override
  public void initInput() throws F1Exception {
    XmlWriter out = getWriter();
    out.startElement("metadata");
  }

  @Override
  public void initOutput() throws F1Exception {
    XmlWriter out = getWriter();
    // Groups are opened without being closed, so they nest. With two groups the shape is
    // group(g0)/group(g1)/row, and the loop at the end closes the two groups after the row.
    int groupCount = metaData.getGroupCount();
    int fieldCount = metaData.getFieldCount();
    if (groupCount > 0) {
      for (int i=0; i<groupCount; i++) {
        out.startElement("group");
        out.attribute("name", metaData.getGroupName(i));
        out.attribute("field", metaData.getFieldName(metaData.getGroupIndex(i)));
        for (int f=0; f<fieldCount; f++) {
          // A field is listed under group i only when fieldGroup(f) equals i, while fields whose
          // group is -1 go into the row element below.
          if (fieldGroup(f) == i) {
            out.startElement("field");
            out.attribute("name", metaData.getFieldName(f));
            out.attribute("type", typeName(metaData.getFieldType(f)));
            out.endElement();
          }
        }
      }
    }
    out.startElement("row");
    for (int i=0; i<fieldCount; i++) { 
      if (fieldGroup(i)==-1) {
        out.startElement("field");
        out.attribute("name", metaData.getFieldName(i));
        out.attribute("type", typeName(metaData.getFieldType(i)));
        out.endElement();
      }
    }
    out.endElement();
    for (int i=0; i<groupCount; i++) {
      out.endElement();
    }
  }

  @Override
  public void initLayout() throws F1Exception {
    XmlWriter out = getWriter();
    out.endElement();
  }

  @Override
  public void initFieldStorage() throws F1Exception {
    super.initFieldStorage();
    XmlWriter out = getWriter();
    out.startElement("data");
  }

  @Override
  public void endMetaData() throws F1Exception {
    super.endMetaData();
    XmlWriter out = getWriter();
    out.endElement();
  }

  @Override
  protected void writeField(int i) throws F1Exception {
    XmlWriter out = getWriter();
    out.startElement("field");
    // The value attribute is written only for numeric fields when raw values are retained and a
    // group value exists. A missing raw value is written as the text of Double.NaN.
    if (numericFields[i] && retainRawValues && groupValues[i] != null) {
      final String value;
      if (rawValues[i] != null) {
        value = rawValues[i];
      } else {
        value = String.valueOf(Double.NaN);
      }
      out.attribute("value", value);
    }
    out.text(groupValues[i]);
    out.endElement();
  }

  @Override
  protected void openGroup(int level, String groupText) throws F1Exception {
    super.openGroup(level, groupText);
    XmlWriter out = getWriter();
    out.startElement("group");
  }
}
