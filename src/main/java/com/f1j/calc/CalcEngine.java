/*
 * Turns formula text into token formulas and back, evaluates and recalculates them, and rewrites
 * their references when cells, sheets or names move. Most public entry points take the group lock
 * and call checkEverything first, so that dirty tables of book links, region spans and shared
 * data-extension names are refreshed before use. The invalidate methods only set a dirty flag and
 * queue run on the group's thread pool, which later recalculates open books and collects garbage.
 * Parsers, evaluators, writers and formula builders are reused through free lists chained by
 * nextFree, and relocated formulas are interned in formulaStore so equal ones share one instance.
 * Relocation keeps its working state in fields: bounds, the anchor cell and the current token.
 */
package com.f1j.calc;

import com.quavivan.drawing.ShapeProperties;
import com.quavivan.paint.Rect;
import com.quavivan.paint.Rgn;
import com.f1j.spreadsheet.AreaRef;
import com.f1j.spreadsheet.AreaList;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.BookUsage;
import com.f1j.spreadsheet.Cache;
import com.f1j.spreadsheet.CalcWriter;
import com.f1j.spreadsheet.CellData;
import com.f1j.spreadsheet.CellFormatState;
import com.f1j.spreadsheet.CellFormula;
import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.ConditionalFormat;
import com.f1j.spreadsheet.ConsolidationRange;
import com.f1j.spreadsheet.DataBase;
import com.f1j.spreadsheet.DrawingAnchor2;
import com.f1j.spreadsheet.FieldSource;
import com.f1j.spreadsheet.FixupWalker;
import com.f1j.spreadsheet.FormatState;
import com.f1j.spreadsheet.FormulaEngine;
import com.f1j.spreadsheet.InvalidArgumentException;
import com.f1j.spreadsheet.InvalidDataException;
import com.f1j.spreadsheet.MultiSelection;
import com.f1j.spreadsheet.RangeSelection;
import com.f1j.spreadsheet.SearchHandler;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.spreadsheet.SheetViewListener;
import com.f1j.spreadsheet.UnparsableToken;
import com.f1j.spreadsheet.CalcReader;
import com.f1j.spreadsheet.VirtualReference;
import com.f1j.ss.filter.FilterProducer;
import com.quavivan.util.Array;
import com.quavivan.util.ArrayGrid;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CellValue;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Element2;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.IndexObj;
import com.quavivan.util.IndexOwner;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.ThreadPool;
import com.quavivan.util.WeightTableBase;
import com.quavivan.util.WeightedString;

/**
 * Implements FormulaEngine for the book layer and Runnable for its own background task.
 */
public class CalcEngine extends Base implements FormulaEngine, Runnable
{
    /**
     * Shared by every engine. The static block sets it to error code 3, and the search form of
     * evaluate hands it to the handler whenever evaluation throws.
     */
    private static CellValue errorValue;
    /**
     * Supplies the lock that the entry points hold, the thread pool for the background run, and
     * pooled string parsers.
     */
    public Group group;
    /**
     * Only ever set, by copy, when the CopyInfo marks an undo save.
     */
    boolean undoSave;
    /**
     * Set by scheduleGC and cleared only at the end of a full collectGarbage, so an interrupted
     * collection stays pending and is tried again.
     */
    boolean gcPending;
    /**
     * Set by invalidateSupBooks, and by findSheetRef or findAddinRef when they add a SheetRef or a
     * new dependent. fixupSupBooks clears it after rebuilding the related-book sets.
     */
    boolean supBooksDirty;
    /**
     * These three flags mark the shared name keys as needing a fresh resolve against their
     * sources. Each check method clears its flag only after resolving, and leaves it set while
     * inDataExtensionFixup.
     */
    boolean sharedFieldsDirty;
    boolean sharedGroupingsDirty;
    boolean sharedVirtualNamesDirty;
    /**
     * True between beginDataExtensionFixup and endDataExtensionFixup. While it is set, the check
     * methods keep their dirty flags and put off the resolves until the first check after the
     * fixup ends.
     */
    boolean inDataExtensionFixup;
    /**
     * Made on first use. Its accept does nothing, so a resolve begun with a null sink still marks
     * the engine as resolving.
     */
    private static DataExtensionContext defaultSink;
    /**
     * Non-null exactly between beginResolveDataExtensions and endResolveDataExtensions. During
     * that time checkRecalc, checkInvokeLater and checkGC do nothing, and collectGarbage only
     * reschedules itself.
     */
    DataExtensionContext dataExtensionSink;
    /**
     * Set by both begin methods and cleared by both end methods. Only groupingSource and
     * virtualNameSource are handed to borrowed parsers here.
     */
    FieldSource fieldSource;
    FieldSource groupingSource;
    FieldSource virtualNameSource;
    /**
     * Reused by fixupRegion to pass each region rectangle through relocateRef as if it were a
     * reference. It is built once, in the constructor.
     */
    RectBounds scratchRect;
    /**
     * True from scheduleTask until the finally block of run, so at most one run is queued at a
     * time.
     */
    private boolean taskQueued;
    /**
     * Set when a run is interrupted and cleared by scheduleTask. The retry code in run reads it
     * under this object's monitor to learn whether a new run has already been queued.
     */
    private boolean wakeRequested;
    /**
     * True while an interrupted run is waiting to retry, so further interrupts in that time do not
     * start a second retry.
     */
    private boolean retryPending;
    /**
     * Made on demand by getFixupWalker and dropped by collectGarbage. relocateRef reads the
     * walker's book and sheet when a reference carries no region ref.
     */
    FixupWalker fixupWalker;
    /**
     * The open books; run, fixupSupBooks and collectGarbage walk it by index.
     */
    Cache cache;
    boolean fixupDone;
    /**
     * Reference lists shared by every formula of the cache. bookRefs holds one SheetRef per
     * referenced book, together with the books that depend on it. supBookRefs holds RegionRefs,
     * each a SheetRef plus a first and last sheet.
     */
    IndexOwner bookRefs;
    IndexOwner supBookRefs;
    /**
     * Sources of field, grouping and virtual names, each kept interned. The check methods resolve
     * nameRefs against fieldSources, formulaRefs against groupingSources, and sharedRefs against
     * virtualNameSources.
     */
    IndexOwner fieldSources;
    IndexOwner nameRefs;
    IndexOwner formulaRefs;
    IndexOwner sharedRefs;
    IndexOwner groupingSources;
    IndexOwner virtualNameSources;
    /**
     * Grouping keys met while parsing. registerGroupKey adds each key once, and
     * getUsedVirtualReferences reports the ones marked used.
     */
    IndexOwner virtualRefs;
    IndexOwner consolidations;
    /**
     * Interns relocated and copied formulas. collectGarbage marks the whole store unused and then
     * purges it.
     */
    FormulaStore formulaStore;
    // The workers of the functions that run over all their arguments, shared by the evaluators
    final Sum sumFunc = new Sum();
    final Count countFunc = new Count();
    final CountA countaFunc = new CountA();
    final Average averageFunc = new Average();
    final Min minFunc = new Min();
    final Max maxFunc = new Max();
    final StDev stdevFunc = new StDev();
    final StDevP stdevpFunc = new StDevP();
    final Var varFunc = new Var();
    final VarP varpFunc = new VarP();
    final And andFunc = new And();
    final Or orFunc = new Or();
    final Product productFunc = new Product();
    final SumSquares sumsqFunc = new SumSquares();
    final NetPresentValue rateVar = new NetPresentValue();
    final RateSolver rateSolver = new RateSolver();
    final ReturnSolver solver = new ReturnSolver();
    NameTable nameTable;
    RefScopeTable localRefs;
    RefScopeTable externRefs;
    AreaTable areaTable;
    CellTable cellTable;
    RangeTable rangeTable;
    SharedTable sharedTable;
    ArrayTable arrayTable;
    FormulaTable formulaTable;
    ValueTable valueTable;
    LiteralTable literalTable;
    RelativeTable relColTable;
    RelativeTable relRowTable;
    RelativeTable absColTable;
    RelativeTable absRowTable;
    AuxTable tokenTable2;
    /**
     * Source block of a fixup: its book and its inclusive sheet, row and column bounds.
     * relocateAll copies them from its arguments, and relocateRef tests references against them.
     */
    BookImpl fixupBook;
    int fixupSheetMin;
    int fixupRowMin;
    int fixupColMin;
    int fixupSheetMax;
    int fixupRowMax;
    int fixupColMax;
    /**
     * Destination block, in the same form. rowDelta and colDelta are its first row and first
     * column minus those of the source.
     */
    BookImpl fixupBook2;
    int fixupSheet2Min;
    int fixupRow2Min;
    int fixupCol2Min;
    int fixupSheet2Max;
    int fixupRow2Max;
    int fixupCol2Max;
    /**
     * Decoded from the fixup flags by relocateAll: 0x80 gives allowShift, 0x1 allowResize and 0x4
     * sameBookFixup. It is an insert when bits 0x50 read 0x10, a delete when bits 0x60 read 0x20,
     * and a move when neither holds.
     */
    boolean allowShift;
    boolean allowResize;
    boolean sameBookFixup;
    boolean fixupFlagsDelete;
    boolean fixupFlagsInsert;
    boolean fixupFlagsMove;
    /**
     * While set, relocateFormula only re-resolves tokens that name this name and moves no
     * references. fixupRefsTo sets it and clears it again afterwards.
     */
    CellData targetName;
    /**
     * Anchor cell that relative offsets count from. relocateAll sets it for each formula cell and
     * zeroes it for the book-level pass.
     */
    int curRow;
    int curCol;
    /**
     * Example: a source block starting at row 5, moved so that it starts at row 8, gives rowDelta
     * 3.
     */
    int rowDelta;
    int colDelta;
    /**
     * While set, relocateRef marks relative row and column parts as not movable, so only absolute
     * parts follow the block.
     */
    boolean inBookPass;
    /**
     * True only during the walk over formula cells. The insert and delete edge cases of
     * relocateRef test it.
     */
    boolean firstPass;
    /**
     * True while currentFormula is still the caller's instance. detachFormulaRefs copies the
     * formula before the first change and clears this flag, so each relocateFormula call copies
     * its formula at most once.
     */
    boolean copyOnWrite;
    /**
     * True when the cell being fixed lies in the destination block. adjustRow and adjustCol then
     * subtract the delta, so relative offsets count from where the cell was.
     */
    boolean inTargetArea;
    /**
     * The token currently being fixed in currentFormula; detachFormulaRefs repoints it into the
     * copy. It is null while regions are fixed, so a region rectangle marked for removal only sets
     * removeRef.
     */
    RefToken currentRef;
    /**
     * Set by relocateRef when a reference is to be dropped: either it lies fully inside the
     * destination, or its move takes it off the sheet.
     */
    boolean removeRef;
    FormulaToken currentFormula;
    /**
     * Free lists chained through each object's nextFree. Borrowing pops the head or builds a new
     * object, and returning pushes it back. collectGarbage empties the parser, evaluator and
     * writer lists.
     */
    private FormulaParser parserPool;
    CalcContext evaluatorPool;
    FormulaWriter writerPool;
    /**
     * Fifty-one buffers shared by every writer built while they exist. They are made by the first
     * borrowWriter.
     */
    TextBuffer[] textBuffers;
    protected ParseOutput formulaBuilderPool;

    /**
     * Only scratchRect is built here. The tables and lists wait for init, which must run before
     * any other method.
     */
    public CalcEngine() {
        undoSave = false;
        inDataExtensionFixup = false;
        dataExtensionSink = null;
        fieldSource = null;
        groupingSource = null;
        virtualNameSource = null;
        scratchRect = new RectBounds(0, 0, 0, 0, false, false, false, false, (short)37, 0);
    }

    /**
     * Each list is told the class of its elements. init calls this, and calling it again replaces
     * all ten lists with empty ones.
     */
    public void createLists() {
        bookRefs = new IndexOwner(SheetRef.class);
        supBookRefs = new IndexOwner(RegionRef.class);
        fieldSources = new IndexOwner(FieldSource.class);
        nameRefs = new IndexOwner(NameKey.class);
        formulaRefs = new IndexOwner(NameKey.class);
        sharedRefs = new IndexOwner(NameKey.class);
        groupingSources = new IndexOwner(FieldSource.class);
        virtualNameSources = new IndexOwner(FieldSource.class);
        virtualRefs = new IndexOwner(SharedGroupKey.class);
        consolidations = new IndexOwner(ConsolidationOp.class);
    }

