/*
 * Supplies the designer's localized text resources, one Resources object per UI locale.
 * getResources first asks the group for an object of this class's locale-object type and locale.
 * Failing that, it takes one from a shared static cache, loading a new one through rscLoader (or
 * making a default-constructed instance) when the cache has none, and then registers the result
 * with the group so later calls find it there. The lockAndGetResources variants wrap the same
 * lookup in the group's lock, and getResourceData maps a resource number through getRscIndex to
 * text held in resourceValues.
 */
package com.f1j.stdgui.designer;

import com.f1j.chart.Copyable;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.LocaleObj;
import com.quavivan.util.LocaleObjCache;
import com.quavivan.util.RscBase;

public class Resources extends RscBase implements Copyable
{
	/**
	 * Resource keys in order; the trailing comment of each entry gives its position in the array,
	 * which matches the number in its name, so inserting a key anywhere but the end shifts the
	 * position of every key after it.
	 */
	protected static final String resourceKeys[] = {
	"rscDesigner0", // 0
	"rscDesigner1", // 1
	"rscDesigner2", // 2
	"rscDesigner3", // 3
	"rscDesigner4", // 4
	"rscDesigner5", // 5
	"rscDesigner6", // 6
	"rscDesigner7", // 7
	"rscDesigner8", // 8
	"rscDesigner9", // 9
	"rscDesigner10", // 10
	"rscDesigner11", // 11
	"rscDesigner12", // 12
	"rscDesigner13", // 13
	"rscDesigner14", // 14
	"rscDesigner15", // 15
	"rscDesigner16", // 16
	"rscDesigner17", // 17
	"rscDesigner18", // 18
	"rscDesigner19", // 19
	"rscDesigner20", // 20
	"rscDesigner21", // 21
	"rscDesigner22", // 22
	"rscDesigner23", // 23
	"rscDesigner24", // 24
	"rscDesigner25", // 25
	"rscDesigner26", // 26
	"rscDesigner27", // 27
	"rscDesigner28", // 28
	"rscDesigner29", // 29
	"rscDesigner30", // 30
	"rscDesigner31", // 31
	"rscDesigner32", // 32
	"rscDesigner33", // 33
	"rscDesigner34", // 34
	"rscDesigner35", // 35
	"rscDesigner36", // 36
	"rscDesigner37", // 37
	"rscDesigner38", // 38
	"rscDesigner39", // 39
	"rscDesigner40", // 40
	"rscDesigner41", // 41
	"rscDesigner42", // 42
	"rscDesigner43", // 43
	"rscDesigner44", // 44
	"rscDesigner45", // 45
	"rscDesigner46", // 46
	"rscDesigner47", // 47
	"rscDesigner48", // 48
	"rscDesigner49", // 49
	"rscDesigner50", // 50
	"rscDesigner51", // 51
	"rscDesigner52", // 52
	"rscDesigner53", // 53
	"rscDesigner54", // 54
	"rscDesigner55", // 55
	"rscDesigner56", // 56
	"rscDesigner57", // 57
	"rscDesigner58", // 58
	"rscDesigner59", // 59
	"rscDesigner60", // 60
	"rscDesigner61", // 61
	"rscDesigner62", // 62
	"rscDesigner63", // 63
	"rscDesigner64", // 64
	"rscDesigner65", // 65
	"rscDesigner66", // 66
	"rscDesigner67", // 67
	"rscDesigner68", // 68
	"rscDesigner69", // 69
	"rscDesigner70", // 70
	"rscDesigner71", // 71
	"rscDesigner72", // 72
	"rscDesigner73", // 73
	"rscDesigner74", // 74
	"rscDesigner75", // 75
	"rscDesigner76", // 76
	"rscDesigner77", // 77
	"rscDesigner78", // 78
	"rscDesigner79", // 79
	"rscDesigner80", // 80
	"rscDesigner81", // 81
	"rscDesigner82", // 82
	"rscDesigner83", // 83
	"rscDesigner84", // 84
	"rscDesigner85", // 85
	"rscDesigner86", // 86
	"rscDesigner87", // 87
	"rscDesigner88", // 88
	"rscDesigner89", // 89
	"rscDesigner90", // 90
	"rscDesigner91", // 91
	"rscDesigner92", // 92
	"rscDesigner93", // 93
	"rscDesigner94", // 94
	"rscDesigner95", // 95
	"rscDesigner96", // 96
	"rscDesigner97", // 97
	"rscDesigner98", // 98
	"rscDesigner99", // 99
	"rscDesigner100", // 100
	"rscDesigner101", // 101
	"rscDesigner102", // 102
	"rscDesigner103", // 103
	"rscDesigner104", // 104
	"rscDesigner105", // 105
	"rscDesigner106", // 106
	"rscDesigner107", // 107
	"rscDesigner108", // 108
	"rscDesigner109", // 109
	"rscDesigner110", // 110
	"rscDesigner111", // 111
	"rscDesigner112", // 112
	"rscDesigner113", // 113
	"rscDesigner114", // 114
	"rscDesigner115", // 115
	"rscDesigner116", // 116
	"rscDesigner117", // 117
	"rscDesigner118", // 118
	"rscDesigner119", // 119
	"rscDesigner120", // 120
	"rscDesigner121", // 121
	"rscDesigner122", // 122
	"rscDesigner123", // 123
	"rscDesigner124", // 124
	"rscDesigner125", // 125
	"rscDesigner126", // 126
	"rscDesigner127", // 127
	"rscDesigner128", // 128
	"rscDesigner129", // 129
	"rscDesigner130", // 130
	"rscDesigner131", // 131
	"rscDesigner132", // 132
	"rscDesigner133", // 133
	"rscDesigner134", // 134
	"rscDesigner135", // 135
	"rscDesigner136", // 136
	"rscDesigner137", // 137
	"rscDesigner138", // 138
	"rscDesigner139", // 139
	"rscDesigner140", // 140
	"rscDesigner141", // 141
	"rscDesigner142", // 142
	"rscDesigner143", // 143
	"rscDesigner144", // 144
	"rscDesigner145", // 145
	"rscDesigner146", // 146
	"rscDesigner147", // 147
	"rscDesigner148", // 148
	"rscDesigner149", // 149
	"rscDesigner150", // 150
	"rscDesigner151", // 151
	"rscDesigner152", // 152
	"rscDesigner153", // 153
	"rscDesigner154", // 154
	"rscDesigner155", // 155
	"rscDesigner156", // 156
	"rscDesigner157", // 157
	"rscDesigner158", // 158
	"rscDesigner159", // 159
	"rscDesigner160", // 160
	"rscDesigner161", // 161
	"rscDesigner162", // 162
	"rscDesigner163", // 163
	"rscDesigner164", // 164
	"rscDesigner165", // 165
	"rscDesigner166", // 166
	"rscDesigner167", // 167
	"rscDesigner168", // 168
	"rscDesigner169", // 169
	"rscDesigner170", // 170
	"rscDesigner171", // 171
	"rscDesigner172", // 172
	"rscDesigner173", // 173
	"rscDesigner174", // 174
	"rscDesigner175", // 175
	"rscDesigner176", // 176
	"rscDesigner177", // 177
	"rscDesigner178", // 178
	"rscDesigner179", // 179
	"rscDesigner180", // 180
	"rscDesigner181", // 181
	"rscDesigner182", // 182
	"rscDesigner183", // 183
	"rscDesigner184", // 184
	"rscDesigner185", // 185
	"rscDesigner186", // 186
	"rscDesigner187", // 187
	"rscDesigner188", // 188
	"rscDesigner189", // 189
	"rscDesigner190", // 190
	"rscDesigner191", // 191
	"rscDesigner192", // 192
	"rscDesigner193", // 193
	"rscDesigner194", // 194
	"rscDesigner195", // 195
	"rscDesigner196", // 196
	"rscDesigner197", // 197
	"rscDesigner198", // 198
	"rscDesigner199", // 199
	"rscDesigner200", // 200
	"rscDesigner201", // 201
	"rscDesigner202", // 202
	"rscDesigner203", // 203
	"rscDesigner204", // 204
	"rscDesigner205", // 205
	"rscDesigner206", // 206
	"rscDesigner207", // 207
	"rscDesigner208", // 208
	"rscDesigner209", // 209
	"rscDesigner210", // 210
	"rscDesigner211", // 211
	"rscDesigner212", // 212
	"rscDesigner213", // 213
	"rscDesigner214", // 214
	"rscDesigner215", // 215
	"rscDesigner216", // 216
	"rscDesigner217", // 217
	"rscDesigner218", // 218
	"rscDesigner219", // 219
	"rscDesigner220", // 220
	"rscDesigner221", // 221
	"rscDesigner222", // 222
	"rscDesigner223", // 223
	"rscDesigner224", // 224
	"rscDesigner225", // 225
	"rscDesigner226", // 226
	"rscDesigner227", // 227
	"rscDesigner228", // 228
	"rscDesigner229", // 229
	"rscDesigner230", // 230
	"rscDesigner231", // 231
	"rscDesigner232", // 232
	"rscDesigner233", // 233
	"rscDesigner234", // 234
	"rscDesigner235", // 235
	"rscDesigner236", // 236
	"rscDesigner237", // 237
	"rscDesigner238", // 238
	"rscDesigner239", // 239
	"rscDesigner240", // 240
	"rscDesigner241", // 241
	"rscDesigner242", // 242
	"rscDesigner243", // 243
	"rscDesigner244", // 244
	"rscDesigner245", // 245
	"rscDesigner246", // 246
	"rscDesigner247", // 247
	"rscDesigner248", // 248
	"rscDesigner249", // 249
	"rscDesigner250", // 250
	"rscDesigner251", // 251
	"rscDesigner252", // 252
	"rscDesigner253", // 253
	"rscDesigner254", // 254
	"rscDesigner255", // 255
	"rscDesigner256", // 256
	"rscDesigner257", // 257
	"rscDesigner258", // 258
	"rscDesigner259", // 259
	"rscDesigner260", // 260
	"rscDesigner261", // 261
	"rscDesigner262", // 262
	"rscDesigner263", // 263
	"rscDesigner264", // 264
	"rscDesigner265", // 265
	"rscDesigner266", // 266
	"rscDesigner267", // 267
	"rscDesigner268", // 268
	"rscDesigner269", // 269
	"rscDesigner270", // 270
	"rscDesigner271", // 271
	"rscDesigner272", // 272
	"rscDesigner273", // 273
	"rscDesigner274", // 274
	"rscDesigner275", // 275
	"rscDesigner276", // 276
	"rscDesigner277", // 277
	"rscDesigner278", // 278
	"rscDesigner279", // 279
	"rscDesigner280", // 280
	"rscDesigner281", // 281
	"rscDesigner282", // 282
	"rscDesigner283", // 283
	"rscDesigner284", // 284
	"rscDesigner285", // 285
	"rscDesigner286", // 286
	"rscDesigner287", // 287
	"rscDesigner288", // 288
	"rscDesigner289", // 289
	"rscDesigner290", // 290
	"rscDesigner291", // 291
	"rscDesigner292", // 292
	"rscDesigner293", // 293
	"rscDesigner294", // 294
	"rscDesigner295", // 295
	"rscDesigner296", // 296
	"rscDesigner297", // 297
	"rscDesigner298", // 298
	"rscDesigner299", // 299
	"rscDesigner300", // 300
	"rscDesigner301", // 301
	"rscDesigner302", // 302
	"rscDesigner303", // 303
	"rscDesigner304", // 304
	"rscDesigner305", // 305
	"rscDesigner306", // 306
	"rscDesigner307", // 307
	"rscDesigner308", // 308
	"rscDesigner309", // 309
	"rscDesigner310", // 310
	"rscDesigner311", // 311
	"rscDesigner312", // 312
	"rscDesigner313", // 313
	"rscDesigner314", // 314
	"rscDesigner315", // 315
	"rscDesigner316", // 316
	"rscDesigner317", // 317
	"rscDesigner318", // 318
	"rscDesigner319", // 319
	"rscDesigner320", // 320
	"rscDesigner321", // 321
	"rscDesigner322", // 322
	"rscDesigner323", // 323
	"rscDesigner324", // 324
	"rscDesigner325", // 325
	"rscDesigner326", // 326
	"rscDesigner327", // 327
	"rscDesigner328", // 328
	"rscDesigner329", // 329
	"rscDesigner330", // 330
	"rscDesigner331", // 331
	"rscDesigner332", // 332
	"rscDesigner333", // 333
	"rscDesigner334", // 334
	"rscDesigner335", // 335
	"rscDesigner336", // 336
	"rscDesigner337", // 337
	"rscDesigner338", // 338
	"rscDesigner339", // 339
	"rscDesigner340", // 340
	"rscDesigner341", // 341
	"rscDesigner342", // 342
	"rscDesigner343", // 343
	"rscDesigner344", // 344
	"rscDesigner345", // 345
	"rscDesigner346", // 346
	"rscDesigner347", // 347
	"rscDesigner348", // 348
	"rscDesigner349", // 349
	"rscDesigner350", // 350
	"rscDesigner351", // 351
	"rscDesigner352", // 352
	"rscDesigner353", // 353
	"rscDesigner354", // 354
	"rscDesigner355", // 355
	"rscDesigner356", // 356
	"rscDesigner357", // 357
	"rscDesigner358", // 358
	"rscDesigner359", // 359
	"rscDesigner360", // 360
	"rscDesigner361", // 361
	"rscDesigner362", // 362
	"rscDesigner363", // 363
	"rscDesigner364", // 364
	"rscDesigner365", // 365
	"rscDesigner366", // 366
	"rscDesigner367", // 367
	"rscDesigner368", // 368
	"rscDesigner369", // 369
	"rscDesigner370", // 370
	"rscDesigner371", // 371
	"rscDesigner372", // 372
	"rscDesigner373", // 373
	"rscDesigner374", // 374
	"rscDesigner375", // 375
	"rscDesigner376", // 376
	"rscDesigner377", // 377
	"rscDesigner378", // 378
	"rscDesigner379", // 379
	"rscDesigner380", // 380
	"rscDesigner381", // 381
	"rscDesigner382", // 382
	"rscDesigner383", // 383
	"rscDesigner384", // 384
	"rscDesigner385", // 385
	"rscDesigner386", // 386
	"rscDesigner387", // 387
	"rscDesigner388", // 388
	"rscDesigner389", // 389
	"rscDesigner390", // 390
	"rscDesigner391", // 391
	"rscDesigner392", // 392
	"rscDesigner393", // 393
	"rscDesigner394", // 394
	"rscDesigner395", // 395
	"rscDesigner396", // 396
	"rscDesigner397", // 397
	"rscDesigner398", // 398
	"rscDesigner399", // 399
	};

