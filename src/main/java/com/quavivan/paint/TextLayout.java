/*
 * Lays out rich text into line segments and draws or measures them with a Painter, or with a
 * fallback TextMeasurer when no painter is given. layoutText picks a wrap strategy, fills the
 * segments array, and caches the DPI and box size so that needsLayout can skip repeated work.
 * computeSize turns the segments into a packed height and width, cached in cachedSize. draw and
 * measureRich send plain single-font text to a one-call path and everything else through layout
 * and the drawer for horizontal, vertical-column, quarter-turn or angled text. measureBuffer,
 * measureBufferFormat and drawFormattedRange load a raw buffer into a shared scratch RichText, and
 * measureRich makes it the active text for the length of that call.
 */
package com.quavivan.paint;

import com.f1j.mvc.ShapeView;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;

/**
 * Layout results such as segments, cached sizes and trig values live in fields shared across
 * calls, so each measure or draw overwrites the state of the one before.
 */
public class TextLayout extends Obj {

	/**
	 * Primary text; layoutText always resets activeText to this before building segments.
	 */
	RichText text;
	/**
	 * Text the helpers read from; it is text or textCopy, and measureRich points it (and text) at
	 * the caller's RichText only for the length of that call.
	 */
	RichText activeText;
	/**
	 * Copy owned by this layout; copy() deep-copies it rather than sharing it.
	 */
	RichText textCopy;
	private ShapeView host;
	/**
	 * Change bits; any non-zero value makes needsLayout report true, and layoutText clears it. The
	 * constructor starts it non-zero so the first layout always runs.
	 */
	private int flags;
	/**
	 * baseX and baseY hold the DPI seen at the last layout; a change forces relayout.
	 */
	private int baseX;
	private int baseY;
	/**
	 * Available size at the last layout, stored after the swap that layoutText does for alignment
	 * modes 2 and 3.
	 */
	private int cachedWidth;
	private int cachedHeight;
	/**
	 * Number of segments filled during a build; the array may have spare slots until
	 * updateSegments trims it to this count.
	 */
	private int segmentCount;
	private Segment[] segments;
	/**
	 * Measurer used by the sizing helpers whenever no painter is passed.
	 */
	private TextMeasurer fallback;
	private LineBreaker lineBreaker = null;
	/**
	 * Flag buffer reused across calls to breakFlags when there is no host.
	 */
	private int[] wordFlags = null;
	/**
	 * Last result of computeSize, packed as (height, width); -1 means none, and fitText resets it
	 * before each trial.
	 */
	private long cachedSize = -1;
	/**
	 * Trig values for the text angle, set by computeSize in alignment mode 4 and read by
	 * drawWrapped and drawRotatedRange; drawVerticalSegment also sets angle.
	 */
	private double sinAngle;
	private double cosAngle;
	private double tanAngle;
	private double angle;
	/**
	 * Scratch model created on demand and shared by measureBuffer, measureBufferFormat and
	 * drawFormattedRange.
	 */
	private RichText rotatedText;
	/**
	 * Line length given to the last layoutText; drawRotatedRange justifies angled lines to this
	 * length.
	 */
	private int startX;
	/**
	 * extent and offset are set by computeSize and returned together by measureRich.
	 */
	private int extent;
	private int offset;
	/**
	 * Both come from the locale family in the constructor; rightToLeft changes column order in
	 * drawVerticalSegments, vertical changes alignMode and textRotation.
	 */
	private boolean rightToLeft;
	private boolean vertical;
	short digitSubstitution;
	boolean digitShaping;
	char thousandsSeparator;
	char decimalSeparator;
	int locale;
	/**
	 * Reused by the plain-text paths in draw and computeSize, so those paths allocate no rectangle
	 * per call.
	 */
	private Rect boundsRect = new Rect();
	// format bits that request measuring instead of drawing
	private static int modeMask = 117502464;
	/**
	 * Created on first use by drawFormattedRange.
	 */
	private Rect scratchRect = null;
	/**
	 * Copy of the target rectangle that drawInRect resizes to the text to decide whether clipping
	 * is needed.
	 */
	private Rect tempRect = new Rect();

	/**
	 * One laid-out line: an inclusive character range [start, end] plus its measured size. width
	 * runs along the line and height across it, also in vertical and rotated modes, so callers
	 * swap them when summing. An end below start marks an empty line.
	 */
	private class Segment {

		public int start;
		public int end;
		public int width;
		public int height;
		/**
		 * Count of characters in the range flagged SPACE; justification spreads leftover length
		 * over these.
		 */
		public int spaceCount;
		/**
		 * Filled by updateSegments with the largest descentWithIndent over the runs in the range;
		 * drawRange adds it to y before drawing.
		 */
		public int ascent;
		/**
		 * True when a hard line break ended this line; justified drawing leaves such lines
		 * unstretched.
		 */
		public boolean hasBreak;

		public String toString() {
			return super.toString();
		}

	}

	/**
	 * Builds a layout with no text or host for pure measuring; the group still supplies locale
	 * settings, and _format is used whenever sizing methods get a null painter.
	 */
	public TextLayout(TextMeasurer _format, Group _group) {
		this((RichText)null, (ShapeView)null, _group);
		fallback = _format;
	}

	/**
	 * Reads digit substitution, UI locale and separators from the group, or from the default
	 * locale when the group is null, with substitution then fixed at 2.
	 */
	public TextLayout(RichText _text, ShapeView _host, Group _group) {
		flags = 79;
		text = _text;
		activeText = text;
		host = _host;
		BasicLocaleInfo li;
		if (_group == null) {
			digitSubstitution = 2;
			locale = Locale.getDefault();
			li = Locale.getBasicLocaleInfo(null, locale);
		} else {
			digitSubstitution = _group.getDigitSubstitution();
			locale = _group.getUILocale();
			li = _group.getBasicLocaleInfo();
		}
		thousandsSeparator = li.m_ctThousandsSeparator.ch;
		decimalSeparator = li.m_ctDecimalSeparator.ch;
		// the low bits of the locale hold the language id
		switch (locale & 0x7ff) {
		// Digit shaping is on only for this one language id and only when substitution is
		// non-zero.
		case 50:
			digitShaping = (digitSubstitution != 0);
			break;
		default:
			digitShaping = false;
			break;
		}
		rightToLeft = (Locale.getFamily(locale) == 3);
		vertical = Locale.getFamily(locale) == 4;
	}

	/**
	 * Bits only accumulate here; layoutText is what clears them.
	 */
	public void addFlags(int _flags) {
		flags |= _flags;
	}

	public void clear() {
		text = null;
		activeText = null;
	}

	/**
	 * Constructs the clone with this layout's active text and the host's group, then copy()
	 * overwrites text, textCopy, host and flags from this instance.
	 */
	public Copyable clone(CopyInfo _cp) {
		TextLayout r = new TextLayout(activeText, host, (host == null) ? null : host.getGroup());
		r.copy(this, null);
		return r;
	}

	/**
	 * text and host are shared by reference, while textCopy is cloned or copied into the existing
	 * one. activeText is rebound to this instance's own field matching whichever the source used,
	 * so the copy never points at the source's textCopy.
	 */
	public void copy(Copyable _src, CopyInfo _cp) {
		super.copy(_src, _cp);
		TextLayout src = (TextLayout)_src;
		text = src.text;
		if (src.textCopy != null) {
			if (textCopy == null)
				textCopy = (RichText)src.textCopy.clone(_cp);
			else
				textCopy.copy(src.textCopy, _cp);
		}
		if (src.activeText == src.text)
			activeText = this.text;
		else
			activeText = this.textCopy;
		host = src.host;
		flags = src.flags;
	}

	private TextBuffer getTextBuffer() {
		return activeText.getBuffer();
	}
	private TextFont entryAt(int _index) {
		return activeText.getEntry(_index);
	}
	/**
	 * Maps a character position to the font of the run that contains it.
	 */
	private TextFont entryOf(int _pos) {
		return entryAt(activeText.getRunIndex(_pos));
	}
	/**
	 * Installs a run's font for measuring. At size 100 with a vertical size equal to the scaled
	 * vertical DPI the painter applies the attributes directly; any other size scales them via
	 * setAttributesSized. Without a painter the fallback's font is set at its zoom and DPI; with
	 * neither, nothing happens.
	 */
	private void applyEntry(Painter _painter, TextFont _entry) {
		if (_painter != null) {
			if ((_painter.getSizeX() == 100) && (_painter.getSizeY() == _painter.getScaledDpiY()))
				_painter.applyAttributes(_entry);
			else
				_painter.setAttributesSized(_entry, _painter.getSizeX(), _painter.getSizeY());
		} else if (fallback != null) {
			fallback.setFont(_entry, null, fallback.getZoomPercent(), fallback.getDpi());
		}
	}
	private void applyEntryAt(Painter _painter, int _index) {
		applyEntry(_painter, entryOf(_index));
	}

	/**
	 * pack, highOf and lowOf carry two ints in one long, high half first: pack(3, 5) is
	 * 0x0000000300000005, so highOf gives 3 and lowOf gives 5. Size results put the height in the
	 * high half.
	 */
	private long pack(int hi, int lo) {
		return ((long)hi << 32) | lo;
	}
	private int highOf(long p) {
		return (int)(p >> 32);
	}
	private int lowOf(long p) {
		return (int)(p & ~0L);
	}

	/**
	 * Finds the next wrap unit from i. The scan ends just after a CR, LF, CR LF or LF CR, or
	 * before a character lacking JOINS when the previous one lacked BREAK_AFTER. The high half is
	 * the last scanned index lacking SPACE (i itself if none), so trailing spaces go unmeasured;
	 * the low half is where the next unit starts. Example: flags 0, JOINS, 0 from i = 0 stop at 2,
	 * giving pack(1, 2); "a\r\nb" from 0 gives pack(0, 3).
	 */
	private long lineRange(TextBuffer tb, int i, int[] lineflag) {
		int start = i;
		// Starts true so the first character is always taken.
		boolean wordBreak = true;
		while (i < tb.length) {
			if (tb.charAt(i) == '\r') {
				i++;
				if (i < tb.length && tb.charAt(i) == '\n')
					i++;
				break;
			}
			if (tb.charAt(i) == '\n') {
				i++;
				if (i < tb.length && tb.charAt(i) == '\r')
					i++;
				break;
			}
			int lf = lineflag[i];
			if (!wordBreak && (lf & LineBreaker.JOINS) == 0) {
				break;
			}
			if ((lf & LineBreaker.SPACE) == 0)
				start = i;
			wordBreak = (lf & LineBreaker.BREAK_AFTER) != 0;
			i++;
		}
		return pack(start, i);
	}

