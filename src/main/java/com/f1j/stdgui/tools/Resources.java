package com.f1j.stdgui.tools;

import com.f1j.chart.Copyable;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.LocaleObj;
import com.quavivan.util.LocaleObjCache;
import com.quavivan.util.RscBase;

public class Resources extends RscBase implements Copyable
{
	protected static final String resourceKeys[] = {

	// general
	"rscUndefined", // 0
	"rscUndef",     // 1
	"rscAutomatic", // 2
	"" ,            // 3
	"rscSample",    // 4
	"rscBorderNone",   // 5

	// general messages
	"rscErrDateTime", // 6
	"rscErrNumberTextField", // 7
	"rscErrNumberTextFieldMax",  // 8
	"rscErrNumberTextFieldMin",   // 9

	// Button Labels
	"rscOkBtnLabel",		// 10
	"rscCancelBtnLabel",	// 11
	"rscApplyBtnLabel",		// 12
	"rscYesBtnLabel",		// 13
	"rscNoBtnLabel",		// 14

	// rscDockableWindow button icon
	"rscCloseBtnIcon",		// 15
	"rscMinimizeBtnIcon",	// 16
	"rscMaximizeBrnIcon",	// 17
	"rscRestoreBtnIcon",	// 18
	"rscDockBtnIcon",		// 19
	"rscUndockBtnIcon",	// 20
	"rscToolbarOptionsBtnIcon", // 21

	// tooltips
	"rscCloseTooltip",
	"rscDockTooltip",
	"rscUndockTooltip",
	"rscToolbarOptionsTooltip",  // 22-25

	// popup menu commands for dockable windows
	"cmdDockLeft",
	"cmdDockRight",
	"cmdUndock",
	"cmdMoveLeft",
	"cmdMoveRight",
	"cmdClose",     // 26-31
	"rscDockableWindowMenu",  // 32 end of rscDockableWindow

	// popup menu commands for toolbars
	"cmdDockTop",
	"cmdDockBottom",
	"cmdMoveUp",
	"cmdMoveDown",
	"rscDockableToolbarMenu",     // 33-37  end of rscDockableToolbar

	// value messages and unit abbreviations
	"rscErrInvalidValue",
	"rscErrInvalidValueRange",
	"rscInchesAbbrev",
	"rscCentimetersAbbrev",
	"rscPointsAbbrev",    // 38-42


	//  cells content Alignment button panel
	"rscAlignHorzValues",	// 43
	"rscAlignVertValues",		// 44
	"rscAlignmentPanel",	// 45

	//  cells content TextDirection button panel
	"rscTextDirectionValues",		// 46
	"rscTextDirectionPanel",	// 47

	//  cells content Alignment chooser dlg
	"rscAlignmentChooser",  // 48
	"rscAlignHorizOptionsSS",     // 49
	"rscAlignVertOptionsSS",    // 50
	"rscAlignHorizOptionsCH",    // 51
	"rscAlignVertOptionsCH",      // 52
	"rscAlignmentChooserSampleText", //      53

	//  cells content Alignment chooser dlg   general ( not in the panel)
	"rscReadingOrderOptions",    // reading order //      54
	"rscWrapText",      // text wrap check box //      55
	"rscWrapTextKey",   //      56
	"rscMergeCells",    // merge  check box //      57
	"rscMergeCellsKey",     //      58

	// Brush chooser panel
	"rscBrushChooser",    //      59
	"rscBrushChooserSS",     //      60
	"rscBrushFillColorLabel",   //      61
	"rscBrushPatternColorLabel",  //      62
	"rscBrushStartColorLabel",  //      63
	"rscBrushEndColorLabel",    // end of rscBrushChooser //      64

	// color chooser
	"rscColorChooserAutomatic",   //      65
	"rscColorChooserNoColor",     // end of rscColorChooser //      66

	// file chooser
	"rscFileChooserAlreadyExistsMessage",   //      67
	"rscFileChooserSaveCaption",      //      68
	"rscFileChooserSaveAsCaption",      //      69
	"rscFileChooserOpenCaption",        // end of rscFileChooser //      70

	"rscMsgReadError",      // file io Error //      71

	// Font  chooser
	"rscFontChooser",       //      72
	"rscFontChooserSampleText",     //      73

	// number format chooser
	"rscNumberFormatChooser",  //      74
	"rscNumberFormatCategoryOptions",   //      75
	"rscErrInvalidNumberFormat",     //      76

	// dialogs
	"",     //      77
	"rscTabDialog",     //      78
	"rscTabWizardDialog", // tab wizard dialog    //      79
	"rscWizard", //      80


	// Standard gui icons
	"rscBlankIcon", //      81
	"rscMenuButtonArrow",       //      82

	// key names (special keys)
	"rscModifierKeySeparator",     // key separator example A+B //      83
	"rscControlKey",    //      84
	"",     //      85
	"rscShiftKey",      //      86
	"rscAppsKey",       //      87
	"rscAttnKey",       //      88
	"rscBackKey",       //      89
	"rscCancelKey",     //      90
	"rscClearKey",      //      91
	"",     //      92
	"rscDeleteKey",     //      93
	"rscDownKey",       //      94
	"rscEndKey",        //      95
	"",     //      96
	"rscEscapeKey",     //      97
	"rscExecuteKey",    //      98

	//      99-123
	"",     //      99
	"",     //      100
	"",     //      101
	"",     //      102
	"",     //      103
	"",     //      104
	"",     //      105
	"",     //      106
	"",     //      107
	"",     //      108
	"",     //      109
	"",     //      110
	"",     //      111
	"",     //      112
	"",     //      113
	"",     //      114
	"",     //      115
	"",     //      116
	"",     //      117
	"",     //      118
	"",     //      119
	"",     //      120
	"",     //      121
	"",     //      122
	"",     //      123

	"rscHelpKey",   //      124
	"rscHomeKey",  //      125
	"rscInsertKey",         //      126
	"rscLeftKey",       // arrow Key   //      127
	"rscNextKey",       //      128
	"",     //      129
	"rscPauseKey",      //      130
	"rscPlayKey",       //      131
	"rscPrintKey",      //      132
	"rscPriorKey",      //      133
	"rscReturnKey",     //      134
	"rscRightKey",      // arrow Key //      135
	"rscSelectKey",     //      136
	"rscTabKey",        //      137
	"",     //      138
	"rscZoomKey",       // end of control key names //      139

	// images
	"imgInfo",      //      140
	"", //             141
	"rscPropertiesDialog", // 142

	// Heading text for properties sheet
	"rscPropertiesHeadings" // 143
	};

