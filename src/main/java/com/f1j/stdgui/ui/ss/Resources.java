/*
 * Supplies localized strings for one UI locale, found in the group's locale objects, in a cache
 * shared by this class, or newly loaded, with a plain instance as fallback when loading throws.
 * The result is registered with the group for its later calls.
 */
package com.f1j.stdgui.ui.ss;

import com.f1j.chart.Copyable;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.LocaleObj;
import com.quavivan.util.LocaleObjCache;
import com.quavivan.util.RscBase;

public class Resources extends RscBase implements Copyable
{
	protected static final String resourceKeys[] = {
	"dlgRowHeight", // 0
	"dlgColWidth", // 1
	"dlgDefRowHeight", // 2
	"dlgDefColWidth", // 3
	"dlgGoto", // 4
	"dlgFind", // 5
	"dlgReplace", // 6
	"dlgInsert", // 7
	"dlgDelete", // 8
	"dlgProtectSheet", // 9
	"dlgProtectWorkbook", // 10
	"dlgSheetVisibility", // 11
	"dlgDefFont", // 12
	"dlgOutlineOptions", // 13
	"dlgDefinedName", // 14
	"dlgHyperlink", // 15
	"dlgPasteSpecial", // 16
	"dlgSort", // 17
	"msgNotFound", // 18
	"msgPasswordMismatch", // 19
	"msgBadReference", // 20
	"dlgFormatSheet", // 21
	"dlgOptions", // 22
	"dlgPageSetup", // 23
	"dlgFormatConditional", // 24
	"dlgAdvancedFilter", // 25
	};

	protected static final String resourceValues[] = {"","","","","","","","","","","","","","","","","","","","","","","","","",""};

	public String getResourceData(
			int num) {
		// A negative index means there is no entry and gives null. Otherwise the index must lie
		// within resourceValues.
		int k = getRscIndex(num, 1073741824);
		return k < 0 ? null : resourceValues[k];
	}

	private static int localeObjType = LocaleObj.getNextObjType();
	/**
	 * Shared across groups and threads; getResources checks and fills it under one lock, so a
	 * locale is loaded once even when asked for concurrently.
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
		// Locale 0 means the default locale, and the resolved value keys both lookups.
		if(lcidUI == 0)
			lcidUI = Locale.getDefault();

		Object localeobj = null;
		Resources resources =
				(Resources)(
				(group == null) ? null
				: group.getLocaleObj(localeObjType,0,lcidUI));
		if (resources == null) {
			synchronized(localeObjCache){
				localeobj = localeObjCache.get(0,lcidUI);
				if(localeobj == null){
					try {
						resources = (Resources)rscLoader.load(
							(resourcesClass != null ? resourcesClass :
							(resourcesClass = class$("com.f1j.stdgui.ui.ss.Resources"))),
							lcidUI);
					}
					catch (Throwable t) {
						// Any Throwable during the load, including NoClassDefFoundError from
						// class$, leaves a default-constructed instance. It is cached and returned
						// like a loaded one.
						resources = new Resources();
					}
					resources.m_lcidUI = lcidUI;
					localeObjCache.add(resources);
				}
				else{
					resources = (Resources)localeobj;
				}
			}
			if(group != null)
				group.addLocaleObj(resources);
		}
		return resources;
	}

	public static Resources lockAndGetResources(
			com.quavivan.util.Group group){
		// The group's lock spans reading its UI locale and the lookup. finally releases it even
		// when the lookup throws.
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
