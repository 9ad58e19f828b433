package com.f1j.data;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Obj;

import java.io.File;

/**
 * Holds a file together with its auto-save, read-only
 * and append flags.
 */
public class FileSettings extends Obj {

    public FileSettings() {
    }

    public void copy(final Copyable c, final CopyInfo ci) {
        super.copy(c, ci);

        final FileSettings fd = (FileSettings)c;

        this.autoSave   = fd.autoSave;
        this.readOnly   = fd.readOnly;
        this.appendMode = fd.appendMode;

        // A null source file leaves this object's current file unchanged instead of clearing it.
        if (fd.getFile() != null) {
            setFile(fd.getFile().getPath());
        }
    }

    /**
     * @return the auto-save flag.
     */
    public boolean isAutoSave() {
        return this.autoSave;
    }

    /**
     * @param value the auto-save flag.
     */
    public void setAutoSave(final boolean value) {
        this.autoSave = value;
    }

    /**
     * @return the read-only flag.
     */
    public boolean isReadOnly() {
        return this.readOnly;
    }

    /**
     * @param value the read-only flag.
     */
    public void setReadOnly(final boolean value) {
        this.readOnly = value;
    }

    /**
     * @return the append mode flag.
     */
    public boolean isAppendMode() {
        return this.appendMode;
    }

    /**
     * @param value the append mode flag.
     */
    public void setAppendMode(final boolean value) {
        this.appendMode = value;
    }

    /**
     * @return file that is represented by this setting.
     */
    public java.io.File getFile() {
        return this.file;
    }

    /**
     * Sets the file of this setting.
     * @param path The path to the file.
     */
    public void setFile(final String path) {
        // Builds a new File from the path; the path is not checked or opened here.
        this.file = new File(path);
    }

    private boolean autoSave;
    private java.io.File file;
    private boolean readOnly;
    private boolean appendMode;
}
