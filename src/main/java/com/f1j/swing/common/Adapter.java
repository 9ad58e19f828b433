package com.f1j.swing.common;

import com.f1j.mvc.PrintController;
import com.f1j.mvc.PrintJob;
import com.f1j.mvc.ShapeHandle;
import com.f1j.mvc.ShapeView;
import com.f1j.ui.UIComponent;
import com.f1j.ui.UIListener;
import com.f1j.ui.UIPanel;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Palette;
import com.quavivan.util.RscBase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.AdjustmentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Joins a view and its controller to a Swing Panel: it paints the view through a SwingPainter,
 * passes the panel's input to the controller (keeping the mouse position and modifier keys for
 * it), and holds the lock, clipboard, colours and dialogs the view needs.
 */
public class Adapter extends com.f1j.mvc.Adapter {

   public static final long serialVersionUID = 1L;
   // system colours; a platform patch may replace them before any view paints
   public static Color scWindow = SystemColor.window;
   public static Color scWindowText = SystemColor.windowText;
   public static Color scTextHighlight = SystemColor.textHighlight;
   public static Color scControl = SystemColor.control;
   public static Color scControlText = SystemColor.controlText;
   public static Color scText = SystemColor.text;
   public static Color scTextText = SystemColor.textText;
   public static Color scControlHighlight = SystemColor.controlHighlight;
   public static Color scControlLtHighlight = SystemColor.controlLtHighlight;
   public static Color scControlShadow = SystemColor.controlShadow;
   public static Color scControlDkShadow = SystemColor.controlDkShadow;
   /**
    * When set, a child component never has to be activated before it takes input.
    */
   public static boolean s_bChildIsAlwaysActive = false;
   public static final ClipboardAccess s_clipboardAdapter = new ClipboardAccess();
   private static JdkSupport jdkAdapter;
   /**
    * Cursors are shared by all adapters and only ever appended.
    */
   private static final Vector cursors = new Vector();
   protected transient Panel container;
   private transient ComponentEventForwarder forwarder;
   private transient Vector uiListeners;
   private transient Color[] colors;
   private boolean destroyed;
   private boolean childActive;
   private boolean allowChangeSelection = true;
   private int mouseX;
   private int mouseY;
   private int modifiers;
   private boolean popupTrigger;
   private int clickCount;
   private transient Component mouseComponent;


   /**
    * Holds the clipboard the books copy to: the system clipboard where it may be used, else one of
    * their own.
    */
   public static class ClipboardAccess {

      private Clipboard clipboard;

      public synchronized Clipboard getClipboard() {
         // The clipboard is looked up once. If the system clipboard is refused, a private one is
         // made and kept.
         if(this.clipboard == null) {
            try {
               this.clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            } catch (Exception e) {
               this.clipboard = new Clipboard("");
            }
         }

         return this.clipboard;
      }

      public synchronized void setClipboard(Clipboard c) {
         this.clipboard = c;
      }
   }

   public static JdkSupport getJDKAdapter() {
      if(jdkAdapter == null) {
         jdkAdapter = new FrameHelper();
      }

      return jdkAdapter;
   }

   public void init(ShapeView view, ShapeHandle controller) {
      super.init(view, controller);
      this.destroyed = false;
   }

   public void setContainer(Panel container) {
      // Setting the same container again must not add its listeners twice.
      if(this.container == container) {
         return;
      }

      // The old panel's listeners are removed first; otherwise it would keep forwarding events
      // here.
      if(this.container != null && this.forwarder != null) {
         this.forwarder.removeListeners(this.container);
      }

      this.container = container;
      if(container != null) {
         // One forwarder is made and reused for every container after.
         if(this.forwarder == null) {
            this.forwarder = new ComponentEventForwarder();
            this.forwarder.setAdapter(this);
         }

         this.forwarder.addListeners(container);
      }

   }

   public Panel getContainer() {
      return this.container;
   }

   public UIPanel getPanel() {
      return this.container;
   }

   public void getLock() {
      this.getGroup().getLock();
   }

   public void releaseLock() {
      this.getGroup().releaseLock();
   }

