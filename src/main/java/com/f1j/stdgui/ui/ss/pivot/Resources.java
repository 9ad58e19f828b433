/*
 * Supplies one set of locale-dependent resource strings as a RscBase subclass. Callers ask
 * getResources for a Group and a locale number. The instance is looked up first in the group, then
 * in a cache shared by all groups, and only then loaded through the inherited rscLoader, with a
 * plain new instance as the fallback. The lockAndGetResources variants run the same lookup while
 * holding the group's lock. getResourceData then turns a resource number into a string from this
 * class's value table.
 */
package com.f1j.stdgui.ui.ss.pivot;

import com.f1j.chart.Copyable;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.LocaleObj;
import com.quavivan.util.LocaleObjCache;
import com.quavivan.util.RscBase;

public class Resources extends RscBase implements Copyable
{
	protected static final String resourceKeys[] = {
	"rscPivot0", // 0
	"rscPivot1", // 1
	"rscPivot2", // 2
	"rscPivot3", // 3
	"rscPivot4", // 4
	"rscPivot5", // 5
	"rscPivot6", // 6
	"rscPivot7", // 7
	"rscPivot8", // 8
	"rscPivot9", // 9
	"rscPivot10", // 10
	"rscPivot11", // 11
	"rscPivot12", // 12
	"rscPivot13", // 13
	"rscPivot14", // 14
	"rscPivot15", // 15
	"rscPivot16", // 16
	"rscPivot17", // 17
	"rscPivot18", // 18
	"rscPivot19", // 19
	"rscPivot20", // 20
	"rscPivot21", // 21
	"rscPivot22", // 22
	"rscPivot23", // 23
	"rscPivot24", // 24
	"rscPivot25", // 25
	"rscPivot26", // 26
	"rscPivot27", // 27
	"rscPivot28", // 28
	"rscPivot29", // 29
	"rscPivot30", // 30
	"rscPivot31", // 31
	"rscPivot32", // 32
	"rscPivot33", // 33
	"rscPivot34", // 34
	"rscPivot35", // 35
	"rscPivot36", // 36
	"rscPivot37", // 37
	"rscPivot38", // 38
	"rscPivot39", // 39
	"rscPivot40", // 40
	"rscPivot41", // 41
	"rscPivot42", // 42
	"rscPivot43", // 43
	"rscPivot44", // 44
	"rscPivot45", // 45
	"rscPivot46", // 46
	"rscPivot47", // 47
	"rscPivot48", // 48
	"rscPivot49", // 49
	"rscPivot50", // 50
	"rscPivot51", // 51
	"rscPivot52", // 52
	"rscPivot53", // 53
	"rscPivot54", // 54
	"rscPivot55", // 55
	"rscPivot56", // 56
	"rscPivot57", // 57
	"rscPivot58", // 58
	"rscPivot59", // 59
	"rscPivot60", // 60
	"rscPivot61", // 61
	"rscPivot62", // 62
	"rscPivot63", // 63
	"rscPivot64", // 64
	"rscPivot65", // 65
	"rscPivot66", // 66
	"rscPivot67", // 67
	"rscPivot68", // 68
	"rscPivot69", // 69
	"rscPivot70", // 70
	"rscPivot71", // 71
	"rscPivot72", // 72
	"rscPivot73", // 73
	"rscPivot74", // 74
	"rscPivot75", // 75
	"rscPivot76", // 76
	"rscPivot77", // 77
	"rscPivot78", // 78
	"rscPivot79", // 79
	};

	protected static final String resourceValues[] = {"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};

	public String getResourceData(
			int num) {
		// getRscIndex is inherited and is given the number together with the fixed 1073741824. A
		// negative result is reported as null. A non-negative result is used directly as a
		// position in resourceValues, so it has to be below that array's length.
		int k = getRscIndex(num, 1073741824);
		return k < 0 ? null : resourceValues[k];
	}

	/**
	 * Obtained once when the class is initialised and handed to every instance through the
	 * constructor. getResources passes the same value to group.getLocaleObj, so the group lookup
	 * is keyed on this class's type.
	 */
	private static int localeObjType = LocaleObj.getNextObjType();
	private static LocaleObjCache localeObjCache =
	new LocaleObjCache(4);
	static Class resourcesClass;

	/**
	 *  Default constructor needed for dynamic loading.
	 */
	public Resources() {
		super(localeObjType);
	}

	/**
	 *  Returns the resources for the group's UI locale.
	 */
	public static Resources getResources(
			Group group) {
		return getResources(group,
				(group == null ? 0 : group.getUILocale()));
	}

	/**
	 *  Returns the resources for the given locale, taken from the group,
	 *  the shared cache or newly loaded.
	 */
	public static Resources getResources(
			Group group,
			int lcidUI) {
		if(lcidUI == 0)
			lcidUI = Locale.getDefault();

		Object localeobj = null;
		Resources resources =
				(Resources)(
				(group == null) ? null
				: group.getLocaleObj(localeObjType,0,lcidUI));
		if (resources == null) {
			// The cache also serves as the monitor, so the check and the add below happen as one
			// step. Two threads asking for the same locale therefore share one instance rather
			// than each loading their own.
			synchronized(localeObjCache){
				localeobj = localeObjCache.get(0,lcidUI);
				if(localeobj == null){
					try {
						resources = (Resources)rscLoader.load(
							(resourcesClass != null ? resourcesClass :
							(resourcesClass = class$("com.f1j.stdgui.ui.ss.pivot.Resources"))),
							lcidUI);
					}
					catch (Throwable t) {
						// Any failure in loading, including the NoClassDefFoundError raised by
						// class$, leaves a default-constructed instance instead of propagating to
						// the caller.
						resources = new Resources();
					}
					resources.m_lcidUI = lcidUI;
					localeObjCache.add(resources);
				}
				else{
					resources = (Resources)localeobj;
				}
			}
			// This runs outside the cache lock. Once the group holds its own reference, its next
			// request for this locale is answered by the first lookup.
			if(group != null)
				group.addLocaleObj(resources);
		}
		return resources;
	}

	public static Resources lockAndGetResources(
			com.quavivan.util.Group group){
		group.getLock();
		try{
			return getResources(group,group.getUILocale());
		}
		finally{
			group.releaseLock();
		}
	}

	public static Resources lockAndGetResources(
			com.quavivan.util.Group group,int lcidUI){
		group.getLock();
		try{
			return getResources(group,lcidUI);
		}
		finally{
			group.releaseLock();
		}
	}

	static Class class$(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
