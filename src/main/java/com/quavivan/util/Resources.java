/*
 * Resolves a Resources object for a user-interface locale id and maps integer ids to strings
 * through it. getResources checks the given Group's locale-object cache first, then a process-wide
 * cache guarded by its own monitor, and finally loads an instance through RscBase's loader.
 * Whatever it finds or creates is also registered with the group, so a later call for the same
 * group and locale is answered from the group. The lockAndGetResources variants run that lookup
 * while holding the group's lock and release it in a finally block. getResourceData turns an id
 * into an index with the inherited getRscIndex and reads the fixed value table.
 */
package com.quavivan.util;

import com.f1j.chart.ResourcesConstants;

/**
 * Inherits the locale id field m_lcidUI and the shared rscLoader from RscBase, and takes its
 * constants from the chart ResourcesConstants interface.
 */
public class Resources extends RscBase implements ResourcesConstants {

	/**
	 * Key names kept in a protected static table that subclasses and RscBase code can reach; no
	 * method in this class reads it.
	 */
	protected static final String[] resourceNames = {
			"rscIllegalArgumentException", "rscIllegalArgumentStringTooLong",
			"rscInvalidNumberFormatException", "rscAccessDeniedException",
			"rscSelectionException", "rscInvalidFileException",
			"rscInvalidOperationException", "rscIllegalStateException",
			"rscDeletedObjectException", "rscErrorNone", "rscErrorGeneral",
			"rscErrorBadArgument", "rscErrorNoMemory", "rscErrorBadFormula",
			"rscErrorBufTooShort", "rscErrorNotFound", "",
			"", "rscErrorTooManyHSS",
			"rscErrorNoWorkbook", "rscErrorUnableToOpenFile",
			"rscErrorInvalidFile", "rscErrorInsertShiftOffWorkbook",
			"rscErrorOnlyOneRange", "rscErrorNothingToPaste",
			"rscErrorBadNumberFormat", "rscErrorTooManyFonts",
			"rscErrorTooManySelectedRanges", "rscErrorUnableToWriteFile",
			"rscErrorNoTransaction", "rscErrorNothingToPrint",
			"rscErrorPrintMarginsDontFit", "rscErrorCancel",
			"rscErrorUnableToInitializePrinter", "rscErrorStringTooLong",
			"rscErrorFormulaTooLong", "rscErrorUnableToOpenClipboard",
			"rscErrorPastWouldOverflowSheet",
			"rscErrorLockedCellsCannotBeModified",
			"rscErrorLockedDocumentCannotBeModified",
			"rscErrorInvalidName", "rscErrorCantDeleteNameInUse",
			"rscErrorUnableToFindName", "rscErrorNoWindow",
			"rscErrorSelection", "rscErrorTooManyObjects",
			"rscErrorInvalidObjectType",
			"rscErrorObjectNotFound", "rscErrorInvalidRequest",
			"rscErrorBadValidationRule",
			"rscErrorBadInputMask", "rscErrorValidationFailed",
			"rscErrorNoOdbcConnection", "rscErrorUnableToLoadOdbc",
			"rscErrorUnsupportedFeature", "rscErrorArrayOverflow",
			"rscErrorMustHaveLock",
			"rscErrorUnsupportedSqlType",
			"rscErrorPartialArrayFormulaCannotBeModified",
			"rscErrorDuplicateSheetName", "rscErrorCannotUndo",
			"rscErrorCannotRedo",
			"rscErrorPartialMergedCellCannotBeModified",
			"rscErrorCannotUpdateRegistry",
			"rscErrorCannotDeleteLastVisibleSheet",
			"rscErrorCannotHideLastVisibleSheet",
			"rscErrorDuplicateName",
			"rscErrorDP_XSLTProcessorNotFound",
			"rscErrorDP_DataTypeNotSupport",
			"rscErrorDP_BadCellFormattingMode",
			"rscErrorDP_XSLTDocumentInvalid",
			"rscErrorCannotPerformOperationOnMergedCells",
			"rscErrorCannotPerformOperationOnArrayEnteredCells",
			"rscErrorInvalidPassword",
			"rscErrorFileFormatNotSecure",
			"rscErrorEncryptionSchemeUnavailable",
			"rscErrorTooManyColorsForGIF",
			"rscErrorNotAvailableInSafeMode",
			"rscErrorPossibleDataLoss",
			"rscErrorUnsupportedEncryptionAlgorithm",
			"rscErrorCannotPerformOnProtectedSheet",
			"rscErrorInvalidParameterType",
			"rscErrorInvalidValueForParameterType",
			"rscErrorCannotSetDataInChartDatasource",
			"rscErrorXMLParserNotFound",
			"rscErrorNotAllQueriesExecuted",
			"rscErrorCannotModifyParameter",
			"rscErrorIndexOutOfBounds",
			"rscErrorTooManyItems",
			"rscErrorInvalidFieldName",
			"rscErrorInvalidItemName",
			"rscErrorEndingLessThanStart",
			"rscErrorIncrementLEZero",
			"rscErrorFreezePanesConflict",
			"rscErrorPaneNotVisible",
			"rscErrorObjectNotVisible",
			"rscErrorInvalidOperationForObject",
			"rscErrorMustUngroup",
			"rscErrorNotImplemented",
			"rscAdvancedFilterBadExtractRange",
			"rscAdvancedFilterOnlyCopyToActiveSheet",
			"rscErrorQueryCancelled",
			"rscErrorCreatingVTF",
			"rscErrorDataPlugInGeneral", "rscErrorDataPlugInDuplicateName",
			"rscErrorDataPlugInFileNotFound", "rscErrorDataPlugInNetworkConnection",
			"rscErrorDataPlugInQueryCreation", "rscErrorUnableToLoadCallback",
			"rscErrorAmbiguousSQLColRef", "rscErrorReportRangeBoundary",
			"rscErrorReportRangeOverlap", "rscErrorCannotPerformInReportPreview",
			"rscErrorQueryReturnsNothing",
			"rscCannotGenerateRSML",
			"rscErrorCannotModifyParameterProperty",
			"rscMsgStartReport",
			"rscMsgLogFile",
			"rscMsgXMLParseError",
			"rscMsgXMLParseFatal",
			"rscMsgXMLParseWarning",
			"rscMsgXSLParseError",
			"rscMsgXSLParseFatal",
			"rscMsgXSLParseWarning",
			"rscMsgXMLNoValidation",
			"",
			"rscCodePageEastEurope",
			"rscCodePageCyrillic",
			"rscCodePageLatin",
			"rscCodePageGreek",
			"rscCodePageTurkish",
			"rscCodePageHebrew",
			"rscCodePageArabic",
			"rscCodePageBaltic",
			"rscCodePageVietnamese",
			"rscCodePageJohab",
			"rscCodePageThai",
			"rscCodePageJapanese",
			"rscCodePageChineseSimplified",
			"rscCodePageKorean",
			"rscCodePageChineseTraditional",
			"rscCodePageUTF8",
			"",
			"",
			"rscLanguageArabic",
			"rscLanguageArabicEnabled",
			"rscLanguageBasque",
			"rscLanguageBasqueEnabled",
			"rscLanguageBrazPort",
			"rscLanguageBrazPortEnabled",
			"rscLanguageBulgarian",
			"rscLanguageBulgarianEnabled",
			"rscLanguageCroatian",
			"rscLanguageCroatianEnabled",
			"rscLanguageCzech",
			"rscLanguageCzechEnabled",
			"rscLanguageDanish",
			"rscLanguageDanishEnabled",
			"rscLanguageDutch",
			"rscLanguageDutchEnabled",
			"rscLanguageEnglish",
			"rscLanguageEnglishEnabled",
			"rscLanguageEstonian",
			"rscLanguageEstonianEnabled",
			"rscLanguageFinnish",
			"rscLanguageFinnishEnabled",
			"rscLanguageFrench",
			"rscLanguageFrenchEnabled",
			"rscLanguageGerman",
			"rscLanguageGermanEnabled",
			"rscLanguageGreek",
			"rscLanguageGreekEnabled",
			"rscLanguageHebrew",
			"rscLanguageHebrewEnabled",
			"rscLanguageHungarian",
			"rscLanguageHungarianEnabled",
			"rscLanguageIberPort",
			"rscLanguageIberPortEnabled",
			"rscLanguageIndic",
			"rscLanguageIndicEnabled",
			"rscLanguageItalian",
			"rscLanguageItalianEnabled",
			"rscLanguageJapanese",
			"rscLanguageJapaneseEnabled",
			"rscLanguageKorean",
			"rscLanguageKoreanEnabled",
			"rscLanguageLatvian",
			"rscLanguageLatvianEnabled",
			"rscLanguageLithuanian",
			"rscLanguageLithuanianEnabled",
			"rscLanguageNorwegian",
			"rscLanguageNorwegianEnabled",
			"rscLanguagePolish",
			"rscLanguagePolishEnabled",
			"rscLanguageRomanian",
			"rscLanguageRomanianEnabled",
			"rscLanguageRussian",
			"rscLanguageRussianEnabled",
			"rscLanguageSerbian",
			"rscLanguageSerbianEnabled",
			"rscLanguageSimpChin",
			"rscLanguageSimpChinEnabled",
			"rscLanguageSlovak",
			"rscLanguageSlovakEnabled",
			"rscLanguageSlovenian",
			"rscLanguageSlovenianEnabled",
			"rscLanguageSpanish",
			"rscLanguageSpanishEnabled",
			"rscLanguageSwedish",
			"rscLanguageSwedishEnabled",
			"rscLanguageThai",
			"rscLanguageThaiEnabled",
			"rscLanguageTradChin",
			"rscLanguageTradChinEnabled",
			"rscLanguageTurkish",
			"rscLanguageTurkishEnabled",
			"rscLanguageVietnamese",
			"rscLanguageVietnameseEnabled",
			"rscValueErrorFormula",
			"rscValueError",
			"rscMainTitle",
			"rscMainTitleChart"
	};

