/*
 * Shows the splash and reopen-last options as index-based selections on two controls.
 */
package com.f1j.swing.designer;

import com.f1j.swing.tools.DialogBuilder;

class StartupPage extends OptionsPage {
  StartupPage(DesignerDialog dialog) {
    super(dialog, 1073741965);
  }
  
  public void load() {
    DialogBuilder builder = getBuilder();
    // true maps to index 1 and false to index 0; save reads any index above 0 as true.
    builder.setSelectedIndex(1073872924, Designer.getOptions().isShowSplash() ? 1 : 0);
    builder.setSelectedIndex(1073872927, Designer.getOptions().isReopenLast() ? 1 : 0);
  }
  
  public void save() throws Throwable {
    DialogBuilder builder = getBuilder();
    Designer.getOptions().setShowSplash((builder.getSelectedIndex(1073872924) > 0));
    Designer.getOptions().setReopenLast((builder.getSelectedIndex(1073872927) > 0));
  }
}
