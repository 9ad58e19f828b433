package com.f1j.mvc;

import com.quavivan.util.GroupMember;

/**
 * The data behind one or more views. A model belongs to a group, whose lock guards it.
 */
public interface Model extends GroupMember
{

    /**
     * Each getLock needs a matching releaseLock; ShapeView.lock and unlock pair them.
     */
    void getLock();

    void releaseLock();
}
