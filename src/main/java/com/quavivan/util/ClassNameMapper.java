package com.quavivan.util;

/**
 * Maps a class name as written in the code to the name the class has in this build; a name with
 * no mapping stays as it is.
 */
public final class ClassNameMapper {
	private static final java.util.Map s_map = new java.util.HashMap();

	private ClassNameMapper() {
	}

	public static synchronized void register(String name, String mapped) {
		// Registering a name a second time replaces its earlier mapping. Both methods lock on the
		// class.
		s_map.put(name, mapped);
	}

	public static synchronized String map(String name) {
		String m = (String) s_map.get(name);
		return m == null ? name : m;
	}
}
