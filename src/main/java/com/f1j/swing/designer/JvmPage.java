/*
 * Backs an options tab that lists, in a combo box, the Java runtimes found in the launcher's data
 * file. The combo's item order matches the internal list, so one index addresses both.
 * initControls builds the list once through loadJvms, which also works out which entry is current;
 * load shows that entry, and save rewrites the ini file only when the user picked a different one.
 * confirmChange lets the owning dialog ask before closing. All file errors go to reportError
 * instead of propagating.
 */
package com.f1j.swing.designer;

import com.f1j.swing.tools.ComboSelector;
import com.f1j.swing.tools.Dialogs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Lets the user choose which JVM the native launcher uses. The JVMs are read from the .dat file;
 * the choice is written to the .ini file and read back from it, or from the .dat file before any.
 */
public class JvmPage extends OptionsPage {
  private ComboSelector jvmLabel;
  
  private JComboBox jvmCombo;
  
  /**
   * Null until the first loadJvms call; afterwards it is non-null even when reading failed, which
   * stops later calls from rereading the files.
   */
  private JvmList jvmList = null;
  
  /**
   * Index of the runtime in use, valid for both the list and the combo; it stays 0 when no entry
   * matches the selected path.
   */
  private int selected = 0;
  
  JvmPage(DesignerDialog dialog) {
    super(dialog, 1073742170);
  }
  
  protected void initControls() {
    super.initControls();
    this.jvmLabel = getSelector(1073872958);
    this.jvmCombo = getComboBox(1073872960);
    loadJvms();
  }
  
  public void load() {
    // With an empty list there is no JVM to show, so nothing is loaded.
    if (this.jvmList.size() == 0)
      return;
    // The label shows the bare path of the current runtime, the same text the combo item holds.
    this.jvmLabel.setText((this.jvmList.get(this.selected)).getPath());
    this.jvmCombo.setSelectedIndex(this.selected);
  }
  
  public void save() throws Throwable {
    int index = this.jvmCombo.getSelectedIndex();
    // Nothing is written when the choice is unchanged or the combo has no selection (-1); updating
    // selected afterwards keeps a second save from rewriting the file.
    if (index >= 0 && this.selected != index) {
      saveJavaExe((this.jvmList.get(index)).getPath());
      this.selected = index;
    } 
  }
  
  int confirmChange() {
    Designer designer = getDesigner();
    int index = this.jvmCombo.getSelectedIndex();
    // Asks only on a real change and returns the dialog's answer as is, and OptionsDialog stays
    // open when that answer is -1; with no change it returns 0, which lets closing go on.
    if (index >= 0 && this.selected != index)
      return Dialogs.showConfirmDialog(getDialog(), designer
          
          .getString(1073742172), designer.getAppTitle(), -1, 1); 
    return 0;
  }
  
  // Reads the [jvms] section of the launcher's data file: jvm_<name>=<path> entries and the selected path.
  private void loadJvms() {
    BufferedReader reader;
    String line;
    try {
      // An earlier call has already built the list, so the files are not read twice.
      if (this.jvmList != null)
        return; 
      this.jvmList = new JvmList();
      File file = new File(System.getProperty("user.dir"), "eSpreadsheet.dat");
      // If the data file cannot be opened, FileReader throws, the exception is reported and the
      // list stays empty, so load then shows nothing.
      reader = new BufferedReader(new FileReader(file));
      line = reader.readLine();
      String tmp = null;
      String selectedJvm = null;
      boolean readjvms = false;
      while (line != null) {
        tmp = line.trim();
        // The header check ignores case, and no later header clears readjvms, so every line after
        // it is scanned.
        if (tmp.equalsIgnoreCase("[jvms]")) {
          readjvms = true;
        } else if (readjvms && tmp.startsWith("jvm")) {
          int u = tmp.indexOf('_');
          int e = tmp.indexOf('=');
          // Example: "jvm_a=/opt/java" gives u=3 and e=5, so the name is "a" and the path
          // "/opt/java"; a line lacking either mark is skipped.
          if (u > 0 && e > 0) {
            String name = tmp.substring(u + 1, e);
            String path = tmp.substring(e + 1);
            // JvmList.add drops an entry whose path is already listed, so the first name given for
            // a path wins.
            this.jvmList.add(new JvmEntry(name, path));
          } 
        } else if (readjvms && tmp.startsWith("selected")) {
          int e = tmp.indexOf('=');
          // Without an '=', indexOf returns -1 and the whole trimmed line is taken.
          selectedJvm = tmp.substring(e + 1);
        } 
        line = reader.readLine();
      } 
      reader.close();
      // The choice saved last is the javaexe entry of the ini file, which the launcher reads.
      file = new File(System.getProperty("user.dir"), "eSpreadsheet.ini");
      if (file.exists()) {
        reader = new BufferedReader(new FileReader(file));
        for (line = reader.readLine(); line != null; line = reader.readLine()) {
          // A javaexe entry overrides the data file's selected value, and when several appear the
          // last one wins.
          if (isJavaExeLine(line.trim()))
            selectedJvm = line.substring(line.indexOf('=') + 1).trim();
        }
        reader.close();
      }
      // Without a selected entry the first JVM counts as the one in use.
      for (int i = 0; i < this.jvmList.size(); i++) {
        this.jvmCombo.addItem((this.jvmList.get(i)).getPath());
        // Matching compares the exact path text, with case.
        if (selectedJvm != null && selectedJvm.equals((this.jvmList.get(i)).getPath()))
          this.selected = i; 
      } 
    } catch (Exception exception) {
      reportError(exception);
    } 
  }
  