	/**
	 * Indent comes from the format's index value; descentWithIndent and ascentWithIndent scale it
	 * into device units.
	 */
	public int getIndent() {
		return (activeText == null) ? 0 : activeText.getFormat().getIndex();
	}

	/**
	 * Adds the indent to the painter's descent, converted with deviceY. Without a painter it
	 * starts from the fallback's getAscent value and divides the indent by 20 with rounding, so 30
	 * becomes 2. The run's font must be installed first, and a null painter needs fallback set.
	 */
	private int descentWithIndent(Painter painter) {
		int indent = 0;
		indent = getIndent();
		int descent;
		if (painter != null) {
			descent = painter.getDescent();
			if (indent != 0)
				descent += painter.deviceY(indent);
		} else {
			descent = fallback.getAscent();
			if (indent != 0)
				descent +=(int)(indent / 20.0 + 0.5);
		}
		return descent;
	}

	/**
	 * Walks the runs overlapping [start, end], capping each at end, installs each run's font and
	 * keeps the largest descentWithIndent; the result is 0 when start > end.
	 */
	private int maxDescent(Painter painter, int start, int end) {
		int descent = 0;
		int pos = start;
		while (pos <= end) {
			int e = Math.min(end, lineEnd(pos));
			applyEntryAt(painter, pos);
			if (descentWithIndent(painter) > descent)
				descent = descentWithIndent(painter);
			pos = e + 1;
		}
		return descent;
	}

	/**
	 * Finishes a build by trimming the array to segmentCount, so segments.length is the line count
	 * every drawer iterates over, then fills each segment's spaceCount and ascent, which need the
	 * finished ranges.
	 */
	private void updateSegments(Painter painter, int[] lineFlags) {
		if (lineFlags == null) {
			for (int i = 0; i < segments.length; i++) {
				segments[i] = null;
			}
			segments = null;
		} else {
			if (segmentCount != segments.length) {
				// Copies only the filled slots, then nulls the old array's slots.
				Segment[] newsegs = new Segment[segmentCount];
				System.arraycopy(segments, 0, newsegs, 0, segmentCount);
				for (int i = 0; i < segments.length; i++) {
					segments[i] = null;
				}
				segments = newsegs;
			}
		}
		for (int i = 0; i < segments.length; i++) {
			int pos = segments[i].start;
			int end = segments[i].end;
			int spaceCount = 0;
			while (pos <= end) {
				if ((lineFlags[pos] & LineBreaker.SPACE) != 0)
					spaceCount++;
				pos++;
			}
			segments[i].spaceCount = spaceCount;
			segments[i].ascent = maxDescent(painter, segments[i].start, segments[i].end);
		}
	}

	/**
	 * Returns the stored segment at i, so a relayout reuses objects left from the previous pass,
	 * or a new empty Segment for an index without one. Builders call it with segmentCount to get
	 * the object for the next line.
	 */
	Segment segmentAt(int i) {
		return (segments == null ||  i < 0 || i >= segments.length || segments[i] == null) ? new Segment() : segments[i];
	}

	/**
	 * Appends seg, making room for 10 on first use and growing by 10 when full.
	 */
	private void addSegment(Segment seg) {
		if (segments == null) {
			segments = new Segment[10];
			segmentCount = 0;
		}
		else if (segmentCount >= segments.length) {
			Segment[] newsegs = new Segment[segments.length + 10];
			System.arraycopy(segments, 0, newsegs, 0, segments.length);
			segments = newsegs;
		}
		segments[segmentCount++] = seg;
	}

	/**
	 * Closes seg by appending it, then returns the object for the next slot reset to an empty line
	 * at pos (start = end = pos), with the font of pos's run installed.
	 */
	private Segment newSegment(Painter painter, Segment seg, int pos) {
		addSegment(seg);
		seg = segmentAt(segmentCount);
		applyEntryAt(painter, pos);
		seg.end = pos;
		seg.start = seg.end;
		seg.width = 0;
		seg.height = 0;
		seg.spaceCount = 0;
		seg.hasBreak = false;
		return seg;
	}

	/**
	 * Created lazily for this layout's locale and kept for later calls.
	 */
	LineBreaker getLineBreaker() {
		if (lineBreaker == null)
			lineBreaker = LineBreaker.forLocale(locale);
		return lineBreaker;
	}

	/**
	 * Line flags come from the host when there is one; otherwise the local breaker fills and
	 * returns the reused wordFlags array. Callers index the result per character and read
	 * whole-buffer summary bits from entry 0.
	 */
	private int[] computeFlags(TextBuffer tb) {
		if (host != null)
			return host.lineFlagsFor(tb);
		wordFlags = getLineBreaker().breakFlags(wordFlags, tb);
		return wordFlags;
	}

	/**
	 * Index of the last character in the run containing offs, taken as the next run's start minus
	 * one. In the last run, or with no runs, it returns the buffer length, one past the last
	 * index, so callers cap it with Math.min(end, ...).
	 */
	private int lineEnd(int offs) {
		if (activeText.getRunCount() == 0)
			return getTextBuffer().length;
		int k = activeText.getRunIndex(offs);
		k++;
		return k < activeText.getRunCount() ? activeText.getRunStart(k++) - 1 : getTextBuffer().length;
	}

	/**
	 * True when the format is shrink-to-fit; measureSpan then measures with measureCharsSpaced and
	 * the current alignMode.
	 */
	private boolean hasFontMetrics() {
		return activeText != null && activeText.getFormat() != null && activeText.getFormat().isShrinkToFit();
	}

	/**
	 * Width of length characters from offset in the current font; 0 for a null or empty buffer, a
	 * non-positive length, or when neither painter nor fallback is available.
	 */
	private int measureSpan(Painter painter, TextBuffer tb, int offset, int length) {
		int k = 0;
		if (tb != null && tb.chars != null && tb.length > 0 && length > 0) {
			if (painter != null)
				k = hasFontMetrics() ? painter.measureCharsSpaced(tb.chars, offset, length, alignMode(painter)) : painter.measureChars(tb.chars, offset, length);
			else if (fallback != null)
				k = fallback.measureWidth(tb, offset, length);
		}
		return k;
	}

	/**
	 * Width of the inclusive range [start, end] of the active buffer.
	 */
	private int measureLineRange(Painter painter, int start, int end) {
		return measureSpan(painter, getTextBuffer(), start, end - start + 1);
	}

	/**
	 * Adds the indent to the painter's ascent, or without a painter to the fallback's external
	 * leading, scaled as in descentWithIndent. This is the per-run line height used by
	 * measureLines, computeSize and sizeRectToText.
	 */
	private int ascentWithIndent(Painter painter) {
		int indent = 0;
		indent = getIndent();
		int ascent;
		if (painter != null) {
			ascent = painter.getAscent();
			if (indent != 0)
				ascent += painter.deviceY(indent);
		} else {
			ascent = fallback.getExternalLeading();
			if (indent != 0)
				ascent += (int)(indent / 20.0 + 0.5);
		}
		return ascent;
	}

	/**
	 * Measures the inclusive range one run at a time: widths add up and the height is the tallest
	 * run's ascentWithIndent. Returns pack(height, width); both are 0 when i > end.
	 */
	private long measureLines(Painter painter, int i, int end) {
		int x = 0;
		int y = 0;
		while (i <= end) {
			int e = Math.min(end, lineEnd(i));
			applyEntryAt(painter, i);
			x += measureLineRange(painter, i, e);
			y = Math.max(y, ascentWithIndent(painter));
			i = e + 1;
		}
		return pack(y, x);
	}

	/**
	 * Index of the next character after pos whose flags lack CLUSTER_PART, or the buffer length,
	 * so a cluster is never split between segments.
	 */
	private int nextSegmentBoundary(int pos, int[] lineFlags) {
		pos++;
		int len = getTextBuffer().length;
		while (pos < len) {
			if ((lineFlags[pos] & LineBreaker.CLUSTER_PART) == 0)
				return pos;
			pos++;
		}
		return len;
	}

	/**
	 * Measures a range set as a vertical column, one cluster per step: each cluster's height adds
	 * to the column length, and the thickness is the largest of the cluster height and 1.2 times
	 * its width, rounded. Example: two clusters 10 wide and 14 high give 12 against 14, so
	 * pack(14, 28); the low half is the length along the column.
	 */
	private long measureWrapped(Painter painter, int start, int end, int[] lineFlags) {
		int x = 0;
		int y = 0;
		int i = start;
		while (i <= end) {
			int e = Math.min(nextSegmentBoundary(i, lineFlags), end + 1) - 1;
			long point = measureLines(painter, i, e);
			int h = highOf(point);
			int w = lowOf(point);
			x += h;
			y = Math.max(y, Math.max((int)(w * 1.2 + 0.5), h));
			i = e + 1;
		}
		return pack(y, x);
	}

	/**
	 * Picks the layout mode: 0 horizontal, 1 vertical columns, 2 and 3 quarter-turned lines, 4 and
	 * any other value angled lines drawn by drawWrapped. In a vertical locale orientation 1
	 * becomes 4, and any mode but 0 and 1 falls back to 0 when isRotationAllowed is false.
	 */
	private int alignMode(Painter painter) {
		int halign = (activeText == null) ? 0 : activeText.getOrientation();
		if (vertical) {
			if (halign == 1)
				halign = 4;
		}
		if ((halign != 0) && (halign != 1)) {
			if (!isRotationAllowed(painter))
				halign = 0;
		}
		return halign;
	}

	/**
	 * Angle in degrees; a vertical locale treats 91 as 90, and it is 0 whenever rotation is not
	 * allowed.
	 */
	private int textRotation(Painter painter) {
		int rotation = activeText.getAngle();
		if (vertical) {
			if (rotation == 91)
				rotation = 90;
		}
		if (!isRotationAllowed(painter))
			rotation = 0;
		return rotation;
	}

