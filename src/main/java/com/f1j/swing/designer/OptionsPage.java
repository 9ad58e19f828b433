/*
 * Base for the option tabs: it binds a resource id range through ListenerScope, keeps the owning
 * DesignerDialog, and gives save a no-op default.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.ListenerScope;
import com.f1j.swing.tools.ToolHost;

public abstract class OptionsPage extends ListenerScope {
  /**
   * Set from getDialog once the superclass constructor has run; getDesigner goes through it, so it
   * yields null after the dialog's window has closed.
   */
  private final DesignerDialog dialog = (DesignerDialog)getDialog();
  
  public OptionsPage(ToolHost host) {
    super(host, (Resources.lockAndGetResources(host.getGroup())));
  }
  
  public OptionsPage(DesignerDialog designerDialog, int startResId, int endResId) {
    this(designerDialog);
    setResourceRange(startResId, endResId);
  }
  
  public OptionsPage(DesignerDialog dialog, int resId) {
    this(dialog, resId, resId);
  }
  
  protected Designer getDesigner() {
    return this.dialog.syncSelection();
  }
  
  public void save() throws Throwable {}
  
  protected void onShow() {
    super.onShow();
  }
}
