package com.f1j.swing.tools;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class ComponentStrip extends Box
{
    //-----------------------------------------------------------------------

    /**
     * Creates a strip. Modes 2 and 3 lay out horizontally, modes 0 and 1
     * vertically; in modes 1 and 3 the components are added in reverse order.
     * @param mode the mode
     */
    public ComponentStrip(short mode)
    {
        // Modes 2 and 3 lay out along the X axis; every other value uses the Y axis.
        super(((mode == 2) ||
            (mode == 3))?(BoxLayout.X_AXIS):(BoxLayout.Y_AXIS));

        // Storage grows in steps of 8; count is the number of used slots.
        this.components = new Component[8];
        this.count = 0;
        this.mode = mode;
        // A negative offset means no child window position has been allocated yet.
        this.offset = -1;
    }

    /**
     * Returns the mode used by this object.
     * @return the mode
     */
    public short getMode()
    {
        return mode;
    }

    /**
     * Adds a specified component to the strip.
     * @param component the component to add
     */
    public void addComponent(Component component)
    {
        // Grow the array, if necessary
        if (count >= components.length)
        {
            Component[] newComp = new Component[components.length + 8];

            System.arraycopy(
                components, 0, newComp, 0, components.length);

            components = newComp;
        }

        components[count++] = component;

        // Every add rebuilds the whole strip so the order matches the current mode.
        this.revalidate();
    }

    /**
     * Rebuilds the strip from the component array.
     */
    public void revalidate()
    {
        // Barf all of the current strip contents
        removeAll();

        // Layout its contents again
        layoutComponents();

        super.revalidate();
    }

    /**
     * Adds all of the strip's components to the strip.
     */
    private void layoutComponents()
    {
        // Modes 0 and 2 add in array order; all other modes add in reverse, so index 0 ends up
        // last.
        if ((mode == 2) || (mode == 0))
        {
            // In modes 2 and 0 the components must stay in
            // the correct order.
            for (int i = 0; i < count; i++)
                add(components[i]);
        }
        else
        {
            // In the other modes the components need to be
            // added in reverse (end to start) order.
            for (int i = count; --i >= 0; )
                add(components[i]);
        }
    }

    /**
     * Returns true if a visible component is laid out before the specified
     * one: at lower indices in modes 0 and 2, at higher indices in modes 1
     * and 3.
     * @param component the component to test
     * @return true if the neighbor exists, otherwise false
     */
    private boolean hasVisiblePriorNeighbor(Component component)
    {
        boolean result = false;

        for (int i = 0;i < count; i++ )
        {
            if (components[i] != component)
                continue;

            switch (mode)
            {
                case 1:
                case 3:
                {
                    // In the reversed modes a higher index lies earlier in the layout.
                    for (int n = i + 1; n < count; n++)
                    {
                        if (components[n].isVisible() != false)
                        {
                            result = true;
                            break;
                        }
                    }
                } break;
                case 0:
                case 2:
                {
                    for (int n = i; --n >= 0;)
                    {
                        if (components[n].isVisible() != false)
                        {
                            result = true;
                            break;
                        }
                    }
                } break;
            }

            // Only the first occurrence of the component is examined; an unknown component gives
            // false.
            break; // we are done
        }

        return result;
    }

    /**
     * Returns true if a visible component is laid out after the specified
     * one: at higher indices in modes 0 and 2, at lower indices in modes 1
     * and 3.
     * @param component the component to test
     * @return true if the neighbor exists, otherwise false
     */
    private boolean hasVisibleNextNeighbor(Component component)
    {
        boolean result = false;

        for (int i = 0;i < count; i++ )
        {
            if (components[i] != component)
                continue;

            switch (mode)
            {
                case 1:
                case 3:
                {
                    for (int n = i; --n >= 0;)
                    {
                        if (components[n].isVisible() != false)
                        {
                            result = true;
                            break;
                        }
                    }
                } break;
                case 0:
                case 2:
                {
                    for (int n = i + 1; n < count; n++)
                    {
                        if (components[n].isVisible() != false)
                        {
                            result = true;
                            break;
                        }
                    }
                } break;
            }

            break;
        }

        return result;
    }

    /**
     * In the horizontal modes (2 and 3), returns true if the component
     * has a visible neighbor laid out before it.
     * @param component the component to test
     * @return true if it has such a neighbor
     */
    boolean hasVisiblePriorReversed(Component component)
    {
        if ((mode == 2) || (mode == 3))
            return hasVisiblePriorNeighbor(component);
        else
            return false;
    }

    /**
     * In the vertical modes (0 and 1), returns true if the component
     * has a visible neighbor laid out before it.
     * @param component the component to test
     * @return true if it has such a neighbor
     */
    boolean hasVisiblePriorForward(Component component)
    {
        if ((mode == 0) || (mode == 1))
            return hasVisiblePriorNeighbor(component);
        else
            return false;
    }

    /**
     * In the horizontal modes (2 and 3), returns true if the component
     * has a visible neighbor laid out after it.
     * @param component the component to test
     * @return true if it has such a neighbor
     */
    boolean hasVisibleNextReversed(Component component)
    {
        if ((mode == 2) || (mode == 3))
            return hasVisibleNextNeighbor(component);
        else
            return false;
    }

    /**
     * In the vertical modes (0 and 1), returns true if the component
     * has a visible neighbor laid out after it.
     * @param component the component to test
     * @return true if it has such a neighbor
     */
    boolean hasVisibleNextForward(Component component)
    {
        if ((mode == 0) || (mode == 1))
            return hasVisibleNextNeighbor(component);
        else
            return false;
    }

    /**
     * Moves the component before the nearest visible neighbor laid out
     * before it. The strip layout is reordered accordingly.
     *
     * @param component the component to move
     */
    private void moveEarlier(Component component)
    {
        for (int i = 0;i < count; i++ )
        {
            if (components[i] != component)
                continue;

            switch (mode)
            {
                case 0:
                case 2:
                {
                    for (int n = i; n-- > 0; )
                    {
                        if (components[n].isVisible() != false)
                        {
                            // This shifts entries n..i-1 up by one and places the component at n.
                            // For example, with i=3 and n=1 the array A,B,C,D becomes A,D,B,C.
                            System.arraycopy(components, n, components, n+1, i-n);
                            components[n] = component;
                            this.revalidate();

                            break;
                        }
                    }
                } break;
                case 1:
                case 3:
                {
                    for (int n = i; ++n < count;)
                    {
                        if (components[n].isVisible() != false)
                        {
                            // This shifts entries i+1..n down by one and places the component at
                            // n, which is earlier in layout order for the reversed modes.
                            System.arraycopy(components, i+1, components, i, n-i);
                            components[n] = component;
                            this.revalidate();

                            break;
                        }
                    }
                } break;
            }

            break; // we are done
        }
    }

    /**
     * Moves the component after the nearest visible neighbor laid out
     * after it. The strip layout is reordered accordingly.
     *
     * @param component the component to move
     */
    private void moveLater(Component component)
    {
        for (int i = 0;i < count; i++ )
        {
            if (components[i] != component)
                continue;

            switch (mode)
            {
                case 0:
                case 2:
                {
                    for (int n = i; ++n < count; )
                    {
                        if (components[n].isVisible() != false)
                        {
                            // Same shift as the reversed move-earlier: the component lands just
                            // past the nearest visible neighbor at n.
                            System.arraycopy(components, i+1, components, i, n-i);
                            components[n] = component;
                            this.revalidate();

                            break;
                        }
                    }
                } break;
                case 1:
                case 3:
                {
                    for (int n = i; n-- > 0;)
                    {
                        if (components[n].isVisible() != false)
                        {
                            System.arraycopy(components, n, components, n+1, i-n);
                            components[n] = component;
                            this.revalidate();

                            break;
                        }
                    }
                } break;
            }

            break; // we are done
        }
    }

    /**
     * In the horizontal modes (2 and 3), moves the component before its
     * nearest visible neighbor. The strip layout is reordered accordingly.
     * @param component the component to move
     */
    void moveEarlierReversed(Component component)
    {
        if ((mode == 2) || (mode == 3))
            moveEarlier(component);
    }

    /**
     * In the horizontal modes (2 and 3), moves the component after its
     * nearest visible neighbor. The strip layout is reordered accordingly.
     * @param component the component to move
     */
    void moveLaterReversed(Component component)
    {
        if ((mode == 2) || (mode == 3))
            moveLater(component);
    }

    /**
     * In the vertical modes (0 and 1), moves the component before its
     * nearest visible neighbor. The strip layout is reordered accordingly.
     * @param component the component to move
     */
    void moveEarlierForward(Component component)
    {
        if ((mode == 0) || (mode == 1))
            moveEarlier(component);
    }

    /**
     * In the vertical modes (0 and 1), moves the component after its
     * nearest visible neighbor. The strip layout is reordered accordingly.
     * @param component the component to move
     */
    void moveLaterForward(Component component)
    {
        if ((mode == 0) || (mode == 1))
            moveLater(component);
    }

    int indexOf(Component component)
    {
        int idx = -1;

        for (int i = 0; i < this.count; i++)
        {
            if (this.components[i] == component)
            {
                idx = i;
                break;
            }
        }

        return idx;
    }

    /**
     * This method is used to position child windows. A screen position of a
     * child depends on the mode of the parent and is calculated in the
     * following way:
     * <ul>
     *   <li>
     *     In mode 3, a horizontal offset is calculated based on the screen
     *     location of the parent's left edge and decreases after each call.
     *   </li>
     *   <li>
     *     Otherwise, the x position is calculated based on the parent's
     *     right edge.
     *   </li>
     * </ul>
     *
     * @param width the child window's width
     *
     * @return the calculated horizontal position
     */
    int allocateX(int width)
    {
        if (this.mode == 3)
        {
            // The offset starts 32 pixels further left than the strip's own width from the strip's
            // left edge, then moves left by each child's width.
            if (offset < 0)
                this.offset = getLocationOnScreen().x - (getWidth() + 32);

            this.offset -= width;

            return this.offset;
        }

        // For example, with the strip at x=600 and width 300, a 100 wide child is placed at
        // 900*5/6-100 = 650.
        return ((getLocationOnScreen().x + getWidth()) * 5/6) - width;
    }

    /**
     * This method is used to position child windows. A screen position of a
     * child depends on the mode of the parent and is calculated in the
     * following way:
     * <ul>
     *   <li>
     *     In mode 3, a vertical position is calculated based on the parent's
     *     location and height.
     *   </li>
     *   <li>
     *     For all other modes a vertical position is calculated based on the
     *     parent's bottom edge + an offset. The offset increases after each
     *     call.
     *   </li>
     * </ul>
     *
     * @param height the child window's height
     *
     * @return the calculated vertical position
     */
    int allocateY(int height)
    {
        if (this.mode == 3)
            return getLocationOnScreen().y + getHeight() - height - 32;

        // The offset is shared with allocateX, so mixing modes or calls reuses the same running
        // value.
        if (offset < 0)
            this.offset = this.getLocationOnScreen().y + getHeight() + 64;

        // Each call returns the current offset and then advances it, stacking children downward.
        int t = this.offset;
        this.offset += height;

        return t;
    }

    //-----------------------------------------------------------------------

    private Component[] components;
    private int count;
    private short mode;
    private int offset;
}
