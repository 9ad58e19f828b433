package com.quavivan.util;

/**
 * Base of the exceptions of the product. An exception carries an error code and an error type;
 * the type names the resource string that describes the error.
 */
public class F1Exception extends Exception {

	/**
	 * An error type: the resources class and the id of its message string, and the error code.
	 */
	public static class EType implements java.io.Serializable {
		private final Class m_rscClass;
		private final int m_rscId;
		private final short m_code;

		/**
		 * A type with the generic error code.
		 */
		public EType(Class rscClass, int rscId) {
			// The generic error code is 1, the code of eGeneric.
			this(rscClass, rscId, (short) 1);
		}

		public EType(Class rscClass, int rscId, short code) {
			m_rscClass = rscClass;
			m_rscId = rscId;
			m_code = code;
		}

		public short getCode() {
			return m_code;
		}

		public int getResourceId() {
			return m_rscId;
		}

		public Class getResourceClass() {
			return m_rscClass;
		}

		/**
		 * The message string of this type, read from its resources class.
		 */
		public String getString() {
			// Null when the resources cannot be read; getMessage then falls back to the detail.
			RscBase rsc = RscBase.getResourcesWithoutException(m_rscClass, null, false);
			return rsc == null ? null : rsc.getString(m_rscId);
		}
	}

	/**
	 * Error codes are numbered from rscErrorNone, the 10th key of the util Resources.
	 */
	private static final int ERROR_BASE_ID = 0x40000009;

	public static final EType eGeneric = new EType(Resources.class, ERROR_BASE_ID + 1, (short) 1);

	private final EType m_type;
	private final short m_error;
	private final String m_detail;

	public F1Exception() {
		this(eGeneric);
	}

	public F1Exception(EType type) {
		m_type = type;
		m_error = type.getCode();
		m_detail = null;
	}

	public F1Exception(short error) {
		this(error, (String) null);
	}

	public F1Exception(short error, String detail) {
		m_error = error;
		m_type = typeOf(error);
		m_detail = detail;
	}

	public F1Exception(short error, Throwable cause) {
		// The cause's message becomes the detail, shown after the type's string.
		this(error, cause == null ? null : cause.getMessage());
		initCause(cause);
	}

	/**
	 * Wraps another throwable: an F1Exception keeps its code, anything else is a generic error.
	 */
	public F1Exception(Throwable cause) {
		// An F1Exception cause passes on its type and with it its code; its detail is not carried
		// over.
		this(cause instanceof F1Exception ? ((F1Exception) cause).m_type : eGeneric);
		initCause(cause);
	}

	private static EType typeOf(short error) {
		// Code 1 reuses eGeneric; any other code makes a new type whose resource id is the error
		// base plus the code.
		return error == eGeneric.getCode() ? eGeneric
				: new EType(Resources.class, ERROR_BASE_ID + error, error);
	}

	public short getError() {
		return m_error;
	}

	public EType getType() {
		return m_type;
	}

	public String getMessage() {
		String msg = m_type.getString();
		// The type's string comes first and the detail follows after a space; when both are empty
		// the cause's message is used, so the result can still be null.
		if (msg == null || msg.length() == 0)
			msg = m_detail;
		else if (m_detail != null)
			msg = msg + " " + m_detail;
		if ((msg == null || msg.length() == 0) && getCause() != null)
			msg = getCause().getMessage();
		return msg;
	}

	/**
	 * Throws the given throwable as an F1Exception: unchecked throwables pass unchanged, an
	 * F1Exception is rethrown as it is, any other is wrapped.
	 */
	public static void throwF1Exception(Throwable t) throws F1Exception {
		if (t instanceof F1Exception)
			throw (F1Exception) t;
		// Unchecked throwables pass as they are; only checked ones other than F1Exception are
		// wrapped.
		if (t instanceof RuntimeException)
			throw (RuntimeException) t;
		if (t instanceof Error)
			throw (Error) t;
		throw new F1Exception(t);
	}
}
