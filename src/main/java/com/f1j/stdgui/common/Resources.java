/*
 * Supplies a locale-specific Resources object for a group. Lookup tries the group's own locale
 * objects first, then a shared cache under a lock, and otherwise loads one and adds it to the
 * cache and the group. The lockAndGet variants hold the group's lock around that lookup.
 */
package com.f1j.stdgui.common;

import com.f1j.chart.Copyable;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.LocaleObj;
import com.quavivan.util.LocaleObjCache;
import com.quavivan.util.RscBase;

/**
 * Resources for StdGUI
 */
public class Resources extends  RscBase implements Copyable {
  public Resources() {
    super(objType);
  }

  public String getResourceData(int ResID) {
    int n = this.getRscIndex(ResID,1073741824);
    // A negative index from the base lookup means the id is absent, so null is returned instead of
    // indexing the array.
    return n < 0 ? null : resourceData[n];
  }

  private static int objType;
  private static LocaleObjCache cache;
  static {
    // Obtained once when the class loads; this type id keys this class's entries in group lookups.
    objType = LocaleObj.getNextObjType();
    cache = new LocaleObjCache(4);
  }

  public static Resources getResources(Group grp) {
    // A null group passes locale 0, which the two-argument overload replaces with the default
    // locale.
    return getResources(grp, grp==null? 0 : grp.getUILocale());
    }

  public static Resources getResources(Group grp, int lcidUI) {
    if (0==lcidUI)
      lcidUI=Locale.getDefault();

    Resources resources=null;
    LocaleObj obj = grp==null? null : grp.getLocaleObj(objType, 0, lcidUI);

    if (null==obj) {
      // Checking and adding under one lock keeps two threads from both loading and caching an
      // object for the same locale.
      synchronized (cache) {
        obj = cache.get(0, lcidUI);
        if (null==obj) {
          try {
            final Class cls = Class.forName("");
            resources = (Resources) rscLoader.load(cls, lcidUI);
          } catch (Throwable e) {
            // fall back to the default resources when no localized class can be loaded
            resources = new Resources();
          }
          // Set before caching so the cached object carries the locale it was requested for.
          resources.m_lcidUI = lcidUI;
          cache.add(resources);
        } else {
          resources = (Resources) obj;
        }
      }
      // Registering with the group lets the next call return at the first group lookup without
      // touching the shared cache.
      if (grp!=null)
        grp.addLocaleObj(resources);
    } else {
      resources = (Resources) obj;
    }
    return resources;
  }

  public static Resources lockAndGetResources(Group grp) {
    // The group must be non-null, and release only runs once the lock has been acquired.
    grp.getLock();
    try {
      return getResources(grp, grp.getUILocale());
    } finally {
      grp.releaseLock();
    }
  }

  public static Resources lockAndGetResources(Group grp, int lcidUI) {
    grp.getLock();
    try {
      return getResources(grp, lcidUI);
    } finally {
      grp.releaseLock();
    }
  }

  protected static final String[] cursorKeys = new String[] {
    "rscScrollUpCursor",
    "rscScrollDownCursor",
    "rscScrollLeftCursor",
    "rscScrollRightCursor",
    "rscScrollStatCursor",
    "rscScrollHStatCursor",
    "rscScrollVStatCursor",
    "rscSelectGridCursor",
    "rscPlaceObjectCursor",
    "rscMoveHBoundaryCursor",
    "rscMoveVBoundaryCursor",
    "rscSelectRowCursor",
    "rscSelectColumnCursor",
    "rscFillGridCursor",
    "rscMoveSelectionCursor",
    "rscMoveHSplitterCursor",
    "rscMoveVSplitterCursor",
    "rscMoveCursor",
    "rscRotateCursor",
    "rscRotatingCursor",
    "rscUnavailableCursor"
  };

  protected static final String[] noKeys = new String[] {
  };
	private static final String[] resourceData = {"","","","","","","","","","","","","","","","","","","","",""};
}