	/**
	 * A shared zero-length array, so callers can reuse one instance instead of allocating a new
	 * empty array each time.
	 */
	protected static final String[] emptyStrings = new String[0];

	// Resource values, looked up by getResourceData.
	private static final String[] resourceValues = {
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", ""
	};

	/**
	 * The type tag is taken once, when the class is initialized. The constructor passes this same
	 * tag to RscBase, and getResources asks the group for this tag, so instances made here are the
	 * ones that lookup finds.
	 */
	private static int objType = LocaleObj.getNextObjType();
	/**
	 * A process-wide cache of Resources keyed by locale id. All reads and writes in getResources
	 * happen inside synchronized(resourcesCache), so two threads cannot both miss and add an entry
	 * for the same locale.
	 */
	private static LocaleObjCache resourcesCache = new LocaleObjCache(4);

	/**
	 * Holds the Class object after the first load and is filled inside the synchronized block in
	 * getResources, so later loads skip Class.forName.
	 */
	static Class resourcesClass;

	/**
	 * Get the resource string for the specified id.
	 *
	 * @param id the resource key.
	 * @return  the resource value.
	 */
	public String getResourceData(int id) {
		// getRscIndex gives a position in resourceValues, or a negative number when the id has no
		// entry. The second argument is passed to it unchanged.
		int rscId = getRscIndex(id, 1073741824);
		// A missing id returns null rather than throwing. Callers must handle null as well as any
		// string read from the table.
		return (rscId < 0)
				? null
				: resourceValues[rscId];
	}

