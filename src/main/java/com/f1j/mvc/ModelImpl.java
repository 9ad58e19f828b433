package com.f1j.mvc;

import com.quavivan.util.Array;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;

/**
 * A model kept in a group; getLock and releaseLock take and give back the group's lock. A model
 * that holds parts (a book its sheets) keeps them in its own array.
 */
public class ModelImpl extends Array implements Model
{

    private transient Group group;
    /**
     * Set while setGroup moves the model, so the groups' callbacks into setGroup only record the
     * group.
     */
    private transient boolean joining;

    public ModelImpl()
    {
        super(Obj.class);
    }

    public ModelImpl(Class elementClass)
    {
        super(elementClass);
    }

    public Group getGroup()
    {
        return group;
    }

    /**
     * Moves the model from its old group into the new one.
     */
    public void setGroup(Group group)
    {
        // Group.add and Group.remove call back here; the callback only records the group
        if (this.group == group || joining)
        {
            this.group = group;
            return;
        }
        joining = true;
        try
        {
            // The old group is left before the new one is joined, so this method never puts the
            // model in two groups at once.
            if (this.group != null)
                this.group.remove(this);
            this.group = group;
            if (group != null)
                group.add(this);
        }
        finally
        {
            // Cleared even when add or remove throws, so a later move is not mistaken for a
            // callback.
            joining = false;
        }
    }

    public void getLock()
    {
        // Throws NullPointerException while the model is in no group.
        group.getLock();
    }

    public void releaseLock()
    {
        group.releaseLock();
    }
}
