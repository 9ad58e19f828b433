package com.f1j.data;

import com.quavivan.util.Group;
import com.quavivan.util.LocaleObj;
import com.quavivan.util.RscBase;

/**
 * Resources of the data package: names and icons of the report wizard's layouts and styles,
 * default names of queries, sources and parameters, and the messages of its exceptions. Ids run
 * from 0x40000000 in the order of the keys.
 */
public class Resources extends RscBase {
	/**
	 * A key's index is its id minus 0x40000000. For example, rscStyleBlack at index 13 is
	 * 0x4000000d. Empty keys hold ids in place, so removing one shifts every later id.
	 */
	protected static final String[] resourceKeys = {
		"rscLayoutSimple",           // 0x40000000
		"rscLayoutSimpleIcon",       // 0x40000001
		"rscLayoutStepped",          // 0x40000002
		"rscLayoutSteppedIcon",      // 0x40000003
		"",                          // 0x40000004
		"",                          // 0x40000005
		"rscLayoutOutline",          // 0x40000006
		"rscLayoutOutlineIcon",      // 0x40000007
		"rscLayoutAlignLeft",        // 0x40000008
		"rscLayoutAlignLeftIcon",    // 0x40000009
		"rscLayoutAlignRight",       // 0x4000000a
		"rscLayoutAlignRightIcon",   // 0x4000000b
		"",                          // 0x4000000c
		"rscStyleBlack",             // 0x4000000d
		"rscStyleBlackIcon",         // 0x4000000e
		"rscStyleBold",              // 0x4000000f
		"rscStyleBoldIcon",          // 0x40000010
		"rscStyleBrightBlue",        // 0x40000011
		"rscStyleBrightBlueIcon",    // 0x40000012
		"rscStyleCasual",            // 0x40000013
		"rscStyleCasualIcon",        // 0x40000014
		"rscStyleCorporate",         // 0x40000015
		"rscStyleCorporateIcon",     // 0x40000016
		"rscStyleFormal",            // 0x40000017
		"rscStyleFormalIcon",        // 0x40000018
		"rscStyleSoftGray",          // 0x40000019
		"rscStyleSoftGrayIcon",      // 0x4000001a
		"rscStylePlain",             // 0x4000001b
		"rscStylePlainIcon",         // 0x4000001c
		"",                          // 0x4000001d
		"rscDefaultQueryName",       // 0x4000001e
		"",                          // 0x4000001f
		"rscDefaultSourceName",      // 0x40000020
		"rscParameterNamePrefix",    // 0x40000021
		"",                          // 0x40000022
		"",                          // 0x40000023
		"",                          // 0x40000024
		"",                          // 0x40000025
		"rscErrDataConflictSecondary", // 0x40000026
		"",                          // 0x40000027
		"rscErrDataConflict",        // 0x40000028
		"rscErrNoOdaDataSourceBuilderResponse", // 0x40000029
	};

	/**
	 * Indexed like resourceKeys: 42 entries, one per key. It must keep the same length, or
	 * getResourceData can index past its end.
	 */
	private static final String[] resourceData = {
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
	};

	/**
	 * Taken once when the class loads, so every instance shares one type.
	 */
	private static int objType = LocaleObj.getNextObjType();

	public Resources() {
		super(objType);
	}

	public String getResourceData(int id) {
		// A negative index means the id is not one of these resources, and null is returned.
		int n = getRscIndex(id, BASE_ID);
		return n < 0 ? null : resourceData[n];
	}

	/**
	 * The resources for the group's UI locale.
	 */
	public static Resources getResources(Group group) {
		Resources rsc = (Resources) getResourcesWithoutException(Resources.class, group, false);
		// Never null: when no resources are found for the group, a new instance is made.
		return rsc != null ? rsc : new Resources();
	}

	/**
	 * As getResources, holding the group's lock while the resources are found.
	 */
	public static Resources lockAndGetResources(Group group) {
		// The true argument asks for the group's lock, and the same fallback applies.
		Resources rsc = (Resources) getResourcesWithoutException(Resources.class, group, true);
		return rsc != null ? rsc : new Resources();
	}
}
