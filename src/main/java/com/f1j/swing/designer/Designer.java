package com.f1j.swing.designer;

import com.f1j.mvc.UndoEditListener;
import com.f1j.spreadsheet.Book;
import com.f1j.spreadsheet.ReadParams;
import com.f1j.spreadsheet.ReadResults;
import com.f1j.spreadsheet.Sheet;
import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.AcceleratorMap;
import com.f1j.swing.tools.CommandState;
import com.f1j.swing.tools.CommandTarget;
import com.f1j.swing.tools.ComponentStrip;
import com.f1j.swing.tools.FloatingPanel;
import com.f1j.swing.tools.LayoutState;
import com.f1j.swing.tools.MenuBuilder;
import com.f1j.swing.tools.UndoHistory;
import com.quavivan.util.Group;
import com.quavivan.util.F1Exception;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

/**
 * The designer: a frame with the menu bar and tool bars built from the designer's menu resources,
 * and the open books as internal frames of a desktop pane. It runs the designer's own commands
 * (new, open, recent files, undo, redo, options, exit) and passes all others to the handlers of the
 * active document. There is one designer per program.
 */
public class Designer extends JFrame implements UndoEditListener, CommandTarget {
    public static final long serialVersionUID = 1L;
    // designer commands; the menu resources name them by these ids
    static final int CMD_NEW = 1073741997;
    static final int CMD_OPEN = 1073741998;
    static final int CMD_RECENT = 1073742003;
    static final int CMD_EXIT = 1073742004;
    static final int CMD_UNDO = 1073742014;
    static final int CMD_REDO = 1073742015;
    static final int CMD_OPTIONS = 1073742016;
    static final int CMD_HELP = 1073742209;
    /** the menu bar of the designer in the menu resources */
    static final int MENU_MAIN = 1073741825;
    private static Designer instance;
    private static DesignerOptions options;
    /** the parent of the designer's dialogs */
    public final JFrame owner;
    public final FileChooser fileChooser;
    /** the book and sheet of the active document, or null */
    public Book book;
    public Sheet sheet;
    /** the entry last chosen in the currency and date format menus */
    public int currencyMenuState;
    public int dateMenuState;
    private final Group group;
    private final JDesktopPane desktop = new JDesktopPane();
    private final Vector documents = new Vector();
    private final UndoHistory undoHistory = new UndoHistory();
    private final AcceleratorMap accelerators = new AcceleratorMap();
    private final LayoutState menuLayout = new LayoutState();
    private final FloatingPanel menuPanel;
    private DesignerContext active;
    private int waitCount;
    private int pivotPane;
    private int displayOption;

    /**
     * Built only by createInstance, so there is one designer per program.
     */
    private Designer(Group group) {
        this.owner = this;
        this.group = group;
        this.fileChooser = new FileChooser(this);
        this.setTitle(this.getAppTitle());
        // Closing the window goes through exit, where a document the user keeps open cancels the
        // close.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        ComponentStrip top = new ComponentStrip((short)0);
        ComponentStrip floating = new ComponentStrip((short)3);
        // The layout saved by exit is read before the menus are built from it.
        this.menuLayout.parse(getOptions().get("layout.menu"));
        this.menuPanel = new MenuBuilder(group, Resources.lockAndGetResources(group)).createMenuBarFrame(this, top, floating, this, MENU_MAIN, 0, this.accelerators, this.menuLayout);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(top, BorderLayout.NORTH);
        this.getContentPane().add(this.desktop, BorderLayout.CENTER);
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
    }

    public static synchronized Designer getInstance() {
        // Null until createInstance has run.
        return instance;
    }

    /**
     * Makes the designer at its first use, in the language of the options.
     */
    public static synchronized Designer createInstance() {
        // Later calls return the first designer; the language options are read only here.
        if (instance == null) {
            DesignerOptions o = getOptions();
            Group g;
            try {
                // Language 0 uses the default group; any other value is passed on with the digit
                // substitution mode.
                g = o.getLanguage() == 0 ? new Group() : new Group(com.quavivan.util.Locale.getJavaLocale(o.getLanguage()), o.getDigitSubstitution());
            } catch (F1Exception e) {
                g = new Group(); // a language the locale tables lack falls back to the default
            }
            instance = new Designer(g);
            // This size stays when no bounds were saved or the saved value cannot be read.
            instance.setSize(800, 600);
            instance.restoreBounds(o.get("bounds"));
        }
        return instance;
    }