   public void destroy() {
      // A second destroy does nothing. Listeners come off before the view is destroyed.
      if(!this.destroyed) {
         this.destroyed = true;
         if(this.container != null && this.forwarder != null) {
            this.forwarder.removeListeners(this.container);
         }

         ShapeView v = this.getView();
         if(v != null) {
            v.destroy();
         }
      }

   }

   public boolean isDestroyed() {
      return this.destroyed;
   }

   /**
    * Painting is skipped once destroyed or while the panel is not showing.
    */
   public boolean isRepaint() {
      return !this.destroyed && this.getView() != null && this.container != null;
   }

   public void doLayout() {
      ShapeView v = this.getView();
      if(v != null && this.container != null) {
         v.setBounds(0, 0, this.container.getWidth(), this.container.getHeight());
      }

   }

   // ---- painting

   public Painter getDC(Graphics g) {
      // A null Graphics, such as from a container not yet displayable in acquirePainter, gives a
      // null painter.
      if(g == null) {
         return null;
      }

      SwingPainter p = new SwingPainter();
      p.attach(this.container, g, this, false, this.getGroup());
      return p;
   }

   /**
    * A painter for a component other than the container, such as a preview.
    */
   public Painter getDC(Component c, Graphics g, com.f1j.mvc.Adapter adapter, boolean readOnly) {
      SwingPainter p = new SwingPainter();
      p.attach(c, g, adapter, false, this.getGroup());
      p.setReadOnly(readOnly);
      return p;
   }

   /**
    * A painter on the container's own Graphics, for painting outside a paint call.
    */
   public Painter acquirePainter() {
      return this.container == null?null:this.getDC(this.container.getGraphics());
   }

   public void release(Painter p) {
      if(p != null) {
         p.release();
      }

   }

   public void paint(Graphics g) {
      ShapeView v = this.getView();
      Rectangle clip = g.getClipBounds();
      // A null clip means the whole container is painted.
      if(clip == null) {
         clip = new Rectangle(0, 0, this.container.getWidth(), this.container.getHeight());
      }

      // the view paints on a copy: the clip, mode and colour it leaves must not reach the
      // children (scroll bars, tabs, editors) painted after it
      Graphics copy = g.create();
      Painter p = this.getDC(copy);
      try {
         v.paint(p, clip.x, clip.y, clip.width, clip.height);
      } finally {
         this.release(p);
         copy.dispose();
      }

   }

   public void paintSelections(Graphics g) {
      Painter p = this.getDC(g);
      try {
         this.getView().paintSelections(p);
      } finally {
         this.release(p);
      }

   }

   public void getBounds(HitRect rect) {
      this.container.getBounds(rect);
   }

   // ---- colours

   public Palette getPalette() {
      return this.getView().getPalette();
   }

   public int getRGB(int index) {
      // The mask drops alpha and leaves 0xRRGGBB. Opaque red, 0xFFFF0000, gives 0xFF0000.
      return this.getColor(index).getRGB() & 0xFFFFFF;
   }

   /**
    * Builds the colour table: the 64 palette entries followed by the system colours.
    */
   public void initColors() {
      Palette p = this.getPalette();
      // There are 12 slots after the palette, one for each entry of sys. Index Palette.COUNT is
      // scWindowText and Palette.COUNT + 1 is scWindow. Reordering sys changes what every such
      // index paints.
      Color[] c = new Color[Palette.COUNT + 12];

      for(int i = 0; i < Palette.COUNT; ++i) {
         c[i] = new Color(p.getColor(i));
      }

      Color[] sys = new Color[]{scWindowText, scWindow, scWindowText, scControlLtHighlight, scControlHighlight, scControl, scControlText, scControlShadow, scControl, scControlDkShadow, SystemColor.info, SystemColor.infoText};
      System.arraycopy(sys, 0, c, Palette.COUNT, sys.length);
      // The table is built once. A later change to the sc fields shows only after initColors runs
      // again.
      this.colors = c;
   }

   public Color getColor(int index) {
      if(this.colors == null) {
         this.initColors();
      }

      // An index outside the table falls back to a new Color from the palette on each call.
      return index >= 0 && index < this.colors.length?this.colors[index]:new Color(this.getPalette().getColor(index));
   }

   // ---- input state read by the controller

   public int getMouseX() {
      return this.mouseX;
   }

