package com.f1j.swing.ui.ss.report;

import com.f1j.deploy.profile.ServerProfileList;
import com.f1j.swing.tools.EdtTask;
import com.quavivan.util.F1Exception;

/**
 * The report server profiles of the report dialogs, and the wait task of the dialog shown: a
 * dialog that talks to the server registers its task while it is shown, so that a long server
 * call shows its progress over that dialog.
 */
final class ProfileManager
{
   /**
    * One list shared by every dialog. All access goes through the synchronized methods, which lock
    * on the class.
    */
   private static final ServerProfileList profiles = new ServerProfileList();
   private static EdtTask task;

   private ProfileManager() {
   }

   static synchronized void register(EdtTask waitTask) {
      // Only one task is held: registering replaces any earlier one, and unregister clears
      // whatever is registered, whichever dialog registered it.
      task = waitTask;
   }

   static synchronized void unregister() {
      task = null;
   }

   /** The wait task of the dialog shown; null when none is. */
   static synchronized EdtTask getTask() {
      return task;
   }

   /**
    * The profiles with the one the data pipe settings name made current; an error when that
    * profile is not known.
    */
   static synchronized ServerProfileList getCurrentProfile() throws F1Exception {
      String name = DataManagerDlg.getSettings().getCurrentProfile();
      // A null or empty name skips the check and is passed to setCurrent as it is.
      if (name != null && name.length() > 0 && profiles.getProfile(name) == null) {
         throw new F1Exception((short) 2, name);
      }
      // This changes the current profile of the shared list for every caller.
      profiles.setCurrent(name);
      return profiles;
   }

   /** The profiles with none named current: the first is used. */
   static synchronized ServerProfileList getDefaultProfile() {
      profiles.setCurrent(null);
      return profiles;
   }
}