    /**
     * Puts the frame where it was when the designer last ended ("x;y;width;height").
     */
    private void restoreBounds(String value) {
        if (value != null) {
            // Example: "10;20;800;600" gives x 10, y 20, width 800, height 600. Fewer than four
            // parts or a part that is not a number throws and is caught below.
            String[] parts = value.split(";");
            try {
                this.setBounds(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
            } catch (RuntimeException e) {
                // a damaged value keeps the default bounds
            }
        }
    }

    public static synchronized DesignerOptions getOptions() {
        // Read from the file at first use and kept for the rest of the program.
        if (options == null) {
            options = new DesignerOptions(DesignerOptions.getDefaultFile());
        }
        return options;
    }

    public Group getGroup() {
        return this.group;
    }

    public UndoHistory getUndoHistory() {
        return this.undoHistory;
    }

    public String getString(int id) {
        return Resources.lockAndGetResources(this.group).getString(id);
    }

    String formatString(int id, String arg) {
        return Resources.lockAndGetResources(this.group).formatString(id, arg);
    }

    /**
     * The product title (rscMainTitle of the common resources).
     */
    public String getAppTitle() {
        return com.quavivan.util.Resources.getResources(this.group).getString(1073742044);
    }

    // ---- documents

    public int getDocumentCount() {
        return this.documents.size();
    }

    public DesignerContext getDocument(int index) {
        return (DesignerContext)this.documents.elementAt(index);
    }

    /**
     * The open document whose book has this file name, or null.
     */
    public DesignerContext getActiveDocument() {
        return this.active;
    }

    public DesignerContext findDocument(String fileName) {
        for (int i = 0; i < this.documents.size(); i++) {
            DesignerContext dc = this.getDocument(i);
            String name = dc.getSpreadsheet().getBook().getName();
            // Names are compared ignoring case, so a path differing only in letter case finds the
            // open document.
            if (name != null && name.equalsIgnoreCase(fileName)) {
                return dc;
            }
        }
        return null;
    }

    /**
     * Opens a document showing the book in a new frame; password is the save password given when
     * the book was opened, or null.
     */
    public DesignerContext addDocument(JBook jbook, ReadResults results, String password) {
        DesignerContext dc = new DesignerContext(this, jbook, results, null, password);
        this.documents.addElement(dc);
        this.desktop.add(dc);
        // Each new frame is offset 20 pixels further than the last and wraps at 200: the 1st
        // document sits at 20,20, the 9th at 180,180 and the 10th at 0,0.
        dc.setBounds(this.documents.size() * 20 % 200, this.documents.size() * 20 % 200, 500, 350);
        dc.setVisible(true);
        try {
            // A vetoed selection is ignored; documentActivated below makes the document active all
            // the same.
            dc.setSelected(true);
        } catch (java.beans.PropertyVetoException e) {
        }
        this.documentActivated(dc);
        return dc;
    }

    /**
     * A new blank book.
     */
    public DesignerContext newDocument() {
        JBook jbook = new JBook();
        jbook.initDesignerQueryCanceler();
        jbook.setShowGridLines(getOptions().isShowGrid()); // the grid option of the view page
        return this.addDocument(jbook, null, null);
    }

    /**
     * Opens the file, or brings its document to the front when it is open already.
     */
    public DesignerContext openDocument(String fileName) throws Throwable {
        File file = new File(fileName);
        // The key is file.getPath(), the same form passed to setName below, so a file opened
        // before is found.
        DesignerContext dc = this.findDocument(file.getPath());
        if (dc == null) {
            // The cursor comes back in the finally even when the read fails; then no document is
            // added and no recent entry is made.
            this.beginWait();
            try {
                JBook jbook = new JBook();
                jbook.initDesignerQueryCanceler();
                ReadResults results = jbook.read(file.getPath(), new ReadParams());
                jbook.getBook().setName(file.getPath());
                dc = this.addDocument(jbook, results, null);
                // a native file is saved again where it was read, without the chooser
                dc.getCommandHandler().saved = FileChooser.isNativeType(results.fileType);
            } finally {
                this.endWait();
            }
            // Only a newly opened file is recorded; bringing an open one to the front leaves the
            // list as it is.
            getOptions().addRecentFile(file.getPath(), true);
        } else {
            dc.setSelected(true);
        }
        return dc;
    }

    void documentActivated(DesignerContext dc) {
        // book and sheet follow the active document and are both null when no document is active.
        this.active = dc;
        this.book = dc == null ? null : dc.getSpreadsheet().getBook();
        this.sheet = dc == null ? null : dc.getCommandHandler().getSheet();
        this.refreshState();
    }

    void documentClosed(DesignerContext dc) {
        this.documents.removeElement(dc);
        // Undo steps of the closed document are dropped with it.
        this.undoHistory.discardEditsFor(dc);
        if (this.active == dc) {
            // The last document in the list becomes active, or none when the list is empty.
            this.documentActivated(this.documents.isEmpty() ? null : (DesignerContext)this.documents.lastElement());
        }
    }

    public void setSavedState(DesignerContext dc, boolean saved) {
        if (saved) {
            dc.setSaved();
        } else {
            dc.setModified();
        }
    }

    /**
     * Closes every document (asking to save) and ends the program unless one is kept open.
     */
    void exit() {
        // Documents close from the last one back; a document the user keeps open ends the exit
        // with the rest still open.
        while (!this.documents.isEmpty()) {
            if (!this.getDocument(this.documents.size() - 1).close()) {
                return;
            }
        }
        // Layout and bounds are stored only after every document has closed, so a canceled exit
        // leaves the options unchanged.
        getOptions().set("layout.menu", this.menuLayout.toString());
        java.awt.Rectangle r = this.getBounds();
        getOptions().set("bounds", r.x + ";" + r.y + ";" + r.width + ";" + r.height);
        this.dispose();
        // Ends the whole program, not only this frame.
        System.exit(0);
    }

    // ---- state shown to the user

    /**
     * Ends the cell edit of the active document.
     */
    public void endEdit() {
        if (this.active != null) {
            try {
                this.active.getSpreadsheet().endEdit();
            } catch (F1Exception e) {
                // an entry the sheet refuses stays in the editor
            }
        }
    }

    public void beginWait() {
        // Waits nest: only the outermost beginWait shows the wait cursor and only its matching
        // endWait restores it, so each beginWait needs exactly one endWait.
        if (this.waitCount++ == 0) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public void endWait() {
        if (--this.waitCount == 0) {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    public void showError(String message) {
        JOptionPane.showMessageDialog(this, message, this.getAppTitle(), JOptionPane.ERROR_MESSAGE);
    }

    public void showError(String message, Throwable t) {
        // A throwable without a message shows its toString; a null or empty message shows only
        // this detail, otherwise the detail goes on a second line.
        String detail = t.getMessage() != null ? t.getMessage() : t.toString();
        this.showError(message == null || message.length() == 0 ? detail : message + "\n" + detail);
    }

    /**
     * The designer settings the view page of the options changes; they apply to every document.
     */
    public Designer getView() {
        return this;
    }

    public void setShowGrid(boolean show) {
        // Reaches open documents only; newDocument reads the grid option for the ones made later.
        for (int i = 0; i < this.documents.size(); i++) {
            this.getDocument(i).getSpreadsheet().setShowGridLines(show);
        }
    }

    public void setShowTips(boolean show) {
        getOptions().setShowTips(show);
    }

    public void setDefaultTips(boolean defaultTips) {
        getOptions().setCustomTips(!defaultTips);
    }

    public void setCustomTipText(String text) {
        getOptions().setCustomTipText(text);
    }

    /**
     * Shows the pivot pane of the given kind; 0 hides it.
     */
    public void showPane(int pane) {
        // Any value but 0 counts as visible.
        this.pivotPane = pane;
        this.refreshState();
    }

    public boolean isPivotPanelVisible() {
        return this.pivotPane != 0;
    }

    public boolean isPivotPanelDocked() {
        return this.menuLayout.docked;
    }

    public int getDisplayOption() {
        return this.displayOption;
    }

    /**
     * Brings the menu and tool bars up to date with the active document.
     */
    public void refreshState() {
        if (this.active != null) {
            try {
                // A handler failure is shown, and the menus and title are still updated below.
                this.active.refreshHandlers();
            } catch (Throwable t) {
                this.showError(null, t);
            }
        }
        if (this.menuPanel != null) {
            this.menuPanel.updateVisibility();
        }
        // Example: with a document titled "a *" the frame title is the app title, then " - ", then
        // "a *".
        this.setTitle(this.active == null ? this.getAppTitle() : this.getAppTitle() + " - " + this.active.getTitle());
    }

    // ---- UndoEditListener

    public void undoableEditHappened(UndoableEditEvent e) {
        // Edits that arrive while the history is not recording are dropped.
        if (this.undoHistory.isRecording()) {
            this.undoHistory.addEdit(e.getEdit());
        }
    }

    // ---- CommandTarget

    public void beginCommand(int depth) {
        // The active book is locked for the length of each command and released in endCommand;
        // depth is not used.
        if (this.active != null) {
            this.active.getSpreadsheet().getLock();
        }
    }

    public void endCommand(int depth) {
        if (this.active != null) {
            this.active.getSpreadsheet().releaseLock();
        }
    }

    public int getCommandStyle(int id) {
        // The number of recent files for the recent file command, 0 for every other.
        return id == CMD_RECENT ? getOptions().getRecentFiles().length : 0;
    }

    public AcceleratorMap getAccelerators() {
        return this.accelerators;
    }

    public boolean execute(int command, int index, Component source) {
        try {
            switch (command) {
            case CMD_NEW:
                this.newDocument();
                break;
            case CMD_OPEN: {
                File f = this.fileChooser.chooseFile(true);
                if (f != null) {
                    this.openDocument(f.getPath());
                }
                break;
            }
            case CMD_RECENT:
                // index picks an entry in the order getRecentFiles gives, the latest first.
                this.openDocument(getOptions().getRecentFiles()[index]);
                break;
            case CMD_EXIT:
                this.exit();
                break;
            case CMD_UNDO:
                this.undoHistory.undo();
                break;
            case CMD_REDO:
                this.undoHistory.redo();
                break;
            case CMD_OPTIONS:
                new OptionsDialog(this).show();
                break;
            case CMD_HELP:
                new HelpLauncher(this).open();
                break;
            default:
                // Other commands need a document; false tells the caller the command was not
                // handled.
                if (this.active == null) {
                    return false;
                }
                // The sheet, drawing and pivot handlers are asked in that order; the first that
                // knows the command runs it.
                if (!this.active.getCommandHandler().executeCommand(command, index, source) && !this.active.getDrawingHandler().executeCommand(command, index, source) && !this.active.getPivotHandler().executeCommand(command, index, source)) {
                    return false;
                }
            }
        } catch (Throwable t) {
            // Failures are shown, not passed on; the command still counts as handled and the state
            // is refreshed.
            this.showError(null, t);
        }
        this.refreshState();
        return true;
    }

    public boolean updateState(CommandState state, Component item) {
        switch (state.id) {
        case CMD_NEW:
        case CMD_OPEN:
        case CMD_EXIT:
        case CMD_OPTIONS:
        case CMD_HELP:
            state.enabled = true;
            return true;
        case CMD_RECENT: {
            String[] recent = getOptions().getRecentFiles();
            // Entries past the end of the list are disabled; index 0 shows as "1 " followed by the
            // path.
            state.enabled = state.index < recent.length;
            if (state.enabled) {
                state.text = (state.index + 1) + " " + recent[state.index];
            }
            return true;
        }
        case CMD_UNDO:
            state.enabled = this.undoHistory.canUndo();
            if (state.enabled) {
                state.text = this.undoHistory.getUndoName();
            }
            return true;
        case CMD_REDO:
            state.enabled = this.undoHistory.canRedo();
            if (state.enabled) {
                state.text = this.undoHistory.getRedoName();
            }
            return true;
        default:
            if (this.active == null) {
                return false;
            }
            // Same handler order as execute; false when none of them knows the id.
            return this.active.getCommandHandler().updateCommand(state, item) || this.active.getDrawingHandler().updateCommand(state, item) || this.active.getPivotHandler().updateCommand(state, item);
        }
    }
}
