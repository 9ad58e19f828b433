/*
 * Holds the flags and the list of items for a toggle control. It keeps the enabled, visible,
 * focusable, opaque, selected and pressed flags, plus an array of ToggleItem entries with a
 * current index. setItemCount must run before setItem, getItem, getCurrent or getItemCount,
 * because the array stays null until then.
 */
package com.f1j.swing.tools;

public class ToggleState {

    private boolean enabled = true;
    private boolean visible = true;
    private boolean focusable = true;
    private boolean opaque = true;
    public boolean selected = false;
    public boolean pressed = false;
    /**
     * Null until setItemCount allocates it, and reallocated, with all entries cleared, on each
     * later call.
     */
    protected ToggleItem[] items;
    private int index = 0;

    public ToggleState() {
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean flag) {
        selected = flag;
    }

    public void setPressed(boolean flag) {
        pressed = flag;
    }

    public boolean isEnabled() {
        return enabled;
    }
    
    public boolean isVisible() {
		return visible;
	}

    public boolean isFocusable() {
        return focusable;
    }

    public boolean isOpaque() {
        return opaque;
    }
    
    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    public void setFocusable(boolean flag) {
        focusable = flag;
    }

    public void setOpaque(boolean flag) {
        opaque = flag;
    }

    public void setFlags(boolean opaque, boolean enabled, boolean visible, boolean focusable) {
        this.opaque = opaque;
        this.enabled = enabled;
        this.visible = visible;
        this.focusable = focusable;
    }

    /**
     * Reads the array directly at the stored index, so an index outside 0 to count-1 throws here.
     */
    public ToggleItem getCurrent() {
        return items[index];
    }
    
    /**
     * Not range-checked, and kept when setItemCount replaces the array.
     */
    public void setIndex(int id) {
    	index = id;
    }

    public int getIndex() {
        return index;
    }

    public void setItemCount(int cnt) {
        items = new ToggleItem[cnt];
    }

    /**
     * An id at or past the length returns false and stores nothing; a negative id still throws.
     */
    public boolean setItem(int id, ToggleItem tbi) {
        if (id >= items.length) {
            return false;
        }
        items[id] = tbi;
        return true;
    }

    public ToggleItem getItem(int id) {
        return items[id];
    }

    public int getItemCount() {
        return items.length;
    }
}
