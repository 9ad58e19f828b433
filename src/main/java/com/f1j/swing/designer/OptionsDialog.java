/*
 * Builds the options dialog from its tab pages in a fixed order and adds the JVM tab only when the
 * launcher files exist. It remembers the last tab across openings. Before closing, it lets the JVM
 * and language pages veto the close.
 */
package com.f1j.swing.designer;

import java.io.File;

class OptionsDialog extends DesignerDialog {
  /**
   * Static, so every dialog opened later starts on the tab chosen last during this run.
   */
  private static int lastPage;
  
  private LanguagePage languagePage;
  
  private JvmPage jvmPage;
  
  public OptionsDialog(Designer designer) {
    super(designer, true, 1073741974);
    this.languagePage = null;
    this.jvmPage = null;
    addPage(new GeneralPage(this));
    addPage(new ChartTipsPage(this));
    addPage(new ViewPage(this));
    this.languagePage = new LanguagePage(this);
    addPage(this.languagePage);
    addPage(new StartupPage(this));
    try {
      // the JVM page is only offered when the native launcher is installed
      File exeFile = new File(System.getProperty("user.dir"), "eSpreadsheet.exe");
      File datFile = new File(System.getProperty("user.dir"), "eSpreadsheet.dat");
      // Any exception while checking is caught, and the tab is then left out.
      if (exeFile.exists() && datFile.exists()) {
        this.jvmPage = new JvmPage(this);
        addPage(this.jvmPage);
      } 
    } catch (Exception e) {
    } 
    addPage(new PathsPage(this));
  }
  
  protected void initLayout() {
    super.initLayout();
    getTitleBar().setVisible(false);
  }
  
  protected int getInitialIndex() {
    return lastPage;
  }
  
  protected void onTabSelected(int index) {
    lastPage = index;
  }
  
  protected boolean closeIfValid() {
    // A -1 answer from either page keeps the dialog open; the JVM page is asked first.
    if (this.jvmPage != null && this.jvmPage.confirmChange() == -1)
      return false; 
    if (this.languagePage != null && this.languagePage.confirmChange() == -1)
      return false; 
    return super.closeIfValid();
  }
  
  static {
    lastPage = 0;
  }
}
