/*
 * Keeps per-row or per-column settings (size, cell format, outline level, collapsed and hidden
 * flags) as a doubly linked list of runs that together cover indexes 0 to lastIndex. Each edit
 * walks the range with findRun, copies the run involved, changes the copy and hands it to
 * setRunFormat. setRunFormat splits runs so the range stands alone, then merges any neighbours
 * left equal. rebuild then renumbers run starts, pushes the list defaults into runs that use them,
 * clears stale collapse marks and recounts the runs. The cursor caches the last run found, so
 * lookups near each other stay cheap.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;

public class FormatRunList extends Obj implements Constants {
	SheetImpl sheet;
	boolean byRow;
	/**
	 * First run of the chain; runs are joined through next and prev, and rebuild recomputes each
	 * first from the previous run's last.
	 */
	FormatRun head;
	/**
	 * Run last returned by findRun; findRun walks from here, and advance and resetCursor move it
	 * for sequential reads.
	 */
	FormatRun cursor;
	/**
	 * Highest index the runs cover; a range that reaches from 0 to here is treated as a change to
	 * the list defaults.
	 */
	int lastIndex;
	/**
	 * List-wide hidden default, copied by rebuild into the defaultHidden flag of every run marked
	 * usesDefault.
	 */
	boolean hidden;
	/**
	 * When set, a summary entry follows its detail instead of preceding it, so outline tests look
	 * at a run's last index and scan toward next.
	 */
	boolean reversed;
	/**
	 * Size given by rebuild to usesDefault runs that are not default-hidden.
	 */
	short defaultSize;
	/** The standard column width of the file format (the width of columns never sized). */
	short standardWidth;
	short defaultLevel;
	/**
	 * Deepest outline level seen by the last rebuild.
	 */
	byte maxLevel;
	/** The place of the last run (runs are numbered from 0 at the head); the outline groups are the runs. */
	int lastGroup = -1;
	/**
	 * Entry and in-entry offset found by the last seekOffset call.
	 */
	int cursorRow;
	int cursorOffset;

	/**
	 * Leaves the list without runs; findRun and rebuild both read head, so the list must be
	 * refilled before either is called.
	 */
	public void clear() {
		this.cursor = null;
		this.head = null;
	}

	FormatRunList(SheetImpl sheet, boolean byRow) {
		this.sheet = sheet;
		this.byRow = byRow;
	}

	/**
	 * The copy is bound to the option's target sheet when there is one, otherwise to this list's
	 * sheet.
	 */
	FormatRunList copy(BookCopyOptions options) {
		FormatRunList result = new FormatRunList(options.hasTargetSheet() ? options.getTargetSheet() : this.sheet, this.byRow);
		result.copyFrom(this, options);
		return result;
	}

	/**
	 * Duplicates each source run in order and links the copies. The first values are left as
	 * duplicated and are set by the closing rebuild.
	 */
	void copyFrom(FormatRunList source, BookCopyOptions options) {
		this.clear();
		this.lastIndex = source.lastIndex;
		this.hidden = source.hidden;
		this.reversed = source.reversed;
		this.defaultSize = source.defaultSize;
		this.defaultLevel = source.defaultLevel;
		FormatRun previous = null;

		for(FormatRun run = source.head; run != null; run = run.next) {
			FormatRun runCopy = run.duplicate(options);
			runCopy.prev = previous;
			if (previous == null) {
				this.head = runCopy;
			} else {
				previous.next = runCopy;
			}

			previous = runCopy;
		}

		this.rebuild();
	}

	/**
	 * Replaces any runs with one run built from the given defaults and the book's default format.
	 */
	void init(int lastIndex, int defaultSize, int defaultLevel, boolean hidden) {
		this.lastIndex = lastIndex;
		this.defaultSize = (short)defaultSize;
		this.defaultLevel = (short)defaultLevel;
		this.hidden = hidden;
		this.head = new FormatRun(lastIndex, defaultSize, hidden, this.sheet.book.getDefaultFormat());
		this.rebuild();
	}

	/**
	 * Moves count entries from src to dest, clipped at lastIndex, then resets the uncovered source
	 * part. For example, with dest 5, src 2 and count 4: srcEnd is 5 and destEnd is 8. Entries
	 * 2..5 are copied to 5..8, then srcEnd drops to 4, so entries 2..4 get a default run.
	 */
	void insertRows(int dest, int src, int count) {
		int srcEnd = src + count - 1;
		int destEnd = dest + count - 1;
		if (destEnd > this.lastIndex) {
			destEnd = this.lastIndex;
		}

		this.copyRange(dest, destEnd - dest + 1, src, srcEnd - src + 1, this, false, (BookCopyOptions)null);
		// the part of the source range not covered by the destination goes back to defaults
		if (dest < src) {
			if (src <= destEnd) {
				src = destEnd + 1;
			}
		} else if (srcEnd >= dest) {
			srcEnd = dest - 1;
		}

		if (srcEnd > this.lastIndex) {
			srcEnd = this.lastIndex;
		}

		if (src <= srcEnd) {
			this.assignRun(src, srcEnd, new FormatRun(0, this.getDefaultSize(), this.hidden, this.sheet.book.getDefaultFormat()));
		}

		this.rebuild();
	}

	/**
	 * Cuts run after splitIndex and links tail in to hold splitIndex+1 through the run's old last;
	 * splitIndex must lie before run.last or the run would be left empty.
	 */
	void insertAfter(FormatRun run, int splitIndex, FormatRun tail) {
		tail.last = run.last;
		tail.first = splitIndex + 1;
		run.last = splitIndex;
		if ((tail.next = run.next) != null) {
			tail.next.prev = tail;
		}

		run.next = tail;
		tail.prev = run;
	}

	/**
	 * Unlinks run and gives its indexes to a neighbour. prev extends over them, or, when run is
	 * the head, next becomes the head starting at 0. If prev and next then compare equal, they are
	 * merged by a recursive removal.
	 */
	void removeRun(FormatRun run) {
		FormatRun next = run.next;
		FormatRun prev = run.prev;
		if (run == this.cursor) {
			this.cursor = prev != null ? prev : next;
		}

		if (next != null) {
			next.prev = prev;
			if (prev == null) {
				next.first = 0;
			}
		}

		if (prev != null) {
			prev.last = run.last;
			prev.next = next;
			if (next != null && prev.compareFormat(next) == 0) {
				this.removeRun(next);
			}
		} else {
			this.head = next;
		}

	}

	/**
	 * Gives the range [first, last] one set of values, piece by piece. Each pass handles the run
	 * that holds first, cut short at last. A range spanning the whole list is always stored as the
	 * list default.
	 */
	void setRunFormat(int first, int last, boolean usesDefault, boolean defaultHidden, int size, CellFormatState format, int level, boolean collapsed, boolean hidden) {
		if (first == 0 && last == this.lastIndex) {
			usesDefault = true;
		}

		if (usesDefault) {
			this.setDefaultHidden(size, defaultHidden);
		}

		boolean outlineDirty = false;

		while(first <= last) {
			FormatRun run = this.findRun(first);
			int end = run.getLast();
			if (end > last) {
				end = last;
			}

			// Runs that already match are left alone, so no split is made. A negative size leaves
			// size out of the comparison.
			if (run.defaultHidden != defaultHidden || size >= 0 && run.size != size || run.format != format || run.usesDefault != usesDefault || run.level != level || run.collapsed != collapsed || run.hidden != hidden) {
				// The outline needs a refresh when the hidden flag changes, or when the run's
				// hidden flag disagrees with whether the new size is zero.
				outlineDirty |= run.hidden != hidden || run.hidden != (size == 0);
				FormatRun split = null;
				FormatRun rest = null;
				// Copies are taken before any relinking. split holds the part from first on and
				// becomes the run that is edited, and rest holds what lies past end.
				if (run.getFirst() < first) {
					split = new FormatRun(run);
				}

				if (run.getLast() > end) {
					rest = new FormatRun(run);
				}

				if (split != null) {
					this.insertAfter(run, first - 1, split);
					run = split;
				}

				if (rest != null) {
					this.insertAfter(run, end, rest);
				}

				run.assignSize(size, usesDefault, defaultHidden);
				run.format = format;
				run.level = (byte)level;
				run.collapsed = collapsed;
				run.hidden = hidden;
				// Merging with prev first means the following next check compares against the
				// merged run.
				if (run.prev != null && run.prev.compareFormat(run) == 0) {
					run = run.prev;
					this.removeRun(run.next);
				}

				if (run.next != null && run.next.compareFormat(run) == 0) {
					this.removeRun(run.next);
				}
			}

			first = end + 1;
		}

		if (outlineDirty) {
			this.sheet.outlineChanged();
		}

	}

	/**
	 * Writes run's values over [first, last]; only run's field values are used, not its own first
	 * and last.
	 */
	void assignRun(int first, int last, FormatRun run) {
		this.setRunFormat(first, last, run.usesDefault, run.defaultHidden, run.size, run.format, run.level, run.collapsed, run.hidden);
	}

	/**
	 * Fills count entries from dest with srcCount entries from src, repeating the source when
	 * srcCount is above 1. For example, dest 10, count 6, src 0, srcCount 3 fills 10..12 and then
	 * 13..15 from 0..2. With srcCount 1, src never advances and its one entry fills all six.
	 */
	void copyRange(int dest, int count, int src, int srcCount, FormatRunList source, boolean unhide, BookCopyOptions options) {
		// overlapping copy within this list works from a snapshot
		if (source == this && (dest <= src && dest + count - 1 >= src || src <= dest && src + srcCount - 1 >= dest)) {
			// The snapshot is read while this list is written, so an overlapping copy never reads
			// entries it has already overwritten.
			FormatRunList snapshot = new FormatRunList(this.sheet, this.byRow);
			snapshot.init(this.lastIndex, this.defaultSize, this.defaultLevel, false);
			snapshot.copyFrom(source, options);
			source = snapshot;
		}

		while(count > 0) {
			int chunk = count;
			int srcStart = src;
			// Each chunk is at most one pass over the source; later passes restart at srcStart.
			if (chunk > srcCount && srcCount > 1) {
				chunk = srcCount;
			}

			count -= chunk;
			int step;
			for(; chunk > 0; chunk -= step) {
				step = chunk;
				FormatRun run = this.findRun(dest);
				// Each step stops at the end of the destination run. With a multi-entry source it
				// also stops at the end of the source run, so one copied run fits each step.
				if (run.getLast() - dest + 1 < step) {
					step = run.getLast() - dest + 1;
				}

				// When src lies past lastIndex there is no source run, so the entry gets the list
				// default size with the destination's current format.
				FormatRun runCopy = new FormatRun(0, this.defaultSize, false, run.format);
				if (src <= this.lastIndex) {
					runCopy.copyValues(source.findRun(src), options);
					if (runCopy.getLast() - src + 1 < step && srcCount > 1) {
						step = runCopy.getLast() - src + 1;
					}
				}

				if (unhide) {
					runCopy.hidden = false;
				}

				this.assignRun(dest, dest + step - 1, runCopy);
				dest += step;
				src += srcCount > 1 ? step : 0;
			}

			src = srcStart;
		}

		this.rebuild();
	}

	/**
	 * Applies one size to every run piece in the range, keeping each piece's other values, and
	 * repeats the whole-list rule of setRunFormat.
	 */
	void setSize(int first, int last, int size, boolean usesDefault, boolean defaultHidden) throws F1Exception {
		if (first == 0 && last == this.lastIndex) {
			usesDefault = true;
		}

		if (usesDefault) {
			this.setDefaultHidden(size, defaultHidden);
		}

		while(first <= last) {
			FormatRun run = this.findRun(first);
			int end = run.getLast();
			if (end > last) {
				end = last;
			}

			FormatRun runCopy = run.duplicate(this.sheet.book.getCopyInfo());
			runCopy.assignSize(size, usesDefault, defaultHidden);
			this.assignRun(first, end, runCopy);
			first = end + 1;
		}

		this.rebuild();
	}

	/**
	 * Sets or shifts the outline level, clamped to 0..7. With relative true and amount 2, a run at
	 * level 6 becomes 7, and one at level 1 becomes 3.
	 */
	void changeLevel(int first, int last, int amount, boolean relative) throws F1Exception {
		boolean changed = false;

		while(first <= last) {
			FormatRun run = this.findRun(first);
			int end = run.getLast();
			if (end > last) {
				end = last;
			}

			int level = relative ? run.level + amount : amount;
			if (level < 0) {
				level = 0;
			} else if (level > 7) {
				level = 7;
			}

			if (level != run.level) {
				FormatRun runCopy = run.duplicate(this.sheet.book.getCopyInfo());
				runCopy.level = (byte)level;
				this.assignRun(first, end, runCopy);
				changed = true;
			}

			first = end + 1;
		}

		if (changed) {
			this.rebuild();
		}

	}

	/**
	 * Hides or shows the range. Showing also touches visible runs of size zero, so nothing stays
	 * invisible through its size alone.
	 */
	void setHidden(int first, int last, boolean hide) throws F1Exception {
		boolean changed = false;

		while(first <= last) {
			FormatRun run = this.findRun(first);
			int end = run.getLast();
			if (end > last) {
				end = last;
			}

			if (run.hidden != hide || !hide && run.size == 0) {
				changed = true;
				FormatRun runCopy = run.duplicate(this.sheet.book.getCopyInfo());
				runCopy.hidden = hide;
				// showing a run with no size gives it the default size back
				if (!hide && runCopy.size == 0) {
					runCopy.size = this.defaultSize;
					runCopy.defaultHidden = this.hidden;
					runCopy.usesDefault = true;
				}

				this.assignRun(first, end, runCopy);
			}

			first = end + 1;
		}

		this.rebuild();
		if (changed) {
			this.sheet.outlineChanged();
		}

	}

	/**
	 * Runs the formatter's mergeFormat over each run's format; applyFormatCopy below uses
	 * mapFormat instead.
	 */
	void applyFormat(int first, int last, RangeFormatter formatter) {
		while(first <= last) {
			FormatRun run = this.findRun(first);
			int end = run.getLast();
			if (end > last) {
				end = last;
			}

			FormatRun runCopy = run.duplicate(this.sheet.book.getCopyInfo());
			runCopy.format = formatter.mergeFormat(runCopy.format);
			this.assignRun(first, end, runCopy);
			first = end + 1;
		}

	}

	void applyFormatCopy(int first, int last, RangeFormatter formatter) {
		while(first <= last) {
			FormatRun run = this.findRun(first);
			int end = run.getLast();
			if (end > last) {
				end = last;
			}

			FormatRun runCopy = run.duplicate(this.sheet.book.getCopyInfo());
			runCopy.format = formatter.mapFormat(runCopy.format);
			this.assignRun(first, end, runCopy);
			first = end + 1;
		}

	}

	/**
	 * Formats are compared by identity, so only runs holding a different format object are
	 * rewritten.
	 */
	void setFormat(int first, int last, CellFormatState format) {
		while(first <= last) {
			FormatRun run = this.findRun(first);
			int end = run.getLast();
			if (end > last) {
				end = last;
			}

			if (run.format != format) {
				FormatRun runCopy = run.duplicate(this.sheet.book.getCopyInfo());
				runCopy.format = format;
				this.assignRun(first, end, runCopy);
			}

			first = end + 1;
		}

	}

	/**
	 * Hiding also sets the default size to 255; a negative size with hide false keeps the old
	 * size. rebuild is skipped when neither value changes.
	 */
	void setDefaultHidden(int size, boolean hide) {
		boolean oldHidden = this.hidden;
		short oldSize = this.defaultSize;
		if (hide) {
			this.defaultSize = 255;
		} else if (size >= 0) {
			this.defaultSize = (short)size;
		}

		this.hidden = hide;
		if (oldHidden != this.hidden || oldSize != this.defaultSize) {
			this.rebuild();
		}

	}

	/**
	 * Needs a non-empty list. It resets the cursor to head and walks the runs with a do-while, so
	 * head must not be null.
	 */
	void rebuild() {
		this.maxLevel = 0;
		(this.cursor = this.head).first = 0;
		FormatRun run = this.head;
		int start = 0;
		boolean anyCollapsed = false;

		// renumber run starts and apply the list defaults
		do {
			run.first = start;
			if (run.usesDefault) {
				run.defaultHidden = this.hidden;
				if (!run.defaultHidden) {
					run.size = this.defaultSize;
				}
			}

			start = run.last + 1;
			if (run.level > this.maxLevel) {
				this.maxLevel = run.level;
			}

			anyCollapsed |= run.collapsed;
		} while((run = run.next) != null);

		// drop collapse marks that no longer have hidden detail beside them
		if (anyCollapsed) {
			for(run = this.head; run != null; run = run.next) {
				if (run.collapsed) {
					int index = run.first;
					if (!this.hasHiddenAbove(index)) {
						this.setRunFormat(index, index, run.usesDefault, run.defaultHidden, run.size, run.format, run.level, false, run.hidden);
						// setRunFormat may merge or split runs around index, so the loop resumes
						// from the run that now holds it.
						run = this.findRun(index);
					}
				}
			}
		}

		// Leaves lastGroup one less than the number of runs, so a single-run list gives 0.
		this.lastGroup = -1;
		for (run = this.head; run != null; run = run.next) {
			this.lastGroup++;
		}
	}

	/**
	 * index must lie in 0..lastIndex; the walk follows prev or next until a run holds it and
	 * relies on the runs having no gaps.
	 */
	public final FormatRun findRun(int index) {
		if (index < this.cursor.getFirst()) {
			do {
				this.cursor = this.cursor.prev;
			} while(index < this.cursor.getFirst());
		} else if (index > this.cursor.getLast()) {
			do {
				this.cursor = this.cursor.next;
			} while(index > this.cursor.getLast());
		}

		return this.cursor;
	}

	int getRunValue(int index) {
		return this.findRun(index).getSize();
	}

	/**
	 * Shows the outline down to level. Runs deeper than level are hidden, and runs at level are
	 * shown and marked collapsed where they are summaries. Shallower runs that were collapsed are
	 * expanded. Hidden flags are set directly, so those changes cause no splits or merges.
	 */
	void collapseLevel(int level) throws F1Exception {
		for(FormatRun run = this.head; run != null; run = run.next) {
			if (run.level == level) {
				run.hidden = false;
				// In reversed mode the summary row comes before its detail, so the run's last index
				// is tested instead of its first.
				int index = this.reversed ? run.last : run.first;
				if (this.getRunKind(index) == 1) {
					this.setRunFormat(index, index, run.usesDefault, run.defaultHidden, run.size, run.format, run.level, true, run.hidden);
					run = this.findRun(index);
				}
			} else {
				run.hidden = run.level > level;
				if (run.level < level && run.collapsed) {
					int index = this.reversed ? run.last : run.first;
					this.setRunFormat(index, index, run.usesDefault, run.defaultHidden, run.size, run.format, run.level, false, run.hidden);
					run = this.findRun(index);
				}
			}
		}

		this.sheet.outlineChanged();
	}

	/**
	 * Sets the collapse flag at index, then walks from the next entry on the detail side while
	 * runs are deeper than index's level. The return value is the far edge of the last detail run
	 * visited, or index when none.
	 */
	int toggleRun(int index, boolean collapse) throws F1Exception {
		FormatRun run = this.findRun(index);
		this.setRunFormat(index, index, run.usesDefault, run.defaultHidden, run.size, run.format, run.level, collapse, run.hidden);
		int level = this.getOutlineLevel(index);

		boolean hide;
		// In normal order, with rows 0-1 at level 2, row 2 at level 1 and row 3 at level 0,
		// toggleRun(3, true) hides row 2. It sets hide from row 2's own collapsed flag and true,
		// hides rows 0-1 and returns 0.
		for(hide = collapse; (this.reversed ? index + 1 : index - 1) >= 0 && (this.reversed ? index + 1 : index - 1) <= this.lastIndex && (run = this.findRun(this.reversed ? index + 1 : index - 1)).level > level; index = this.reversed ? run.last : run.first) {
			if (run.level == level + 1) {
				run.hidden = collapse;
				// A direct child that is collapsed itself keeps its deeper detail hidden even when
				// the parent is expanded.
				hide = collapse | run.collapsed;
			} else {
				run.hidden = hide;
			}
		}

		this.sheet.outlineChanged();
		return index;
	}

	/**
	 * True only when index is the run's edge next to its detail (first, or last when reversed) and
	 * a hidden run lies among the deeper runs past that edge.
	 */
	boolean hasHiddenAbove(int index) {
		FormatRun run = this.findRun(index);
		byte level;
		if (this.reversed) {
			if (run.last > index) {
				return false;
			} else {
				level = run.level;
				while((run = run.next) != null && run.level > level) {
					if (run.hidden) {
						return true;
					}
				}

				return false;
			}
		} else if (run.first < index) {
			return false;
		} else {
			level = run.level;
			while((run = run.prev) != null && run.level > level) {
				if (run.hidden) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * After the flip, each run's collapsed flag is rechecked at its first index, then at its last.
	 * The first index found to disagree is rewritten, which may split the run, and the scan goes
	 * on from the next index.
	 */
	void setReversed(boolean reversed) {
		this.reversed = reversed;
		int index = 0;

		while(index <= this.lastIndex) {
			FormatRun run = this.findRun(index);
			boolean collapsed = this.hasHiddenAbove(index);
			if (run.collapsed == collapsed && (run.last <= index || run.collapsed == (collapsed = this.hasHiddenAbove(index = run.last)))) {
				++index;
				continue;
			}

			this.setRunFormat(index, index, run.usesDefault, run.defaultHidden, run.size, run.format, run.level, collapsed, run.hidden);
			if (index == this.lastIndex) {
				break;
			}

			++index;
			this.findRun(index);
		}

	}

	/**
	 * Returns 2 for a collapsed run, 1 when index is a summary edge with a deeper run on its
	 * detail side, otherwise 0.
	 */
	short getRunKind(int index) {
		FormatRun run = this.findRun(index);
		if (run.collapsed) {
			return 2;
		} else if (this.reversed ? run.last <= index && run.next != null && run.next.level > run.level : run.first >= index && run.prev != null && run.prev.level > run.level) {
			return 1;
		} else {
			return 0;
		}
	}

	int getOutlineLevel(int index) {
		FormatRun run = this.findRun(index);
		return run.level;
	}

	/**
	 * Nearest visible index before index, or -1. If run 4-6 is visible and 7-9 are hidden,
	 * prevIndex(10) skips back to run 4-6 and returns 6, its last.
	 */
	int prevIndex(int index) {
		if (index == 0) {
			return -1;
		} else {
			FormatRun run = this.findRun(index - 1);

			do {
				if (!run.isHidden()) {
					return index - 1 < run.last ? index - 1 : run.last;
				}
			} while((run = run.prev) != null);

			return -1;
		}
	}

	/**
	 * Nearest visible index after index, or lastIndex+1 when there is none.
	 */
	int nextIndex(int index) {
		if (index == this.lastIndex) {
			return index + 1;
		} else {
			FormatRun run = this.findRun(index + 1);

			do {
				if (!run.isHidden()) {
					return index + 1 > run.first ? index + 1 : run.first;
				}
			} while((run = run.next) != null);

			return this.lastIndex + 1;
		}
	}

	boolean isAllUnlocked(BookImpl book) {
		for(FormatRun run = this.head; run != null; run = run.next) {
			if ((run.getFormat()).locked) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Moves the cursor one run on and reports false at the tail; resetCursor starts such a walk
	 * over again.
	 */
	boolean advance() {
		if (this.cursor.next != null) {
			this.cursor = this.cursor.next;
			return true;
		} else {
			return false;
		}
	}

	short getDefaultSize() {
		return this.defaultSize;
	}

	short getDefaultLevel() {
		return this.defaultLevel;
	}

	void setDefaultLevel(int level) {
		this.defaultLevel = (short)level;
	}

	FormatRun getHead() {
		return this.head;
	}

	void resetCursor() {
		this.cursor = this.head;
	}

	/**
	 * Sums entry sizes up to index and adds offset. With runs 0-4 of size 20 and 5-9 of size 15,
	 * offsetOf(7, 3, false) is 100 + 30 + 3 = 133. With clamp set, an offset of 40 counts only as
	 * 15, giving 145. An index past the list gives the total of all sizes.
	 */
	public long offsetOf(int index, int offset, boolean clamp) {
		long total = 0L;
		FormatRun run = this.head;

		while(run != null) {
			long size = run.getSize();
			if (index > run.last) {
				total += size * (run.last - run.first + 1);
				run = run.next;
			} else {
				total += size * (index - run.first);
				if (clamp && offset > size) {
					total += size;
				} else {
					total += offset;
				}
				break;
			}
		}

		return total;
	}

	/**
	 * Inverse of offsetOf. With the runs above, offset 133 falls in run 5-9, which starts at 100,
	 * giving cursorRow 7 and cursorOffset 3. An offset equal to a run's end lands on the next
	 * entry at offset 0, and an offset past the total leaves both fields unchanged.
	 */
	public void seekOffset(long offset) {
		long start = 0L;

		for(FormatRun run = this.head; run != null; run = run.next) {
			long size = run.getSize();
			long end = start + size * (run.last - run.first + 1);
			if (end == offset) {
				this.cursorRow = run.last + 1;
				this.cursorOffset = 0;
				return;
			}

			if (end > offset) {
				int count = (int)((offset - start) / size);
				this.cursorRow = run.first + count;
				this.cursorOffset = (short)((int)(offset - (start + size * count)));
				return;
			}

			start = end;
		}

	}

	public boolean isReversed() {
		return this.reversed;
	}

	/** The place (0 for the head) of the run that holds the index. */
	int runPosition(int index) {
		int position = 0;
		for (FormatRun run = this.head; run != null; run = run.next, position++) {
			if (index <= run.last) {
				return position;
			}
		}
		// Reached only when index is past the tail; the tail's position is returned.
		return position - 1;
	}

	/** The run just above the index (holding index - 1), or -1 at the start. */
	int findGroup(int index) {
		return index <= 0 ? -1 : this.runPosition(index - 1);
	}

	/** The run just below the index (holding index + 1), or lastGroup + 1 at the end. */
	int findParent(int index) {
		return index >= this.lastIndex ? this.lastGroup + 1 : this.runPosition(index + 1);
	}

	/**
	 * Walks position steps from head and returns null when position is past the tail.
	 */
	FormatRun getGroup(int position) {
		FormatRun run = this.head;
		while (position-- > 0 && run != null) {
			run = run.next;
		}
		return run;
	}

	int getLevel(int position) {
		return this.getGroup(position).level;
	}
}
