package com.quavivan.drawing;

import com.quavivan.util.Group;
import com.quavivan.util.LocaleObj;
import com.quavivan.util.RscBase;

/**
 * Resources of the drawing layer: undo labels of the drawing actions and the messages of its
 * exceptions. Ids run from 0x40000000 in the order of the keys.
 */
public class Resources extends RscBase {
	/**
	 * A key's position is its id: position n has id 0x40000000 + n. Add new keys only at the end,
	 * or existing ids shift.
	 */
	protected static final String[] resourceKeys = {
		"rscUndoDraw",             // 0x40000000
		"rscUndoFormat",           // 0x40000001
		"rscUndoCut",              // 0x40000002
		"rscUndoPaste",            // 0x40000003
		"rscUndoDelete",           // 0x40000004
		"rscUndoMove",             // 0x40000005
		"rscUndoResize",           // 0x40000006
		"rscUndoRotate",           // 0x40000007
		"rscErrSelection",         // 0x40000008
		"rscErrRegroupUnavailable", // 0x40000009
		"rscErrNotSupportedByObject", // 0x4000000a
		"rscErrNotSupportedByGroupedShape", // 0x4000000b
	};

	/**
	 * Must have one entry per key, in the same order as resourceKeys.
	 */
	private static final String[] resourceData = { "", "", "", "", "", "", "", "", "", "", "", "" };

	private static int objType = LocaleObj.getNextObjType();

	public Resources() {
		super(objType);
	}

	public String getResourceData(int id) {
		int n = getRscIndex(id, BASE_ID);
		// Ids outside this resource range give null.
		return n < 0 ? null : resourceData[n];
	}

	/**
	 * The resources for the group's UI locale.
	 */
	public static Resources getResources(Group group) {
		Resources rsc = (Resources) getResourcesWithoutException(Resources.class, group, false);
		// When no resources are found for the locale, a default instance is returned.
		return rsc != null ? rsc : new Resources();
	}
}
