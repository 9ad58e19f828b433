/*
 * Turns a pivot range's cache into laid-out sheet cells in two phases that share this object's
 * state. compute reads the fields from the pivot's areas and marks in visible which records pass
 * the page fields, hidden items and auto-show. It then builds the row and column lines and fills
 * values with one summary per row line, column line and data field, and folds calculated items
 * into the totals above them. write clears the old range and writes page fields, captions, labels
 * and values, then records the new range and bases, fills the axis nodes and lays the auto-format
 * over the cells. It relies on compute having run, and the lookups (getData, rowLineAt,
 * columnLineAt, dataFieldAt, describe) rely on the startRow and startCol that write sets.
 */
package com.f1j.ss.pivot;

import com.f1j.spreadsheet.CellFormat;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.paint.AlignFormat;
import com.quavivan.util.CellValue;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lays a pivot table out: reads which records of the cache the page fields and hidden items let
 * through, builds the lines of the row and column axes (one per distinct combination of items,
 * with subtotal lines after each group of an outer field and a grand total line), summarises each
 * data field over the records of every row line and column line, writes labels and values to the
 * pivot's sheet, and keeps the results for lookups (GETPIVOTDATA, the cell locator).
 */
public class PivotLayout {
	private final PivotRange2 pivot;
	private final Options options = new Options();
	/**
	 * Filled by compute from the pivot's areas. Until then they are empty, so anything called
	 * earlier sees a table with no fields.
	 */
	private PivotCell[] rowFields = new PivotCell[0];
	private PivotCell[] columnFields = new PivotCell[0];
	private PivotCell[] pageFields = new PivotCell[0];
	private SummaryField[] dataFields = new SummaryField[0];
	/**
	 * One flag per cache record, indexed like the cache's records. summarize, takes, autoShow and
	 * buildLines skip any record whose flag is false.
	 */
	private boolean[] visible = new boolean[0];
	/**
	 * Lines are kept in display order: row line i is sheet row startRow + i, and column line j
	 * starts at column startCol + j * slots.
	 */
	private Line[] rowLines = new Line[0];
	private Line[] columnLines = new Line[0];
	/**
	 * values[i][j][d] holds data field d at row line i and column line j. NaN marks an empty cell:
	 * a heading, a blank line, no taken records or nothing to divide by.
	 */
	private double[][][] values = new double[0][][];
	/**
	 * Set only by write; they stay zero until write runs, so the sheet-to-line lookups are
	 * meaningless before then.
	 */
	private int startRow;
	private int startCol;

	/** A line of an axis: the items of its first depth levels, its kind and a subtotal's own function (else -1). */
	static final class Line {
		/**
		 * One item index per field of the axis. -1 marks a level the line does not reach, and a
		 * grand total's key is all zeros.
		 */
		final int[] key;
		/**
		 * Only the first depth entries of key count. For example, a depth-1 subtotal line takes
		 * every record whose first item matches, whatever its inner items are.
		 */
		final int depth;
		final short kind;
		final int function;

		Line(int[] key, int depth, short kind) {
			this(key, depth, kind, -1);
		}

		Line(int[] key, int depth, short kind, int function) {
			this.key = key;
			this.depth = depth;
			this.kind = kind;
			this.function = function;
		}

		/** An outline form's heading without values: a data line that stops short of the levels its key has. */
		boolean isHeading() {
			// Example: key {2,5} at depth 1 heads item 2's group. Key {2,-1} at depth 1 is an
			// ordinary line of a collapsed or single-level group, because key[1] is -1.
			return kind == HeaderNode.DATA && depth < key.length && key[depth] >= 0;
		}

		boolean matches(int[] recordKey) {
			// Levels at and beyond depth are ignored, so a depth-0 line (grand total or blank)
			// matches every record.
			for(int i = 0; i < depth; i++) {
				if(key[i] != recordKey[i]) {
					return false;
				}
			}

			return true;
		}
	}

	/** The layout settings the cell trackers read. */
	public final class Options {
		/**
		 * Only the row fields are read; subtotals on column fields do not make this true.
		 */
		public boolean showsSubtotals() {
			for(int i = 0; i < rowFields.length; i++) {
				if(rowFields[i].getSubtotalType() != FieldSettings.ESubtotalType.eNone) {
					return true;
				}
			}

			return false;
		}

		public boolean isCompact() {
			// Decided by the first row field alone; with no row fields it is false.
			return rowFields.length > 0 && rowFields[0].isCompact();
		}

		public boolean splitsRuns() {
			return !pivot.isMergedLabels();
		}

		public boolean marksFirstRowItem() {
			return pivot.isFirstRowFormat();
		}

		public boolean marksFirstColumnItem() {
			return pivot.isFirstColumnFormat();
		}
	}

	public PivotLayout(PivotRange2 pivot) {
		this.pivot = pivot;
	}

	public static Options optionsOf(PivotLayout layout) {
		return layout.options;
	}

	public static PivotRange2 tableOf(PivotLayout layout) {
		return layout.pivot;
	}

	private static PivotCell[] cellsOf(FieldArea area) {
		ArrayList list = new ArrayList();
		// A null area gives an empty array, and fields in the area that are not PivotCell are left
		// out.
		for(int i = 0; area != null && i < area.getCount(); i++) {
			if(area.getField(i) instanceof PivotCell) {
				list.add(area.getField(i));
			}
		}

		return (PivotCell[]) list.toArray(new PivotCell[list.size()]);
	}

	/** Rank of a value among the items of a field: numbers first, ascending, then texts, blanks last. */
	static int compareValues(CacheValue a, CacheValue b) {
		// Example: 3 against "abc" has kinds 0 and 1, so the number ranks first; two errors, or
		// two blanks, compare equal.
		int ka = kindOf(a);
		int kb = kindOf(b);
		if(ka != kb) {
			return ka - kb;
		}

		if(ka == 0) {
			return Double.compare(a.getNumber(), b.getNumber());
		}

		// Texts compare case-insensitively, and errors and other values tie within their kind.
		return ka == 1 ? a.toString().compareToIgnoreCase(b.toString()) : 0;
	}

	private static int kindOf(CacheValue value) {
		if(value instanceof DoubleValue || value instanceof LongValue) {
			return 0;
		}

		if(value instanceof TextValue) {
			return 1;
		}

		// Anything that is not a number, text or error, including null, ranks last as kind 3.
		return value instanceof ErrorValue ? 2 : 3;
	}

