/*
 * Dialog for one of the book's data sources: given none, it creates a new source under the first
 * free numbered name and owns it, otherwise it edits the given source. An owned source has its
 * pages reset, marked dirty and applied when the dialog is prepared, and is deleted from the
 * book's collection if the dialog is canceled.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataSourceCollection;
import com.f1j.data.plugin.DataPlugIn;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.Source;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;
import java.awt.event.WindowEvent;

public class SourceDialog extends ReportDialogBase {
   private Source source;
   private boolean ownsSource;

   public SourceDialog(Component component, JBook book, Source source, int titleId, int sourceType) {
      this(component, book, source, titleId, sourceType, null);
   }

   public SourceDialog(Component component, JBook book, Source source, int titleId, int sourceType, DataPlugIn plugIn) {
      super(component, book, titleId);
      if (source == null) {
         DataSourceCollection sources = this.getBook().getDataSourceCollection();
         String baseName = this.getResourceString(1073741922);
         int number = 1;

         // pick the first numbered name not yet taken
         String name;
         // number starts at 1 and grows until find returns null; if base name plus 1 and plus 2
         // are taken, base name plus 3 is used.
         do {
            name = (new StringBuffer()).append(baseName).append(String.valueOf(number++)).toString();
         } while(sources.find(name) != null);

         try {
            this.source = sources.factory(name, sourceType, plugIn);
         } catch (Exception ex) {
            // Factory failures are rethrown unchecked, since the constructor declares none.
            throw new RuntimeException(ex);
         }

         this.ownsSource = true;
      } else {
         this.source = source;
         this.ownsSource = false;
      }

      this.selectPage(1);
   }

   Source getSource() {
      return this.source;
   }

   boolean isOwnsSource() {
      return this.ownsSource;
   }

   protected void releaseResources() {
      if (this.source != null && this.ownsSource) {
         this.getBook().getDataSourceCollection().delete(this.source);
      }

      this.ownsSource = false;
      this.source = null;
      super.releaseResources();
   }

   protected void initDialog() {
      super.initDialog();
      if (this.ownsSource) {
         for (int i = 0; i < this.getPageCount(); i++) {
            this.getPage(i).resetPage();
            this.getPage(i).setDirty(true);
         }

         this.applyToPages(true);
      }

   }

   static boolean testConnection(JDBC jdbc) throws Exception {
      // Any earlier connection is dropped first so the test opens a new one; a null connection
      // means failure, and exceptions propagate.
      jdbc.releaseConnection();
      if (jdbc.establishConnection() == null) {
         return false;
      } else {
         return true;
      }
   }

   public void windowClosed(WindowEvent event) {
      // Released before super.windowClosed, which on cancel clears source through
      // releaseResources.
      if (this.source != null && this.source instanceof JDBC) {
         ((JDBC)this.source).releaseConnection();
      }

      super.windowClosed(event);
   }
}
