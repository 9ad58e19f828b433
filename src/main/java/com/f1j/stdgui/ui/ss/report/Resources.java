/*
 * Provides one table of locale-dependent resource strings and the means to find the right instance
 * for a locale. getResources settles a locale number, with 0 meaning the default, and then tries
 * three sources in order: the Group's own locale objects, a cache that every group shares, and
 * finally the inherited rscLoader, falling back to a new empty-constructed instance if loading
 * fails. A newly created instance is stamped with its locale, cached, and attached to the group,
 * so later calls for the same group and locale stop at the first source. The lockAndGetResources
 * forms perform the same lookup while holding the group's lock. getResourceData maps a resource
 * number to a string.
 */
package com.f1j.stdgui.ui.ss.report;

import com.f1j.chart.Copyable;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.LocaleObj;
import com.quavivan.util.LocaleObjCache;
import com.quavivan.util.RscBase;

public class Resources extends RscBase implements Copyable
{
	protected static final String resourceKeys[] = {
	"rscReport0", // 0
	"rscReport1", // 1
	"rscReport2", // 2
	"rscReport3", // 3
	"rscReport4", // 4
	"rscReport5", // 5
	"rscReport6", // 6
	"rscReport7", // 7
	"rscReport8", // 8
	"rscReport9", // 9
	"rscReport10", // 10
	"rscReport11", // 11
	"rscReport12", // 12
	"rscReport13", // 13
	"rscReport14", // 14
	"rscReport15", // 15
	"rscReport16", // 16
	"rscReport17", // 17
	"rscReport18", // 18
	"rscReport19", // 19
	"rscReport20", // 20
	"rscReport21", // 21
	"rscReport22", // 22
	"rscReport23", // 23
	"rscReport24", // 24
	"rscReport25", // 25
	"rscReport26", // 26
	"rscReport27", // 27
	"rscReport28", // 28
	"rscReport29", // 29
	"rscReport30", // 30
	"rscReport31", // 31
	"rscReport32", // 32
	"rscReport33", // 33
	"rscReport34", // 34
	"rscReport35", // 35
	"rscReport36", // 36
	"rscReport37", // 37
	"rscReport38", // 38
	"rscReport39", // 39
	"rscReport40", // 40
	"rscReport41", // 41
	"rscReport42", // 42
	"rscReport43", // 43
	"rscReport44", // 44
	"rscReport45", // 45
	"rscReport46", // 46
	"rscReport47", // 47
	"rscReport48", // 48
	"rscReport49", // 49
	"rscReport50", // 50
	"rscReport51", // 51
	"rscReport52", // 52
	"rscReport53", // 53
	"rscReport54", // 54
	"rscReport55", // 55
	"rscReport56", // 56
	"rscReport57", // 57
	"rscReport58", // 58
	"rscReport59", // 59
	"rscReport60", // 60
	"rscReport61", // 61
	"rscReport62", // 62
	"rscReport63", // 63
	"rscReport64", // 64
	"rscReport65", // 65
	"rscReport66", // 66
	"rscReport67", // 67
	"rscReport68", // 68
	"rscReport69", // 69
	"rscReport70", // 70
	"rscReport71", // 71
	"rscReport72", // 72
	"rscReport73", // 73
	"rscReport74", // 74
	"rscReport75", // 75
	"rscReport76", // 76
	"rscReport77", // 77
	"rscReport78", // 78
	"rscReport79", // 79
	"rscReport80", // 80
	"rscReport81", // 81
	"rscReport82", // 82
	"rscReport83", // 83
	"rscReport84", // 84
	"rscReport85", // 85
	"rscReport86", // 86
	"rscReport87", // 87
	"rscReport88", // 88
	"rscReport89", // 89
	"rscReport90", // 90
	"rscReport91", // 91
	"rscReport92", // 92
	"rscReport93", // 93
	"rscReport94", // 94
	"rscReport95", // 95
	"rscReport96", // 96
	"rscReport97", // 97
	"rscReport98", // 98
	"rscReport99", // 99
	"rscReport100", // 100
	"rscReport101", // 101
	"rscReport102", // 102
	"rscReport103", // 103
	"rscReport104", // 104
	"rscReport105", // 105
	"rscReport106", // 106
	"rscReport107", // 107
	"rscReport108", // 108
	"rscReport109", // 109
	"rscReport110", // 110
	"rscReport111", // 111
	"rscReport112", // 112
	"rscReport113", // 113
	"rscReport114", // 114
	"rscReport115", // 115
	"rscReport116", // 116
	"rscReport117", // 117
	"rscReport118", // 118
	"rscReport119", // 119
	"rscReport120", // 120
	"rscReport121", // 121
	"rscReport122", // 122
	"rscReport123", // 123
	"rscReport124", // 124
	"rscReport125", // 125
	"rscReport126", // 126
	"rscReport127", // 127
	"rscReport128", // 128
	"rscReport129", // 129
	"rscReport130", // 130
	"rscReport131", // 131
	"rscReport132", // 132
	"rscReport133", // 133
	"rscReport134", // 134
	"rscReport135", // 135
	"rscReport136", // 136
	"rscReport137", // 137
	"rscReport138", // 138
	"rscReport139", // 139
	"rscReport140", // 140
	"rscReport141", // 141
	"rscReport142", // 142
	"rscReport143", // 143
	"rscReport144", // 144
	"rscReport145", // 145
	"rscReport146", // 146
	"rscReport147", // 147
	"rscReport148", // 148
	"rscReport149", // 149
	"rscReport150", // 150
	"rscReport151", // 151
	"rscReport152", // 152
	"rscReport153", // 153
	"rscReport154", // 154
	"rscReport155", // 155
	"rscReport156", // 156
	"rscReport157", // 157
	"rscReport158", // 158
	"rscReport159", // 159
	"rscReport160", // 160
	"rscReport161", // 161
	"rscReport162", // 162
	"rscReport163", // 163
	"rscReport164", // 164
	"rscReport165", // 165
	"rscReport166", // 166
	"rscReport167", // 167
	"rscReport168", // 168
	"rscReport169", // 169
	"rscReport170", // 170
	"rscReport171", // 171
	"rscReport172", // 172
	"rscReport173", // 173
	"rscReport174", // 174
	"rscReport175", // 175
	"rscReport176", // 176
	"rscReport177", // 177
	"rscReport178", // 178
	"rscReport179", // 179
	"rscReport180", // 180
	"rscReport181", // 181
	"rscReport182", // 182
	"rscReport183", // 183
	"rscReport184", // 184
	"rscReport185", // 185
	"rscReport186", // 186
	"rscReport187", // 187
	"rscReport188", // 188
	"rscReport189", // 189
	"rscReport190", // 190
	"rscReport191", // 191
	"rscReport192", // 192
	"rscReport193", // 193
	"rscReport194", // 194
	"rscReport195", // 195
	"rscReport196", // 196
	"rscReport197", // 197
	"rscReport198", // 198
	"rscReport199", // 199
	"rscReport200", // 200
	"rscReport201", // 201
	"rscReport202", // 202
	"rscReport203", // 203
	"rscReport204", // 204
	"rscReport205", // 205
	"rscReport206", // 206
	"rscReport207", // 207
	"rscReport208", // 208
	"rscReport209", // 209
	"rscReport210", // 210
	"rscReport211", // 211
	"rscReport212", // 212
	"rscReport213", // 213
	"rscReport214", // 214
	"rscReport215", // 215
	"rscReport216", // 216
	"rscReport217", // 217
	"rscReport218", // 218
	"rscReport219", // 219
	"rscReport220", // 220
	"rscReport221", // 221
	"rscReport222", // 222
	"rscReport223", // 223
	"rscReport224", // 224
	"rscReport225", // 225
	"rscReport226", // 226
	"rscReport227", // 227
	"rscReport228", // 228
	"rscReport229", // 229
	"rscReport230", // 230
	"rscReport231", // 231
	"rscReport232", // 232
	"rscReport233", // 233
	"rscReport234", // 234
	"rscReport235", // 235
	"rscReport236", // 236
	"rscReport237", // 237
	"rscReport238", // 238
	"rscReport239", // 239
	"rscReport240", // 240
	"rscReport241", // 241
	"rscReport242", // 242
	"rscReport243", // 243
	"rscReport244", // 244
	"rscReport245", // 245
	"rscReport246", // 246
	"rscReport247", // 247
	"rscReport248", // 248
	"rscReport249", // 249
	"rscReport250", // 250
	"rscReport251", // 251
	"rscReport252", // 252
	"rscReport253", // 253
	"rscReport254", // 254
	"rscReport255", // 255
	"rscReport256", // 256
	"rscReport257", // 257
	"rscReport258", // 258
	"rscReport259", // 259
	"rscReport260", // 260
	"rscReport261", // 261
	"rscReport262", // 262
	"rscReport263", // 263
	"rscReport264", // 264
	"rscReport265", // 265
	"rscReport266", // 266
	"rscReport267", // 267
	"rscReport268", // 268
	"rscReport269", // 269
	"rscReport270", // 270
	"rscReport271", // 271
	"rscReport272", // 272
	"rscReport273", // 273
	"rscReport274", // 274
	"rscReport275", // 275
	"rscReport276", // 276
	"rscReport277", // 277
	"rscReport278", // 278
	"rscReport279", // 279
	"rscReport280", // 280
	"rscReport281", // 281
	"rscReport282", // 282
	"rscReport283", // 283
	"rscReport284", // 284
	"rscReport285", // 285
	"rscReport286", // 286
	"rscReport287", // 287
	"rscReport288", // 288
	"rscReport289", // 289
	"rscReport290", // 290
	"rscReport291", // 291
	"rscReport292", // 292
	"rscReport293", // 293
	"rscReport294", // 294
	"rscReport295", // 295
	"rscReport296", // 296
	"rscReport297", // 297
	"rscReport298", // 298
	"rscReport299", // 299
	};

