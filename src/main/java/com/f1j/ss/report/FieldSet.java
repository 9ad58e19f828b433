package com.f1j.ss.report;

import com.f1j.data.query.QueryValue2;
import com.f1j.spreadsheet.FieldSource;
import com.f1j.spreadsheet.ParsableObject;
import com.f1j.spreadsheet.UnparsableToken;
import com.quavivan.util.CellValue;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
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
   /**
    * Holds FieldBinding entries in the order they were added; lookup returns the first match in
    * this order.
    */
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
      // Names match without regard to case, so "Region" and "REGION" share one binding, which
      // keeps the spelling first added.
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
    * The fields as the names formulas in the report's bands use ("[Region]"): each name stands
    * for its binding, whose value is the field's value in the row being written.
    */
   public class Source extends FieldSource {
      public UnparsableToken lookup(WeightedString key) {
         for (int i = 0, n = bindings.size(); i < n; ++i) {
            FieldBinding binding = (FieldBinding) bindings.get(i);
            if (binding.matches(key)) {
               return binding;
            }
         }
         return null;
      }

      /**
       * Returns null for a token that is no binding, for a binding that holds no row value, and
       * for a null field value.
       */
      public CellValue getValue(UnparsableToken token) {
         QueryValue2 value = token instanceof FieldBinding ? ((FieldBinding) token).getValue() : null;
         if (value == null || value.isNull()) {
            return null;
         }
         if (value.isBoolean()) {
            // A boolean becomes 1 or 0 by whether its number is nonzero.
            return new CellValue((byte) 3, value.getDouble() != 0 ? 1 : 0);
         }
         if (value.isNumeric() || value.isDate()) {
            // Dates are read as numbers through the group, as numeric values are.
            return new CellValue((byte) 1, value.getDoubleValue(group));
         }
         // Every other value becomes text.
         return new CellValue((byte) 2, new TextBuffer(value.getString()));
      }

      /**
       * Sources are one only for the same fields, so each report keeps its own.
       */
      public int compare(Copyable other, CopyInfo info) {
         // Any other kind of Source, or a Source of another FieldSet, compares as different (1).
         return other instanceof Source && ((Source) other).owner() == FieldSet.this ? 0 : 1;
      }

      /**
       * Lets compare reach the outer FieldSet of another Source; FieldSet.this alone names only
       * this instance's own.
       */
      private FieldSet owner() {
         return FieldSet.this;
      }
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
         // Both names are made once, so the field is found as "Region" and as "<qualifier>.Region"
         // with the qualifier given at construction.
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
         // Always written back in the plain form, even when the formula named the field with the
         // qualifier.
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