	/**
	 * Vertical mode 1 measures cluster by cluster as a column; all other modes measure runs along
	 * one line.
	 */
	private long measureSegmentRange(Painter painter, int start, int end, int[] lineFlags) {
		return (alignMode(painter) == 1) ?
				measureWrapped(painter, start, end, lineFlags) : measureLines(painter, start, end);
	}

	/**
	 * In vertical mode the line runs down the box, so the limit is the available height; otherwise
	 * it is the width, already swapped for modes 2 and 3.
	 */
	private boolean isPastEnd(Painter painter, int width, int availW, int availH) {
		return (alignMode(painter) == 1) ? (width > availH) : (width > availW);
	}

	private boolean isAtEnd(Painter painter, int width, int availW, int availH) {
		return (alignMode(painter) == 1) ? (width == availH) : (width == availW);
	}

	/**
	 * Used when neither word wrap nor long-word breaking is on: one segment per hard line, however
	 * wide. CR LF and LF CR pairs count as one break, and an empty line gets end = start - 1.
	 */
	private void splitLines(Painter painter, int availW, int availH, int[] lineFlags) {
		TextBuffer tb = getTextBuffer();
		int len = tb.length;
		int i = 0;
		while (i < len) {
			int e = i;
			while (e < len && !(tb.chars[e] == '\n' || tb.chars[e] == '\r'))
				e++;
			Segment seg = segmentAt(segmentCount);
			seg.start = i;
			seg.end = e - 1;
			long point = measureSegmentRange(painter, i, e - 1, lineFlags);
			seg.width = lowOf(point);
			seg.height = highOf(point);
			// hasBreak is false only for a last line that runs to the end of the buffer.
			seg.hasBreak = e < len;
			seg.spaceCount = 0;
			addSegment(seg);
			// The pair check reads e + 1, so it only runs when e < len - 1.
			if (e < len - 1) {
				if (tb.chars[e] == '\n') {
					if (tb.chars[e + 1] == '\r')
						e++;
				} else if (tb.chars[e] == '\r') {
					if (tb.chars[e + 1] == '\n')
						e++;
				}
			}
			i = e + 1;
		}
	}

	/**
	 * Used when long words may break but words are not wrapped: clusters join the current segment
	 * one at a time, and a new segment begins once the range from the segment start grows past the
	 * limit.
	 */
	private void buildWordSegments(Painter painter, int availW, int availH, int[] lineFlags) {
		TextBuffer tb = getTextBuffer();
		long point = measureSegmentRange(painter, 0, 0, lineFlags);
		Segment seg = segmentAt(0);
		seg.start = 0;
		seg.end = 0;
		seg.width = lowOf(point);
		seg.height = highOf(point);
		seg.hasBreak = false;
		seg.spaceCount = 0;
		int i = seg.start;
		int e = nextSegmentBoundary(i, lineFlags) - 1;
		while (e < tb.length) {
			point = measureSegmentRange(painter, seg.start, e, lineFlags);
			// The new segment begins at e itself, and the lines below then set its end to e.
			if (isPastEnd(painter, lowOf(point), availW, availH))
				seg = newSegment(painter, seg, e);
			seg.end = e;
			seg.width = lowOf(point);
			seg.height = highOf(point);
			e++;
			boolean newseg = true;
			// An exact fit closes the line at once and starts an empty one at e + 1; newseg =
			// false keeps that empty line from being appended if the text ends here.
			if (isAtEnd(painter, lowOf(point), availW, availH)) {
				newseg = false;
				seg = newSegment(painter, seg, e);
			}
			if (e >= tb.length) {
				if (newseg)
					addSegment(seg);
				break;
			}
			e = nextSegmentBoundary(e, lineFlags) - 1;
		}
	}

	/**
	 * Word-wrap builder. Each pass takes the next unit from lineRange (e is its last non-space
	 * index, f the next start) and measures from the segment start through e. While that fits the
	 * segment grows; newseg records that it already holds text.
	 */
	private void buildCharSegments(Painter painter, int availW, int availH, int[] lineFlags) {
		TextBuffer tb = getTextBuffer();
		applyEntry(painter, entryAt(0));
		Segment seg = segmentAt(0);
		seg.start = 0;
		seg.end = 0;
		seg.width = 0;
		seg.height = 0;
		seg.hasBreak = false;
		seg.spaceCount = 0;
		int i = 0;
		boolean newseg = false;
		while (true) {
			long point = lineRange(tb, i, lineFlags);
			int e = highOf(point);
			int f = lowOf(point);
			point = measureSegmentRange(painter, seg.start, e, lineFlags);
			int w = lowOf(point);
			int h = highOf(point);
			if (isPastEnd(painter, w, availW, availH)) {
				// Too wide with text already on the line: close the line and retry the same unit
				// on a fresh one without advancing i.
				if (newseg) {
					seg = newSegment(painter, seg, i);
					newseg = false;
					continue;
				}
				// A single unit wider than the box is split cluster by cluster. seg.end starts at
				// seg.start, so each segment keeps at least one character and i always moves
				// forward, even when one cluster is already too wide.
				if (activeText.isBreakLongWords()) {
					point = measureSegmentRange(painter, seg.start, seg.start, lineFlags);
					seg.end = seg.start;
					seg.width = lowOf(point);
					seg.height = highOf(point);
					seg.hasBreak = false;
					seg.spaceCount = 0;
					int end = seg.start;
					int j = nextSegmentBoundary(end, lineFlags) - 1;
					while (j < tb.length) {
						point = measureSegmentRange(painter, seg.start, j, lineFlags);
						int endw = lowOf(point);
						if (isPastEnd(painter, endw, availW, availH))
							break;
						seg.end = j;
						seg.width = endw;
						seg.height = highOf(point);
						j++;
						if (j >= tb.length) {
							addSegment(seg);
							return;
						}
						j = nextSegmentBoundary(j, lineFlags) - 1;
						// An exact fit ends this segment after taking the cluster.
						if (isAtEnd(painter, endw, availW, availH))
							break;
					}
					i = seg.end + 1;
					seg = newSegment(painter, seg, i);
					if (i >= tb.length)
						return;
					continue;
				}
				// Without long-word breaking the oversized unit becomes a line of its own, wider
				// than the box.
				seg.end = e;
				seg.width = w;
				seg.height = h;
				seg.hasBreak = (f - 1 >= 0 && f - 1 < tb.length && (tb.chars[f - 1] == '\n' || tb.chars[f - 1] == '\r'));
				if (f >= tb.length) {
					addSegment(seg);
					return;
				}
				i = f;
				seg = newSegment(painter, seg, i);
				continue;
			} else {
				newseg = true;
			}
			seg.end = e;
			// A unit that is only a line-break character becomes an empty line; end = -1 lies
			// below start, so nothing is drawn or counted.
			if (seg.start == seg.end && (tb.chars[seg.start] == '\n' || tb.chars[seg.start] == '\r'))
				seg.end = -1;
			seg.width = w;
			seg.height = h;
			seg.hasBreak = (f - 1 >= 0 && f - 1 < tb.length && (tb.chars[f - 1] == '\n' || tb.chars[f - 1] == '\r'));
			if (f >= tb.length) {
				addSegment(seg);
				break;
			}
			// A hard break or an exact fit starts the next line at f; newseg = false marks it as
			// still empty.
			if (seg.hasBreak || isAtEnd(painter, w, availW, availH)) {
				seg = newSegment(painter, seg, f);
				newseg = false;
			}
			i = f;
		}
	}

	/**
	 * DPI of the painter, else of the fallback, else 0; layoutText records it so needsLayout can
	 * spot a change.
	 */
	private int dpiX(Painter painter) {
		if (painter != null)
			return painter.getScaledDpiX();
		else if (fallback != null)
			return fallback.getDpiX();
		return 0;
	}

	private int dpiY(Painter painter) {
		if (painter != null)
			return painter.getScaledDpiY();
		else if (fallback != null)
			return fallback.getDpiY();
		return 0;
	}

	/**
	 * Rebuilds segments for the given box, but only when needsLayout says the cached layout is
	 * stale.
	 */
	private void layoutText(Painter painter, int availW, int availH) {
		if (!needsLayout(painter, availW, availH))
			return;
		boolean skipbreak = false;
		// Modes 2 and 3 run lines along the box height, so the dimensions are swapped before being
		// cached and passed to the builders.
		switch (alignMode(painter)) {
		case 2:
		case 3: {
			int t = availW;
			availW = availH;
			availH = t;
			break;
		}
		}
		baseX = dpiX(painter);
		baseY = dpiY(painter);
		cachedWidth = availW;
		cachedHeight = availH;
		// Clearing flags makes later needsLayout calls depend only on DPI and, for wrapped text,
		// the box size.
		flags = 0;
		segmentCount = 0;
		startX = availW;
		int[] lineFlags = null;
		// Layout always reads the primary text, whatever activeText pointed at before.
		activeText = text;
		if (getTextBuffer() != null && getTextBuffer().length > 0) {
			lineFlags = computeFlags(getTextBuffer());
			// The test groups as HAS_RTL, or HAS_DIGITS together with digitShaping; either one
			// makes the line breaker reorder the finished segments.
			int lflg = lineFlags[0];
			if ((lflg & LineBreaker.HAS_RTL) != 0 || (lflg & LineBreaker.HAS_DIGITS) != 0 && digitShaping)
				skipbreak = true;
			// Word wrap takes precedence over long-word breaking; with neither, lines split only
			// at hard breaks.
			if (activeText.isWordWrap()) {
				buildCharSegments(painter, availW, availH, lineFlags);
			} else if (activeText.isBreakLongWords()) {
				buildWordSegments(painter, availW, availH, lineFlags);
			} else {
				splitLines(painter, availW, availH, lineFlags);
			}
		}
		updateSegments(painter, lineFlags);
		if (skipbreak)
			getLineBreaker().reorder(this, lineFlags);
	}

	private void drawSegment(Painter painter, int x, int y, int i) {
		drawRange(painter, x, y, segments[i].start, segments[i].end, segments[i].ascent);
	}

