/*
 * Supplies localized strings for one UI locale. getResources looks first in the locale objects the
 * group holds, then in a cache shared by every caller of this class, and only then loads an
 * instance through rscLoader, falling back to a plain instance if loading throws. Whatever comes
 * from the cache or a load is registered with the group, so later calls for that group stop at the
 * first step. lockAndGetResources runs the same lookup under the group's lock.
 */
package com.f1j.stdgui.ui.chart;

import com.f1j.chart.Copyable;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.LocaleObj;
import com.quavivan.util.LocaleObjCache;
import com.quavivan.util.RscBase;

public class Resources extends RscBase implements Copyable
{
	protected static final String resourceKeys[] = {
	"rscChart0", // 0
	"rscChart1", // 1
	"rscChart2", // 2
	"rscChart3", // 3
	"rscChart4", // 4
	"rscChart5", // 5
	"rscChart6", // 6
	"rscChart7", // 7
	"rscChart8", // 8
	"rscChart9", // 9
	"rscChart10", // 10
	"rscChart11", // 11
	"rscChart12", // 12
	"rscChart13", // 13
	"rscChart14", // 14
	"rscChart15", // 15
	"rscChart16", // 16
	"rscChart17", // 17
	"rscChart18", // 18
	"rscChart19", // 19
	"rscChart20", // 20
	"rscChart21", // 21
	"rscChart22", // 22
	"rscChart23", // 23
	"rscChart24", // 24
	"rscChart25", // 25
	"rscChart26", // 26
	"rscChart27", // 27
	"rscChart28", // 28
	"rscChart29", // 29
	"rscChart30", // 30
	"rscChart31", // 31
	"rscChart32", // 32
	"rscChart33", // 33
	"rscChart34", // 34
	"rscChart35", // 35
	"rscChart36", // 36
	"rscChart37", // 37
	"rscChart38", // 38
	"rscChart39", // 39
	"rscChart40", // 40
	"rscChart41", // 41
	"rscChart42", // 42
	"rscChart43", // 43
	"rscChart44", // 44
	"rscChart45", // 45
	"rscChart46", // 46
	"rscChart47", // 47
	"rscChart48", // 48
	"rscChart49", // 49
	"rscChart50", // 50
	"rscChart51", // 51
	"rscChart52", // 52
	"rscChart53", // 53
	"rscChart54", // 54
	"rscChart55", // 55
	"rscChart56", // 56
	"rscChart57", // 57
	"rscChart58", // 58
	"rscChart59", // 59
	"rscChart60", // 60
	"rscChart61", // 61
	"rscChart62", // 62
	"rscChart63", // 63
	"rscChart64", // 64
	"rscChart65", // 65
	"rscChart66", // 66
	"rscChart67", // 67
	"rscChart68", // 68
	"rscChart69", // 69
	"rscChart70", // 70
	"rscChart71", // 71
	"rscChart72", // 72
	"rscChart73", // 73
	"rscChart74", // 74
	"rscChart75", // 75
	"rscChart76", // 76
	"rscChart77", // 77
	"rscChart78", // 78
	"rscChart79", // 79
	"rscChart80", // 80
	"rscChart81", // 81
	"rscChart82", // 82
	"rscChart83", // 83
	"rscChart84", // 84
	"rscChart85", // 85
	"rscChart86", // 86
	"rscChart87", // 87
	"rscChart88", // 88
	"rscChart89", // 89
	"rscChart90", // 90
	"rscChart91", // 91
	"rscChart92", // 92
	"rscChart93", // 93
	"rscChart94", // 94
	"rscChart95", // 95
	"rscChart96", // 96
	"rscChart97", // 97
	"rscChart98", // 98
	"rscChart99", // 99
	"rscChart100", // 100
	"rscChart101", // 101
	"rscChart102", // 102
	"rscChart103", // 103
	"rscChart104", // 104
	"rscChart105", // 105
	"rscChart106", // 106
	"rscChart107", // 107
	"rscChart108", // 108
	"rscChart109", // 109
	"rscChart110", // 110
	"rscChart111", // 111
	"rscChart112", // 112
	"rscChart113", // 113
	"rscChart114", // 114
	"rscChart115", // 115
	"rscChart116", // 116
	"rscChart117", // 117
	"rscChart118", // 118
	"rscChart119", // 119
	"rscChart120", // 120
	"rscChart121", // 121
	"rscChart122", // 122
	"rscChart123", // 123
	"rscChart124", // 124
	"rscChart125", // 125
	"rscChart126", // 126
	"rscChart127", // 127
	"rscChart128", // 128
	"rscChart129", // 129
	"rscChart130", // 130
	"rscChart131", // 131
	"rscChart132", // 132
	"rscChart133", // 133
	"rscChart134", // 134
	"rscChart135", // 135
	"rscChart136", // 136
	"rscChart137", // 137
	"rscChart138", // 138
	"rscChart139", // 139
	"rscChart140", // 140
	"rscChart141", // 141
	"rscChart142", // 142
	"rscChart143", // 143
	"rscChart144", // 144
	"rscChart145", // 145
	"rscChart146", // 146
	"rscChart147", // 147
	"rscChart148", // 148
	"rscChart149", // 149
	"rscChart150", // 150
	"rscChart151", // 151
	"rscChart152", // 152
	"rscChart153", // 153
	"rscChart154", // 154
	"rscChart155", // 155
	"rscChart156", // 156
	"rscChart157", // 157
	"rscChart158", // 158
	"rscChart159", // 159
	"rscChart160", // 160
	"rscChart161", // 161
	"rscChart162", // 162
	"rscChart163", // 163
	"rscChart164", // 164
	"rscChart165", // 165
	"rscChart166", // 166
	"rscChart167", // 167
	"rscChart168", // 168
	"rscChart169", // 169
	"rscChart170", // 170
	"rscChart171", // 171
	"rscChart172", // 172
	"rscChart173", // 173
	"rscChart174", // 174
	"rscChart175", // 175
	"rscChart176", // 176
	"rscChart177", // 177
	"rscChart178", // 178
	"rscChart179", // 179
	"rscChart180", // 180
	"rscChart181", // 181
	"rscChart182", // 182
	"rscChart183", // 183
	"rscChart184", // 184
	"rscChart185", // 185
	"rscChart186", // 186
	"rscChart187", // 187
	"rscChart188", // 188
	"rscChart189", // 189
	"rscChart190", // 190
	"rscChart191", // 191
	"rscChart192", // 192
	"rscChart193", // 193
	"rscChart194", // 194
	"rscChart195", // 195
	"rscChart196", // 196
	"rscChart197", // 197
	"rscChart198", // 198
	"rscChart199", // 199
	"rscChart200", // 200
	"rscChart201", // 201
	"rscChart202", // 202
	"rscChart203", // 203
	"rscChart204", // 204
	"rscChart205", // 205
	"rscChart206", // 206
	"rscChart207", // 207
	"rscChart208", // 208
	"rscChart209", // 209
	"rscChart210", // 210
	"rscChart211", // 211
	"rscChart212", // 212
	"rscChart213", // 213
	"rscChart214", // 214
	"rscChart215", // 215
	"rscChart216", // 216
	"rscChart217", // 217
	"rscChart218", // 218
	"rscChart219", // 219
	"rscChart220", // 220
	"rscChart221", // 221
	"rscChart222", // 222
	"rscChart223", // 223
	"rscChart224", // 224
	"rscChart225", // 225
	"rscChart226", // 226
	"rscChart227", // 227
	"rscChart228", // 228
	"rscChart229", // 229
	"rscChart230", // 230
	"rscChart231", // 231
	"rscChart232", // 232
	"rscChart233", // 233
	"rscChart234", // 234
	"rscChart235", // 235
	"rscChart236", // 236
	"rscChart237", // 237
	"rscChart238", // 238
	"rscChart239", // 239
	};

