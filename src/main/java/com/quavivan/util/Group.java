package com.quavivan.util;

import com.obvivio.util.DebugLog;

import java.io.Serializable;
import java.util.Date;
import java.util.EventListener;
import java.util.EventObject;

/**
 * This class represents a grouping of Group members.
 * Add group members to this group class, so that only one lock is required to synchronize access.
 */
public class Group extends Array
	implements ParseConstants, Serializable, Lockable {
	/**
	 * Shared by every group that calls useThreadPool; created lazily once under s_classLock.
	 */
	private static ThreadPool g_threadPool;

	private ThreadPool m_threadPool;

	/**
	 * Application name.
	 */
	private String m_strAppName = null;
	/**
	 * User name.
	 */
	private String m_strUserName = null;
	private String name;
	/**
	 * The first group in the linked list.
	 */
	private static Group first;
	/**
	 * The next group in the linked list.
	 */
	private Group next;
	/**
	 * Weakly referenced list of all groups.
	 */
	private static WeakListNode longListFirst;
	/**
	 * The number of sleeping threads.
	 */
	private int sleepingCount;
	/**
	 * The number of times locked, allows reentrance for the locker.
	 */
	private int lockCount;
	/**
	 * The current thread locking this group.
	 */
	private Object lockOwner;
	/**
	 * Guards the static named-group list, the weak list, the shared pool and the group-local index
	 * counter.
	 */
	private static final Object s_classLock = new Object();
	private int m_nReadingFile = 0;
	private final ListenerNotifier m_releaseLockListeners;
	private BasicLocaleInfo m_bli;
	private ExtendedLocaleInfo m_eli;
	private short m_eCodePage;
	private int m_lcidFormat;
	private int m_lcidUI;

	/**
	 * Per-group cache of locale objects; the 16 is handed to the cache as its size.
	 */
	private LocaleObjCache m_localeObjCache = new LocaleObjCache(16);

	StringComparator m_stringComparator;
	private static int s_nNextGroupLocal = 0;

	private short m_eDigitSubstitution = eDigitSubstitutionContext;
	private WeightTable m_wt;
	/**
	 * The first unused string parser.
	 */
	private ParseCursor firstSP;
	/**
	 * The first unused string parser that holds its own characters.
	 */
	private ParseCursor firstSPMyChars;

	public boolean m_bMetric;
	Date tmpDate = new Date();
	Cell tmpValue = new Cell();
	TextBuffer s2ncb = new TextBuffer();
	TextBuffer eicSB1 = new TextBuffer();
	TextBuffer eicSB2 = new TextBuffer();
	public DateTime tmpDateTime = new DateTime();
	public WeightedString m_stTrue;
	public WeightedString m_stFalse;

	/**
	 * Decimal separator character.
	 */
	public WeightedChar m_ctDecimalSeparator;
	DoubleFormatter formatD2D = new DoubleFormatter();
	DateTime formatDateTime = new DateTime();
	private DoubleFormatter d2d = new DoubleFormatter();
	/**
	 * One OffsetString per slot, all bound to this group by the constructor.
	 */
	OffsetString[] formatDigits = new OffsetString[4];

	private final boolean m_bAllowDataRangeCopy = true;

	private final boolean m_bAllowDataRangeUndo = false;
	/**
	 * Whether book tips are shown.
	 */
	public boolean m_bShowBookTips = true;

	/**
	 * Whether chart tips are shown.
	 */
	public boolean m_bShowChartTips = true;

	/**
	 * Data area used to associate objects with this group.
	 */
	private Object[] m_groupLocals = new Object[32];

	/**
	 * Handed to release-lock listeners when the last lock level is released.
	 */
	private final ReleaseLockEvent m_releaseLockEvent = new ReleaseLockEvent(
		this) {
		protected void notifyReleaseLock(ReleaseLockListener l) {
			l.lockReleased();
		}
	};

	public Group() {
		this(0, 0);
	}

	public Group(java.util.Locale uiLocale) {
		this(Locale.makeLocaleID(uiLocale.getLanguage(),
			uiLocale.getCountry(), (short) 0));
	}

	public Group(java.util.Locale uiLocale, short digitSubstitution)
		throws F1Exception {
		this(uiLocale);
		setDigitSubstitution(digitSubstitution);
	}

	public Group(java.util.Locale uiLocale, java.util.Locale formatLocale) {
		this(Locale.makeLocaleID(uiLocale.getLanguage(),
			uiLocale.getCountry(), (short) 0), Locale.makeLocaleID(
			formatLocale.getLanguage(), formatLocale.getCountry(), (short) 0));
	}

	public Group(java.util.Locale uiLocale, java.util.Locale formatLocale,
		short digitSubstitution) throws F1Exception {
		this(uiLocale, formatLocale);
		setDigitSubstitution(digitSubstitution);
	}

	/**
	 * UI locale id or 0 for default; the format locale is the default.
	 */
	public Group(int uiLcid) {
		this(uiLcid, 0);
	}

	/**
	 * UI locale and format locale.
	 */
	public Group(int uiLcid, int formatLcid, short digitSubstitution)
		throws F1Exception {
		this(uiLcid, formatLcid);
		setDigitSubstitution(digitSubstitution);
	}

	private void setDigitSubstitution(short digitSubstitution)
		throws F1Exception {
		if (digitSubstitution != eDigitSubstitutionNever
			&& digitSubstitution != eDigitSubstitutionAlways
			&& digitSubstitution != eDigitSubstitutionContext) {
			throw new F1Exception((short) 2);
		}
		m_eDigitSubstitution = digitSubstitution;
	}

	/**
	 * UI locale and format locale.
	 */
	public Group(int uiLcid, int formatLcid) {
		// Every group joins the weak list of all groups, skipping entries whose groups were
		// collected, so findAvailable can see it.
		super(Mutable.class);
		/* clean the way */
		longListFirst = new WeakListNode(this,
			WeakListNode.skipClearedChain(longListFirst));
		Locale.setDefaultLocaleInfoFactory();

		for (int i = 0; i < formatDigits.length; i++) {
			formatDigits[i] = new OffsetString(this);
		}
		// A zero locale id means the default locale, for format and UI alike.
		m_lcidFormat = (formatLcid == 0) ? Locale.getDefault() : formatLcid;
		m_lcidUI = (uiLcid == 0) ? Locale.getDefault() : uiLcid;
		if (!Locale.isAvailableUILocale(m_lcidUI)) {
			// fall back to a UI locale that is always available
			m_lcidUI = 1415342;
		}
		// Locale info is looked up after the UI fallback so both use the final UI id.
		m_bli = getBasicLocaleInfo(m_lcidFormat, m_lcidUI);
		m_eli = getExtendedLocaleInfo(m_lcidFormat, m_lcidUI);
		m_eCodePage = Locale.getCodePage(m_lcidUI);
		m_bMetric = getBasicLocaleInfo().m_bMetric;
		final RscBase rb = com.quavivan.util.Resources.getResources(this);
		m_ctDecimalSeparator = m_bli.m_ctDecimalSeparator;
		m_stringComparator = Locale.getStringComparator(this);
		m_wt = WeightTable.getWeightTable(this);
		m_stFalse = rb.getStringToken(m_wt, 1073741870);
		m_stTrue = rb.getStringToken(m_wt, 1073741869);
		// Listeners are told through the release-lock event; they are cleared after each notify.
		m_releaseLockListeners = new ListenerNotifier() {
			protected void notifyListener(EventListener l, EventObject e) {
				((ReleaseLockEvent) e).notifyReleaseLock((ReleaseLockListener) l);
			}
		};
	}

	/**
	 * Binds this group to the shared pool, creating it on first use with double-checked locking.
	 */
	public void useThreadPool() {
		if (m_threadPool == null) {
			if (g_threadPool == null) {
				synchronized (s_classLock) {
					if (g_threadPool == null) {
						g_threadPool = new ThreadPool(1, 64);
					}
				}
			}
			m_threadPool = g_threadPool;
		}
	}

	public ThreadPool getThreadPool() {
		return m_threadPool;
	}

	/**
	 * Returns the name of this group.
	 * 
	 * @return Name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Adds a member to this group.
	 * 
	 * @param m GroupMember to add.
	 */
	public synchronized void add(GroupMember m) {
		super.add(m);
		m.setGroup(this);
	}

	/**
	 * Removes all members from this group.
	 */
	public synchronized void removeMembers() {
		while (getSize() > 0) {
			remove((GroupMember) get(0));
		}
	}

	/**
	 * Removes a member from this group.
	 * 
	 * @param m GroupMember to remove.
	 */
	public synchronized void remove(GroupMember m) {
		m.setGroup(null);
		super.remove(m);
		if (getSize() == 0 && name != null) {
			removeFromList(this);
		}
	}

	/**
	 * Associates a named group with this group.
	 * 
	 * @param groupName Name of the group this should be associated with.
	 * @return The group being used.
	 */
	public Group setName(String groupName, GroupMember m) throws F1Exception {
		Group ret = this;
		Object oldLock = lockOwner;
		if ((groupName != null) && (groupName.length() == 0)) {
			groupName = null;
		}
		if (groupName != null) {
			synchronized (s_classLock) {
				Group g = first;
				while (g != null) {
					// Every group on the named list has a non-null name, so equals is not called
					// on null.
					if (g.name.equals(groupName)) {
						break;
					}
					g = g.next;
				}
				if (g == null) {
					if (getSize() == 1) {
						if (name == null) {
							addToList(this);
						}
						g = this;
						g.name = groupName;
					} else {
						g = new Group();
						addToList(g);
						g.name = groupName;
					}
				}
				if (g != ret) {
					ret = g;
				}
			}
		} else if (name != null) {
			synchronized (s_classLock) {
				if (getSize() == 1) {
					removeFromList(this);
					name = null;
				} else {
					ret = new Group();
				}
			}
		}
		// The caller's lock depth is taken off this group and restored on the new one; the extra
		// level taken here is released in finally.
		if (ret != this) {
			ret.getLock(oldLock);
			try {
				remove(m);
				ret.rewindLock(oldLock, unwindLock());
				ret.add(m);
			} finally {
				ret.releaseLock();
			}
		}
		return ret;
	}

	/**
	 * Returns true if the current thread has a Lock on this Group.
	 * 
	 * @return True if the current thread owns the lock.
	 */
	public boolean hasLock() {
		return (lockOwner == Thread.currentThread());
	}

	/**
	 * Returns true if the given object holds the lock.
	 * 
	 * @return True if the given object holds the lock.
	 */
	public boolean hasLock(final Object objLock) {
		return (lockOwner == objLock);
	}

	/**
	 * Blocks until the current thread can get a Lock on the object.
	 */
	public void getLock() {
		getLock(Thread.currentThread());
	}

	/**
	 * Gets the lock for the current thread if it is free; returns whether it did.
	 */
	public boolean canGetLock() {
		return canGetLock(Thread.currentThread());
	}

	/**
	 * Gets the lock for the given object if it is free; returns whether it did.
	 */
	public boolean canGetLock(final Object objLock) {
		synchronized (this) {
			if (lockOwner == null) {
				getLock(objLock);
				return true;
			}
		}
		return false;
	}

	/**
	 * Blocks until the specified object can get a Lock on the object.
	 */
	public void getLock(final Object objLock) {
		if (_isTrace()) DebugLog.log("+Group.getLock() lockCount=" + lockCount);
		if (objLock == lockOwner) {
			lockCount++;
			if (_isTrace()) {
				DebugLog.log("-Group.getLock() lockCount=" + lockCount);
			}
			return;
		}
		while (true) {
			synchronized (this) {
				if (lockOwner == null) {
					lockOwner = objLock;
					lockCount = 1;
					if (_isTrace()) {
						DebugLog.log("-Group.getLock() lockCount=" + lockCount);
					}
					return;
				}
				try {
					if (_isTrace()) {
						DebugLog.log("getLock() calling wait lockOwner="
							+ lockOwner);
					}
					sleepingCount++;
					long time = 0;
					if (_checkLongWait()) {
						time = System.currentTimeMillis();
						wait(30000);
					} else {
						wait();
					}
					if (_checkLongWait() && lockOwner != null
						&& (System.currentTimeMillis() - time) >= 30000) {
						DebugLog.log("Group.wait(30000l) timed out - lockOwner=["
							+ lockOwner.toString() + "]");
						Thread.dumpStack();
					}
				} catch (InterruptedException ie) {
				} finally {
					sleepingCount--;
				}
			}
		}
	}

	/**
	 * Release the lock.
	 */
	public void releaseLock() {
		releaseLock(Thread.currentThread());
	}

	/**
	 * Release the lock.
	 */
	public void releaseLock(final Object objLock) {
		if (lockCount == 1) onReleaseLock();
		if ((--lockCount) == 0) {
			synchronized (this) {
				lockOwner = null;
				if (sleepingCount != 0) {
					notify();
				}
			}
		}
	}

	/**
	 * Release the lock allowing another thread to get the lock then rewind the Lock to the object.
	 */
	public void yield() {
		Object saveLockOwner = lockOwner;
		int saveLockCount = unwindLock();
		Thread.yield();
		rewindLock(saveLockOwner, saveLockCount);
	}

	/**
	 * Release the lock completely.
	 */
	public int unwindLock() {
		return unwindLock(Thread.currentThread());
	}

	/**
	 * Release the lock completely for the specified object.
	 */
	public int unwindLock(final Object objLock) {
		int lockCt = 0;
		if (hasLock(objLock)) {
			lockCt = lockCount;

			lockCount = 1;
			releaseLock(objLock);
		}
		return lockCt;
	}

	/**
	 * Rewind the lock for the current thread.
	 */
	public void rewindLock(int lockCt) {
		if (lockCt > 0) {
			getLock(Thread.currentThread());
			lockCount += lockCt - 1;
		}
	}

	/**
	 * Rewind the lock for the specified object.
	 */
	public void rewindLock(final Object objLock, int lockCt) {
		if (lockCt > 0) {
			getLock(objLock);
			lockCount += lockCt - 1;
		}
	}

	/**
	 * Throws an InterruptedException if other threads are waiting for the lock.
	 */
	public void checkForInterrupt() throws InterruptedException {
		if (sleepingCount > 0) {
			if (_isTrace()) DebugLog.log("Throwing interruptedException");
			throw new InterruptedException();
		}
	}

	public static final boolean _isTrace() {
		return false;
	}

	public static final boolean _checkLongWait() {
		return false;
	}

	private static void addToList(Group newGroup) {
		synchronized (s_classLock) {
			newGroup.next = first;
			first = newGroup;
		}
	}

	/**
	 * The group must be on the list, otherwise the walk reaches null.
	 */
	private static void removeFromList(Group oldGroup) {
		synchronized (s_classLock) {
			if (first != oldGroup) {
				Group g = first;
				while (g.next != oldGroup) {
					g = g.next;
				}
				g.next = oldGroup.next;
			} else {
				first = oldGroup.next;
			}
			oldGroup.next = null;
		}
	}

	/**
	 * Gets the Locale ID that dates and and numbers will be formatted for
	 */
	public final int getFormatLocale() {
		return m_lcidFormat;
	}

	/**
	 * Gets the Locale ID for this group.
	 * 
	 * @return the Locale ID
	 */
	public final int getUILocale() {
		return m_lcidUI;
	}

	/**
	 * Gets the UI locale of this group as a java.util.Locale.
	 * 
	 * @return the UI locale
	 */
	public final java.util.Locale getJavaUILocale() {
		// Only the first two letters of the language code are used.
		return new java.util.Locale(com.quavivan.util.Locale.getLanguage((m_lcidUI))
			.substring(0, 2), com.quavivan.util.Locale.getCountry((m_lcidUI)));
	}

	/**
	 * Gets the format locale of this group as a java.util.Locale.
	 * 
	 * @return the format locale
	 */
	public final java.util.Locale getJavaFormatLocale() {
		return new java.util.Locale(com.quavivan.util.Locale.getLanguage((m_lcidFormat))
			.substring(0, 2), com.quavivan.util.Locale.getCountry((m_lcidFormat)));
	}

	public final short getCodePage() {
		return m_eCodePage;
	}

	/**
	 * Sets the Code page for this group.
	 * 
	 * @param codePage
	 */
	public final void setCodePage(short codePage) {
		m_eCodePage = codePage;
	}

	public final LocaleObj getLocaleObj(int objType, int rscStrIndex,
		int maxLen) {
		return m_localeObjCache.get(objType, rscStrIndex, maxLen);
	}

	public final void addLocaleObj(LocaleObj lo) {
		m_localeObjCache.add(lo);
	}

	public final BasicLocaleInfo getBasicLocaleInfo() {
		return m_bli;
	}

	public final BasicLocaleInfo getBasicLocaleInfo(int bothLcid) {
		return Locale.getBasicLocaleInfo(this, bothLcid, bothLcid);
	}

	public final BasicLocaleInfo getBasicLocaleInfo(int lcidFormat, int lcidUI) {
		return Locale.getBasicLocaleInfo(this, lcidFormat, lcidUI);
	}

	public final ExtendedLocaleInfo getExtendedLocaleInfo() {
		return m_eli;
	}

	public final ExtendedLocaleInfo getExtendedLocaleInfo(int bothLcid) {
		return Locale.getExtendedLocaleInfo(this, bothLcid, bothLcid);
	}

	public final ExtendedLocaleInfo getExtendedLocaleInfo(int lcidFormat,
		int lcidUI) {
		return Locale.getExtendedLocaleInfo(this, lcidFormat, lcidUI);
	}

	public final StringComparator getStringComparator() {
		return m_stringComparator;
	}

	public boolean equalsIgnoreCase(String s1, String s2) {
		eicSB1.setString(s1);
		eicSB2.setString(s2);
		int ties = m_stringComparator.compare(eicSB1.chars,
			eicSB1.length, eicSB2.chars,
			eicSB2.length, true);
		// True when the comparator, told to ignore case, reports no difference.
		return (ties == 0) ? true : false;
	}

	/*
	 * Current digit substitution mode.
	 */
	public short getDigitSubstitution() {
		return m_eDigitSubstitution;
	}

	/*
	 * WeightTable
	 */

	public final WeightTable getWeightTable() {
		return m_wt;
	}

	/*
	 * ParseCursors - there are two free lists, one for ones that point directly to a char[] array and one for ones
	 * that hold their own characters.
	 */

	/**
	 * Gets an unused string parser, make a new one if needed.
	 * 
	 * @return An unused string parser, make a new one if needed.
	 */
	public ParseCursor getStringParser() {
		ParseCursor ret = firstSP;
		if (ret != null) {
			firstSP = ret.link;
			ret.link = null;
		} else {
			ret = new ParseCursor(this);
		}
		return ret;
	}

	/**
	 * Gets an unused string parser, make a new one if needed.
	 * 
	 * @return An unused string parser, make a new one if needed.
	 */
	public ParseCursor getStringParser(String expr) {
		ParseCursor ret = firstSPMyChars;
		if (ret != null) {
			firstSPMyChars = ret.link;
			ret.link = null;
		} else {
			ret = new ParseCursor(this);
		}
		ret.setText(expr);
		return ret;
	}

	/**
	 * Cursors with their own characters go to the second free list; others drop their array
	 * reference first so it is not kept alive.
	 */
	public void release(ParseCursor sp) {
		if (sp.ownsChars) {
			sp.link = firstSPMyChars;
			firstSPMyChars = sp;
		} else {
			sp.chars = null;
			sp.link = firstSP;
			firstSP = sp;
		}
	}

	/**
	 * Gets an unused string parser for a given string, make a new one if needed.
	 * 
	 * @param chars Characters for the new string parser.
	 * @param start Location in <CODE>chars</CODE> where the string starts.
	 * @param length Length of string.
	 * @return An unused string parser, make a new one if needed.
	 */
	public ParseCursor getStringParser(char[] chars, int start, int length) {
		ParseCursor sp = getStringParser();
		sp.setText(chars, start, length);
		return sp;
	}

	/**
	 * Gets an unused string parser using another string parser as the source.
	 * 
	 * @param src String parser to get the characters from.
	 * @return An unused string parser, make a new one if needed.
	 */
	public ParseCursor getStringParser(ParseCursor src) {
		ParseCursor sp = getStringParser();
		sp.copyFrom(src);
		return sp;
	}

	/**
	 * Sets the string for a parser from part of another string parser.
	 * 
	 * @param src String parser to get the characters from.
	 * @param start Location in <CODE>chars</CODE> where the string starts.
	 * @param length Length of string.
	 * @return An unused string parser, make a new one if needed.
	 */
	public ParseCursor getStringParser(ParseCursor src, int start, int length) {
		ParseCursor sp = getStringParser();
		sp.setText(src, start, length);
		return sp;
	}

	/**
	 * Gets an unused string parser using a TextBuffer as the source.
	 * 
	 * @param src TextBuffer to get the characters from.
	 * @return An unused string parser, make a new one if needed.
	 */
	public ParseCursor getStringParser(TextBuffer src) {
		ParseCursor sp = getStringParser();
		sp.setText(src);
		return sp;
	}

	/*
	 * DoubleFormatter
	 */

	/**
	 * Formats a string for a double with no digit limit into a text builder.
	 * 
	 * @param d Value to format.
	 * @param tb TextBuilder to add to.
	 */
	public void append(double d, TextBuffer tb, WeightedChar decimalSeparator) {
		d2d.format(d, tb, decimalSeparator);
	}

	public void append(double d, int digits, TextBuffer tb,
		WeightedChar decimalSeparator) {
		d2d.formatWithDigits(d, digits, tb, decimalSeparator);
	}

	/**
	 * Formats a string for a double with no digit limit into a cleared text builder.
	 * 
	 * @param d Value to format.
	 * @param tb TextBuilder to add to.
	 */
	public void init(double d, TextBuffer tb, WeightedChar decimalSeparator) {
		tb.clear();
		d2d.format(d, tb, decimalSeparator);
	}

	public void init(double d, int digits, TextBuffer tb,
		WeightedChar decimalSeparator) {
		tb.clear();
		d2d.formatWithDigits(d, digits, tb, decimalSeparator);
	}

	/**
	 * Drops both free lists so pooled cursors can be collected.
	 */
	public void gc() {
		firstSP = firstSPMyChars = null;
	}

	public String getApplicationName() {
		if (m_strAppName == null) {
			m_strAppName = Resources.getResources(this).getString(
				1073742044);
		}
		return m_strAppName;
	}

	public void setApplicationName(String appName) {
		m_strAppName = appName;
	}

	/**
	 * Gets the user name.
	 * 
	 * @return user name.
	 */
	public java.lang.String getUserName() {
		// Falls back to an empty name when the system property is unset.
		if (m_strUserName == null) {
			m_strUserName = System.getProperty("user.name");
			if (m_strUserName == null) {
				m_strUserName = "";
			}
		}

		return m_strUserName;
	}

	public void setUserName(String userName) {
		m_strUserName = userName;
	}

	private void checkLock() {
	}

	/*
	 * EnableDataRangeCopy
	 */

	public boolean isAllowDataRangeCopy() {
		return m_bAllowDataRangeCopy;
	}

	public boolean isAllowDataRangeUndo() {
		return m_bAllowDataRangeUndo;
	}

	/**
	 * Find the best Group for use temporarily by this thread. If there is a Group already held by the current thread
	 * it is returned. Otherwise, unless <CODE>okIfAlreadyHave</CODE> is set, a Group with no holder is returned if one
	 * is found.
	 */
	public static Group findAvailable(boolean okIfAlreadyHave) {
		synchronized (s_classLock) {
			Thread currentThread = Thread.currentThread();
			Group toUse = null;
			WeakListNode current;
			// compress the list.
			current = longListFirst = WeakListNode.skipClearedChain(longListFirst);
			while (current != null) {
				Group next = (Group) current.get();
				if (next != null) {
					if (next.lockOwner == currentThread) {
						return next;
					}
					if (next.lockOwner == null) {
						toUse = next;
					}
				}
				current = current.next;
			}
			return okIfAlreadyHave ? null : toUse;
		}
	}

	public static String getString(Class table, int idx) {
		Group g = findAvailable(true);
		return RscBase.getResourcesWithoutException(table, g, false).getString(
			idx);
	}

	public static String getLocalizedString(Class table, int idx) {
		Group g = findAvailable(true);
		return RscBase.getResourcesWithoutException(table, g, true).getString(
			idx);
	}

	/**
	 * Marks the start of reading a file.
	 */
	public void beginReadingFile() {
		// A counter, so nested reads stay reading until every begin has its end.
		m_nReadingFile++;
	}

	public void endReadingFile() {
		m_nReadingFile--;
	}

	public boolean isReadingFile() {
		return (m_nReadingFile > 0);
	}

	static int newGroupLocalIndex() {
		synchronized (s_classLock) {
			return s_nNextGroupLocal++;
		}
	}

	Object getGroupLocal(final int nIndex) {
		return (nIndex < m_groupLocals.length) ? m_groupLocals[nIndex] : null;
	}

	/**
	 * Doubles the array until it can hold every index handed out so far. Example: length 32, index
	 * 40 and 70 indexes handed out give 128.
	 */
	Object setGroupLocal(final int nIndex, Object data) {
		if (nIndex >= m_groupLocals.length) {
			int nNewLength = m_groupLocals.length * 2;
			while (s_nNextGroupLocal > nNewLength) {
				nNewLength = nNewLength * 2;
			}
			Object[] newData = new Object[nNewLength];
			System.arraycopy(m_groupLocals, 0, newData, 0, m_groupLocals.length);
			m_groupLocals = newData;
		}
		m_groupLocals[nIndex] = data;
		return data;
	}

	/**
	 * Notify objects that there is no lock holder.
	 */
	private void onReleaseLock() {
		try {
			m_releaseLockListeners.fireEvent(m_releaseLockEvent);
		} catch (Throwable t) {
		}
		m_releaseLockListeners.clear();
	}

	/**
	 * Add listener to be notified when group lock is freed.
	 */
	public void addReleaseLockListener(ReleaseLockListener l) {
		m_releaseLockListeners.addListener(l);
	}

	/**
	 * Remove listener to be notified when group lock is freed.
	 */
	public void removeReleaseLockListener(ReleaseLockListener l) {
		m_releaseLockListeners.removeListener(l);
	}

	public static final short eDigitSubstitutionNever = 0;

	public static final short eDigitSubstitutionAlways = 1;

	public static final short eDigitSubstitutionContext = 2;
}