	/** For each item of the field, its place in the sorted order: by the items' values, or by their summaries of the auto-sort data field. */
	private int[] ranksOf(PivotCell field) {
		// A grouped field's items are already in order.
		if(field.isGrouped2()) {
			int[] ranks = new int[field.getItemCount2()];
			for(int i = 0; i < ranks.length; i++) {
				ranks[i] = i;
			}

			return ranks;
		}

		final CacheField cacheField = field.getCacheField();
		int count = cacheField == null ? 0 : cacheField.getCacheItemCount();
		// Without auto-sort the items keep the order they were put in.
		if(!field.isAutoSort()) {
			// Each item's rank is the position the field itself reports for it through
			// indexOfItem, calculated items included after the cache items.
			int[] ranks = new int[count + field.getCalculatedCount()];
			for(int i = 0; i < ranks.length; i++) {
				ranks[i] = field.indexOfItem(field.itemOf(i));
			}

			return ranks;
		}

		// getPrevious names the data field the sort goes by. When it is null, the items are sorted
		// by their own values through compareValues.
		final SummaryField by = field.getPrevious();
		final double[] totals = new double[count];
		Integer[] order = new Integer[count];
		for(int i = 0; i < count; i++) {
			order[i] = Integer.valueOf(i);
			// Each item's summary is taken over all visible records with that item, regardless of
			// the other axes.
			totals[i] = by == null ? 0 : summarize(by, null, null, new PivotCell[] {field}, new int[] {i});
		}

		final boolean descending = !field.isAscendingSort();
		Arrays.sort(order, new Comparator() {
			public int compare(Object a, Object b) {
				int x = ((Integer) a).intValue();
				int y = ((Integer) b).intValue();
				int c = by != null ? Double.compare(totals[x], totals[y]) : compareValues(cacheField.getCacheItem(x).getValue(), cacheField.getCacheItem(y).getValue());
				// Negating the result reverses the order. Arrays.sort on objects is stable, so
				// tied items keep index order in either direction.
				return descending ? -c : c;
			}
		});
		// Calculated items come after the field's values.
		int[] ranks = new int[count + field.getCalculatedCount()];
		for(int i = 0; i < ranks.length; i++) {
			// Inverts the sorted order: order[i] is the item at place i, so ranks[item] = i. For
			// example, order {2,0,1} gives ranks {1,2,0}. Calculated items (i >= count) keep rank
			// i.
			ranks[i < count ? order[i].intValue() : i] = i;
		}

		return ranks;
	}

	private int itemOf(PivotCell field, int record) {
		CacheField cacheField = field.getCacheField();
		// Returns -1 when the field has no cache field or the record lies beyond its records.
		// Otherwise the record's item goes through groupOf, so a grouped field yields its group's
		// index.
		return cacheField == null || record >= cacheField.getRecordCount() ? -1 : field.groupOf(cacheField.getRecordItem(record));
	}

	private int[] keyOf(PivotCell[] fields, int record) {
		int[] key = new int[fields.length];
		for(int i = 0; i < fields.length; i++) {
			key[i] = itemOf(fields[i], record);
		}

		return key;
	}

	/** The lines of an axis over its fields, in sorted order, with subtotal and grand total lines. */
	private Line[] buildLines(PivotCell[] fields, int recordCount, boolean grandTotal) {
		// ranks[level][item] is each item's sort place. update runs first so the item lists
		// ranksOf reads are current.
		final int[][] ranks = new int[fields.length][];
		for(int i = 0; i < fields.length; i++) {
			fields[i].update();
			ranks[i] = ranksOf(fields[i]);
		}

		ArrayList keys = new ArrayList();
		// Each visible record gives one key, and duplicates are found by comparing against every
		// key kept so far.
		for(int r = 0; r < recordCount; r++) {
			if(!visible[r]) {
				continue;
			}

			int[] key = keyOf(fields, r);
			// A collapsed item hides the levels inside it: its records fall into one line.
			for(int level = 0; level < fields.length; level++) {
				// Example with three fields: if item 4 of level 0 is collapsed, key {4,2,7}
				// becomes {4,-1,-1}, so all of item 4's records share one line.
				if(key[level] >= 0 && fields[level].itemOf(key[level]).isCollapsed()) {
					for(int inner = level + 1; inner < fields.length; inner++) {
						key[inner] = -1;
					}

					break;
				}
			}

			boolean known = false;
			for(int k = 0; k < keys.size() && !known; k++) {
				known = Arrays.equals((int[]) keys.get(k), key);
			}

			if(!known) {
				keys.add(key);
			}
		}

		// A calculated item of a field has a line under each group of the outer levels that has one.
		for(int level = 0; level < fields.length; level++) {
			for(int c = 0; c < fields[level].getCalculatedCount(); c++) {
				for(int k = 0, count = keys.size(); k < count; k++) {
					// The new key copies the outer levels of an existing key, puts the calculated
					// item at this level and leaves the inner levels at -1. For example, at level
					// 1, {3,8,1} yields {3,c,-1}.
					int[] key = new int[fields.length];
					java.util.Arrays.fill(key, -1);
					System.arraycopy((int[]) keys.get(k), 0, key, 0, level);
					key[level] = fields[level].calculatedKey(c);
					boolean known = false;
					for(int j = 0; j < keys.size() && !known; j++) {
						known = Arrays.equals((int[]) keys.get(j), key);
					}

					// Added only at level 0 or under a real outer item, so no calculated line
					// appears under a collapsed or missing group. count is read when each pass
					// starts, so keys added during a pass are not used as sources in that same
					// pass.
					if(!known && (level == 0 || key[level - 1] >= 0)) {
						keys.add(key);
					}
				}
			}
		}

		// A field auto-sorted by a data field ranks its items by their summaries within each group of the outer fields.
		final java.util.IdentityHashMap sums = new java.util.IdentityHashMap();
		for(int k = 0; k < keys.size(); k++) {
			int[] key = (int[]) keys.get(k);
			double[] sum = new double[fields.length];
			for(int i = 0; i < fields.length; i++) {
				SummaryField by = fields[i].isAutoSort() && !fields[i].isGrouped2() ? fields[i].getPrevious() : null;
				// The summary is taken over records that share the key's first i+1 items, so an
				// item is ranked within its outer group. It is NaN where the field is not sorted
				// by a data field or the level is empty.
				sum[i] = by == null || key[i] < 0 ? Double.NaN : summarize(by, null, null, Arrays.copyOf(fields, i + 1), Arrays.copyOf(key, i + 1));
			}

			sums.put(key, sum);
		}

		java.util.Collections.sort(keys, new Comparator() {
			public int compare(Object a, Object b) {
				int[] x = (int[]) a;
				int[] y = (int[]) b;
				double[] sx = (double[]) sums.get(a);
				double[] sy = (double[]) sums.get(b);
				for(int i = 0; i < x.length; i++) {
					// A NaN on either side falls back to item ranks. An empty level (-1) gets rank
					// -1, so it sorts ahead of its group's items.
					int c = Double.isNaN(sx[i]) || Double.isNaN(sy[i]) ? 0 : Double.compare(sx[i], sy[i]);
					if(c != 0) {
						// Summary order follows the field's ascending flag here; the rank
						// comparison below already carries the direction from ranksOf.
						return fields[i].isAscendingSort() ? c : -c;
					}

					int rx = x[i] < 0 ? -1 : ranks[i][x[i]];
					int ry = y[i] < 0 ? -1 : ranks[i][y[i]];
					if(rx != ry) {
						return rx - ry;
					}
				}

				return 0;
			}
		});

		// The layout settings (outline form, subtotals at top, blank lines) shape the row axis.
		boolean rows = fields == rowFields;
		ArrayList lines = new ArrayList();
		for(int k = 0; k < keys.size(); k++) {
			int[] key = (int[]) keys.get(k);
			int depth = 0;
			// depth counts the leading items before the first -1; for example, {4,-1,-1} has depth
			// 1.
			while(depth < key.length && key[depth] >= 0) {
				depth++;
			}

			int[] previous = k > 0 ? (int[]) keys.get(k - 1) : null;
			// An outline form field heads each group it starts here with the item's line: its subtotals when at top, else its label alone.
			for(int level = 0; rows && level < fields.length - 1; level++) {
				// A group at this level starts when the key differs from the previous key in any
				// of levels 0..level.
				boolean starts = previous == null;
				for(int i = 0; i <= level && !starts; i++) {
					starts = previous[i] != key[i];
				}

				// A heading is added only when the key goes deeper than this level. If top
				// subtotals are wanted and addSubtotals adds some, they take the heading's place;
				// otherwise a label-only line of depth level+1 is added.
				if(starts && depth > level + 1 && fields[level].isOutlineForm() && !(fields[level].hasTopSubtotals() && addSubtotals(lines, fields[level], key, level))) {
					lines.add(new Line(key, level + 1, HeaderNode.DATA));
				}
			}

			lines.add(new Line(key, depth, HeaderNode.DATA));
			int[] next = k + 1 < keys.size() ? (int[]) keys.get(k + 1) : null;
			// Close the groups that end here, innermost first: their subtotals, then a blank line if the field wants one.
			for(int level = fields.length - 1; level >= 0; level--) {
				boolean ends = next == null;
				for(int i = 0; i <= level && !ends; i++) {
					ends = next[i] != key[i];
				}

				// Skipped for an outline row field with top subtotals, because that field already
				// put its subtotals above the group.
				if(ends && depth > level + 1 && !(rows && fields[level].isOutlineForm() && fields[level].hasTopSubtotals())) {
					addSubtotals(lines, fields[level], key, level);
				}

				// The blank line follows the group's subtotals; depth > level also lets a
				// single-level line's own group end in a blank.
				if(ends && depth > level && rows && fields[level].hasBlankLines()) {
					lines.add(new Line(key, 0, HeaderNode.BLANK));
				}
			}
		}

		// The grand total's all-zero key and depth 0 make it match every visible record.
		if(grandTotal && fields.length > 0) {
			lines.add(new Line(new int[fields.length], 0, HeaderNode.GRAND_TOTAL));
		}

		// An axis with no fields or no visible records still gets one line, so values always has
		// at least one row and one column.
		if(lines.isEmpty()) {
			lines.add(new Line(new int[fields.length], 0, HeaderNode.GRAND_TOTAL));
		}

		return (Line[]) lines.toArray(new Line[lines.size()]);
	}