	/**
	 * First index in [start, end] flagged SPACE, or end when there is none, so callers can cut a
	 * piece at each space.
	 */
	private int nextSpaceIndex(int start, int end, int[] lineFlags) {
		while (start <= end) {
			if ((lineFlags[start] & LineBreaker.SPACE) != 0)
				return start;
			start++;
		}
		return end;
	}

	/**
	 * Draws the inclusive range run by run at baseline y + ascent, moving x by each piece's
	 * measured width; the last piece needs no advance.
	 */
	private void drawRange(Painter painter, int x, int y, int start, int end, int ascent) {
		TextBuffer tb = getTextBuffer();
		int i = start;
		y += ascent;
		while (i <= end) {
			int e = Math.min(end, lineEnd(i));
			applyEntryAt(painter, i);
			painter.drawTextField(tb, i, e - i + 1, x, y);
			if (e < end)
				x += measureLineRange(painter, i, e);
			i = e + 1;
		}
	}

	/**
	 * Justifies a horizontal line by spreading maxW - width over its spaces: each gap gets
	 * padSpace and the first extra gaps one more pixel. Example: maxW 100, width 93 and 3 spaces
	 * give padSpace 2 and extra 1, so gaps grow by 3, 2, 2. Lines with no spaces, an exact width
	 * or a hard break are drawn plainly.
	 */
	private void drawJustified(Painter painter, int x, int y, int i, int maxW) {
		if ((segments[i].spaceCount <= 0) || (maxW == segments[i].width) || segments[i].hasBreak) {
			drawSegment(painter, x, y, i);
		} else {
			int start = segments[i].start;
			int end = segments[i].end;
			int height = segments[i].height;
			TextBuffer tb = getTextBuffer();
			int[] lineFlags = computeFlags(tb);
			y += segments[i].ascent;
			int padSpace = (maxW - segments[i].width) / segments[i].spaceCount;
			int extra = (maxW - segments[i].width) % segments[i].spaceCount;
			int pos = start;
			while (pos <= end) {
				// Pieces end at the next space or run end, whichever comes first, so padding lands
				// right after the space character.
				int ws = nextSpaceIndex(pos, end, lineFlags);
				int e = Math.min(ws, Math.min(end, lineEnd(pos)));
				applyEntryAt(painter, pos);
				painter.drawTextField(tb, pos, e - pos + 1, x, y);
				if (e < end) {
					x += measureLineRange(painter, pos, e);
					if (e == ws) {
						x += padSpace;
						if (extra > 0) {
							x++;
							extra--;
						}
					}
				}
				pos = e + 1;
			}
		}
	}

	/**
	 * Stacks horizontal lines down from y. valign 1 centers and 2 bottom-aligns the block, and 3
	 * spreads spare height between lines; halign 1, 2, 3 and 5 place each line left, centered,
	 * right or justified.
	 */
	private void drawSegments(Painter painter, int x, int y, int maxW, int maxH) {
		int padLine = 0;
		int extra = 0;
		int valign = activeText.getVAlign();
		int halign = activeText.getHAlign();
		if (valign != 0) {
			int pH = y;
			int h = 0;
			for (int i = 0; i < segments.length; i++)
				h += segments[i].height;
			switch (valign) {
			case 2:
				y += maxH - h;
				break;
			case 1:
				y += (maxH - h) / 2;
				break;
			case 3:
				// Example: maxH 100, total height 90 and 4 lines give padLine 3 and extra 1, so
				// gaps of 4, 3, 3. Text taller than the box clamps padding to 0.
				if (segments.length > 1) {
					padLine = (maxH - h) / (segments.length - 1);
					extra = (maxH - h) % (segments.length - 1);
					if (padLine < 0) {
						padLine = 0;
						extra = 0;
					}
				}
				break;
			}
			// When alignment moved the block above the box top and keepsStartVisible is set, the
			// first line is pinned to the top instead.
			if ((pH > y) && (activeText.keepsStartVisible()))
				y = pH;
		}
		for (int i = 0; i < segments.length; i++) {
			switch (halign) {
			case 1:
				drawSegment(painter, x, y, i);
				break;
			case 2:
				drawSegment(painter, x + (maxW - segments[i].width) / 2, y, i);
				break;
			case 3:
				drawSegment(painter, x + maxW - segments[i].width, y, i);
				break;
			case 5:
				drawJustified(painter, x, y, i, maxW);
				break;
			}
			y += segments[i].height + padLine;
			if (extra > 0) {
				y += 1;
				extra--;
			}
		}
	}

	/**
	 * Draws one line turned a quarter turn in direction dir: y advances by dir times each piece's
	 * width, and the ascent shifts x by dir times the segment ascent.
	 */
	private void drawRotatedSegment(Painter painter, int x, int y, int i, int dir) {
		int start = segments[i].start;
		int end = segments[i].end;
		int height = segments[i].height;
		TextBuffer tb = getTextBuffer();
		int ascent = dir * segments[i].ascent;
		int pos = start;
		while (pos <= end) {
			int e = Math.min(end, lineEnd(pos));
			applyEntryAt(painter, pos);
			painter.drawTextRotated(tb, pos, e - pos + 1, x - ascent, y, dir * Math.PI / 2);
			if (e < end)
				y += dir * measureLineRange(painter, pos, e);
			pos = e + 1;
		}
	}

	/**
	 * Rotated form of drawJustified; padding and extra pixels move along y in direction dir.
	 */
	private void drawJustifiedRotated(Painter painter, int x, int y, int i, int maxW, int dir) {
		if ((segments[i].spaceCount <= 0) || (maxW == segments[i].width) || segments[i].hasBreak) {
			drawRotatedSegment(painter, x, y, i, dir);
		} else {
			int start = segments[i].start;
			int end = segments[i].end;
			int height = segments[i].height;
			TextBuffer tb = getTextBuffer();
			int[] lineFlags = computeFlags(tb);
			int ascent = dir * segments[i].ascent;
			int padSpace = dir * ((maxW - segments[i].width) / segments[i].spaceCount);
			int extra = (maxW - segments[i].width) % segments[i].spaceCount;
			int pos = start;
			while (pos <= end) {
				int ws = nextSpaceIndex(pos, end, lineFlags);
				int e = Math.min(ws, Math.min(end, lineEnd(pos)));
				applyEntryAt(painter, pos);
				painter.drawTextRotated(tb, pos, e - pos + 1, x - ascent, y, dir * Math.PI / 2);
				if (e < end) {
					y += dir * measureLineRange(painter, pos, e);
					if (e == ws) {
						y += padSpace;
						if (extra > 0) {
							y += dir;
							extra--;
						}
					}
				}
				pos = e + 1;
			}
		}
	}

	/**
	 * Places quarter-turned lines side by side. The sum of line heights w is the block width, x
	 * steps by -dir * (height + padLine) per line, and valign sets each line's place along y. draw
	 * starts dir -1 at the bottom-left corner and dir +1 at the top-right.
	 */
	private void drawRotatedSegments(Painter painter, int x, int y, int maxW, int maxH, int dir) {
		int padLine = 0;
		int extra = 0;
		int valign = activeText.getVAlign();
		int halign = activeText.getHAlign();
		int w = 0;
		for (int i = 0; i < segments.length; i++)
			w += segments[i].height;
		int pX = x;
		// halign shifts the block across x; whether 1 or 3 needs a shift depends on dir, since the
		// two directions start from opposite sides.
		switch (halign) {
		case 5:
			if (segments.length > 1) {
				padLine = (maxW - w) / (segments.length - 1);
				extra = (maxW - w) % (segments.length - 1);
			}
			break;
		case 1:
			if (dir == 1)
				x -= maxW - w;
			break;
		case 2:
			x -= dir * ((maxW - w) / 2);
			break;
		case 3:
			if (dir != 1)
				x += maxW - w;
			break;
		}
		// When the block is wider than the box and alignment would push x past its starting edge,
		// keepsStartVisible restores that edge.
		if (activeText.keepsStartVisible()) {
			if (dir == 1) {
				if (pX < x)
					x = pX;
			} else if (pX > x) {
				x = pX;
			}
		}
		for (int i = 0; i < segments.length; i++) {
			switch (valign) {
			case 0:
				if (dir == 1)
					drawRotatedSegment(painter, x, y, i, dir);
				else
					drawRotatedSegment(painter, x, y - (maxH - segments[i].width), i, dir);
				break;
			case 2:
				if (dir == 1)
					drawRotatedSegment(painter, x, y + (maxH - segments[i].width), i, dir);
				else
					drawRotatedSegment(painter, x, y, i, dir);
				break;
			case 1:
				drawRotatedSegment(painter, x, y + dir * ((maxH - segments[i].width) / 2), i, dir);
				break;
			case 3:
				drawJustifiedRotated(painter, x, y, i, maxH, dir);
				break;
			}
			x -= dir * (segments[i].height + padLine);
			if (extra > 0) {
				x -= dir;
				extra--;
			}
		}
	}

	/**
	 * Draws one vertical column cluster by cluster, centering each across the column thickness and
	 * advancing y by its height. In a right-to-left locale clusters flagged ROTATED go through
	 * drawRotatedRange, turned. Spare length maxW - width goes after clusters that hold a space,
	 * as in drawJustified.
	 */
	private void drawVerticalSegment(Painter painter, int x, int y, int i, int maxW) {
		int padLine = 0;
		int extra = 0;
		int start = segments[i].start;
		int end = segments[i].end;
		int height = segments[i].height;
		if (segments[i].spaceCount > 0 && maxW != segments[i].width && !segments[i].hasBreak) {
			padLine = (maxW - segments[i].width) / segments[i].spaceCount;
			extra = (maxW - segments[i].width) % segments[i].spaceCount;
		}
		int[] lineFlags = computeFlags(getTextBuffer());
		// Sets the shared angle that drawRotatedRange reads, so ROTATED clusters are drawn at
		// -angle, a quarter turn.
		angle = -Math.PI / 2;
		int pos = start;
		while (pos <= end) {
			int e = Math.min(nextSegmentBoundary(pos, lineFlags), end + 1) - 1;
			long point = measureLines(painter, pos, e);
			if (rightToLeft && ((lineFlags[pos] & LineBreaker.ROTATED) != 0))
				drawRotatedRange(painter, x + (height - lowOf(point)) / 2, y, i, pos, e, maxDescent(painter, pos, e), lineFlags, height);
			else
				drawRange(painter, x + (height - lowOf(point)) / 2, y, pos, e, maxDescent(painter, pos, e));
			y += highOf(point);
			if (padLine == 0 && extra == 0) {
			} else {
				// Looks for a SPACE flag inside the cluster; pos is reset to e + 1 afterwards
				// anyway.
				boolean space = false;
				while (!space && pos <= e) {
					space = (lineFlags[pos++] & LineBreaker.SPACE) != 0;
				}
				if (space) {
					y += padLine;
					if (extra > 0) {
						y += 1;
						extra--;
					}
				}
			}
			pos = e + 1;
		}
	}

