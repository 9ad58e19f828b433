package com.f1j.swing.tools;

import com.f1j.stdgui.tools.Resources;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Implements a generic grid of <b>cells </b> whose items are painted by subclasses. An optional first label is shown
 * above the cells and an optional second label below them; both labels can be selected like cells.
 */
public abstract class GridPanel extends JPanel implements MouseListener, MouseMotionListener, KeyListener
{
    // the actual count of items
    private int columns, rows, cellCount;

    // item list (unused)
    private Vector items = null;

    // whether an external key listener is in use
    private boolean delegated = false;

    // reference to the external key listener in use
    private KeyTarget keyTarget;

    // indicates whether the mouse is currently pressed
    private boolean pressed = false;

    // geometric data for the layout
    private int cellWidth, cellHeight, gapX, halfGapX, gapY, halfGapY, strideX, strideY;

    // preferred size and first and second label if any
    private Dimension preferredSize;
    /**
     * Both are null when absent; an empty string passed to a constructor is stored as null, so
     * every layout and index rule tests only for null.
     */
    protected String firstLabel, secondLabel;

    // index of the selected and hovered cells
    private int selected = 0, hovered = 0;

    // constants for the states in which items can occur in the grid
    private final short STATE_IDLE     = 0;
    /**
     * Not read anywhere in this class; state handling is left to subclasses through paintItem.
     */
    private final short STATE_ACTIVE   = 1;
    private final short STATE_DISABLED = 2;

    // a scratch cell variable
    Rectangle cellBounds = new Rectangle();
    /**
     * Shared by getCellBounds and paintCell, so a rectangle returned by getCellBounds is
     * overwritten by the next call and must be used or copied before then.
     */
    private Rectangle scratchBounds = new Rectangle();

    // reference on the event source
    private Component eventSource = this;

    // the action event and the listeners it is passed to
    ActionEvent actionEvent = null;
    /**
     * Created lazily by addListener together with actionEvent; one event object built for the
     * first listener is reused for every later notification.
     */
    Vector actionListeners = null;

    /**
     * Creates a new grid panel.
     *
     * @param columns                  number of columns
     * @param rows                     number of rows
     * @param cellCount                number of cells in use
     * @param cellWidth                cell width
     * @param cellHeight               cell height 
     * @param gapX                     horizontal gap
     * @param gapY                     vertical gap
     * @param firstLabel               the first label
     * @param secondLabel              the second label
     */
    public GridPanel (int columns, int rows, int cellCount, int cellWidth, int cellHeight, int gapX, int gapY, String firstLabel, String secondLabel)
    {
        // Normalising empty labels to null keeps the label count, the cell indices and the
        // preferred height consistent with each other.
        this.firstLabel = (firstLabel == null  ||  firstLabel.length() <= 0) ? null : firstLabel;
        this.secondLabel = (secondLabel == null  ||  secondLabel.length() <= 0) ? null : secondLabel;
        this.columns = columns;
        this.rows = rows;
        this.cellCount = cellCount;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.gapX = gapX;
        // Integer division: a gap of 5 gives a half gap of 2, so the border area drawn around a
        // cell may be one pixel narrower on one side.
        halfGapX = gapX / 2;
        this.gapY = gapY;
        halfGapY = gapY / 2;
        // Strides are the distance from one cell origin to the next; a width of 20 and a gap of 4
        // give a stride of 24.
        strideX = cellWidth + gapX;
        strideY = cellHeight + gapY;

        // display size
        preferredSize = new Dimension (columns*cellWidth + (columns + 1)*gapX, rows*cellHeight + (rows + 1)*gapY);
        // Each label takes one full row of height, so for 3 rows of 20 with gap 4 and both labels
        // the height is 3*20 + 4*4 + 2*24 = 124.
        if (this.firstLabel != null)
            preferredSize.height += strideY;
        if (this.secondLabel != null)
            preferredSize.height += strideY;

        // other attributes
        setOpaque (true);

        // listeners
        addMouseListener (this);
        // The panel listens to itself; setKeyTarget later moves only the key listener elsewhere,
        // the mouse listeners stay.
        addMouseMotionListener (this);
        addKeyListener (this);
        // Focus events are enabled so processFocusEvent runs and redraws the selection border when
        // the focus changes.
        enableEvents (AWTEvent.FOCUS_EVENT_MASK);
    }

