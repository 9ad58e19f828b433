package com.f1j.swing.engine.ss;

import com.f1j.spreadsheet.CellFormatState;
import com.f1j.spreadsheet.SheetController;
import com.f1j.swing.common.Adapter;
import com.f1j.ui.EditorComponent;
import com.f1j.ui.MouseAwareComponent;
import com.f1j.ui.MultiFontTextArea;
import com.f1j.ui.TextEditField;
import com.f1j.ui.TextFieldListener;
import com.f1j.ui.UIControl;
import com.quavivan.paint.FormatRunList;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.RichText;
import com.quavivan.paint.TextFont;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * The text box a JBook's cell and formula editors type into: a text pane whose characters carry
 * the TextFonts of the edited text's runs. Its keys and focus go to the book's adapter, so the
 * controller ends the edit on Enter, Tab or Escape; its text changes go to the listeners, the
 * linked one-line field and the controller, which widens the box over the next cells as the text
 * outgrows it.
 */
public class MultiFontTextPane extends JTextPane implements MultiFontTextArea, MouseAwareComponent, EditorComponent, DocumentListener {
    public static final long serialVersionUID = 1L;
    /** the attribute that holds the TextFont of a character */
    private static final Object FONT_KEY = TextFont.class;
    private final transient Adapter adapter;
    private final int zoom;
    private final boolean textBox;
    private final transient Vector listeners = new Vector();
    private transient TextFieldListener controller;
    private transient TextEditField linkedField;
    private transient TextFont defaultFont;
    private boolean wantsMouse;
    private boolean muted;
    private int editorStyle;
    private final HitRect cellBounds = new HitRect();
    private final HitRect clip = new HitRect();

    /**
     * zoom is the view's zoom percent, which the fonts are scaled by as the cells paint them; a
     * borderStyle other than 0 draws a line around the box. A text box's editor (textBox) passes
     * only its Enter, Tab and Escape keys to the adapter: taking the focus or typing, it must not
     * start a cell edit as the sheet's own edit fields do.
     */
    public MultiFontTextPane(final Adapter adapter, final int borderStyle, final int zoom, final boolean textBox) {
        this.adapter = adapter;
        this.zoom = zoom;
        this.textBox = textBox;
        this.setBorder(borderStyle == 0 ? BorderFactory.createEmptyBorder() : BorderFactory.createLineBorder(Color.black));
        this.setMargin(new Insets(0, 1, 0, 1));
        this.getDocument().addDocumentListener(this);
        if (textBox) {
            this.addKeyListener(new KeyAdapter() {
                // the keys that end the edit; the others edit the text
                public void keyPressed(final KeyEvent e) {
                    final int key = e.getKeyCode();
                    if (key == KeyEvent.VK_ENTER || key == KeyEvent.VK_TAB || key == KeyEvent.VK_ESCAPE) {
                        adapter.keyPressed(e);
                    }
                }
            });
        }
        else {
            adapter.addListeners(this);
        }
    }

    public void init() {
        this.setEditable(true);
        this.setCheckedText("");
    }

    public void setDefaultFormat(final Object format) {
        final TextFont font = format instanceof TextFont ? (TextFont)format : (format instanceof CellFormatState ? ((CellFormatState)format).font : null);
        if (font != null) {
            this.defaultFont = font;
            this.setFont(this.toFont(font));
            this.setCharacterAttributes(this.toAttributes(font), true);
        }
    }

    public void dispose() {
        if (!this.textBox) {
            this.adapter.removeListeners(this);
        }
        this.getDocument().removeDocumentListener(this);
        this.listeners.removeAllElements();
        this.controller = null;
        this.linkedField = null;
        if (this.getParent() != null) {
            this.getParent().remove(this);
        }
    }

    public void destroy() {
        this.dispose();
    }

    public Component getComponent() {
        return this;
    }

    public Component getPeer() {
        return this;
    }

    public UIControl getEditControl() {
        return this;
    }

    // ---- text and font runs