	/**
	 * Places columns across the box, left to right, or in a right-to-left locale from x + total
	 * width leftward, stepping before each draw. halign 2, 3 and 5 center, right-align or spread
	 * the columns; valign 1 and 2 move each column down, and valign 3 passes maxH so its spare
	 * length is spread over spaces.
	 */
	private void drawVerticalSegments(Painter painter, int x, int y, int maxW, int maxH) {
		int padLine = 0;
		int extra = 0;
		int valign = activeText.getVAlign();
		int halign = activeText.getHAlign();

		// halign 1 needs no offset unless the columns run right to left.
		if (halign != 1 || (rightToLeft)) {
			int pW = x;
			int w = 0;
			for (int i = 0; i < segments.length; i++)
				w += segments[i].height;
			if (rightToLeft)
				x = pW = pW + w;
			switch (halign) {
			case 3:
				x += maxW - w;
				break;
			case 2:
				x += (maxW - w) / 2;
				break;
			case 5:
				if (segments.length > 1) {
					padLine = (maxW - w) / (segments.length - 1);
					extra = (maxW - w) % (segments.length - 1);
				}
				break;
			}
			if ((pW > x) && (activeText.keepsStartVisible()))
				x = pW;
		}
		for (int i = 0; i < segments.length; i++) {
			int pY = y;
			int maxWidth = segments[i].width;
			switch (valign) {
			case 0:
				break;
			case 2:
				pY += maxH - segments[i].width;
				break;
			case 1:
				pY += (maxH - segments[i].width) / 2;
				break;
			case 3:
				maxWidth = maxH;
				break;
			}
			if (rightToLeft) {
				x -= segments[i].height + padLine;
				if (extra > 0) {
					x -= 1;
					extra--;
				}
				drawVerticalSegment(painter, x, pY, i, maxWidth);
			} else {
				drawVerticalSegment(painter, x, pY, i, maxWidth);
				x += segments[i].height + padLine;
				if (extra > 0) {
					x += 1;
					extra--;
				}
			}
		}
	}

	/**
	 * Paints the active text into the box at x, y. Text larger than the box is clipped via
	 * drawSizedRect, and with ellipsis set fitText rewrites the buffer to a prefix ending in
	 * "..."; the ellipsis flag is cleared meanwhile and restored at the end. Plain single-font
	 * text takes drawInRect; everything else lays out for its alignMode and uses the matching
	 * drawer.
	 */
	public void draw(Painter painter, int x, int y, int maxW, int maxH) {
		// Every public entry point brackets its work in beginNest and endNest; the finally keeps
		// the pair balanced even on the early returns.
		painter.beginNest();
		try {
			if (activeText == null || getTextBuffer() == null || getTextBuffer().length < 1)
				return;
			if ((maxW < 1) || (maxH < 1))
				return;
			int width = measureWidth(painter, maxW, maxH);
			int height = measureHeight(painter, maxW, maxH);
			boolean needsClip = ((width > maxW) || (height > maxH));
			boolean shrinkToFit = activeText.isEllipsis();
			if (needsClip) {
				painter.drawSizedRect(x, y, maxW, maxH);
				if (shrinkToFit) {
					activeText.setEllipsis(false);
					fitText(painter, maxW, maxH);
				}
			}
			if (isPlainText(activeText)) {
				boundsRect.left = x;
				boundsRect.top = y;
				boundsRect.right = x + maxW;
				boundsRect.bottom = y + maxH;
				drawInRect(painter,
						(activeText.getFormat() == null || activeText.getFormat().getAttributes() == null) ? null : activeText.getEntry(0),
								boundsRect,
								activeText.getHAlign(),
								activeText.getVAlign(),
								activeText.getBuffer(),
								false);
			} else {
				switch (alignMode(painter)) {
				case 0:
					layoutText(painter, maxW, maxH);
					drawSegments(painter, x, y, maxW, maxH);
					break;
				case 1:
					layoutText(painter, maxW, maxH);
					drawVerticalSegments(painter, x, y, maxW, maxH);
					break;
				case 2:
					layoutText(painter, maxW, maxH);
					drawRotatedSegments(painter, x, y + maxH, maxW, maxH, -1);
					break;
				case 3:
					layoutText(painter, maxW, maxH);
					drawRotatedSegments(painter, x + maxW, y, maxW, maxH, +1);
					break;
				// Mode 4 and any mode not listed go to drawWrapped; for mode 4 the trig fields
				// were set by the measuring above.
				default:
					drawWrapped(painter, x, y, maxW, maxH);
				}
			}
			if (needsClip) {
				painter.endTextDraw();
				activeText.setEllipsis(shrinkToFit);
			}
		}
		finally {
			painter.endNest();
		}
	}

	/**
	 * Relayout is due whenever change flags are pending or either DPI differs from the cached one.
	 * Otherwise unwrapped text ignores box size, and wrapped text compares the box, swapped for
	 * modes 2 and 3 as layoutText stores it, with the cached size.
	 */
	private boolean needsLayout(Painter painter, int availW, int availH) {
		if ((flags != 0) || (dpiX(painter) != baseX) || (dpiY(painter) != baseY))
			return true;
		if (!activeText.isWordWrap())
			return false;
		switch (alignMode(painter)) {
		case 2:
		case 3: {
			int t = availW;
			availW = availH;
			availH = t;
			break;
		}
		}
		return (availW != cachedWidth) || (availH != cachedHeight);
	}

	/**
	 * measureWidth and measureHeight return the low and high halves of the same sizeFor result.
	 */
	public int measureWidth(Painter painter, int maxW, int maxH) {
		painter.beginNest();
		try {
			return lowOf(sizeFor(painter, maxW, maxH));
		}
		finally {
			painter.endNest();
		}
	}

	public int measureHeight(Painter painter, int maxW, int maxH) {
		painter.beginNest();
		try {
			return highOf(sizeFor(painter, maxW, maxH));
		}
		finally {
			painter.endNest();
		}
	}

	private long sizeFor(Painter painter, int maxW, int maxH) {
		return computeSize(painter, maxW, maxH, false);
	}

	/**
	 * Returns pack(height, width) for the active text. shrinkWrap, used by measureRich, stops
	 * adding lines once they pass the box but always keeps the first line.
	 */
	private long computeSize(Painter painter, int maxW, int maxH, boolean shrinkWrap) {
		// For an empty buffer this still reads activeText when it is present. The height
		// is the tallest run's ascent, so an empty cell keeps a line's height.
		if (activeText == null || getTextBuffer() == null || getTextBuffer().length < 1) {
			if (activeText != null && (activeText.getRunCount() != 0) && (alignMode(painter) == 0)) {
				applyEntry(painter, activeText.getEntry(0));
				int height = ascentWithIndent(painter);
				int i = 1;
				while (i < activeText.getRunCount()) {
					applyEntry(painter, activeText.getEntry(i));
					if (ascentWithIndent(painter) > height)
						height = ascentWithIndent(painter);
					i++;
				}
				return pack(height, 0);
			}
			return 0;
		}
		// Plain single-font text is sized by one measurement: the whole buffer's width and one
		// line's ascentWithIndent.
		if (isPlainText(activeText)) {
			boundsRect.left = 0;
			boundsRect.top = 0;
			boundsRect.right = maxW;
			boundsRect.bottom = maxH;
			sizeRectToText(painter,
					activeText.getEntry(0),
					boundsRect,
					activeText.getBuffer(),
					0,
					activeText.getBuffer().length);
			return pack(boundsRect.bottom, boundsRect.right);
		}
		// Wrapped text needs room along its wrapping axis: width for mode 0, height for modes 1 to
		// 3, both otherwise; without it the size is 0.
		if (activeText.isWordWrap()) {
			switch (alignMode(painter)) {
			case 0:
				if (maxW < 1) return 0;
				break;
			default:  if ((maxW < 1) || (maxH < 1)) return 0; break;
			case 1:
			case 2:
			case 3:
				if (maxH < 1) return 0;
				break;
			}
		}
		// The cached size is reused while the layout is current; for unwrapped text that holds
		// even when the box changes, since needsLayout ignores the box for it.
		if (cachedSize != -1 && !needsLayout(painter, maxW, maxH))
			return cachedSize;
		int width = 0;
		int height = 0;
		// Mode 4 runs lines at an angle. The line length is the diagonal across the box at that
		// angle, shortened by the tallest run's ascent projected on each axis.
		if (alignMode(painter) == 4) {
			applyEntry(painter, activeText.getEntry(0));
			int pH = ascentWithIndent(painter);
			int run = 1;
			while (run < activeText.getRunCount()) {
				applyEntry(painter, activeText.getEntry(run));
				if (ascentWithIndent(painter) > pH)
					pH = ascentWithIndent(painter);
				run++;
			}
			angle = textRotation(painter) * Math.PI / 180;
			tanAngle = Math.tan(Math.abs(angle));
			sinAngle = Math.sin(Math.abs(angle));
			cosAngle = Math.cos(Math.abs(angle));
			// Example at 45 degrees with maxH 100, maxW 200 and a tallest ascent of 20: realWidth
			// is 100, both sides shrink by about 14.14 to 85.86, and pW is (int)121.42 = 121.
			double realHeight = maxH;
			double realWidth = realHeight / tanAngle;
			if (realWidth > maxW) {
				realWidth = maxW;
				realHeight = realWidth * tanAngle;
			}
			realHeight -= cosAngle * pH;
			realWidth -= sinAngle * pH;
			int pW = (int)Math.sqrt(realHeight * realHeight + realWidth * realWidth);
			// Height is in effect unlimited, so only the line length wraps.
			layoutText(painter, pW, 1073741823);
			double h = 0;
			width = 0;
			height = 0;
			// Each line shifts sideways by its height times sin plus the next line's height times
			// cos/tan. Width is the largest shift plus the projected line width and height the
			// largest projected line; extent is the total shift and offset the first line's
			// cos/tan term.
			if (angle > 0) {
				for (int i = 0; i < segments.length; i++) {
					h += segments[i].height * sinAngle;
					pW = roundUp(h + segments[i].width * cosAngle);
					if (pW > width)
						width = pW;
					if (i < segments.length - 1)
						h += segments[i].height * cosAngle / tanAngle;
					pH = roundUp(segments[i].width * sinAngle + segments[i].height * cosAngle);
					if (pH > height)
						height = pH;
				}
				extent = (int)(h + 0.5);
				offset = (int)(segments[0].height * cosAngle / tanAngle + 0.5);
			} else {
				for (int i = segments.length - 1; i >= 0; i--) {
					h += segments[i].height * sinAngle;
					pW = roundUp(h + segments[i].width * cosAngle);
					if (pW > width)
						width = pW;
					if (i > 0)
						h += segments[i - 1].height * cosAngle / tanAngle;
					pH = roundUp(segments[i].width * sinAngle + segments[i].height * cosAngle);
					if (pH > height)
						height = pH;
				}
				extent = (int)(h + 0.5);
				offset = (int)(segments[segments.length - 1].height * cosAngle / tanAngle + .5);
			}
		} else {
			// Other modes lay out in the box itself; offset is 0 since lines are not shifted.
			offset = 0;
			layoutText(painter, maxW, maxH);
			switch (alignMode(painter)) {
			// Mode 0 stacks lines downward: heights add up and the widest line sets the width.
			case 0:
				for (int i = 0; i < segments.length; i++) {
					height += segments[i].height;
					if (shrinkWrap && height > maxH && i > 0) {
						height -= segments[i].height;
						break;
					}
					if (segments[i].width > width)
						width = segments[i].width;
				}
				extent = height;
				break;
			case 2:
			case 3:
			// In modes 1 to 3 lines stack across the box, so line heights add into width and line
			// widths set the height.
			case 1:
				for (int i = 0; i < segments.length; i++) {
					width += segments[i].height;
					if (shrinkWrap &&  width > maxW && i > 0) {
						width -= segments[i].height;
						break;
					}
					if (segments[i].width > height)
						height = segments[i].width;
				}
				extent = width;
				break;
			}
		}
		cachedSize = pack(height, width);
		return cachedSize;
	}