	/**
	 * Read by position in getResourceData: it must have an entry at every index getRscIndex can
	 * return, or that read throws ArrayIndexOutOfBoundsException.
	 */
	protected static final String resourceValues[] = {"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};

	public String getResourceData(
			int num) {
		// getRscIndex maps the resource number to a position; a negative result means there is no
		// entry, and the caller gets null rather than an exception.
		int k = getRscIndex(num, 1073741824);
		return k < 0 ? null : resourceValues[k];
	}

	/**
	 * The same id goes to the constructor and to the group lookup in getResources, so objects
	 * built here are the ones that lookup matches.
	 */
	private static int localeObjType = LocaleObj.getNextObjType();
	/**
	 * Shared by all groups and threads; getResources reads and fills it only while synchronized on
	 * it.
	 */
	private static LocaleObjCache localeObjCache =
	new LocaleObjCache(4);
	static Class resourcesClass;

	/**
	 *  Default constructor needed for dynamic loading.
	 */
	public Resources() {
		// Every instance is tied to this class's type id, including the fallback built when
		// loading fails.
		super(localeObjType);
	}

	/**
	 *  Returns the resources for the group's UI locale.
	 */
	public static Resources getResources(
			Group group) {
		// A null group gives locale 0, which the two-argument overload replaces with the default
		// locale.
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
		// 0 stands for no locale; the resolved default is what the group and the cache are
		// searched and stamped with.
		if(lcidUI == 0)
			lcidUI = Locale.getDefault();

		Object localeobj = null;
		// First step: the group's own locale objects, matched by type id and locale. It is skipped
		// for a null group.
		Resources resources =
				(Resources)(
				(group == null) ? null
				: group.getLocaleObj(localeObjType,0,lcidUI));
		if (resources == null) {
			// The check and the add run under one lock, so two threads asking for a new locale at
			// once do not both load it.
			synchronized(localeObjCache){
				localeobj = localeObjCache.get(0,lcidUI);
				if(localeobj == null){
					try {
						// The result is cast, so rscLoader must return this class or a subclass. A
						// failed cast lands in the catch below.
						resources = (Resources)rscLoader.load(
							(resourcesClass != null ? resourcesClass :
							(resourcesClass = class$("com.f1j.stdgui.ui.chart.Resources"))),
							lcidUI);
					}
					catch (Throwable t) {
						// Any Throwable, including the NoClassDefFoundError from class$, yields a
						// default-constructed instance. That instance is cached and handed out
						// like a loaded one, so the load is not retried for that locale while the
						// cache holds it.
						resources = new Resources();
					}
					// Records the locale the instance was requested for, however it was built.
					resources.m_lcidUI = lcidUI;
					localeObjCache.add(resources);
				}
				else{
					resources = (Resources)localeobj;
				}
			}
			// Runs outside the cache lock and only when the group lacked the instance. The group's
			// next call is then answered at the first step.
			if(group != null)
				group.addLocaleObj(resources);
		}
		return resources;
	}

	public static Resources lockAndGetResources(
			com.quavivan.util.Group group){
		// The lock covers both reading getUILocale and the lookup, and finally releases it even
		// when the lookup throws. A null group fails here, before any lookup.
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

	/**
	 * Turns a missing class into NoClassDefFoundError, which getResources catches and answers with
	 * the fallback instance.
	 */
	static Class class$(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