	protected static final String controlKeys[] = {
	// Swing objects
	"ctlHorzLabel", //          1
	"", //          2
	"ctlVertLabel", //          3
	"", //          4
	"ctlTextDirLabel",      // alignment panel //          5
	"ctlTextDir",   //          6
	"ctlOuterPanel",        //          7
	"ctlLeftPanel", //          8
	"ctlTextAlignPanel",    //          9
	"ctlTextAlignInner", //          10
	"ctlHorizontalLabel", //          11
	"ctlHorizontal",        //          12
	"ctlVerticalLabel", //          13
	"ctlVertical",  // end of ctlLeftPanel //          14
	"ctlTextControlPanel",  //          15
	"ctlWrapText",  //          16
	"ctlMerge",     //          17
	"ctlBidiPanel", //          18
	"ctlReadingOrderLabel", //          19
	"ctlReadingOrder",      // end of ctlBidiPanel //          20
	"ctlRightPanel", // end of ctlRightPanel //          21
	"ctlOrientationFrame",  // text orientation panel //          22
	"ctlUndefined",         //          23
	"ctlAutomatic",         //          24
	"", //          25
	"ctlTopToBottom",       //          26
	"ctlCounterClockwise", //          27
	"ctlClockwise", //          28
	"ctlCustom",    // end of ctlOrientationFrame //          29
	"ctlValue", //          30
	"ctlSample",    //          31
	"ctlSolid",     // Brush chooser panel //          32
	"ctlPatternButton", //          33
	"ctlPatternChooser", //          34
	"ctlGradientButton", //          35
	"ctlGradientChooser", //          36
	"ctlTextureButton", //          37
	"ctlTextureChooser",    //          38
	"ctlUserDefinedButton",       //          39
	"ctlUserDefinedEdit",   //          40
	"ctlShadow",    // end of brush chooser panel //          41
	"ctlFillFrame",         // color chooser //          42
	"ctlFillColor", //          43
	"ctlPatternFrame", //          44
	"ctlPatternColor", // end of color chooser //          45
	"ctlPanel",     //          46
	"ctlClear",     //          47
	"ctlButtonPanel", //          48
	"ctlPanel1",    // Font //          49
	"ctlFontLabel", //          50
	"ctlFontEdit",  //          51
	"ctlFontList",  //          52
	"ctlSizeLabel", //          53
	"ctlSizeEdit",  //          54
	"ctlSizeList",  //          55
	"ctlStyleFrame", //          56
	"", //          57
	"ctlItalic",    //          58
	"ctlStrikeout", //          59
	"ctlUnderline", //          60
	"ctlAutoScale", //          61
	"ctlColorPanel", //          62
	"ctlColorLabel", //          63
	"ctlColor",     // end of font chooser //          64
	"ctlMainPanel", //          65
	"ctlCategoryLabel",     //          66
	"ctlCategoryList",      //          67
	"ctlFormatLabel",       //          68
	"ctlFormatPanel",       //          69
	"ctlFormatText",        //          70
	"ctlFormatList",  //          71
	"ctlLinkedToData",        //          72
	"",        //          73
	"ctlNotificationLabel", //          74
	"ctlNotificationLabel2", //          75
	"ctlNotificationLabel3", //          76
	"ctlPasswordLabel",  //          77
	"ctlPassword",  //          78
	"ctlCmdPanel",  // 79
	"", //         80
	"ctlCancel",          // 81
	"ctlOptionButton",      //          82
	"ctlTabPane",    // Wizard Dialog //          83
	"ctlApply",      //          84
	"",              //          85
	"",              //          86
	"ctlFinish",          //        87
	"pnlHeading",         //        88
	"lblHeading",         //        89
	"",                   //        90
	"lneHeading",         //        91
	"lneFooter",          //        92
	"imgPicture",         //        93
	"lblWarning",         //        94
	"cbxWarning",         //        95
	"frmProps",           //        96
	"ctlProps"            //        97

	};
	