	/**
	 * Shortens the buffer until it fits, ending it with "...". If the width overflows by less than
	 * the height, candidates are tested by height at width maxW, otherwise by width at height
	 * maxH. A binary search on prefix length gives a start, a linear pass finds the first prefix
	 * that no longer fits, and the one before it is kept.
	 */
	public void fitText(Painter painter, int maxW, int maxH) {
		int w = measureWidth(painter, maxW, maxH);
		int h = measureHeight(painter, maxW, maxH);
		if (w > maxW || h > maxH) {
			boolean shrinkW = Math.abs(w - maxW) < Math.abs(h - maxH);
			TextBuffer tb = getTextBuffer();
			// This local keeps the original string, since every trial overwrites the buffer.
			String text = tb.toString();
			int min = 0;
			int max = tb.size() - 1;
			while (min <= max) {
				int p = (min + max) / 2;
				// Each trial clears cachedSize and raises change flags so the measure below really
				// relayouts.
				cachedSize = -1;
				addFlags(255);
				tb.setString(text.substring(0, p + 1));
				tb.appendString("...");
				if (shrinkW) {
					int k = measureHeight(painter, maxW, 1073741823);
					// An exact match ends the search by setting min past max.
					if (k == maxH) {
						min = p + 1;
						max = p;
					} else if (k > maxH) {
						max = p - 1;
					} else {
						min = p + 1;
					}
				} else {
					int k = measureWidth(painter, 1073741823, maxH);
					if (k == maxW) {
						min = p + 1;
						max = p;
					} else if (k > maxW) {
						max = p - 1;
					} else {
						min = p + 1;
					}
				}
			}
			min = Math.max(0, Math.min(min, max));
			max = text.length() - 1;
			// Example: if prefixes of up to 4 characters fit and 5 does not, the pass breaks with
			// min 5 and the buffer becomes the first 4 characters plus "...".
			while (min <= max) {
				int p = min;
				cachedSize = -1;
				addFlags(255);
				tb.setString(text.substring(0, p));
				tb.appendString("...");
				if (shrinkW) {
					int k = measureHeight(painter, maxW, 1073741823);
					if (k > maxH)
						break;
				} else {
					int k = measureWidth(painter, 1073741823, maxH);
					if (k > maxW)
						break;
				}
				min = p + 1;
			}
			cachedSize = -1;
			addFlags(255);
			tb.setString(text.substring(0, Math.max(0, min - 1)));
			tb.appendString("...");
		}
	}

	private void drawRotatedAt(Painter painter, double x, double y, int i, int[] lineFlags, int maxW) {
		drawRotatedRange(painter, x, y, i, segments[i].start, segments[i].end, segments[i].height, lineFlags, maxW);
	}

	/**
	 * Draws part of an angled line piece by piece at -angle, moving along the line by sin on x and
	 * cos on y, the y sign set by the rotation's sign. halign 2 and 3 move the start by half or
	 * all of the spare length when there is more than one line, and halign 5 spreads startX -
	 * width over the spaces.
	 */
	private void drawRotatedRange(Painter painter, double x, double y, int i, int start, int end, int height, int[] lineFlags, int maxW) {
		TextBuffer tb = getTextBuffer();
		int extra = 0;
		int padSpace = 0;
		int halign = activeText.getHAlign();
		switch (halign) {
		case 2:
		case 3: {
			if (segments.length > 1) {
				double w = maxW - segments[i].width;
				if (halign == 2)
					w = w / 2;
				x += sinAngle * w;
				if (textRotation(painter) >= 0)
					y -= cosAngle * w;
				else
					y += cosAngle * w;
			}
		} break;
		case 5: {
			if (segments[i].spaceCount >= 1) {
				padSpace = (startX - segments[i].width) / segments[i].spaceCount;
				extra = (startX - segments[i].width) % segments[i].spaceCount;
			}
		} break;
		}
		int pos = start;
		while (pos <= end) {
			int e = Math.min(end, lineEnd(pos));
			int ws = -1;
			// Pieces stop at spaces only when there is padding to add.
			if (extra != 0 || padSpace != 0) {
				ws = nextSpaceIndex(pos, end, lineFlags);
				e = Math.min(ws, e);
			}
			applyEntryAt(painter, pos);
			// Positions stay doubles and are rounded only when drawn, so fractional steps add up
			// without losing their fractions.
			painter.drawTextRotated(tb, pos, e - pos + 1, (int)(x + 0.5), (int)(y + 0.5), -angle);
			if (e < end) {
				int w = measureLineRange(painter, pos, e);
				x += sinAngle * w;
				if (angle > 0)
					y -= cosAngle * w;
				else
					y += cosAngle * w;
				if (e == ws) {
					if (padSpace != 0) {
						x += sinAngle * padSpace;
						if (angle > 0)
							y -= cosAngle * padSpace;
						else
							y += cosAngle * padSpace;
					}
					if (extra > 0) {
						x += sinAngle;
						if (angle > 0)
							y -= cosAngle;
						else
							y += cosAngle;
						extra--;
					}
				}
			}
			pos = e + 1;
		}
	}

	/**
	 * Draws angled text using the trig fields set by computeSize, which sizeFor calls first. For
	 * rotation >= 0 lines are drawn in order with y at the bottom of the block; for a negative
	 * rotation from the last line back with y at its top. Each line's origin is moved by its
	 * ascent projected on the angle.
	 */
	private void drawWrapped(Painter painter, int x, int y, int maxW, int maxH) {
		long point = sizeFor(painter, maxW, maxH);
		int w = lowOf(point);
		int h = highOf(point);

		double X = x;
		int[] lineFlags = computeFlags(getTextBuffer());
		int extra = 0;
		int padLine = 0;
		int rotation = textRotation(painter);
		switch (activeText.getVAlign()) {
		case 0:
			if (rotation >= 0)
				y += h;
			break;
		case 1:
			if (rotation >= 0)
				y += maxH - (maxH - h) / 2;
			else
				y += (maxH - h) / 2;
			break;
		case 2:
			if (rotation >= 0)
				y += maxH;
			else
				y += maxH - h;
			break;
		case 3:
			if (rotation >= 0)
				y += maxH;
			break;
		}
		switch (activeText.getHAlign()) {
		case 0:
		case 1:
			break;
		case 3:
			X += maxW - w;
			break;
		case 2:
			X += (maxW - w) / 2;
			break;
		// halign 5 spreads maxW - w between lines, one extra pixel to the first gaps as in
		// drawSegments.
		case 5:
			if (segments.length > 1) {
				padLine = (maxW - w) / (segments.length - 1);
				extra = (maxW - w) % (segments.length - 1);
			}
			break;
		}
		if (rotation >= 0) {
			for (int i = 0; i < segments.length; i++) {
				int tH = segments[i].height;
				int m = tH - segments[i].ascent;
				drawRotatedAt(painter,
						X + segments[i].ascent * sinAngle,
						y - m * cosAngle,
						i,
						lineFlags,
						w);
				if (i < segments.length - 1) {
					// The step to the next line is this line's height times sin plus the next
					// line's height times cos/tan, the shift computeSize used for the width.
					X += segments[i].height * sinAngle + segments[i + 1].height * cosAngle / tanAngle + padLine;
					if (extra > 0) {
						X += 1;
						extra--;
					}
				}
			}
		} else {
			for (int i = segments.length - 1; i >= 0; i--) {
				int m = segments[i].height - segments[i].ascent;
				drawRotatedAt(painter,
						X + m * sinAngle,
						y + segments[i].ascent * cosAngle,
						i,
						lineFlags,
						w);
				if (i > 0) {
					X += segments[i].height * sinAngle + segments[i - 1].height * cosAngle / tanAngle + padLine;
					if (extra > 0) {
						X += 1;
						extra--;
					}
				}
			}
		}
	}