    /**
     * Must come before any other call, since every entry point reads the group, the cache and the
     * lists set up here.
     */
    public void init(final Cache cache, final Group group) {
        this.cache = cache;
        this.group = group;
        // scheduleTask queues the background runs (recalc, reference refresh, gc) on this pool.
        group.useThreadPool();
        nameTable = new NameTable();
        localRefs = new RefScopeTable(true);
        externRefs = new RefScopeTable(false);
        areaTable = new AreaTable();
        cellTable = new CellTable();
        rangeTable = new RangeTable();
        sharedTable = new SharedTable();
        arrayTable = new ArrayTable();
        formulaTable = new FormulaTable();
        valueTable = new ValueTable();
        literalTable = new LiteralTable();
        relColTable = new RelativeTable(true, false);
        relRowTable = new RelativeTable(false, false);
        absColTable = new RelativeTable(true, true);
        absRowTable = new RelativeTable(false, true);
        tokenTable2 = new AuxTable();
        createLists();
        formulaStore = new FormulaStore();
    }

    static final boolean alwaysTrue() {
        return true;
    }

    /**
     * Refreshes the tables, then recalculates at most one book of this book's related set. It does
     * so only when the set needs it and no data-extension resolve is running. With autoOnly false,
     * the scan stops at the last book. Example: for books [A, B, C] with autoOnly true, where C is
     * manual and not pending and B is automatic, B is recalculated with recalcAll equal to B's
     * recalcPending. If no book qualifies, nothing is recalculated.
     */
    public void checkRecalc(final BookImpl bookImpl, final boolean interruptible, final boolean autoOnly) throws InterruptedException {
        this.checkEverything();
        final BookUsage relatedBooks = bookImpl.relatedBooks;
        if (relatedBooks.needsRecalc && this.dataExtensionSink == null) {
            final BookImpl[] books = relatedBooks.books;
            int index = books.length;
            BookImpl book;
            // picks the last related book that needs or allows a recalc
            do {
                // The scan ran past the first book without a match.
                if (--index < 0) {
                    return;
                }
                book = books[index];
            } while (!book.recalcPending && autoOnly && !book.isAutoRecalc());
            this.recalc(book, interruptible, book.recalcPending);
        }
    }

    /**
     * Book links are rebuilt only after something marked them dirty.
     */
    public void checkSupBooks() {
        if (this.supBooksDirty) {
            this.fixupSupBooks();
        }
    }

    /**
     * The flag stays set while inDataExtensionFixup, so the resolve happens at the first check
     * after endDataExtensionFixup.
     */
    public void checkSharedFields() {
        if (this.sharedFieldsDirty && !this.inDataExtensionFixup) {
            this.resolveAll(this.nameRefs, this.fieldSources);
            this.sharedFieldsDirty = false;
        }
    }

    public void checkSharedGroupings() {
        if (this.sharedGroupingsDirty && !this.inDataExtensionFixup) {
            this.resolveAll(this.formulaRefs, this.groupingSources);
            this.sharedGroupingsDirty = false;
        }
    }

    public void checkSharedVirtualNames() {
        if (this.sharedVirtualNamesDirty && !this.inDataExtensionFixup) {
            this.resolveAll(this.sharedRefs, this.virtualNameSources);
            this.sharedVirtualNamesDirty = false;
        }
    }

    /**
     * Each step does nothing unless its flag is set, so entry points can call this on every use.
     * Book links are refreshed before the shared names.
     */
    public void checkEverything() {
        this.checkSupBooks();
        this.checkSharedFields();
        this.checkSharedGroupings();
        this.checkSharedVirtualNames();
    }

    /**
     * Queues the background run instead of recalculating on the caller's thread.
     */
    public void checkInvokeLater(final BookImpl bookImpl) {
        if (bookImpl.relatedBooks.needsRecalc && this.dataExtensionSink == null) {
            this.scheduleTask();
        }
    }

    /**
     * Evaluates by value, with byReference false.
     */
    public RangeSelection evaluate(final CellPoint2 formula, final SheetImpl sheetImpl, final int row, final int col, final boolean arrayFormula) {
        return this.evaluate(formula, sheetImpl, row, col, arrayFormula, false);
    }

    /**
     * The lock covers both the refresh and the evaluation, so a background run cannot change the
     * tables between them.
     */
    public RangeSelection evaluate(final CellPoint2 formula, final SheetImpl sheetImpl, final int row, final int col, final boolean arrayFormula, final boolean byReference) {
        this.group.getLock();
        try {
            this.checkEverything();
            return ((BookRecalc)sheetImpl.book.relatedBooks).evaluate(formula, sheetImpl, row, col, arrayFormula, byReference);
        }
        finally {
            this.group.releaseLock();
        }
    }

    /**
     * Parses the text with flag 0x100000 at the given cell, then evaluates it by reference. Null
     * or empty text makes parse return null, and this method then throws eBadFormula.
     */
    public RangeSelection evaluate(final String text, final SheetImpl sheetImpl, final int row, final int col, final boolean arrayFormula, final BasicLocaleInfo basicLocaleInfo) throws InvalidArgumentException {
        final CellPoint2 parsed = this.parse(text, (BookImpl)sheetImpl.getBook(), sheetImpl, row, col, 1048576, null, basicLocaleInfo);
        if (parsed == null) {
            throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
        }
        // Evaluated by reference, so that a reference (parseReference) keeps its sheet and block.
        return this.evaluate(parsed, sheetImpl, row, col, arrayFormula, true);
    }

    /**
     * Evaluates a formula for a search, anchored at row 0, column 0 of the sheet, and reports the
     * result to the handler instead of returning it; the method always returns null. Any exception
     * during evaluation sends errorValue to the handler instead.
     */
    public RangeSelection evaluate(final CellPoint2 formula, final SheetImpl sheetImpl, final SearchHandler searchHandler) {
        final CalcContext context = this.borrowEvaluator((BookRecalc)sheetImpl.book.relatedBooks);
        context.result = context.defaultResult;
        try {
            context.searchHandler = searchHandler;
            context.row = 0;
            context.col = 0;
            context.sheet = sheetImpl;
            context.book = sheetImpl.book;
            // The loop has no step of its own: it ends only when a token's evaluate leaves
            // currentToken null.
            for (context.currentToken = ((FormulaToken)formula).firstToken; context.currentToken != null; context.currentToken.evaluate(context)) {}
            // The formula's value is the one left on top of the operand stack.
            context.result = context.current;
            context.result.checkNumber();
            searchHandler.setResult(context.result);
            // Reset before the evaluator goes back to the pool.
            context.result = context.defaultResult;
            return null;
        }
        catch (Exception ex) {
            searchHandler.setResult(CalcEngine.errorValue);
            return null;
        }
        finally {
            // Cleared so that the pooled evaluator keeps no handler.
            context.searchHandler = null;
            if (context != null) {
                this.returnEvaluator(context);
            }
        }
    }

    /**
     * Holds the group lock for the whole relocation, since relocateAll keeps its state in fields
     * of the engine.
     */
    public void fixup(final BookImpl fixupBook, final int fixupSheetMin, final int fixupRowMin, final int fixupColMin, final int fixupSheetMax, final int fixupRowMax, final int fixupColMax, final BookImpl fixupBook2, final int fixupSheet2Min, final int fixupRow2Min, final int fixupCol2Min, final int fixupSheet2Max, final int fixupRow2Max, final int fixupCol2Max, final int flags) {
        this.group.getLock();
        try {
            this.relocateAll(fixupBook, fixupSheetMin, fixupRowMin, fixupColMin, fixupSheetMax, fixupRowMax, fixupColMax, fixupBook2, fixupSheet2Min, fixupRow2Min, fixupCol2Min, fixupSheet2Max, fixupRow2Max, fixupCol2Max, flags);
        }
        finally {
            this.group.releaseLock();
        }
    }