    /** The runs of the text, one per stretch of characters in one TextFont. */
    public FormatRunList getRuns() {
        final StyledDocument doc = this.getStyledDocument();
        final int length = doc.getLength();
        final Vector fonts = new Vector();
        final Vector starts = new Vector();
        int pos = 0;
        while (pos < length) {
            final Element e = doc.getCharacterElement(pos);
            final TextFont font = (TextFont)e.getAttributes().getAttribute(FONT_KEY);
            if (font != null || this.defaultFont != null) {
                fonts.addElement(font != null ? font : this.defaultFont);
                starts.addElement(new Integer(pos));
            }
            pos = Math.max(e.getEndOffset(), pos + 1);
        }
        if (fonts.isEmpty() && this.defaultFont != null) {
            fonts.addElement(this.defaultFont);
            starts.addElement(new Integer(0));
        }
        final TextFont[] f = new TextFont[fonts.size()];
        final int[] s = new int[f.length];
        for (int i = 0; i < f.length; ++i) {
            f[i] = (TextFont)fonts.elementAt(i);
            s[i] = ((Integer)starts.elementAt(i)).intValue();
        }
        final FormatRunList runs = new FormatRunList();
        runs.addItems(f, s);
        runs.normalize();
        return runs;
    }

    /** Shows the text with its runs; the first run's font is the font typed text takes. */
    public void loadText(final RichText text) {
        final FormatRunList runs = text.getRuns();
        if (runs.size() > 0) {
            this.setDefaultFormat(runs.getItem(0));
        }
        this.setCheckedText(text.getText());
        final StyledDocument doc = this.getStyledDocument();
        final int length = doc.getLength();
        for (int i = 0; i < runs.size(); ++i) {
            final int start = Math.min(runs.getItemIndex(i), length);
            final int end = i + 1 < runs.size() ? Math.min(runs.getItemIndex(i + 1), length) : length;
            if (end > start) {
                doc.setCharacterAttributes(start, end - start, this.toAttributes(runs.getItem(i)), true);
            }
        }
    }

    /** Puts the text and its runs back into the rich text. */
    public void storeText(final RichText text) {
        text.setText(this.getText());
        final FormatRunList runs = this.getRuns();
        if (runs.size() > 0) {
            text.setRuns(runs);
        }
    }

    /** The character at index, 0 past the end of the text. */
    public char charAt(final int index) {
        final String text = this.getText();
        return index >= 0 && index < text.length() ? text.charAt(index) : '\0';
    }

    public int indexOf(final char ch) {
        return this.getText().indexOf(ch);
    }

    public void setCheckedText(final String text) {
        this.muted = true;
        try {
            this.setText(text);
        }
        finally {
            this.muted = false;
        }
        this.updateLinkedField();
    }

    public void setLinkedField(final TextEditField field) {
        this.linkedField = field;
        this.updateLinkedField();
    }

    private void updateLinkedField() {
        if (this.linkedField != null && !this.linkedField.getText().equals(this.getText())) {
            this.linkedField.setCheckedText(this.getText());
        }
    }

    /** The AWT font of a TextFont, scaled by the zoom and the screen resolution as cells paint. */
    private Font toFont(final TextFont f) {
        final int dpi = GraphicsEnvironment.isHeadless() ? 96 : Toolkit.getDefaultToolkit().getScreenResolution();
        final int style = (f.isBold() ? Font.BOLD : Font.PLAIN) | (f.isItalic() ? Font.ITALIC : Font.PLAIN);
        return new Font(f.getName(), style, Math.max(Painter.divRound(f.size * dpi * this.zoom, 144000), 1));
    }

    private SimpleAttributeSet toAttributes(final TextFont f) {
        final SimpleAttributeSet a = new SimpleAttributeSet();
        final Font font = this.toFont(f);
        StyleConstants.setFontFamily(a, font.getFamily());
        StyleConstants.setFontSize(a, font.getSize());
        StyleConstants.setBold(a, f.bold);
        StyleConstants.setItalic(a, f.italic);
        StyleConstants.setUnderline(a, f.underline);
        StyleConstants.setStrikeThrough(a, f.strikeout);
        StyleConstants.setForeground(a, this.adapter.getColor(f.color));
        a.addAttribute(FONT_KEY, f);
        return a;
    }

    // ---- listeners