	/**
	 * Created once and bound to this layout; callers overwrite its buffer, runs and settings on
	 * every use, so its contents hold only within one call.
	 */
	private RichText getRotatedModel() {
		if (rotatedText == null) {
			rotatedText = new RichText();
			rotatedText.setLayout(this);
		}
		return rotatedText;
	}
	/**
	 * Font currently set on the painter, else the fallback's, else null; used as the default run
	 * when a buffer arrives without runs.
	 */
	private TextFont attributesOf(Painter painter) {
		if (painter != null)
			return painter.getAttributes();
		else if (fallback != null)
			return fallback.getFont();
		return null;
	}

	/**
	 * Whether non-horizontal modes are allowed: the painter's isLocked value, or the fallback's
	 * canRotateText; false with neither.
	 */
	private boolean isRotationAllowed(Painter painter) {
		if (painter != null)
			return painter.isLocked();
		else if (fallback != null)
			return fallback.canRotateText();
		return false;
	}

	/**
	 * Measures or draws richText in area depending on whether format has any modeMask bit, and
	 * returns pack(extent, offset) from the sizing; the plain path returns pack(ascent, 0)
	 * instead. During the call richText is both text and activeText, and both are nulled
	 * afterwards.
	 */
	public long measureRich(Painter painter, RichText richText, Rect area, int format) {
		painter.beginNest();
		try {
			if (isPlainText(richText)) {
				TextFont entry = (richText.getFormat() == null || richText.getFormat().getAttributes() == null) ? 
						null :
							richText.getEntry(0);
				if (((format & modeMask) != 0)) {
					sizeRectToText(painter, entry, area, richText.getBuffer(), 0, richText.getBuffer().length);
				} else {
					drawInRect(painter, entry, area, richText.getHAlign(), richText.getVAlign(), richText.getBuffer(), true);
				}
				return pack(ascentWithIndent(painter), 0);
			}
			activeText = richText;
			text = richText;
			try {
				// Forces a full relayout, since richText may differ from whatever was laid out
				// last.
				addFlags(0xFFFF);
				if ((format & modeMask) != 0) {
					// an empty side of the area turns the fixed-size request into a one-sided fit
					if (((format & 0x200) != 0) && ((area.getWidth() > 0) || (area.getHeight() > 0))) {
						// Example: format 0x200 with a zero-width area of height 50 becomes
						// 0x2000, sizing with unlimited width at height 50.
						if (area.getWidth() == 0)
							format = (format & ~0x200) | 0x2000;
						if (area.getHeight() == 0)
							format = (format & ~0x200) | 0x8000;
					}
					// Only the first set bit applies: 0x1000 sets the right edge at unlimited
					// width, 0x4000 the bottom edge at unlimited height, 0x2000 and 0x8000 both
					// edges with width or height unlimited, and 0x200 sizes within the area,
					// moving the right edge only with 0x800. The fitRect searches and a
					// shrink-wrapped size follow.
					if ((format & 0x1000) != 0) {
						area.right = area.left + measureWidth(painter, 1073741823, area.getHeight());
					} else if ((format & 0x4000) != 0) {
						area.bottom = area.top + measureHeight(painter, area.getWidth(), 1073741823);
						// A rotated format also has its height fitted.
						if ((richText.getFormat().getRotation() != 0)) {
							fitRectHeight(painter, area);
						}
					} else if ((format & 0x2000) != 0) {
						long point = sizeFor(painter, 1073741823, area.getHeight());
						area.right = area.left + lowOf(point);
						area.bottom = area.top + highOf(point);
					} else if ((format & 0x8000) != 0) {
						long point = sizeFor(painter, area.getWidth(), 1073741823);
						area.right = area.left + lowOf(point);
						area.bottom = area.top + highOf(point);
					} else if ((format & 0x200) != 0) {
						long point = sizeFor(painter, area.getWidth(), area.getHeight());
						if ((format & 0x800) != 0) {
							area.right = area.left + lowOf(point);
							area.bottom = area.top + highOf(point);
						} else {
							area.bottom = area.top + highOf(point);
						}
					} else if ((format & 0x1000000) != 0) {
						fitRectHeight(painter, area);
					} else if ((format & 0x2000000) != 0) {
						fitRectWidth(painter, area);
					} else if ((format & 0x4000000) != 0) {
						long point = computeSize(painter, area.getWidth(),
								area.getHeight(),
								true);
						area.right = area.left + lowOf(point);
						area.bottom = area.top + highOf(point);
					}
				} else {
					// In draw mode, 0x400 asks for a clip when the text would exceed the area.
					boolean needsClip = false;
					if ((format & 0x400) != 0) {
						long point = sizeFor(painter, area.getWidth(),
								area.getHeight());
						needsClip = (lowOf(point) > area.getWidth()) || (highOf(point) > area.getHeight());
					}
					if (needsClip) painter.drawRectFromRect(area);
					draw(painter, area.left, area.top, area.getWidth(), area.getHeight());
					if (needsClip) painter.endTextDraw();
				}
			}
			finally {
				activeText = null;
				text = null;
			}
			return pack(extent, offset);
		}
		finally {
			painter.endNest();
		}
	}

	/**
	 * Tests widths below the area's width, keeping the smallest tested one whose wrapped height
	 * stays within maxH, and sizes the rectangle at it. It runs only when the full-width height is
	 * below maxH, and stops early once a tested width is narrower than the text's measured width,
	 * such as a long word. Otherwise the full-width size is used.
	 */
	private void fitRectWidth(Painter painter, Rect didRect) {
		int maxW = didRect.getWidth();
		int maxH = didRect.getHeight();
		long point = sizeFor(painter, maxW, 1073741823);
		if (highOf(point) < maxH && lowOf(point) <= maxW) {
			int bestW = maxW;
			int min = 0;
			int max = maxW - 1;
			while (min <= max) {
				int p = (min + max) / 2;
				point = sizeFor(painter, p, 1073741823);
				if (lowOf(point) > p)
					break;
				if (highOf(point) > maxH) {
					max = p - 1;
				} else {
					if (p < bestW)
						bestW = p;
					min = p + 1;
				}
			}
			point = sizeFor(painter, bestW, 1073741823);
			didRect.right = didRect.left + lowOf(point);
			didRect.bottom = didRect.top + highOf(point);
		} else {
			didRect.right = didRect.left + lowOf(point);
			didRect.bottom = didRect.top + highOf(point);
		}
	}

	/**
	 * Counterpart of fitRectWidth with the axes swapped: tests heights below maxH at unlimited
	 * width and keeps the smallest tested one whose width stays within maxW.
	 */
	private void fitRectHeight(Painter painter, Rect didRect) {
		int maxW = didRect.getWidth();
		int maxH = didRect.getHeight();
		long point = sizeFor(painter, 1073741823, maxH);
		if (highOf(point) <= maxH && lowOf(point) < maxW) {
			int bestH = maxH;
			int min = 0;
			int max = maxH - 1;
			while (min <= max) {
				int p = (min + max) / 2;
				point = sizeFor(painter, 1073741823, p);
				if (highOf(point) > p)
					break;
				if (lowOf(point) > maxW) {
					max = p - 1;
				} else {
					if (p < bestH)
						bestH = p;
					min = p + 1;
				}
			}
			point = sizeFor(painter, 1073741823, bestH);
			didRect.right = didRect.left + lowOf(point);
			didRect.bottom = didRect.top + highOf(point);
		} else {
			didRect.right = didRect.left + lowOf(point);
			didRect.bottom = didRect.top + highOf(point);
		}
	}

	/**
	 * Rounds away from zero unless within 0.00001 of a whole number: 3.2 gives 4, -3.2 gives -4
	 * and 3.000001 gives 3.
	 */
	private int roundUp(double val) {
		int p = (int) val;
		if (Math.abs(val - p) > 0.00001) {
			if (p > 0)
				p += 1;
			else
				p -= 1;
		}
		return p;
	}

	/**
	 * Tests bits in the order 1, 4, 2, 8, so f = 6 gives 3 because bit 4 is checked before bit 2;
	 * with none set the result is 1.
	 */
	private int decodeHAlign(int f) {
		if ((f & 1) != 0)
			return 1;
		if ((f & 4) != 0)
			return 3;
		if ((f & 2) != 0)
			return 2;
		if ((f & 8) != 0)
			return 5;
		return 1;
	}
	/**
	 * Bit 0x10 wins over 0x40 and 0x20; with none set the result is 0.
	 */
	private int decodeVAlign(int f) {
		if ((f & 0x10) != 0)
			return 0;
		if ((f & 0x40) != 0)
			return 2;
		if ((f & 0x20) != 0)
			return 1;
		return 0;
	}
	/**
	 * 0 means no explicit direction, which callers replace with detection.
	 */
	private int decodeDirection(int f) {
		if ((f & 0x10000000) != 0)
			return 1;
		else if ((f & 0x20000000) != 0)
			return 2;
		return 0;
	}
	/**
	 * A simple format has left, center or right alignment (justify, 5, fails isValidAlign), no
	 * rotation byte in bits 16 to 23, and either no 0x100 bit or 0x80 also set with no ellipsis
	 * bit and no explicit direction. The 0x100/0x80 pair matches the test measureBuffer uses to
	 * turn on word wrap.
	 */
	private boolean isSimpleText(int f) {
		return isValidAlign(decodeHAlign(f)) &&
				(((f >>> 16) & 0xFF) == 0) &&
				(((f & 0x100) == 0) || (((f & 0x80) != 0) && ((f & 0x40000000) == 0) && (decodeDirection(f) == 0)));
	}