    /**
     * Creates a grid panel using the {@link Resources Resources} object specified.
     *
     * @param columns                  number of columns
     * @param rows                     number of rows
     * @param cellCount                number of cells in use
     * @param cellWidth                cell width 
     * @param cellHeight               cell height 
     * @param gapX                     horizontal gap
     * @param gapY                     vertical gap
     * @param resources                resources to be used for string extraction
     * @param firstLabelID             the ID of the first label
     * @param secondLabelID            the ID of the second label
     */
    public GridPanel (int columns, int rows, int cellCount, int cellWidth, int cellHeight, int gapX, int gapY, Resources resources, int firstLabelID, int secondLabelID)
    {
        // A negative ID means no label; resources is only dereferenced when an ID is zero or
        // greater.
        this (columns, rows, cellCount, cellWidth, cellHeight, gapX, gapY, (firstLabelID < 0) ? null : resources.getString (firstLabelID), (secondLabelID < 0) ? null : resources.getString (secondLabelID));
    }

    /**
     * This method lets the specified <code>'keyTarget'</code> delegate all key events to this panel.
     *
     * @param keyTarget the <code>'keyTarget'</code> used to dispatch all key events
     */
    public void setKeyTarget (KeyTarget keyTarget)
    {
        // Key events now arrive from the key target, so the panel stops taking focus itself; a
        // second call adds this panel to the new target again without removing it from the old
        // one.
        this.delegated = true;
        this.keyTarget = keyTarget;
        removeKeyListener (this);
        disableEvents (AWTEvent.FOCUS_EVENT_MASK);
        keyTarget.addKeyListener (this);
    }

    /**
     * Constructor using all cells of the grid.
     *
     * @param columns                  number of columns
     * @param rows                     number of rows
     * @param cellWidth                cell width 
     * @param cellHeight               cell height 
     * @param gapX                     horizontal gap
     * @param gapY                     vertical gap
     * @param firstLabel               the first label
     * @param secondLabel              the second label
     */
    public GridPanel (int columns, int rows, int cellWidth, int cellHeight, int gapX, int gapY, String firstLabel, String secondLabel)
    {
        // Every grid position holds an item when the cell count equals columns times rows.
        this (columns, rows, columns*rows, cellWidth, cellHeight, gapX, gapY, firstLabel, secondLabel);
    }

    /**
     * Creates a grid panel using the {@link Resources Resources} object specified.
     *
     * @param columns                  number of columns
     * @param rows                     number of rows
     * @param cellWidth                cell width 
     * @param cellHeight               cell height 
     * @param gapX                     horizontal gap
     * @param gapY                     vertical gap
     * @param resources                resources to be used for string extraction
     * @param firstLabelID             the ID of the first label
     * @param secondLabelID            the ID of the second label
     */
    public GridPanel (int columns, int rows, int cellWidth, int cellHeight, int gapX, int gapY, Resources resources, int firstLabelID, int secondLabelID)
    {
        this (columns, rows, columns*rows, cellWidth, cellHeight, gapX, gapY, resources, firstLabelID, secondLabelID);
    }

    /**
     * Constructor for <b>square </b> cells without labels, using all cells of the grid.
     *
     * @param columns                  number of columns
     * @param rows                     number of rows
     * @param cellSize                 cell size
     * @param gapSize                  gap size
     */
    public GridPanel (int columns, int rows, int cellSize, int gapSize)
    {
        this (columns, rows, cellSize, cellSize, gapSize, gapSize, null, null);
    }

    /** 
     * Answers <b>true</b> unless key events are delegated to a key target.
     *
     * @return the state of traversability 
     */
    public boolean isFocusTraversable()
    {
        // While delegated the panel is skipped by focus traversal, since keys reach it through the
        // key target.
        return !delegated;
    }

    /** 
     * Processes focus events and repaints the selected cell.
     *
     * @param e the focus event 
     */
    protected void processFocusEvent (FocusEvent e)
    {
        super.processFocusEvent (e);
        // The selection border is drawn differently with and without focus, so only the selected
        // cell needs redrawing.
        repaintCell (getSelected());
    }

