/*
 * Names a node in a PathNode tree. In create mode, the text may be a path whose missing segments
 * are added below root; in rename mode, it must be a single segment that renames root. set
 * validates the text and does the work. getPathParts returns the parsed segments, or null after
 * cancel.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.deploy.PathNode;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ComboSelector;
import com.f1j.swing.tools.ReportException;
import com.quavivan.util.StringHelpers;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTextField;

class PathEntryDialog extends ReportDialog
{
    private JTextField nameField;
    private ComboSelector treeControl;
    private boolean createNew;
    private PathNode root;
    /**
     * Stays null until set has parsed the field text.
     */
    private String[] pathParts = null;
    static Class resourcesClass;
    
    PathEntryDialog(final Component component, final JBook book, final PathNode root, final boolean createNew) {
        // The second resource id, chosen by createNew, picks a different title for creating and
        // for renaming.
        super(component, book, 1073742003, createNew ? 1073742003 : 1073742004);
        this.root = root;
        this.createNew = createNew;
    }
    
    @Override
    protected void initLayout() {
        super.initLayout();
        this.treeControl = this.getSelector(1073873109);
        (this.nameField = this.getTextField(1073872957)).requestFocus();
        this.nameField.selectAll();
    }
    
    @Override
    public void populate() {
        this.treeControl.showPath(this.root.getPath());
        // Create mode starts with an empty field; rename mode starts with root's current name,
        // selected so typing replaces it.
        this.nameField.setText(this.createNew ? "" : this.root.getName());
        this.nameField.requestFocus();
        this.nameField.selectAll();
    }
    
    @Override
    protected JComponent getFocusControl() {
        return this.nameField;
    }
    
    @Override
    public void set() throws Throwable {
        final String fieldText = ReportDialogBase.getFieldText(this.nameField);
        // Three checks share one error message: no field text, text that is blank after
        // normalisation, and a split that yields a single empty segment.
        if (fieldText == null) {
            throw new ReportException(this.nameField, (PathEntryDialog.resourcesClass == null) ? (PathEntryDialog.resourcesClass = classForName("com.f1j.stdgui.ui.ss.report.Resources")) : PathEntryDialog.resourcesClass, 1073742005);
        }
        final String normalized = PathTokens.normalize(fieldText);
        if (StringHelpers.isNullOrEmpty(normalized, true)) {
            throw new ReportException(this.nameField, (PathEntryDialog.resourcesClass == null) ? (PathEntryDialog.resourcesClass = classForName("com.f1j.stdgui.ui.ss.report.Resources")) : PathEntryDialog.resourcesClass, 1073742005);
        }
        this.pathParts = PathTokens.split(normalized, "");
        if (this.pathParts.length == 1 && StringHelpers.isNullOrEmpty(this.pathParts[0])) {
            throw new ReportException(this.nameField, (PathEntryDialog.resourcesClass == null) ? (PathEntryDialog.resourcesClass = classForName("com.f1j.stdgui.ui.ss.report.Resources")) : PathEntryDialog.resourcesClass, 1073742005);
        }
        if (this.pathParts != null) {
            if (this.createNew) {
                // Walk down the path, creating each missing node on the way
                PathNode node = this.root;
                for (int i = 0; i < this.pathParts.length; ++i) {
                    // Empty segments add no level. A segment that already exists as a child is
                    // reused, so entering an existing path creates nothing.
                    if (!StringHelpers.isNullOrEmpty(this.pathParts[i])) {
                        if (node.getChild(this.pathParts[i]) == null) {
                            node.addChild(this.pathParts[i]);
                        }
                        node = node.getChild(this.pathParts[i]);
                    }
                }
                // Create mode returns here, so root itself is never renamed.
                return;
            }
            // Rename mode rejects a multi-segment path with its own message, since only root's own
            // name can change.
            if (this.pathParts.length > 1) {
                throw new ReportException(this.nameField, (PathEntryDialog.resourcesClass == null) ? (PathEntryDialog.resourcesClass = classForName("com.f1j.stdgui.ui.ss.report.Resources")) : PathEntryDialog.resourcesClass, 1073742020);
            }
            this.root.rename(this.pathParts[0]);
        }
    }
    
    String[] getPathParts() {
        return this.wasCanceled() ? null : this.pathParts;
    }
    
    static Class classForName(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
