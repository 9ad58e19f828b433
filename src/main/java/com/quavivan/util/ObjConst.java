/*
 * Gathers the static helpers other code calls, plus a default copy protocol for subclasses. clone
 * makes an empty instance by reflection through newInstance, then lets copy, and so copyFrom, fill
 * it from the original. The error helpers always throw, mapping each kind of problem to
 * F1Exception or a more specific exception. The runtime checks probe the Java version and optional
 * platform classes.
 */
package com.quavivan.util;

import java.lang.reflect.Constructor;

/**
 * Base of the copyable objects, and the shared helpers: error raising, class loading, array and
 * string helpers, runtime checks.
 */
public abstract class ObjConst implements Copyable {

	/**
	 * The product version, major in the high byte and minor in the low byte.
	 */
	private static final int VERSION = 0xB00;

	private static boolean s_validationDeferred;

	// ---- the copy protocol -------------------------------------------------------------------

	/**
	 * Makes a new empty object of this kind for a copy; copy then fills it.
	 */
	public Element2 newInstance(CopyInfo info) {
		try {
			// Works only when the class has a usable no-argument constructor; the reflective
			// failure comes back as ClassNotFoundException and is turned into an
			// IllegalStateException naming the class.
			return (Element2) newInstance(getClass(), new Object[0]);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(getClass().getName());
		}
	}

	public Copyable clone(CopyInfo info) {
		Copyable copy = newInstance(info);
		// The fresh object copies from this one, so a subclass only needs to override copyFrom for
		// its own fields.
		copy.copy(this, info);
		return copy;
	}

	public void copy(Copyable source, CopyInfo info) {
		copyFrom(source, info);
	}

	/**
	 * Copies the state of the source into this object; subclasses copy their own fields.
	 */
	protected void copyFrom(Copyable source, CopyInfo info) {
	}

	// ---- errors -------------------------------------------------------------------------------

	public static void throwError() throws F1Exception {
		throw new F1Exception();
	}

	public static void throwError(short error) throws F1Exception {
		throw new F1Exception(error);
	}

	public static void throwInvalidArgument() throws F1Exception {
		throw new InvalidArgumentException();
	}

	public static void throwInvalidValue() throws F1Exception {
		throw new InvalidArgumentException();
	}

	public static void throwNullArgument() throws F1Exception {
		throw new InvalidArgumentException();
	}

	public static void throwNullError() throws F1Exception {
		throw new InvalidStateException();
	}

	/**
	 * The selection does not fit the operation (rscErrorSelection).
	 */
	public static void throwInvalidSelection() throws F1Exception {
		throw new F1Exception((short) 35);
	}

	/**
	 * Too many items (rscErrorTooManyItems).
	 */
	public static void throwLimitExceeded() throws F1Exception {
		throw new F1Exception((short) 79);
	}

	public static void unsupported() throws F1Exception {
		throw new UnsupportedFeatureException();
	}

	public static int unsupportedInt() throws F1Exception {
		throw new UnsupportedFeatureException();
	}

	public static boolean unsupportedBoolean() throws F1Exception {
		throw new UnsupportedFeatureException();
	}

	// ---- classes ------------------------------------------------------------------------------

	public static Class loadClass(String name) throws ClassNotFoundException {
		return Class.forName(name);
	}

	/**
	 * Builds an instance through the public constructor whose parameters take the arguments. Any
	 * failure is reported as ClassNotFoundException, so callers can fall back.
	 */
	public static Object newInstance(Class cls, Object[] args) throws ClassNotFoundException {
		try {
			Constructor[] ctors = cls.getConstructors();
			for (int i = 0; i < ctors.length; i++) {
				Class[] types = ctors[i].getParameterTypes();
				// The first public constructor with matching arity and argument types wins, so
				// when two overloads both accept the arguments, getConstructors order decides.
				if (types.length == args.length && accepts(types, args))
					return ctors[i].newInstance(args);
			}
			// Reached when no public constructor fits. The declared no-argument constructor is
			// made accessible and used only for an empty argument list; otherwise the method ends
			// in ClassNotFoundException.
			Constructor c = cls.getDeclaredConstructor(new Class[0]);
			if (args.length == 0) {
				c.setAccessible(true);
				return c.newInstance(new Object[0]);
			}
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable t = e.getTargetException();
			// Unchecked exceptions from the constructor body pass through unwrapped; only checked
			// ones are wrapped, so the throws clause holds.
			if (t instanceof RuntimeException)
				throw (RuntimeException) t;
			if (t instanceof Error)
				throw (Error) t;
			throw new ClassNotFoundException(cls.getName(), t);
		} catch (Exception e) {
			throw new ClassNotFoundException(cls.getName(), e);
		}
		throw new ClassNotFoundException(cls.getName());
	}

	private static boolean accepts(Class[] types, Object[] args) {
		for (int i = 0; i < types.length; i++) {
			Class t = types[i];
			// A null argument fits any reference parameter but never a primitive one.
			if (args[i] == null) {
				if (t.isPrimitive())
					return false;
			} else if (t.isPrimitive()) {
				// A primitive parameter needs the exact wrapper: an int parameter accepts an
				// Integer but not a Long or Short, since no widening is tried.
				if (!isWrapperOf(t, args[i].getClass()))
					return false;
			} else if (!t.isInstance(args[i]))
				return false;
		}
		return true;
	}