	/**
	 * getResourceData indexes this table with getRscIndex's result. Entries are returned as
	 * stored, and a number with no index gives null rather than any entry.
	 */
	protected static final String resourceValues[] = {"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};

	public String getResourceData(
			int num) {
		// For example, a num that getRscIndex maps to 3 returns resourceValues[3]. A num it maps
		// to -1 returns null without touching the array.
		int k = getRscIndex(num, 1073741824);
		return k < 0 ? null : resourceValues[k];
	}

	private static int localeObjType = LocaleObj.getNextObjType();
	/**
	 * One cache for the class, shared across all groups and threads; the 4 is simply passed to its
	 * constructor. getResources uses this object as its lock around both the get and the add.
	 */
	private static LocaleObjCache localeObjCache =
	new LocaleObjCache(4);
	/**
	 * Filled the first time getResources needs to load, and reused on later loads.
	 */
	static Class resourcesClass;

	/**
	 *  Default constructor needed for dynamic loading.
	 */
	public Resources() {
		// Every instance, whether loaded or built by the fallback, passes this class's
		// locale-object type up to RscBase.
		super(localeObjType);
	}

	/**
	 *  Returns the resources for the group's UI locale.
	 */
	public static Resources getResources(
			Group group) {
		// A null group gives locale 0, which the overload below replaces with Locale.getDefault().
		// In that case no group is consulted or updated; only the shared cache and the loader are
		// involved.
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
		// 0 is the only value treated as no locale. Any other number is passed unchanged to the
		// group, the cache and the loader.
		if(lcidUI == 0)
			lcidUI = Locale.getDefault();

		Object localeobj = null;
		// The group is searched first, by this class's object type, 0 and the locale. A hit
		// returns at once without touching the shared cache or its lock.
		Resources resources =
				(Resources)(
				(group == null) ? null
				: group.getLocaleObj(localeObjType,0,lcidUI));
		if (resources == null) {
			synchronized(localeObjCache){
				localeobj = localeObjCache.get(0,lcidUI);
				if(localeobj == null){
					try {
						// resourcesClass is read and set inside the cache lock, so the lookup by
						// name happens on first need and its result is reused. The loader receives
						// that Class together with the requested locale.
						resources = (Resources)rscLoader.load(
							(resourcesClass != null ? resourcesClass :
							(resourcesClass = class$("com.f1j.stdgui.ui.ss.report.Resources"))),
							lcidUI);
					}
					catch (Throwable t) {
						resources = new Resources();
					}
					// This is set on each newly created instance, loaded or fallback, before it
					// enters the cache, so the cached object records the locale it was made for.
					// Objects found in the group or the cache are returned as they are.
					resources.m_lcidUI = lcidUI;
					localeObjCache.add(resources);
				}
				else{
					// A cache hit is still attached to the group below, so different groups asking
					// for the same locale end up holding the same instance.
					resources = (Resources)localeobj;
				}
			}
			if(group != null)
				group.addLocaleObj(resources);
		}
		return resources;
	}

	/**
	 * group must not be null here, because its lock is taken before anything else. The finally
	 * block releases the lock whether the lookup returns or throws.
	 */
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

	/**
	 * Works like the one-argument form but uses the caller's locale. A value of 0 still falls back
	 * to the default locale inside getResources.
	 */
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

	/**
	 * Resolves the name through Class.forName and turns a ClassNotFoundException into a
	 * NoClassDefFoundError with the same message. getResources catches that Error as a Throwable
	 * and falls back to a new instance.
	 */
	static Class class$(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
