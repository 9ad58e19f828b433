/*
 * Builds a side panel that registers itself with a ComponentStrip and shows its content next to a
 * thin drag grip on one edge. Dragging the grip with the first mouse button alone changes a stored
 * width. getPreferredSize, getMinimumSize and getMaximumSize all report that width, so layouts
 * treat it as fixed. The panel starts hidden, and showing or hiding it also turns focusability on
 * or off. Moving the panel within the strip is handed to the strip's own methods.
 */
package com.f1j.swing.tools;

import com.quavivan.util.Group;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/** A panel that can appear, disappear, or anything in between as desired.
 */
public class CollapsiblePanel extends LimitedPanel {
    /**
     * Passes Integer.MAX_VALUE as the limit given to LimitedPanel.
     */
    public CollapsiblePanel(Group group, Component content, ComponentStrip splitter) {
        this(group, content, splitter, Integer.MAX_VALUE);
    }
    public CollapsiblePanel(Group group, Component content, ComponentStrip splitter, int maxWidth) {
        super(maxWidth);
        setLayout(new BorderLayout());
        this.content = content;
        this.splitter = splitter;
        // A strip in mode 2 puts the panel on the right, so the grip goes on the east edge.
        rightSide = splitter.getMode() == 2;

	handlePanel = new JPanel(new BorderLayout()) {
	    public void paint(Graphics g) {
		super.paint(g);
		// The stripe uses the active caption colour while the focus owner is inside the handle
		// panel, and the inactive colour otherwise.
		g.setColor(isAncestorOf(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner())?SystemColor.activeCaption:SystemColor.inactiveCaption);
		// The 3-pixel stripe is painted over the children on the panel's outer edge.
		if (isOnRight(CollapsiblePanel.this)) 
		    g.fillRect(getWidth()-3,0,3,getHeight());		
		else
		    g.fillRect(0,0,3,getHeight());		
	    }
	};

	// The grip runs this initializer block before its field initializers. The fields without
	// initializers keep the values the block sets, and adjusting is then set to false.
	handlePanel.add(new JPanel() {
		{   int cursorType= rightSide ? Cursor.E_RESIZE_CURSOR : Cursor.W_RESIZE_CURSOR;
                    cursor = new Cursor(cursorType);
                    setCursor(this.cursor);
                    // Only one of westEdge and eastEdge is set, and it decides the sign of the
                    // drag offset.
                    switch(cursorType) {
                    case Cursor.W_RESIZE_CURSOR:
                        westEdge = true;
                        break;
                    case Cursor.E_RESIZE_CURSOR:
                        eastEdge = true;
                        break;
                    }
                    // The grip registers no listeners, so these masks must be enabled or
                    // processMouseEvent and processMouseMotionEvent never run.
                    enableEvents(AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK);
                    setVisible(true);
                }
                Cursor cursor;
                boolean westEdge, eastEdge, dragging;
                int startX, startY, cursorType = rightSide ? Cursor.E_RESIZE_CURSOR : Cursor.W_RESIZE_CURSOR;
                private boolean adjusting=false;

                private int handleWidth() {return 4;}
                private int handleHeight() {return 12;}

                public Dimension getPreferredSize() {return new Dimension(handleWidth(),handleHeight());}
                public Dimension getMinimumSize() {return new Dimension(handleWidth(),0);}
                public Dimension getMaximumSize() {return new Dimension(handleWidth(),Integer.MAX_VALUE);}

                protected void processMouseEvent(MouseEvent e) {
                    // This is true only when button 1 is down and neither button 2 nor button 3
                    // is.
                    boolean doMotion = (e.getModifiers() & (InputEvent.BUTTON1_MASK|InputEvent.BUTTON2_MASK|InputEvent.BUTTON3_MASK))==InputEvent.BUTTON1_MASK;
                    switch (e.getID()) {
                    case MouseEvent.MOUSE_PRESSED :
                        if (doMotion) {
                            dragging = true;
                            startX = e.getX();
                            startY = e.getY();
                        }
                        break;
                    case MouseEvent.MOUSE_RELEASED :
                        if (doMotion) {
                            dragging = false;
                        }
                        break;
                    }
                }
                protected void processMouseMotionEvent(MouseEvent e) {
                    switch (e.getID()) {
                    case MouseEvent.MOUSE_DRAGGED :
                        int x=e.getX(), y=e.getY();
                        // The adjusting flag ignores drags that arrive while adjustWidth is still
                        // running.
                        if (!adjusting)
                            if (x != startX || y != startY) {
                                adjusting = true;
                                try {
                                    // The offset is measured from the press point, not from the
                                    // last drag event. On a west grip, pressing at x=10 and
                                    // dragging to x=4 gives 10-4=6, so the panel widens.
                                    adjustWidth(westEdge ? startX - x : x - startX); // offset
                                } finally {
                                    adjusting = false;
                                }
                            }
                        // The cursor is set again on every drag event.
                        setCursor(cursor);
                        break;
                    }
                }
            }, rightSide ? BorderLayout.EAST : BorderLayout.WEST);
	add(handlePanel);

	// Hiding the panel here also turns focus off through the overridden setVisible.
	setVisible(false);
	setFocusable(false);	
	splitter.addComponent(this);
    }
    /** Add the content to the handle panel. */
    void showContent() {
       handlePanel.add(content,BorderLayout.CENTER); 
    }
    /** Remove the content from the handle panel. */
    void hideContent() {
	handlePanel.remove(content);
    }
    /** Called when the resize handle is dragged */
    void adjustWidth(int offset) {
        validate();
        // The offset is clamped so the width never drops below the layout minimum. With width 100,
        // minimum 40 and offset -80, this gives max(-80,-60) = -60, so the width becomes 40.
        int newOffset = Math.max(offset, super.getMinimumSize().width - width);
        if (newOffset != 0) {
            width += newOffset;
            if (isVisible()) {
                // Hiding and then showing the panel again makes the container lay out the new
                // width.
                setVisible(false);
                setVisible(true);
                repaint();
            }
        }
    }
    /** Show or hide */
    public void setVisible(boolean b) {
        super.setVisible(b);
        // Focusability follows visibility, so a hidden panel cannot take focus.
        setFocusable(b);
    }
    public Dimension getPreferredSize() {
        Dimension pref = super.getPreferredSize();
        // Until a width is stored, the first call saves the layout's preferred width. After that,
        // the stored width replaces it.
        if (width == 0) {
            width = pref.width;
        } else {
            pref.width = width;
        }
        return pref;
    }
    public Dimension getMinimumSize() {
        // Both the minimum and maximum widths are tied to the preferred width, while heights still
        // come from the superclass.
        return new Dimension(getPreferredSize().width, super.getMinimumSize().height);
    }
    public Dimension getMaximumSize() {
        return new Dimension(getPreferredSize().width, super.getMaximumSize().height);
    }
    // package protected methods (in the same package as ComponentStrip)
    boolean canCollapse() {
        // All of these package-level methods pass straight through to the strip.
        return splitter.hasVisiblePriorReversed(this);
    }
    boolean canExpand() {
        return splitter.hasVisibleNextReversed(this);
    }
    void collapse() {
        splitter.moveEarlierReversed(this);
    }
    void expand() {
        splitter.moveLaterReversed(this);
    }
    int getAvailableWidth() {
        // This returns the strip's indexOf result for this panel.
        return splitter.indexOf(this);
    }
    int clampWidth(int width) {
        return splitter.allocateX(width);
    }
    int clampWidthDelta(int offset) {
        return splitter.allocateY(offset);
    }
    static boolean isOnRight(CollapsiblePanel cp) {
	return cp.rightSide;
    }

    // instance variables
 private ComponentStrip splitter;
    private boolean rightSide;
    /**
     * A value of 0 means no width is stored yet, as getPreferredSize checks.
     */
    private int width = 0;
    private Component content;
    private JPanel handlePanel;
}