	private static boolean isWrapperOf(Class primitive, Class wrapper) {
		// A one-element primitive array holds a boxed default, such as Integer 0 for int, whose
		// class is the wrapper to compare against.
		return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(primitive, 1), 0)
				.getClass() == wrapper;
	}

	/**
	 * Makes the array hold count sub-arrays of the given element class; existing ones stay.
	 */
	public static void ensureArrays(Array array, Class elementClass, int count) {
		int size = array.getSize();
		// Only grows; an array already longer than count keeps its extra entries.
		if (size < count)
			array.setSize(count, true);
		for (int i = 0; i < count; i++) {
			if (array.get(i) == null)
				array.set(i, new Array(elementClass));
		}
	}

	// ---- arrays and strings -------------------------------------------------------------------

	public static void copyChars(char[] src, int srcPos, char[] dst, int dstPos, int count) {
		System.arraycopy(src, srcPos, dst, dstPos, count);
	}

	/**
	 * Whether the whole text matches the pattern, both cursors of one weight table: '?' stands for
	 * one character, '*' for any run of them, and '~' makes the next pattern character literal.
	 */
	public static boolean textEquals(ParseCursor pattern, ParseCursor text) {
		return textEquals(pattern, pattern.start, text, text.start);
	}

	private static boolean textEquals(ParseCursor pattern, int p, ParseCursor text, int t) {
		for (; p < pattern.limit; p++, t++) {
			short w = pattern.weights[p];
			if (w == '*') {
				// Tries every split from t up to and including text.limit, so '*' can match an
				// empty run and a trailing '*' matches any rest. For pattern a*c and text abbc,
				// the star fails at positions 1 and 2 and succeeds at 3.
				for (int i = t; i <= text.limit; i++)
					if (textEquals(pattern, p + 1, text, i))
						return true;
				return false;
			}
			// A '~' that is the last pattern character has nothing to escape, so it falls through
			// and is compared literally.
			if (w == '~' && p + 1 < pattern.limit)
				w = pattern.weights[++p];
			else if (w == '?' && t < text.limit)
				continue;
			// Reached for literals, escaped characters and a '?' with no text left; that last case
			// fails here because t is at the limit.
			if (t >= text.limit || text.weights[t] != w)
				return false;
		}
		// The whole text must be used: pattern ab against text abc ends with t at 2 and fails.
		return t == text.limit;
	}

	public static boolean isEqual(boolean[] a, boolean[] b) { return java.util.Arrays.equals(a, b); }

	public static boolean[] copy(boolean[] flags) {
		return flags == null ? null : flags.clone();
	}

	public static boolean equal(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}

	public static boolean equal(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	public static void clear(byte[] bytes, int offset, int count) {
		java.util.Arrays.fill(bytes, offset, offset + count, (byte) 0);
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	/**
	 * True for the characters that separate tokens: white space and the ASCII punctuation.
	 */
	public static boolean isSeparator(char c) {
		// Underscore counts as part of a token. Characters at or above 128 are separators only
		// when they are white space, so '-' is one but 'é' is not.
		return Character.isWhitespace(c) || (c < 128 && !Character.isLetterOrDigit(c) && c != '_');
	}

	public static boolean deleteFile(String path) {
		return new java.io.File(path).delete();
	}

	// ---- runtime ------------------------------------------------------------------------------

	public static int getProductVersion() {
		return VERSION;
	}

	/**
	 * The version as text: major.minor.
	 */
	private static String versionText() {
		// The high byte and the low byte print as decimal numbers, so a version value of 0x20A
		// would read 2.10.
		return (VERSION >> 8) + "." + (VERSION & 0xff);
	}

	/**
	 * The name followed by the version.
	 */
	public static String getVersionString(String name) {
		return (name == null || name.length() == 0) ? versionText() : name + " " + versionText();
	}

	/**
	 * The version put into a message with %1; without a message, the version alone.
	 */
	public static String formatVersion(String format) {
		return (format == null || format.length() == 0) ? versionText() : RscBase.formatString(format, versionText());
	}

	/**
	 * The Java specification version as a number: 1.4 for "1.4", 17 for "17".
	 */
	public static double getJavaVersion() {
		String v = System.getProperty("java.specification.version", "1.1");
		try {
			// Older runtimes report values such as 1.8 and newer ones whole numbers such as 17, so
			// both compare correctly against 1.4; an absent property gives 1.1.
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 1.1;
		}
	}

	public static boolean hasJavaNio() {
		return isClassAvailable("java.nio.ByteBuffer");
	}

	/**
	 * Rotated text needs the Java 2D graphics.
	 */
	public static boolean isTextRotationSupported() {
		return isClassAvailable("java.awt.Graphics2D");
	}

	/**
	 * Copying stack traces between throwables needs Java 1.4.
	 */
	public static boolean hasStackTraceSupport() {
		return getJavaVersion() >= 1.4;
	}

	public static boolean isValidationDeferred() {
		return s_validationDeferred;
	}

	private static boolean isClassAvailable(String name) {
		try {
			// Class.forName also initializes the class, and catching Throwable makes linkage
			// errors count as unavailable.
			Class.forName(name);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}
