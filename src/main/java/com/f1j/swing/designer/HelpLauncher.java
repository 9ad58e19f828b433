/*
 * Opens the help in a browser. It first resolves the browser path, asking the user when needed. It
 * then looks for wwhelp.htm in the configured help folder, then in help/docs under the working
 * directory, then in a folder the user enters, and starts the browser on that file's URL. It gives
 * up without a message when no browser or no help file is found.
 */
package com.f1j.swing.designer;

import com.quavivan.util.Files;
import com.quavivan.util.StringHelpers;

import java.io.File;

class HelpLauncher {
  private final Designer designer;
  
  public HelpLauncher(Designer designer) {
    this.designer = designer;
  }
  
  void open() {
    String browser = Designer.getOptions().getBrowserPath();
    // A missing or nonexistent browser path sends control to chooseBrowser; an empty result from
    // there ends open.
    if (StringHelpers.isNullOrEmpty(browser) || !Files.exists(browser))
      browser = chooseBrowser(browser); 
    if (!StringHelpers.isNullOrEmpty(browser)) {
      String wwhlpFile = findWwhelpFile(Designer.getOptions().getHelpPath());
      if (wwhlpFile == null)
        wwhlpFile = findWwhelpFile((new StringBuffer(System.getProperty("user.dir"))).append(File.separatorChar)
            .append("help").append(File.separatorChar)
            .append("docs").toString()); 
      if (wwhlpFile == null) {
        DocsFileDialog docsFileDialog = new DocsFileDialog(this.designer);
        docsFileDialog.show();
        if (docsFileDialog.wasAccepted())
          wwhlpFile = findWwhelpFile(Designer.getOptions().getHelpPath()); 
      } 
      if (wwhlpFile != null) {
        StringBuffer cmd = new StringBuffer("file://");
        // The browser and the URL go as separate arguments, so paths containing spaces stay whole.
        cmd.append(wwhlpFile);
        try {
          Runtime runtime = Runtime.getRuntime();
          if (runtime != null)
            runtime.exec(new String[] { browser, cmd.toString() }); 
        } catch (Exception exception) {
        } 
      } 
    } 
  }
  
  private String chooseBrowser(String browser) {
    // On Windows HyperlinkHelper is always used; elsewhere, if the dialog is not accepted, the old
    // value is returned even when that file does not exist.
    if ((System.getProperty("os.name")).startsWith("Windows")) {
      browser = "HyperlinkHelper";
    } else {
      HelpFileDialog helpFileDialog = new HelpFileDialog(this.designer);
      helpFileDialog.show();
      if (helpFileDialog.wasAccepted())
        browser = Designer.getOptions().getBrowserPath(); 
    } 
    return browser;
  }
  
  private String findWwhelpFile(String filePath) {
    String result = null;
    if (!StringHelpers.isNullOrEmpty(filePath)) {
      // Example: "/opt/docs" becomes "/opt/docs/wwhelp.htm" on Unix, while a path already ending
      // in wwhelp.htm is checked as given.
      if (!filePath.endsWith("wwhelp.htm"))
        filePath = (new StringBuffer(filePath)).append(File.separatorChar).append("wwhelp.htm").toString(); 
      result = !Files.exists(filePath) ? null : filePath;
    } 
    return result;
  }
}
