/*
 * Report dialog that registers an EdtTask with the ProfileManager while it is shown and
 * unregisters it on dispose; getProfile reads the current server profile and, after showing any
 * error, falls back to the default one.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.deploy.profile.ServerProfileList;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.EdtTask;

import java.awt.Component;

public class ReportDialog extends Dialog {
   protected ReportDialog(Component component, JBook book, int titleId) {
      super(component, book, titleId);
   }

   protected ReportDialog(Component component, JBook book, int titleId, int pageId) {
      super(component, book, titleId, pageId);
   }

   public void show() {
      // Registration happens before super.show, so it is already in place when the dialog appears.
      ProfileManager.register(new EdtTask(this, getJBook().getAdapter(), getResourceString(1073742046), getResourceString(1073742047)));
      super.show();
   }

   public void dispose() {
      ProfileManager.unregister();
      super.dispose();
   }

   protected ServerProfileList getProfile() {
      try {
         return ProfileManager.getCurrentProfile();
      } catch (Throwable ex) {
         this.showError(ex);
         return ProfileManager.getDefaultProfile();
      }
   }
}
