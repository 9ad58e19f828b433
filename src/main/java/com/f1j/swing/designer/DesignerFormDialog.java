package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.Dialog;

/**
 * Base for the designer's single-form dialogs: the template comes from the designer resources,
 * and an edit in progress is ended before the dialog opens.
 */
public abstract class DesignerFormDialog extends Dialog {
  private Designer designer;

  public DesignerFormDialog(Designer designer, boolean isModal, int resId) {
    // The parent is the designer frame; the form comes from the designer resources by resId.
    super(designer.owner, null, designer.getGroup(), Resources.lockAndGetResources(designer.getGroup()), isModal, resId, 0);
    this.designer = designer;
    // The pending cell entry is ended first, so the dialog sees the sheet's current values.
    designer.endEdit();
  }

  protected Designer getDesigner() {
    return this.designer;
  }
}
