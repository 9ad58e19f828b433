package com.f1j.ss.report;

import com.f1j.data.query.QueryValue2;
import com.f1j.spreadsheet.ParsableObject;
import com.f1j.spreadsheet.UnparsableToken;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.IndexObj;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightedString;

import java.util.ArrayList;

/**
 * The query fields a report's formulas can name. Each field is a formula token that holds the
 * value of the field in the row being written.
 */
public class FieldSet {
   private final Group group;
   private final String qualifier;
   private final ArrayList bindings = new ArrayList();

   /**
    * qualifier is the report's name; a field is named by itself or as qualifier.field.
    */
   public FieldSet(Group group, String qualifier) {
      this.group = group;
      this.qualifier = qualifier;
   }

   public Group getContext() {
      return group;
   }

   public int getFieldCount() {
      return bindings.size();
   }

   public FieldBinding getBinding(int index) {
      return (FieldBinding) bindings.get(index);
   }

   /**
    * The binding of the field, made when the field is new.
    */
   public FieldBinding addField(String fieldName) {
      FieldBinding binding = findField(fieldName);
      if (binding == null) {
         binding = new FieldBinding(fieldName);
         bindings.add(binding);
      }
      return binding;
   }

   public FieldBinding findField(String fieldName) {
      for (int i = 0, n = bindings.size(); i < n; ++i) {
         FieldBinding binding = (FieldBinding) bindings.get(i);
         if (binding.getFieldName().equalsIgnoreCase(fieldName)) {
            return binding;
         }
      }
      return null;
   }

   public void clear() {
      bindings.clear();
   }

   /**
    * A field as a formula token: it is written back as its name, and holds the field's value of
    * the current row.
    */
   public class FieldBinding extends IndexObj implements UnparsableToken {
      private final String fieldName;
      private final WeightedString name;
      private final WeightedString alternateName;
      private QueryValue2 value;

      FieldBinding(String fieldName) {
         this.fieldName = fieldName;
         this.name = new WeightedString(group, fieldName);
         this.alternateName = new WeightedString(group, qualifier + "." + fieldName);
      }

      public String getFieldName() {
         return fieldName;
      }

      public WeightedString getName() {
         return name;
      }

      public WeightedString getAlternateName() {
         return alternateName;
      }

      public boolean matches(WeightedString selector) {
         return name.sameAs(selector) || alternateName.sameAs(selector);
      }

      /**
       * The value of the field in the current row; null between rows.
       */
      public void setValue(QueryValue2 value) throws F1Exception {
         this.value = value;
      }

      public QueryValue2 getValue() {
         return value;
      }

      public void unparse(TextBuffer buffer) {
         buffer.appendAllBytes(name);
      }

      public WeightedString getUnparsedToken() {
         return name;
      }

      public UnparsableToken getInner() {
         return this;
      }

      /**
       * A field is no cell reference.
       */
      public ParsableObject getReference() {
         return null;
      }
   }
}
