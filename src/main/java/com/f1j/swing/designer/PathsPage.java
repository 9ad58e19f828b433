/*
 * Backs the paths tab, which edits the browser path and the help path that HelpLauncher reads; the
 * field named dataPathField holds the browser path.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.ReportException;

import javax.swing.JTextField;

class PathsPage extends OptionsPage {
  private JTextField dataPathField;
  
  private JTextField helpPathField;
  
  PathsPage(DesignerDialog dialog) {
    super(dialog, 1073742167);
  }
  
  protected void initControls() {
    super.initControls();
    this.dataPathField = getTextField(1073872954);
    this.helpPathField = getTextField(1073872956);
  }
  
  public void load() {
    DesignerOptions m = Designer.getOptions();
    String dataPath = m.getBrowserPath();
    // A null option shows as an empty field.
    this.dataPathField.setText((dataPath == null) ? "" : dataPath);
    String helpPath = m.getHelpPath();
    this.helpPathField.setText((helpPath == null) ? "" : helpPath);
  }
  
  public void save() throws Throwable {
    ReportException reporter = getContext();
    try {
      // Uses the same message ids as HelpFileDialog and DocsFileDialog for these options, and a
      // failing setter is reported against its own field.
      reporter.setSource(this.dataPathField, Resources.class, 1073742168);
      Designer.getOptions().setBrowserPath(this.dataPathField.getText());
      reporter.setSource(this.helpPathField, Resources.class, 1073742169);
      Designer.getOptions().setHelpPath(this.helpPathField.getText());
    } catch (Throwable t) {
      // any failure is reported against the field being validated
      throw reporter;
    } 
  }
}
