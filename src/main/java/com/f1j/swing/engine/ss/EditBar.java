package com.f1j.swing.engine.ss;

import com.f1j.spreadsheet.RangeReferenceFormatter;
import com.f1j.ui.TextEditField;
import com.f1j.ui.TextFieldListener;
import com.quavivan.paint.HitRect;
import com.quavivan.util.TextBuffer;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The edit bar a JBook shows above the grid while its edit bar is on: the reference of the active
 * cell (while that is on too) and the cell's entry. The entry field is the controller's edit
 * field: taking the focus starts an edit of the active cell in it, and its keys go to the book's
 * adapter, so that Enter enters the text and Escape drops it as in the in-cell editor.
 */
public class EditBar extends JPanel implements SelectionChangedListener, ModifiedListener {
    public static final long serialVersionUID = 1L;
    private final JBook book;
    final JLabel cellRef = new JLabel();
    final Entry entry = new Entry();

    /** The one-line field of the entry. */
    class Entry extends JTextField implements TextEditField, DocumentListener {
        public static final long serialVersionUID = 1L;
        private final transient Vector listeners = new Vector();
        private boolean muted;

        Entry() {
            this.getDocument().addDocumentListener(this);
        }

        public char charAt(final int index) {
            final String text = this.getText();
            // Out of range gives '\0' rather than throwing.
            return index >= 0 && index < text.length() ? text.charAt(index) : '\0';
        }

        public int indexOf(final char ch) {
            return this.getText().indexOf(ch);
        }

        /** Sets the text without telling the listeners: a change of the editors, not typed. */
        public void setCheckedText(final String text) {
            this.muted = true;
            try {
                this.setText(text);
            }
            finally {
                this.muted = false;
            }
        }

        public void addListener(final TextFieldListener listener) {
            if (!this.listeners.contains(listener)) {
                this.listeners.addElement(listener);
            }
        }

        public void removeListener(final TextFieldListener listener) {
            this.listeners.removeElement(listener);
        }

        public boolean isFocus() {
            return this.hasFocus();
        }

        public void destroy() {
            this.listeners.removeAllElements();
        }

        public void getBounds(final HitRect rect) {
            rect.set(this.getX(), this.getY(), this.getWidth(), this.getHeight());
        }

        public void setBoundsWithClip(final int x, final int y, final int width, final int height, final int clipX, final int clipY, final int clipWidth, final int clipHeight) {
            // The clip is ignored; the field takes the full bounds.
            this.setBounds(x, y, width, height);
        }

        public void insertUpdate(final DocumentEvent e) {
            // 1 is an insertion and 2 a removal, as the listeners are told.
            this.textChanged(1);
        }

        public void removeUpdate(final DocumentEvent e) {
            this.textChanged(2);
        }

        /**
         * Attribute changes leave the text as it is, so nothing is told.
         */
        public void changedUpdate(final DocumentEvent e) {
        }

        /** Typed text is told to the listeners and shown in the in-cell editor of the edit. */
        private void textChanged(final int changeType) {
            if (!this.muted) {
                // A copy, so a listener may remove itself while it is being told.
                final Object[] list = this.listeners.toArray();
                for (int i = 0; i < list.length; ++i) {
                    ((TextFieldListener)list[i]).onTextChanged(this, changeType, 0, 0);
                }
                // The book's lock is held while the controller's editor is read and changed.
                EditBar.this.book.getLock();
                try {
                    final Object area = EditBar.this.book.controller.getEditorComponent();
                    if (area instanceof TextEditField) {
                        ((TextEditField)area).setCheckedText(this.getText());
                    }
                }
                finally {
                    EditBar.this.book.releaseLock();
                }
            }
        }
    }

    public EditBar(final JBook book) {
        super(new BorderLayout(4, 0));
        this.book = book;
        this.cellRef.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        this.add(this.cellRef, BorderLayout.WEST);
        this.add(this.entry, BorderLayout.CENTER);
        // Every selection change and content change of the book refreshes the bar.
        book.addSelectionChangedListener(this);
        book.addModifiedListener(this);
    }

    /** Shows the active cell: its reference when the book shows it, and its entry when no edit is open. */
    public void refresh() {
        final TextBuffer ref = new TextBuffer();
        RangeReferenceFormatter.format(this.book.getActiveRow(), this.book.getActiveCol(), false, false, ref);
        this.cellRef.setText(ref.toString());
        // Rechecked on each refresh, so a changed option shows on the next selection or change.
        this.cellRef.setVisible(this.book.isShowEditBarCellRef());
        this.book.getLock();
        try {
            this.book.controller.refreshEditorText();
        }
        finally {
            this.book.releaseLock();
        }
    }

    public void selectionChanged(final SelectionChangedEvent event) {
        this.refresh();
    }

    public void modified(final ModifiedEvent event) {
        this.refresh();
    }
}
