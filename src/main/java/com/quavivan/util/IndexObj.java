/*
 * Tracks a renumbered index using negative sentinels: -3 means unset (the starting value), -1
 * unused, -2 used, and zero or above a defined index.
 */
package com.quavivan.util;

public class IndexObj extends Obj implements Indexed
{
    private int newIndex = -3;

    public int getNewIndex()
    {
        return newIndex;
    }

    public boolean isNewIndexDefined()
    {
        return newIndex >= 0;
    }

    public boolean isDefined()
    {
        return newIndex >= 0;
    }
    
    public boolean isNewIndexUnused()
    {
        return newIndex == -1;
    }

    public boolean isNewIndexUsed()
    {
        return newIndex == -2;
    }

    public boolean isNewIndexUnset()
    {
        return newIndex == -3;
    }

    /**
     * Goes through the overridable setIndex, so subclass overrides also see the reset to unused
     * (-1).
     */
    public final void resetIndex(IndexOwner indexOwner)
    {
        setIndex(indexOwner, -1);
    }

    public void setIndex(IndexOwner indexOwner, int index)
    {
        this.newIndex = index;
    }

    public void setNewIndex(int index)
    {
        this.newIndex = index;
    }

    public void setNewIndexToUnused()
    {
        this.newIndex = -1;
    }

    public void clearNewIndex()
    {
        this.newIndex = -3;
    }

    /**
     * Only promotes unused (-1) to used (-2); an unset or defined index stays unchanged.
     */
    public void setNewIndexToUsed()
    {
        if (newIndex == -1)
        {
            this.newIndex = -2;
        }
    }

    public void setUsed()
    {
        setNewIndexToUsed();
    }
}
