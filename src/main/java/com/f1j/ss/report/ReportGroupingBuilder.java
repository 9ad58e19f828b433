/*
 * Collects a field list and a style choice, then lays a report range out again from them on
 * commit. FieldModelImpl gathers field names in order without duplicates. GroupModelImpl lists the
 * catalog's styles and layouts and records the selection in the catalog. commit hands the fields
 * to a ReportRangeBuilder for the range's book, builds, then applies the selected style if there
 * is one.
 */
package com.f1j.ss.report;

import com.f1j.data.GroupingBuilder;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.wizard.Style;
import com.f1j.data.wizard.StyleLayoutCatalog;
import com.f1j.data.wizard.WizardLayout;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;

import java.util.ArrayList;

/**
 * Lays a report range out again over its grouping: the fields chosen, in the style chosen.
 */
public class ReportGroupingBuilder implements GroupingBuilder {
   private final ReportRange range;
   private final StyleLayoutCatalog catalog;
   private final FieldModelImpl fieldModel = new FieldModelImpl();
   private final GroupModelImpl groupModel = new GroupModelImpl();

   public ReportGroupingBuilder(Group group, ReportRange range) {
      this.range = range;
      this.catalog = new StyleLayoutCatalog(null, group);
   }

   public FieldModel getFieldModel() {
      return fieldModel;
   }

   public GroupModel getGroupModel() {
      return groupModel;
   }

   public void commit() throws F1Exception {
      ReportRangeBuilder builder = new ReportRangeBuilder((BookImpl) range.getSheet().getBook(), range);
      // An empty field list is passed as null rather than as a zero-length array.
      builder.setFields(fieldModel.fields.isEmpty() ? null
            : (String[]) fieldModel.fields.toArray(new String[fieldModel.fields.size()]));
      builder.build();
      // Styling runs only after build, and is skipped when no style is selected in the catalog.
      Style style = catalog.getSelectedStyle();
      if (style != null) {
         builder.applyStyle(style);
      }
   }

   private static class FieldModelImpl implements FieldModel {
      QueryMetaData metaData;
      String[] valueFormats;
      final ArrayList fields = new ArrayList();

      public void setFields(QueryMetaData metaData, String[] valueFormats) {
         this.metaData = metaData;
         this.valueFormats = valueFormats;
         // New metadata drops the fields added before, so setFields must come before the addField
         // calls.
         fields.clear();
      }

      public void addField(String field) {
         // Duplicate names are ignored, so each field appears once, in the order it was first
         // added.
         if (!fields.contains(field)) {
            fields.add(field);
         }
      }
   }

   private class GroupModelImpl implements GroupModel {
      public Style[] getStyles() {
         String[] names = catalog.getStyleNames();
         Style[] styles = new Style[names.length];
         for (int i = 0; i < names.length; ++i) {
            // Each name is resolved through the catalog, so the array keeps the order of
            // getStyleNames.
            styles[i] = catalog.findStyle(names[i]);
         }
         return styles;
      }

      public void selectStyle(Style style) {
         catalog.setSelectedStyle(style.getName());
      }

      public WizardLayout[] getLayouts() {
         String[] names = catalog.getLayoutNames();
         WizardLayout[] layouts = new WizardLayout[names.length];
         for (int i = 0; i < names.length; ++i) {
            layouts[i] = catalog.findLayout(names[i]);
         }
         return layouts;
      }

      public void selectLayout(WizardLayout layout) {
         catalog.setSelectedLayout(layout.getName());
      }
   }
}