	/** Adds a group's subtotal lines, one per function: the data field's own when automatic, each chosen one when custom; whether it added any. */
	private static boolean addSubtotals(ArrayList lines, PivotCell field, int[] key, int level) {
		boolean custom = field.getSubtotalType() == FieldSettings.ESubtotalType.eCustom;
		int count = lines.size();
		// Functions 0..10 are asked for in turn. A custom type stores each function in its line so
		// summarize uses it; an automatic type stores -1, so the data field's own function
		// applies.
		for(int function = 0; function < 11; function++) {
			if(field.hasSubtotal(function)) {
				lines.add(new Line(key, level + 1, (short) 1, custom ? function : -1));
			}
		}

		return lines.size() > count;
	}

	/** Works the table out from the cache. */
	void compute() {
		PivotCache cache = pivot.getCache();
		rowFields = cellsOf(pivot.getRowFieldArea());
		columnFields = cellsOf(pivot.getColumnFieldArea());
		pageFields = cellsOf(pivot.getPageFieldArea());
		FieldArea dataArea = pivot.getDataArea();
		ArrayList data = new ArrayList();
		// Only the SummaryField entries of the data area become data fields.
		for(int i = 0; i < dataArea.getCount(); i++) {
			if(dataArea.getField(i) instanceof SummaryField) {
				data.add(dataArea.getField(i));
			}
		}

		dataFields = (SummaryField[]) data.toArray(new SummaryField[data.size()]);
		// The record count comes from the cache's getSummaryCount; with no cache the table has no
		// records and every axis gets its fallback line.
		int recordCount = cache == null ? 0 : cache.getSummaryCount();
		visible = new boolean[recordCount];
		for(int r = 0; r < recordCount; r++) {
			// Page filters and hidden items are applied first; autoShow below can only narrow
			// visible further.
			visible[r] = isVisible(r);
		}

		// Auto-show runs field by field, rows outer to inner and then columns, each time on the
		// axis prefix ending at that field, so an inner field ranks only among records its outer
		// fields kept. Example with two row fields and one column field: i=0 uses rowFields[0..0],
		// i=1 uses rowFields[0..1], and i=2 uses columnFields[0..0].
		for(int i = 0; i < rowFields.length + columnFields.length; i++) {
			autoShow(i < rowFields.length ? Arrays.copyOf(rowFields, i + 1) : Arrays.copyOf(columnFields, i - rowFields.length + 1));
		}

		rowLines = buildLines(rowFields, recordCount, pivot.wantsRowGrandTotal());
		columnLines = buildLines(columnFields, recordCount, pivot.wantsColumnGrandTotal());
		values = new double[rowLines.length][columnLines.length][];
		for(int i = 0; i < rowLines.length; i++) {
			for(int j = 0; j < columnLines.length; j++) {
				values[i][j] = new double[dataFields.length];
				for(int d = 0; d < dataFields.length; d++) {
					// Headings and blank lines hold NaN and take no summary.
					values[i][j][d] = rowLines[i].isHeading() || rowLines[i].kind == HeaderNode.BLANK ? Double.NaN : summarize(dataFields[d], rowLines[i], columnLines[j], null, null);
				}
			}
		}

		// The row pass runs first, so the column pass folds calculated columns' values from total
		// rows that are already updated into the grand-total corner.
		mergeCalculatedItems(true);
		mergeCalculatedItems(false);
	}

	/**
	 * Folds the values of the calculated items' lines of an axis into the totals over them, as
	 * PivotAggregator keeps a calculated item's value in its cell's slots and mergeBlock combines
	 * cells: sums and counts add, max and min compare, product multiplies; the others keep the
	 * records' value.
	 */
	private void mergeCalculatedItems(boolean rows) {
		Line[] lines = rows ? rowLines : columnLines;
		PivotCell[] fields = rows ? rowFields : columnFields;
		for(int c = 0; c < lines.length; c++) {
			Line item = lines[c];
			// Only data lines whose innermost item has an expression, that is a calculated item,
			// are folded; a depth-0 line has no item to test.
			if(item.kind != HeaderNode.DATA || item.depth == 0 || fields[item.depth - 1].itemOf(item.key[item.depth - 1]).getExpression() == null) {
				continue;
			}

			for(int t = 0; t < lines.length; t++) {
				// Targets are shallower value lines whose key prefix matches the calculated item's
				// key, meaning the subtotals of its groups and the grand total.
				if(lines[t].isHeading() || lines[t].kind == HeaderNode.BLANK || item.depth <= lines[t].depth || !lines[t].matches(item.key)) {
					continue;
				}

				for(int i = 0; i < (rows ? columnLines.length : rowLines.length); i++) {
					Line row = rows ? lines[t] : rowLines[i];
					Line column = rows ? columnLines[i] : lines[t];
					double[] total = rows ? values[t][i] : values[i][t];
					double[] part = rows ? values[c][i] : values[i][c];
					for(int d = 0; d < dataFields.length; d++) {
						// The same precedence as in summarize: the row line's own function, then
						// the column line's, then the data field's.
						int function = row.function >= 0 ? row.function : column.function >= 0 ? column.function : dataFields[d].getFunction();
						if(Double.isNaN(total[d])) {
							total[d] = function == 2 || function > 6 ? total[d] : part[d];
						} else if(!Double.isNaN(part[d])) {
							// Example: for a sum, total 10 and part 4 give 14; under function 3,
							// the same values keep 10; under function 5 they give 40.
							total[d] = function == 3 ? Math.max(total[d], part[d]) : function == 4 ? Math.min(total[d], part[d]) : function == 5 ? total[d] * part[d] : function == 2 || function > 6 ? total[d] : total[d] + part[d];
						}
					}
				}
			}
		}
	}