    /**
     * Relocates every formula of the cache for a move, insert or delete of a block, in three
     * passes. First come all formula cells, through the walker. Then, for each open book, its
     * defined names, book formulas, conditional formats, regions and shape anchors. Last come all
     * consolidations. A formula is copied only when one of its references changes, and the copy is
     * interned. Example flags: 0x20 gives a delete, 0x10 an insert, and 0 a move with no shift or
     * resize allowed.
     */
    private void relocateAll(final BookImpl fixupBook, final int fixupSheetMin, final int fixupRowMin, final int fixupColMin, final int fixupSheetMax, final int fixupRowMax, final int fixupColMax, final BookImpl fixupBook2, final int fixupSheet2Min, final int fixupRow2Min, final int fixupCol2Min, final int fixupSheet2Max, final int fixupRow2Max, final int fixupCol2Max, final int flags) {
        this.fixupBook = fixupBook;
        this.fixupSheetMin = fixupSheetMin;
        this.fixupRowMin = fixupRowMin;
        this.fixupColMin = fixupColMin;
        this.fixupSheetMax = fixupSheetMax;
        this.fixupRowMax = fixupRowMax;
        this.fixupColMax = fixupColMax;
        this.fixupBook2 = fixupBook2;
        this.fixupSheet2Min = fixupSheet2Min;
        this.fixupRow2Min = fixupRow2Min;
        this.fixupCol2Min = fixupCol2Min;
        this.fixupSheet2Max = fixupSheet2Max;
        this.fixupRow2Max = fixupRow2Max;
        this.fixupCol2Max = fixupCol2Max;
        this.allowShift = ((flags & 0x80) != 0x0);
        this.allowResize = ((flags & 0x1) != 0x0);
        this.sameBookFixup = ((flags & 0x4) != 0x0);
        this.fixupFlagsInsert = ((flags & 0x50) == 0x10);
        this.fixupFlagsDelete = ((flags & 0x60) == 0x20);
        this.fixupFlagsMove = !(this.fixupFlagsInsert | this.fixupFlagsDelete);
        // Example: rows 5..9 moved so that they start at row 8 give rowDelta 3.
        this.rowDelta = fixupRow2Min - fixupRowMin;
        this.colDelta = fixupCol2Min - fixupColMin;
        final FixupWalker walker = this.getFixupWalker();
        this.inBookPass = false;
        this.firstPass = true;
        // The walker visits formula cells. A continue inside this do/while goes straight to
        // walker.next().
        if (walker.first()) {
            do {
                final FormulaCell formulaCell = (FormulaCell)walker.getCell();
                // The cell is told its own position, and the same values become the anchor for
                // relative offsets.
                formulaCell.setPosition(this.curRow = walker.getRow(), this.curCol = walker.getCol());
                // an array formula's relative references count from the block's first cell (unparse)
                final com.f1j.spreadsheet.RangeRef block = walker.getSheet().getArrayFormulaRange(this.curRow, this.curCol);
                if (block != null) {
                    this.curRow = block.getRow1();
                    this.curCol = block.getCol1();
                }
                final FormulaToken formula = formulaCell.formula;
                final boolean shared = formula.isShared();
                if (shared) {
                    // a shared formula is relocated once, from its top-left cell
                    final int row = walker.getRow();
                    final int col = walker.getCol();
                    if (row > 0) {
                        final CellRecord above = walker.getSheet().getCell(row - 1, col);
                        if (above != null && above.getFormula() == formula) {
                            continue;
                        }
                    }
                    if (col > 0) {
                        final CellRecord left = walker.getSheet().getCell(row, col - 1);
                        if (left != null && left.getFormula() == formula) {
                            continue;
                        }
                    }
                }
                // The cell counts as in the destination only if its book and sheet are the
                // destination's and its anchor lies in the destination rectangle.
                this.inTargetArea = (walker.getBook() == this.fixupBook2 && walker.getSheetIndex() >= this.fixupSheet2Min && walker.getSheetIndex() <= this.fixupSheet2Max && this.containsCell(this.curRow, this.curCol));
                // Returns the same instance when no reference changed, and otherwise an interned
                // copy that holds the changes.
                final FormulaToken relocated = this.relocateFormula(((CellRecord)formulaCell).sheet, formula);
                if (relocated != formula) {
                    // Cells given a new formula are stamped with the related set's current
                    // generation.
                    final int generation = walker.getBook().relatedBooks.getGeneration();
                    if (shared) {
                        // The first token of a shared formula is its block header. Its fields
                        // bound the cells that all receive the relocated instance.
                        final RelativeRef range = (RelativeRef)relocated.firstToken;
                        for (int row = range.col; row <= range.row; ++row) {
                            for (int col = range.colOffset; col <= range.rowOffset; ++col) {
                                final FormulaCell sharedCell = (FormulaCell)walker.getSheet().getCell(row, col);
                                sharedCell.formula = relocated;
                                sharedCell.setGeneration(generation);
                            }
                        }
                        continue;
                    }
                    formulaCell.formula = relocated;
                    formulaCell.setGeneration(generation);
                }
            } while (walker.next());
        }
        // For the book-level pass the anchor drops to 0,0. With firstPass off, the cell-specific
        // insert and delete exceptions in relocateRef no longer apply.
        this.curCol = 0;
        this.curRow = 0;
        this.inTargetArea = false;
        this.firstPass = false;
        final Cache cache = this.cache;
        for (int bookIndex = 0; bookIndex < cache.getSize(); ++bookIndex) {
            final BookImpl book = cache.getBook(bookIndex);
            if (!book.closed) {
                this.inBookPass = true;
                // Names are walked from last to first.
                int nameIndex = book.getDefinedNameCount();
                while (--nameIndex >= 0) {
                    final CellData name = book.getDefinedNameAt(nameIndex);
                    final FormulaToken formula = (FormulaToken)name.getDefinition();
                    if (formula != null) {
                        // A name's references without a region ref take their sheet from the
                        // walker, so the walker is pointed at the name's sheet. clearSheet below
                        // undoes this for book formulas.
                        this.fixupWalker.setSheet(name.sheet);
                        final FormulaToken relocated = this.relocateFormula(null, formula);
                        if (relocated != formula) {
                            name.expr = relocated;
                        }
                    }
                }
                this.fixupWalker.clearSheet();
                int formulaIndex = book.getFormulaCount();
                while (--formulaIndex >= 0) {
                    final CellFormula cellFormula = book.getFormula(formulaIndex);
                    final FormulaToken formula = (FormulaToken)cellFormula.formula;
                    if (formula != null) {
                        final FormulaToken relocated = this.relocateFormula(null, formula);
                        if (relocated != formula) {
                            cellFormula.formula = relocated;
                        }
                    }
                }
                this.currentRef = null;
                int sheetIndex = book.getSheetCount();
                while (--sheetIndex >= 0) {
                    final SheetImpl sheetImpl = book.sheets[sheetIndex];
                    int listIndex = sheetImpl.getConditionalFormatListCount();
                    while (--listIndex >= 0) {
                        final FormatState formats = sheetImpl.getConditionalFormatList(listIndex);
                        int formatIndex = formats.getFormatCount();
                        while (--formatIndex >= 0) {
                            final ConditionalFormat format = formats.getFormat(formatIndex);
                            final FormulaToken formula1 = (FormulaToken)format.m_formula1.formula;
                            if (formula1 != null) {
                                final FormulaToken relocated = this.relocateFormula(sheetImpl, formula1);
                                if (relocated != formula1) {
                                    format.m_formula1.formula = relocated;
                                }
                            }
                            final FormulaToken formula2 = (FormulaToken)format.m_formula2.formula;
                            if (formula2 != null) {
                                final FormulaToken relocated = this.relocateFormula(sheetImpl, formula2);
                                if (relocated != formula2) {
                                    format.m_formula2.formula = relocated;
                                }
                            }
                        }
                    }
                    // Bit 0x8 of the flags leaves regions untouched.
                    if ((flags & 0x8) == 0x0) {
                        int rgnIndex = sheetImpl.getRgnCount();
                        while (--rgnIndex >= 0) {
                            this.fixupRegion(book, sheetIndex, sheetImpl.getRgn(rgnIndex));
                        }
                    }
                    this.inBookPass = false;
                    for (int shapeIndex = 0; shapeIndex < sheetImpl.getShapes().getCount(); ++shapeIndex) {
                        final ShapeProperties shapeProperties = (ShapeProperties)sheetImpl.getShapes().get(shapeIndex);
                        if (shapeProperties != null) {
                            // Each anchor entry may hold a formula. A changed formula is set back
                            // through its entry.
                            final DrawingAnchor2 anchor = (DrawingAnchor2)shapeProperties.anchor;
                            int entryIndex = anchor.getFormulaCount();
                            while (--entryIndex >= 0) {
                                final FormulaToken formula = (FormulaToken)anchor.getFormula(entryIndex);
                                final FormulaToken relocated = this.relocateFormula(sheetImpl, formula);
                                if (relocated != formula) {
                                    anchor.getEntry(entryIndex).setFormula(relocated);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Consolidations get the original bounds and flags and relocate their own references.
        this.currentFormula = null;
        int index = this.consolidations.getSize();
        while (--index >= 0) {
            final ConsolidationOp consolidationOp = (ConsolidationOp)this.consolidations.get(index);
            consolidationOp.fixup(this, fixupBook, fixupSheetMin, fixupRowMin, fixupColMin, fixupSheetMax, fixupRowMax, fixupColMax, fixupBook2, fixupSheet2Min, fixupRow2Min, fixupCol2Min, fixupSheet2Max, fixupRow2Max, fixupCol2Max, flags);
        }
    }

    /**
     * Moves each rectangle of a region as if it were a reference, and returns whether any
     * rectangle changed. The rectangles are copied out first because the region is edited during
     * the loop. A changed rectangle is subtracted, and unless removeRef was set it is added again
     * with its new bounds. Example: a rectangle with top 2 and exclusive bottom 5 is passed as
     * rows 2..4. Fully inside a block moved down by 3, it becomes rows 5..7 and is added back with
     * top 5 and bottom 8. The walker's book and sheet are restored at the end.
     */
    private boolean fixupRegion(final BookImpl book, final int sheetIndex, final Rgn rgn) {
        boolean changed = false;
        final BookImpl savedBook = this.fixupWalker.getBook();
        final SheetImpl savedSheet = this.fixupWalker.getSheet();
        this.fixupWalker.setBook(book);
        final int count = rgn.getNrRects();
        final Rect[] rects = new Rect[count];
        for (int i = 0; i < count; ++i) {
            rects[i] = rgn.getRect(i);
        }
        // New bounds are added back only after every rectangle was relocated, so none moves twice.
        final int[] added = new int[count * 4];
        int addedCount = 0;
        for (int i = 0; i < count; ++i) {
            final Rect rect = rects[i];
            // A negative sheet index leaves the walker without a sheet.
            this.fixupWalker.setSheet((sheetIndex < 0) ? null : book.sheets[sheetIndex]);
            // Off, so that relocateRef writes straight into scratchRect instead of detaching a
            // formula.
            this.copyOnWrite = false;
            this.scratchRect.firstRow = rect.top;
            this.scratchRect.firstCol = (short)rect.left;
            // Rect bounds are exclusive at the bottom and right, while the reference form is
            // inclusive. Hence the minus one here and the plus one when adding back.
            this.scratchRect.lastRow = rect.bottom - 1;
            this.scratchRect.lastCol = (short)(rect.right - 1);
            this.relocateRef(this.scratchRect);
            if (this.removeRef || rect.top != this.scratchRect.firstRow || rect.left != this.scratchRect.firstCol || rect.bottom - 1 != this.scratchRect.lastRow || rect.right - 1 != this.scratchRect.lastCol) {
                rgn.subtract(rect);
                if (!this.removeRef) {
                    added[addedCount++] = this.scratchRect.firstCol;
                    added[addedCount++] = this.scratchRect.firstRow;
                    added[addedCount++] = this.scratchRect.lastCol + 1;
                    added[addedCount++] = this.scratchRect.lastRow + 1;
                }
                changed = true;
            }
        }
        for (int i = 0; i < addedCount; i += 4) {
            rgn.add(added[i], added[i + 1], added[i + 2], added[i + 3]);
        }
        this.fixupWalker.setBook(savedBook);
        this.fixupWalker.setSheet(savedSheet);
        return changed;
    }

    /**
     * Runs fixup with every bound and the flags set to zero while targetName is set, so
     * relocateFormula only re-resolves tokens naming it. The finally block clears targetName, so
     * later fixups move references again even if this one throws.
     */
    public void fixupRefsTo(final CellData targetName) {
        this.targetName = targetName;
        try {
            final BookImpl book = targetName.getBook();
            this.fixup(book, 0, 0, 0, 0, 0, 0, book, 0, 0, 0, 0, 0, 0, 0);
        }
        finally {
            this.targetName = null;
        }
    }

    /**
     * Sheets inserted (change > 0) or removed (change < 0) in the given book: regions past them
     * move by change, a region across an insertion grows. Bounds are inclusive.
     */
    public void fixupSheets(final BookImpl bookImpl, final int firstSheet, final int lastSheet, final int change) {
        // Example: inserting 2 sheets at index 3 grows region 1..4 to 1..6 and moves region 3..3
        // to 5..5. Region 0..2 is unchanged.
        int index = this.supBookRefs.getSize();
        while (--index >= 0) {
            final RegionRef regionRef = this.regionRef(index);
            // Only regions of this book with a non-negative first sheet are adjusted.
            if (regionRef.sheetRef.book != bookImpl || regionRef.firstSheet < 0) {
                continue;
            }
            int first = regionRef.firstSheet;
            int last = regionRef.lastSheet;
            if (change > 0) {
                first += first >= firstSheet ? change : 0;
                last += last >= firstSheet ? change : 0;
                regionRef.firstSheet = (short)first;
                regionRef.lastSheet = (short)last;
                continue;
            }
            // Regions before the removed range keep their bounds; regions past it move down, and
            // regions that span past both ends of it shrink.
            if (last < firstSheet) {
                continue;
            }
            if (first > lastSheet || (first < firstSheet && last > lastSheet)) {
                regionRef.firstSheet = (short)(first > lastSheet ? first + change : first);
                regionRef.lastSheet = (short)(last + change);
                continue;
            }
            // Example: removing sheets 2..3 (change -2) turns 5..6 into 3..4, 1..5 into 1..3, 1..2
            // into 1..1, 3..6 into 2..4, and 2..3 into -1..-1.
            if (first < firstSheet) {
                last = firstSheet - 1;
            }
            else if (last > lastSheet) {
                first = firstSheet;
                last += change;
            }
            else {
                // The region lies wholly inside the removed sheets, so both of its bounds become
                // -1.
                first = (last = -1);
            }
            regionRef.firstSheet = (short)first;
            regionRef.lastSheet = (short)last;
        }
        // Region spans changed, so the book links are marked dirty and the background run is
        // queued.
        this.invalidateSupBooks();
    }

    /**
     * Wraps a token formula in a new formula cell of the sheet.
     */
    public CellRecord getFormulaCell(final SheetImpl sheetImpl, final CellFormatState cellFormatState, final int row, final int col, final CellPoint2 formula) {
        final FormulaCell formulaCell = new FormulaCell(sheetImpl, cellFormatState, row, col);
        formulaCell.formula = (FormulaToken)formula;
        return formulaCell;
    }

    /**
     * Searches the group's function table at tableIndex in order. The first function with this
     * opcode gives the name at the same index. Returns null when the table is missing or no
     * function matches.
     */
    public String getFunctionName(final int tableIndex, final short functionId) {
        final FunctionIndex table = FunctionIndex.get(this.group, tableIndex);
        if (table != null) {
            final FormulaFunction[] functions = table.functions;
            final WeightedString[] names = table.names;
            for (int i = 0; i < functions.length; ++i) {
                if (functions[i] != null && functions[i].opcode == functionId) {
                    return names[i].toString();
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Reading and writing share one class, bound to the engine, the book and the file version.
     */
    public CalcReader getReader(final BookImpl bookImpl, final short version) {
        return new BookFormulaIo(this, bookImpl, version);
    }

    /**
     * Gives the book a related set built on that book alone; fixupSupBooks may later replace it
     * and merge dependents into it.
     */
    public BookUsage getRelatedBooks(final BookImpl bookImpl) {
        return new BookRecalc(bookImpl);
    }

    public RangeSelection getValue() {
        return new Operand();
    }

    public CalcWriter getWriter(final BookImpl bookImpl, final short version) {
        return new BookFormulaIo(this, bookImpl, version);
    }

    /**
     * Zeroes the stored order of the book's related set, then invalidates the set as
     * invalidateRecalc does.
     */
    public void invalidateOrder(final BookImpl bookImpl) {
        ((BookRecalc)bookImpl.relatedBooks).order = 0;
        this.invalidateRecalc(bookImpl);
    }

    public void invalidateRecalc(final BookImpl bookImpl) {
        bookImpl.relatedBooks.invalidate();
        this.scheduleTask();
    }

    /**
     * Marks the book links for a rebuild by fixupSupBooks at the next check.
     */
    public void invalidateSupBooks() {
        this.supBooksDirty = true;
        this.scheduleTask();
    }

    public void invalidateSharedFields() {
        this.sharedFieldsDirty = true;
        this.scheduleTask();
    }

    public void invalidateSharedGroupings() {
        this.sharedGroupingsDirty = true;
        this.scheduleTask();
    }

    /**
     * Only sets the flag. Unlike the two methods above it queues no background run, so the resolve
     * waits for the next checkEverything.
     */
    public void invalidateSharedVirtualNames() {
        this.sharedVirtualNamesDirty = true;
    }

    public void invalidateAllDataExtensions() {
        this.invalidateSharedFields();
        this.invalidateSharedGroupings();
        this.invalidateSharedVirtualNames();
    }

    /**
     * Clears the used marks of the store and the reference lists, so a following pass can mark
     * what formulas still use. Unlike collectGarbage, it compacts nothing and leaves the
     * consolidations' marks as they are.
     */
    public void setEverythingToUnused() {
        this.formulaStore.markAllUnused();
        this.bookRefs.markUnused(0);
        this.supBookRefs.markUnused(0);
        this.nameRefs.markUnused(0);
        this.formulaRefs.markUnused(0);
        this.sharedRefs.markUnused(0);
        this.virtualRefs.markUnused(0);
    }

    /**
     * Works in two passes: the first counts keys marked used, the second copies them in list
     * order. Example: marks of used, unused, used give an array holding the keys at 0 and 2.
     */
    public VirtualReference[] getUsedVirtualReferences() {
        int count = 0;
        for (int i = 0; i < this.virtualRefs.getSize(); ++i) {
            if (((IndexObj)this.virtualRefs.get(i)).isNewIndexUsed()) {
                ++count;
            }
        }
        final VirtualReference[] array = new VirtualReference[count];
        int index = 0;
        int filled = 0;
        while (filled < count) {
            final SharedGroupKey sharedGroupKey = (SharedGroupKey)this.virtualRefs.get(index);
            if (sharedGroupKey.isNewIndexUsed()) {
                array[filled++] = sharedGroupKey;
            }
            ++index;
        }
        return array;
    }

    /**
     * A second call before the collection runs queues nothing more.
     */
    public void scheduleGC() {
        if (!this.gcPending) {
            this.gcPending = true;
            this.scheduleTask();
        }
    }

    /**
     * Queues run on the group's thread pool unless a run is already queued. With no pool, nothing
     * is queued and the result is false. wakeRequested is cleared under this object's monitor,
     * which tells a run waiting to retry that a fresh run is already on its way.
     */
    private boolean scheduleTask() {
        if (!this.taskQueued) {
            final ThreadPool threadPool = this.group.getThreadPool();
            if (threadPool != null) {
                this.taskQueued = true;
                synchronized (this) {
                    this.wakeRequested = false;
                }
                threadPool.invokeLater(this);
            }
        }
        return this.taskQueued;
    }

    /**
     * Collects only when a collection is pending and no data-extension resolve is running. noBooks
     * is true when the cache is empty.
     */
    public void checkGC(final boolean interruptible) throws InterruptedException {
        if (this.gcPending && this.dataExtensionSink == null) {
            this.checkEverything();
            this.collectGarbage(interruptible, this.cache.getSize() == 0);
        }
    }

    /**
     * The background task. Under the group lock it refreshes the tables, runs checkRecalc with
     * autoOnly true for each open book, and then collects garbage if a collection is pending, all
     * interruptibly. After an interrupt, only the first in a row of interrupts arranges a retry.
     * Once the lock is released, the retry waits: a yield if recalculation was cut short, one
     * second if the collection was. It then queues a new run unless scheduleTask has done so in
     * the meantime.
     */
    public void run() {
        boolean completed = false;
        boolean retry = false;
        this.group.getLock();
        try {
            this.checkEverything();
            int n = 0;
            while (n < this.cache.getSize()) {
                final BookImpl book = this.cache.getBook(n);
                if (!book.closed) {
                    this.checkRecalc(book, true, true);
                }
                ++n;
            }
            completed = true;
            this.checkGC(true);
        }
        catch (InterruptedException ex) {
            synchronized (this) {
                // retry is true only if no retry was already pending.
                retry = !this.retryPending;
                this.wakeRequested = true;
                this.retryPending = true;
            }
        }
        finally {
            // Cleared before the lock is released, so a later scheduleTask can queue again.
            this.taskQueued = false;
            this.group.releaseLock();
        }
        if (retry) {
            if (!completed) {
                Thread.yield();
            }
            else {
                try {
                    // Recalculation finished, so the collection was the part cut short.
                    Thread.sleep(1000L);
                }
                catch (Throwable t) {}
            }
            synchronized (this) {
                // scheduleTask cleared the flag, which means a run is already queued.
                if (!this.wakeRequested) {
                    this.retryPending = false;
                    return;
                }
            }
            this.group.getLock();
            try {
                // Checked again after the group lock is taken, just before queuing.
                synchronized (this) {
                    this.retryPending = false;
                    if (!this.wakeRequested) {
                        return;
                    }
                }
                this.scheduleTask();
            }
            finally {
                this.group.releaseLock();
            }
        }
    }

    /**
     * Builds an array-constant formula from the grid. The builder goes back to its pool even if
     * adding the array fails.
     */
    public CellPoint2 arrayToFormula(final ArrayGrid grid) throws F1Exception {
        final ParseOutput builder = this.borrowFormulaBuilder();
        try {
            builder.beginArray(false);
            builder.addArray(grid, true, (short)64, 0);
            return builder.toFormula();
        }
        finally {
            this.returnFormulaBuilder(builder);
        }
    }

    /**
     * Builds a formula holding the number as its single constant.
     */
    public CellPoint2 numberToFormula(final double number) {
        final CellValue value = new CellValue();
        value.setNumber(number);
        final ParseOutput builder = this.borrowFormulaBuilder();
        try {
            builder.begin(false, false);
            builder.addValue(value, 0);
            return builder.toFormula();
        }
        finally {
            this.returnFormulaBuilder(builder);
        }
    }

    /**
     * Same as numberToFormula, for any cell value.
     */
    public CellPoint2 valueToFormula(final CellValue cellValue) {
        final ParseOutput builder = this.borrowFormulaBuilder();
        try {
            builder.begin(false, false);
            builder.addValue(cellValue, 0);
            return builder.toFormula();
        }
        finally {
            this.returnFormulaBuilder(builder);
        }
    }

    /**
     * Builds a formula naming each area of the selection, all through the region ref of the
     * selection's first sheet as seen from bookImpl. From the second area on, operator 16 follows
     * each area, so areas A, B and C give A B op C op.
     */
    public CellPoint2 rangeToFormula(final BookImpl bookImpl, final MultiSelection multiSelection) {
        final ParseOutput builder = this.borrowFormulaBuilder();
        try {
            final SheetImpl sheetImpl = multiSelection.sheetAt(0);
            final RegionRef regionRef = this.findRegionRef(sheetImpl.book, sheetImpl.getSheetNumber(), sheetImpl.getSheetNumber(), bookImpl);
            builder.begin(false, false);
            for (int i = 0; i < multiSelection.areaCount(); ++i) {
                final AreaRef range = multiSelection.areaAt(i);
                // A one-cell area is written as a cell reference, a larger one as an area.
                if (range.isSingleCell()) {
                    builder.addExternalRef(regionRef, range.getRow1(), range.getCol1(), false, false, (short)58, 0);
                }
                else {
                    builder.addExternalArea(regionRef, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), false, false, false, false, (short)59, 0);
                }
                if (i > 0) {
                    builder.addToken(Operator.find((short)16), 0);
                }
            }
            return builder.toFormula();
        }
        finally {
            this.returnFormulaBuilder(builder);
        }
    }

    /**
     * Local form without a region ref: a one-cell range becomes a cell reference and any other
     * range an area.
     */
    public CellPoint2 areaToFormula(final CellRange cellRange) {
        final ParseOutput builder = this.borrowFormulaBuilder();
        try {
            builder.begin(false, false);
            if (cellRange.isSingleCell()) {
                builder.addRef(cellRange.getRow1(), cellRange.getCol1(), false, false, (short)36, 0);
            }
            else {
                builder.addArea(cellRange.getRow1(), cellRange.getCol1(), cellRange.getRow2(), cellRange.getCol2(), false, false, false, false, (short)37, 0);
            }
            return builder.toFormula();
        }
        finally {
            this.returnFormulaBuilder(builder);
        }
    }

    /**
     * Same as areaToFormula, but through a region ref for the sheet. The ref is found or added,
     * with bookImpl registered as its dependent.
     */
    public CellPoint2 areaToFormula(final SheetImpl sheetImpl, final BookImpl bookImpl, final CellRange cellRange) {
        final ParseOutput builder = this.borrowFormulaBuilder();
        try {
            final RegionRef regionRef = this.findRegionRef(sheetImpl.book, sheetImpl.getSheetNumber(), sheetImpl.getSheetNumber(), bookImpl);
            builder.begin(false, false);
            if (cellRange.isSingleCell()) {
                builder.addExternalRef(regionRef, cellRange.getRow1(), cellRange.getCol1(), false, false, (short)58, 0);
            }
            else {
                builder.addExternalArea(regionRef, cellRange.getRow1(), cellRange.getCol1(), cellRange.getRow2(), cellRange.getCol2(), false, false, false, false, (short)59, 0);
            }
            return builder.toFormula();
        }
        finally {
            this.returnFormulaBuilder(builder);
        }
    }

    /**
     * The formula is a single token naming the given defined name.
     */
    public CellPoint2 nameToFormula(final CellData name) {
        final ParseOutput builder = this.borrowFormulaBuilder();
        try {
            builder.begin(false, false);
            builder.addToken(new CellRef2(name, (short)67, 0), 1);
            return builder.toFormula();
        }
        finally {
            this.returnFormulaBuilder(builder);
        }
    }

    /**
     * Names a defined name through a region ref of the name's book. When the name's book differs
     * from the referring book, an external name entry of the SheetRef is also passed to the token.
     */
    public CellPoint2 nameToFormula(final BookImpl book, final BookImpl nameBook, final CellData cellData) {
        final SheetRef sheetRef = this.findRegionRef(nameBook, -2, -2, book).sheetRef;
        ExternalName externalName = null;
        if (book != nameBook) {
            externalName = sheetRef.getExternalName(nameBook.getGroup(), (String)null, -1);
        }
        final ParseOutput builder = this.borrowFormulaBuilder();
        try {
            builder.begin(false, false);
            builder.addToken(new ExternalCellRef(sheetRef, cellData, externalName, (short)89, 0), 1);
            return builder.toFormula();
        }
        finally {
            this.returnFormulaBuilder(builder);
        }
    }

    /**
     * Like rangeToFormula, but with local references and no region ref.
     */
    public CellPoint2 regionToFormula(final AreaList set) throws F1Exception {
        final ParseOutput builder = this.borrowFormulaBuilder();
        try {
            builder.begin(false, false);
            for (int i = 0; i < set.size(); ++i) {
                final AreaRef range = set.get(i);
                if (range.isSingleCell()) {
                    builder.addRef(range.getRow1(), range.getCol1(), false, false, (short)36, 0);
                }
                else {
                    builder.addArea(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), false, false, false, false, (short)37, 0);
                }
                if (i > 0) {
                    builder.addToken(Operator.find((short)16), 0);
                }
            }
            return builder.toFormula();
        }
        finally {
            this.returnFormulaBuilder(builder);
        }
    }

    /**
     * Like rangeToFormula, with the sheet given explicitly.
     */
    public CellPoint2 regionToFormula(final SheetImpl sheetImpl, final BookImpl bookImpl, final AreaList set) {
        final ParseOutput builder = this.borrowFormulaBuilder();
        try {
            final RegionRef regionRef = this.findRegionRef(sheetImpl.book, sheetImpl.getSheetNumber(), sheetImpl.getSheetNumber(), bookImpl);
            builder.begin(false, false);
            for (int i = 0; i < set.size(); ++i) {
                final AreaRef range = set.get(i);
                if (range.isSingleCell()) {
                    builder.addExternalRef(regionRef, range.getRow1(), range.getCol1(), false, false, (short)58, 0);
                }
                else {
                    builder.addExternalArea(regionRef, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), false, false, false, false, (short)59, 0);
                }
                if (i > 0) {
                    builder.addToken(Operator.find((short)16), 0);
                }
            }
            return builder.toFormula();
        }
        finally {
            this.returnFormulaBuilder(builder);
        }
    }

    /**
     * Null or empty text yields null without taking the lock. Otherwise the text is wrapped in a
     * pooled string parser, which is released even when parsing throws.
     */
    public CellPoint2 parse(final String text, final BookImpl bookImpl, final SheetImpl sheetImpl, final int row, final int col, final int flags, final short[] codes, final BasicLocaleInfo basicLocaleInfo) throws InvalidArgumentException {
        if (text == null || text.length() == 0) {
            return null;
        }
        final ParseCursor stringParser = this.group.getStringParser(text);
        try {
            return this.parse(stringParser, bookImpl, sheetImpl, row, col, flags, codes, basicLocaleInfo);
        }
        finally {
            this.group.release(stringParser);
        }
    }

    /**
     * Refreshes pending references first, so names and links in the text resolve against current
     * tables. Like the other entry points (recalc, evaluate, unparse, fixup), it holds the group
     * lock, so that a background run does not change the tables meanwhile.
     */
    public CellPoint2 parse(final ParseCursor parseCursor, final BookImpl bookImpl, final SheetImpl sheetImpl, final int row, final int col, final int flags, final short[] codes, final BasicLocaleInfo basicLocaleInfo) throws InvalidArgumentException {
        this.group.getLock();
        try {
            this.checkEverything();
            // The parser is bound to the book, sheet and cell, and goes back to its pool after
            // parsing, whether or not parsing succeeds.
            final FormulaParser parser = this.borrowParser(bookImpl, sheetImpl, row, col);
            try {
                return parser.parse(parseCursor, flags, codes, basicLocaleInfo);
            }
            finally {
                this.returnParser(parser);
            }
        }
        finally {
            this.group.releaseLock();
        }
    }

    /**
     * Same as the String form, reading from a text buffer and without the empty check.
     */
    public CellPoint2 parse(final TextBuffer textBuffer, final BookImpl book, final SheetImpl sheetImpl, final int row, final int col, final int flags, final short[] codes, final BasicLocaleInfo basicLocaleInfo) throws InvalidArgumentException {
        final ParseCursor stringParser = this.group.getStringParser(textBuffer);
        try {
            return this.parse(stringParser, book, sheetImpl, row, col, flags, codes, basicLocaleInfo);
        }
        finally {
            this.group.release(stringParser);
        }
    }

    /**
     * Parses for a search with flag 8192, refreshing only the book links. The parser is bound to
     * the book alone, with no sheet or cell.
     */
    public CellPoint2 parse(final TextBuffer textBuffer, final BookImpl bookImpl, final SearchHandler searchHandler, final short[] codes, final BasicLocaleInfo basicLocaleInfo) throws InvalidArgumentException {
        this.checkSupBooks();
        final ParseCursor stringParser = this.group.getStringParser(textBuffer);
        try {
            return this.borrowParser(bookImpl, searchHandler).parse(stringParser, 8192, codes, basicLocaleInfo);
        }
        finally {
            this.group.release(stringParser);
        }
    }

    /**
     * Recalculates the book's related set, passing recalcAll through.
     */
    public void recalc(final BookImpl bookImpl, final boolean interruptible, final boolean recalcAll) throws InterruptedException {
        this.group.getLock();
        try {
            this.checkEverything();
            ((BookRecalc)bookImpl.relatedBooks).recalc(interruptible, recalcAll);
        }
        finally {
            this.group.releaseLock();
        }
    }

    /**
     * Recalculates a single cell through its book's related set.
     */
    public void recalc(final SheetImpl sheetImpl, final int row, final int col) {
        this.group.getLock();
        try {
            this.checkEverything();
            ((BookRecalc)sheetImpl.book.relatedBooks).recalc(sheetImpl, row, col);
        }
        finally {
            this.group.releaseLock();
        }
    }

    /**
     * Unparses with flags 0.
     */
    public TextBuffer unparse(final CellPoint2 formula, final BookImpl bookImpl, final SheetImpl sheetImpl, final int row, final int col, final BasicLocaleInfo basicLocaleInfo) {
        return this.unparse(formula, bookImpl, sheetImpl, row, col, basicLocaleInfo, 0);
    }

    public TextBuffer unparse(final CellPoint2 formula, final BookImpl book, final SheetImpl sheetImpl, final int row, final int col, final BasicLocaleInfo basicLocaleInfo, final int flags) {
        this.group.getLock();
        try {
            // Sheet names come from the book links, refreshed here after a sheet was renamed.
            this.checkSupBooks();
            // An array formula's cells share the formula entered at the block's first cell.
            final com.f1j.spreadsheet.RangeRef block = sheetImpl != null ? sheetImpl.getArrayFormulaRange(row, col) : null;
            return this.borrowWriter(book, sheetImpl, (FormulaToken)formula, block != null ? block.getRow1() : row, block != null ? block.getCol1() : col).format(-1, basicLocaleInfo, flags, null);
        }
        finally {
            this.group.releaseLock();
        }
    }

    /**
     * Uses the given cell as the anchor, with no array-block lookup, and reports tokens it cannot
     * write through unparsableToken.
     */
    public TextBuffer unparse(final CellPoint2 formula, final BookImpl book, final SheetImpl sheetImpl, final int row, final int col, final BasicLocaleInfo basicLocaleInfo, final int flags, final UnparsableToken unparsableToken) {
        return this.borrowWriter(book, sheetImpl, (FormulaToken)formula, row, col).format(-1, basicLocaleInfo, flags, unparsableToken);
    }

    /**
     * Unparses for a search with no sheet, anchored at 0,0. The handler is set only for this one
     * format call.
     */
    public TextBuffer unparse(final CellPoint2 formula, final BookImpl bookImpl, final SearchHandler searchHandler, final BasicLocaleInfo basicLocaleInfo) {
        final FormulaWriter writer = this.borrowWriter(bookImpl, null, (FormulaToken)formula, 0, 0);
        writer.setSearchHandler(searchHandler);
        final TextBuffer text = writer.format(-1, basicLocaleInfo, 0, null);
        writer.setSearchHandler((SearchHandler)null);
        return text;
    }

    /**
     * Copies each reference list from the other engine with the given CopyInfo.
     */
    public void copy(final Copyable copyable, final CopyInfo copyInfo) {
        final CalcEngine calcEngine = (CalcEngine)copyable;
        if (copyInfo.isUndoSave()) {
            this.undoSave = true;
        }
        this.bookRefs.copy(calcEngine.bookRefs, copyInfo);
        this.supBookRefs.copy(calcEngine.supBookRefs, copyInfo);
        this.fieldSources.copy((Array)calcEngine.fieldSources, copyInfo);
        this.nameRefs.copy(calcEngine.nameRefs, copyInfo);
        this.formulaRefs.copy(calcEngine.formulaRefs, copyInfo);
        this.sharedRefs.copy(calcEngine.sharedRefs, copyInfo);
        this.groupingSources.copy((Array)calcEngine.groupingSources, copyInfo);
        this.virtualNameSources.copy((Array)calcEngine.virtualNameSources, copyInfo);
        this.virtualRefs.copy(calcEngine.virtualRefs, copyInfo);
        this.consolidations.copy(calcEngine.consolidations, copyInfo);
    }

    /**
     * Turns a relative row offset into an absolute row, wrapping within 30 bits. Example: anchor
     * row 10 and stored offset 0x3FFFFFFE give (0x3FFFFFFE + 10) & 0x3FFFFFFF = 8. In the
     * destination block, with rowDelta 3 and anchor 13, the same offset still gives 8.
     */
    int adjustRow(final int row) {
        return (!this.inTargetArea ? (row + this.curRow) : (row + this.curRow - this.rowDelta)) & 0x3FFFFFFF;
    }

    /**
     * The same for columns, wrapping within 15 bits: anchor column 5 with offset 0x7FFF gives 4.
     */
    int adjustCol(final int col) {
        return (!this.inTargetArea ? (col + this.curCol) : (col + this.curCol - this.colDelta)) & 0x7FFF;
    }

    /**
     * Checks a formula about to be copied rows and cols cells away from the cell at row, col. Each
     * token with a relative part that would leave the sheet is replaced by a literal through
     * detachFormulaRefs. Returns the formula itself when nothing was replaced, and otherwise the
     * interned copy.
     */
    public CellPoint2 copyFormula(final CellPoint2 formula, final int row, final int col, final int rows, final int cols) {
        this.group.getLock();
        try {
            this.currentFormula = (FormulaToken)formula;
            this.copyOnWrite = true;
            // The walk continues from currentRef, which detachFormulaRefs repoints into the copy.
            for (this.currentRef = this.currentFormula.firstToken; this.currentRef != null; this.currentRef = this.currentRef.next) {
                final RefToken ref = this.currentRef;
                if (leaves(ref.getFirstRow(), ref.isFirstRowRelative(), row, rows, 0x3FFFFFFF) || leaves(ref.getLastRow(), ref.isLastRowRelative(), row, rows, 0x3FFFFFFF)
                        || leaves(ref.getFirstCol(), ref.isFirstColRelative(), col, cols, 0x7FFF) || leaves(ref.getLastCol(), ref.isLastColRelative(), col, cols, 0x7FFF)) {
                    this.detachFormulaRefs(true);
                }
            }
            return this.currentFormula == formula ? formula : this.relocateToStore(this.currentFormula);
        }
        finally {
            this.group.releaseLock();
        }
    }

    /** Whether a relative part (an offset from at) leaves 0..max when its cell moves by. */
    private static boolean leaves(final int offset, final boolean relative, final int at, final int by, final int max) {
        // Example: a relative offset of 0x3FFFFFFE at row 5 points at row 3; moved by -4 it
        // reaches -1 and leaves. An absolute part never leaves.
        final int moved = (offset + at & max) + by;
        return relative && (moved < 0 || moved > max);
    }

    /**
     * Walks every token of the formula once. Without targetName, each token's fixup moves its
     * references through relocateRef; with targetName, only name tokens are re-resolved. The walk
     * expects at least one token. Changes go to a copy made on the first write, so the caller's
     * instance comes back unless something changed.
     */
    FormulaToken relocateFormula(final SheetImpl sheetImpl, final FormulaToken currentFormula) {
        this.currentFormula = currentFormula;
        this.copyOnWrite = true;
        this.currentRef = currentFormula.firstToken;
        if (this.targetName == null) {
            // With sameBookFixup, a leading token of kind 1 is left out of the walk.
            if (this.currentRef.kind == 1 && this.sameBookFixup) {
                this.currentRef = this.currentRef.next;
            }
            do {
                this.currentRef.fixup(this);
            } while ((this.currentRef = this.currentRef.next) != null);
        }
        else {
            do {
                if (this.currentRef.getTypeCode() == 35) {
                    ((CellRef2)this.currentRef).cell = this.resolveName(sheetImpl, ((CellRef2)this.currentRef).cell);
                }
            } while ((this.currentRef = this.currentRef.next) != null);
        }
        return (currentFormula == this.currentFormula) ? currentFormula : this.relocateToStore(this.currentFormula);
    }

    /**
     * Only the target name is re-resolved for the sheet. If that yields a different name, the
     * formula is detached first; this repoints currentRef into the copy, so the caller's
     * assignment lands there.
     */
    private CellData resolveName(final SheetImpl sheetImpl, CellData name) {
        if (name == this.targetName) {
            name = name.resolve(sheetImpl);
            if (name != this.targetName && this.copyOnWrite) {
                this.detachFormulaRefs(false);
            }
        }
        return name;
    }

    /**
     * On the first write, copies currentFormula and walks the original and the copy in step to
     * find the token matching currentRef, so later changes touch only the copy. With replaceRef,
     * that token is then swapped for a literal operand at the same offset, and currentRef points
     * at the literal.
     */
    void detachFormulaRefs(final boolean replaceRef) {
        if (this.copyOnWrite) {
            // work on a private copy of the formula before changing its tokens
            final FormulaToken copy = this.currentFormula.copy(this.cache.getNullCopyInfo());
            RefToken original = this.currentFormula.firstToken;
            RefToken copied = copy.firstToken;
            while (original != this.currentRef) {
                original = original.next;
                copied = copied.next;
            }
            this.currentRef = copied;
            this.currentFormula = copy;
            this.copyOnWrite = false;
        }
        if (replaceRef) {
            final Literal operand = new Literal((short)28, this.currentRef.getOffset());
            operand.valueType = 4;
            operand.number = 4.0;
            this.currentFormula.firstToken = ParseOutput.replaceToken(this.currentFormula.firstToken, this.currentRef, operand);
            this.currentRef = operand;
        }
    }

    /**
     * Relocates one reference for the current fixup. Relative parts are made absolute from the
     * anchor, tested against the source block and moved or cut, then tested against the
     * destination. They are written back as offsets only if something changed. A reference outside
     * both the source and destination sheets, whose cell is outside the destination, is left
     * alone.
     */
    void relocateRef(RefToken ref) {
        final RegionRef regionRef = ref.getRegionRef();
        RegionRef newRegionRef = regionRef;
        BookImpl book;
        int firstSheet;
        int lastSheet;
        if (regionRef != null) {
            book = regionRef.sheetRef.book;
            // A reversed sheet span is put in order; a negative last sheet is left as it is.
            if ((firstSheet = regionRef.firstSheet) > (lastSheet = regionRef.lastSheet) && lastSheet >= 0) {
                final int swap = firstSheet;
                firstSheet = lastSheet;
                lastSheet = swap;
            }
        }
        else {
            // Without a region ref, the reference lies on the sheet the walker is on.
            book = this.fixupWalker.getBook();
            firstSheet = lastSheet = this.fixupWalker.getSheetIndex();
        }
        final boolean inSource = book == this.fixupBook && firstSheet >= this.fixupSheetMin && lastSheet <= this.fixupSheetMax;
        final boolean inDest = book == this.fixupBook2 && firstSheet >= this.fixupSheet2Min && lastSheet <= this.fixupSheet2Max;
        // Relative parts count as movable only outside the book-level pass.
        final boolean relativeMovable = !this.inBookPass;
        if (!inSource && !inDest && !this.inTargetArea) {
            return;
        }
        final boolean sameSheets = this.fixupBook == this.fixupBook2 && this.fixupSheetMin == this.fixupSheet2Min && this.fixupSheetMax == this.fixupSheet2Max;
        int firstRow = ref.getFirstRow();
        final int oldFirstRow = firstRow;
        boolean firstRowMovable = true;
        final boolean firstRowRelative = ref.isFirstRowRelative();
        if (firstRowRelative) {
            firstRowMovable = relativeMovable;
            firstRow = this.adjustRow(firstRow);
        }
        int firstCol = ref.getFirstCol();
        final int oldFirstCol = firstCol;
        boolean firstColMovable = true;
        final boolean firstColRelative = ref.isFirstColRelative();
        if (firstColRelative) {
            firstColMovable = relativeMovable;
            firstCol = this.adjustCol(firstCol);
        }
        int lastRow = ref.getLastRow();
        final int oldLastRow = lastRow;
        boolean lastRowMovable = true;
        final boolean lastRowRelative = ref.isLastRowRelative();
        if (lastRowRelative) {
            lastRowMovable = relativeMovable;
            lastRow = this.adjustRow(lastRow);
        }
        // Ends that crossed are swapped back, but only when both have the same relativity and both
        // may move.
        if (firstRow > lastRow && firstRowRelative == lastRowRelative && firstRowMovable && lastRowMovable) {
            final int swap = firstRow;
            firstRow = lastRow;
            lastRow = swap;
        }
        int lastCol = ref.getLastCol();
        final int oldLastCol = lastCol;
        boolean lastColMovable = true;
        final boolean lastColRelative = ref.isLastColRelative();
        if (lastColRelative) {
            lastColMovable = relativeMovable;
            lastCol = this.adjustCol(lastCol);
        }
        if (firstCol > lastCol && firstColRelative == lastColRelative && firstColMovable && lastColMovable) {
            final int swap = firstCol;
            firstCol = lastCol;
            lastCol = swap;
        }
        // Whole-column and whole-row spans are noted here, so they can be kept whole when written
        // back.
        final boolean allCols = firstCol == 0 && lastCol == 32767;
        final boolean allRows = firstRow == 0 && lastRow == 1073741823;
        // A fixup spanning all rows covers any reference by row; otherwise each end of the
        // reference is tested against the source rows.
        boolean rowsCovered = this.fixupRowMin == 0 && this.fixupRowMax == 1073741823;
        boolean firstRowIn = rowsCovered;
        boolean lastRowIn = rowsCovered;
        if (!rowsCovered && (firstRowMovable & lastRowMovable)) {
            firstRowIn = (firstRow >= this.fixupRowMin && firstRow <= this.fixupRowMax);
            lastRowIn = (lastRow >= this.fixupRowMin && lastRow <= this.fixupRowMax);
            // Insert and delete edge cases for references that can grow, shown as in the
            // book-level pass, where the extra conditions always hold. Deleting rows 5..7 (source
            // from row 8, rowDelta -3): a reference 3..7 ends right above the source, so its last
            // row counts as inside and moves to 4, giving 3..4. Inserting 3 rows at row 5 (source
            // from row 5, rowDelta 3): a reference 5..10 starts on the source's first row, which
            // counts as outside, so only its last row moves and it grows to 5..13.
            if (!this.fixupFlagsMove && this.rowDelta != 0 && ref.isExpandable()) {
                if (this.fixupFlagsDelete) {
                    if (lastRow == this.fixupRowMin - 1 && (!this.firstPass || !inSource || lastRow > firstRow || firstRow != this.curRow || !inDest || this.curCol < this.fixupColMin || this.curCol > this.fixupColMax)) {
                        lastRowIn = true;
                    }
                }
                else if (firstRow == this.fixupRowMin && (!this.firstPass || !inDest || lastRow > firstRow || firstRow != this.curRow - this.rowDelta || !inDest || this.curCol < this.fixupColMin || this.curCol > this.fixupColMax)) {
                    firstRowIn = false;
                }
            }
            rowsCovered = (firstRowIn & lastRowIn);
        }
        final boolean rowTouched = firstRowIn | lastRowIn;
        // Columns follow the same rules as rows.
        boolean colsCovered = this.fixupColMin == 0 && this.fixupColMax == 32767;
        boolean firstColIn = colsCovered;
        boolean lastColIn = colsCovered;
        if (!colsCovered && (firstColMovable & lastColMovable)) {
            firstColIn = (firstCol >= this.fixupColMin && firstCol <= this.fixupColMax);
            lastColIn = (lastCol >= this.fixupColMin && lastCol <= this.fixupColMax);
            if (!this.fixupFlagsMove && this.colDelta != 0 && ref.isExpandable()) {
                if (this.fixupFlagsDelete) {
                    if (lastCol == this.fixupColMin - 1 && (!this.firstPass || !inSource || lastCol > firstCol || firstCol != this.curCol || !inDest || this.curRow < this.fixupRowMin || this.curRow > this.fixupRowMax)) {
                        lastColIn = true;
                    }
                }
                else if (firstCol == this.fixupColMin && (!this.firstPass || !inDest || lastCol > firstCol || firstCol != this.curCol - this.colDelta || !inDest || this.curRow < this.fixupRowMin || this.curRow > this.fixupRowMax)) {
                    firstColIn = false;
                }
            }
            colsCovered = (firstColIn & lastColIn);
        }
        final boolean colTouched = firstColIn | lastColIn;
        this.removeRef = false;
        final int shiftedFirstRow = firstRow;
        final int shiftedFirstCol = firstCol;
        final int shiftedLastRow = lastRow;
        final int shiftedLastCol = lastCol;
        // The labeled block lets a cross-sheet move that cannot be rebound leave the reference
        // where it is.
        sourceFixup: {
            if (inSource) {
                // Fully inside the source, every movable end shifts by the delta. An end pushed
                // outside rows 0..0x3FFFFFFF or columns 0..0x7FFF sets removeRef.
                if (rowsCovered && colsCovered) {
                    // Moving to other sheets rebinds the region ref, or gives a formula's local
                    // reference one. That is only done when both sides cover one sheet; a
                    // multi-sheet reference then keeps its position.
                    if (!sameSheets && (regionRef != null || this.currentRef != null)) {
                        if (firstSheet != lastSheet || this.fixupSheet2Min != this.fixupSheet2Max) {
                            break sourceFixup;
                        }
                        newRegionRef = this.findRegionRef(this.fixupBook2, this.fixupSheet2Min, this.fixupSheet2Min, this.fixupWalker.getBook());
                    }
                    if ((firstRowMovable && ((firstRow += this.rowDelta) < 0 || firstRow > 1073741823)) || (lastRowMovable && ((lastRow += this.rowDelta) < 0 || lastRow > 1073741823)) || (firstColMovable && ((firstCol += this.colDelta) < 0 || firstCol > 32767)) || (lastColMovable && ((lastCol += this.colDelta) < 0 || lastCol > 32767))) {
                        this.removeRef = true;
                    }
                }
                else if (rowsCovered && colTouched && this.rowDelta == 0 && !allCols && sameSheets) {
                    if (firstColIn) {
                        if (firstColMovable && firstCol + this.colDelta <= lastCol) {
                            firstCol += this.colDelta;
                        }
                    }
                    else if (lastColMovable && lastCol + this.colDelta >= firstCol) {
                        lastCol += this.colDelta;
                    }
                }
                else if (colsCovered && rowTouched && this.colDelta == 0 && !allRows && sameSheets) {
                    if (firstRowIn) {
                        if (firstRowMovable && firstRow + this.rowDelta <= lastRow) {
                            firstRow += this.rowDelta;
                        }
                    }
                    else if (lastRowMovable && lastRow + this.rowDelta >= firstRow) {
                        lastRow += this.rowDelta;
                    }
                }
            }
        }
        // A reference the source step did not change, and that now sits in the destination, is
        // being overwritten. Fully inside, it is removed. With allowResize, a reference that
        // sticks out on one side along the shift is cut back to the part outside.
        if (inDest && firstRow == shiftedFirstRow && lastRow == shiftedLastRow && firstCol == shiftedFirstCol && lastCol == shiftedLastCol && (((firstRowMovable & lastRowMovable) || (this.fixupRow2Min == 0 && this.fixupRow2Max == 1073741823)) && ((firstColMovable & lastColMovable) || (this.fixupCol2Min == 0 && this.fixupCol2Max == 32767)))) {
            if (firstRow >= this.fixupRow2Min && lastRow <= this.fixupRow2Max) {
                if (firstCol >= this.fixupCol2Min && lastCol <= this.fixupCol2Max) {
                    this.removeRef = true;
                }
                else if (this.allowResize && this.rowDelta == 0) {
                    if (firstCol < this.fixupCol2Min) {
                        if (lastCol >= this.fixupCol2Min && lastCol <= this.fixupCol2Max) {
                            lastCol = this.fixupCol2Min - 1;
                        }
                    }
                    else if (lastCol > this.fixupCol2Max && firstCol <= this.fixupCol2Max) {
                        firstCol = this.fixupCol2Max + 1;
                    }
                }
            }
            else if (firstCol >= this.fixupCol2Min && lastCol <= this.fixupCol2Max && this.allowResize && this.colDelta == 0) {
                if (firstRow < this.fixupRow2Min) {
                    if (lastRow >= this.fixupRow2Min && lastRow <= this.fixupRow2Max) {
                        lastRow = this.fixupRow2Min - 1;
                    }
                }
                else if (lastRow > this.fixupRow2Max && firstRow <= this.fixupRow2Max) {
                    firstRow = this.fixupRow2Max + 1;
                }
            }
        }
        // A dropped reference inside a formula becomes a literal. With no current token, as for
        // regions, only removeRef tells the caller.
        if (this.removeRef && this.currentRef != null) {
            this.detachFormulaRefs(true);
        }
        else {
            if (allCols) {
                firstCol = 0;
                lastCol = 32767;
            }
            if (allRows) {
                firstRow = 0;
                lastRow = 1073741823;
            }
            // Relative parts go back to offsets from the anchor and are masked, so a negative
            // offset wraps the way adjustRow and adjustCol expect.
            if (firstRowRelative) {
                firstRow -= this.curRow;
            }
            if (firstColRelative) {
                firstCol -= this.curCol;
            }
            if (lastRowRelative) {
                lastRow -= this.curRow;
            }
            if (lastColRelative) {
                lastCol -= this.curCol;
            }
            final int newFirstRow = firstRow & 0x3FFFFFFF;
            final int newFirstCol = firstCol & 0x7FFF;
            final int newLastRow = lastRow & 0x3FFFFFFF;
            final int newLastCol = lastCol & 0x7FFF;
            if ((newFirstRow != oldFirstRow | newFirstCol != oldFirstCol | newLastRow != oldLastRow | newLastCol != oldLastCol) || newRegionRef != regionRef) {
                // The first change copies the formula, and the write then goes to the matching
                // token of the copy.
                if (this.copyOnWrite) {
                    this.detachFormulaRefs(false);
                    ref = this.currentRef;
                }
                ref.setFirstRow(newFirstRow);
                ref.setFirstCol(newFirstCol);
                ref.setLastRow(newLastRow);
                ref.setLastCol(newLastCol);
                if (newRegionRef != regionRef) {
                    ref.setRegionRef(newRegionRef);
                }
            }
        }
    }

    /**
     * Inclusive test against the destination rectangle.
     */
    boolean containsCell(final int row, final int col) {
        return row >= this.fixupRow2Min && row <= this.fixupRow2Max && col >= this.fixupCol2Min && col <= this.fixupCol2Max;
    }

    /**
     * Rebuilds the book links. It drops dependents no longer in the cache and refreshes each
     * SheetRef. It replaces every related set not made of exactly one book with a fresh one, then
     * adds each open referenced book's dependents to that book's related set. Last, it clamps
     * region sheet spans to the referenced book's sheet count. Consolidations then refresh, a run
     * is queued, and the flag is cleared.
     */
    void fixupSupBooks() {
        int index = this.bookRefs.getSize();
        while (--index >= 0) {
            final SheetRef sheetRef = this.sheetRef(index);
            for (int i = 0; i < sheetRef.getDependentCount(); ++i) {
                final BookImpl dependent = sheetRef.getDependent(i);
                if (!this.cache.contains(dependent)) {
                    sheetRef.removeDependent(dependent);
                }
            }
            sheetRef.refresh(this.group);
        }
        for (int i = 0; i < this.cache.getSize(); ++i) {
            final BookImpl book = this.cache.getBook(i);
            if (book.relatedBooks.books.length != 1) {
                book.relatedBooks = new BookRecalc(book);
            }
        }
        index = this.bookRefs.getSize();
        while (--index >= 0) {
            final SheetRef sheetRef = this.sheetRef(index);
            final BookImpl book = sheetRef.book;
            if (book != null && !book.closed) {
                int dependentIndex = sheetRef.getDependentCount();
                while (--dependentIndex >= 0) {
                    final BookImpl dependent = sheetRef.getDependent(dependentIndex);
                    if (!dependent.closed && !book.relatedBooks.contains(dependent)) {
                        ((BookRecalc)book.relatedBooks).addBook(dependent);
                    }
                }
            }
        }
        for (int i = 0; i < this.getRegionCount(); ++i) {
            final RegionRef regionRef = this.regionRef(i);
            int first = regionRef.firstSheet;
            int last = regionRef.lastSheet;
            final SheetRef sheetRef = regionRef.sheetRef;
            final BookImpl book = sheetRef.book;
            // Spans of books that are unloaded or closed keep their bounds. Example with 3 sheets:
            // 1..5 becomes 1..2, and 4..1 becomes 2..1 and then 1..2.
            if (book == null || (book.isLoaded() && !book.closed)) {
                final int sheetCount = sheetRef.getSheetCount();
                if (first >= sheetCount) {
                    first = sheetCount - 1;
                }
                if (last >= sheetCount) {
                    last = sheetCount - 1;
                }
                if (first >= 0 && last >= 0) {
                    if (first > last) {
                        final int swap = first;
                        first = last;
                        last = swap;
                    }
                }
                else if (first != -2 || last != -2) {
                    first = (last = -1);
                }
                regionRef.firstSheet = (short)first;
                regionRef.lastSheet = (short)last;
            }
        }
        index = this.consolidations.getSize();
        while (--index >= 0) {
            ((ConsolidationOp)this.consolidations.get(index)).refresh(this);
        }
        this.scheduleTask();
        this.supBooksDirty = false;
    }

    /**
     * Collects without interruption. Any Throwable is swallowed, and the lock is always released.
     */
    public void gc() {
        this.group.getLock();
        try {
            this.checkEverything();
            this.collectGarbage(false, false);
        }
        catch (Throwable t) {}
        finally {
            this.group.releaseLock();
        }
    }

    /**
     * Garbage-collects the engine's lists and returns whether the formula store or the book or
     * region lists changed size. While a data-extension resolve runs, it only reschedules itself
     * and returns false. If interrupted, it throws with gcPending still set. Pools, text buffers
     * and fixup state are dropped at the start.
     */
    public boolean collectGarbage(final boolean interruptible, final boolean noBooks) throws InterruptedException {
        if (this.dataExtensionSink != null) {
            this.scheduleGC();
            return false;
        }
        this.fixupWalker = null;
        this.fixupBook2 = null;
        this.fixupBook = null;
        this.currentRef = null;
        this.currentFormula = null;
        this.parserPool = null;
        this.evaluatorPool = null;
        this.writerPool = null;
        this.textBuffers = null;
        boolean changed = false;
        final int storeSize = this.formulaStore.size();
        final int bookRefCount = this.bookRefs.getSize();
        final int regionRefCount = this.supBookRefs.getSize();
        // Every list is marked unused, each book is then passed through applyChange, and
        // compact(0) runs on the lists afterwards.
        this.formulaStore.markAllUnused();
        this.bookRefs.markUnused(0);
        this.supBookRefs.markUnused(0);
        this.nameRefs.markUnused(0);
        this.formulaRefs.markUnused(0);
        this.sharedRefs.markUnused(0);
        this.virtualRefs.markUnused(0);
        this.consolidations.markUnused(0);
        for (int i = 0; i < this.cache.getSize(); ++i) {
            if (interruptible) {
                this.group.checkForInterrupt();
            }
            this.cache.getBook(i).applyChange(true, false, null, true, true, interruptible, (short)0);
        }
        if (interruptible) {
            this.group.checkForInterrupt();
        }
        this.consolidations.compact(0);
        this.virtualRefs.compact(0);
        this.sharedRefs.compact(0);
        this.formulaRefs.compact(0);
        this.nameRefs.compact(0);
        this.supBookRefs.compact(0);
        // Each surviving region marks its SheetRef used before bookRefs is compacted, so a book
        // still reached through a region is kept.
        int regionIndex = this.getRegionCount();
        while (--regionIndex >= 0) {
            this.regionRef(regionIndex).sheetRef.setNewIndexToUsed();
        }
        this.bookRefs.compact(0);
        int bookIndex = this.getBookCount();
        while (--bookIndex >= 0) {
            this.sheetRef(bookIndex).names.compact(0);
        }
        this.formulaStore.purge();
        if (storeSize != this.formulaStore.size() || bookRefCount != this.bookRefs.getSize() || regionRefCount != this.supBookRefs.getSize()) {
            changed = true;
        }
        // Data-extension sources are marked separately, by each book's markDataExtensionsUsed.
        this.fieldSources.markUnused(0);
        this.groupingSources.markUnused(0);
        this.virtualNameSources.markUnused(0);
        for (int i = 0; i < this.cache.getSize(); ++i) {
            if (interruptible) {
                this.group.checkForInterrupt();
            }
            this.cache.getBook(i).markDataExtensionsUsed();
        }
        final int fieldSourceCount = this.fieldSources.getSize();
        final int groupingSourceCount = this.groupingSources.getSize();
        final int virtualNameSourceCount = this.virtualNameSources.getSize();
        this.fieldSources.compact(0);
        this.groupingSources.compact(0);
        this.virtualNameSources.compact(0);
        this.fieldSources.rebuildIndex();
        this.groupingSources.rebuildIndex();
        this.virtualNameSources.rebuildIndex();
        // The resolved arrays of the name keys are indexed by source position, so a source list
        // that changed size triggers a fresh resolve.
        if (fieldSourceCount != this.fieldSources.getSize()) {
            this.invalidateSharedFields();
        }
        if (groupingSourceCount != this.groupingSources.getSize()) {
            this.invalidateSharedGroupings();
        }
        if (virtualNameSourceCount != this.virtualNameSources.getSize()) {
            this.invalidateSharedVirtualNames();
        }
        this.group.gc();
        this.gcPending = false;
        return changed;
    }

    FixupWalker getFixupWalker() {
        if (this.fixupWalker == null) {
            this.fixupWalker = new FixupWalker(this.cache);
        }
        return this.fixupWalker;
    }

    /**
     * Pops a pooled parser or makes one, binds it to the book, sheet and cell, and gives it the
     * sheet's field source for that cell. Groupings and virtual names are turned on only while a
     * data-extension resolve runs.
     */
    FormulaParser borrowParser(final BookImpl book, final SheetImpl sheetImpl, final int row, final int col) {
        FormulaParser parser = this.parserPool;
        if (parser != null) {
            this.parserPool = parser.nextFree;
            parser.nextFree = null;
        }
        else {
            parser = new FormulaParser(this);
        }
        parser.bind(book, sheetImpl, null, row, col);
        // a cell of a report's bands may name the report's fields
        parser.fieldSource = sheetImpl == null ? null : sheetImpl.getFieldSource(row, col);
        if (this.isResolvingDataExtensions()) {
            parser.groupingSource = this.groupingSource;
            parser.virtualNameSource = this.virtualNameSource;
            parser.virtualNamesEnabled = true;
            parser.groupingsEnabled = true;
        }
        return parser;
    }

    /**
     * Variant for searches: no sheet, no field source, and the search handler set.
     */
    FormulaParser borrowParser(final BookImpl book, final SearchHandler searchHandler) {
        FormulaParser parser = this.parserPool;
        if (parser != null) {
            this.parserPool = parser.nextFree;
            parser.nextFree = null;
        }
        else {
            parser = new FormulaParser(this);
        }
        parser.bind(book, null, null, 0, 0);
        parser.fieldSource = null;
        parser.searchHandler = searchHandler;
        return parser;
    }

    /**
     * Pushes the parser back on the free list; the caller must not use it afterwards.
     */
    void returnParser(final FormulaParser parser) {
        parser.nextFree = this.parserPool;
        this.parserPool = parser;
    }

    CalcContext borrowEvaluator(final BookRecalc bookRecalc) {
        CalcContext evaluator = this.evaluatorPool;
        if (evaluator != null) {
            this.evaluatorPool = evaluator.nextFree;
            evaluator.nextFree = null;
        }
        else {
            evaluator = new CalcContext(this);
        }
        evaluator.bookRecalc = bookRecalc;
        return evaluator;
    }

    /**
     * Reset before it goes back, so the next borrower starts clean.
     */
    void returnEvaluator(final CalcContext evaluator) {
        evaluator.reset();
        evaluator.nextFree = this.evaluatorPool;
        this.evaluatorPool = evaluator;
    }

    /**
     * Pops a pooled writer or makes one over the shared text buffers, then binds it to the formula
     * and its anchor cell.
     */
    FormulaWriter borrowWriter(final BookImpl book, final SheetImpl sheetImpl, final FormulaToken formulaToken, final int row, final int col) {
        if (this.textBuffers == null) {
            final TextBuffer[] textBuffers = new TextBuffer[51];
            for (int i = 0; i < 51; ++i) {
                textBuffers[i] = new TextBuffer();
            }
            this.textBuffers = textBuffers;
        }
        FormulaWriter formulaWriter = this.writerPool;
        if (formulaWriter != null) {
            this.writerPool = formulaWriter.nextFree;
            formulaWriter.nextFree = null;
        }
        else {
            formulaWriter = new FormulaWriter(this, this.textBuffers);
        }
        formulaWriter.bind(book, sheetImpl, formulaToken, row, col);
        return formulaWriter;
    }

    final RegionRef regionRef(final int index) {
        return (RegionRef)this.supBookRefs.get(index);
    }

    final int getRegionCount() {
        return this.supBookRefs.getSize();
    }

    /**
     * Finds or adds the SheetRef of the book, registering dependent, then finds or adds the region
     * ref with the given sheet span.
     */
    RegionRef findRegionRef(final BookImpl bookImpl, final int firstSheet, final int lastSheet, final BookImpl dependent) {
        return this.findRegionRef(this.findSheetRef(bookImpl, false, null, dependent), firstSheet, lastSheet);
    }

    /**
     * Linear search on SheetRef identity and the exact span. A match gets setNewIndex with its
     * position; a new ref is appended with the next index.
     */
    RegionRef findRegionRef(final SheetRef sheetRef, final int firstSheet, final int lastSheet) {
        for (int i = 0; i < this.supBookRefs.getSize(); ++i) {
            final RegionRef regionRef = this.regionRef(i);
            if (regionRef.sheetRef == sheetRef && regionRef.firstSheet == firstSheet && regionRef.lastSheet == lastSheet) {
                regionRef.setNewIndex(i);
                return regionRef;
            }
        }
        final RegionRef regionRef = new RegionRef(sheetRef, firstSheet, lastSheet);
        regionRef.setNewIndex(this.supBookRefs.getSize());
        this.supBookRefs.add((Element2)regionRef);
        return regionRef;
    }

    /**
     * Same search, but it adds and marks nothing and returns null when there is no match.
     */
    RegionRef lookupRegionRef(final SheetRef sheetRef, final int firstSheet, final int lastSheet) {
        for (int i = 0; i < this.supBookRefs.getSize(); ++i) {
            final RegionRef regionRef = this.regionRef(i);
            if (regionRef.sheetRef == sheetRef && regionRef.firstSheet == firstSheet && regionRef.lastSheet == lastSheet) {
                return regionRef;
            }
        }
        return null;
    }

    final int getBookCount() {
        return this.bookRefs.getSize();
    }

    final SheetRef sheetRef(final int index) {
        return (SheetRef)this.bookRefs.get(index);
    }

    final int getNameRefCount() {
        return this.nameRefs.getSize();
    }

    final NameKey nameKey(final int index) {
        return (NameKey)this.nameRefs.get(index);
    }

    public final int getFormulaRefCount() {
        return this.formulaRefs.getSize();
    }

    public final NameKey formulaRef(final int index) {
        return (NameKey)this.formulaRefs.get(index);
    }

    final int getSharedRefCount() {
        return this.sharedRefs.getSize();
    }

    final NameKey sharedRef(final int index) {
        return (NameKey)this.sharedRefs.get(index);
    }

    final int getVirtualRefCount() {
        return this.virtualRefs.getSize();
    }

    final SharedGroupKey sharedGroupKey(final int index) {
        return (SharedGroupKey)this.virtualRefs.get(index);
    }

    /**
     * A match gains dependent, and if the dependent was new the book links become dirty. A new
     * SheetRef is named after the book or, when there is no book, after name.
     */
    SheetRef findSheetRef(final BookImpl bookImpl, final boolean external, final String name, final BookImpl dependent) {
        for (int i = 0; i < this.bookRefs.getSize(); ++i) {
            final SheetRef sheetRef = this.sheetRef(i);
            if (sheetRef.matches(bookImpl, external, name)) {
                sheetRef.setNewIndex(i);
                if (sheetRef.addDependent(dependent)) {
                    this.supBooksDirty = true;
                }
                return sheetRef;
            }
        }
        final SheetRef sheetRef = new SheetRef(this);
        sheetRef.book = bookImpl;
        sheetRef.external = external;
        sheetRef.setName((bookImpl != null) ? bookImpl.getName() : name);
        sheetRef.setNewIndex(this.bookRefs.getSize());
        sheetRef.addDependent(dependent);
        this.bookRefs.add((Element2)sheetRef);
        this.supBooksDirty = true;
        return sheetRef;
    }

    /**
     * The reference under which add-in function names are kept (an add-in book of the file
     * format); made on first use.
     */
    SheetRef findAddinRef(final BookImpl dependent) {
        // A found add-in reference gains dependent without marking the book links dirty.
        for (int i = 0; i < this.bookRefs.getSize(); ++i) {
            if (this.sheetRef(i).addIn) {
                this.sheetRef(i).addDependent(dependent);
                return this.sheetRef(i);
            }
        }
        final SheetRef sheetRef = new SheetRef(this);
        sheetRef.addIn = true;
        sheetRef.setNewIndex(this.bookRefs.getSize());
        sheetRef.addDependent(dependent);
        this.bookRefs.add((Element2)sheetRef);
        this.supBooksDirty = true;
        return sheetRef;
    }

    /**
     * Lookup only, for a non-external reference to the book; returns null when there is none.
     */
    SheetRef findSheetRef(final BookImpl bookImpl) {
        for (int i = 0; i < this.bookRefs.getSize(); ++i) {
            final SheetRef sheetRef = this.sheetRef(i);
            if (sheetRef.matches(bookImpl, false, null)) {
                return sheetRef;
            }
        }
        return null;
    }

    /**
     * Interns the source. When the given instance becomes the shared one, the index is rebuilt and
     * shared fields are marked for a resolve. Otherwise the equal existing source is returned
     * unchanged.
     */
    public FieldSource makeNewFieldSource(final FieldSource fieldSource) {
        final FieldSource shared = (FieldSource)this.fieldSources.intern(fieldSource);
        if (shared == fieldSource) {
            this.fieldSources.rebuildIndex();
            this.invalidateSharedFields();
        }
        return shared;
    }

    /**
     * The same, for grouping sources.
     */
    public FieldSource makeNewGroupingSource(final FieldSource fieldSource) {
        final FieldSource shared = (FieldSource)this.groupingSources.intern(fieldSource);
        if (shared == fieldSource) {
            this.groupingSources.rebuildIndex();
            this.invalidateSharedGroupings();
        }
        return shared;
    }

    /**
     * The same, for virtual-name sources.
     */
    public FieldSource makeNewVirtualNameSource(final FieldSource fieldSource) {
        final FieldSource shared = (FieldSource)this.virtualNameSources.intern(fieldSource);
        if (shared == fieldSource) {
            this.virtualNameSources.rebuildIndex();
            this.invalidateSharedVirtualNames();
        }
        return shared;
    }

    /**
     * Resolves every key against the sources, last to first, then queues a background run.
     */
    protected void resolveAll(final IndexOwner keys, final IndexOwner sources) {
        int i = keys.getSize();
        while (--i >= 0) {
            this.resolveNameRef((NameKey)keys.get(i), sources);
        }
        this.scheduleTask();
    }

    /**
     * Fills one entry per source with that source's lookup of the key. The array is reallocated
     * only when it is missing or too short: with 3 sources and an array of length 2, a new one of
     * length 3 is made.
     */
    protected void resolveNameRef(final NameKey nameKey, final IndexOwner sources) {
        final int size = sources.getSize();
        if (nameKey.resolved == null || nameKey.resolved.length < size) {
            nameKey.resolved = new UnparsableToken[size];
        }
        for (int i = size - 1; i >= 0; --i) {
            nameKey.resolved[i] = ((FieldSource)sources.get(i)).lookup(nameKey.key);
        }
    }

    /**
     * Starts a resolve session. A null sink is replaced by the shared sink that ignores keys, so
     * dataExtensionSink is never null during the session. Every virtual ref's notified mark is
     * cleared, so notifySink reports each ref at most once.
     */
    public void beginResolveDataExtensions(DataExtensionContext dataExtensionSink, final FieldSource fieldSource, final FieldSource groupingSource, final FieldSource virtualNameSource) {
        if (dataExtensionSink == null) {
            if (CalcEngine.defaultSink == null) {
                CalcEngine.defaultSink = new DataExtensionContext() {
                    public void accept(final VirtualReference virtualReference) {
                    }
                };
            }
            dataExtensionSink = CalcEngine.defaultSink;
        }
        this.dataExtensionSink = dataExtensionSink;
        this.fieldSource = fieldSource;
        this.groupingSource = groupingSource;
        this.virtualNameSource = virtualNameSource;
        int i = this.virtualRefs.getSize();
        while (--i >= 0) {
            ((SharedGroupKey)this.virtualRefs.get(i)).notified = false;
        }
    }

    /**
     * Finishes every virtual ref, then ends the session by clearing the sink and the three
     * sources.
     */
    public void endResolveDataExtensions() {
        int i = this.virtualRefs.getSize();
        while (--i >= 0) {
            ((SharedGroupKey)this.virtualRefs.get(i)).finish();
        }
        this.dataExtensionSink = null;
        this.virtualNameSource = (this.groupingSource = (this.fieldSource = null));
    }

    public boolean isResolvingDataExtensions() {
        return this.dataExtensionSink != null;
    }

    /**
     * Refreshes pending resolves first, because once the flag is set they wait until
     * endDataExtensionFixup.
     */
    public void beginDataExtensionFixup(final FieldSource fieldSource, final FieldSource groupingSource, final FieldSource virtualNameSource) {
        this.checkEverything();
        this.inDataExtensionFixup = true;
        this.fieldSource = fieldSource;
        this.groupingSource = groupingSource;
        this.virtualNameSource = virtualNameSource;
    }

    public void endDataExtensionFixup() {
        this.inDataExtensionFixup = false;
        this.virtualNameSource = (this.groupingSource = (this.fieldSource = null));
    }

    /**
     * Reports a key only within a resolve session, and only once per session.
     */
    public void notifySink(final SharedGroupKey sharedGroupKey) {
        if (!sharedGroupKey.notified && this.dataExtensionSink != null) {
            this.dataExtensionSink.accept(sharedGroupKey);
            sharedGroupKey.notified = true;
        }
    }

    FormulaToken relocateToStore(final FormulaToken formulaToken) {
        return this.formulaStore.intern(formulaToken);
    }

    /**
     * When the free list is empty, a new builder comes from newParseOutput.
     */
    public ParseOutput borrowFormulaBuilder() {
        if (this.formulaBuilderPool == null) {
            this.formulaBuilderPool = this.newParseOutput();
        }
        final ParseOutput builder = this.formulaBuilderPool;
        this.formulaBuilderPool = builder.nextFree;
        builder.nextFree = null;
        return builder;
    }

    public void returnFormulaBuilder(final ParseOutput builder) {
        builder.nextFree = this.formulaBuilderPool;
        this.formulaBuilderPool = builder;
    }

    /**
     * Equal consolidations share one interned instance.
     */
    public ConsolidationRange getConsolidationRange(final SheetImpl sheetImpl, final CellPoint2 formula, final boolean useTopRow, final boolean useLeftColumn) throws com.quavivan.util.InvalidArgumentException, InvalidDataException {
        return (ConsolidationOp)this.consolidations.intern(new ConsolidationOp(this, sheetImpl, formula, useTopRow, useLeftColumn));
    }

    public SheetViewListener getUndoableBookEdit(final BookImpl bookImpl) {
        return CalcSession.create(bookImpl);
    }

    public SheetViewListener getUndoableSheetEdit(final BookImpl bookImpl, final MultiSelection multiSelection) {
        return CalcSession.createFiltered(bookImpl, multiSelection);
    }

    /**
     * A letter, or one of four listed codes, may start a name.
     */
    public final boolean isValidNameFirstChar(final WeightTableBase weightTableBase, final short ch) {
        return weightTableBase.isLetter(ch) || ch == 95 || ch == 92 || ch == -4 || ch == -3;
    }

    /**
     * Every code allowed first is also allowed later. Later positions additionally take digits,
     * combining characters and two more codes.
     */
    public final boolean isValidNameChar(final WeightTableBase weightTableBase, final short ch) {
        return weightTableBase.isLetterOrDigit(ch) || ch == 95 || ch == 46 || ch == 92 || ch == 63 || ch == -4 || ch == -3 || weightTableBase.isCombiningChar(ch);
    }

    public DataBase createDatabase() {
        return new Database();
    }

    public FilterProducer createFilterProducer() {
        return new ExtractResultMatrix();
    }

    static {
        // Built once, for every engine.
        CalcEngine.errorValue = new CellValue();
        CalcEngine.errorValue.setError((short)3);
    }

    /** The builder of formula tokens; the compiling engine gives its own. */
    protected ParseOutput newParseOutput() {
        return new ParseOutput(this);
    }

    /** A grouping key met by the parser becomes one of the virtual references of the engine. */
    void registerGroupKey(final SharedGroupKey sharedGroupKey) {
        // Identity search, so the same key is added and reported only once.
        for (int i = this.virtualRefs.getSize(); --i >= 0; ) {
            if (this.virtualRefs.get(i) == sharedGroupKey) {
                return;
            }
        }
        sharedGroupKey.setNewIndex(this.virtualRefs.getSize());
        this.virtualRefs.add((Element2)sharedGroupKey);
        this.notifySink(sharedGroupKey);
    }

    /** The block header of a shared formula moves like a reference. */
    void visit(final RelativeRef relativeRef) {
        this.relocateRef(relativeRef);
    }

    // Tables the file reader and writer number their records by
    final SharedTable supBookList = new SharedTable();
    final SharedTable areaList = new SharedTable();
    /** Whether the book being written refers to itself through a book record. */
    boolean hasSelfBook;
    /** Field, grouping and virtual names and grouping keys used by formulas, each kept once. */
    final SharedTable sharedFields = new SharedTable();
    final SharedTable sharedGroupings = new SharedTable();
    final SharedTable sharedVirtualNames = new SharedTable();
    final SharedTable sharedRefPairs = new SharedTable();
    final SharedTable sharedGroupKeys = new SharedTable();
    /** Formulas shared by several cells, as the file format stores them. */
    final FormulaStore sharedFormulas = new FormulaStore();

    /**
     * Index accessors over the shared tables; each index runs from 0 to the matching count minus
     * one.
     */
    final NameKey getSharedField(final int index) {
        return (NameKey)this.sharedFields.get(index);
    }

    final int getSharedFieldCount() {
        return this.sharedFields.getSize();
    }

    final NameKey getSharedGrouping(final int index) {
        return (NameKey)this.sharedGroupings.get(index);
    }

    final int getSharedGroupingCount() {
        return this.sharedGroupings.getSize();
    }

    final NameKey getSharedVirtualName(final int index) {
        return (NameKey)this.sharedVirtualNames.get(index);
    }

    final int getSharedVirtualNameCount() {
        return this.sharedVirtualNames.getSize();
    }

    final SharedGroupKey getSharedRefPair(final int index) {
        return (SharedGroupKey)this.sharedRefPairs.get(index);
    }

    final int getSharedRefPairCount() {
        return this.sharedRefPairs.getSize();
    }
}
