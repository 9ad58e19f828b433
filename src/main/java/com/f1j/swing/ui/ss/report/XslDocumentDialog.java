/*
 * Lets the user pick an XSLT source for a document, either as a file path or as stylesheet text
 * typed into a ruler text pane. The constructor adopts the given document, or creates a new
 * XslDocument on the host's book. loadFromDocument copies the document's state into the controls,
 * and set writes the controls back. set throws ReportException at the offending control when the
 * text is empty or the file is missing. Paths under the book file's directory are stored relative
 * to it; the static helpers decide this by string prefix comparison against the canonical
 * directory of the book's name.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.XslDocument;
import com.f1j.data.XSLTDocument;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.BookModel;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.FileFilter;
import com.f1j.swing.tools.ReportException;
import com.f1j.swing.tools.RulerTextPane;
import com.quavivan.util.RscBase;
import com.quavivan.util.StringHelpers;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

// Dialog for XSLT source selection.
class XslDocumentDialog extends Dialog {
    XslDocumentDialog(JBook host, XSLTDocument originalDocument) {
        super(host, 1073741903);

        // With no document given, newDocument makes loadFromDocument default to the file option.
        if (originalDocument == null) {
            newDocument = true;
            document = new XslDocument((BookImpl)host.getBook());
        } else {
            document = originalDocument;
        }
    }

    protected void initLayout() {
        super.initLayout();
        // Controls are looked up by resource id, so initLayout must run before loadFromDocument,
        // updateControls or set touch them.
        form_path = getTextField(1073872936);
        button_browse = getButton(1073872937);
        textBox = (RulerTextPane) getControl(1073872940);
        radio_sourceAsFile = getRadioButton(1073872935);
        radio_sourceAsText = getRadioButton(1073872939);
    }

    // ActionListener implementation
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == button_browse) {
            // Browse button pressed.
            FileFilter[] stylesheets = new FileFilter[3];
            // Filter 0 matches the xsl and xslt extensions and is preselected by chooseFile.
            // Filter 2 matches every file.
            stylesheets[0] = createFileFilter(
                new String[] { "xsl", "xslt" }, getResources().getString(1073742042), (short)0);
            stylesheets[2] = Dialog.createPatternFilter(
                "*", getResources().getString(1073742043), (short)1);
            String fileRef = chooseFile(
                form_path.getText(), stylesheets, 0);
            // A file under the book's directory is shown relative to it. For example,
            // /books/r/style.xsl with a book at /books/r/book1 becomes style.xsl.
            if (isInBookDir(getBookModel(), fileRef))
                fileRef = relativeToBookDir(getBookModel(), fileRef);
            form_path.setText(fileRef);
            form_path.requestFocus();
        } else {
            // Any other action first refreshes the enabled states, so toggling a radio button
            // enables the matching input before the base dialog acts.
            updateControls();
            super.actionPerformed(e);
        }
    }

    protected void updateControls() {
        final boolean sourceAsFile = radio_sourceAsFile.isSelected();
        // The path field and browse button are enabled only for a file source, and the text pane
        // only for a text source.
        com.f1j.swing.tools.AxisControls.setDependentEnabled(form_path, button_browse, sourceAsFile);
        textBox.setEnabled(! sourceAsFile);
    }

    public void loadFromDocument() {
        if (newDocument) {
            radio_sourceAsFile.setSelected(true);
        } else {
            // Types 0 and 3 select the file option without filling in a path, 1 loads the
            // stylesheet text, and 2 loads the stored path. Any other value leaves both radio
            // buttons as they were.
            switch (document.getSourceType()) {
                case 0:
                case 3:
                    radio_sourceAsFile.setSelected(true);
                    break;
                case 1:
                    StringBuffer xsl = document.getDocument();
                    if (xsl != null)
                        textBox.setText(xsl.toString());
                    radio_sourceAsText.setSelected(true);
                    break;
                case 2:
                    form_path.setText(document.getDocumentPath());
                    radio_sourceAsFile.setSelected(true);
                    break;
            }
        }
        updateControls();
    }

    public void set() throws Throwable {
        if (radio_sourceAsFile.isSelected()) {
            // path is what gets stored and absolutePath is what gets checked. A path under the
            // book's directory is stored in relative form; a relative path is checked against that
            // directory, so style.xsl is checked as /books/r/style.xsl.
            String path = form_path.getText().trim();
            String absolutePath = path;
            if (isInBookDir(getBookModel(), path)) {
                path = relativeToBookDir(getBookModel(), path);
            } else if (isRelativePath(path)) {
                absolutePath = resolveAgainstBookDir(getBookModel(), path);
            }
            final File file = new File(absolutePath);
            // A missing file is reported on the path field, using the stored form of the path, and
            // the document is left unchanged.
            if (! file.exists()) {
                throw new ReportException(form_path, new Throwable(
                    RscBase.formatString(getResourceString(1073742034), path)));
            }
            document.setDocumentPath(path);
        } else if (radio_sourceAsText.isSelected()) {
            final String xsl = StringHelpers.toNullIfPossible(
                textBox.getText(), true);
            // Text that toNullIfPossible reduces to null is reported on the text pane, and the
            // document keeps its previous source.
            if (xsl == null)
                throw new ReportException(textBox, new Throwable(
                    getResourceString(1073742035)));
            document.setDocument(xsl);
        }
    }

    // XslDocumentDialog-specific methods
    XSLTDocument getDocument() {
        return document;
    }

    private static boolean isRelativePath(final String path) {
        // Null counts as not relative. Otherwise the trimmed path is tested with File.isAbsolute.
        return path == null ? false : ! new File(path.trim()).isAbsolute();
    }

    private static String canonicalDir(final String fileName) {
        try {
            // Returns the canonical directory with its trailing separator, for example /books/r/
            // for /books/r/book1. It returns an empty string when there is no separator, and null
            // when canonicalization throws.
            final String path = (new File(fileName)).getCanonicalPath();
            final int lastSeparator = path.lastIndexOf(File.separator);
            return lastSeparator < 0
                ? "" : path.substring(0, lastSeparator + File.separator.length());
        } catch (final Throwable t) {}
        return null;
    }

    private static String joinPath(final String leftPath, final String rightPath) {
        // A null side falls back to the other side, trimmed. Otherwise exactly one separator joins
        // the two, so /a/ with /b and /a with b both give /a/b.
        if (leftPath == null)
            return rightPath == null ? null : rightPath.trim();
        final String path0 = leftPath.trim();
        if (rightPath == null)
            return path0;
        String path1 = rightPath.trim();
        String path = path0;
        if (path0.endsWith(File.separator)) {
            if (path1.startsWith(File.separator)) {
                path1 = path1.substring(File.separator.length());
            }
        } else {
            if (! path1.startsWith(File.separator)) {
                path += File.separator;
            }
        }
        return path + path1;
    }

    private static String stripPrefix(final String prefix, final String path) {
        if (path == null)
            return null;
        // Removes the trimmed prefix and then any leading separator. It returns null when the path
        // does not start with the prefix; with a null prefix, a relative path comes back trimmed.
        if (startsWithBase(prefix, path)) {
            String retval = path.trim();
            if (prefix != null)
                retval = retval.substring(prefix.trim().length()).trim();
            if (retval.startsWith(File.separator)) {
                retval = retval.substring(File.separator.length());
            }
            return retval;
        }
        return null;
    }

    private static boolean startsWithBase(final String base, final String path) {
        if (path == null)
            return false;
        final String path_ = path.trim();
        // A null base, as from a failed canonicalDir, accepts only relative paths.
        return base == null ? isRelativePath(path_) : path_.startsWith(base.trim());
    }

    // Does the path lie in the directory of the book's file?
    private static boolean isInBookDir(final BookModel model, final String path) {
        // Because canonicalDir keeps the trailing separator, /books/r2/x.xsl is not taken as
        // inside /books/r/. A book name without any separator gives an empty base, which every
        // path matches.
        return startsWithBase(canonicalDir(model.getBook().getName()), path);
    }

    // The path relative to the directory of the book's file.
    private static String relativeToBookDir(final BookModel model, final String path) {
        return stripPrefix(canonicalDir(model.getBook().getName()), path);
    }

    // The path appended to the directory of the book's file.
    private static String resolveAgainstBookDir(final BookModel model, final String path) {
        return joinPath(canonicalDir(model.getBook().getName()), path);
    }

    private boolean newDocument = false;
    private JTextField form_path;
    private JRadioButton radio_sourceAsFile;
    private JRadioButton radio_sourceAsText;
    private JButton button_browse;
    private RulerTextPane textBox;

    private XSLTDocument document;
}
