package com.f1j.ss.pivot;

import com.quavivan.util.Group;
import com.quavivan.util.LocaleObj;
import com.quavivan.util.RscBase;

/**
 * Resources of the pivot tables: messages of the pivot exceptions, item and date-group titles and the cursors of the pivot tools. Ids run from 0x40000000 in the order of the keys.
 */
public class Resources extends RscBase {
	/**
	 * A key's id is 0x40000000 plus its index; for example, rscErrCannotGroup at index 3 is
	 * 0x40000003. SelectionException uses such ids as literals, so new keys go at the end, because
	 * inserting one shifts every later id.
	 */
	protected static final String[] resourceKeys = {
		"rscErrBadFormula", // 0x40000000
		"rscErrFieldNotInPageArea", // 0x40000001
		"rscErrDuplicatePivotRangeName", // 0x40000002
		"rscErrCannotGroup", // 0x40000003
		"rscErrCannotUngroup", // 0x40000004
		"rscErrCannotReorder", // 0x40000005
		"rscErrCannotShowHideDetail", // 0x40000006
		"rscErrCannotMoveDataToPage", // 0x40000007
		"rscErrGeneric", // 0x40000008
		"rscErrDataFieldNotAvailable", // 0x40000009
		"rscPivot0A", // 0x4000000a
		"rscErrInvalidFieldName", // 0x4000000b
		"rscPivot0C", // 0x4000000c
		"rscPivot0D", // 0x4000000d
		"rscPivot0E", // 0x4000000e
		"rscPivot0F", // 0x4000000f
		"rscErrPageWrapCountInvalid", // 0x40000010
		"rscPivot11", // 0x40000011
		"rscErrInvalidPivotRangeName", // 0x40000012
		"rscPivot13", // 0x40000013
		"rscPivot14", // 0x40000014
		"rscPivot15", // 0x40000015
		"rscErrNoCustomTotalsAndCalcItems", // 0x40000016
		"rscErrNoComplexSummariesAndCalcItems", // 0x40000017
		"rscErrTwiceEnteredFieldsAndCalcItems", // 0x40000018
		"rscPivot19", // 0x40000019
		"rscPivot1A", // 0x4000001a
		"rscErrInvalidF1DataSource", // 0x4000001b
		"rscErrExternalQueryFailed", // 0x4000001c
		"rscPivot1D", // 0x4000001d
		"rscPivot1E", // 0x4000001e
		"rscPivot1F", // 0x4000001f
		"rscPivot20", // 0x40000020
		"rscPivot21", // 0x40000021
		"rscPivot22", // 0x40000022
		"rscPivot23", // 0x40000023
		"rscPivot24", // 0x40000024
		"rscPivot25", // 0x40000025
		"rscPivot26", // 0x40000026
		"rscPivot27", // 0x40000027
		"rscErrInvalidPivotRange", // 0x40000028
		"rscPivot29", // 0x40000029
		"rscPivot2A", // 0x4000002a
		"rscItemNameFormat", // 0x4000002b
		"rscPivot2C", // 0x4000002c
		"rscPivot2D", // 0x4000002d
		"rscPivot2E", // 0x4000002e
		"rscErrInvalidSourceReference", // 0x4000002f
		"rscPivot30", // 0x40000030
		"rscPivot31", // 0x40000031
		"rscPivot32", // 0x40000032
		"rscCursor33", // 0x40000033
		"rscCursorRowLevel", // 0x40000034
		"rscCursor35", // 0x40000035
		"rscCursor36", // 0x40000036
		"rscCursorPivotSelect", // 0x40000037
		"rscCursor38", // 0x40000038
		"rscPivot39", // 0x40000039
		"rscPivot3A", // 0x4000003a
		"rscDateTypeTitles", // 0x4000003b
	};

	/**
	 * This array is read at the index getRscIndex gives for an id, so its entries keep the order
	 * of resourceKeys.
	 */
	private static final String[] resourceData = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };

	/**
	 * One object type is taken for this class, once, when the class loads.
	 */
	private static int objType = LocaleObj.getNextObjType();

	public Resources() {
		super(objType);
	}

	public String getResourceData(int id) {
		int n = getRscIndex(id, BASE_ID);
		// An id that getRscIndex does not place gives null.
		return n < 0 ? null : resourceData[n];
	}

	/**
	 * The resources for the group's UI locale.
	 */
	public static Resources getResources(Group group) {
		Resources rsc = (Resources) getResourcesWithoutException(Resources.class, group, false);
		// A new Resources is the fallback when no resource is found for the locale, so the result
		// is never null.
		return rsc != null ? rsc : new Resources();
	}
}
