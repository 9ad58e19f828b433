/*
 * Looks up the model's strings by id and hands out one Resources object per UI locale.
 * getResources first asks the group for a locale object of this type. Failing that, it checks a
 * cache shared by all groups under that cache's lock. Only then does it load through the resource
 * loader, falling back to a plain instance when loading throws. Whatever the cache gives or the
 * loader makes is passed to the group's addLocaleObj.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.LocaleObj;
import com.quavivan.util.LocaleObjCache;
import com.quavivan.util.RscBase;

/**
 * Strings of the sheet model: error texts, prompts, undo names, the default sheet name and the
 * month names of the fill lists. Ids are 0x40000000 plus the index into the key table.
 */
public class Resources extends RscBase {

	/**
	 * Index i here names entry i of resourceValues, so both tables must keep the same length and
	 * order.
	 */
	protected static final String[] resourceNames = {
			"rscString0", "rscString1", "rscString2",
			"rscString3", "rscErrorUnableToWriteFile", "rscErrorInvalidFile",
			"rscString6", "rscString7", "rscString8",
			"rscErrorLockedCells", "rscErrorSheetIsProtected", "rscString11",
			"rscString12", "rscString13", "rscString14",
			"rscString15", "rscString16", "rscString17",
			"rscString18", "rscString19", "rscErrorBookIsProtected",
			"rscString21", "rscString22", "rscString23",
			"rscString24", "rscString25", "rscString26",
			"rscString27", "rscString28", "rscString29",
			"rscString30", "rscString31", "rscString32",
			"rscString33", "rscString34", "rscString35",
			"rscMonthJanuary", "rscMonthFebruary", "rscMonthMarch",
			"rscMonthApril", "rscMonthMay", "rscMonthJune",
			"rscMonthJuly", "rscMonthAugust", "rscMonthSeptember",
			"rscMonthOctober", "rscMonthNovember", "rscMonthDecember",
			"rscString48", "rscString49", "rscString50",
			"rscString51", "rscMessageTitle", "rscConfirmReplaceContents",
			"rscConfirmReplaceContentsDetail", "rscString55", "rscString56",
			"rscConfirmEdit", "rscErrorMoveOverlap", "rscConfirmPaste",
			"rscConfirmPasteDetail", "rscEditTextTitle", "rscString62",
			"rscString63", "rscString64", "rscString65",
			"rscString66", "rscString67", "rscString68",
			"rscString69", "rscString70", "rscString71",
			"rscString72", "rscUndoEntry", "rscString74",
			"rscString75", "rscString76", "rscString77",
			"rscString78", "rscString79", "rscString80",
			"rscString81", "rscUndoMove", "rscUndoFill",
			"rscString84", "rscString85", "rscString86",
			"rscString87", "rscString88", "rscDefaultSheetName"
	};

	protected static final String[] resourceValues = {
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "", ""
	};

	/**
	 * Taken once when the class loads; together with the locale it is the key group.getLocaleObj
	 * looks a Resources up by.
	 */
	private static int objType = LocaleObj.getNextObjType();
	private static LocaleObjCache resourcesCache = new LocaleObjCache(4);

	/**
	 * Filled in by the first load in getResources and reused after that.
	 */
	static Class resourcesClass;

	public String getResourceData(int id) {
		// getRscIndex is given the base 1073741824 (0x40000000); a negative index yields null
		// instead of a table lookup.
		int rscId = getRscIndex(id, 1073741824);
		return (rscId < 0)
				? null
				: resourceValues[rscId];
	}

	public Resources() {
		super(objType);
	}

	public static Resources getResources(Group group) {
		return Resources.getResources(group, (group == null)
				? 0
				: group.getUILocale());
	}

	public static Resources getResources(Group group, int lcid) {
		Resources resources;
		LocaleObj obj;

		// The one-argument overload passes 0 for a null group, so both routes end up at the
		// default locale.
		if (lcid == 0)
			lcid = Locale.getDefault();

		obj = (group == null)
				? null
				: group.getLocaleObj(objType, 0, lcid);

		if (obj == null) {
			// The check, the load and the add all happen under one lock, so two threads that miss
			// for the same locale cannot both load and cache an instance.
			synchronized(resourcesCache) {
				obj = resourcesCache.get(0, lcid);

				if (obj == null) {
					try {
						resources = (Resources)RscBase.rscLoader.load((resourcesClass == null)
								? (resourcesClass = classForName("com.f1j.spreadsheet.Resources"))
								: resourcesClass, lcid);
					}
					catch (Throwable exc) {
						// Any failure, errors included, leaves a bare instance, so the method
						// never returns null.
						resources = new Resources();
					}
					// The locale is set before the instance enters the cache, which later lookups
					// search by locale.
					resources.m_lcidUI = lcid;
					resourcesCache.add(resources);
				}
				else {
					resources = (Resources)obj;
				}
			}

			if (group != null)
				group.addLocaleObj(resources);
		}
		else {
			resources = (Resources)obj;
		}

		return resources;
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException exc) {
			// Inside getResources this error is caught by the Throwable handler, so a missing
			// class falls back to a bare instance.
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}
}