  /**
   * True when the text before the first '=', once trimmed, is javaexe in any case; a line starting
   * with '=' has e of 0 and does not match.
   */
  private boolean isJavaExeLine(String tmp) {
    int e = tmp.indexOf('=');
    if (e > 0) {
      String key = tmp.substring(0, e).trim();
      if (key.equalsIgnoreCase("javaexe"))
        return true; 
    } 
    return false;
  }
  
  // Writes javaexe=<exe> into the [options] section of the launcher's ini file, replacing any previous entry.
  private void saveJavaExe(String exe) {
    BufferedReader reader;
    BufferedWriter cache;
    try {
      File file = new File(System.getProperty("user.dir"), "eSpreadsheet.ini");
      String line;
      // An existing file is first rebuilt in memory and only then overwritten, so it is read
      // completely before FileWriter truncates it.
      if (file.exists()) {
        CharArrayWriter chrWtr = new CharArrayWriter();
        reader = new BufferedReader(new FileReader(file));
        cache = new BufferedWriter(chrWtr);
        boolean found = false;
        String tmp = null;
        line = reader.readLine();
        while (line != null) {
          tmp = line.trim();
          // The new entry goes right after each [options] header, while javaexe lines anywhere
          // else are dropped, which leaves one entry per such section.
          if (tmp.equalsIgnoreCase("[options]")) {
            found = true;
            cache.write(tmp);
            cache.newLine();
            cache.write("javaexe=");
            cache.write(exe);
            cache.newLine();
          } else if (!isJavaExeLine(tmp)) {
            cache.write(line);
            cache.newLine();
          } 
          line = reader.readLine();
        } 
        reader.close();
        // With no [options] section present, one is appended at the end of the file.
        if (!found) {
          cache.write("[options]");
          cache.newLine();
          cache.write("javaexe=");
          cache.write(exe);
          cache.newLine();
        } 
        cache.close();
        // Second pass: copies the cached text back to the file line by line, ending every line,
        // including the last, with the platform line separator.
        reader = new BufferedReader(new CharArrayReader(chrWtr.toCharArray()));
        BufferedWriter output = new BufferedWriter(new FileWriter(file));
        line = reader.readLine();
        while (line != null) {
          output.write(line);
          output.newLine();
          line = reader.readLine();
        } 
        reader.close();
        cache.close();
        output.close();
      } else {
        // With no ini file yet, the new file holds just the section header and the entry.
        cache = new BufferedWriter(new FileWriter(file));
        cache.write("[options]");
        cache.newLine();
        cache.write("javaexe=");
        cache.write(exe);
        cache.newLine();
        cache.close();
      } 
    } catch (Exception exception) {
      reportError(exception);
    } 
  }
  
  /**
   * Pairs a runtime's name with its path; two entries are equal when their paths match, whatever
   * their names.
   */
  private class JvmEntry {
    String name;
    
    String path;
    
    String label;
    
    JvmEntry(String name, String path) {
      this.name = name;
      this.path = path;
      // The label is a resource prefix, a space, the name, " - " and the path, and toString
      // returns it.
      StringBuffer buffer = new StringBuffer((JvmPage.this.getDesigner()).getString(1073742171));
      buffer.append(' ');
      buffer.append(this.name);
      buffer.append(" - ");
      buffer.append(this.path);
      this.label = buffer.toString();
    }
    
    String getPath() {
      return this.path;
    }
    
    public String toString() {
      return this.label;
    }
    
    public boolean equals(Object obj) {
      if (obj instanceof JvmEntry)
        return ((JvmEntry)obj).getPath().equals(this.path); 
      return false;
    }
  }
  
  /**
   * Keeps entries in file order; add rejects duplicates by a linear equals scan.
   */
  private class JvmList {
    Vector<JvmPage.JvmEntry> entries = new Vector<>();
    
    void add(JvmPage.JvmEntry entry) {
      for (int i = 0; i < this.entries.size(); i++) {
        if (entry.equals(this.entries.elementAt(i)))
          return; 
      } 
      this.entries.addElement(entry);
    }
    
    int size() {
      return this.entries.size();
    }
    
    JvmPage.JvmEntry get(int idx) {
      return this.entries.elementAt(idx);
    }
  }
}
