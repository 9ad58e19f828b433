/*
 * Asks for the browser executable and stores it as the browser path in the options; wasAccepted
 * tells the caller whether set actually stored it.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.ReportException;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class HelpFileDialog extends DesignerFormDialog {
  private JTextField fileField;
  
  private boolean accepted = false;
  
  public HelpFileDialog(Designer designer) {
    super(designer, true, 1073741946);
  }
  
  protected void initLayout() {
    super.initLayout();
    this.fileField = getTextField(1073872905);
    // Reset on each layout so that an earlier acceptance does not carry over.
    this.accepted = false;
  }
  
  public boolean wasAccepted() {
    return this.accepted;
  }
  
  protected JComponent getFocusControl() {
    return this.fileField;
  }
  
  public void set() throws Throwable {
    ReportException reporter = getContext();
    try {
      // Registering the field first makes a failure in setBrowserPath report against it.
      reporter.setSource(this.fileField, Resources.class, 1073742168);
      Designer.getOptions().setBrowserPath(this.fileField.getText());
    } catch (Throwable t) {
      throw reporter;
    } 
    // Reached only when the path was stored without an exception.
    this.accepted = true;
  }
}
