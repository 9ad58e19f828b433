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
      this.dialog = (ReportDialogBase)this.getOwnerDialog();
      this.titleResId = titleResId;
   }

   protected ReportDialogBase getDialogBase() {
      return this.dialog;
   }

   protected void createControls() {
      super.createControls();
      if (this.title != null) {
         this.setTitle(this.title);
      } else if (this.titleResId != -1) {
         this.setTitle(this.getString(this.titleResId));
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
}
