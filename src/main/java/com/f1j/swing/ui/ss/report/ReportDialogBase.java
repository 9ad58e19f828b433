/*
 * Base for the report tabbed dialogs: it ties a dialog to a JBook, takes its strings from the book
 * group's resources, and tells the book's adapter a child is active when built and whenever the
 * window is reactivated. It remembers the last chosen tab and file directory, and offers static
 * helpers that read text fields and combo boxes, where disabled controls give null, and shape
 * string arrays. Showing runs populate and then the initDialog hook; applying asks every
 * DialogPage to confirm before the base applies; closing a canceled dialog calls the
 * releaseResources hook.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.mvc.SheetChartRef;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogBuilder;
import com.f1j.swing.tools.FileFilter;
import com.f1j.swing.tools.ListenerScope;
import com.f1j.swing.tools.TabbedDialog;
import com.f1j.swing.tools.ToolsFileChooser;
import com.quavivan.util.F1Exception;
import com.quavivan.util.StringHelpers;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

class ReportDialogBase extends TabbedDialog {
   private JBook book;
   private int index = 0;
   private Resources resources;
   private String lastDirectory = null;
   private ToolsFileChooser fileChooser;

   ReportDialogBase(JBook book, int titleId, int pageId) {
      // The book also serves as the owner component.
      this(book, book, titleId, pageId);
   }

   ReportDialogBase(Component component, JBook book, int titleId) {
      super(component, book.getAdapter(), true, Resources.lockAndGetResources(book.getBook().getGroup()).getString(titleId));
      this.resources = Resources.lockAndGetResources(book.getBook().getGroup());
      this.book = book;
      // syncSelection runs last because it skips its call while book is still null.
      this.syncSelection();
   }

   ReportDialogBase(Component component, JBook book, int titleId, int pageId) {
      super(component, book.getAdapter(), book.getBook().getGroup(), true, Resources.lockAndGetResources(book.getBook().getGroup()), titleId, pageId, pageId);
      this.resources = Resources.lockAndGetResources(book.getBook().getGroup());
      this.book = book;
      this.syncSelection();
   }

   private void syncSelection() {
      if (this.book != null) {
         this.getLock();

         try {
            this.book.getAdapter().childIsActive();
         } finally {
            this.releaseLock();
         }
      }

   }

   public void windowActivated(WindowEvent event) {
      this.syncSelection();
   }

   public String getResourceString(int id) {
      return this.resources.getString(id);
   }

   JBook getBook() {
      return this.book;
   }

   protected SheetChartRef createModel() throws F1Exception {
      return null;
   }

   /**
    * Returns the last tab chosen in this dialog, 0 until onTabSelected records another.
    */
   protected int getInitialIndex() {
      return this.index;
   }

   protected void onTabSelected(int index) {
      this.index = index;
   }

   static final String getFieldText(JTextField field) {
      // A disabled field counts as no value.
      return field.isEnabled() ? StringHelpers.toNullIfPossible(field.getText(), true) : null;
   }

   private static String toStringOrNull(Object value) {
      if (value == null) {
         return null;
      } else {
         return value instanceof String ? (String)value : value.toString();
      }
   }

   /**
    * Editable boxes prefer the typed text and fall back to the selected item, copying it into the
    * editor; an IllegalStateException from that copy is ignored and the text is still used. With
    * an empty editor and "East" selected, the result comes from "East" and the editor now shows
    * it.
    */
   static String getComboText(JComboBox box) {
      String result = null;
      if (box.isEnabled()) {
         String text;
         if (box.isEditable()) {
            text = toStringOrNull(box.getEditor().getItem());
            if (StringHelpers.isNullOrEmpty(text)) {
               text = toStringOrNull(box.getSelectedItem());
               if (!StringHelpers.isNullOrEmpty(text)) {
                  try {
                     box.getEditor().setItem(text);
                  } catch (IllegalStateException ex) {
                  }
               }
            }
         } else {
            text = toStringOrNull(box.getSelectedItem());
         }

         boolean trim = true;
         // Trimming is on unless the box is a ComboEditor that turns it off.
         if (box instanceof ComboEditor) {
            trim = ((ComboEditor)box).isTrimming();
         }

         result = StringHelpers.toNullIfPossible(text, trim);
      }

      return result;
   }

   protected String getLastDirectory() {
      return this.lastDirectory;
   }

   public void setLastDirectory(String directory) {
      // Stores a copy of the string; a null directory throws NullPointerException.
      this.lastDirectory = new String(directory);
   }

   protected String chooseFile(String path, FileFilter[] filters, int filterIndex) {
      // The chooser is built once and filters are added only then, so filters passed on later
      // calls are not added; filterIndex must lie within the array.
      if (this.fileChooser == null) {
         this.fileChooser = new ToolsFileChooser(this.getToolsResources().m_lcidUI, null, false);

         for(int i = 0; i < filters.length; ++i) {
            this.fileChooser.addFilter(filters[i]);
         }
      }

      this.fileChooser.selectFilter(filters[filterIndex].getFilter());
      // A non-empty path sets the starting folder, otherwise the last directory does when one is
      // known; path must not be null.
      if (path.length() > 0) {
         File file = new File(path);
         this.fileChooser.setCurrentDirectory(file);
         this.fileChooser.setSelectedFile(null);
      } else if (this.lastDirectory != null) {
         File file = new File(this.lastDirectory);
         this.fileChooser.setCurrentDirectory(file);
         this.fileChooser.setSelectedFile(null);
      }

      this.fileChooser.rescanCurrentDirectory();
      // Only a result of 0 replaces path with the chosen file's path; any other result returns the
      // given path unchanged.
      if (this.fileChooser.showOpenDialog(this) == 0) {
         this.fileChooser.cancelSelection();
         path = this.fileChooser.getSelectedFile().getPath();
      }

      return path;
   }

   static FileFilter newFileFilter(String description, String extension, short type) {
      return new FileFilter(description, extension, type);
   }

   // inserts an empty entry at the given position while there is room and that entry is not blank
   static String[] padArray(String[] values, int maxLength, int position) {
      // Grows by one only while shorter than maxLength and the entry at position is not blank;
      // position must be a valid index. Example: [a, b] with maxLength 3 and position 0 gives ["",
      // a, b].
      if (values.length < maxLength && values[position].trim().length() > 0) {
         String[] padded = new String[values.length + 1];
         int source = 0;

         for(int i = 0; i < padded.length; ++i) {
            padded[i] = i == position ? "" : values[source++];
         }

         return padded;
      } else {
         return values;
      }
   }

   static String[] splitToLength(String text, int length) {
      String[] parts = DialogBuilder.splitList(text);
      // A length of 0 or less, or an exact match, returns the split as is; otherwise it is cut or
      // padded with empty strings, so two parts with length 4 give [p0, p1, "", ""].
      if (length > 0 && parts.length != length) {
         String[] result = new String[length];

         for(int i = parts.length; i < length; ++i) {
            result[i] = "";
         }

         int count = Math.min(length, parts.length);

         for(int i = 0; i < count; ++i) {
            result[i] = parts[i];
         }

         return result;
      } else {
         return parts;
      }
   }

   private String helpId;

   /** The help topic of the dialog, given by whoever opens it. */
   void setHelpId(String helpId) {
      this.helpId = helpId;
   }

   String getHelpId() {
      return this.helpId;
   }

   protected ListenerScope getPage(int index) {
      return super.getPage(index);
   }

   /** Shows the page of the index. */
   void selectPage(int index) {
      this.selectPage(this.getPage(index));
   }

   /** Makes the page's tab available. */
   void showPage(ListenerScope page) {
      this.setPageEnabled(page, true);
   }

   /** Applies the changed pages now; false when one of them failed. */
   boolean applyChanges() {
      return this.apply();
   }

   JComponent getApplyControl() {
      return this.getApplyButton();
   }

   /** The pages are laid out and the dialog is about to show: it is prepared first. */
   public void populate() {
      // initDialog runs after the base populate, so overrides can reach the laid-out pages.
      super.populate();
      this.initDialog();
   }

   /** Prepares the pages before the dialog shows; dialogs with pages to prepare override it. */
   protected void initDialog() {
   }

   /** A canceled dialog lets go of what it made for itself. */
   public void windowClosed(WindowEvent event) {
      // Resources are released only on cancel, and before the base close handling runs.
      if (this.wasCanceled()) {
         this.releaseResources();
      }
      super.windowClosed(event);
   }

   /** Dialogs that made something for themselves (a new source) drop it here. */
   protected void releaseResources() {
   }

   /** The pages confirm first (a page may refuse); then the changed pages are applied. */
   protected boolean apply() {
      // Every DialogPage is asked first; the first to refuse is selected and nothing is applied.
      // Pages of other types are not asked.
      for (int i = 0; i < this.getPageCount(); i++) {
         ListenerScope page = this.getPage(i);
         if (page instanceof DialogPage && !((DialogPage)page).confirm()) {
            this.selectPage(page);
            return false;
         }
      }
      return super.apply();
   }
}