	/** A record counts when every page field shows its item and no field hides it. */
	private boolean isVisible(int record) {
		for(int i = 0; i < pageFields.length; i++) {
			int item = itemOf(pageFields[i], record);
			// A page item below 0 lets every item of that page field through.
			if(pageFields[i].getPageItem() >= 0 && item != pageFields[i].getPageItem()) {
				return false;
			}
		}

		PivotCell[][] axes = {rowFields, columnFields, pageFields};
		for(int a = 0; a < axes.length; a++) {
			for(int i = 0; i < axes[a].length; i++) {
				int item = itemOf(axes[a][i], record);
				// A hidden item on any axis, pages included, removes the record; a record with no
				// item (-1) for a field passes that field.
				if(item >= 0 && axes[a][i].itemOf(item).isHidden()) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Auto-show: only the records of the field's top (or bottom) items count, ranked by their
	 * summary of a data field (the one chosen, else the first) within each group of the outer
	 * fields; fields are the axis' fields up to this one, the last.
	 */
	private void autoShow(PivotCell[] fields) {
		PivotCell field = fields[fields.length - 1];
		// Ranks by the field's getCurrent data field when it is set, else by the table's first
		// data field; with neither, auto-show does nothing.
		SummaryField data = field.getCurrent() != null ? field.getCurrent() : dataFields.length > 0 ? dataFields[0] : null;
		if(!field.isAutoShow() || data == null) {
			return;
		}

		field.update();
		java.util.HashMap shownIn = new java.util.HashMap();
		for(int r = 0; r < visible.length; r++) {
			int[] key = keyOf(fields, r);
			// Groups are told apart by the text of the outer items, such as "[3, 1]" for the third
			// field of an axis; the last entry is dropped from the key.
			String group = Arrays.toString(Arrays.copyOf(key, fields.length - 1));
			// The ranking is computed once per group, and only for a group that has a visible
			// record.
			if(visible[r] && !shownIn.containsKey(group)) {
				shownIn.put(group, shownItems(data, fields, key));
			}
		}

		for(int r = 0; r < visible.length; r++) {
			int item = itemOf(field, r);
			// Every visible record's group got an entry in the loop above, so the lookup does not
			// miss. A record with no item for the field keeps its flag.
			visible[r] = visible[r] && (item < 0 || ((boolean[]) shownIn.get(Arrays.toString(Arrays.copyOf(keyOf(fields, r), fields.length - 1))))[item]);
		}
	}

	/** Which items of the last field are among its top (or bottom) ones within the group of the outer items of key. */
	private boolean[] shownItems(SummaryField data, PivotCell[] fields, int[] key) {
		PivotCell field = fields[fields.length - 1];
		final double[] totals = new double[field.getItemCount2()];
		Integer[] order = new Integer[totals.length];
		for(int i = 0; i < totals.length; i++) {
			order[i] = Integer.valueOf(i);
			// Writes into the caller's key, so each summary takes the records that have the outer
			// items plus item i.
			key[fields.length - 1] = i;
			totals[i] = summarize(data, null, null, fields, key);
		}

		final boolean bottom = field.isAscendingShow();
		Arrays.sort(order, new Comparator() {
			public int compare(Object a, Object b) {
				double x = totals[((Integer) a).intValue()];
				double y = totals[((Integer) b).intValue()];
				// Items whose total is NaN, having no records, sort after every number in either
				// direction.
				return Double.isNaN(x) || Double.isNaN(y) ? Boolean.compare(Double.isNaN(x), Double.isNaN(y)) : bottom ? Double.compare(x, y) : Double.compare(y, x);
			}
		});
		boolean[] shown = new boolean[totals.length];
		// Example: show count 2, top items, totals {5, NaN, 9, 7}. The order is {2,3,0,1}, so
		// items 2 and 3 are shown.
		for(int k = 0; k < field.getShowCount() && k < order.length; k++) {
			shown[order[k].intValue()] = true;
		}

		return shown;
	}

	/**
	 * The data field's summary over the visible records of a row line and a column line that also
	 * have the given items of the given fields (GETPIVOTDATA's pairs); NaN when a division has no
	 * records to divide by.
	 */
	double summarize(SummaryField dataField, Line row, Line column, PivotCell[] fields, int[] items) {
		CacheField source = dataField.getSource().getCacheField();
		// A subtotal line's own function overrides the column line's, which overrides the data
		// field's own.
		int function = row != null && row.function >= 0 ? row.function : column != null && column.function >= 0 ? column.function : dataField.getFunction();
		double sum = 0;
		double sumSquares = 0;
		double product = 1;
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		int count = 0;
		int numbers = 0;
		int matched = 0;
		// A key entry at or past the cache item count is a calculated item, whose value comes from
		// its formula rather than from records. The row line is checked first, then the column
		// line, then the given items, as axes 0, 1 and 2.
		for(int k = 0; row != null && k < row.depth; k++) {
			if(row.key[k] >= rowFields[k].getCacheField().getCacheItemCount()) {
				return evaluateItem(dataField, row, column, fields, items, 0, k);
			}
		}

		for(int k = 0; column != null && k < column.depth; k++) {
			if(column.key[k] >= columnFields[k].getCacheField().getCacheItemCount()) {
				return evaluateItem(dataField, row, column, fields, items, 1, k);
			}
		}

		for(int k = 0; fields != null && k < fields.length; k++) {
			if(items[k] >= fields[k].getCacheField().getCacheItemCount()) {
				return evaluateItem(dataField, row, column, fields, items, 2, k);
			}
		}

		// A calculated data field is evaluated through its formula instead of the record loop.
		if(source instanceof CalculatedField) {
			return evaluate((CalculatedField) source, row, column, fields, items, 0);
		}

		for(int r = 0; r < visible.length; r++) {
			if(!takes(r, row, column, fields, items)) {
				continue;
			}

			matched++;
			// value is null when the data field has no cache source; such records count only
			// toward matched.
			CacheValue value = source == null ? null : source.getValue(r);
			// Blanks and nulls are matched but not counted; texts and errors are counted but add
			// no number.
			if(value == null || value instanceof BlankValue) {
				continue;
			}

			count++;
			if(value instanceof DoubleValue || value instanceof LongValue) {
				double v = value.getNumber();
				numbers++;
				sum += v;
				sumSquares += v * v;
				product *= v;
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}

		// With no taken record every function returns NaN, count included, so the cell shows as
		// empty.
		if(matched == 0) {
			return Double.NaN;
		}

		switch(function) {
		case 1:
			return count;
		case 2:
			// The mean is taken over the numeric values only, and it is NaN when there are none.
			return numbers == 0 ? Double.NaN : sum / numbers;
		case 3:
			// With no numbers, max, min and product give 0 rather than the starting infinities or
			// 1.
			return numbers == 0 ? 0 : max;
		case 4:
			return numbers == 0 ? 0 : min;
		case 5:
			return numbers == 0 ? 0 : product;
		case 6:
			return numbers;
		case 7:
		case 9: {
			if(numbers < 2) {
				return Double.NaN;
			}

			// Sum-of-squares form with divisor n-1. Example with 2, 4 and 6: sumSquares 56, sum
			// 12, n 3, so (56 - 48) / 2 = 4, and function 7 returns 2.
			double var = (sumSquares - sum * sum / numbers) / (numbers - 1);
			return function == 7 ? Math.sqrt(var) : var;
		}
		case 8:
		case 10: {
			if(numbers < 1) {
				return Double.NaN;
			}

			// Divides by n instead: the same numbers give 8/3.
			double var = (sumSquares - sum * sum / numbers) / numbers;
			return function == 8 ? Math.sqrt(var) : var;
		}
		default:
			// Function 0, and any code not listed, sums the numbers.
			return sum;
		}
	}

	/** Whether a record is visible and has the items of the row line, the column line and the given fields. */
	private boolean takes(int r, Line row, Line column, PivotCell[] fields, int[] items) {
		// A null line, or one of depth 0, places no condition on its axis.
		if(!visible[r] || row != null && !row.matches(keyOf(rowFields, r)) || column != null && !column.matches(keyOf(columnFields, r))) {
			return false;
		}

		for(int i = 0; fields != null && i < fields.length; i++) {
			if(itemOf(fields[i], r) != items[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * A calculated field's value over the records summarize takes: its formula evaluated by the
	 * formula engine with each field it names standing for that field's sum over those records (a
	 * calculated field named in it is evaluated in turn); NaN when no record is taken, the formula
	 * gives an error or the fields name each other in a loop.
	 */
	private double evaluate(CalculatedField field, Line row, Line column, PivotCell[] fields, int[] items, int depth) {
		FieldFormula formula = field.getFormula();
		boolean any = false;
		// Stops at the first taken record; it only checks whether any exists.
		for(int r = 0; r < visible.length && !any; r++) {
			any = takes(r, row, column, fields, items);
		}

		// depth bounds how deeply calculated fields can nest, at the cache's field count, so
		// fields that name each other end in NaN instead of endless recursion.
		if(!any || depth > pivot.getCache().getFieldCount()) {
			return Double.NaN;
		}

		for(int i = 0; i < formula.getReferenceCount(); i++) {
			FormulaReference reference = formula.getReference(i);
			double sum = 0;
			// A calculated field named in the formula is evaluated over the same records, one
			// level deeper.
			if(reference.getField() instanceof CalculatedField) {
				sum = evaluate((CalculatedField) reference.getField(), row, column, fields, items, depth + 1);
			} else {
				for(int r = 0; r < visible.length; r++) {
					CacheValue value = reference.getField().getValue(r);
					// Only the numeric values of taken records are added; texts, blanks and errors
					// are skipped.
					if(takes(r, row, column, fields, items) && (value instanceof DoubleValue || value instanceof LongValue)) {
						sum += value.getNumber();
					}
				}
			}

			// The reference carries the number the formula engine reads for that field when it
			// evaluates the expression.
			reference.setNumber(sum);
			reference.setOffset(Double.isNaN(sum) ? 4 : 0);
		}

		// The context is borrowed from the pivot and returned in finally, even when evaluation
		// throws.
		FormulaContext context = pivot.acquireFormulaContext(true, false, false, false);
		try {
			context.setReferences(formula.getReferences());
			pivot.getBook().getFormulaEngine().evaluate(formula.getExpression(), pivot.getSheet(), context);
			return context.getError() != 0 ? Double.NaN : context.getResult();
		} finally {
			pivot.releaseFormulaContext(context);
		}
	}

	/**
	 * The value of a calculated item (of the row line on axis 0, the column line on axis 1, the
	 * given items on axis 2, the item at level): its formula evaluated with each item it names
	 * standing for the data field's summary over that item's records in the same place (0 when
	 * there are none).
	 */
	private double evaluateItem(SummaryField dataField, Line row, Line column, PivotCell[] fields, int[] items, int axis, int level) {
		// place is the key that holds the calculated item: the row line's, the column line's or
		// the given items.
		int[] place = axis == 0 ? row.key : axis == 1 ? column.key : items;
		FieldFormula formula = (axis == 0 ? rowFields : axis == 1 ? columnFields : fields)[level].itemOf(place[level]).getExpression();
		for(int i = 0; i < formula.getReferenceCount(); i++) {
			// Each named item is summarized at the same place with only this level swapped. For
			// example, row key {2,c} with reference item 5 is summarized as {2,5}.
			int[] key = place.clone();
			key[level] = formula.getReference(i).getItemIndex();
			// On the row or column axis a new line carries the swapped key with the same depth and
			// kind. A negative item index gives NaN, which the next line turns into 0.
			double value = key[level] < 0 ? Double.NaN : summarize(dataField, axis == 0 ? new Line(key, row.depth, row.kind) : row, axis == 1 ? new Line(key, column.depth, column.kind) : column, fields, axis == 2 ? key : items);
			formula.getReference(i).setNumber(Double.isNaN(value) ? 0 : value);
			formula.getReference(i).setOffset(0);
		}

		// Borrowed and released in finally, as in evaluate.
		FormulaContext context = pivot.acquireFormulaContext(true, true, false, false);
		try {
			context.setReferences(formula.getReferences());
			pivot.getBook().getFormulaEngine().evaluate(formula.getExpression(), pivot.getSheet(), context);
			return context.getError() != 0 ? Double.NaN : context.getResult();
		} finally {
			pivot.releaseFormulaContext(context);
		}
	}

	private int columnLevelCount() {
		// The data fields add a caption level only when there are two or more of them.
		return columnFields.length + (dataFields.length > 1 ? 1 : 0);
	}

	private int rowLabelCount() {
		// There is one label column even with no row fields, so the body never starts at the
		// table's left edge.
		return Math.max(rowFields.length, 1);
	}

	/** Writes the table at the pivot's top-left cell, clearing the cells it covered before. */
	void write() throws F1Exception {
		SheetImpl sheet = pivot.getSheet();
		int row1 = pivot.getRange().getRow1();
		int col1 = pivot.getRange().getCol1();
		// Clears only a range larger than one cell, together with its merged areas and its row
		// breaks below the first row, so leftovers of a larger old layout go.
		if(pivot.getRange().getRow2() > row1 || pivot.getRange().getCol2() > col1) {
			sheet.clearRange(row1, col1, pivot.getRange().getRow2(), pivot.getRange().getCol2(), (short) 2);
			sheet.removeMergedAreas(row1, col1, pivot.getRange().getRow2(), pivot.getRange().getCol2());
			for(int r = row1 + 1; r <= pivot.getRange().getRow2(); r++) {
				sheet.getPrintSettings().rowBreaks.removeBreak(r);
			}
		}

		int top = row1;
		// One row per page field: its name in the first column and its chosen item to the right. A
		// page item out of range leaves the item cell unwritten.
		for(int p = 0; p < pageFields.length; p++, top++) {
			sheet.setText(top, col1, pageFields[p].getText().toString());
			short page = pageFields[p].getPageItem();
			if(page >= 0 && page < pageFields[p].getItemCount()) {
				writeLabel(sheet, top, col1 + 1, pageFields[p].itemOf(page));
			}
		}

		// A gap row separates the page fields from the table.
		if(pageFields.length > 0) {
			top++;
		}

		int levels = columnLevelCount();
		int labels = rowLabelCount();
		startCol = col1 + labels;
		// The body starts below the header row, the column levels and the row-field caption row.
		// Example: table top at row 5, 2 column fields and 3 data fields give levels 3, so
		// startRow = 5 + 3 + 1 = 9.
		startRow = top + levels + 1;
		// A single data field's caption goes in the corner cell.
		if(levels > 0 && dataFields.length == 1) {
			sheet.setText(top, col1, captionOf(dataFields[0]));
		}

		for(int k = 0; k < columnFields.length; k++) {
			sheet.setText(top, startCol + k, columnFields[k].getText().toString());
		}

		for(int k = 0; k < rowFields.length; k++) {
			sheet.setText(top + levels, col1 + k, rowFields[k].getText().toString());
		}

		int slots = Math.max(dataFields.length, 1);
		for(int j = 0; j < columnLines.length; j++) {
			Line line = columnLines[j];
			// Each column line is slots wide, one column per data field. Labels are written only
			// from the first level that differs from the previous line, so a repeated outer item
			// shows once.
			int first = j == 0 ? 0 : repeatCount(columnLines[j - 1], line);
			for(int k = first; k < line.depth && line.kind == HeaderNode.DATA; k++) {
				writeLabel(sheet, top + 1 + k, startCol + j * slots, columnFields[k].itemOf(line.key[k]));
				if(pivot.isMergedLabels()) {
					// The merge spans every following data column line that keeps the item at
					// level k, including all of their slots.
					sheet.addMergedArea(top + 1 + k, startCol + j * slots, top + 1 + k, startCol + groupEnd(columnLines, j, k) * slots + slots - 1);
				}
			}

			// Subtotal and grand-total columns label their innermost item on that level's header
			// row; a depth-0 line gets no label.
			if(line.kind != HeaderNode.DATA && line.depth > 0) {
				writeLabel(sheet, top + line.depth, startCol + j * slots, columnFields[line.depth - 1].itemOf(line.key[line.depth - 1]));
			}

			for(int d = 0; d < dataFields.length; d++) {
				// With several data fields each caption goes on the field-caption row under its
				// slot; with no column levels the captions run along the top row.
				if(levels > 0 && dataFields.length > 1) {
					sheet.setText(top + levels, startCol + j * slots + d, captionOf(dataFields[d]));
				} else if(levels == 0) {
					sheet.setText(top, startCol + d, captionOf(dataFields[d]));
				}
			}
		}

		for(int i = 0; i < rowLines.length; i++) {
			Line line = rowLines[i];
			int row = startRow + i;
			int first = i == 0 ? 0 : repeatCount(rowLines[i - 1], line);
			// Row labels follow the column rule: only from the first level that differs from the
			// line above.
			for(int k = first; k < line.depth && line.kind == HeaderNode.DATA; k++) {
				writeLabel(sheet, row, col1 + k, rowFields[k].itemOf(line.key[k]));
				if(pivot.isMergedLabels()) {
					sheet.addMergedArea(row, col1 + k, startRow + groupEnd(rowLines, i, k), col1 + k);
				}
			}

			// a field with page breaks starts each of its items but the first on a new page
			int before = i - 1;
			while(before > 0 && rowLines[before].kind == HeaderNode.BLANK) {
				before--;
			}
			for(int k = i == 0 ? 0 : repeatCount(rowLines[before], line); i > 0 && k < line.depth && k < rowLines[before].depth; k++) {
				if(rowFields[k].hasPageBreaks()) {
					sheet.addRowPageBreak(row);
					break;
				}
			}

			if(line.kind != HeaderNode.DATA && line.depth > 0) {
				writeLabel(sheet, row, col1 + line.depth - 1, rowFields[line.depth - 1].itemOf(line.key[line.depth - 1]));
			}

			for(int j = 0; j < columnLines.length; j++) {
				for(int d = 0; d < dataFields.length; d++) {
					double v = values[i][j][d];
					if(Double.isNaN(v)) {
						// an empty cell shows the table's text for empty cells, if it has one
						com.quavivan.util.TextBuffer empty = line.isHeading() || line.kind == HeaderNode.BLANK ? null : pivot.getNullText();
						// Headings and blank lines get null even when the table has empty text, so
						// they stay blank.
						sheet.setText(row, startCol + j * slots + d, empty == null ? null : empty.toString());
					} else {
						sheet.setNumber(row, startCol + j * slots + d, v);
					}
				}
			}
		}

		// each data field's cells, its totals among them, show in its number format
		for(int j = 0; j < columnLines.length * dataFields.length; j++) {
			// Body column j belongs to data field j modulo the field count, because the slots
			// repeat for each column line.
			sheet.getFormat(dataFields[j % dataFields.length].getNumberFormat()).setCellFormats(sheet, startRow, startCol + j, startRow + rowLines.length - 1, startCol + j);
		}

		// The new extent is recorded before applyAutoFormat, whose parts read the bottom row and
		// right column back from it.
		pivot.setRange(row1, col1, startRow + rowLines.length - 1, startCol + columnLines.length * slots - 1);
		pivot.setRowBase(startRow);
		pivot.setColBase(startCol);
		fillAxes();
		applyAutoFormat(sheet, top);
	}

	/**
	 * The built-in auto-format of an EAutoFormat id: eClassic (0), eReport1..10 (1..10),
	 * eTable1..10 (11..20); null for eNone.
	 */
	static PivotAutoFormat createAutoFormat(int id, PivotContext context) {
		switch(id) {
		case 0: return new com.f1j.ss.pivot.autoformats.ClassicAutoFormat(context);
		case 1: return new com.f1j.ss.pivot.autoformats.PivotAutoFormatOne(context);
		case 2: return new com.f1j.ss.pivot.autoformats.PivotAutoFormatTwo(context);
		case 3: return new com.f1j.ss.pivot.autoformats.PivotAutoFormatThree(context);
		case 4: return new com.f1j.ss.pivot.autoformats.PivotAutoFormatBasic(context);
		case 5: return new com.f1j.ss.pivot.autoformats.PivotAutoFormatFormal(context);
		case 6: return new com.f1j.ss.pivot.autoformats.PivotAutoFormatGrid(context);
		case 7: return new com.f1j.ss.pivot.autoformats.PivotAutoFormatSet(context);
		case 8: return new com.f1j.ss.pivot.autoformats.PivotAutoFormatCompact2(context);
		case 9: return new com.f1j.ss.pivot.autoformats.PivotAutoFormatClassic(context);
		case 10: return new com.f1j.ss.pivot.autoformats.PivotAutoFormatOutline(context);
		case 11: return new com.f1j.ss.pivot.autoformats.DefaultPivotAutoFormat(context);
		case 12: return new com.f1j.ss.pivot.autoformats.CompactPivotAutoFormat(context);
		case 13: return new com.f1j.ss.pivot.autoformats.DarkBandedAutoFormat(context);
		case 14: return new com.f1j.ss.pivot.autoformats.DarkBorderedAutoFormat(context);
		case 15: return new com.f1j.ss.pivot.autoformats.ExtendedAutoFormat(context);
		case 16: return new com.f1j.ss.pivot.autoformats.BasicAutoFormat(context);
		case 17: return new com.f1j.ss.pivot.autoformats.PivotAutoFormat(context);
		case 18: return new com.f1j.ss.pivot.autoformats.PivotAutoFormatStriped(context);
		case 19: return new com.f1j.ss.pivot.autoformats.PivotAutoFormatPlain(context);
		case 20: return new com.f1j.ss.pivot.autoformats.PivotAutoFormatCompact(context);
		default: return null;
		}
	}

	/** Lays the rules of the table's auto-format over its cells, each rule over the ones before it. */
	private void applyAutoFormat(SheetImpl sheet, int top) throws F1Exception {
		// There is no format when auto-format is off or has no type. The context given to the
		// format exposes only this pivot.
		PivotAutoFormat format = !pivot.isAutoFormat() || pivot.getAutoFormatType() == null ? null : createAutoFormat(pivot.getAutoFormatType().getResourceId(), new PivotContext() {
			public PivotRange2 getRange() {
				return pivot;
			}
		});
		for(int i = 0; format != null && i < format.getRuleCount(); i++) {
			PivotArea rule = format.getRule(i);
			ArrayList parts = partsOf(rule, top);
			// A rule without a style, or whose style defines nothing, paints nothing.
			for(int k = 0; rule.getStyle() != null && rule.getStyle().isAnythingDefined() && k < parts.size(); k++) {
				int[] part = (int[]) parts.get(k);
				// Offsets move the start into the part, and end values cap the extent measured
				// from the part's start. Example: part rows 9..20, row offset 1 and end row 3 give
				// rows 10..12.
				int r1 = rule.getRowOffset() >= 0 ? part[0] + rule.getRowOffset() : part[0];
				int c1 = rule.getColumnOffset() >= 0 ? part[1] + rule.getColumnOffset() : part[1];
				int r2 = rule.getEndRow() >= 0 ? Math.min(part[2], part[0] + rule.getEndRow()) : part[2];
				int c2 = rule.getEndColumn() >= 0 ? Math.min(part[3], part[1] + rule.getEndColumn()) : part[3];
				if(r1 <= r2 && c1 <= c2) {
					// The format is read from the cells first, so whatever the style leaves
					// undefined keeps the cells' current settings.
					CellFormat cellFormat = sheet.getCellFormat(r1, r2, c1, c2);
					applyStyle(cellFormat, rule.getStyle());
					cellFormat.setCellFormats(sheet, r1, c1, r2, c2);
				}
			}
		}
	}

	/**
	 * The cell blocks (top row, left column, bottom row, right column) of the part of the table a
	 * rule takes: the whole table, the body, the row labels, the header rows, the corner, the page
	 * fields, the labels of chosen levels of an axis, or an axis's grand total.
	 */
	private ArrayList partsOf(PivotArea rule, int top) {
		int row2 = pivot.getRange().getRow2();
		int col1 = pivot.getRange().getCol1();
		int col2 = pivot.getRange().getCol2();
		// Every block ends at the bottom row and right column of the range write has just set.
		int[] table = {top, col1, row2, col2};
		int[] body = {startRow, startCol, row2, col2};
		int[] labels = {startRow, col1, row2, startCol - 1};
		int[] header = {top, col1, startRow - 1, col2};
		ArrayList parts = new ArrayList();
		switch(rule.getKind()) {
		case PivotArea.NORMAL:
			if(rule.isRowAxis() || rule.isLabelOnly()) {
				parts.add(labels);
			}

			if(rule.isDataOnly()) {
				parts.add(body);
			}

			if(rule.isHeaderArea()) {
				parts.add(header);
			}

			// A normal rule with none of the flags covers the whole table.
			if(parts.isEmpty()) {
				parts.add(table);
			}

			break;
		case PivotArea.TABLE:
			parts.add(table);
			break;
		case PivotArea.AXIS_LEVEL:
			PivotCell[] fields = rule.getAxis() == 1 ? rowFields : columnFields;
			for(int i = 0; i < fields.length; i++) {
				// Bit i of the mask picks level i: on axis 1 the label column of row field i,
				// otherwise the header row of column field i.
				if((rule.getFieldMask() & (1 << i)) != 0) {
					parts.add(rule.getAxis() == 1 ? new int[] {startRow, col1 + i, row2, col1 + i} : new int[] {top + 1 + i, startCol, top + 1 + i, col2});
				}
			}

			break;
		case PivotArea.GRAND_TOTAL:
			if(rule.getAxis() == 2 && columnFields.length > 0 && pivot.wantsColumnGrandTotal()) {
				// The column grand total is the last slots columns, from top to the bottom row.
				parts.add(new int[] {top, col2 - Math.max(dataFields.length, 1) + 1, row2, col2});
			} else if(rule.getAxis() != 2 && rowFields.length > 0 && pivot.wantsRowGrandTotal()) {
				parts.add(new int[] {row2, col1, row2, col2});
			}

			break;
		case PivotArea.LABELS:
		case PivotArea.ORIGIN:
			parts.add(new int[] {top, col1, startRow - 1, startCol - 1});
			break;
		case PivotArea.PAGE:
			// The page block runs from the range's first row to the row above the gap, covering
			// the name and item columns.
			parts.add(new int[] {pivot.getRange().getRow1(), col1, top - 2, col1 + 1});
			break;
		case PivotArea.HEADER:
			parts.add(header);
			break;
		case PivotArea.COLUMN:
			parts.add(new int[] {top, startCol, startRow - 1, col2});
			break;
		case PivotArea.ROW:
			parts.add(labels);
			break;
		case PivotArea.DATA:
			parts.add(body);
			break;
		default:
			break;
		}

		return parts;
	}

	/**
	 * Indexed by the style's horizontal alignment number; applyStyle ignores numbers outside the
	 * array.
	 */
	private static final AlignFormat.HorizontalAlignment[] ALIGNMENTS = {AlignFormat.eHorizontalGeneral, AlignFormat.eHorizontalLeft, AlignFormat.eHorizontalCenter, AlignFormat.eHorizontalRight, AlignFormat.eHorizontalFill, AlignFormat.eHorizontalJustify, AlignFormat.eHorizontalCenterAcrossCells};

	/**
	 * Puts into a cell format (read from the cells) what an auto-format style defines: bold and
	 * italic, the font size in points (the style's shade), the font colour (its line kind), a solid
	 * fill in its fill colour, the horizontal alignment and the line style of each border edge; the
	 * parts it sets are marked used, so the cells take them and keep everything else.
	 */
	private static void applyStyle(CellFormat format, PivotFormat style) throws F1Exception {
		if(style.isFontDefined() || style.isLineKindDefined()) {
			((FormatBase) format.font()).setAllFormatsUsed(true);
		}

		if(style.isFillDefined()) {
			((FormatBase) format.fill()).setAllFormatsUsed(true);
		}

		if(style.isAlignmentDefined()) {
			((FormatBase) format.align()).setAllFormatsUsed(true);
		}

		if(style.isBorderDefined()) {
			((FormatBase) format.border()).setAllFormatsUsed(true);
		}

		if(style.isFontStyleDefined()) {
			format.font().setBold(style.isBold());
			format.font().setItalic(style.isItalic());
		}

		if(style.isFontColorDefined()) {
			format.font().setSizePoints(style.getFontColor());
		}

		if(style.isLineKindDefined()) {
			format.font().setColorIndex(style.getLineKind());
		}

		// The fill colour is applied only when a fill is defined as well.
		if(style.isFillDefined() && style.isFillColorDefined()) {
			format.fill().setSolid();
			format.fill().setForeColorIndex(style.getFillColor());
		}

		if(style.isHorizontalAlignmentDefined() && style.getHorizontalAlignment() >= 0 && style.getHorizontalAlignment() < ALIGNMENTS.length) {
			format.align().setHorizontalAlignment(ALIGNMENTS[style.getHorizontalAlignment()]);
		}

		if(style.isTopBorderDefined()) {
			format.setTopBorder(style.getBorder().topStyle);
		}

		if(style.isLeftBorderDefined()) {
			format.setLeftBorder(style.getBorder().leftStyle);
		}

		if(style.isRightBorderDefined()) {
			format.setRightBorder(style.getBorder().rightStyle);
		}

		if(style.isBottomBorderDefined()) {
			format.setBottomBorder(style.getBorder().bottomStyle);
		}
	}

	/**
	 * Counts the leading items two lines share, bounded by both depths. For example, keys {1,4,2}
	 * and {1,4,7} at depth 3 share 2.
	 */
	private static int repeatCount(Line previous, Line line) {
		int n = 0;
		while(n < previous.depth && n < line.depth && previous.key[n] == line.key[n]) {
			n++;
		}

		return n;
	}

	/** The last of the data lines from index on that keep the item of level k (merged labels span them). */
	private static int groupEnd(Line[] lines, int index, int k) {
		int end = index;
		// Stops at the first non-data line (subtotal, blank or total) or at a line that changes an
		// item at level k or above.
		while(end + 1 < lines.length && lines[end + 1].kind == HeaderNode.DATA && repeatCount(lines[index], lines[end + 1]) > k) {
			end++;
		}

		return end;
	}

	private void writeLabel(SheetImpl sheet, int row, int col, PivotItemImpl item) throws F1Exception {
		CacheValue value = item.getValue();
		// Numeric items are written as numbers in their field's number format; label items and
		// non-numeric values are written as text.
		if(item.isLabel() || !(value instanceof DoubleValue || value instanceof LongValue)) {
			sheet.setText(row, col, item.getText().toString());
		} else {
			sheet.setNumber(row, col, value.getNumber());
			CellFormat format = ((PivotCell) item.getOwner()).getNumberFormat();
			if(format != null) {
				format.setCellFormats(sheet, row, col, row, col);
			}
		}
	}

	/** The caption of a data field: its own, else its source field's name. */
	static String captionOf(SummaryField field) {
		// Never returns null, so callers can compare or write the result directly.
		return field.getLabel() == null ? "" : field.getLabel().toString();
	}

	/** Puts the lines worked out into the pivot's row and column axes. */
	private void fillAxes() {
		fillAxis(pivot.getRowArea(), rowFields, rowLines);
		fillAxis(pivot.getColumnArea(), columnFields, columnLines);
	}

	private void fillAxis(PivotField axis, PivotCell[] fields, Line[] lines) {
		// The axis is rebuilt from scratch on every write.
		axis.clearLines();

		for(int i = 0; i < lines.length; i++) {
			Line line = lines[i];
			// repeat tells the node how many leading items it shares with the line above, the same
			// count write uses to skip labels.
			short repeat = (short) (i == 0 ? 0 : repeatCount(lines[i - 1], line));
			HeaderNode node = axis.addLine(repeat, line.kind, line.depth);
			node.setSubtotalLine(line.kind != HeaderNode.DATA && line.kind < HeaderNode.GRAND_TOTAL);
			node.setGrandTotal(line.kind == HeaderNode.GRAND_TOTAL);
			node.setBlankLine(line.kind == HeaderNode.BLANK);
			for(int k = 0; k < line.depth; k++) {
				node.addItem(fields[k].itemOf(line.key[k]));
			}
		}
	}

	public int getStartRow() {
		return startRow;
	}

	public int getStartCol() {
		return startCol;
	}

	public int getDataFieldCount() {
		return dataFields.length;
	}

	public SummaryField getDataField(int index) {
		return dataFields[index];
	}

	/** The data field with the given caption or source field name, null if none. */
	public SummaryField findDataField(String name) {
		for(int d = 0; d < dataFields.length; d++) {
			// For each data field in turn the caption is tried, then the source name,
			// case-insensitively; the first match wins.
			if(captionOf(dataFields[d]).equalsIgnoreCase(name) || dataFields[d].getSource().getText().toString().equalsIgnoreCase(name)) {
				return dataFields[d];
			}
		}

		return null;
	}

	/** The field of the table with the given name, null if none. */
	public PivotCell findField(String name) {
		PivotCell[][] axes = {rowFields, columnFields, pageFields};
		for(int a = 0; a < axes.length; a++) {
			for(int i = 0; i < axes[a].length; i++) {
				// Searches rows, then columns, then pages; the first name match wins.
				if(axes[a][i].getText().toString().equalsIgnoreCase(name)) {
					return axes[a][i];
				}
			}
		}

		return null;
	}

	/**
	 * The summary of a data field over the records with the given items of the given fields: the
	 * table's own value when they name just a row line and a column line of it (the grand totals
	 * when they name no axis field), so calculated items count as in its totals.
	 */
	public double getData(SummaryField dataField, PivotCell[] fields, int[] items) {
		// Uses the computed cell only when the pairs name a value line on each axis and the data
		// field is on the table; otherwise the records are summarized directly. Example: naming
		// only item 3 of the first row field picks the depth-1 row line with that item and the
		// depth-0 column line.
		int i = lineOf(rowLines, rowFields, fields, items);
		int j = lineOf(columnLines, columnFields, fields, items);
		int d = Arrays.asList(dataFields).indexOf(dataField);
		return i >= 0 && j >= 0 && d >= 0 ? values[i][j][d] : summarize(dataField, null, null, fields, items);
	}

	/** The value line of an axis with just the given items of its fields, -1 if none or a field is on neither axis. */
	private int lineOf(Line[] lines, PivotCell[] axis, PivotCell[] fields, int[] items) {
		int[] key = new int[axis.length];
		Arrays.fill(key, -1);
		int named = 0;
		// A field on the other axis is skipped here and counted there. A field on neither axis
		// makes both lookups fail, which sends getData to summarize.
		for(int k = 0; k < fields.length; k++) {
			int level = Arrays.asList(axis).indexOf(fields[k]);
			if(level >= 0) {
				key[level] = items[k];
				named++;
			} else if(!Arrays.asList(rowFields).contains(fields[k]) && !Arrays.asList(columnFields).contains(fields[k])) {
				return -1;
			}
		}

		for(int i = 0; i < lines.length; i++) {
			// Custom subtotal lines (function >= 0) are passed over so a pair lookup never picks
			// up another function's value.
			if(lines[i].depth == named && lines[i].matches(key) && lines[i].kind != HeaderNode.BLANK && !lines[i].isHeading() && lines[i].function < 0) {
				return i;
			}
		}

		return -1;
	}

	/** Whether a record counts in the table: the page fields, hidden items and auto-show let it through. */
	public boolean isShown(int record) {
		// False before compute, and for records beyond the count the cache had when compute last
		// ran.
		return record < visible.length && visible[record];
	}

	/** The row line of a sheet row, -1 outside the body and on a blank line. */
	public int rowLineAt(int row) {
		int i = row - startRow;
		return i >= 0 && i < rowLines.length && rowLines[i].kind != HeaderNode.BLANK ? i : -1;
	}

	/** The column line of a sheet column, -1 outside the body. */
	public int columnLineAt(int col) {
		int slots = Math.max(dataFields.length, 1);
		int j = col - startCol;
		return j >= 0 && j < columnLines.length * slots ? j / slots : -1;
	}

	/** The data field of a sheet column, -1 outside the body. */
	public int dataFieldAt(int col) {
		int slots = Math.max(dataFields.length, 1);
		int j = col - startCol;
		// The same column gives field 7 % 3 = 1. With no data fields a column line can still be
		// found, but this returns -1.
		return j >= 0 && j < columnLines.length * slots && dataFields.length > 0 ? j % slots : -1;
	}

	/** The fields and items that lead to a body cell: those of its row line, then its column line. */
	public void describe(int rowLine, int columnLine, ArrayList fields, ArrayList items) {
		// Appends to the caller's lists without clearing them; the indexes must be valid lines,
		// such as those rowLineAt and columnLineAt return.
		Line row = rowLines[rowLine];
		for(int k = 0; k < row.depth; k++) {
			fields.add(rowFields[k]);
			items.add(rowFields[k].itemOf(row.key[k]));
		}

		Line column = columnLines[columnLine];
		for(int k = 0; k < column.depth; k++) {
			fields.add(columnFields[k]);
			items.add(columnFields[k].itemOf(column.key[k]));
		}
	}

	/** Sets a cell value from a summary: NaN (nothing to divide by) is the #DIV/0! error. */
	static void store(CellValue target, double value) {
		if(Double.isNaN(value)) {
			target.setError((short) 2);
		} else {
			target.setNumber(value);
		}
	}
}