    /** 
     * Answers the minimum size of the grid.
     *
     * @return the minimum size
     */
    public Dimension getMinimumSize()
    {
        // The same Dimension object is returned each time; setSecondLabel changes its height in
        // place, so callers holding it see that change.
        return preferredSize;
    }

    /** 
     * Answers the width needed by the labels, at least 40, or the preferred width for a single column.
     *
     * @return the computed width
     */
    public int computeWidth()
    {
        int result = 40;

        if (firstLabel != null  ||  secondLabel != null)
        {
            FontMetrics fontMetrics = getFontMetrics (getFont());

            if (firstLabel != null)
                result = Math.max (result, fontMetrics.stringWidth (firstLabel) + 20);
            if (secondLabel != null)
                result = Math.max (result, fontMetrics.stringWidth (secondLabel) + 20);
        }

        // For a single column the result is never narrower than the grid itself; with several
        // columns only the label width counts.
        return columns == 1 ? Math.max (result, preferredSize.width) : result;
    }

    /** 
     * Answers the preferred size of the grid.
     *
     * @return the preferred size
     */
    public Dimension getPreferredSize()
    {
        return preferredSize;
    }

    /** 
     * Answers the index of the selected cell, labels included.
     *
     * @return the selected index
     */
    public int getSelected()
    {
        return selected;
    }

    /** 
     * Method called after having received the specified <b>key typed </b> event.
     *
     * @param e the key typed event 
     */
    public void keyTyped (KeyEvent e)
    {
    }

    /** 
     * Moves the selection with the arrow keys and lets a delegating key target finish on Enter or Escape.
     *
     * @param e the key pressed event 
     */
    public void keyPressed (KeyEvent e)
    {
        // A delegated panel that is not on screen ignores keys forwarded by its target.
        if (e.isConsumed()  ||  (delegated  &&  !isShowing()))
            return;

        // Indices here include the labels: with a first label, index 0 is that label and items
        // start at 1.
        int index = selected;

        // remember whether one or both labels are in use
        boolean firstIsUsed = firstLabel != null, secondIsUsed = secondLabel != null;
        // valid is the highest selectable index: items 0..cellCount-1, shifted by one with a first
        // label, plus one more for a second label; with 5 items and both labels it is 6.
        int valid = cellCount;
        if (!firstIsUsed)
            --valid;
        if (secondIsUsed)
            ++valid;

        // These flags mark the selection sitting on the first label (index 0) or on the second
        // label (the last index).
        boolean startAtSecond = firstIsUsed && index <= 0, endAtFirst = secondIsUsed && index >= valid;

        switch (e.getKeyCode())
        {
            case KeyEvent.VK_ESCAPE:
            case KeyEvent.VK_ENTER:
                // notify the delegating key target
                if (delegated  &&  keyTarget != null)
                {
                    // Consuming the key keeps it from also reaching other listeners of the key
                    // target.
                    e.consume();
                    keyTarget.dismiss();
                }
                break;

            case KeyEvent.VK_RIGHT:
                // Horizontal movement walks through labels and items in one linear order and wraps
                // at both ends.
                if (++index > valid)
                    // proceed to the first item
                    index = 0;
                break;

            case KeyEvent.VK_LEFT:
                if (--index < 0)
                    // proceed to the last item
                    index = valid;
                break;

            case KeyEvent.VK_UP:
                if (endAtFirst)
                {
                    // on the second label: move to the previous item
                    --index;
                    break;
                }
                else if (startAtSecond)
                {
                    // on the first label: wrap to the last item
                    index = valid;
                    break;
                }

                // Moving up past the top row lands on the first label when present, else the
                // second label, else wraps by the item count into the last rows.
                if ((index -= columns) < 0)
                {
                    // turn the index into a positive value
                    if (firstIsUsed)
                        index = 0;
                    else if (secondIsUsed)
                        index = valid;
                    else
                        index += cellCount;
                }
                break;

            case KeyEvent.VK_DOWN:
                if (startAtSecond)
                {
                    // on the first label: move to the next item
                    ++index;
                    break;
                }
                else if (endAtFirst)
                {
                    // on the second label: wrap to the first item
                    index = 0;
                    break;
                }

                // Moving down past the last index lands on the second label when present, else the
                // first label, else wraps back into the first rows.
                if ((index += columns) > valid)
                {
                    // turn the index into a small enough value
                    if (secondIsUsed)
                        index = valid;
                    else if (firstIsUsed)
                        index = 0;
                    else
                        index -= cellCount;
                }
                break;
        }

        // The hovered cell follows keyboard moves so the mouse-out restore in mouseExited returns
        // to it.
        if (index != selected)
        {
            // adjust the selected item
            e.consume();
            hovered = index;
            select (index, true);
        }
    }

