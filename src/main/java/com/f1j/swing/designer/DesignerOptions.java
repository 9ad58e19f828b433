package com.f1j.swing.designer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * The designer's options and preferences, kept in a properties file in the user's home folder.
 * A missing or unreadable file gives the defaults; every change is written back at once.
 */
public class DesignerOptions {
    /** the most files the recent file list keeps */
    static final int MAX_RECENT = 8;
    private final Properties values = new Properties();
    private final File file;
    private boolean recordRecent = true;

    DesignerOptions(File file) {
        this.file = file;
        // A missing file leaves the options empty, so every getter returns its default.
        if (file != null && file.isFile()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    this.values.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // A read that fails partway drops whatever was loaded, so all defaults apply.
                this.values.clear();
            }
        }
    }

    /**
     * The options file: .f1jdesigner.properties in the user's home folder.
     */
    static File getDefaultFile() {
        return new File(System.getProperty("user.home"), ".f1jdesigner.properties");
    }

    /**
     * Writes the options; a file that cannot be written leaves the options in memory only.
     */
    synchronized void save() {
        // Without a file the options stay in memory only.
        if (this.file == null) {
            return;
        }
        try {
            OutputStream out = new FileOutputStream(this.file);
            try {
                this.values.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
        }
    }

    String get(String key) {
        return this.values.getProperty(key);
    }

    synchronized void set(String key, String value) {
        // Null removes the key, so the getter returns its default again; every change rewrites the
        // whole file.
        if (value == null) {
            this.values.remove(key);
        } else {
            this.values.setProperty(key, value);
        }
        save();
    }

    private boolean getBoolean(String key, boolean def) {
        String s = get(key);
        // Any text other than "true", in any letter case, reads as false.
        return s == null ? def : Boolean.valueOf(s).booleanValue();
    }

    private void setBoolean(String key, boolean value) {
        set(key, String.valueOf(value));
    }

    private int getInt(String key, int def) {
        String s = get(key);
        try {
            // A value that is not a whole number gives the default.
            return s == null ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void setInt(String key, int value) {
        set(key, Integer.toString(value));
    }

    // ---- startup

    public boolean isShowSplash() { return getBoolean("showSplash", true); }

    public void setShowSplash(boolean b) { setBoolean("showSplash", b); }

    public boolean isReopenLast() { return getBoolean("reopenLast", false); }

    public void setReopenLast(boolean b) { setBoolean("reopenLast", b); }

    // ---- language: 0 means the system's

    public int getLanguage() { return getInt("language", 0); }

    public void setLanguage(int lcid) { setInt("language", lcid); }

    /**
     * Stored as an int and cut to a short when read.
     */
    public short getDigitSubstitution() { return (short)getInt("digitSubstitution", 0); }

    public void setDigitSubstitution(short mode) { setInt("digitSubstitution", mode); }

    // ---- view

    public boolean isShowGrid() { return getBoolean("showGrid", true); }

    public void setShowGrid(boolean b) { setBoolean("showGrid", b); }

    public boolean isShowHeaders() { return getBoolean("showHeaders", true); }

    public void setShowHeaders(boolean b) { setBoolean("showHeaders", b); }

    public boolean isShowTips() { return getBoolean("showTips", true); }

    public void setShowTips(boolean b) { setBoolean("showTips", b); }

    public boolean isCustomTips() { return getBoolean("customTips", false); }

    public void setCustomTips(boolean b) { setBoolean("customTips", b); }

    public String getCustomTipText() {
        String s = get("customTipText");
        return s == null ? "" : s;
    }

    public void setCustomTipText(String s) { set("customTipText", s); }

    // ---- general: the columns and name of new books, and whether they are used

    public int getColumnCount() { return getInt("columnCount", 0); }

    public void setColumnCount(int n) { setInt("columnCount", n); }

    public String getName() {
        String s = get("name");
        return s == null ? "" : s;
    }

    public void setName(String name) { set("name", name); }

    public boolean isEnabled() { return getBoolean("enabled", false); }

    public void setEnabled(boolean b) { setBoolean("enabled", b); }

    // ---- paths

    public String getBrowserPath() {
        String s = get("browserPath");
        return s == null ? "" : s;
    }

    public void setBrowserPath(String path) { set("browserPath", path); }

    public String getHelpPath() {
        String s = get("helpPath");
        return s == null ? "" : s;
    }

    public void setHelpPath(String path) { set("helpPath", path); }

    // ---- preferences of the file commands

    public boolean isUtf8Output() { return getBoolean("utf8Output", false); }

    public boolean isUnicodeBigEndian() { return getBoolean("unicodeBigEndian", false); }

    public boolean isWriteVtf() { return getBoolean("writeVtf", false); }

    /**
     * Whether opened and saved files go into the recent file list; not kept in the file.
     */
    public boolean isRecordRecent() { return this.recordRecent; }

    /**
     * Kept in memory only; every new options object starts with recording on.
     */
    public void setRecordRecent(boolean b) { this.recordRecent = b; }

    /**
     * The recent files, the latest first.
     */
    public synchronized String[] getRecentFiles() {
        Vector v = new Vector();
        // Keys recent.0 to recent.7; a missing key is skipped, so the array has no gaps.
        for (int i = 0; i < MAX_RECENT; i++) {
            String s = get("recent." + i);
            if (s != null) {
                v.addElement(s);
            }
        }
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    /**
     * Puts the file at the top of the recent list (moving it if it is there); with first false it
     * goes to the end instead. Nothing is recorded while recording is off.
     */
    public synchronized void addRecentFile(String fileName, boolean first) {
        if (!this.recordRecent || fileName == null) {
            return;
        }
        String[] old = getRecentFiles();
        Vector v = new Vector();
        for (int i = 0; i < old.length; i++) {
            // Case is ignored, so a file never appears twice under different letter case.
            if (!old[i].equalsIgnoreCase(fileName)) {
                v.addElement(old[i]);
            }
        }
        if (first) {
            v.insertElementAt(fileName, 0);
        } else {
            v.addElement(fileName);
        }
        // Only the first eight entries survive: a ninth file put at the top drops the last old
        // one, and a file added at the end of a full list is not kept. Keys beyond the list are
        // removed.
        for (int i = 0; i < MAX_RECENT; i++) {
            if (i < v.size()) {
                // Values are set directly and the file is saved once at the end, not once per key.
                this.values.setProperty("recent." + i, (String)v.elementAt(i));
            } else {
                this.values.remove("recent." + i);
            }
        }
        save();
    }
}
