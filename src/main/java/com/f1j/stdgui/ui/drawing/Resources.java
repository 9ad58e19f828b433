/*
 * Supplies localized strings for one UI locale. getResources searches the group's locale objects,
 * then a cache shared by every caller of this class, and only then loads an instance, falling back
 * to a plain instance if loading throws. The result is registered with the group so its next call
 * is answered directly.
 */
package com.f1j.stdgui.ui.drawing;

import com.f1j.chart.Copyable;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.LocaleObj;
import com.quavivan.util.LocaleObjCache;
import com.quavivan.util.RscBase;

public class Resources extends RscBase implements Copyable
{
	protected static final String resourceKeys[] = {
	"rscDrawing0", // 0
	"rscDrawing1", // 1
	"rscDrawing2", // 2
	"rscDrawing3", // 3
	"rscDrawing4", // 4
	"rscDrawing5", // 5
	"rscDrawing6", // 6
	"rscDrawing7", // 7
	"rscDrawing8", // 8
	"rscDrawing9", // 9
	"rscDrawing10", // 10
	"rscDrawing11", // 11
	"rscDrawing12", // 12
	"rscDrawing13", // 13
	"rscDrawing14", // 14
	"rscDrawing15", // 15
	"rscDrawing16", // 16
	"rscDrawing17", // 17
	"rscDrawing18", // 18
	"rscDrawing19", // 19
	"rscDrawing20", // 20
	"rscDrawing21", // 21
	"rscDrawing22", // 22
	"rscDrawing23", // 23
	"rscDrawing24", // 24
	"rscDrawing25", // 25
	"rscDrawing26", // 26
	"rscDrawing27", // 27
	"rscDrawing28", // 28
	"rscDrawing29", // 29
	"rscDrawing30", // 30
	"rscDrawing31", // 31
	"rscDrawing32", // 32
	"rscDrawing33", // 33
	"rscDrawing34", // 34
	"rscDrawing35", // 35
	"rscDrawing36", // 36
	"rscDrawing37", // 37
	"rscDrawing38", // 38
	"rscDrawing39", // 39
	"rscDrawing40", // 40
	"rscDrawing41", // 41
	"rscDrawing42", // 42
	"rscDrawing43", // 43
	"rscDrawing44", // 44
	"rscDrawing45", // 45
	"rscDrawing46", // 46
	"rscDrawing47", // 47
	"rscDrawing48", // 48
	"rscDrawing49", // 49
	"rscDrawing50", // 50
	"rscDrawing51", // 51
	"rscDrawing52", // 52
	"rscDrawing53", // 53
	"rscDrawing54", // 54
	"rscDrawing55", // 55
	"rscDrawing56", // 56
	"rscDrawing57", // 57
	"rscDrawing58", // 58
	"rscDrawing59", // 59
	"rscDrawing60", // 60
	"rscDrawing61", // 61
	"rscDrawing62", // 62
	"rscDrawing63", // 63
	};

	protected static final String resourceValues[] = {"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};

	public String getResourceData(
			int num) {
		// A negative index from getRscIndex means there is no entry and yields null. Otherwise
		// resourceValues must have that index.
		int k = getRscIndex(num, 1073741824);
		return k < 0 ? null : resourceValues[k];
	}

	private static int localeObjType = LocaleObj.getNextObjType();
	/**
	 * Shared by all groups and threads and only touched while synchronized on it.
	 */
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
		// Locale 0 is replaced by the default locale, and that resolved value keys the group and
		// cache lookups.
		if(lcidUI == 0)
			lcidUI = Locale.getDefault();

		Object localeobj = null;
		Resources resources =
				(Resources)(
				(group == null) ? null
				: group.getLocaleObj(localeObjType,0,lcidUI));
		if (resources == null) {
			// Check and add under one lock, so concurrent requests for a new locale load it only
			// once.
			synchronized(localeObjCache){
				localeobj = localeObjCache.get(0,lcidUI);
				if(localeobj == null){
					try {
						resources = (Resources)rscLoader.load(
							(resourcesClass != null ? resourcesClass :
							(resourcesClass = class$("com.f1j.stdgui.ui.drawing.Resources"))),
							lcidUI);
					}
					catch (Throwable t) {
						// Any Throwable, including NoClassDefFoundError from class$ or a failed
						// cast, yields a default-constructed instance that is cached and handed
						// out like a loaded one.
						resources = new Resources();
					}
					// Records the requested locale on the instance, however it was built.
					resources.m_lcidUI = lcidUI;
					localeObjCache.add(resources);
				}
				else{
					resources = (Resources)localeobj;
				}
			}
			// The group is registered only when it lacked the instance, outside the cache lock.
			if(group != null)
				group.addLocaleObj(resources);
		}
		return resources;
	}

	public static Resources lockAndGetResources(
			com.quavivan.util.Group group){
		// The lock covers reading getUILocale and the lookup, and finally releases it even if the
		// lookup throws.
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
