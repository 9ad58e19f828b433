/*
 * Keeps the horizontal and vertical DPI for a Group, starting at 96 by 96, with instances obtained
 * through a shared group-scoped factory. setDpi marks the metrics as customized, and no code here
 * clears that mark. A lazily built inner view exposes setDpi through DpiSettings and takes the
 * GroupScoped lock around the owner's update.
 */
package com.quavivan.paint;

import com.quavivan.util.Group;
import com.quavivan.util.GroupScoped;
import com.quavivan.util.GroupScopedFactory;

public class ScreenMetrics extends GroupScoped {

    private int dpiX = 96;
    private int dpiY = 96;
    private boolean customized = false;

    private static GroupScopedFactory factory = new GroupScopedFactory() {
        protected Object create(Group group) {
            return new ScreenMetrics(group);
        }
    };

    /**
     * Private, so instances are created by the factory's create method, reached through
     * getInstance.
     */
    private ScreenMetrics(Group group) {
        super(group);
    }

    public static ScreenMetrics getInstance(Group group) {
        return (ScreenMetrics) factory.get(group);
    }

    public int getDpiX() {
        return dpiX;
    }

    public int getDpiY() {
        return dpiY;
    }

    public void setDpi(int dpiX, int dpiY) {
        this.dpiX = dpiX;
        this.dpiY = dpiY;
        this.customized = true;
    }

    public boolean isCustomized() {
        return customized;
    }

    private LockedDpiView lockedView;

    public DpiSettings getLockedView() {
        if (lockedView == null) {
            // Created on the first request for this instance and reused after that.
            lockedView = this.new LockedDpiView();
        }
        return lockedView;
    }

    private class LockedDpiView extends GroupScoped.LockedAccess implements DpiSettings {

        private ScreenMetrics getOwner() {
            return owner;
        }

        private final ScreenMetrics owner = ScreenMetrics.this;

        private LockedDpiView() {
        }

        public void setDpi(int dpiX, int dpiY) {
            getLock();
            // The finally block releases the lock even when the owner's setDpi throws.
            try {
                getOwner().setDpi(dpiX, dpiY);
            } finally {
                releaseLock();
            }
        }
    }
}