   public int getMouseY() {
      return this.mouseY;
   }

   public Component getMouseComponent() {
      return this.mouseComponent;
   }

   public boolean isPopupTrigger() {
      return this.popupTrigger;
   }

   public int getClickCount() {
      return this.clickCount;
   }

   public boolean isShiftDown() {
      return (this.modifiers & InputEvent.SHIFT_DOWN_MASK) != 0;
   }

   public boolean isControlDown() {
      return (this.modifiers & InputEvent.CTRL_DOWN_MASK) != 0;
   }

   public boolean isAltDown() {
      return (this.modifiers & InputEvent.ALT_DOWN_MASK) != 0;
   }

   public boolean isLeftButtonDown() {
      return (this.modifiers & InputEvent.BUTTON1_DOWN_MASK) != 0;
   }

   public boolean isFocus() {
      return this.container != null && this.container.isFocus();
   }

   public void setAllowChangeSelection(boolean allow) {
      this.allowChangeSelection = allow;
   }

   public boolean isAllowChangeSelection() {
      return this.allowChangeSelection;
   }

   public int getUILocale() {
      return this.getGroup().getUILocale();
   }

   public void addListeners(Component c) {
      this.forwarder.addListeners(c);
   }

   public void removeListeners(Component c) {
      this.forwarder.removeListeners(c);
   }

   private void track(MouseEvent e) {
      Component src = e.getComponent();
      // Events from child components are moved into container coordinates, so the controller sees
      // one coordinate space.
      Point p = this.container != null && src != this.container?SwingUtilities.convertPoint(src, e.getPoint(), this.container):e.getPoint();
      this.mouseX = p.x;
      this.mouseY = p.y;
      // These are extended modifiers, so the is...Down tests must use the *_DOWN_MASK constants.
      this.modifiers = e.getModifiersEx();
      this.popupTrigger = e.isPopupTrigger();
      this.clickCount = e.getClickCount();
      this.mouseComponent = src;
   }

   private ShapeHandle handle() {
      return this.getController();
   }

   public void mousePressed(MouseEvent e) {
      this.getLock();
      try {
         this.track(e);
         // Each press allows selection changes again, whatever an earlier gesture set.
         this.allowChangeSelection = true;
         // Only a press on the panel itself takes focus; a press on a child leaves focus where it
         // is.
         if(this.container != null && e.getComponent() == this.container && !this.container.hasFocus()) {
            this.container.requestFocus();
         }

         if(this.handle() != null) {
            // Every press after the first in a quick run, third clicks included, goes to
            // doubleClick instead of mouseDown.
            if(e.getClickCount() > 1) {
               this.handle().doubleClick();
            } else {
               this.handle().mouseDown();
            }
         }
      } finally {
         this.releaseLock();
      }

   }

   public void mouseDragged(MouseEvent e) {
      this.getLock();
      try {
         this.track(e);
         if(this.handle() != null) {
            this.handle().mouseMove();
         }
      } finally {
         this.releaseLock();
      }

   }

   public void mouseMoved(MouseEvent e) {
      this.getLock();
      try {
         this.track(e);
         if(this.handle() != null) {
            this.handle().mouseMove();
            // The cursor comes from the handle after it has seen the move. This assumes the
            // container is set.
            this.container.setCursor(getCursor(this.handle().getCursor()));
         }
      } finally {
         this.releaseLock();
      }

   }

   public void mouseReleased(MouseEvent e) {
      this.getLock();
      try {
         this.track(e);
         if(this.handle() != null) {
            this.handle().mouseUp();
         }
      } finally {
         this.releaseLock();
      }

   }

   /**
    * Clicks, enters and exits only record the position and modifiers. They take no lock and call
    * no handler.
    */
   public void mouseClicked(MouseEvent e) {
      this.track(e);
   }

   public void mouseEntered(MouseEvent e) {
      this.track(e);
   }

   public void mouseExited(MouseEvent e) {
      this.track(e);
   }

   public void keyPressed(KeyEvent e) {
      this.getLock();
      try {
         this.modifiers = e.getModifiersEx();
         // A key is consumed only when the handle used it, so unused keys still reach Swing.
         if(this.handle() != null && this.handle().handleKey(this.asUIComponent(e.getComponent()), e.getKeyCode())) {
            e.consume();
         }
      } finally {
         this.releaseLock();
      }

   }

