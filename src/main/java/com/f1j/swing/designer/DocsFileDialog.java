/*
 * Asks for the help documents folder and stores it as the help path in the options; wasAccepted
 * tells the caller whether set actually stored it.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.ReportException;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class DocsFileDialog extends DesignerFormDialog {
  private JTextField docsField;
  
  private boolean accepted = false;
  
  public DocsFileDialog(Designer designer) {
    super(designer, true, 1073741947);
  }
  
  protected void initLayout() {
    super.initLayout();
    this.docsField = getTextField(1073872909);
    // Reset on each layout so that an earlier acceptance does not carry over.
    this.accepted = false;
  }
  
  public boolean wasAccepted() {
    return this.accepted;
  }
  
  protected JComponent getFocusControl() {
    return this.docsField;
  }
  
  public void set() throws Throwable {
    ReportException reporter = getContext();
    try {
      // Registering the field and message first makes a failure in setHelpPath report against this
      // field.
      reporter.setSource(this.docsField, Resources.class, 1073742169);
      Designer.getOptions().setHelpPath(this.docsField.getText());
    } catch (Throwable t) {
      throw reporter;
    } 
    // Reached only when the path was stored without an exception.
    this.accepted = true;
  }
}