    /** 
     * Method called after having received the <b>key released </b> event specified.
     *
     * @param e the key released event 
     */
    public void keyReleased (KeyEvent e)
    {
    }

    /** 
     * Method called after having received the <b>mouse clicked </b> event specified.
     *
     * @param e the mouse clicked event designating a mouse button press and release occurring over a component. This is
     *          a composite event
     */
    public void mouseClicked (MouseEvent e)
    {
    }

    /** 
     * Method called after having received the specified <b>mouse entered </b> event. This event is fired by the
     * container for the component if mouse cursor enters into the visible portion of the component.
     *
     * @param e the mouse entered event 
     */
    public void mouseEntered (MouseEvent e)
    {
    }

    /** 
     * Method called after having received the specified <b>mouse exited </b> event. Restores the selection of the
     * hovered cell without firing an action.
     *
     * @param e the mouse exited event 
     */
    public void mouseExited (MouseEvent e)
    {
        if (!isEnabled())
            return;

        // Repaints go to the component that sent the event, which can differ from this panel when
        // events are forwarded.
        eventSource = e.getComponent();

        // Leaving the panel turns a mouse-over selection back into the last hovered cell, without
        // firing.
        select (hovered, false);
    }

    /**
     * Selects the cell under the mouse while dragging and fires the action.
     *
     * @param e                        the motion <code>'MouseEvent'</code>
     */
    public void mouseDragged (MouseEvent e)
    {
        if (!isEnabled())
            return;

        eventSource = e.getComponent();

        // determine the actually selected cell
        int index = cellAt (e.getX(), e.getY());
        // -1 means the pointer is outside every cell and label, so the selection is left
        // unchanged.
        if (index != -1)
        {
            pressed = true;
            select (index, true);
        }
    }

    /**
     * Selects the cell under the mouse without firing an action.
     *
     * @param e                        the motion <code>'MouseEvent'</code>
     */
    public void mouseMoved (MouseEvent e)
    {
        if (!isEnabled())
            return;

        eventSource = e.getComponent();

        // determine the actually selected cell
        int index = cellAt (e.getX(), e.getY());
        if (index != -1)
            select (index, false);
    }

    /** 
     * Requests the input focus and selects the cell under the mouse. 
     *
     * @param e the mouse pressed event 
     */
    public void mousePressed (MouseEvent e)
    {
        if (!isEnabled())
            return;

        // Focus is only requested for events from this panel itself, and never while keys are
        // delegated.
        eventSource = e.getComponent();

        // am i the event source?
        if (eventSource == this  &&  !delegated  &&  !hasFocus())
            // ask for the focus if not delegating key events
            requestFocus();

        // select the cell under the mouse
        int index = cellAt (e.getX(), e.getY());
        if (index != -1)
        {
            // Setting pressed before select forces a repaint even when the cell is already
            // selected, so the border switches to its pressed look.
            pressed = true;
            select (index, true);
        }
    }

    /** 
     * Ends the mouse selection and makes the cell under the mouse the hovered one.
     *
     * @param e the mouse released event 
     */
    public void mouseReleased (MouseEvent e)
    {
        // Cleared before the enabled check so a release on a disabled panel cannot leave the grid
        // in the pressed state.
        pressed = false;

        if (!isEnabled())
            return;

        eventSource = e.getComponent();

        // determine the actually selected cell
        int index = cellAt (e.getX(), e.getY());
        // Releasing outside all cells reselects the hovered cell and fires the action for it.
        if (index == -1)
        {
            // reselect the old cell
            select (hovered, true);
        }
        else
        {
            // The old hovered cell is repainted because its hover border must be erased.
            if (index != hovered)
            {
                // move the hovered item
                int old = hovered;
                hovered = index;
                repaintCell (old);
            }
            select (index, true);
            repaintCell (index);
        }

        // notify the delegating key target
        if (delegated  &&  keyTarget != null)
            keyTarget.dismiss();
    }