   public void keyReleased(KeyEvent e) {
      // Releases only refresh the modifiers, so isShiftDown and the others turn false once the key
      // is up.
      this.modifiers = e.getModifiersEx();
   }

   public void keyTyped(KeyEvent e) {
      char ch = e.getKeyChar();
      // control characters are handled as key codes in keyPressed; backspace typed on a cell
      // starts an empty edit of it (handleKeyChar)
      if(ch == KeyEvent.CHAR_UNDEFINED || ch < ' ' && ch != '\b' || ch == 127) {
         return;
      }

      this.getLock();
      try {
         this.modifiers = e.getModifiersEx();
         if(this.handle() != null && this.handle().handleKeyChar(this.asUIComponent(e.getComponent()), ch)) {
            e.consume();
         }
      } finally {
         this.releaseLock();
      }

   }

   private UIComponent asUIComponent(Component c) {
      return c instanceof UIComponent?(UIComponent)c:null;
   }

   public void adjustmentValueChanged(AdjustmentEvent e) {
      this.getLock();
      try {
         if(this.handle() != null && e.getSource() instanceof UIComponent) {
            this.handle().handleInput((UIComponent)e.getSource());
         }
      } finally {
         this.releaseLock();
      }

   }

   public void textValueChanged(TextEvent e) {
      this.getLock();
      try {
         if(this.handle() != null && e.getSource() instanceof UIComponent) {
            this.handle().handleInput((UIComponent)e.getSource());
         }
      } finally {
         this.releaseLock();
      }

   }

   public void focusGained(FocusEvent e) {
      this.getLock();
      try {
         // the panel's own focus (taken on a press) is no input of a field or list of the handle
         if(this.handle() != null && e.getComponent() instanceof UIComponent && e.getComponent() != this.container) {
            this.handle().handleInput((UIComponent)e.getComponent());
         }

         if(this.container != null) {
            this.container.repaint();
         }
      } finally {
         this.releaseLock();
      }

   }

   public void focusLost(FocusEvent e) {
      if(this.container != null) {
         this.container.repaint();
      }

   }

   public Cursor dragEnter(DragDropEvent event) {
      return this.dragOver(event);
   }

   public Cursor dragOver(DragDropEvent event) {
      this.setDragPosition(event);
      return null;
   }

   public Cursor dragExit(DragDropEvent event) {
      return null;
   }

   public Cursor drop(DragDropEvent event) {
      this.setDragPosition(event);
      return null;
   }

   private void setDragPosition(DragDropEvent event) {
      Point p = event.getPoint();
      this.mouseX = p.x;
      this.mouseY = p.y;
   }

   // ---- UI listeners (command handlers, dialogs factories)

   public synchronized void addUIListener(UIListener listener) {
      if(this.uiListeners == null) {
         this.uiListeners = new Vector();
      }

      // Adding a listener already present does nothing.
      if(!this.uiListeners.contains(listener)) {
         this.uiListeners.addElement(listener);
      }

   }

   public synchronized void removeUIListener(UIListener listener) {
      if(this.uiListeners != null) {
         this.uiListeners.removeElement(listener);
      }

   }

   /**
    * The listeners, last added first, so a later listener can take an event before the defaults.
    */
   public synchronized UIListener[] getUIListeners() {
      // A copy is returned, so a listener may add or remove listeners while the caller loops over
      // it.
      int n = this.uiListeners == null?0:this.uiListeners.size();
      UIListener[] list = new UIListener[n];

      for(int i = 0; i < n; ++i) {
         list[i] = (UIListener)this.uiListeners.elementAt(n - 1 - i);
      }

      return list;
   }

   // ---- tool tips

   public String getToolTipText() {
      return null;
   }

   public String getToolTipText(MouseEvent e) {
      this.getLock();
      try {
         this.track(e);
         return this.getView() != null?this.getView().getToolTipText(this.mouseX, this.mouseY):null;
      } finally {
         this.releaseLock();
      }

   }

   // ---- dialogs

   public boolean isChildActive() {
      return this.childActive || s_bChildIsAlwaysActive;
   }