	/**
	 * Resource texts read by getResourceData only through the index getRscIndex returns, so an
	 * entry must keep the position that index leads to.
	 */
	protected static final String resourceValues[] = {"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};

	public String getResourceData(
			int num) {
		// getRscIndex turns the resource number, together with the constant passed here, into a
		// position in resourceValues; a negative result means the number has no entry, and the
		// method returns null instead of indexing with it, which would throw
		// ArrayIndexOutOfBoundsException.
		int k = getRscIndex(num, 1073741824);
		return k < 0 ? null : resourceValues[k];
	}

	/**
	 * Taken once when the class initializes and handed to every instance through the superclass
	 * constructor; the group lookup in getResources uses the same value to find objects of this
	 * class among the group's locale objects.
	 */
	private static int localeObjType = LocaleObj.getNextObjType();
	/**
	 * Shared by all callers across all groups and guarded by synchronizing on itself; getResources
	 * adds every instance it loads or default-constructs here, keyed by the locale it was asked
	 * for.
	 */
	private static LocaleObjCache localeObjCache =
	new LocaleObjCache(4);
	/**
	 * Class object for this class, set on the first successful load inside the synchronized block
	 * and reused once set, so class$ is not asked again after that.
	 */
	static Class resourcesClass;

	/**
	 *  Default constructor needed for dynamic loading.
	 */
	public Resources() {
		// Passes the class's locale-object type to RscBase; the locale of an instance made in
		// getResources is assigned afterwards through m_lcidUI.
		super(localeObjType);
	}

	/**
	 *  Returns the resources for the group's UI locale.
	 */
	public static Resources getResources(
			Group group) {
		// A null group yields locale 0, which the two-argument overload replaces with
		// Locale.getDefault(); for example getResources(null) skips the group lookup and the group
		// registration and returns the shared cache's object for the default locale, loading it
		// first if the cache has none.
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
		// Replacing 0 before any lookup means the group, the cache and m_lcidUI all see the
		// resolved locale, so a request with 0 and a request with the number Locale.getDefault()
		// returns end up with the same cached object.
		if(lcidUI == 0)
			lcidUI = Locale.getDefault();

		Object localeobj = null;
		// The group is checked first and outside the cache lock; with no group this step is
		// skipped and resources starts as null.
		Resources resources =
				(Resources)(
				(group == null) ? null
				: group.getLocaleObj(localeObjType,0,lcidUI));
		if (resources == null) {
			// The check and the insert happen under one lock on the shared cache, so two threads
			// asking for the same uncached locale do not both load and add an instance.
			synchronized(localeObjCache){
				localeobj = localeObjCache.get(0,lcidUI);
				if(localeobj == null){
					try {
						// rscLoader is asked for this class at the locale; any Throwable from the
						// load or the cast, including a NoClassDefFoundError from class$, is
						// answered with a default-constructed instance instead of propagating to
						// the caller.
						resources = (Resources)rscLoader.load(
							(resourcesClass != null ? resourcesClass :
							(resourcesClass = class$("com.f1j.stdgui.designer.Resources"))),
							lcidUI);
					}
					catch (Throwable t) {
						resources = new Resources();
					}
					// The locale is set on the instance before it is cached, whether it was loaded
					// or is the fallback, so the cached object records the locale it was requested
					// for.
					resources.m_lcidUI = lcidUI;
					localeObjCache.add(resources);
				}
				else{
					resources = (Resources)localeobj;
				}
			}
			// Registering with the group lets the group lookup above answer the next call for this
			// type and locale without entering the cache lock; this runs after the cache lock is
			// released.
			if(group != null)
				group.addLocaleObj(resources);
		}
		return resources;
	}

	public static Resources lockAndGetResources(
			com.quavivan.util.Group group){
		// The lock is taken before the try, so releaseLock in finally runs only once getLock has
		// returned; a null group throws NullPointerException here, unlike getResources, which
		// accepts null.
		group.getLock();
		try{
			return getResources(group,group.getUILocale());
		}
		finally{
			group.releaseLock();
		}
	}

	/**
	 * Same locking as the one-argument form but with an explicit locale; 0 is still replaced with
	 * the default locale inside getResources.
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
	 * Resolves a class by name and rethrows ClassNotFoundException as NoClassDefFoundError, an
	 * Error, so callers need no checked-exception handling; in getResources that error is caught
	 * by the Throwable handler and leads to the default-constructed fallback.
	 */
	static Class class$(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
