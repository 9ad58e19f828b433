/*
 * Lays out and paints one pane of a sheet, and converts between cell positions and pixel
 * positions. Two GridLayout axes map sheet indexes to pixel spans. colLayout serves the sheet rows
 * (y) and rowLayout the sheet columns (x), as every locate and hitTest call here shows. The
 * required call order is init, then attachPainter (which runs updateMetrics), then validate or
 * paint. paint validates the layouts, rebuilds the cellBase paint grid and draws the outlines and
 * headers. It then runs paintPane over four frozen and scrolling quadrants; paintPane calls
 * paintRow for each row, which gathers border and gridline styles into boundsA and boundsB before
 * those grids are painted. The ShapeSelection methods convert drawing anchors to and from pixels.
 * When the sheet is in page layout, most calls go instead to the inner DeferredContext, which lays
 * out one page rectangle. The scratch rectangles, formatBuffer and the value list are fields
 * reused by every call.
 */
package com.f1j.spreadsheet;

import com.obvivio.util.Assert;
import com.f1j.data.DataRangeCollection;
import com.quavivan.drawing.DrawObject;
import com.quavivan.drawing.ShapeList;
import com.quavivan.drawing.Drawable;
import com.quavivan.drawing.Edit;
import com.quavivan.drawing.ShapeSelection;
import com.quavivan.drawing.TextBody;
import com.f1j.math.MathUtil;
import com.f1j.mvc.Adapter;
import com.quavivan.paint.BorderGrid;
import com.quavivan.paint.BorderSpec;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.LineBreaker;
import com.quavivan.paint.LongRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Rect;
import com.quavivan.paint.RichText;
import com.quavivan.paint.Rgn;
import com.quavivan.paint.TextExtent;
import com.quavivan.paint.TextFont;
import com.f1j.ss.pivot.PivotRange2;
import com.f1j.ss.pivot.PivotState;
import com.f1j.ui.ScrollModel;
import com.quavivan.util.CellValue;
import com.quavivan.util.FormatBuffer;
import com.quavivan.util.FormatSections;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;
import com.quavivan.util.TextBuffer;

/**
 * keyedSize selects the pane. Bits 1 and 2 are tested in hasPane, paint and updateScrollExtent.
 * The same value indexes the options' top row, left column, frozen counts, split positions and
 * heading flags, so each pane reads its own settings from one SheetOptions object.
 */
public class CellGeometry extends Obj implements ShapeSelection {
    /**
     * Painter DPI as read by updateMetrics; marginX and marginY below are these values scaled by
     * zoomValue.
     */
    int resolutionX;
    int resolutionY;
    /**
     * DPI scaled by zoom with rounding: (resolution * zoom + 50) / 100. For example, 96 dpi at
     * zoom 150 gives (14400 + 50) / 100 = 144. attachPainter compares marginX with the painter DPI
     * to decide whether to recompute.
     */
    int marginX;
    int marginY;
    /**
     * Width of a drawn line in device pixels. It is 1 on screen. In preview it is (marginX + 36) /
     * 72, at least 1, so 300 dpi at zoom 100 gives 336 / 72 = 4.
     */
    int pixelWidth;
    int pixelHeight;
    /**
     * Half-line offsets used to inset cell rectangles. They are 1 on screen; in preview they are
     * (marginX + 72) / 144, at least 1, so 300 dpi at zoom 100 gives 372 / 144 = 2.
     */
    int offsetX;
    int offsetY;
    Book book;
    SheetImpl sheet;
    SheetOptions options;
    BookViewInfo viewInfo;
    View view;
    Palette palette;
    /**
     * When true, text is drawn with colour index 4 and pattern fills are skipped. init sets it to
     * false.
     */
    boolean readOnlyFlag;
    /**
     * Set by markExtentDirty and cleared by updateScrollExtent; validate with bit 4 and
     * needsValidation read it.
     */
    boolean dirtyFlagA;
    /**
     * Holds showGridlines from the display options; paint turns it into the gridline style written
     * into boundsA.
     */
    boolean printFlag;
    /**
     * Holds showColHeadings for this pane; paint and paintPane use it for the column header band.
     */
    boolean headersFlag;
    /**
     * Holds showRowHeadings for this pane; paint and paintPane use it for the row header band.
     */
    boolean gridFlag;
    boolean usePrintOptions;
    /**
     * When set, paintRow, paintPane and the row-header loop in paint stop before finishing.
     */
    boolean dirtyFlagB;
    /**
     * Zoom percent, copied from options.zoom only in init.
     */
    int zoomValue;
    /**
     * The pane's view rectangle, written by setViewRect. Its edges are mirrored into both layouts,
     * and DeferredContext uses it as the page viewport.
     */
    Rect rectA;
    /**
     * Scratch rectangle for the selection frame, the clipboard marquee and the insert feedback.
     */
    Rect rectB;
    Rgn clipRgn;
    KeyedCache keyedCache;
    /**
     * rowSizer measures sheet rows (the border loaders skip hidden rows through it); colSizer
     * measures columns, including the zero widths that mark hidden columns.
     */
    HeaderSizer rowSizer;
    HeaderSizer colSizer;
    public GridLayout colLayout;
    public GridLayout rowLayout;
    Painter painter;
    FormatBuffer formatBuffer;
    /**
     * Filled by getVisibleRange with the first and last visible layout indexes and their pixel
     * span.
     */
    ViewportRange viewportHolder;
    /**
     * boundsA collects the cell borders and gridlines of the painted grid. boundsB collects the
     * outlines that markEditableRanges draws over editable ranges. Both have one slot per grid
     * edge.
     */
    BorderGrid boundsA = new BorderGrid();
    BorderGrid boundsB = new BorderGrid();
    LineBreaker lineBreaker;
    int keyedSize;
    /** the axes whose outline margin this pane shows: 1 the vertical axis, 2 the horizontal one */
    int outlineMask;
    boolean activePane;
    /**
     * Singly linked list of ValueNode snapshots, one for each displayed formula cell in visible
     * order. Nodes are reused between passes: argCursor is the next node to overwrite and argTail
     * is the last one written.
     */
    ValueNode argHead;
    ValueNode argTail;
    ValueNode argCursor;
    /**
     * Holds the page rectangle and scroll logic used while isDeferred is true.
     */
    DeferredContext ctxHolder = new DeferredContext();
    private PivotState pivotState;
    private CellRange rangeHolder;
    private Adapter adapter;
    private Rect rectC = new Rect();
    private Rect rectF = new Rect();
    private Rect rectG = new Rect();
    private TextExtent tzA = new TextExtent();
    private TextExtent tzB = new TextExtent();
    private Rect rectI = new Rect();
    private Rect rectH = new Rect();
    /**
     * Scratch paint info for the anchor cell of a merged range, reloaded each time paintRow
     * reaches the cell that draws the range's text.
     */
    CellPaintInfo mergedInfo = new CellPaintInfo();
    Rect rectJ = new Rect();
    Rect rectD = new Rect();
    Rect headerRect = new Rect();
    /**
     * Per-row paint data (cell infos, selection state, formula flags) rebuilt by updatePaintGrid
     * before each paint.
     */
    PaintGrid cellBase = new PaintGrid();
    /**
     * Base font for outline level digits; paintOutline rescales its size by zoom before selecting
     * it.
     */
    static TextFont defaultFont = new TextFont((Group) null, "SansSerif", 140, false, false);
    private Rect rectK = new Rect();

    public Rect getViewRect() {
        // The returned object is the live field, so writing to it changes the pane without
        // invalidating the layouts.
        return this.rectA;
    }

    int colLayoutOrigin() {
        // On the row axis, the split index when the axis is split, otherwise the top row.
        return this.colLayout.split ? this.colLayout.splitIndex : this.colLayout.topRow;
    }

    int rowLayoutOrigin() {
        return this.rowLayout.split ? this.rowLayout.splitIndex : this.rowLayout.topRow;
    }

    void setViewRect(final HitRect bounds) {
        // The layouts are touched only when an edge changes, so repeated calls with the same
        // bounds keep their cached layouts.
        final int right = bounds.getRight();
        final int bottom = bounds.getBottom();
        if (this.rectA.left != bounds.x || this.rectA.right != right || this.rectA.top != bounds.y || this.rectA.bottom != bottom) {
            // The x edges go to rowLayout and the y edges to colLayout. invalidateChangedCells
            // later checks that defaultHeight < maxPos on each axis to see whether the pane has
            // any area.
            this.rowLayout.defaultHeight = (this.rectA.left = bounds.x);
            this.rowLayout.maxPos = (this.rectA.right = right);
            this.colLayout.defaultHeight = (this.rectA.top = bounds.y);
            this.colLayout.maxPos = (this.rectA.bottom = bottom);
            this.invalidateLayout();
        }
    }

    void invalidateLayout() {
        // Marks the page context and both axes for relayout; the next validate or paint recomputes
        // them.
        this.ctxHolder.invalidate();
        this.colLayout.invalidate();
        this.rowLayout.invalidate();
    }

    CellGeometry() {
        // Pane 3 has both bits set, so hasPane is true for it whatever the splits, as long as
        // options are set.
        this(3);
    }

    CellGeometry(final int keyedSize) {
        this.keyedSize = keyedSize;
        // Each sizer is created with the same pane key as the geometry.
        this.rowSizer = new HeaderSizer(keyedSize);
        this.colSizer = new HeaderSizer(keyedSize);
        this.colLayout = new GridLayout();
        this.rowLayout = new GridLayout();
        this.rectA = new Rect();
        this.rectB = new Rect();
        this.clipRgn = new Rgn();
        this.keyedCache = new KeyedCache();
        this.formatBuffer = new FormatBuffer();
        this.viewportHolder = new ViewportRange();
    }

    Cache.ClipboardTask getClipboard() {
        // Null unless the book is a BookImpl; paint then skips the clipboard marquee.
        return this.book instanceof BookImpl ? ((BookImpl) this.book).cache.m_clipboard : null;
    }

    /**
     * Wires the pane to its sheet, view and options, and loads the pane's scroll position, freeze
     * and split settings. A painter must still be attached before validate or paint.
     */
    void init(final SheetImpl sheet, final BookViewInfo viewInfo, final SheetOptions options, final View view, final Adapter adapter, final boolean b, final boolean usePrintOptions) {
        this.sheet = sheet;
        this.book = sheet.getBook();
        this.viewInfo = viewInfo;
        this.options = options;
        this.view = view;
        this.adapter = adapter;
        this.palette = this.book.getPalette();
        // In page layout the axes are not initialised at all, and DeferredContext handles layout
        // instead.
        if (!this.isDeferred()) {
            // The row axis gets the limit 1073741823 and the column axis 32767. The boolean b and
            // the print flag are passed to both.
            this.colLayout.init(this, true, b, 1073741823, usePrintOptions);
            this.rowLayout.init(this, false, b, 32767, usePrintOptions);
            this.usePrintOptions = usePrintOptions;
            this.pixelWidth = 1;
            this.pixelHeight = 1;
            this.offsetX = 1;
            this.offsetY = 1;
            this.dirtyFlagA = false;
            this.readOnlyFlag = false;
            // The column values (left column, frozen columns, split column) go to rowLayout and
            // the row values go to colLayout, matching the axis each layout serves.
            this.rowLayout.setTopIndex(this.options.getLeftCol(this.keyedSize));
            this.colLayout.setTopIndex(this.options.getTopRow(this.keyedSize));
            this.rowLayout.setFrozenCount(this.options.getFrozenCols(this.keyedSize));
            this.colLayout.setFrozenCount(this.options.getFrozenRows(this.keyedSize));
            this.rowLayout.setSplitIndex(this.options.getSplitCol(this.keyedSize));
            this.colLayout.setSplitIndex(this.options.getSplitRow(this.keyedSize));
            this.zoomValue = this.options.zoom;
            // Zeroing marginX makes the next attachPainter call updateMetrics, because a painter's
            // DPI is never 0. It also makes validate's assertion fail if no painter has been
            // attached yet.
            this.marginX = 0;
            this.pivotState = PivotState.forGroup(this.book.getGroup());
            // Like the headings, the outline margins belong to the upper and the left panes.
            this.outlineMask = ((this.keyedSize & 1) == 0 ? 1 : 0) | ((this.keyedSize & 2) == 0 ? 2 : 0);
        }
    }

    void attachPainter(final Painter painter) {
        // The heading and gridline flags come from the print options when the pane was initialised
        // for them, otherwise from the pane's options.
        final DisplayOptions displayOptions = this.usePrintOptions ? this.sheet.getPrintOptions() : this.options;
        this.printFlag = displayOptions.showGridlines();
        this.gridFlag = displayOptions.showRowHeadings(this.keyedSize);
        this.headersFlag = displayOptions.showColHeadings(this.keyedSize);
        this.painter = painter;
        // At zoom 100, marginX equals the DPI once it is computed, so re-attaching the same
        // painter skips the work. At any other zoom, marginX differs from the raw DPI, so
        // updateMetrics runs on every attach.
        if (this.marginX != painter.getDpiX()) {
            this.updateMetrics();
        }
    }

    void detachPainter() {
        // Clears the painter's font before dropping it; every painting method dereferences
        // painter, so none can be called until attachPainter runs again.
        this.painter.setAttributesSized((TextFont) null, 0, 0);
        this.painter = null;
    }

    void updateMetrics() {
        if (!this.isDeferred()) {
            this.resolutionX = this.painter.getDpiX();
            this.resolutionY = this.painter.getDpiY();
            // The + 50 rounds to the nearest pixel; at 120 dpi and zoom 75, (9000 + 50) / 100 =
            // 90.
            this.marginX = (this.resolutionX * this.zoomValue + 50) / 100;
            this.marginY = (this.resolutionY * this.zoomValue + 50) / 100;
            this.offsetY = 1;
            this.offsetX = 1;
            this.pixelHeight = 1;
            this.pixelWidth = 1;
            // In preview, line widths and offsets grow with resolution so lines keep their printed
            // thickness; on screen all four stay 1.
            if (this.isFlagged()) {
                if ((this.pixelWidth = (this.marginX + 36) / 72) == 0) {
                    ++this.pixelWidth;
                }
                if ((this.pixelHeight = (this.marginY + 36) / 72) == 0) {
                    ++this.pixelHeight;
                }
                if ((this.offsetX = (this.marginX + 72) / 144) == 0) {
                    ++this.offsetX;
                }
                if ((this.offsetY = (this.marginY + 72) / 144) == 0) {
                    ++this.offsetY;
                }
            }
            // The book's default font is selected first, so that the width of '0' measured next
            // gives the unit the sizers use to turn stored column widths into pixels.
            this.selectFont(this.book.getDefaultFont());
            final int zeroWidth = this.painter.measureChar('0');
            // In preview the sizers read the print options for display; they also receive the
            // pane's own options.
            final DisplayOptions displayOptions = this.isFlagged() ? this.sheet.getPrintOptions() : this.options;
            this.rowSizer.init(this.sheet, this.options, displayOptions, this.marginX, this.marginY, zeroWidth, true, this.isFlagged());
            this.colSizer.init(this.sheet, this.options, displayOptions, this.marginX, this.marginY, zeroWidth, false, this.isFlagged());
        }
    }

    private void selectFont(final TextFont font) {
        this.painter.setAttributesSized(font, this.zoomValue, this.marginY);
    }

    /**
     * Records one displayed formula cell into the next node of the value list, growing the list
     * only when the reused nodes run out. The row and col are layout indexes, used only to ask
     * cellBase whether that position shows formulas.
     */
    private void appendCellValue(final int row, final int col, final CellRecord source) {
        if (this.argCursor == null) {
            this.argCursor = new ValueNode();
            if (this.argTail != null) {
                this.argTail.next = this.argCursor;
            }
            else {
                this.argHead = this.argCursor;
            }
        }
        // In formula display the formula object itself is kept, so the compare pass can test for
        // identity instead of value equality.
        if (this.cellBase.showsFormula(row, col) && source.isFormula()) {
            this.argCursor.formula = source.getFormula();
        }
        else {
            this.argCursor.value.load(source);
        }
        // Tail and cursor advance together, so the nodes past the cursor are left in place for
        // later passes.
        this.argTail = this.argCursor;
        this.argCursor = this.argCursor.next;
    }

    private CellRecord getDisplayCell(final int row, final int col) {
        CellRecord cell = this.sheet.getCell(row, col);
        // For a cell inside a merged range, the range's top-left cell is returned, because that
        // cell holds the shown value.
        if (cell != null && cell.format.merged) {
            final CellRange range = this.sheet.getMergedRange(row, col);
            cell = this.sheet.getCell(range.getRow1(), range.getCol1());
        }
        return cell;
    }