	/**
	 * Measures or draws a raw buffer described by format bits. Plain text with at most one run
	 * goes straight to sizeRectToText or drawInRect; otherwise the buffer and settings go into the
	 * scratch model and measureRich does the work. oldRuns, when given, replaces the model's runs
	 * for the call and the previous runs are put back afterwards.
	 */
	public long measureBuffer(Painter painter, TextBuffer tb, Rect area, int format, FormatRunList oldRuns) {
		painter.beginNest();
		try {
			int direction = decodeDirection(format);
			if (direction == 0)
				direction = getLineBreaker().detectDirection(tb);
			if (isSimpleText(format) && isSingleRun(oldRuns) && isPlainRange(tb, 0, tb.length, direction == 1)) {
				TextFont entry = (oldRuns == null) ? null : oldRuns.getItem(0);
				if (((format & modeMask) != 0)) {
					sizeRectToText(painter, entry, area, tb, 0, tb.length);
				} else {
					drawInRect(painter, entry, area, decodeHAlign(format), decodeVAlign(format), tb, true);
				}
				return pack(ascentWithIndent(painter), 0);
			}
			RichText rt = getRotatedModel();

			FormatRunList oldsegs = null;
			boolean format2 = (oldRuns != null);
			if (format2) {
				rt.setBuffer(tb);
				oldsegs = rt.getRuns();
				rt.setRuns(oldRuns);
			} else {
				rt.setText(tb, attributesOf(painter));
			}
			// Word wrap and long-word breaking both follow 0x100 without 0x80.
			rt.setWordWrap(((format & 0x100) != 0) && ((format & 0x80) == 0));
			rt.setBreakLongWords(((format & 0x100) != 0) && ((format & 0x80) == 0));
			rt.setHAlign(decodeHAlign(format));
			rt.setVAlign(decodeVAlign(format));
			rt.setDirection(direction);
			// The rotation byte is stored offset by 91: 0 means none, otherwise angle = byte - 91,
			// so 136 gives 45 and 1 gives -90.
			int rotation = (format >>> 16) & 0xFF;
			rt.setAngle((rotation == 0) ? 0 : rotation - 91);
			rt.setUnrotated(rt.getAngle() == 0);
			rt.setEllipsis((format & 0x40000000) != 0);
			
			long point = measureRich(painter, rt, area, format);
			if (format2) {
				rt.setRuns(oldsegs);
			}
			return point;
		}
		finally {
			painter.endNest();
		}
	}

	/**
	 * Like measureBuffer but styled from a cell format. The format is copied into the scratch
	 * model only when it differs, with change flags raised so the next measure relayouts, and a
	 * default run from the current font is set when the model has none.
	 */
	public long measureBufferFormat(Painter painter, TextBuffer tb, Rect area, CellFormat2 cf, int format) {
		painter.beginNest();
		try{
			if (isSimpleText(format) && isPlainFormat(cf) && isPlainRange(tb, 0, tb.length, (format & 0x10000000) != 0)) {
				TextFont entry = (cf == null || cf.getAttributes() == null) ? null : cf.getItem(0);
				if ((format & modeMask) != 0) {
					sizeRectToText(painter, entry, area, tb, 0, tb.length);
				} else {
					drawInRect(painter, entry, area, decodeHAlign(format), decodeVAlign(format), tb, true);
				}
				return pack(ascentWithIndent(painter), 0);
			}
			RichText rt = getRotatedModel();
			rt.setBuffer(tb);
			boolean formats_equal = cf.equalsFormat(rt.getFormat());
			if (!formats_equal) {
				rt.getFormat().copyFrom(cf);
				rt.addChangeFlags(255);
			}

			if (rt.getRunCount() == 0) {
				rt.setDefaultEntry(attributesOf(painter));
			}
			return measureRich(painter, rt, area, format);
		}
		finally {
			painter.endNest();
		}
	}
	/**
	 * Draws len characters from start as one unwrapped, left-aligned line at x, y. Plain ranges
	 * with zero or one run are drawn directly; others go through the scratch model and measureRich
	 * with format 0, which takes its draw branch in an unbounded rectangle.
	 */
	public void drawFormattedRange(Painter painter, int x, int y, TextBuffer tb, int start, int len, FormatRunList oldsegs, int format) {
		painter.beginNest();
		try {			
			int direction = decodeDirection(format);
			if (direction == 0)
				direction = getLineBreaker().detectCharsDirection(tb.chars, start, len);
			if (len > 0) {
				// An explicit direction bit within 0x30000000 forces the full path.
				if (((format & 0x30000000) == 0) && isPlainRange(tb, start, len, direction == 1)) {
					if (oldsegs == null) {
						drawEntryText(painter, (TextFont)null, x, y, tb, start, len);
						return;
					}
					if (isSingleRun(oldsegs)) {
						drawEntryText(painter, oldsegs.getItem(0), x, y, tb, start, len);
						return;
					}
				}
				RichText rt = getRotatedModel();
				// A partial range is copied out as a string so the model covers only the drawn
				// characters.
				if (start == 0 && len == tb.length) {
					rt.setBuffer(tb);
				} else {
					rt.setText(tb.toString().substring(start, start + len));
				}
				FormatRunList oldRuns = null;
				boolean format2 = (oldsegs != null);
				if (format2) {
					oldRuns = rt.getRuns();
					rt.setRuns(oldsegs);
				} else {
					rt.setDefaultEntry(attributesOf(painter));
				}
				rt.setWordWrap(false);
				rt.setBreakLongWords(false);
				rt.setHAlign(1);
				rt.setVAlign(0);
				rt.setAngle(0);
				rt.setDirection(direction);
				if (scratchRect == null) {
					scratchRect = new Rect();
				}
				scratchRect.set(x, y, 1073741823, 1073741823);
				measureRich(painter, rt, scratchRect, 0);
				if (format2) {
					rt.setRuns(oldRuns);
				}
			}
		}
		finally {
			painter.endNest();	
		}
	}

	/**
	 * Returns false if any character at or below the threshold is a tab, CR or LF, or is at least
	 * '0'. Without digit shaping the threshold is 0x0D, so only those three control characters
	 * fail; with it the threshold is 57, so characters from '0' up to 57 fail too.
	 */
	private boolean isPlainRange(TextBuffer tb, int offset, int len, boolean isRTL) {
		int maxBoring = (digitShaping) ? 57 : 0x000D;
		int end = offset + len;
		for (int i = offset; i < end; i++) {
			if (tb.chars[i] <= maxBoring) {
				switch(tb.chars[i]) {
				case '\r':
				case '\n':
				case '\t':
					return false;
				default: {
					if (tb.chars[i] >= '0')
						return false;
				}
				}
			}
		}
		return true;
	}
	/**
	 * A null list counts as a single run.
	 */
	private boolean isSingleRun(FormatRunList oldsegs) {
		return (oldsegs == null) || (oldsegs.size() == 1);
	}
	/**
	 * Any one of these properties sends the text down the full layout path; line style is checked
	 * with the same test as horizontal alignment.
	 */
	private boolean isPlainFormat(CellFormat2 cellFmt) {
		return !cellFmt.isBold() &&
				!cellFmt.isItalic() &&
				cellFmt.getRotation() == 0 &&
				isValidAlign(cellFmt.getLineStyle()) &&
				isSingleRun(cellFmt.getAttributes()) &&
				cellFmt.getBorderMode() == 0 &&
				!cellFmt.isLocked();
	}
	private boolean isPlainText(RichText richText) {
		return !richText.isWordWrap() && isPlainFormat(richText.getFormat()) &&
				isPlainRange(richText.getBuffer(), 0, richText.getBuffer().length, (richText.getFormat().getBorderMode() == 2));
	}
	private boolean isValidAlign(int halign) {
		return halign == 1 || halign == 3 || halign == 2;
	}
	/**
	 * Installs entry when given, otherwise keeps the current font, and draws with y moved down by
	 * the painter's descent.
	 */
	private void drawEntryText(Painter painter, TextFont entry, int x, int y, TextBuffer tb, int offset, int length) {
		if (entry != null) {
			applyEntry(painter, entry);
		}
		painter.drawTextField(tb, offset, length, x, y + painter.getDescent());
	}
	/**
	 * Sets right and bottom from the top-left corner: the width of the range and one line's
	 * ascentWithIndent.
	 */
	private void sizeRectToText(Painter painter, TextFont entry, Rect phRect, TextBuffer tb, int offset, int length) {
		if (entry != null) {
			applyEntry(painter, entry);
		}
		phRect.right = phRect.left + measureSpan(painter, tb, offset, length);
		phRect.bottom = phRect.top + ascentWithIndent(painter);
	}
	/**
	 * Draws one plain line inside phRect. With needClip set, a copy of the rectangle is sized to
	 * the text and clipping is pushed only if the text is larger; endTextDraw then pops it. halign
	 * 2 centers and 3 right-aligns (a width of 100 with 60 of text gives x + 20 or x + 40); valign
	 * 1 and 2 center or bottom-align one line's height.
	 */
	private void drawInRect(Painter painter, TextFont entry, Rect phRect, int halign, int valign, TextBuffer tb, boolean needClip) {
		if (needClip) {
			tempRect.copyFrom(phRect);
			sizeRectToText(painter, entry, tempRect, tb, 0, tb.length);
			needClip = (phRect.getWidth() < tempRect.getWidth() || phRect.getHeight() < tempRect.getHeight());
			if (needClip) {
				painter.drawRectFromRect(phRect);
			}
		}
		int x = phRect.left;
		int y = phRect.top;
		switch (halign) {
		case 2:
			x += (phRect.getWidth() - measureSpan(painter, tb, 0, tb.length)) / 2;
			break;
		case 3:
			x += phRect.getWidth() - measureSpan(painter, tb, 0, tb.length);
		}
		switch (valign) {
		case 1:
			y += (phRect.getHeight() - ascentWithIndent(painter)) / 2;
			break;
		case 2:
			y += phRect.getHeight() - ascentWithIndent(painter);
		}
		drawEntryText(painter, entry, x, y, tb, 0, tb.length);
		if (needClip) {
			painter.endTextDraw();
		}
	}
	/**
	 * Segments added so far; after layout it equals the length of segments.
	 */
	int getSegmentCount() {
		return segmentCount;
	}
	@Override
	public String toString(){ return super.toString(); }

}