    public void addListener(final TextFieldListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.addElement(listener);
        }
    }

    public void removeListener(final TextFieldListener listener) {
        this.listeners.removeElement(listener);
    }

    public void setController(final TextFieldListener controller) {
        this.controller = controller;
    }

    public void insertUpdate(final DocumentEvent e) {
        this.textChanged(1);
    }

    public void removeUpdate(final DocumentEvent e) {
        this.textChanged(2);
    }

    public void changedUpdate(final DocumentEvent e) {
    }

    /**
     * A change typed or pasted (not one set by the editors) is told to the listeners and the
     * controller, shown in the linked field, and makes the box grow when the text outgrows it.
     */
    private void textChanged(final int changeType) {
        if (this.muted) {
            return;
        }
        this.updateLinkedField();
        final Object[] list = this.listeners.toArray();
        for (int i = 0; i < list.length; ++i) {
            ((TextFieldListener)list[i]).onTextChanged(this, changeType, 0, 0);
        }
        if (this.controller != null && !this.listeners.contains(this.controller)) {
            this.controller.onTextChanged(this, changeType, 0, 0);
        }
        // measured once the text UI's view, told of the change after this listener, has the new text
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fitText();
            }
        });
    }

    /**
     * The size the text takes unwrapped: the box wraps only within the width it is given, so a
     * line typed past the cell asks for width rather than for more rows.
     */
    public Dimension getPreferredSize() {
        final Insets insets = this.getInsets();
        final String text = this.getText();
        int lines = 1;
        for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
            ++lines;
        }
        // the root view's width needs no layout at the box's width (which a narrow box makes slow)
        final float width = this.getUI().getRootView(this).getPreferredSpan(javax.swing.text.View.X_AXIS);
        return new Dimension((int)Math.ceil(width) + insets.left + insets.right + 1, lines * this.getFontMetrics(this.getFont()).getHeight() + insets.top + insets.bottom);
    }

    private void fitText() {
        final Dimension size = this.getPreferredSize();
        // a box the view placed nowhere (its cell out of sight) does not grow
        if (this.controller instanceof SheetController && this.getWidth() > 0 && (size.width > this.getWidth() || size.height > this.getHeight())) {
            final HitRect r = new HitRect(this.getX(), this.getY(), Math.max(size.width, this.getWidth()), Math.max(size.height, this.getHeight()));
            this.adapter.getLock();
            try {
                if (((SheetController)this.controller).fitEditorBounds(r)) {
                    this.setBounds(r.x, r.y, r.width, r.height);
                }
            }
            finally {
                this.adapter.releaseLock();
            }
        }
    }

    // ---- placing

    public void setActive(final boolean active) {
        this.setEditable(active);
    }

    public void setCellBounds(final int left, final int top, final int right, final int bottom) {
        this.cellBounds.set(left, top, right - left, bottom - top);
    }

    /** The range of visible cells the box may grow over. */
    public void setClip(final int x, final int y, final int width, final int height) {
        this.clip.set(x, y, width, height);
    }

    /** The box is placed at the bounds, cut to the clip rectangle where it reaches past it. */
    public void setBoundsWithClip(final int x, final int y, final int width, final int height, final int clipX, final int clipY, final int clipWidth, final int clipHeight) {
        final int left = Math.max(x, clipX);
        final int top = Math.max(y, clipY);
        final int right = Math.min(x + width, clipX + clipWidth);
        final int bottom = Math.min(y + height, clipY + clipHeight);
        this.setBounds(left, top, Math.max(right - left, 0), Math.max(bottom - top, 0));
    }

    public void getBounds(final HitRect rect) {
        rect.set(this.getX(), this.getY(), this.getWidth(), this.getHeight());
    }

    public void setEditorStyle(final int style) {
        this.editorStyle = style;
    }

    public boolean isFocus() {
        return this.hasFocus();
    }

    public void setWantsMouseEvents(final boolean wants) {
        if (wants != this.wantsMouse && !this.textBox) {
            // the adapter adds its mouse listeners only to a component that wants them
            this.adapter.removeListeners(this);
            this.wantsMouse = wants;
            this.adapter.addListeners(this);
        }
    }

    public boolean wantsMouseEvents() {
        return this.wantsMouse;
    }
}
