package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ListenerScope;
import com.f1j.swing.tools.ToolHost;

public class DialogPage extends ListenerScope {
   private String title = null;
   private final ReportDialogBase dialog;
   private int titleResId = -1;

   public DialogPage(ToolHost host, int pageId) {
      this(host, pageId, -1);
   }

   /**
    * A titleResId of -1 means no resource title; a title set directly takes priority over it.
    */
   public DialogPage(ToolHost host, int pageId, int titleResId) {
      super(host, Resources.lockAndGetResources(host.getGroup()), pageId, pageId);
      // The owner dialog must be a ReportDialogBase, or this cast throws.
      this.dialog = (ReportDialogBase)this.getDialog();
      this.titleResId = titleResId;
   }

   protected ReportDialogBase getDialogBase() {
      return this.dialog;
   }

   protected void initControls() {
      super.initControls();
      if (this.title != null) {
         this.setTitle(this.title);
      } else if (this.titleResId != -1) {
         this.setTitle(this.getResourceString(this.titleResId));
      }

   }

   public void loadData() throws Throwable {
   }

   public void saveData() throws Throwable {
   }

   protected JBook getBook() {
      return this.dialog.getBook();
   }

   protected ReportDialogBase getParentDialog() {
      return this.dialog;
   }

   /** The dialog fills the page through load: the page's data is loaded. */
   public void load() throws Throwable {
      this.loadData();
   }

   /** The dialog applies the page through save: the page's data is saved. */
   public void save() throws Throwable {
      this.saveData();
   }

   protected void showError(Throwable error) {
      this.dialog.showError(error);
   }

   // Requests: a page may ask, before it goes on, that it be checked (it may be left) and applied
   // (its data saved) now; runRequests carries out what was asked.
   private boolean validateRequested;
   private boolean applyRequested;
   private boolean validated;
   private boolean applied;

   public void setModified(boolean modified) {
      super.setModified(modified);
      if (modified) {
         this.validated = false;
         this.applied = false;
      }
   }

   protected boolean isValidated() {
      return this.validated;
   }

   protected boolean isApplied() {
      return this.applied;
   }

   protected void setValidateRequested(boolean requested) {
      this.validateRequested = requested;
   }

   protected void setApplyRequested(boolean requested) {
      this.applyRequested = requested;
   }

   /** Carries out the requests; false when the page may not be left or could not be applied. */
   protected boolean runRequests() {
      if (this.validateRequested) {
         if (!this.canDeactivate()) {
            return false;
         }
         this.validated = true;
      }
      if (this.applyRequested) {
         try {
            this.applyPage();
         } catch (Throwable t) {
            this.showError(t);
            return false;
         }
         this.applied = true;
      }
      return true;
   }

   protected void clearRequests() {
      this.validateRequested = false;
      this.applyRequested = false;
   }

   /** The dialog is about to be applied (OK): the page may check itself first; false keeps it open. */
   protected boolean confirm() {
      return true;
   }
}