	// values for resourceKeys, same index
	private static final String resourceValues[] =   {
	"", // 0
	"", // 1
	"", // 2
	"", // 3
	"", // 4
	"", // 5

	// general messages
	"", // 6
	"", // 7
	"", // 8
	"", // 9

	// Button Labels
	"", // 10
	"", // 11
	"", // 12
	"", // 13
	"", // 14

	// rscDockableWindow button icons
	"", // 15
	"", // 16
	"", // 17
	"", // 18
	"", // 19
	"", // 20
	"", // 21

	// tooltips
	"", // 22
	"", // 23
	"", // 24
	"", // 25

	// popup menu commands for dockable windows
	null, // 26
	null, // 27
	null, // 28
	null, // 29
	null, // 30
	null, // 31
	"", // 32

	// popup menu commands for toolbars
	null, // 33
	null, // 34
	null, // 35
	null, // 36
	"", // 37

	// value messages and unit abbreviations
	"", "", "", "", "", // 38-42

	// alignment panels and chooser
	"", "", "", "", "", // 43-47
	"", "", "", "", "", "", // 48-53
	"", "", "", "", "", // 54-58

	// brush chooser
	"", "", "", "", "", "", // 59-64

	// color chooser
	"", "", // 65-66

	// file chooser
	"", "", "", "", // 67-70
	"", // 71

	// font chooser
	"", "", // 72-73

	// number format chooser
	"", "", "", // 74-76

	// dialogs
	"", "", "", "", // 77-80

	// standard gui icons
	"", "", // 81-82

	// key names
	"", "", "", "", "", "", "", "", // 83-90
	"", "", "", "", "", "", "", "", // 91-98
	"", "", "", "", "", // 99-103
	"", "", "", "", "", // 104-108
	"", "", "", "", "", // 109-113
	"", "", "", "", "", // 114-118
	"", "", "", "", "", // 119-123
	"", "", "", "", "", // 124-128
	"", "", "", "", "", // 129-133
	"", "", "", "", "", // 134-138
	"", // 139

	// images and properties dialog
	"", // 140
	"", // 141
	"", // 142
	""                  // 143

	};


	public String getResourceData(
			int num) {
		int k = getRscIndex(num, 1073741824);
		return k < 0 ? null : resourceValues[k];
	}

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
			synchronized(localeObjCache){
				localeobj = localeObjCache.get(0,lcidUI);
				if(localeobj == null){
					try {
						resources = (Resources)rscLoader.load(
							(resourcesClass != null ? resourcesClass :
							(resourcesClass = class$(""))),
							lcidUI);
					}
					catch (Throwable t) {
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
