/*
 * Base for the designer's dialogs: each is titled from a resource string and holds the designer
 * until its window closes, with the apply button hidden.
 */
package com.f1j.swing.designer;

import com.f1j.mvc.SheetChartRef;
import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.TabbedDialog;
import com.quavivan.util.F1Exception;

import java.awt.event.WindowEvent;

public abstract class DesignerDialog extends TabbedDialog {
  private Designer designer;
  
  public DesignerDialog(Designer designer, boolean isModal, int resId) {
    super(designer.owner, null, designer.getGroup(), isModal, (Resources.lockAndGetResources(designer.getGroup())).getString(resId));
    this.designer = designer;
    // Ends any edit in progress before the dialog opens.
    designer.endEdit();
    setApplyVisible(false);
  }
  
  protected Designer syncSelection() {
    return this.designer;
  }
  
  public void windowClosed(WindowEvent e) {
    super.windowClosed(e);
    // Dropping the reference makes syncSelection, and with it every page's getDesigner, return
    // null from then on.
    this.designer = null;
  }
  
  protected SheetChartRef createModel() throws F1Exception {
    return null;
  }
}