	/**
	 * Also used directly as the fallback when loading through rscLoader fails. In that case
	 * m_lcidUI is set by getResources after construction.
	 */
	public Resources() {
		super(objType);
	}

	/**
	 * A null group, or a group's UI locale of 0, both become lcid 0 in the overload below, which
	 * then switches to the default locale.
	 */
	public static Resources getResources(Group group) {
		return Resources.getResources(group, (group == null)
				? 0
				: group.getUILocale());
	}

	public static Resources getResources(Group group, int lcid) {
		Resources resources;
		LocaleObj obj;

		// A zero lcid is replaced here, so both caches are always searched and filled under a
		// concrete locale id and never under 0.
		if (lcid == 0)
			lcid = Locale.getDefault();

		// Look in the group's cache.
		obj = (group == null)
				? null
				: group.getLocaleObj(objType, 0, lcid);

		// A hit in the group's cache skips the global lock entirely. Only a group miss takes the
		// synchronized path.
		if (obj == null) {
			// It's not in the group; look in the "global" cache.
			synchronized(resourcesCache) {
				obj = resourcesCache.get(0, lcid);

				if (obj == null) {
					try {
						// Any Throwable from the loader or from classForName, including the
						// NoClassDefFoundError that classForName raises, falls through to a plain
						// Resources instance. The call therefore returns an object even when
						// loading fails.
						resources = (Resources)RscBase.rscLoader.load((resourcesClass == null)
								? (resourcesClass = classForName("com.quavivan.util.Resources"))
								: resourcesClass, lcid);
					}
					catch (Throwable exc) {
						resources = new Resources();
					}
					// The locale is stamped on the new instance before it goes into the global
					// cache, so a later resourcesCache.get(0, lcid) can match it.
					resources.m_lcidUI = lcid;
					resourcesCache.add(resources);
				}
				else {
					resources = (Resources)obj;
				}
			}

			// This runs after the synchronized block ends and covers global-cache hits as well as
			// new loads. For example, a second group asking for a locale that is already cached
			// globally still gets the shared instance added to its own cache.
			if (group != null)
				group.addLocaleObj(resources);
		}
		else {
			resources = (Resources)obj;
		}

		return resources;
	}

	public static Resources lockAndGetResources(Group group) {
		// The group must not be null here, because getLock is called on it before anything else.
		group.getLock();
		try {
			// The locale is read from the group while the lock is held, so it cannot change
			// between reading it and looking it up.
			return Resources.getResources(group, group.getUILocale());
		}
		finally {
			// The lock is released whether getResources returns or throws.
			group.releaseLock();
		}
	}

	public static Resources lockAndGetResources(Group group, int lcid) {
		group.getLock();
		try {
			return Resources.getResources(group, lcid);
		}
		finally {
			group.releaseLock();
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it can
	 * be used inside the conditional expression in getResources. There, the catch of Throwable
	 * turns that error into the fallback instance.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}

}