    /**
     * Records or compares the values of displayed formula cells. With compare false, it stores
     * each visible formula cell's value into the list. With compare true, it walks the same cells
     * in the same order, compares them with the stored values, and invalidates on the view the
     * pixel span of each row whose shown text changed. The span is widened for text that may spill
     * into neighbours.
     */
    void invalidateChangedCells(final View view, final boolean compare, final boolean frozenRows, final boolean frozenCols) {
        if (!this.isDeferred()) {
            // Needs a built paint grid and a non-empty pane on both axes (defaultHeight below
            // maxPos, as set by setViewRect).
            if (this.cellBase.isBuilt() && this.colLayout.defaultHeight < this.colLayout.maxPos && this.rowLayout.defaultHeight < this.rowLayout.maxPos) {
                ValueNode node = this.argHead;
                // The list is rewound on every call. In compare mode node walks it read-only; in
                // record mode appendCellValue overwrites it from the head.
                this.argCursor = this.argHead;
                this.argTail = null;
                // Visible rows as colLayout indexes, searched up to the bound 1073741823.
                this.colLayout.getVisibleRange(this.viewportHolder, 0, 1073741823, frozenRows);
                final int firstVisible = this.viewportHolder.firstIndex;
                final int lastVisible = this.viewportHolder.lastIndex;
                final int lastSheetRow = this.sheet.getLastRow();
                // Visible columns; startPixel and endPixel bound the whole visible column span,
                // which pending spilled text may extend to.
                this.rowLayout.getVisibleRange(this.viewportHolder, 0, 1073741823, frozenCols);
                final int startPixel = this.viewportHolder.startPixel;
                final int endPixel = this.viewportHolder.endPixel;
                final int firstCol = this.viewportHolder.firstIndex;
                final int lastCol = this.viewportHolder.lastIndex;
                for (int i = firstVisible; i <= lastVisible; i++) {
                    final int row = this.colLayout.rows[i].index;
                    // Layout rows rise in sheet order, so once a row passes the sheet's last row
                    // no later row can hold cells.
                    if (row > lastSheetRow) {
                        return;
                    }
                    final int lastColForRow = this.sheet.getLastColForRow(row);
                    // A negative last column means the row has no cells, so nothing in it can have
                    // changed.
                    if (lastColForRow >= 0) {
                        // changed marks a dirty span in this row. textCell marks changed text
                        // whose right end is still open because it may spill. left and right are
                        // the pixel bounds to invalidate.
                        int changed = 0;
                        int textCell = 0;
                        int left = startPixel;
                        int right = 0;
                        for (int j = firstCol; j <= lastCol; j++) {
                            final int col = this.rowLayout.rows[j].index;
                            int sourceCol = col;
                            CellRecord cellRecord = this.getDisplayCell(row, col);
                            scanLeft: {
                                // Only at the first visible column: an empty cell there may show
                                // text spilling in from a cell left of the view. The scan starts
                                // at most one past the row's last used column, then steps left
                                // past empty cells and zero-width columns. It takes the first
                                // occupied cell, and only if its format spills right. With first
                                // column 10 and last used column 4, the scan starts at 5 and tests
                                // 4 first.
                                if ((cellRecord == null || cellRecord.isEmpty() && !cellRecord.isFormula() && !cellRecord.format.merged) && j == firstCol) {
                                    cellRecord = null;
                                    if (sourceCol > lastColForRow + 1) {
                                        sourceCol = lastColForRow + 1;
                                    }
                                    CellRecord neighbor;
                                    do {
                                        if (--sourceCol < 0) {
                                            break scanLeft;
                                        }
                                        neighbor = this.getDisplayCell(row, sourceCol);
                                    } while (neighbor == null || neighbor.isEmpty() && !neighbor.isFormula() || this.colSizer.getWidth(sourceCol) == 0);
                                    if (neighbor.getFormat().spillsRight()) {
                                        cellRecord = neighbor;
                                    }
                                }
                            }
                            scanRight: {
                                // The mirror case at the last visible column: it scans right up to
                                // the row's last used column for an occupied cell whose format
                                // spills left.
                                if ((cellRecord == null || cellRecord.isEmpty() && !cellRecord.isFormula() && !cellRecord.format.merged) && j == lastCol) {
                                    cellRecord = null;
                                    sourceCol = col;
                                    CellRecord neighbor;
                                    do {
                                        if (++sourceCol > lastColForRow) {
                                            break scanRight;
                                        }
                                        neighbor = this.getDisplayCell(row, sourceCol);
                                    } while (neighbor == null || neighbor.isEmpty() && !neighbor.isFormula() || this.colSizer.getWidth(sourceCol) == 0);
                                    if (neighbor.getFormat().spillsLeft()) {
                                        cellRecord = neighbor;
                                    }
                                }
                            }
                            if (cellRecord != null) {
                                final CellRecord formulaCell = cellRecord.isFormula() ? cellRecord : null;
                                if (!compare) {
                                    if (formulaCell != null) {
                                        this.appendCellValue(i, j, formulaCell);
                                    }
                                }
                                else {
                                    final CellFormatState format = cellRecord.getFormat();
                                    int dirty = 0;
                                    if (formulaCell != null) {
                                        // In formula display, a change means a different formula
                                        // object; otherwise it means a value that is no longer
                                        // equal. A changed non-text value with halign other than 6
                                        // matters only in its own column, not when it is a spilled
                                        // neighbour's. Text, or halign 6, sets textCell because
                                        // its drawn width can cross cell edges.
                                        if (this.cellBase.showsFormula(i, j) ? node.formula != cellRecord.getFormula() : !node.value.equalsValue(formulaCell)) {
                                            if (!node.value.isText() && !formulaCell.isText() && format.halign != 6) {
                                                if (sourceCol == col) {
                                                    dirty = 1;
                                                    textCell = 0;
                                                }
                                            }
                                            else {
                                                textCell = 1;
                                                dirty = 1;
                                            }
                                        }
                                        // The list advances once per formula cell, matching
                                        // appendCellValue, which is called only for formula cells.
                                        // Both passes therefore line up as long as the visible
                                        // layout has not changed between them.
                                        node = node.next;
                                    }
                                    if (dirty != 0) {
                                        // For changed text, the left edge is taken from this cell
                                        // unless the text spills left (it then keeps startPixel).
                                        // The right edge closes here unless the text spills right;
                                        // in that case textCell stays set and the span stays open.
                                        if (textCell != 0) {
                                            if (changed == 0 && !format.spillsLeft()) {
                                                left = this.rowLayout.rows[j].start;
                                            }
                                            if (!format.spillsRight()) {
                                                right = this.rowLayout.rows[j].end + 1;
                                                textCell = 0;
                                            }
                                        }
                                        else {
                                            // A non-text change covers exactly this cell's pixel
                                            // span, extending any span already open.
                                            if (changed == 0) {
                                                left = this.rowLayout.rows[j].start;
                                            }
                                            right = this.rowLayout.rows[j].end + 1;
                                        }
                                        changed = 1;
                                    }
                                    else if (!cellRecord.isEmpty()) {
                                        if (textCell != 0) {
                                            right = this.rowLayout.rows[j].start;
                                            textCell = 0;
                                        }
                                        else if (changed == 0) {
                                            left = this.rowLayout.rows[j].end + 1;
                                        }
                                    }
                                }
                            }
                            // No cell past the row's last used column can matter, so the column
                            // scan stops.
                            if (col >= lastColForRow) {
                                break;
                            }
                        }
                        if (textCell != 0) {
                            // Text still open at the end of the row may spill to the last visible
                            // pixel.
                            right = endPixel + 1;
                        }
                        if (changed != 0) {
                            final int top = this.colLayout.rows[i].start;
                            // The height end - top + 2 covers one pixel past the row's end. For
                            // example, left 100 and right 160 give a width of 61.
                            view.invalidateRect(left, top, right - left + 1, this.colLayout.rows[i].end - top + 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Flag bit 1 updates the row axis (colLayout), bit 2 the column axis (rowLayout), and bit 4
     * refreshes a dirty scroll extent. The result is true only if an axis or the page layout was
     * recomputed; an extent update is not reported.
     */
    boolean validate(final int flags) {
        boolean changed = false;
        if (this.isDeferred()) {
            changed = this.ctxHolder.refreshIfNeeded();
        }
        else {
            // marginX is still 0 only when no painter has run updateMetrics since init, so the
            // layouts cannot be measured.
            if (this.marginX == 0) {
                Assert.isTrue(false);
            }
            if (this.colLayout.needsUpdate() && (flags & 0x1) != 0x0) {
                this.colLayout.update();
                changed = true;
            }
            if (this.rowLayout.needsUpdate() && (flags & 0x2) != 0x0) {
                this.rowLayout.update();
                changed = true;
            }
            if ((flags & 0x4) != 0x0) {
                this.updateExtentIfNeeded();
            }
        }
        return changed;
    }

    /**
     * Moves a cell's start edge by a stored anchor offset scaled to pixels. On the vertical axis
     * the offset is multiplied by heightTwips / 1440; on the horizontal axis by widthFixed / 256,
     * each rounded by + 0.5. The result is clamped to the cell's size, so it never passes the next
     * cell. For example, offset 128 with widthFixed 64 gives 32 pixels.
     */
    private int applyStartOffset(final GridLayout gridLayout, final int index, final short offset, final int position) {
        final HeaderSizer sizer = gridLayout.getSizer();
        // The scaled value is cast through int to short before the size check.
        final short scaled = gridLayout.vertical ? (short) (int) (offset * sizer.heightTwips / 1440.0 + 0.5) : (short) (int) (offset * sizer.widthFixed / 256.0 + 0.5);
        final int size = sizer.getWidth(index);
        if (scaled > size) {
            return position + size;
        }
        return position + scaled;
    }

    /**
     * The same arithmetic as applyStartOffset, on a long position for ranges far from the view
     * origin.
     */
    private long applyStartOffsetLong(final GridLayout gridLayout, final int index, final short offset, final long position) {
        final HeaderSizer sizer = gridLayout.getSizer();
        final short scaled = gridLayout.vertical ? (short) (int) (offset * sizer.heightTwips / 1440.0 + 0.5) : (short) (int) (offset * sizer.widthFixed / 256.0 + 0.5);
        final int size = sizer.getWidth(index);
        if (scaled > size) {
            return position + size;
        }
        return position + scaled;
    }

    /**
     * position is the cell's end edge. The result is the cell start plus the scaled offset, or the
     * unchanged end when the offset exceeds the cell. For example, end 200, size 64 and scaled 32
     * give 200 - 64 + 32 = 168.
     */
    private int applyEndOffset(final GridLayout gridLayout, final int index, final short offset, final int position) {
        final HeaderSizer sizer = gridLayout.getSizer();
        final short scaled = gridLayout.vertical ? (short) (int) (offset * sizer.heightTwips / 1440.0 + 0.5) : (short) (int) (offset * sizer.widthFixed / 256.0 + 0.5);
        final int size = sizer.getWidth(index);
        if (scaled > size) {
            return position;
        }
        return position - size + scaled;
    }

    /**
     * The long version of applyEndOffset, used by the long anchor path.
     */
    private long applyEndOffsetLong(final GridLayout gridLayout, final int index, final short offset, final long position) {
        final HeaderSizer sizer = gridLayout.getSizer();
        final short scaled = gridLayout.vertical ? (short) (int) (offset * sizer.heightTwips / 1440.0 + 0.5) : (short) (int) (offset * sizer.widthFixed / 256.0 + 0.5);
        final int size = sizer.getWidth(index);
        if (scaled > size) {
            return position;
        }
        return position - size + scaled;
    }

    public int offsetRangeToRect(final int row1, final short row1Offset, final int col1, final short col1Offset, final int row2, final short row2Offset, final int col2, final short col2Offset, final Rect rect) {
        // The range is located in the frozen and the scrolling parts of both axes (both flags
        // true). The offsets then move the four edges inside the first and last cells; the
        // returned visibility is the whole cells' visibility, before the offsets.
        final int visibility = this.rangeToRect(row1, col1, row2, col2, rect, true, true);
        rect.top = this.applyStartOffset(this.colLayout, row1, row1Offset, rect.top);
        rect.bottom = this.applyEndOffset(this.colLayout, row2, row2Offset, rect.bottom);
        rect.left = this.applyStartOffset(this.rowLayout, col1, col1Offset, rect.left);
        rect.right = this.applyEndOffset(this.rowLayout, col2, col2Offset, rect.right);
        return visibility;
    }

    public int offsetRangeToLongRect(final int row1, final short row1Offset, final int col1, final short col1Offset, final int row2, final short row2Offset, final int col2, final short col2Offset, final LongRect longRect) {
        final int visibility = this.rangeToLongRect(row1, col1, row2, col2, longRect, true, true);
        // Long coordinates keep drawing anchors far outside the view from overflowing an int.
        longRect.top = this.applyStartOffsetLong(this.colLayout, row1, row1Offset, longRect.top);
        longRect.bottom = this.applyEndOffsetLong(this.colLayout, row2, row2Offset, longRect.bottom);
        longRect.left = this.applyStartOffsetLong(this.rowLayout, col1, col1Offset, longRect.left);
        longRect.right = this.applyEndOffsetLong(this.rowLayout, col2, col2Offset, longRect.right);
        return visibility;
    }

    public int anchorToRect(final CellAnchor anchor, final Rect rect) {
        return this.offsetRangeToRect(anchor.getRow1(), anchor.row1Offset, anchor.getCol1(), anchor.col1Offset, anchor.getRow2(), anchor.row2Offset, anchor.getCol2(), anchor.col2Offset, rect);
    }

    int anchorToLongRect(final CellAnchor anchor, final LongRect longRect) {
        return this.offsetRangeToLongRect(anchor.getRow1(), anchor.row1Offset, anchor.getCol1(), anchor.col1Offset, anchor.getRow2(), anchor.row2Offset, anchor.getCol2(), anchor.col2Offset, longRect);
    }

    /**
     * Fills rect with the pixel bounds of the cell range and returns its visibility. It returns 0
     * when the range lies wholly outside the span from lastPos to endPos on either axis. It
     * returns 2 when it crosses those bounds or reaches maxPos, and 1 when it lies fully inside.
     * The int casts truncate positions that do not fit in an int.
     */
    int rangeToRect(final int row1, final int col1, final int row2, final int col2, final Rect rect, final boolean frozenRows, final boolean frozenCols) {
        this.colLayout.locate(row1, row2, frozenRows);
        rect.top = (int) this.colLayout.getStart();
        rect.bottom = (int) this.colLayout.getEnd();
        this.rowLayout.locate(col1, col2, frozenCols);
        rect.left = (int) this.rowLayout.getStart();
        rect.right = (int) this.rowLayout.getEnd();
        int visibility = 1;
        if (rect.left < this.rowLayout.lastPos || rect.right > this.rowLayout.endPos || rect.right >= this.rowLayout.maxPos || rect.top < this.colLayout.lastPos || rect.bottom > this.colLayout.endPos || rect.bottom >= this.colLayout.maxPos) {
            visibility = 2;
        }
        // This test runs after the partial one, so a range that is both clipped and out of view
        // reports 0.
        if (rect.right <= this.rowLayout.lastPos || rect.left > this.rowLayout.endPos || rect.bottom <= this.colLayout.lastPos || rect.top > this.colLayout.endPos) {
            visibility = 0;
        }
        // Top and left move out one pixel only after the visibility tests, so those tests use the
        // unshifted edges.
        rect.top--;
        rect.left--;
        return visibility;
    }

    int rangeToLongRect(final int row1, final int col1, final int row2, final int col2, final LongRect longRect, final boolean frozenRows, final boolean frozenCols) {
        this.colLayout.locate(row1, row2, frozenRows);
        longRect.top = this.colLayout.getStart();
        longRect.bottom = this.colLayout.getEnd();
        this.rowLayout.locate(col1, col2, frozenCols);
        longRect.left = this.rowLayout.getStart();
        longRect.right = this.rowLayout.getEnd();
        int visibility = 1;
        if (longRect.left < this.rowLayout.lastPos || longRect.right > this.rowLayout.endPos || longRect.right >= this.rowLayout.maxPos || longRect.top < this.colLayout.lastPos || longRect.bottom > this.colLayout.endPos || longRect.bottom >= this.colLayout.maxPos) {
            visibility = 2;
        }
        if (longRect.right <= this.rowLayout.lastPos || longRect.left > this.rowLayout.endPos || longRect.bottom <= this.colLayout.lastPos || longRect.top > this.colLayout.endPos) {
            visibility = 0;
        }
        longRect.top -= 1L;
        longRect.left -= 1L;
        return visibility;
    }

    /**
     * The y coordinates are resolved on colLayout (rows) and x on rowLayout (columns). Each point
     * gives a cell index and the offset inside that cell, the inverse of offsetRangeToRect.
     */
    public void pointsToAnchor(final CellAnchor anchor, final long x1, final long y1, final long x2, final long y2) {
        this.colLayout.locatePixel(y1);
        anchor.setRow1(this.colLayout.getHitIndex());
        anchor.row1Offset = this.colLayout.getHitOffset();
        this.colLayout.locatePixel(y2);
        anchor.setRow2(this.colLayout.getHitIndex());
        anchor.row2Offset = this.colLayout.getHitOffset();
        this.rowLayout.locatePixel(x1);
        anchor.setCol1(this.rowLayout.getHitIndex());
        anchor.col1Offset = this.rowLayout.getHitOffset();
        this.rowLayout.locatePixel(x2);
        anchor.setCol2(this.rowLayout.getHitIndex());
        anchor.col2Offset = this.rowLayout.getHitOffset();
    }

    /**
     * Recomputes how many rows the vertical scroll range should cover and publishes it to the view
     * only when it changed.
     */
    void updateScrollExtent() {
        int extent = this.sheet.getLastUsedRow();
        // The extent is the last used row or the last row on screen, whichever is lower down, plus
        // 40 rows of room. A last used row of 100 with 60 visible gives 140.
        if (this.view != null && extent < this.view.getLastVisibleRow(this.keyedSize)) {
            extent = this.view.getLastVisibleRow(this.keyedSize);
        }
        extent += 40;
        // A visible anchored shape reaching further down extends the extent to its bottom row. For
        // example, a shape ending at row 200 turns 140 into 200.
        if (this.sheet.hasDrawing()) {
            final ShapeList objects = this.sheet.getShapes();
            final int count = objects.getCount();
            for (int i = 0; i < count; ++i) {
                final DrawObject object = objects.get(i);
                if (object.anchor != null && !object.isHidden()) {
                    final DrawingAnchor2 drawingAnchor2 = (DrawingAnchor2) object.anchor;
                    if (drawingAnchor2.getRow2() > extent) {
                        extent = drawingAnchor2.getRow2();
                    }
                }
            }
        }
        if (this.view != null) {
            // Capped at the row axis maximum before it is stored.
            if (extent > this.colLayout.getMaxIndex()) {
                extent = this.colLayout.getMaxIndex();
            }
            this.view.ensureScrollArrays();
            // The slot index is (keyedSize & 1) ^ 1: panes with bit 1 clear write slot 1 and panes
            // with it set write slot 0. Scroll ranges are recomputed only on a real change.
            if (this.view.scrollExtents[this.keyedSize & 0x1 ^ 0x1] != extent) {
                this.view.scrollExtents[this.keyedSize & 0x1 ^ 0x1] = extent;
                this.view.updateScrollRanges(false);
            }
        }
        // Cleared even without a view, so validate does not retry until markExtentDirty is called
        // again.
        this.dirtyFlagA = false;
    }

    final boolean hasValue(final CellValue cellValue) {
        return cellValue != null && !cellValue.isEmpty();
    }

    private static void loadPaintInfo(final CellRecord cellRecord, final int row, final int col, final CellPaintInfo info) {
        info.load(cellRecord);
        // A merged cell also carries its merged range; paintRow keys all merged handling off
        // mergedRange being non-null.
        info.mergedRange = cellRecord.format.merged ? cellRecord.sheet.getMergedRange(row, col) : null;
    }

    // Paints the cells of one visible row, letting text spill into empty neighbours.
    void paintRow(final int rowIndex, final int lastRowIndex, final int firstCol, final int lastCol, final boolean frozenRows, final boolean frozenCols) {
        // Cached in locals because they stay fixed for the whole row.
        final int pixelWidth = this.pixelWidth;
        final int offsetX = this.offsetX;
        final int offsetY = this.offsetY;
        // rectC holds the row's vertical pixel span; every cell box in the row shares it.
        this.rectC.top = this.colLayout.rows[rowIndex].start;
        this.rectC.bottom = this.colLayout.rows[rowIndex].end;
        final int row = this.colLayout.rows[rowIndex].index;
        final PaintRow rowInfo = this.cellBase.rows[rowIndex];
        // Last column text may spill to. With frozenCols set it is the axis maximum; otherwise it
        // is the end of the block starting at scrollFirst with scrollCount columns.
        final int lastScrollCol = frozenCols ? this.rowLayout.getMaxIndex() : this.rowLayout.scrollFirst + this.rowLayout.scrollCount - 1;
        // Colour index 4 is kept unless a highlighted cell sets its own colour; from the first
        // highlighted cell on, the colour of each later cell in the row comes from whatever that
        // cell sets.
        int textColor = 4;
        // leftSpill is set once spilled text from the left has been found, so the left scan runs
        // at most once per row. noSpill starts true in formula display and becomes true when a
        // scan meets a column showing formulas.
        int leftSpill = 0;
        boolean noSpill = this.options.isShowFormulas();
        boolean highlighted = false;
        final CellPaintInfo[] cells = rowInfo.cells;
        columns: for (int colIndex = firstCol; colIndex <= lastCol; colIndex++) {
            // A set dirtyFlagB abandons the row part way; paintPane then stops calling paintRow
            // too.
            if (this.dirtyFlagB) {
                return;
            }
            // rectF is the cell's pixel box and rectG the text box, starting equal. rectG later
            // moves to the source cell of spilled text and then to the measured text bounds.
            this.rectF.set(this.rowLayout.rows[colIndex].start, this.rectC.top, this.rowLayout.rows[colIndex].end, this.rectC.bottom);
            int cellCol = this.rowLayout.rows[colIndex].index;
            int sourceCol = cellCol;
            CellPaintInfo info;
            CellPaintInfo textInfo = info = cells[colIndex];
            this.rectG.copyFrom(this.rectF);
            CellFormatState format = info.format;
            // Merged cells write their own edges below, so the final setCellBorders for the column
            // is skipped for them.
            int storeBorders = 1;
            if (colIndex == firstCol) {
                // Only the first painted column takes its left edge from a neighbour outside the
                // painted span.
                this.loadLeftBorder(rowIndex, row, colIndex, frozenCols);
            }
            // For a merged range, the first and last visible rows and columns are found by
            // skipping hidden ones. Edges inside the range are set to style 0, and only the
            // visible outer edges take the format's borders.
            if (textInfo.mergedRange != null) {
                final CellRange range = textInfo.mergedRange;
                final int topRow = range.getRow1();
                final int leftCol = range.getCol1();
                final CellRecord anchorCell = this.sheet.getCell(topRow, leftCol);
                int firstVisibleRow;
                for (firstVisibleRow = range.getRow1(); firstVisibleRow < range.getRow2() && !this.colLayout.isVisible(firstVisibleRow); firstVisibleRow++) {}
                int lastVisibleRow;
                for (lastVisibleRow = range.getRow2(); lastVisibleRow > firstVisibleRow && !this.colLayout.isVisible(lastVisibleRow); lastVisibleRow--) {}
                int firstVisibleCol;
                for (firstVisibleCol = range.getCol1(); firstVisibleCol < range.getCol2() && !this.rowLayout.isVisible(firstVisibleCol); firstVisibleCol++) {}
                int lastVisibleCol;
                for (lastVisibleCol = range.getCol2(); lastVisibleCol > firstVisibleCol && !this.rowLayout.isVisible(lastVisibleCol); lastVisibleCol--) {}
                // With a fill pattern, an outer edge is written even when its style is 0. This
                // replaces the negative gridline style there, so no gridline crosses the filled
                // edge.
                final int hasPattern = anchorCell.format.pattern != 0 ? 1 : 0;
                if (cellCol > firstVisibleCol) {
                    this.boundsA.vertStyles[rowIndex][colIndex] = 0;
                }
                else if (format.borders.leftStyle != 0 || hasPattern != 0) {
                    this.boundsA.vertStyles[rowIndex][colIndex] = format.borders.leftStyle;
                    this.boundsA.vertColors[rowIndex][colIndex] = format.borders.leftColor;
                }
                if (row > firstVisibleRow) {
                    this.boundsA.horzStyles[rowIndex][colIndex] = 0;
                }
                else if (format.borders.topStyle != 0 || hasPattern != 0) {
                    this.boundsA.horzStyles[rowIndex][colIndex] = format.borders.topStyle;
                    this.boundsA.horzColors[rowIndex][colIndex] = format.borders.topColor;
                }
                if (cellCol < lastVisibleCol) {
                    this.boundsA.vertStyles[rowIndex][colIndex + 1] = 0;
                }
                else if (format.borders.rightStyle != 0 || hasPattern != 0) {
                    this.boundsA.vertStyles[rowIndex][colIndex + 1] = format.borders.rightStyle;
                    this.boundsA.vertColors[rowIndex][colIndex + 1] = format.borders.rightColor;
                }
                if (row < lastVisibleRow) {
                    this.boundsA.horzStyles[rowIndex + 1][colIndex] = 0;
                }
                else if (format.borders.bottomStyle != 0 || hasPattern != 0) {
                    this.boundsA.horzStyles[rowIndex + 1][colIndex] = format.borders.bottomStyle;
                    this.boundsA.horzColors[rowIndex + 1][colIndex] = format.borders.bottomColor;
                }
                // The range's text and background are drawn once, at the cell holding its last
                // visible row and column, or at the last painted row or column when the range runs
                // past the painted area. Other cells of the range stop here.
                if (lastVisibleRow != row && rowIndex != lastRowIndex || lastVisibleCol != cellCol && colIndex != lastCol) {
                    continue;
                }
                // From here the whole range is drawn from its anchor cell: rectF becomes the
                // range's pixel box, moved in by the half-line offsets, and the format is the
                // anchor's effective format.
                cellCol = sourceCol = range.getCol1();
                final int anchorRow = range.getRow1();
                this.rangeToRect(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), this.rectF, frozenRows, frozenCols);
                final CellPaintInfo merged = this.mergedInfo;
                textInfo = merged;
                loadPaintInfo(anchorCell, anchorRow, cellCol, merged);
                // Formula text is used only when this layout position shows formulas; otherwise
                // the anchor's value is formatted.
                if (anchorCell.isFormula() && this.cellBase.showsFormula(rowIndex, colIndex)) {
                    textInfo.setFormulaText(this.sheet.getFormulaText(anchorCell, topRow, leftCol, this.sheet.book.getGroup().getBasicLocaleInfo()));
                }
                textInfo.isFormula = anchorCell.isFormula();
                format = textInfo.format = this.sheet.getEffectiveFormat(anchorCell, anchorRow, cellCol, textInfo.format);
                this.rectG.copyFrom(this.rectF);
                this.rectF.left += offsetX;
                this.rectF.top += offsetY;
                storeBorders = 0;
            }
            else {
                // An empty first painted column may show text from a cell further left. The scan
                // walks left through the grid's cells and then once to rowInfo.before, the cell
                // before the grid. It skips empty unmerged cells and stops at the first occupied
                // or merged one.
                if (colIndex == firstCol && !this.hasValue(textInfo)) {
                    textInfo = null;
                    if (leftSpill == 0 && !noSpill) {
                        int scan = colIndex;
                        while (true) {
                            // When current is 0, scan becomes -1 and the before cell is examined.
                            // On the next round scan is -2 and the loop ends.
                            final int current = scan;
                            scan = current - 1;
                            CellPaintInfo candidate;
                            int candidateCol;
                            if (current > 0) {
                                if (this.cellBase.showsFormula(rowIndex, scan)) {
                                    noSpill = true;
                                    break;
                                }
                                candidate = cells[scan];
                                candidateCol = this.rowLayout.rows[scan].index;
                            }
                            else {
                                if (scan != -1) {
                                    break;
                                }
                                candidate = rowInfo.before;
                                candidateCol = rowInfo.beforeCol;
                            }
                            final CellFormatState candidateFormat = candidate.format;
                            final boolean candidateMerged = candidateFormat != null ? candidateFormat.merged : false;
                            if (!candidateMerged && !candidate.hasContent()) {
                                continue;
                            }
                            // Text is taken only if its format spills right, a non-text value only
                            // if its halign is 6, and neither from a merged cell. It is also taken
                            // only if its located start is not below -30000 pixels.
                            if (!candidateMerged && (candidate.isText() ? candidateFormat.spillsRight() : candidateFormat.halign == 6)) {
                                this.rowLayout.locate(candidateCol, candidateCol, frozenCols);
                                if (this.rowLayout.getStart() >= -30000L) {
                                    this.rectG.left = (int) this.rowLayout.getStart();
                                    this.rectG.right = (int) this.rowLayout.getEnd();
                                    textInfo = candidate;
                                    sourceCol = candidateCol;
                                    leftSpill = 1;
                                }
                            }
                            break;
                        }
                    }
                }
                // Still empty, so the scan looks right for text spilling left into this cell,
                // moving through the grid and then to rowInfo.after.
                if (!this.hasValue(textInfo) && !noSpill) {
                    textInfo = null;
                    int scan = colIndex;
                    while (true) {
                        scan++;
                        CellPaintInfo candidate;
                        if (scan < this.rowLayout.count) {
                            if (this.cellBase.showsFormula(rowIndex, scan)) {
                                noSpill = true;
                                break;
                            }
                            candidate = cells[scan];
                            sourceCol = this.rowLayout.rows[scan].index;
                        }
                        else {
                            // Past even the after cell, no text can reach the remaining columns.
                            // Each one gets its background and borders, and the row ends.
                            if (scan != this.rowLayout.count) {
                                while (true) {
                                    final CellFormatState cellFormat = cells[colIndex].format;
                                    this.paintCellBackground(rowIndex, colIndex, this.rectF.left, this.rectF.top, this.rectF.right, this.rectF.bottom, cellFormat);
                                    this.boundsA.setCellBorders(colIndex, rowIndex, cellFormat.borders);
                                    if (colIndex == lastCol) {
                                        break columns;
                                    }
                                    colIndex++;
                                    this.rectF.left = this.rowLayout.rows[colIndex].start;
                                    this.rectF.right = this.rowLayout.rows[colIndex].end;
                                }
                            }
                            candidate = rowInfo.after;
                            sourceCol = rowInfo.afterCol;
                        }
                        final CellFormatState candidateFormat = candidate.format;
                        final boolean candidateMerged = candidateFormat != null ? candidateFormat.merged : false;
                        if (!candidateMerged && !candidate.hasContent()) {
                            continue;
                        }
                        // Mirrors the left test: a right candidate is taken if its text spills
                        // left, or if it is a non-text value with halign 6, as long as its located
                        // end is within 30000 pixels.
                        if (!candidateMerged && (candidate.isText() ? candidateFormat.spillsLeft() : candidateFormat.halign == 6)) {
                            this.rowLayout.locate(sourceCol, sourceCol, frozenCols);
                            if (this.rowLayout.getEnd() <= 30000L) {
                                this.rectG.left = (int) this.rowLayout.getStart();
                                this.rectG.right = (int) this.rowLayout.getEnd();
                                textInfo = candidate;
                            }
                        }
                        // When nothing spills in, the empty cells up to the candidate column get
                        // background only. Reaching the candidate's own column makes it the text
                        // source. A merged cell steps the index back so the outer loop handles it
                        // through the merged path.
                        while (textInfo == null) {
                            this.paintCellBackground(rowIndex, colIndex, this.rectF.left, this.rectF.top, this.rectF.right, this.rectF.bottom, format);
                            this.boundsA.setCellBorders(colIndex, rowIndex, format.borders);
                            if (colIndex == lastCol) {
                                break columns;
                            }
                            colIndex++;
                            this.rectF.left = this.rowLayout.rows[colIndex].start;
                            this.rectF.right = this.rowLayout.rows[colIndex].end;
                            cellCol = this.rowLayout.rows[colIndex].index;
                            final CellPaintInfo next = cells[colIndex];
                            format = next.format;
                            if (format.merged) {
                                colIndex--;
                                continue columns;
                            }
                            if (cellCol == sourceCol) {
                                this.rectG.left = this.rectF.left;
                                this.rectG.right = this.rectF.right;
                                textInfo = next;
                            }
                        }
                        break;
                    }
                }
            }
            // The cell's text is built into formatBuffer below. textFormat is 1 when the number
            // format's type is 8, and this takes the value out of the number alignment rule.
            int textFormat = 0;
            CellFormatState drawFormat;
            int hasCellValue;
            boolean isText;
            int isNumeric;
            if (textInfo != null) {
                drawFormat = textInfo.format;
                if (this.cellBase.showsFormula(rowIndex, colIndex)) {
                    hasCellValue = 0;
                    isText = true;
                    isNumeric = 0;
                    // Formula display shows '=' followed by the formula text. A cell without
                    // formula text is shown as its formatted value, treated as text.
                    if (textInfo.hasFormulaText()) {
                        this.formatBuffer.resetFormat();
                        this.formatBuffer.appendChar('=');
                        this.formatBuffer.appendString(textInfo.formulaText);
                    }
                    else {
                        final FormatSections numberFormat = drawFormat.numberFormat;
                        textFormat = numberFormat.getType() == 8 ? 1 : 0;
                        numberFormat.formatValue(this.book.getGroup(), textInfo, this.formatBuffer);
                    }
                }
                else {
                    // For a highlighted cell whose font colour is the palette's nearest match to
                    // colour 64, a derived format is built whose font uses the nearest match to
                    // the RGB value from Palette.toRGB. It is interned and cached on the format,
                    // so it is built only when the cache is missing or holds another colour. Any
                    // other case, or any exception, caches the format itself.
                    if (highlighted = textInfo.highlighted) {
                        try {
                            if (textInfo.format.font.color == this.palette.findNearest(this.palette.getColor(64), 8) && this.sheet instanceof SheetImpl) {
                                final int highlightColor = this.palette.findNearest(Palette.toRGB(128, 0, 128), 8);
                                if (textInfo.format.highlightFormat == null || textInfo.format.highlightFormat.font.color != highlightColor) {
                                    final TextFont highlightFont = (TextFont) textInfo.format.font.clone(this.book.getCopyInfo());
                                    final CellFormatState highlightFormat = (CellFormatState) textInfo.format.clone(this.book.getCopyInfo());
                                    highlightFont.color = highlightColor;
                                    highlightFormat.font = this.sheet.book.internFont(highlightFont);
                                    textInfo.format.highlightFormat = this.sheet.book.internCellFormat((FormatEntry) highlightFormat);
                                }
                            }
                            else {
                                textInfo.format.highlightFormat = textInfo.format;
                            }
                        }
                        catch (Exception ex) {
                            textInfo.format.highlightFormat = textInfo.format;
                        }
                        if (textInfo.format.highlightFormat != null) {
                            textColor = textInfo.format.highlightFormat.font.color;
                        }
                    }
                    hasCellValue = 1;
                    isText = textInfo.isText();
                    // Logical values count as numbers only when isLotusEvaluation is true.
                    isNumeric = !textInfo.isNumber() && (!textInfo.isLogical() || !this.sheet.isLotusEvaluation()) ? 0 : 1;
                    // With zero values hidden, a zero is emptied and treated as text, so no number
                    // alignment or overflow marks apply.
                    if (isNumeric != 0 && !this.options.showZeroValues() && textInfo.isZero()) {
                        isText = true;
                        isNumeric = 0;
                        this.formatBuffer.resetFormat();
                    }
                    else {
                        final FormatSections numberFormat = drawFormat.numberFormat;
                        textFormat = numberFormat.getType() == 8 ? 1 : 0;
                        numberFormat.formatValue(this.book.getGroup(), textInfo, this.formatBuffer);
                    }
                }
            }
            else {
                drawFormat = format;
                hasCellValue = 0;
                isText = true;
                isNumeric = 0;
                this.formatBuffer.resetFormat();
            }
            // A fill character alone is enough to draw, even with an empty buffer.
            if (this.formatBuffer.length() != 0 || this.formatBuffer.m_cFillChar != '\0') {
                final TextFont font = drawFormat.font;
                this.selectFont(font);
                int alignFlags = 0;
                int spanLeft = this.rectG.left;
                int spanRight = this.rectG.right;
                final short rotation = drawFormat.rotation;
                final com.quavivan.paint.FormatRunList richText = textInfo != null ? textInfo.richText : null;
                // Alignment flags used below: 1 lays text from the left, 2 centres it, and 4 sets
                // it against the right edge, as the placement switch shows. In the general case
                // (0), numbers go right and other non-text values are centred.
                switch (drawFormat.getEffectiveAlignment()) {
                    case 0:
                        if (!isText && textFormat == 0) {
                            if (isNumeric != 0) {
                                alignFlags |= 4;
                                break;
                            }
                            alignFlags |= 2;
                            break;
                        }
                        // General text with direction 0 starts from the left when its first
                        // character is an ASCII digit or letter, or a Latin-1 letter other than
                        // the division sign. Otherwise it starts from the left only when the line
                        // breaker's detectDirection does not return 2, and from the right when it
                        // does.
                        switch (drawFormat.direction) {
                            case 0: {
                                final char first = ((TextBuffer) this.formatBuffer).chars[0];
                                alignFlags |= first <= '9' && first >= '0' || first <= 'Z' && first >= 'A' || first <= 'z' && first >= 'a'
                                        || first <= '\u00ff' && first >= '\u00c0' && first != '\u00f7' || this.getLineBreaker().detectDirection(this.formatBuffer) != 2 ? 1
                                        : 4;
                                break;
                            }
                            case 1:
                                alignFlags |= 1;
                                break;
                            case 2:
                                alignFlags |= 4;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        alignFlags |= 1;
                        break;
                    case 2:
                        alignFlags |= 2;
                        break;
                    case 3:
                        alignFlags |= 4;
                        break;
                    case 4:
                        alignFlags |= 2;
                        break;
                    case 5:
                        alignFlags |= 8;
                        break;
                    // halign 6 extends the span over following empty cells that also use halign 6,
                    // up to column 32767. The text is centred over the whole located span.
                    case 6: {
                        int spanEnd;
                        for (spanEnd = sourceCol; spanEnd < 32767; spanEnd++) {
                            final CellRecord next = this.sheet.getCell(row, spanEnd + 1);
                            if (this.hasValue(next) || (next != null ? next.format : this.sheet.getRangeAt(row, spanEnd + 1, 1)).halign != 6) {
                                break;
                            }
                        }
                        if (spanEnd > sourceCol) {
                            this.rowLayout.locate(sourceCol, spanEnd, frozenCols);
                            spanLeft = (int) this.rowLayout.getStart();
                            spanRight = (int) this.rowLayout.getEnd();
                        }
                        alignFlags |= 2;
                        break;
                    }
                    default:
                        break;
                }
                // The direction is also passed to the painter as the high bits 0x10000000 or
                // 0x20000000.
                switch (drawFormat.direction) {
                    case 1:
                        alignFlags |= 0x10000000;
                        break;
                    case 2:
                        alignFlags |= 0x20000000;
                        break;
                    default:
                        break;
                }
                if (rotation != 0) {
                    alignFlags |= Painter.clampAngle((int) rotation);
                }
                // Room for text: the span width capped at 30000, plus 1, less four line widths and
                // one space width. A span of 63 pixels with 1-pixel lines and a 4-pixel space
                // gives 63 + 1 - 4 - 4 = 56.
                final int maxWidth = (spanRight - spanLeft > 30000 ? 30000 : spanRight - spanLeft) + 1 - pixelWidth * 4 - this.painter.measureChar(' ');
                final int textLength = this.formatBuffer.length();
                final int spaceCount = this.formatBuffer.m_nSpaceChars;
                int repeatWidth = -1;
                boolean isGeneral = this.formatBuffer.m_bIsGeneral;
                // The loop re-measures after each change to the buffer. General-format text that
                // is too wide is shrunk; text that fits gets fill characters or repeats. Once text
                // fits, isGeneral is cleared, so no shrinking follows a fill.
                while (true) {
                    int position = 0;
                    final TextExtent extent = this.tzA;
                    this.tzA.height = 0;
                    extent.width = 0;
                    // Plain unrotated text is measured in pieces between the space placeholders,
                    // and each placeholder's prefix width and own width are stored for drawing.
                    if (rotation == 0 && richText == null) {
                        for (int s = 0; s < this.formatBuffer.m_nSpaceChars; s++) {
                            final int spacePosition = this.formatBuffer.m_spaceChars[s].position;
                            if (spacePosition > position) {
                                this.painter.measureRangeInto(this.formatBuffer, position, spacePosition - position, this.tzB);
                                this.formatBuffer.m_spaceChars[s].prefixWidth = this.tzB.width;
                                this.tzA.width += this.tzB.width;
                                this.tzA.height = this.tzB.height;
                            }
                            else {
                                this.formatBuffer.m_spaceChars[s].prefixWidth = 0;
                            }
                            this.tzA.width += this.formatBuffer.m_spaceChars[s].width = this.painter.measureChar(this.formatBuffer.m_spaceChars[s].ch);
                            position = this.formatBuffer.m_spaceChars[s].position;
                        }
                        if (this.formatBuffer.length() > position) {
                            this.painter.measureRangeInto(this.formatBuffer, position, this.formatBuffer.length() - position, this.tzB);
                            this.tzA.height = this.tzB.height;
                            this.tzA.width += this.tzB.width;
                        }
                        if (this.tzA.width > maxWidth) {
                            if (isGeneral && this.formatBuffer.shrinkGeneralFormattedString()) {
                                continue;
                            }
                        }
                        else {
                            isGeneral = false;
                            if (richText == null && drawFormat.direction == 0) {
                                int fillWidth = this.painter.measureChar(this.formatBuffer.m_cFillChar);
                                if (fillWidth < 1) {
                                    fillWidth = 1;
                                }
                                int fillCount;
                                // The fill character is inserted as many times as fit in the room
                                // left, while the buffer is under 255 characters. For example, 56
                                // room, 20 text and fill width 6 give 6 copies.
                                if (this.formatBuffer.m_cFillChar != '\0' && this.formatBuffer.length() < 255
                                        && (fillCount = (maxWidth - this.tzA.width) / fillWidth) > 0) {
                                    this.formatBuffer.insertFillChar(fillCount);
                                    continue;
                                }
                                // halign 4 appends another copy of the original text, with its
                                // space placeholders shifted by the added length, for as long as
                                // one more copy fits and the buffer stays within 255.
                                if (drawFormat.halign == 4 && this.formatBuffer.length() != 0 && this.formatBuffer.length() + textLength <= 255) {
                                    if (repeatWidth == -1) {
                                        repeatWidth = this.tzA.width;
                                    }
                                    if (this.tzA.width + repeatWidth <= maxWidth) {
                                        this.formatBuffer.appendOwnRange(0, textLength);
                                        for (int s = 0; s < spaceCount; s++) {
                                            this.formatBuffer.addSpaceChar(this.formatBuffer.m_spaceChars[s].ch,
                                                    this.formatBuffer.m_spaceChars[s].position + (this.formatBuffer.length() - textLength));
                                        }
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                    else {
                        // Rotated or rich text is measured by the painter call with flags 0x200
                        // and 0x800, which leaves the text bounds in rectH.
                        this.painter.drawTextAtWithFont(this.formatBuffer, this.rectH, alignFlags | 0x200 | 0x800, richText);
                        this.tzA.width = this.rectH.getWidth();
                        this.tzA.height = this.rectH.getHeight();
                        if ((this.tzA.height >= this.rectF.getHeight() || this.tzA.width > maxWidth) && isGeneral
                                && this.formatBuffer.shrinkGeneralFormattedString()) {
                            continue;
                        }
                    }
                    break;
                }
                // Case 1 centres vertically and falls through to set the bottom. Case 2 aligns to
                // the bottom. Any other value keeps the top.
                switch (drawFormat.verticalAlignment) {
                    case 1:
                        this.rectG.top = (this.rectF.top + this.rectF.bottom) / 2 - this.tzA.height / 2;
                    default:
                        this.rectG.bottom = this.rectG.top + this.tzA.height;
                        break;
                    case 2:
                        this.rectG.top = this.rectG.bottom - this.tzA.height;
                        break;
                }
                int textLeft;
                int textRight;
                switch (alignFlags & 0x7) {
                    case 2:
                        // halign 6 centres the text on the whole span. textLeft and textRight are
                        // widened to the text when it overflows the span, so overflow is detected
                        // below.
                        if (drawFormat.halign == 6) {
                            textLeft = spanLeft;
                            textRight = spanRight;
                            final int centeredLeft = spanLeft + ((spanRight - spanLeft + 1) / 2 - this.tzA.width / 2);
                            this.rectG.left = centeredLeft;
                            this.rectG.right = centeredLeft + this.tzA.width;
                            if (this.rectG.left < textLeft) {
                                textLeft = this.rectG.left;
                            }
                            if (this.rectG.right - 1 > textRight) {
                                textRight = this.rectG.right - 1;
                            }
                            break;
                        }
                        textLeft = this.rectG.left = this.rectG.left + (this.rectG.right - this.rectG.left + 1) / 2 - this.tzA.width / 2;
                        textRight = this.rectG.right = this.rectG.left + this.tzA.width;
                        // halign 4 treats the cell bounds as the text extent, so repeated text
                        // never counts as spilling.
                        if (drawFormat.halign == 4) {
                            textLeft = this.rectF.left;
                            textRight = this.rectF.right - 1;
                        }
                        break;
                    case 4:
                        // Right alignment leaves a gap of two line widths before the cell's right
                        // edge.
                        textLeft = this.rectG.left = this.rectG.right - this.tzA.width - pixelWidth * 2;
                        textRight = (this.rectG.right = this.rectG.left + this.tzA.width) - 1;
                        break;
                    default:
                        textLeft = this.rectG.left += pixelWidth * 2;
                        textRight = (this.rectG.right = this.rectG.left + this.tzA.width) - 1;
                        break;
                }
                if (!highlighted) {
                    // Read-only panes use colour 4; otherwise a colour set by the number format
                    // wins over the font colour.
                    textColor = this.readOnlyFlag ? 4 : this.formatBuffer.m_bIsColorIndex ? this.formatBuffer.m_iColor : font.color;
                }
                // Text starting right of this cell does not cover it, so the cell gets only its
                // background and borders. Columns are skipped until the one where the text begins.
                while (textLeft > this.rectF.right) {
                    this.paintCellBackground(rowIndex, colIndex, this.rectF.left, this.rectF.top, this.rectF.right, this.rectF.bottom, format);
                    this.boundsA.setCellBorders(colIndex, rowIndex, format.borders);
                    if (colIndex == lastCol) {
                        break columns;
                    }
                    colIndex++;
                    this.rectF.left = this.rowLayout.rows[colIndex].start;
                    this.rectF.right = this.rowLayout.rows[colIndex].end;
                    cellCol = this.rowLayout.rows[colIndex].index;
                    format = cells[colIndex].format;
                }
                final int multiLine = isText && this.formatBuffer.indexOfLineBreak(0) >= 0 ? 1 : 0;
                // Text reaching this cell is drawn here. Multi-line text is drawn only in its own
                // column, never as a spill.
                if (textRight >= this.rectF.left && (multiLine == 0 || sourceCol == cellCol)) {
                    // The simple path covers text that fits its cell, or any cell without a
                    // formatted value. It draws the text clipped to the cell less the half-line
                    // offsets, without spilling.
                    if ((textLeft >= this.rectF.left && textRight <= this.rectF.right || hasCellValue == 0) && multiLine == 0 && rotation == 0 && drawFormat.direction == 0
                            && richText == null) {
                        this.paintCellBackground(rowIndex, colIndex, this.rectF.left, this.rectF.top, this.rectF.right, this.rectF.bottom, format);
                        this.painter.setColorIndex(textColor);
                        this.rectH.set(this.rectF.left, this.rectF.top, this.rectF.right - offsetX + 1, this.rectF.bottom - offsetY + 1);
                        this.painter.drawClippedText(this.formatBuffer, this.rectG, this.rectH);
                    }
                    else if (!isText && (textLeft < spanLeft || textRight > spanRight) && rotation == 0 && drawFormat.direction == 0 && richText == null) {
                        this.formatBuffer.resetFormat();
                        while (true) {
                            this.formatBuffer.appendChar('#');
                            if (this.formatBuffer.length() == 255) {
                                break;
                            }
                            final int hashWidth = this.painter.measureBuffer(this.formatBuffer);
                            if (hashWidth + 4 < this.rectF.right - this.rectF.left) {
                                continue;
                            }
                            if (hashWidth - 4 >= this.rectF.right - this.rectF.left) {
                                this.formatBuffer.removeLast();
                            }
                            break;
                        }
                        this.paintCellBackground(rowIndex, colIndex, this.rectF.left, this.rectF.top, this.rectF.right, this.rectF.bottom, format);
                        this.painter.setColorIndex(textColor);
                        this.painter.drawTextSimple((this.rectF.left + this.rectF.right) / 2 - this.painter.measureBuffer(this.formatBuffer) / 2, this.rectG.top, true, this.rectF, this.formatBuffer);
                    }
                    else {
                        // Wrapped drawing is used for wrap text, for text with line breaks, and
                        // for halign 5.
                        final int wrap = !drawFormat.wrapText && multiLine == 0 && drawFormat.halign != 5 ? 0 : 1;
                        // Single-line unrotated text spills right across following cells. The clip
                        // rectangle rectI grows cell by cell while the text extends past the
                        // current cell. It stops at lastScrollCol, at a merged format, or at a
                        // next cell holding its own content or merge.
                        if (wrap == 0 && rotation == 0) {
                            this.rectI.set(this.rectF.left, this.rectF.top, this.rectF.right - offsetX + 1, this.rectF.bottom - offsetY + 1);
                            int spillIndex = cellCol;
                            HeaderSpan nextEntry = null;
                            int nextCol = colIndex + 1;
                            while (true) {
                                this.paintCellBackground(rowIndex, nextCol - 1, this.rectF.left, this.rectF.top, this.rectF.right, this.rectF.bottom, format);
                                CellPaintInfo nextInfo = null;
                                int stop = textRight > this.rectF.right && spillIndex != lastScrollCol && !drawFormat.merged ? 0 : 1;
                                if (stop == 0) {
                                    if (nextCol < this.rowLayout.count) {
                                        nextEntry = this.rowLayout.rows[nextCol];
                                        nextInfo = cells[nextCol];
                                    }
                                    else {
                                        nextInfo = rowInfo.after;
                                    }
                                    if (nextInfo != null && nextInfo != textInfo && (nextInfo.mergedRange != null || !nextInfo.isEmpty())) {
                                        stop = 1;
                                    }
                                }
                                if (storeBorders != 0) {
                                    // Borders go in per spilled cell, because the continue below
                                    // skips the column's final setCellBorders.
                                    this.boundsA.setCellBorders(nextCol - 1, rowIndex, format.borders);
                                }
                                // Text entering from the left erases this cell's left edge, so no
                                // border or gridline cuts through the text.
                                if (textLeft < this.rectF.left) {
                                    this.boundsA.vertStyles[rowIndex][nextCol - 1] = BorderSpec.NONE;
                                }
                                // Continuing into the next cell, the clip widens by the offset,
                                // and the shared edge is cleared.
                                if (stop == 0) {
                                    this.rectI.right += offsetX;
                                    this.boundsA.vertStyles[rowIndex][nextCol] = BorderSpec.NONE;
                                }
                                if (stop != 0 || nextCol > lastCol) {
                                    break;
                                }
                                this.rectF.left = nextEntry.start;
                                this.rectI.right = (this.rectF.right = nextEntry.end) - offsetX + 1;
                                // Cells past the grid's after cell take the sheet's range format
                                // for that column.
                                format = nextInfo != null ? nextInfo.format : this.sheet.getRangeAt(row, nextEntry.index, 0);
                                spillIndex = nextEntry.index;
                                nextCol++;
                            }
                            this.painter.setColorIndex(textColor);
                            if (drawFormat.direction == 0) {
                                this.painter.drawSpillText(this.formatBuffer, this.rectG, this.rectI, richText);
                            }
                            else {
                                this.painter.drawTextLine(this.rectG.left, this.rectG.top, true, this.rectI, this.formatBuffer, 0, ((TextBuffer) this.formatBuffer).length, richText, alignFlags & 0x30000000);
                            }
                            // Drawing resumes after the last cell the text covered. When the spill
                            // ran past the last painted column, the column loop ends if the text
                            // ended in that cell; otherwise the method returns at once.
                            colIndex = nextCol - 1;
                            if (nextCol > lastCol) {
                                if (textRight <= this.rectF.right) {
                                    break;
                                }
                                return;
                            }
                            continue;
                        }
                        // Wrapped or rotated text is drawn inside its own cell, inset by two line
                        // widths on the left and one on the right. The vertical alignment sets
                        // flag 0x20, 0x40 or 0x10, and 0x100 is added when wrapping.
                        this.paintCellBackground(rowIndex, colIndex, this.rectF.left, this.rectF.top, this.rectF.right, this.rectF.bottom, format);
                        int drawFlags;
                        switch (drawFormat.verticalAlignment) {
                            case 1:
                                drawFlags = alignFlags | 0x20;
                                break;
                            case 2:
                                drawFlags = alignFlags | 0x40;
                                break;
                            default:
                                drawFlags = alignFlags | 0x10;
                                break;
                        }
                        this.painter.setColorIndex(textColor);
                        this.rectG.copyFrom(this.rectF);
                        this.rectG.left += pixelWidth * 2;
                        this.rectG.right -= pixelWidth;
                        if (wrap != 0) {
                            drawFlags |= 0x100;
                        }
                        this.painter.drawTextAtWithFont(this.formatBuffer, this.rectG, drawFlags, richText);
                    }
                }
                else {
                    // Text spilling from a cell on the left did not reach this cell, so the same
                    // column is processed again. leftSpill being set now stops the left scan from
                    // repeating.
                    if (sourceCol < cellCol) {
                        colIndex--;
                        continue;
                    }
                    this.paintCellBackground(rowIndex, colIndex, this.rectF.left, this.rectF.top, this.rectF.right, this.rectF.bottom, format);
                }
            }
            else {
                this.paintCellBackground(rowIndex, colIndex, this.rectF.left, this.rectF.top, this.rectF.right, this.rectF.bottom, format);
            }
            if (storeBorders != 0) {
                this.boundsA.setCellBorders(colIndex, rowIndex, format.borders);
            }
        }
        // The last painted column takes its right edge from the neighbour beyond the painted span.
        this.loadRightBorder(rowIndex, row, lastCol, frozenCols);
        // When cell bounds are shown, each uncovered cell gets a 1-pixel outline inset from its
        // edges. A merged range is outlined once, as a whole, at its last visible cell. The colour
        // is 6 for formula text, 7 for other content and 64 for empty cells.
        if (this.viewInfo.showCellBounds) {
            this.rectC.top++;
            this.rectC.bottom--;
            for (int colIndex = firstCol; colIndex <= lastCol; colIndex++) {
                this.rectF.set(this.rowLayout.rows[colIndex].start + 1, this.rectC.top, this.rowLayout.rows[colIndex].end - 1, this.rectC.bottom);
                final int cellCol = this.rowLayout.rows[colIndex].index;
                final CellPaintInfo info = cells[colIndex];
                if (!info.covered) {
                    if (info.mergedRange != null) {
                        final CellRange range = info.mergedRange;
                        if (range.getRow2() != row && rowIndex != lastRowIndex || range.getCol2() != cellCol && colIndex != lastCol) {
                            continue;
                        }
                        this.rangeToRect(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), this.rectF, frozenRows, frozenCols);
                        this.rectF.left += offsetX;
                        this.rectF.top += offsetY;
                    }
                    int outlineColor = 64;
                    if (info.hasFormulaText()) {
                        outlineColor = 6;
                    }
                    else if (!info.isEmpty()) {
                        outlineColor = 7;
                    }
                    this.painter.setLineColor(1, 0, outlineColor);
                    this.painter.moveTo(this.rectF.left, this.rectF.top);
                    this.painter.lineTo(this.rectF.right, this.rectF.top);
                    this.painter.lineTo(this.rectF.right, this.rectF.bottom);
                    this.painter.lineTo(this.rectF.left, this.rectF.bottom);
                    this.painter.lineTo(this.rectF.left, this.rectF.top);
                }
            }
        }
    }

    CellFormatState getCellFormat(final int row, final int col) {
        final CellRecord cell;
        // Cells that do not exist take the format of the row and column range they sit in.
        return ((cell = this.sheet.getCell(row, col)) != null) ? cell.getFormat() : this.sheet.getRangeAt(row, col, 0);
    }

    void loadLeftBorder(final int rowIndex, final int row, final int colIndex, final boolean frozen) {
        int col;
        // Uses colLayout.startIndex on the column axis, unlike loadRightBorder, which uses
        // rowLayout.
        if (colIndex > (frozen ? this.colLayout.startIndex : 0)) {
            // Inside the painted span, the neighbour is the previous grid column. At the pane's
            // first column, it is the nearest column to the left with a non-zero width, and there
            // is none left of column 0.
            col = this.rowLayout.rows[colIndex - 1].index;
        }
        else {
            col = this.rowLayout.rows[colIndex].index;
            do {
                if (col == 0) {
                    return;
                }
            } while (this.colSizer.getWidth(--col) == 0);
        }
        final BorderSpec borders = this.getCellFormat(row, col).borders;
        // A neighbour's right border is copied into this cell's left edge only when set, so a
        // border set on either cell shows on the shared edge.
        if (borders.rightStyle != BorderSpec.NONE) {
            this.boundsA.vertStyles[rowIndex][colIndex] = borders.rightStyle;
            this.boundsA.vertColors[rowIndex][colIndex] = borders.rightColor;
        }
    }

    void loadRightBorder(final int rowIndex, final int row, final int colIndex, final boolean frozen) {
        int col;
        // Mirror of loadLeftBorder: the next grid column inside the span, otherwise the next
        // column with a non-zero width up to column 32767.
        if (colIndex + 1 < (frozen ? this.rowLayout.count : this.rowLayout.startIndex)) {
            col = this.rowLayout.rows[colIndex + 1].index;
        }
        else {
            col = this.rowLayout.rows[colIndex].index;
            do {
                if (col == 32767) {
                    return;
                }
            } while (this.colSizer.getWidth(++col) == 0);
        }
        final BorderSpec borders = this.getCellFormat(row, col).borders;
        // The neighbour's left border is copied into the slot after colIndex, this cell's right
        // edge.
        if (borders.leftStyle != BorderSpec.NONE) {
            this.boundsA.vertStyles[rowIndex][colIndex + 1] = borders.leftStyle;
            this.boundsA.vertColors[rowIndex][colIndex + 1] = borders.leftColor;
        }
    }

    void loadTopBorders(final int rowIndex, int firstCol, final int lastCol, final boolean frozen) {
        int row;
        // The row above comes from the grid, or else from the sheet, skipping rows whose height is
        // 0.
        if (rowIndex > (frozen ? this.colLayout.startIndex : 0)) {
            row = this.colLayout.rows[rowIndex - 1].index;
        }
        else {
            row = this.colLayout.rows[rowIndex].index;
            do {
                if (row == 0) {
                    return;
                }
            } while (this.rowSizer.getWidth(--row) == 0);
        }
        for (; firstCol <= lastCol; firstCol++) {
            final BorderSpec borders = this.getCellFormat(row, this.rowLayout.rows[firstCol].index).borders;
            // Each painted column's top edge takes the bottom border of the cell above it, when
            // that border is set.
            if (borders.bottomStyle != BorderSpec.NONE) {
                this.boundsA.horzStyles[rowIndex][firstCol] = borders.bottomStyle;
                this.boundsA.horzColors[rowIndex][firstCol] = borders.bottomColor;
            }
        }
    }

    void loadBottomBorders(final int rowIndex, int firstCol, final int lastCol, final boolean frozen) {
        int row;
        // The row below comes from the grid, or else from the sheet up to the bound 1073741823,
        // skipping rows whose height is 0.
        if (rowIndex + 1 < (frozen ? this.colLayout.count : this.colLayout.startIndex)) {
            row = this.colLayout.rows[rowIndex + 1].index;
        }
        else {
            row = this.colLayout.rows[rowIndex].index;
            do {
                if (row == 1073741823) {
                    return;
                }
            } while (this.rowSizer.getWidth(++row) == 0);
        }
        for (; firstCol <= lastCol; firstCol++) {
            final BorderSpec borders = this.getCellFormat(row, this.rowLayout.rows[firstCol].index).borders;
            if (borders.topStyle != BorderSpec.NONE) {
                this.boundsA.horzStyles[rowIndex + 1][firstCol] = borders.topStyle;
                this.boundsA.horzColors[rowIndex + 1][firstCol] = borders.topColor;
            }
        }
    }

    void paintPane(final int left, final int top, final int right, final int bottom, int firstRow, int lastRow, int firstCol, int lastCol, final boolean frozenRows, final boolean frozenCols) {
        // The flags select a side of each axis' startIndex: true keeps indexes at or after it,
        // false keeps those before it. paint's four calls therefore cover four non-overlapping
        // quadrants of the grid.
        if (frozenRows) {
            if (firstRow < this.colLayout.startIndex) {
                firstRow = this.colLayout.startIndex;
            }
        }
        else if (lastRow > this.colLayout.startIndex - 1) {
            lastRow = this.colLayout.startIndex - 1;
        }
        if (frozenCols) {
            if (firstCol < this.rowLayout.startIndex) {
                firstCol = this.rowLayout.startIndex;
            }
        }
        else if (lastCol > this.rowLayout.startIndex - 1) {
            lastCol = this.rowLayout.startIndex - 1;
        }
        if (firstRow <= lastRow && firstCol <= lastCol) {
            this.rectJ.set(left, top, right + 1, bottom + 1);
            // In preview the clip rectangle grows by the line widths, so thick borders on the
            // pane's edges are not cut off. For example, pixelWidth 4 and offsetX 2 move the right
            // edge by -4 + 1 + 8 = +5.
            if (this.isFlagged()) {
                final int pixelWidth = this.pixelWidth;
                final int pixelHeight = this.pixelHeight;
                if (firstCol == 0 && !this.isGridFlag()) {
                    this.rectJ.left = this.rectJ.left - pixelWidth + (pixelWidth - this.offsetX) / 2 - pixelWidth;
                }
                if (firstRow == 0 && !this.isHeadersFlag()) {
                    this.rectJ.top = this.rectJ.top - pixelHeight + (pixelHeight - this.offsetY) / 2 - pixelHeight;
                }
                this.rectJ.right = this.rectJ.right - pixelWidth + (pixelWidth - this.offsetX) / 2 + pixelWidth * 2;
                this.rectJ.bottom = this.rectJ.bottom - pixelHeight + (pixelHeight - this.offsetY) / 2 + pixelHeight * 2;
            }
            this.painter.save();
            // Rows are painted only when clipTest does not return 2 for the pane's rectangle.
            if (this.painter.clipTest(this.rectJ) != 2) {
                // Top edges are loaded before the rows and bottom edges after them, so the outer
                // edges of boundsA hold the neighbouring cells' borders before the grid is
                // painted.
                this.loadTopBorders(firstRow, firstCol, lastCol, frozenRows);
                int row = firstRow;
                do {
                    this.paintRow(row, lastRow, firstCol, lastCol, frozenRows, frozenCols);
                } while (!this.dirtyFlagB && ++row <= lastRow);
                this.loadBottomBorders(lastRow, firstCol, lastCol, frozenRows);
                // markEditableRanges writes into boundsB and must run before the grids are
                // painted. boundsB is painted over boundsA only when something was marked.
                final boolean editable = this.markEditableRanges();
                this.boundsA.paint(this.painter, this.palette, firstCol, firstRow, lastCol + 1, lastRow + 1);
                if (editable) {
                    this.boundsB.paint(this.painter, this.palette, firstCol, firstRow, lastCol + 1, lastRow + 1);
                }
            }
            this.painter.restore();
        }
    }

    boolean markEditableRanges() {
        // Marks are only for the screen, and only when both axes have cells.
        if (!this.isFlagged() && this.colLayout.count != 0 && this.rowLayout.count != 0) {
            boolean marked = false;
            // Pivot item areas are outlined when pivots are enabled and the view's protection
            // allows permission 8192.
            if (this.pivotState.isEnabled() && this.view.getProtection().isAllowed(8192)) {
                final PivotRange2 pivotRange = this.view.getActivePivotRange();
                if (pivotRange != null) {
                    int n = pivotRange.getItemCount();
                    while (n-- > 0) {
                        marked |= this.outlineRange(pivotRange.getItem(n).getArea());
                    }
                }
            }
            // In report design mode, each data range marked editable is outlined as well.
            if (this.book.isReportModeDesign()) {
                final DataRangeCollection dataRangeCollection = this.sheet.getDataRangeCollection();
                if (dataRangeCollection != null) {
                    for (int i = 0; i < dataRangeCollection.getSize(); ++i) {
                        if (dataRangeCollection.getDataRange(i).isEditable()) {
                            marked |= this.outlineRange(dataRangeCollection.getDataRange(i).getRange());
                        }
                    }
                    return marked;
                }
            }
            return marked;
        }
        return false;
    }

    /**
     * For each active pivot range overlapping the given grid area, gridlines inside the overlap
     * are removed, leaving only its outer edges.
     */
    private void clearPivotBorders(final int row1, final int col1, final int row2, final int col2) {
        final int pivotRangeCount = this.sheet.getPivotRangeCount();
        for (int i = 0; i < pivotRangeCount; ++i) {
            final PivotRange2 pivotRange2 = this.sheet.getPivotRangeAt(i);
            if (pivotRange2.isActive()) {
                final CellRange range = pivotRange2.getRange();
                // The scratch range is created on first use and reused afterwards.
                if (this.rangeHolder == null) {
                    this.rangeHolder = new CellRange();
                }
                this.rangeHolder.set(row1, col1, row2, col2);
                if (this.rangeHolder.intersects((AreaRef) range)) {
                    this.rangeHolder.intersect((AreaRef) range);
                    this.clearInnerBorders(this.rangeHolder);
                }
            }
        }
    }

    void clearInnerBorders(final CellRange cellRange) {
        // rowStarts holds the sheet index at each grid position, so the range bounds are found by
        // comparing sheet indexes position by position.
        final int[] rows = this.colLayout.rowStarts;
        final int[] cols = this.rowLayout.rowStarts;
        final int rowCount = this.colLayout.count;
        final int colCount = this.rowLayout.count;
        int firstCol;
        // An empty result on either axis leaves the grid untouched.
        for (firstCol = 0; firstCol < colCount && cols[firstCol] < cellRange.getCol1(); firstCol++) {}
        if (firstCol >= colCount) {
            return;
        }
        final int colStart = firstCol;
        int lastCol = colStart - 1;
        for (int i = colStart; i < colCount && cols[i] <= cellRange.getCol2(); i++) {
            lastCol++;
        }
        int firstRow;
        for (firstRow = 0; firstRow < rowCount && rows[firstRow] < cellRange.getRow1(); firstRow++) {}
        if (firstRow >= rowCount) {
            return;
        }
        final int rowStart = firstRow;
        int lastRow = rowStart - 1;
        for (int i = rowStart; i < rowCount && rows[i] <= cellRange.getRow2(); i++) {
            lastRow++;
        }
        // Only negative styles, the gridlines, are zeroed, and only on edges after the first row
        // and column. Real borders and the outer edges stay. With grid columns 0 to 9 and a range
        // over positions 2 to 4, the edges at 3 and 4 are cleared.
        for (int r = firstRow; r <= lastRow; r++) {
            final byte[] vertical = this.boundsA.vertStyles[r];
            final byte[] horizontal = this.boundsA.horzStyles[r];
            for (int c = firstCol; c <= lastCol; c++) {
                if (c > firstCol && vertical[c] < 0) {
                    vertical[c] = 0;
                }
                if (r > firstRow && horizontal[c] < 0) {
                    horizontal[c] = 0;
                }
            }
        }
    }

    /**
     * Outlines a cell range in boundsB with style 2 and colour 75. An edge outside the grid stays
     * -1 and is not drawn. The lastCol scan continues from where the firstCol scan stopped. For
     * grid columns 5 to 14 and range columns 3 to 8, firstCol stays -1 because 5 > 3, and lastCol
     * becomes 3 because column 9 sits at position 4.
     */
    boolean outlineRange(final CellRange range) {
        boolean marked = false;
        final int[] rows = this.colLayout.rowStarts;
        final int[] cols = this.rowLayout.rowStarts;
        final int rowCount = this.colLayout.count;
        final int colCount = this.rowLayout.count;
        int firstCol = -1;
        int lastCol = -1;
        int col = 0;
        if (cols[0] <= range.getCol1()) {
            for (; col < colCount; col++) {
                if (cols[col] >= range.getCol1()) {
                    firstCol = col;
                    break;
                }
            }
        }
        if (cols[0] <= range.getCol2()) {
            for (; col < colCount; col++) {
                if (cols[col] > range.getCol2() && col > 0) {
                    lastCol = col - 1;
                    break;
                }
            }
        }
        int firstRow = -1;
        int lastRow = -1;
        int row = 0;
        if (rows[0] <= range.getRow1()) {
            for (; row < rowCount; row++) {
                if (rows[row] >= range.getRow1()) {
                    firstRow = row;
                    break;
                }
            }
        }
        if (rows[0] <= range.getRow2()) {
            for (; row < rowCount; row++) {
                if (rows[row] > range.getRow2() && row > 0) {
                    lastRow = row - 1;
                    break;
                }
            }
        }
        // Vertical edges are drawn only when the range shares rows with the grid. A missing row
        // bound falls back to the grid's first or last row.
        if ((firstCol >= 0 || lastCol >= 0) && rows[0] <= range.getRow2() && rows[rowCount - 1] >= range.getRow1()) {
            marked = true;
            this.setVerticalBorders(this.boundsB, firstCol, lastCol, firstRow < 0 ? 0 : firstRow, lastRow < 0 ? rowCount - 1 : lastRow, (byte) 2, (byte) 75);
        }
        // Horizontal edges follow the same rule for columns.
        if ((firstRow >= 0 || lastRow >= 0) && cols[0] <= range.getCol2() && cols[colCount - 1] >= range.getCol1()) {
            marked = true;
            this.setHorizontalBorders(this.boundsB, firstRow, lastRow, firstCol < 0 ? 0 : firstCol, lastCol < 0 ? colCount - 1 : lastCol, (byte) 2, (byte) 75);
        }
        return marked;
    }

    /**
     * Sets the left edge slot at firstCol and the right edge slot at lastCol + 1 in each row; a
     * negative column skips that edge.
     */
    void setVerticalBorders(final BorderGrid grid, final int firstCol, final int lastCol, final int firstRow, final int lastRow, final byte style, final byte color) {
        for (int i = firstRow; i <= lastRow; ++i) {
            final byte[] styles = grid.vertStyles[i];
            final byte[] colors = grid.vertColors[i];
            if (firstCol >= 0) {
                styles[firstCol] = style;
                colors[firstCol] = color;
            }
            if (lastCol >= 0) {
                styles[lastCol + 1] = style;
                colors[lastCol + 1] = color;
            }
        }
    }

    /**
     * Sets the top edge row at firstRow and the bottom edge row at lastRow + 1 across the columns;
     * a negative row skips that edge.
     */
    void setHorizontalBorders(final BorderGrid grid, final int firstRow, final int lastRow, final int firstCol, final int lastCol, final byte style, final byte color) {
        if (firstRow >= 0) {
            final byte[] styles = grid.horzStyles[firstRow];
            final byte[] colors = grid.horzColors[firstRow];
            for (int i = firstCol; i <= lastCol; ++i) {
                styles[i] = style;
                colors[i] = color;
            }
        }
        if (lastRow >= 0) {
            final byte[] styles = grid.horzStyles[lastRow + 1];
            final byte[] colors = grid.horzColors[lastRow + 1];
            for (int j = firstCol; j <= lastCol; ++j) {
                styles[j] = style;
                colors[j] = color;
            }
        }
    }

    void updatePaintGrid() {
        if (!this.isDeferred()) {
            // The view may return a new or the same grid object. cellBase is replaced, so any
            // paint info held from the old grid is stale.
            this.cellBase = this.view.buildPaintGrid(this.cellBase, this.colLayout.rowStarts, this.rowLayout.rowStarts, this.isGridFlag(), this.isHeadersFlag(), this.options.isShowFormulas());
        }
    }

    /**
     * Draws a two-pixel outline bracket in colours 67 and 71. A cap is drawn only when the width
     * exceeds 2. With summaryFirst, a wide bracket gets a top cap with the bar at its right end,
     * and a tall one gets a bottom cap with the bar on the left. Otherwise it gets a top cap and a
     * left bar.
     */
    void drawOutlineBracket(final int x, int y, final int width, int height, final boolean summaryFirst) {
        if (summaryFirst) {
            if (width > height) {
                if (width > 2) {
                    this.painter.fillRect(x, y, width, 1, 67);
                    this.painter.fillRect(x, y + 1, width, 1, 71);
                    ++y;
                    --height;
                }
                if (height > 0) {
                    this.painter.fillRect(x + width - 1, y, 1, height, 67);
                    this.painter.fillRect(x + width - 2, y, 1, height, 71);
                }
            }
            else {
                if (width > 2) {
                    this.painter.fillRect(x, y + height - 1, width, 1, 67);
                    this.painter.fillRect(x, y + height - 2, width, 1, 71);
                    --height;
                }
                if (height > 0) {
                    this.painter.fillRect(x, y, 1, height, 67);
                    this.painter.fillRect(x + 1, y, 1, height, 71);
                }
            }
        }
        else {
            if (width > 2) {
                this.painter.fillRect(x, y, width, 1, 67);
                this.painter.fillRect(x, y + 1, width, 1, 71);
                ++y;
                --height;
            }
            if (height > 0) {
                this.painter.fillRect(x, y, 1, height, 67);
                this.painter.fillRect(x + 1, y, 1, height, 71);
            }
        }
    }

    /**
     * Buttons are 13 pixels square, centred 5 pixels in. State 0 draws only a small dot, and only
     * for levels above 0. State 1 boxes a horizontal bar; state 2 adds a vertical bar across it.
     * Any other state draws the box alone.
     */
    void drawOutlineButton(final int x, final int y, final HeaderSpan entry, final CellFormatState cellFormatState) {
        final int centerX = x + 6 - 1;
        final int centerY = y + 6 - 1;
        if (entry.buttonState == 0) {
            if (entry.level > 0) {
                this.painter.fillRect(centerX - 1, centerY - 1, 3, 3, 67);
                this.painter.fillRect(centerX, centerY, 2, 2, 71);
            }
        }
        else {
            this.formatBuffer.clear();
            this.paintHeaderCell(cellFormatState, this.formatBuffer, x, y, x + 13 - 1, y + 13 - 1, false, false, 0);
            switch (entry.buttonState) {
                case 1:
                    break;
                case 2:
                    this.painter.fillRect(centerX, centerY - 2, 2, 6, 3);
                    break;
                default:
                    return;
            }
            this.painter.fillRect(centerX - 2, centerY, 6, 2, 3);
        }
    }

    /**
     * Draws, for each outline level from the deepest down, the brackets joining the visible
     * grouped entries. The optional level number button sits in a 13-pixel slot at savedPos + 2 +
     * level * 13 across the margin.
     */
    void paintOutline(final boolean rows, final boolean showLevels, final int first, final int last) {
        final CellFormatState cellFormatState = rows ? this.sheet.getRowHeaderFormat() : this.sheet.getColHeaderFormat();
        final GridLayout gridLayout = rows ? this.colLayout : this.rowLayout;
        final FormatRunList groups = rows ? this.sheet.rows : this.sheet.columns;
        TextFont textFont = CellGeometry.defaultFont;
        if (this.zoomValue != 100) {
            // The digit font size is divided by the zoom, rounded; at zoom 200 the base size 140
            // becomes (14000 + 100) / 200 = 70 before selectFont applies the zoom.
            textFont = new TextFont(this.book.getGroup(), textFont.name, (textFont.size * 100 + this.zoomValue / 2) / this.zoomValue, textFont.bold, textFont.italic);
        }
        this.selectFont(textFont);
        this.painter.setColorIndex(3);
        int y = (this.colLayout.firstPos + this.colLayout.scrollEnd) / 2 - 6;
        int x = (this.rowLayout.firstPos + this.rowLayout.scrollEnd) / 2 - 6;
        // The level count for row outlines comes from rowLayout and for column outlines from
        // colLayout, the axis that holds the outline margin.
        int level = rows ? this.rowLayout.extraBits : this.colLayout.extraBits;
        while (--level >= 0) {
            if (rows) {
                x = this.rowLayout.savedPos + 2 + level * 13;
            }
            else {
                y = this.colLayout.savedPos + 2 + level * 13;
            }
            if (first <= last) {
                final HeaderSpan firstEntry = gridLayout.rows[first];
                if (!groups.isReversed()) {
                    int open = 0;
                    int start = firstEntry.start;
                    // The first visible entry may already lie inside an open group at this level.
                    // Its ancestors are walked up until one at this level or above, and if that
                    // group is exactly at this level, the bracket starts open at the first entry.
                    if (firstEntry.level > level) {
                        int groupIndex;
                        FormatRun group;
                        for (int index = firstEntry.index; (groupIndex = groups.findGroup(index)) >= 0; index = group.first) {
                            group = groups.getGroup(groupIndex);
                            if (group.level <= level) {
                                if (group.level == level) {
                                    open = 1;
                                }
                                break;
                            }
                        }
                    }
                    for (int i = first; i <= last; i++) {
                        final HeaderSpan entry = gridLayout.rows[i];
                        int entryLevel = entry.level;
                        final int parent = groups.findParent(entry.index);
                        if (parent <= groups.lastGroup) {
                            entryLevel = groups.getLevel(parent);
                        }
                        // A bracket opens at the middle of an entry at this level whose parent
                        // group is deeper.
                        if (open == 0 && entry.level == level && entryLevel > level) {
                            open = 1;
                            start = (entry.start + entry.end) / 2;
                        }
                        // It closes when an entry leaves the group or at the last visible entry.
                        // Only a real group end gets the 8-pixel cap, 2 pixels short of the
                        // entry's end.
                        if ((entryLevel <= level || i == last) && open != 0) {
                            int width = 0;
                            int height = 0;
                            int bracketX = x + 2;
                            int bracketY = y + 2;
                            if (rows) {
                                bracketY = start;
                                int end = entry.end;
                                if (entryLevel <= level) {
                                    width = 8;
                                    end = entry.end - 2;
                                }
                                height = end - bracketY + 1;
                            }
                            else {
                                bracketX = start;
                                int end = entry.end;
                                if (entryLevel <= level) {
                                    height = 8;
                                    end = entry.end - 2;
                                }
                                width = end - bracketX + 1;
                            }
                            this.drawOutlineBracket(bracketX, bracketY, width, height, true);
                            open = 0;
                        }
                    }
                }
                else {
                    // For reversed groups, the bracket opens at the first deeper entry and closes
                    // at the next entry at this level, ending at its middle. It is drawn only if
                    // the walk up the parents reaches exactly this level.
                    int open = firstEntry.level > level ? 1 : 0;
                    final int groupIndex = groups.findGroup(firstEntry.index);
                    int closed = groupIndex >= 0 && groups.getLevel(groupIndex) <= level ? 1 : 0;
                    int start = firstEntry.start;
                    for (int i = first; i <= last; i++) {
                        final HeaderSpan entry = gridLayout.rows[i];
                        if (open == 0 && entry.level > level) {
                            open = 1;
                            closed = 1;
                            start = entry.start;
                        }
                        if ((entry.level == level || i == last) && open != 0) {
                            int width = 0;
                            int height = 0;
                            int bracketX = x + 2;
                            int bracketY = y + 2;
                            int entryLevel = entry.level;
                            int index = entry.index;
                            int parent;
                            FormatRun group;
                            for (; entryLevel > level && (parent = groups.findParent(index)) <= groups.lastGroup; entryLevel = group.level, index = group.last) {
                                group = groups.getGroup(parent);
                            }
                            if (entryLevel == level) {
                                if (rows) {
                                    bracketY = start;
                                    if (closed != 0) {
                                        width = 8;
                                    }
                                    height = (entry.level == level ? (entry.start + entry.end) / 2 : entry.end) - bracketY + 1;
                                }
                                else {
                                    bracketX = start;
                                    if (closed != 0) {
                                        height = 8;
                                    }
                                    width = (entry.level == level ? (entry.start + entry.end) / 2 : entry.end) - bracketX + 1;
                                }
                                this.drawOutlineBracket(bracketX, bracketY, width, height, false);
                            }
                            open = 0;
                        }
                    }
                }
            }
            if (showLevels) {
                this.formatBuffer.clear();
                this.formatBuffer.append(level + 1);
                this.paintHeaderCell(cellFormatState, this.formatBuffer, x, y, x + 13 - 2, y + 13 - 2, false, true, 0);
            }
        }
    }

    void paint(final int x, final int y, final int width, final int height) {
        if (!this.isDeferred()) {
            // Flags 7 update both axes and the scroll extent before anything is measured.
            this.validate(7);
            this.updatePaintGrid();
            this.activePane = this.view.getActivePane() == this.keyedSize;
            final int right = x + width;
            final int bottom = y + height;
            if (!this.isFlagged()) {
                // On screen, the areas right of and below the last cell are filled with the
                // background colour so no stale pixels remain.
                if (this.rowLayout.endPos + 1 < this.rectA.right) {
                    this.painter.fillRect(this.rowLayout.endPos + 1, this.rectA.top, this.rectA.right - this.rowLayout.endPos, this.rectA.bottom - this.rectA.top + 1, this.options.getBackgroundColor());
                }
                if (this.colLayout.endPos + 1 < this.rectA.bottom) {
                    this.painter.fillRect(this.rectA.left, this.colLayout.endPos + 1, this.rowLayout.endPos - this.rectA.left + 3, this.rectA.bottom - this.colLayout.endPos, this.options.getBackgroundColor());
                }
            }
            // Outline margins appear only when the axis has outline levels, the damaged area
            // reaches into the margin, and the pane's bit allows it.
            final boolean rowOutline = this.rowLayout.extraBits > 0 && x < this.rowLayout.firstPos && (this.keyedSize & 0x2) != 0x0;
            final boolean colOutline = this.colLayout.extraBits > 0 && y < this.colLayout.firstPos && (this.keyedSize & 0x1) != 0x0;
            final boolean rowHeaders = this.isGridFlag() && x <= this.rowLayout.scrollEnd;
            final boolean colHeaders = this.isHeadersFlag() && y <= this.colLayout.scrollEnd;
            int firstRow = 0;
            int firstCol = 0;
            int lastRow = this.colLayout.count - 1;
            int lastCol = this.rowLayout.count - 1;
            // Both border grids get one more slot than cells on each axis, because n cells have n
            // + 1 edges.
            this.boundsA.resize(lastCol + 2, lastRow + 2);
            this.boundsB.resize(lastCol + 2, lastRow + 2);
            // The row and column ranges are trimmed to the cells touching the damaged rectangle.
            for (; firstRow <= lastRow && y > this.colLayout.rows[firstRow].end; firstRow++) {}
            for (; lastRow >= firstRow && bottom <= this.colLayout.rows[lastRow].start; lastRow--) {}
            for (; firstCol <= lastCol && x > this.rowLayout.rows[firstCol].end; firstCol++) {}
            for (; lastCol >= firstCol && right <= this.rowLayout.rows[lastCol].start; lastCol--) {}
            final int pixelWidth = this.pixelWidth;
            final int pixelHeight = this.pixelHeight;
            final int headerBottom = this.colLayout.scrollEnd;
            final int headerRight = this.rowLayout.scrollEnd;
            if (rowOutline) {
                this.painter.fillRect(this.rowLayout.savedPos, this.colLayout.savedPos, this.rowLayout.firstPos - this.rowLayout.savedPos - 1, this.colLayout.maxPos - this.colLayout.savedPos + 1, 2);
                this.painter.fillRect(this.rowLayout.firstPos - 1, this.colLayout.savedPos, 1, this.colLayout.maxPos - this.colLayout.savedPos + 1, 72);
                this.painter.fillRect(this.rowLayout.savedPos, this.colLayout.scrollEnd, this.rowLayout.firstPos - this.rowLayout.savedPos, 1, 72);
            }
            if (colOutline) {
                this.painter.fillRect(this.rowLayout.firstPos, this.colLayout.savedPos, this.rowLayout.maxPos - this.rowLayout.firstPos + 1, this.colLayout.firstPos - this.colLayout.savedPos - 1, 2);
                this.painter.fillRect(this.rowLayout.savedPos, this.colLayout.firstPos - 1, this.rowLayout.maxPos - this.rowLayout.savedPos + 1, 1, 72);
                this.painter.fillRect(this.rowLayout.scrollEnd, this.colLayout.savedPos, 1, this.colLayout.firstPos - this.colLayout.savedPos, 72);
            }
            if (colHeaders && rowHeaders) {
                this.formatBuffer.clear();
                final CellFormatState cornerFormat = this.sheet.getCornerFormat();
                final String topLeftText = this.sheet.getTopLeftText();
                if (topLeftText != null) {
                    this.formatBuffer.setString(topLeftText);
                    final TextFont font = cornerFormat.font;
                    this.selectFont(font);
                    this.painter.setColorIndex(this.readOnlyFlag ? 4 : font.color);
                }
                this.paintHeaderCell(cornerFormat, this.formatBuffer, this.rowLayout.firstPos, this.colLayout.firstPos, headerRight, headerBottom, true, false, this.cellBase.getCornerState());
            }
            // Half the gap between line width and offset, added to header edges in preview so
            // headers meet the thick lines. On screen it is 0.
            final int halfGapX = (pixelWidth - this.offsetX) / 2;
            final int halfGapY = (pixelHeight - this.offsetY) / 2;
            if (colOutline) {
                this.paintOutline(false, rowHeaders, firstCol, lastCol);
            }
            if (rowOutline) {
                this.paintOutline(true, colHeaders, firstRow, lastRow);
            }
            if (colHeaders | colOutline) {
                final CellFormatState colFormat = this.sheet.getColHeaderFormat();
                if (colHeaders) {
                    final TextFont font = colFormat.font;
                    this.selectFont(font);
                    this.painter.setColorIndex(this.readOnlyFlag ? 4 : font.color);
                }
                for (int i = firstCol; i <= lastCol; ++i) {
                    final HeaderSpan entry = this.rowLayout.rows[i];
                    this.headerRect.set(entry.start, this.colLayout.firstPos, entry.end, this.colLayout.scrollEnd);
                    final int cellRight = entry.end + halfGapX;
                    // Every header except the first starts half a gap in, so adjacent headers do
                    // not overlap on the shared line.
                    if (i != 0) {
                        this.headerRect.left += halfGapX;
                    }
                    if (colHeaders) {
                        final String colText = this.sheet.getColText(entry.index);
                        if (colText != null) {
                            this.formatBuffer.setString(colText);
                        }
                        else {
                            this.formatBuffer.clear();
                            // Without custom text, the header shows the column reference from
                            // RangeReferenceFormatter, drawn with the reference flag.
                            RangeReferenceFormatter.appendColumn(entry.index, this.formatBuffer);
                        }
                        this.paintHeaderCell(colFormat, this.formatBuffer, this.headerRect.left, this.headerRect.top, cellRight, headerBottom, true, colText == null, this.cellBase.getColumnHeaderState(i));
                    }
                    if (colOutline) {
                        this.drawOutlineButton((this.headerRect.left + this.headerRect.right) / 2 - 6, this.colLayout.savedPos + 2 + entry.level * 13, entry, colFormat);
                    }
                }
            }
            if (rowHeaders | rowOutline) {
                final CellFormatState rowFormat = this.sheet.getRowHeaderFormat();
                int textColor = 4;
                if (rowHeaders) {
                    final TextFont font = rowFormat.font;
                    this.selectFont(font);
                    textColor = (this.readOnlyFlag ? 4 : font.color);
                    this.painter.setColorIndex(textColor);
                }
                for (int i = firstRow; i <= lastRow; ++i) {
                    if (this.dirtyFlagB) {
                        return;
                    }
                    final HeaderSpan entry = this.colLayout.rows[i];
                    this.headerRect.set(this.rowLayout.firstPos, entry.start, this.rowLayout.scrollEnd, entry.end);
                    final int cellBottom = entry.end + halfGapY;
                    if (i != 0) {
                        this.headerRect.top += halfGapY;
                    }
                    if (rowHeaders) {
                        final String rowText = this.sheet.getRowText(entry.index);
                        if (rowText != null) {
                            this.formatBuffer.setString(rowText);
                        }
                        else {
                            this.formatBuffer.clear();
                            this.formatBuffer.append(entry.index + 1);
                        }
                        // A filtered row's header is drawn in colour 64, and the header colour is
                        // restored straight after.
                        final int filtered = !this.readOnlyFlag && this.sheet.hasRowFilter() && this.sheet.getRowFilter().isFiltered(entry.index) ? 1 : 0;
                        if (filtered != 0) {
                            this.painter.setColorIndex(64);
                        }
                        this.paintHeaderCell(rowFormat, this.formatBuffer, this.headerRect.left, this.headerRect.top, headerRight, cellBottom, true, rowText == null, this.cellBase.getRowHeaderState(i));
                        if (filtered != 0) {
                            this.painter.setColorIndex(textColor);
                        }
                    }
                    if (rowOutline) {
                        this.drawOutlineButton(this.rowLayout.savedPos + 2 + entry.level * 13, (this.headerRect.top + this.headerRect.bottom) / 2 - 6, entry, rowFormat);
                    }
                }
            }
            if (firstCol <= lastCol && firstRow <= lastRow) {
                final int left = this.rowLayout.rows[firstCol].start;
                final int rightEdge = this.rowLayout.rows[lastCol].end;
                final int top = this.colLayout.rows[firstRow].start;
                final int bottomEdge = this.colLayout.rows[lastRow].end;
                // On screen the cell area is always filled. In preview it is filled only when not
                // read-only and the background is not index 1.
                if (!this.isFlagged() || !this.readOnlyFlag && this.options.getCellBackground() != 1) {
                    this.painter.fillRect(left, top, rightEdge - left + 1, bottomEdge - top + 1, this.options.getCellBackground());
                }
                final boolean gridlines = this.isPrintFlag();
                int frozenRowLine = 0;
                int frozenColLine = 0;
                // The freeze line position is taken relative to topRow, so it matches a grid
                // position index in the loops below.
                if (this.options.hasFreeze) {
                    if (this.options.panes.colSplit > 0) {
                        frozenColLine = this.options.getFreezeCol() - this.rowLayout.topRow;
                    }
                    if (this.options.panes.rowSplit > 0) {
                        frozenRowLine = this.options.getFreezeRow() - this.colLayout.topRow;
                    }
                }
                final int lineColor = this.isFlagged() ? 64 : 66;
                // Gridlines are stored as negative styles, so clearInnerBorders and
                // paintCellBackground can tell them apart from real borders and remove them.
                final short lineStyle = gridlines ? (short) -BorderSpec.THIN : BorderSpec.NONE;
                // Each edge after a page break column uses style 3 with colour 0 on screen. The
                // frozen column line also gets colour 0, and boundsB's edges are reset to style 0.
                for (int i = firstCol; i <= lastCol + 1; ++i) {
                    this.boundsA.setVerticalLine(i, firstRow, lastRow, i == 0 ? this.rowLayout.rows[0].start - 1 : this.rowLayout.rows[i - 1].end,
                            i > 0 && this.rowLayout.rows[i - 1].pageBreak && !this.isFlagged() ? (short) 3 : lineStyle,
                            i > 0 && (this.rowLayout.rows[i - 1].pageBreak || i == frozenColLine && !this.isFlagged()) ? 0 : lineColor);
                    this.boundsB.setVerticalLine(i, firstRow, lastRow, i == 0 ? this.rowLayout.rows[0].start - 1 : this.rowLayout.rows[i - 1].end, (short) 0, 0);
                }
                for (int i = firstRow; i <= lastRow + 1; ++i) {
                    this.boundsA.setHorizontalLine(i, firstCol, lastCol, i == 0 ? this.colLayout.rows[0].start - 1 : this.colLayout.rows[i - 1].end,
                            i > 0 && this.colLayout.rows[i - 1].pageBreak && !this.isFlagged() ? (short) 3 : lineStyle,
                            i > 0 && (this.colLayout.rows[i - 1].pageBreak || i == frozenRowLine && !this.isFlagged()) ? 0 : lineColor);
                    this.boundsB.setHorizontalLine(i, firstCol, lastCol, i == 0 ? this.colLayout.rows[0].start - 1 : this.colLayout.rows[i - 1].end, (short) 0, 0);
                }
                // Pivot interiors lose their gridlines before the cells write their borders.
                this.clearPivotBorders(firstRow, firstCol, lastRow, lastCol);
                // Pixel bounds of the quadrants: from scrollEnd + 1 to lastPos for the part before
                // the split, and from lastPos + 1 to endPos after it, on each axis.
                this.paintPane(this.rowLayout.scrollEnd + 1, this.colLayout.scrollEnd + 1, this.rowLayout.lastPos, this.colLayout.lastPos, firstRow, lastRow, firstCol, lastCol, false, false);
                this.paintPane(this.rowLayout.lastPos + 1, this.colLayout.scrollEnd + 1, this.rowLayout.endPos, this.colLayout.lastPos, firstRow, lastRow, firstCol, lastCol, false, true);
                this.paintPane(this.rowLayout.scrollEnd + 1, this.colLayout.lastPos + 1, this.rowLayout.lastPos, this.colLayout.endPos, firstRow, lastRow, firstCol, lastCol, true, false);
                this.paintPane(this.rowLayout.lastPos + 1, this.colLayout.lastPos + 1, this.rowLayout.endPos, this.colLayout.endPos, firstRow, lastRow, firstCol, lastCol, true, true);
                if (!this.isFlagged()) {
                    final RangeSelection2 selection = this.view.getSelection();
                    if (selection.isVisibleSelection()) {
                        // A single range gets an inverted frame 3 pixels wide around its inner
                        // rectangle. With the fill handle shown, a 7-pixel square at the
                        // bottom-right corner is cut out and its inner 5-pixel square added back.
                        // Both header bands are subtracted so the frame never covers them.
                        if (selection.getRangeCount() == 1) {
                            final AreaRef area = selection.getRange(0);
                            if (this.rangeToInnerRect(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), this.rectB, true, true)) {
                                final int handleX = this.rectB.right;
                                final int handleY = this.rectB.bottom;
                                this.rectB.inflate(3, 3);
                                this.clipRgn.setRectRgn(this.rectB);
                                this.rectB.inflate(-3, -3);
                                this.clipRgn.subtract(this.rectB);
                                if (this.options.showFillHandle) {
                                    this.rectB.set(handleX - 2, handleY - 2, handleX + 5, handleY + 5);
                                    this.clipRgn.subtract(this.rectB);
                                    this.rectB.inflate(-1, -1);
                                    this.clipRgn.add(this.rectB);
                                }
                                this.clipRgn.subtract(this.rowLayout.firstPos, this.colLayout.firstPos, this.rowLayout.maxPos + 1, this.colLayout.scrollEnd + 1);
                                this.clipRgn.subtract(this.rowLayout.firstPos, this.colLayout.firstPos, this.rowLayout.scrollEnd + 1, this.colLayout.maxPos + 1);
                                this.painter.setInvertMode();
                                this.painter.fillRegion(this.clipRgn);
                            }
                        }
                        else if (selection.getRangeCount() > 0 && this.activePane) {
                            final CellPointBase activeCell = selection.getActiveCell();
                            if (this.rangeToInnerRect(activeCell.getRow(), activeCell.getColumn(), activeCell.getRow(), activeCell.getColumn(), this.rectB, true, true)) {
                                this.clipRgn.setRectRgn(this.rectB);
                                this.rectB.inflate(-1, -1);
                                this.clipRgn.subtract(this.rectB);
                                this.painter.fillRegion(this.clipRgn);
                            }
                        }
                    }
                    final Cache.ClipboardTask clipboard = this.getClipboard();
                    // The copied range gets a rectangle 2 pixels outside, with line width 1440 /
                    // DPI * 2 (30 at 96 dpi). The rectangle is clamped to a 10000-pixel square
                    // around the origin before drawing.
                    if (clipboard != null && clipboard.getPhase() >= 0 && clipboard.getSheet() == this.sheet && this.rangeToInnerRect(clipboard.getRow(), clipboard.getCol(), clipboard.getLastRow(), clipboard.getLastCol(), this.rectB, true, true)) {
                        this.rectB.inflate(2, 2);
                        this.rectB.left++;
                        this.rectB.top++;
                        this.painter.setLineColor(3, 1440 / this.painter.getDpiX() * 2, 4);
                        this.painter.save();
                        this.rectB.intersect(-5000, -5000, 10000, 10000);
                        this.painter.drawRect(this.rectB.left, this.rectB.top, this.rectB.getWidth(), this.rectB.getHeight());
                        this.painter.restore();
                        // Odd phases add an inverted 2-pixel frame, again kept out of the header
                        // bands.
                        if ((clipboard.getPhase() & 0x1) != 0x0) {
                            this.rectB.left--;
                            this.rectB.top--;
                            this.clipRgn.setRectRgn(this.rectB);
                            this.rectB.inflate(-2, -2);
                            this.clipRgn.subtract(this.rectB);
                            this.clipRgn.subtract(this.rowLayout.firstPos, this.colLayout.firstPos, this.rowLayout.maxPos + 1, this.colLayout.scrollEnd + 1);
                            this.clipRgn.subtract(this.rowLayout.firstPos, this.colLayout.firstPos, this.rowLayout.scrollEnd + 1, this.colLayout.maxPos + 1);
                            this.painter.setInvertMode();
                            this.painter.fillRegion(this.clipRgn);
                        }
                    }
                }
            }
        }
        else {
            this.ctxHolder.paint(x, y, width, height);
        }
    }

    /**
     * Paints a header cell in one of three ways. A patterned format with fill set uses
     * fillHeaderBackground. Otherwise, on screen it draws a shaded box with a 1-pixel shadow on
     * the bottom and right (colour 74 or 72) and a body of 77 or 2. In preview it draws line-width
     * edges in colour 4. Then come the borders, text and state frame.
     */
    void paintHeaderCell(final CellFormatState cellFormatState, final TextBuffer text, final int left, final int top, int right, int bottom, final boolean fill, final boolean reference, final int state) {
        final boolean selected = state != 0;
        final int origRight = right;
        final int origBottom = bottom;
        if (fill && cellFormatState.pattern != 0 && !this.readOnlyFlag) {
            this.fillHeaderBackground(left, top, right, bottom, cellFormatState, selected);
        }
        else if (!this.isFlagged()) {
            final int shadow = selected ? 74 : 72;
            this.painter.fillRect(left, bottom, right - left + 1, 1, shadow);
            this.painter.fillRect(right, top, 1, bottom - top, shadow);
            --right;
            --bottom;
            this.painter.fillRect(left, top, right - left + 1, bottom - top + 1, selected ? 77 : 2);
        }
        else {
            final int pixelWidth = this.pixelWidth;
            final int pixelHeight = this.pixelHeight;
            this.painter.fillRect(left, bottom - pixelHeight + 1, right - left + 1, pixelHeight, 4);
            this.painter.fillRect(right - pixelWidth + 1, top, pixelWidth, bottom - top - pixelHeight + 1, 4);
            right -= pixelWidth;
            bottom -= pixelHeight;
        }
        if (fill) {
            cellFormatState.borders.paint(this.painter, left, top, right, bottom, true, true);
        }
        if (text.length() > 0) {
            int alignFlags = 1;
            // Header text is centred for halign 0, 2, 4 and 6, placed right for 3, and otherwise
            // left.
            switch (cellFormatState.halign) {
                case 0:
                case 2:
                case 4:
                case 6:
                    alignFlags = 2;
                    break;
                case 3:
                    alignFlags = 4;
                    break;
                default:
                    break;
            }
            int textFlags;
            switch (cellFormatState.verticalAlignment) {
                case 1:
                    textFlags = alignFlags | 0x20;
                    break;
                case 2:
                    textFlags = alignFlags | 0x40;
                    break;
                default:
                    textFlags = alignFlags | 0x10;
                    break;
            }
            // Reference headers always get the 0x10000000 direction bit; other headers take it
            // from the format.
            if (reference) {
                textFlags |= 0x10000000;
            }
            else {
                switch (cellFormatState.direction) {
                    case 1:
                        textFlags |= 0x10000000;
                        break;
                    case 2:
                        textFlags |= 0x20000000;
                        break;
                    default:
                        break;
                }
            }
            if (cellFormatState.wrapText || text.indexOfLineBreak(0) != -1) {
                textFlags |= 0x100;
            }
            this.rectK.set(left + 1, top + 1, right, bottom);
            this.painter.drawTextAt(text, this.rectK, textFlags);
        }
        // State bit 2 draws a colour-5 rectangle one pixel outside the original bounds, sized from
        // origRight and origBottom before any shadow trim.
        if ((state & 0x2) != 0x0) {
            this.painter.setLineColorIndex(5);
            this.painter.setFillColorIndex(5);
            this.painter.drawRect(left - 1, top - 1, origRight - left + 3, origBottom - top + 3);
        }
    }

    void paintCellBackground(final int rowIndex, final int colIndex, final int left, final int top, final int right, final int bottom, final CellFormatState cellFormatState) {
        // Fills start half a line before the cell's start edges, so they meet the gridlines.
        final int x = left - this.offsetX;
        final int y = top - this.offsetY;
        // A patterned unmerged cell clears the gridline styles on its four edges; real borders
        // stay. Read-only panes skip the pattern fill itself.
        if (cellFormatState.pattern != 0) {
            if (!cellFormatState.merged) {
                if (this.boundsA.vertStyles[rowIndex][colIndex] < 0) {
                    this.boundsA.vertStyles[rowIndex][colIndex] = BorderSpec.NONE;
                }
                if (this.boundsA.horzStyles[rowIndex][colIndex] < 0) {
                    this.boundsA.horzStyles[rowIndex][colIndex] = BorderSpec.NONE;
                }
                if (this.boundsA.vertStyles[rowIndex][colIndex + 1] < 0) {
                    this.boundsA.vertStyles[rowIndex][colIndex + 1] = BorderSpec.NONE;
                }
                if (this.boundsA.horzStyles[rowIndex + 1][colIndex] < 0) {
                    this.boundsA.horzStyles[rowIndex + 1][colIndex] = BorderSpec.NONE;
                }
            }
            if (!this.readOnlyFlag) {
                this.painter.setFillColor(cellFormatState.pattern, cellFormatState.patternFgIndex, cellFormatState.patternBgIndex);
                this.painter.fillRect(x, y, right - x + 1, bottom - y + 1);
            }
        }
        if (!this.isFlagged()) {
            // On screen, the selection state bits shape the highlight. 0x20 marks the active cell.
            // 0x4 and 0x2 let the fill reach the left and top edges, and 0x10 and 0x8 the right
            // and bottom edges. Otherwise the fill is inset, by 2 for the active cell or when
            // selectionStyle is 1, and by 1 in any other case.
            final int state = this.cellBase.getSelectionState(rowIndex, colIndex, this.activePane);
            if (state != 0) {
                final int activeCell = (state & 0x20) != 0x0 ? 1 : 0;
                final int edgeInset = activeCell != 0 ? 0 : -1;
                final int inset = activeCell == 0 && this.cellBase.selectionStyle != 1 ? 1 : 2;
                final int selX = x + ((state & 0x4) == 0x0 ? inset + 1 : 0);
                final int selY = y + ((state & 0x2) == 0x0 ? inset + 1 : 0);
                final int selWidth = right - selX - ((state & 0x10) != 0x0 ? edgeInset : inset);
                final int selHeight = bottom - selY - ((state & 0x8) != 0x0 ? edgeInset : inset);
                // The active cell and patterned or coloured cells get a 35 percent alpha fill; the
                // previous alpha is restored after each. Plain cells on background 1 get a solid
                // colour-76 fill.
                if (activeCell != 0) {
                    final float alpha = this.painter.setAlpha(0.35f);
                    this.painter.fillRect(selX, selY, selWidth, selHeight, 65);
                    this.painter.setAlpha(alpha);
                }
                else if (cellFormatState.pattern == 0 && this.options.getCellBackground() == 1) {
                    this.painter.fillRect(selX, selY, selWidth, selHeight, 76);
                }
                else {
                    final float alpha = this.painter.setAlpha(0.35f);
                    this.painter.fillRect(selX, selY, selWidth, selHeight, 80);
                    this.painter.setAlpha(alpha);
                }
            }
            // Input cells with highlightInput get a filled box with a light top-left edge (67) and
            // a dark bottom-right edge (72).
            if (cellFormatState.highlightInput && this.cellBase.isInputCell(rowIndex, colIndex)) {
                this.painter.setFillColorIndex(2);
                this.painter.fillRect(x, y, right - x + 1, bottom - y + 1);
                this.painter.setLineColorIndex(67);
                this.painter.lineTo(x, y, right - 1, y);
                this.painter.lineTo(x, y, x, bottom - 1);
                this.painter.setLineColorIndex(72);
                this.painter.lineTo(x, bottom - 1, right - 1, bottom - 1);
                this.painter.lineTo(right - 1, y, right - 1, bottom - 1);
            }
        }
    }

    void fillHeaderBackground(final int left, final int top, final int right, final int bottom, final CellFormatState cellFormatState, final boolean selected) {
        final int width = right - left + 1;
        final int height = bottom - top + 1;
        // Read-only panes leave the header background unpainted.
        if (!this.readOnlyFlag) {
            if (cellFormatState.pattern != 0) {
                this.painter.setFillColor(cellFormatState.pattern, cellFormatState.patternFgIndex, cellFormatState.patternBgIndex);
                this.painter.fillRect(left, top, width, height);
            }
            else {
                this.painter.fillRect(left, top, width, height, this.options.getCellBackground());
            }
        }
    }

    boolean hasPane() {
        // Pane bit 1 stands in for a row split and bit 2 for a column split. Pane 0 therefore
        // exists only when both splits are set; a pane with both bits exists whenever options are
        // set.
        return this.options != null && ((this.keyedSize & 0x1) != 0x0 || this.options.panes.rowSplit > 0) && ((this.keyedSize & 0x2) != 0x0 || this.options.panes.colSplit > 0);
    }

    boolean needsValidation() {
        return this.hasPane() && (this.colLayout.needsUpdate() || this.rowLayout.needsUpdate() || this.isExtentDirty());
    }

    boolean needsValidationFor(final int flags) {
        // Like needsValidation, but counts only the parts selected by the same flag bits validate
        // uses.
        return this.hasPane() && ((this.colLayout.needsUpdate() && (flags & 0x1) != 0x0) || (this.rowLayout.needsUpdate() && (flags & 0x2) != 0x0) || (this.isExtentDirty() && (flags & 0x4) != 0x0));
    }

    void updateExtentIfNeeded() {
        if (this.isExtentDirty()) {
            this.updateScrollExtent();
        }
    }

    void markExtentDirty() {
        this.dirtyFlagA = true;
    }

    boolean isExtentDirty() {
        return this.dirtyFlagA;
    }

    void markLayoutsDirty() {
        final GridLayout colLayout = this.colLayout;
        // Only the dirty fields are set; the layouts recompute when their owner next checks them.
        this.rowLayout.dirty = true;
        colLayout.dirty = true;
    }

    boolean isPrintFlag() {
        return this.printFlag;
    }

    boolean isGridFlag() {
        return this.gridFlag;
    }

    boolean isHeadersFlag() {
        return this.headersFlag;
    }

    boolean isFlagged() {
        // True when the row axis layout reports preview. This single test drives every
        // preview-only path in the class.
        return this.colLayout.isPreview();
    }

    boolean rangeToInnerRect(final int row1, final int col1, final int row2, final int col2, final Rect rect, final boolean frozenRows, final boolean frozenCols) {
        this.colLayout.locate(row1, row2, frozenRows);
        this.rowLayout.locate(col1, col2, frozenCols);
        // One pixel inside the range on every side. The method returns true in every case, so
        // callers always go on to draw.
        rect.set((int) this.rowLayout.getStart() + 1, (int) this.colLayout.getStart() + 1, (int) this.rowLayout.getEnd() - 1, (int) this.colLayout.getEnd() - 1);
        return true;
    }

    boolean rangeToClippedRect(final int row1, final int col1, final int row2, final int col2, final Rect rect, final boolean frozenRows, final boolean frozenCols) {
        // Both axes must clip to something visible, otherwise rect is left unchanged and false is
        // returned.
        if (this.colLayout.locateClipped(row1, row2, frozenRows) && this.rowLayout.locateClipped(col1, col2, frozenCols)) {
            rect.set(this.rowLayout.clipRectStart, this.colLayout.clipRectStart, this.rowLayout.clipRectEnd, this.colLayout.clipRectEnd);
            return true;
        }
        return false;
    }

    void hitTest(final int x, final int y, final CellPoint cellPoint, final boolean frozenRows, final boolean frozenCols) {
        // The y coordinate fills the row of cellPoint and the x coordinate its column.
        this.colLayout.hitTest(y, cellPoint, frozenRows);
        this.rowLayout.hitTest(x, cellPoint, frozenCols);
    }

    LineBreaker getLineBreaker() {
        // The breaker is fetched again on every call, from the view when there is one, otherwise
        // for the book's UI locale.
        this.lineBreaker = (this.view == null) ? LineBreaker.forLocale(this.book.getGroup().getUILocale()) : this.view.getLineBreaker();
        return this.lineBreaker;
    }

    public boolean containsPoint(final int x, final int y) {
        if (this.isDeferred()) {
            return this.ctxHolder.containsPoint(x, y);
        }
        // Only the cell area counts: points on the header bands (up to scrollEnd) or beyond endPos
        // are outside.
        return x > this.rowLayout.scrollEnd && x <= this.rowLayout.endPos && y > this.colLayout.scrollEnd && y <= this.colLayout.endPos;
    }

    public Edit hitTestRect(final Edit edit, final long x1, final long y1, final long x2, final long y2) {
        if (this.isDeferred()) {
            return this.ctxHolder.createAnchor(edit, x1, y1, x2, y2);
        }
        // An existing edit is cloned, so the caller's anchor is not changed. The clone is assumed
        // to be a CellShapeAnchor.
        final CellShapeAnchor anchor = (edit == null) ? new CellShapeAnchor() : (CellShapeAnchor) edit.clone(this.book.getCopyInfo());
        this.pointsToAnchor(anchor, x1, y1, x2, y2);
        return anchor;
    }

    public Edit resolveTarget(final Edit edit) {
        final RangeSelection2 selection = this.view.getSelection();
        final CellShapeAnchor range = (CellShapeAnchor) edit;
        final AreaRef area = selection.getRange(0);
        // Moves the anchor so its top-left cell sits on the first selected range's top-left,
        // keeping its size. An anchor at row 5, column 2 with the selection at row 10, column 4 is
        // offset by 5 rows and 2 columns.
        range.offset(area.getRow1() - range.getRow1(), area.getCol1() - range.getCol1());
        return edit;
    }

    public boolean applyScale(final Edit edit, final int margin, final double angle) {
        if (this.isDeferred()) {
            return this.ctxHolder.isAnchorVisible(edit, margin, angle);
        }
        final CellShapeAnchor cellRange = (CellShapeAnchor) edit;
        // First, a plain index test against the visible rows and columns on both axes.
        boolean visible = cellRange.getRow1() <= this.colLayout.getLastVisible() && cellRange.getRow2() >= this.colLayout.getFirstVisible() && cellRange.getCol1() <= this.rowLayout.getLastVisible() && cellRange.getCol2() >= this.rowLayout.getFirstVisible();
        // A rotated shape outside that test may still reach the view. Its box, widened by margin,
        // grows by half the difference between its diagonal and each side. For 300 by 400 the
        // diagonal is 501, so it grows by 101 horizontally and 51 vertically before the test
        // against rectA.
        if (!visible && angle != 0.0) {
            // Locating to col2 + 1 and row2 + 1 includes the anchor's last cell and the start of
            // the next one.
            this.rowLayout.locate(cellRange.getCol1(), cellRange.getCol2() + 1, true);
            final long left = this.rowLayout.getStart() - margin;
            final long right = this.rowLayout.getEnd() + margin;
            this.colLayout.locate(cellRange.getRow1(), cellRange.getRow2() + 1, true);
            final long top = this.colLayout.getStart() - margin;
            final long bottom = this.colLayout.getEnd() + margin;
            final long width = right - left;
            final long height = bottom - top;
            final long diagonal = (long) Math.sqrt((double) width * width + (double) height * height) + 1L;
            final long growX = (diagonal - width) / 2L + 1L;
            final long growY = (diagonal - height) / 2L + 1L;
            visible = left - growX <= this.rectA.right && right + growX >= this.rectA.left && top - growY <= this.rectA.bottom && bottom + growY >= this.rectA.top;
        }
        return visible;
    }

    public void setStyleFor(final Edit edit, final LongRect longRect) {
        if (this.isDeferred()) {
            this.ctxHolder.getAnchorBounds(edit, longRect);
        }
        else {
            this.anchorToLongRect((CellShapeAnchor) edit, longRect);
        }
    }

    public void setShapeBounds(final Rect rect) {
        if (this.isDeferred()) {
            this.ctxHolder.getClientRect(rect);
        }
        else {
            // Only the two axes are validated (flags 3); the scroll extent is not needed for the
            // client bounds.
            this.validate(3);
            rect.top = this.colLayout.scrollEnd + 1;
            rect.bottom = this.colLayout.maxPos;
            rect.left = this.rowLayout.scrollEnd + 1;
            rect.right = this.rowLayout.maxPos;
        }
    }

    public void getVisibleRect(final Rect rect) {
        this.setShapeBounds(rect);
    }

    public void getPaintRect(final Rect rect) {
        this.setShapeBounds(rect);
    }

    public void setStyle(final LongRect longRect) {
        if (this.isDeferred()) {
            this.ctxHolder.getDocumentBounds(longRect);
        }
        else {
            // Bounds of the used part of the sheet on both axes, in long coordinates.
            this.rowLayout.locate(this.rowLayout.firstUsed, this.rowLayout.lastUsed, true);
            longRect.left = this.rowLayout.getStart();
            longRect.right = this.rowLayout.getEnd();
            this.colLayout.locate(this.colLayout.firstUsed, this.colLayout.lastUsed, true);
            longRect.top = this.colLayout.getStart();
            longRect.bottom = this.colLayout.getEnd();
        }
    }

    public void applyBounds(final Rect rect) {
        if (this.isDeferred()) {
            this.ctxHolder.getDocumentRect(rect);
        }
        else {
            this.rowLayout.locate(this.rowLayout.firstUsed, this.rowLayout.lastUsed, true);
            // Same bounds as setStyle, clamped into the int range so the casts cannot wrap.
            rect.left = (int) Math.max(this.rowLayout.getStart(), -2147483648L);
            rect.right = (int) Math.min(this.rowLayout.getEnd(), 2147483647L);
            this.colLayout.locate(this.colLayout.firstUsed, this.colLayout.lastUsed, true);
            rect.top = (int) Math.max(this.colLayout.getStart(), -2147483648L);
            rect.bottom = (int) Math.min(this.colLayout.getEnd(), 2147483647L);
        }
    }

    public void drawShape(final Painter painter, final TextBody shape, final Rect rect) {
        // The painter's text angle is cleared while drawing and restored in finally, even if
        // drawing throws.
        final short angle = painter.getTextAngle();
        try {
            painter.setTextAngle((short) 0);
            RichText richText = shape.getRichText();
            // text set as plain text has no rich text of its own: it is drawn in the default font
            if (richText == null) {
                richText = new RichText();
                richText.setText(shape.getText());
            }
            painter.drawTextAtWithFont(richText.getBuffer(), rect, 0, richText.getRuns());
        }
        finally {
            painter.setTextAngle(angle);
        }
    }

    /**
     * Draws the insert feedback. A range with no columns is shown as a 4-pixel bar at its left
     * edge with 20-pixel caps at the top and bottom. A range with no rows is shown as the same
     * shape laid along its top edge. Any other range is shown as a 4-pixel frame straddling its
     * border.
     */
    public void drawInsertFeedback(final CellRange cellRange) {
        if (cellRange.getColCount() <= 0) {
            this.rangeToRect(cellRange.getRow1(), cellRange.getCol1(), cellRange.getRow2(), cellRange.getCol1(), this.rectB, true, true);
            this.clipRgn.setRectRgn(this.rectB.left - 2, this.rectB.top - 2, this.rectB.left + 2, this.rectB.bottom + 2);
            this.clipRgn.add(this.rectB.left - 10, this.rectB.top - 2, this.rectB.left + 10, this.rectB.top + 2);
            this.clipRgn.add(this.rectB.left - 10, this.rectB.bottom - 2, this.rectB.left + 10, this.rectB.bottom + 2);
        }
        else if (cellRange.getRowCount() <= 0) {
            this.rangeToRect(cellRange.getRow1(), cellRange.getCol1(), cellRange.getRow1(), cellRange.getCol2(), this.rectB, true, true);
            this.clipRgn.setRectRgn(this.rectB.left - 2, this.rectB.top - 2, this.rectB.right + 2, this.rectB.top + 2);
            this.clipRgn.add(this.rectB.left - 2, this.rectB.top - 10, this.rectB.left + 2, this.rectB.top + 10);
            this.clipRgn.add(this.rectB.right - 2, this.rectB.top - 10, this.rectB.right + 2, this.rectB.top + 10);
        }
        else {
            this.rangeToRect(cellRange.getRow1(), cellRange.getCol1(), cellRange.getRow2(), cellRange.getCol2(), this.rectB, true, true);
            this.clipRgn.setRectRgn(this.rectB.left - 2, this.rectB.top - 2, this.rectB.right + 2, this.rectB.bottom + 2);
            this.clipRgn.subtract(this.rectB.left + 2, this.rectB.top + 2, this.rectB.right - 2, this.rectB.bottom - 2);
        }
        this.painter.setFillColor(2, 4, 5);
        this.painter.fillRegion(this.clipRgn);
    }

    final boolean isDeferred() {
        // Page layout switches this pane to DeferredContext for layout, painting, hit testing and
        // shape bounds.
        return this.sheet.isPageLayout();
    }

    // Geometry used while the sheet is shown as a single page.
    /**
     * An axis was laid out again: the cells shown changed, so the paint data and the scroll
     * extent are out of date.
     */
    void onLayoutChanged() {
        // Both are only marked, not rebuilt; the next validate with bit 4 and the next paint do
        // the work.
        this.markExtentDirty();
        this.cellBase.invalidate();
    }

    /**
     * The pixel rectangle of the range in rect; false when no part of it shows in the pane.
     */
    boolean getRangeRect(final int row1, final int col1, final int row2, final int col2, final Rect rect, final boolean frozenRows, final boolean frozenCols) {
        // rangeToRect also moves rect's top and left out one pixel, as for any other caller.
        return this.rangeToRect(row1, col1, row2, col2, rect, frozenRows, frozenCols) != 0;
    }

    /**
     * The cell under the pixel x, y into cellPoint, in the fixed or the scrolling part of each
     * axis. An axis where no cell is hit keeps its value (a header leaves -1), unless its clamp
     * flag is set: then a point before or past the cells takes the nearest cell of the edge, as
     * a drag out of the pane needs.
     */
    void locate(final int x, final int y, final CellPoint cellPoint, final boolean clampRows, final boolean clampCols) {
        if (!this.colLayout.hitTest(y, cellPoint, false)) {
            this.colLayout.findRowFor(y, cellPoint, clampRows);
        }
        if (!this.rowLayout.hitTest(x, cellPoint, false)) {
            this.rowLayout.findRowFor(x, cellPoint, clampCols);
        }
    }

    /**
     * Page-layout state: a single page rectangle with margins, laid out against rectA and scrolled
     * through options.scrollX and scrollY.
     */
    final class DeferredContext {
        private HitRect pageRect;
        private int marginWidth;
        private int marginHeight;
        private boolean dirty;
        private LongRect tempRect;
        private final CellGeometry owner;

        DeferredContext() {
            owner = CellGeometry.this;
            pageRect = new HitRect();
            tempRect = new LongRect();
            dirty = true;
        }

        boolean refreshIfNeeded() {
            // Layout needs an attached painter to scale the margins and paper size, so a dirty
            // context waits until one is attached.
            if (owner.painter != null && dirty) {
                layout();
                dirty = false;
                return true;
            }
            return false;
        }

        void invalidate() {
            // Besides marking the layout dirty, this asks the view to invalidate, so a repaint
            // follows.
            dirty = true;
            if (owner.view != null) {
                owner.view.invalidateView();
            }
        }

        void layout() {
            final PageSetup pageSetup = owner.sheet.getPageSetup();
            if (pageSetup != null) {
                // The margins are 360 units scaled by the painter on each axis.
                this.marginWidth = owner.painter.scaleX(360);
                this.marginHeight = owner.painter.scaleY(360);
                // A zoom of -1 asks for an automatic zoom that fits the page into the view; the
                // result is stored back into options.zoom.
                final int autoZoom = owner.options.zoom == -1 ? 1 : 0;
                // Fit to window fixes zoom at 100, resets scrolling, and makes the page the view
                // rectangle grown by the margins.
                if (pageSetup.isFitToWindow()) {
                    owner.options.zoom = 100;
                    owner.options.scrollX = 0;
                    owner.options.scrollY = 0;
                    this.pageRect.copyFrom(owner.rectA);
                    this.pageRect.inflate(this.marginWidth, this.marginHeight);
                }
                else {
                    final int left = owner.rectA.left;
                    final int top = owner.rectA.top;
                    final int viewWidth = owner.rectA.getWidth();
                    final int viewHeight = owner.rectA.getHeight();
                    final HitRect paper = pageSetup.getPageRect();
                    if (autoZoom != 0) {
                        final Offset viewSize = new Offset(viewWidth, viewHeight);
                        owner.options.zoom = (short) HitRect.fitZoom(viewSize, owner.painter.scaleY(paper.width), owner.painter.scaleX(paper.height));
                    }
                    final int pageWidth = owner.painter.scaleX(paper.width * owner.options.zoom / 100);
                    final int pageHeight = owner.painter.scaleY(paper.height * owner.options.zoom / 100);
                    final int totalWidth = pageWidth + this.marginWidth * 2;
                    final int totalHeight = pageHeight + this.marginHeight * 2;
                    // A page smaller than the view is centred and its scroll is reset. For
                    // example, view 800, page 600 and margin 30 give a total of 660 and an x
                    // offset of 70.
                    final int extraX = (viewWidth - totalWidth) / 2;
                    final int extraY = (viewHeight - totalHeight) / 2;
                    int pageX;
                    if (extraX >= 0) {
                        pageX = left + extraX;
                        owner.options.scrollX = 0;
                    }
                    else {
                        int scrollX = owner.options.scrollX;
                        // A scroll of -1 means not yet set. It becomes the margin less the
                        // centring gap, or just the margin when the page is wider than the view.
                        // For example, view 500 and page 600 give a gap of -50 and scroll 30.
                        if (scrollX == -1) {
                            final int centered = (viewWidth - pageWidth) / 2;
                            scrollX = centered >= 0 ? this.marginWidth - centered : this.marginWidth;
                            owner.options.scrollX = scrollX;
                        }
                        pageX = left - scrollX;
                    }
                    int pageY;
                    if (extraY >= 0) {
                        pageY = top + extraY;
                        owner.options.scrollY = 0;
                    }
                    else {
                        int scrollY = owner.options.scrollY;
                        if (scrollY == -1) {
                            final int centered = (viewHeight - pageHeight) / 2;
                            scrollY = centered >= 0 ? this.marginHeight - centered : this.marginHeight;
                            owner.options.scrollY = scrollY;
                        }
                        pageY = top - scrollY;
                    }
                    this.pageRect.set(pageX, pageY, totalWidth, totalHeight);
                }
                if (autoZoom != 0) {
                    // The view is told of the computed zoom only when it was automatic.
                    owner.view.zoomChanged();
                }
            }
        }

        void paint(final int x, final int y, final int width, final int height) {
            refreshIfNeeded();
            // The whole view is filled with colour 72, then the page area inside the margins with
            // colour 1.
            owner.painter.fillRect(owner.rectA.left, owner.rectA.top, owner.rectA.getWidth(), owner.rectA.getHeight(), 72);
            getAnchorBounds(null, tempRect);
            owner.painter.fillRect((int) tempRect.left, (int) tempRect.top, (int) tempRect.getWidth(), (int) tempRect.getHeight(), 1);
        }

        void scroll(final boolean vertical, final int action, final int position, final int amount, final int min, final int max) {
            int newPosition = -1;
            // Action 0 moves forward and action 1 moves back, by half a margin per unit of amount;
            // action 4 jumps to position. Other actions do nothing.
            switch (action) {
                case 0:
                    if (vertical) {
                        newPosition = owner.options.scrollY + amount * (marginHeight / 2);
                        break;
                    }
                    newPosition = owner.options.scrollX + amount * (marginWidth / 2);
                    break;
                case 1:
                    if (vertical) {
                        newPosition = owner.options.scrollY - amount * (marginHeight / 2);
                        break;
                    }
                    newPosition = owner.options.scrollX - amount * (marginWidth / 2);
                    break;
                case 4:
                    newPosition = position;
                    break;
                default:
                    break;
            }
            if (newPosition != -1) {
                // The new position is clamped to min and max, then the page is laid out again and
                // repainted.
                final int clamped = MathUtil.clampInt(min, newPosition, max);
                if (vertical) {
                    owner.options.scrollY = clamped;
                }
                else {
                    owner.options.scrollX = clamped;
                }
                invalidate();
                owner.view.repaint(owner.rectA);
            }
        }

        void updateScrollBars(final ScrollModel horizontal, final ScrollModel vertical) {
            // Both bars cover the page rectangle including margins, with the view size as the
            // visible amount.
            horizontal.setValues(owner.options.scrollX, owner.rectA.getWidth(), 0, pageRect.width);
            vertical.setValues(owner.options.scrollY, owner.rectA.getHeight(), 0, pageRect.height);
        }

        public boolean containsPoint(final int x, final int y) {
            return owner.rectA.contains(x, y);
        }

        public Edit createAnchor(final Edit edit, final long x1, final long y1, final long x2, final long y2) {
            // No anchor is computed from the points in page layout; a fresh anchor is returned
            // every time.
            return new CellShapeAnchor();
        }

        public boolean isAnchorVisible(final Edit edit, final int margin, final double angle) {
            return true;
        }

        public void getAnchorBounds(final Edit edit, final LongRect longRect) {
            // The shared page rectangle is shrunk by the margins, copied, and restored. This gives
            // the page area without margins while leaving pageRect as it was.
            pageRect.inflate(-marginWidth, -marginHeight);
            longRect.setFromBounds(pageRect);
            pageRect.inflate(marginWidth, marginHeight);
        }

        public void getClientRect(final Rect rect) {
            rect.copyFrom(owner.rectA);
        }

        public void getDocumentBounds(final LongRect longRect) {
            longRect.setFromBounds(pageRect);
        }

        public void getDocumentRect(final Rect rect) {
            rect.copyFrom(pageRect);
        }
    }
}