   public void setChildActive(boolean active) {
      this.childActive = active;
   }

   /**
    * Marks a child (a dialog or editor) as active, so focus changes do not end the edit.
    */
   public void childIsActive() {
      this.childActive = true;
   }

   /**
    * Ends the mouse gesture in progress before a modal dialog takes the input.
    */
   public void prepareForDialog() {
      this.popupTrigger = false;
      this.modifiers = 0;
      if(this.handle() != null) {
         this.handle().cancelTracking();
      }

   }

   /**
    * After a dialog: gives the focus back to the panel unless a child stays active.
    */
   public void checkActive() {
      if(!this.isChildActive() && this.container != null) {
         this.container.requestFocus();
      }

   }

   /**
    * Shows a message with the buttons named by the bits of style (1 OK, 2 Cancel, 4 Yes, 8 No) and
    * returns the bit of the chosen button; closing the box counts as the last button.
    */
   public int messageBox(String msg, String title, short style) {
      // The order of these bits is the order of the buttons. For style 12 (Yes and No), the
      // buttons are Yes then No. Choosing index 1 returns 8, and closing the box (-1) also returns
      // 8, the last button.
      int[] bits = new int[]{1, 4, 8, 2};
      String[] keys = new String[]{"OptionPane.okButtonText", "OptionPane.yesButtonText", "OptionPane.noButtonText", "OptionPane.cancelButtonText"};
      Vector labels = new Vector();
      Vector values = new Vector();

      for(int i = 0; i < bits.length; ++i) {
         if((style & bits[i]) != 0) {
            labels.addElement(UIManager.getString(keys[i]));
            values.addElement(new Integer(bits[i]));
         }
      }

      // A style with none of the four bits still shows one OK button and returns 1.
      if(labels.isEmpty()) {
         labels.addElement(UIManager.getString(keys[0]));
         values.addElement(new Integer(1));
      }

      // Without a display, no dialog is shown and the last button's bit is returned.
      if(GraphicsEnvironment.isHeadless()) {
         return ((Integer)values.lastElement()).intValue();
      }

      // Twelve is the Yes and No bits together; either one makes this a question.
      int type = (style & 12) != 0?JOptionPane.QUESTION_MESSAGE:JOptionPane.INFORMATION_MESSAGE;
      // The earlier child state is restored in the finally, so nested dialogs leave it as they
      // found it.
      boolean active = this.childActive;
      this.childActive = true;
      this.prepareForDialog();
      // The group lock is let go fully while the modal dialog waits, so code needing it can run.
      // The finally takes it back to the same depth and restores the child state, even if the
      // dialog throws.
      int lockCount = this.getGroup().unwindLock();
      int choice;
      try {
         choice = JOptionPane.showOptionDialog(this.container, msg, title, JOptionPane.DEFAULT_OPTION, type, null, labels.toArray(), labels.firstElement());
      } finally {
         this.getGroup().rewindLock(lockCount);
         this.childActive = active;
         this.checkActive();
      }

      // A negative choice means the box was closed. It maps to the last button shown.
      return ((Integer)values.elementAt(choice < 0?values.size() - 1:choice)).intValue();
   }