    /** 
     * Paints the grid. 
     *
     * @param g the graphics object 
     */
    public void paint (Graphics g)
    {
        // super.paint fills the background since the panel is opaque; items and borders are drawn
        // over it.
        super.paint (g);

        // clip to ensure fast draw
        Rectangle clip = g.getClipBounds();

        // cy is the vertical offset of the item area, one stride when a first label sits above it.
        int cy = 0;

        if (firstLabel != null)
        {
            // display the first optional label
            cy = strideY;

            Rectangle bounds = getCellBounds (0);
            if (clip.intersects (bounds))
                drawLabel (g, firstLabel, bounds);
        }

        int x, y = cy + gapY, row = 0, cellNumber = 0;
        while (row < rows)
        {
            int column = 0;
            for (x = gapX; column < columns; ++column, x += strideX, ++cellNumber)
            {
                // The test rectangle is one pixel larger on each side so cells whose edge just
                // touches the clip are still painted.
                cellBounds.setBounds (x - 1, y - 1, cellWidth + 2, cellHeight + 2);
                // Grid positions beyond cellCount are left empty.
                if (cellNumber < cellCount  &&  cellBounds.intersects (clip))
                    paintItem (g, cellNumber, x, y, cellWidth, cellHeight);
            }
            ++row;
            y += strideY;
        }

        if (secondLabel != null)
        {
            // display the second optional label
            Rectangle bounds = getCellBounds (getCellCount() - 1);

            if (clip.intersects (bounds))
                drawLabel (g, secondLabel, bounds);
        }

        // do we have a selection?
        if (selected >= 0)
        {
            // draw the cell border
            Rectangle bounds = getCellBounds (selected);

            // getCellBounds answers null for an index outside labels and items, so a stale
            // selection draws nothing.
            if (bounds != null)
            {
                // enlarge to erase correctly
                bounds.x -= halfGapX;
                bounds.y -= halfGapY;
                bounds.width += gapX;
                bounds.height += gapY;

                if (clip.intersects (bounds))
                {
                    // set the color according the focus in order to draw the appropriated border
                    if (!(delegated  ||  hasFocus())  ||  hovered != selected)
                    {
                        g.setColor (getBackground());
                        g.draw3DRect (bounds.x, bounds.y, bounds.width - 1, bounds.height - 1, hovered != selected && !pressed);
                    }
                    else
                    {
                        g.setColor (SystemColor.controlDkShadow);
                        g.drawRect   (bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
                    }
                }
            }
        }

        // A hovered cell that is not selected gets its own border, drawn after the selection
        // border.
        if (hovered != selected  &&  hovered >= 0)
        {
            // draw the hovered border
            Rectangle bounds = getCellBounds (hovered);

            if (bounds != null)
            {
                // enlarge to erase correctly
                bounds.x -= halfGapX;
                bounds.y -= halfGapY;
                bounds.width += gapX;
                bounds.height += gapY;

                if (clip.intersects (bounds))
                {
                   // set the color according the focus in order to draw the appropriated border
                    if (!(delegated  ||  hasFocus()))
                    {
                        g.setColor (getBackground());
                        g.draw3DRect (bounds.x, bounds.y, bounds.width - 1, bounds.height - 1, false);
                    }
                    else
                    {
                        g.setColor (SystemColor.controlDkShadow);
                        g.drawRect   (bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
                    }
                }
            }
        }
    }

    /** 
     * Method called for painting the items.
     *
     * @param g the graphics object 
     * @param index the item index (0..count - 1)
     * @param x the x-coordinate 
     * @param y the y-coordinate 
     * @param cellWidth the width available 
     * @param cellHeight the height available 
     */
    public abstract void paintItem (Graphics g, int index, int x, int y, int cellWidth, int cellHeight);


    /** 
     * Paints the selected item, or the selected label, into the area specified.
     *
     * @param g the graphics object 
     * @param x the x-coordinate 
     * @param y the y-coordinate 
     * @param cellWidth the width available 
     * @param cellHeight the height available 
     */
    public void paintCell (Graphics g, int x, int y, int cellWidth, int cellHeight)
    {
        // The selected index counts labels, so index 0 is the first label and the last index the
        // second label when they exist.
        if (firstLabel != null  &&  selected == 0)
        {
            scratchBounds.setBounds (x, y, cellWidth, cellHeight);
            drawLabel (g, firstLabel, scratchBounds, false);
        }
        else if (secondLabel != null  &&  selected >= getCellCount() - 1)
        {
            scratchBounds.setBounds (x, y, cellWidth, cellHeight);
            drawLabel (g, secondLabel, scratchBounds, false);
        }
        else
        {
            // Removing the first label's slot turns the selection into an item index for
            // paintItem.
            int index = selected;
            if (firstLabel != null)
                --index;

            if (index >= 0  &&  index < cellCount)
                paintItem (g, index, x, y, cellWidth, cellHeight);
        }
    }

    /** 
     * Remove the specified listener from the list of listeners. 
     *
     * @param listener the <code>ActionListener</code> to remove
     */ 
    public void removeListener (ActionListener listener)
    {
        if (actionListeners != null)
            actionListeners.removeElement (listener);
    }

    /** 
     * Sets the selected item.
     *
     * @param selected the selected item (0..count - 1) 
     * @param fire whether to fire the action event
     */
    public void select (int selected, boolean fire)
    {
        // A pressed mouse forces a repaint even when the selection is unchanged, so the pressed
        // border is shown.
        if (selected != this.selected  ||  pressed)
        {
            int old = this.selected;
            this.selected = selected;

            // update only the selected and old selected cells
            if (old >= 0)
                repaintCell (old);

            // Only the old and new cells are repainted, each including its surrounding gap.
            repaintCell (selected);
        }

        // The action fires whenever fire is set, even if the selection did not change.
        if (fire)
            fireAction ();
    }

    /** 
     * Sets the enablement state of the grid.
     *
     * @param enabled the state of enablement 
     */
    public void setEnabled (boolean enabled)
    {
        super.setEnabled (enabled);
        // Labels are drawn in another colour when disabled, so the whole grid is repainted.
        repaint();
    }

    /** 
     * Sets the current highlight position and selects it without firing an action.
     *
     * @param position the specified position 
     */
    public void setHighlight (int position)
    {
        // Making the position both hovered and selected gives it the focused border without
        // notifying listeners.
        hovered = position;
        select (position, false);
    }

    /** 
     * Draws the specified label.
     *
     * @param g the graphics object 
     * @param label the label to draw 
     * @param bounds the bounds for this label 
     * @param draw whether to draw a frame around the label
     */
    private void drawLabel (Graphics g, String label, Rectangle bounds, boolean draw)
    {
        if (draw)
        {
            g.setColor (SystemColor.controlShadow);
            g.drawRect (bounds.x, bounds.y, bounds.width, bounds.height);
        }

        g.setColor (isEnabled() ? SystemColor.controlText : SystemColor.textInactiveText);
        g.setFont (getFont());

        FontMetrics fontMetrics = g.getFontMetrics();
        // The text is centred: x by half the free width, y so the baseline sits half the font
        // height below the middle, minus the descent.
        g.drawString (label, bounds.x + (bounds.width - fontMetrics.stringWidth (label))/2, bounds.y + (bounds.height + fontMetrics.getHeight())/2 - fontMetrics.getDescent());
    }

    /** 
     * Draws the specified label with a frame.
     *
     * @param g the graphics object 
     * @param label the label to draw 
     * @param bounds the bounds for this label 
     */
    private void drawLabel (Graphics g, String label, Rectangle bounds)
    {
        // Labels painted in the grid carry a frame; paintCell draws them without one.
        drawLabel (g, label, bounds, true);
    }

    /** 
     * Answers the bounds of cell specified.
     *
     * @param cellNumber the cellNumber (0..count -1) 
     * @return the bounds without any modification, or <b>null</b> if out of range
     */
    private Rectangle getCellBounds (int cellNumber)
    {
        int count = getCellCount();

        // Valid indices run from 0 to getCellCount()-1 and cover labels and items.
        if (cellNumber < 0  ||  cellNumber >= count)
            return null;

        if (cellNumber == 0  &&  firstLabel != null)
            // the first optional label
            scratchBounds.setBounds (gapX, gapY, columns*strideX - gapX, cellHeight);
        else
        {
            int cy = 0;

            if (firstLabel != null)
                cy = strideY;

            // The second label always takes the last index and sits one stride below the last item
            // row.
            if (cellNumber >= count - 1  &&  secondLabel != null)
                // the second optional label
                scratchBounds.setBounds (gapX, cy + gapY + rows*strideY, columns*strideX - gapX, cellHeight);
            else
            {
                // correct the index if something comes before the first item position
                if (firstLabel != null)
                    --cellNumber;
 
                // Items are laid out row by row: item 7 in 3 columns is at column 1, row 2.
                scratchBounds.setBounds (gapX + (cellNumber % columns)*strideX, cy + gapY + (cellNumber/columns)*strideY, cellWidth, cellHeight);
            }
        }

        return scratchBounds;
    }

    /** 
     * Method for repainting the specified cell.
     *
     * @param index the cell index (0..count - 1) 
     */
    private void repaintCell (int index)
    {
        // whole cell including the borders to erase
        if (index >= 0)
        {
            Rectangle bounds = getCellBounds (index);

            if (bounds != null)
                eventSource.repaint (bounds.x - halfGapX, bounds.y - halfGapY, bounds.width + gapX, bounds.height + gapY);
        }
    }

    /** 
     * Answers the count of cells including the labels.
     *
     * @return the actual count
     */
    protected int getCellCount()
    {
        int count = cellCount;

        if (firstLabel != null)
            ++count;

        if (secondLabel != null)
            ++count;

        return count;
    }

    /** 
     * Given a <b>2D </b> position, this method computes the corresponding cell.
     *
     * @param x the x-coordinate 
     * @param y the y-coordinate 
     * @return the cell index (0..cellCount - 1) if successful or <b>-1 </b> otherwise
     */
    protected int cellAt (int x, int y)
    {
        int count = getCellCount();

        // Cells are tested in index order; as labels and items never overlap, the first hit is the
        // only one.
        for (int cellNumber = 0; cellNumber < count; ++cellNumber)
            if (getCellBounds (cellNumber).contains (x, y))
                return cellNumber;

        return -1;
    }

    /** 
     * Trigger the <b>action performed </b> event.  
     */
    private void fireAction ()
    {
        if (actionListeners != null  &&  actionListeners.size() > 0)
        {
            for (int i=0; i < actionListeners.size(); i++)
            {
                // Null entries in the listener list are skipped.
                if (actionListeners.elementAt (i) != null)
                    ((ActionListener)actionListeners.elementAt (i)).actionPerformed (actionEvent);
            }
        }
    }

    /** 
     * Sets or removes the second label. 
     *
     * @param label the new label, or <b>null</b> to remove it
     */
    public void setSecondLabel (String label)
    {
        // Adding or removing the second label changes the layout height by one stride, so the
        // panel is invalidated; replacing the text only needs a repaint.
        if (label == null)
        {
            if (secondLabel != null)
            {
                secondLabel = null;
                preferredSize.height -= strideY;

                invalidate();
                repaint();
            }
        }
        else if (secondLabel == null)
        {
            secondLabel = label;
            preferredSize.height += strideY;

            invalidate();
            repaint();
        }
        else if (secondLabel != label  &&  !secondLabel.equals (label))
        {
            secondLabel = label;
            repaint();
        }
    }

     /** 
     * Adds a listener that receives the <b>chooserChanged </b> action. 
     *
     * @param newListener the <code>ActionListener</code> to add
     */ 
    public void addChooserListener (ActionListener newListener)
    {
        addListener (this, newListener, "chooserChanged");
    }

    /** 
     * Add the specified listener to the list of listeners. 
     *
     * @param source the source object that triggers the action event 
     * @param listener the <code>ActionListener</code> to add
     * @param command the action command string 
     */ 
    public void addListener (Object source, ActionListener listener, String command)
    {
        // Source and command are taken only from the first call; later calls add listeners that
        // receive the same event.
        if (actionListeners == null)
        {
            actionListeners = new Vector (1);
            actionEvent = new ActionEvent (source, ActionEvent.ACTION_PERFORMED, command);
        }
        actionListeners.addElement (listener);
    }
}