   /**
    * Asks for a text in a dialog; returns null when it is canceled. rows and columns size the
    * field; selStart and selEnd select part of the text (-1 for none).
    */
   public String editText(String title, String text, int rows, int columns, int selStart, int selEnd) {
      if(GraphicsEnvironment.isHeadless()) {
         return null;
      }

      // The field always has at least one row and one column.
      javax.swing.JTextArea area = new javax.swing.JTextArea(text, Math.max(rows, 1), Math.max(columns, 1));
      area.setLineWrap(true);
      // The selection is used only when it lies within the text; otherwise none is made.
      if(selStart >= 0 && selEnd >= selStart && selEnd <= area.getText().length()) {
         area.select(selStart, selEnd);
      }

      boolean active = this.childActive;
      this.childActive = true;
      this.prepareForDialog();
      int lockCount = this.getGroup().unwindLock();
      int result;
      try {
         result = JOptionPane.showConfirmDialog(this.container, new javax.swing.JScrollPane(area), title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
      } finally {
         this.getGroup().rewindLock(lockCount);
         this.childActive = active;
         this.checkActive();
      }

      return result == JOptionPane.OK_OPTION?area.getText():null;
   }

   /**
    * A colour chosen in a dialog as 0xRRGGBB, or -1 when canceled.
    */
   public int chooseColor(String title, int color) {
      boolean active = this.childActive;
      this.childActive = true;
      this.prepareForDialog();
      int lockCount = this.getGroup().unwindLock();
      Color c;
      try {
         c = javax.swing.JColorChooser.showDialog(this.container, title, new Color(color));
      } finally {
         this.getGroup().rewindLock(lockCount);
         this.childActive = active;
         this.checkActive();
      }
      // The mask keeps a chosen colour non-negative, so it never equals the -1 for cancel.
      return c == null?-1:c.getRGB() & 0xFFFFFF;
   }

   // ---- cursors and printing

   /**
    * Registers the cursor whose image is the resource id and returns its number for
    * getCursor(short); a resource with no image gives the default cursor.
    */
   public short createCursor(RscBase rsc, int id) {
      Cursor c = Cursor.getDefaultCursor();
      byte[] data = rsc.getImageData(id);
      // With no image data or no display, the default cursor is still registered, so the id
      // returned stays valid.
      if(data != null && data.length > 0 && !GraphicsEnvironment.isHeadless()) {
         Toolkit tk = Toolkit.getDefaultToolkit();
         Image img = tk.createImage(data);
         c = tk.createCustomCursor(img, new Point(0, 0), String.valueOf(id));
      }

      synchronized(cursors) {
         cursors.addElement(c);
         // Ids start at 100, past the predefined types. The first cursor is 100 and the second
         // 101. Entries are never removed, so ids stay valid.
         return (short)(cursors.size() - 1 + 100);
      }
   }

   /**
    * A predefined java.awt.Cursor type below 100 (a tool's own cursor number past those types
    * gives the default cursor), else a cursor made by createCursor.
    */
   public static Cursor getCursor(short id) {
      // Ids 0 to Cursor.MOVE_CURSOR are predefined types. For example, 20 gives the default
      // cursor, and 101 gives the second cursor createCursor made. A negative id goes to
      // getPredefinedCursor, which rejects it.
      return id < 100?(id <= Cursor.MOVE_CURSOR?Cursor.getPredefinedCursor(id):Cursor.getDefaultCursor()):(Cursor)cursors.elementAt(id - 100);
   }

   /**
    * A job printing the container; printerJob is a java.awt.print.PrinterJob or null for the
    * default one.
    */
   public PrintJob createPrintJob(PrintController pc, Object printerJob) {
      return new com.f1j.swing.common.PrintController(pc, this.container, this, this.getGroup(), printerJob);
   }

   /** A job showing the pages of the run in a preview window. */
   public PrintJob createPreviewJob(PrintController pc) {
      return new PreviewController(pc, this.container, this, this.getGroup());
   }

   private static final java.util.Map brushes = new java.util.HashMap();

   /** The image at the URL, as image fills paint it; it is loaded once and kept. */
   public static java.awt.Image getCachedBrush(String url) {
      synchronized (brushes) {
         java.awt.Image image = (java.awt.Image) brushes.get(url);
         // The image is created from the URL without waiting for it to load, and that same image
         // is kept. A malformed URL returns null and is not kept, so it is parsed again on the
         // next call.
         if (image == null) {
            try {
               image = java.awt.Toolkit.getDefaultToolkit().createImage(new java.net.URL(url));
            } catch (java.net.MalformedURLException e) {
               return null;
            }
            brushes.put(url, image);
         }
         return image;
      }
   }

   /** Drops the kept image of the URL and loads it again, so a changed image is painted. */
   public void refreshCachedBrush(String url) {
      synchronized (brushes) {
         // The old image is flushed so its loaded data is dropped before the reload.
         java.awt.Image old = (java.awt.Image) brushes.remove(url);
         if (old != null) {
            old.flush();
         }
      }
      // This runs outside the lock; getCachedBrush takes the lock itself.
      getCachedBrush(url);
   }

   /** The names of the font families the screen has. */
   public String[] getAvailableFonts() {
      return java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
   }
}
