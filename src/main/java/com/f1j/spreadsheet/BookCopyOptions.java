package com.f1j.spreadsheet;

import com.f1j.data.source.Source;
import com.quavivan.paint.TextFont;
import com.quavivan.util.Group;
import com.quavivan.util.IndexObj;
import com.quavivan.util.IndexOwner;

/**
 * What a copy between books or sheets copies and where to: the source and target book and sheet,
 * the ranges of a range copy, and the flags that tell undo saves and rollbacks apart.
 *
 * Flags: 0x0001 copy every sheet, 0x0002 range copy, 0x0004 name copy, 0x0008 indexes mapped,
 * 0x4000 undo rollback, 0x8000 undo save.
 */
public class BookCopyOptions extends CopyContext
{
	public static final short COPY_ALL = 0x0001;
	public static final short RANGE_COPY = 0x0002;
	public static final short NAME_COPY = 0x0004;
	public static final short INDEX_MAPPED = 0x0008;
	public static final short UNDO_ROLLBACK = 0x4000;
	/**
	 * As a short this is negative; masking with it still tests only that bit.
	 */
	public static final short UNDO_SAVE = (short) 0x8000;

	private BookImpl sourceBook;
	private BookImpl targetBook;
	private SheetImpl sourceSheet;
	private SheetImpl targetSheet;
	/**
	 * A new copy copies every sheet until a selection clears COPY_ALL.
	 */
	private short flags = COPY_ALL;
	private boolean sheetScoped;
	private MultiSelection selection;
	private final AreaList ranges = new AreaList();
	private Source targetSource;

	public BookCopyOptions(Group group)
	{
		super(group);
	}

	public BookCopyOptions(BookImpl target, BookImpl source)
	{
		// At least one book must be given; the group is the target's, else the source's.
		super(target != null ? target.getGroup() : source.getGroup());
		targetBook = target;
		sourceBook = source;
	}

	public BookCopyOptions(SheetImpl target, SheetImpl source)
	{
		// A null sheet gives no book on that side.
		this(target != null ? target.book : null, source != null ? source.book : null);
		targetSheet = target;
		sourceSheet = source;
	}

	/** Back to a copy with no source or target, every sheet, no ranges. */
	public void reset()
	{
		sourceBook = targetBook = null;
		sourceSheet = targetSheet = null;
		flags = COPY_ALL;
		sheetScoped = false;
		selection = null;
		targetSource = null;
		ranges.clear();
	}

	/** Made ready for a whole-book copy: source and target indexes are mapped one to one. */
	public void prepare()
	{
		// The flag is set only for a copy between two books.
		if (isCrossBook())
			flags |= INDEX_MAPPED;
	}

	public void setFlags(short flags)
	{
		this.flags = flags;
	}

	public short getFlags()
	{
		return flags;
	}

	public boolean isUndoSave()
	{
		return (flags & UNDO_SAVE) != 0 || super.isUndoSave();
	}

	public boolean isUndoRollback()
	{
		return (flags & UNDO_ROLLBACK) != 0 || super.isUndoRollback();
	}

	public boolean isCopyAll()
	{
		return (flags & COPY_ALL) != 0;
	}

	public boolean isRangeCopy()
	{
		return (flags & RANGE_COPY) != 0;
	}

	public boolean isNameCopy()
	{
		return (flags & NAME_COPY) != 0;
	}

	public boolean isIndexMapped()
	{
		return (flags & INDEX_MAPPED) != 0;
	}

	/** The sheets a partial undo copies: those of the selection it was saved for. */
	public MultiSelection getSheetFilter()
	{
		return selection;
	}

	/** The selection a partial undo is saved for: its sheets, and its areas for a range copy. */
	public void setSelection(MultiSelection selection)
	{
		this.selection = selection;
		if (selection != null)
		{
			// A selection limits the copy to its sheets. Its areas are appended to any ranges
			// already held, but RANGE_COPY is not set here.
			flags &= ~COPY_ALL;
			for (int i = 0; i < selection.getRangeCount(); i++)
				ranges.add(selection.getRange(i));
		}
	}

	/** The areas a range copy copies. */
	public AreaList getRanges()
	{
		return ranges;
	}

	public void addRange(CellRange range)
	{
		ranges.add(range);
		flags |= RANGE_COPY;
	}

	public BookImpl getSourceBook()
	{
		return sourceBook;
	}

	public BookImpl getTargetBook()
	{
		return targetBook;
	}

	public boolean hasTargetBook()
	{
		return targetBook != null;
	}

	/** True when the copy goes from one book into another. */
	public boolean isCrossBook()
	{
		return targetBook != null && sourceBook != null && targetBook != sourceBook;
	}

	/**
	 * What stands in the target book for a font, validation rule or cell format of the source
	 * book: the target table's element at the index the element was copied or mapped to (its new
	 * index). Within one book, or for an element with no new index, the element itself.
	 */
	public <T extends IndexObj> T inTarget(T element)
	{
		if (!isCrossBook() || element == null || !element.isNewIndexDefined())
			return element;
		// Fonts and formulas have their own tables; any other element is looked up among cell
		// formats.
		IndexOwner table = element instanceof TextFont ? targetBook.fonts
				: element instanceof CellFormula ? targetBook.formulas : targetBook.cellFormats;
		// A new index past the end of the target table falls back to the source element.
		return element.getNewIndex() < table.getSize() ? (T) table.get(element.getNewIndex()) : element;
	}

	public SheetImpl getSourceSheet()
	{
		return sourceSheet;
	}

	public SheetImpl getTargetSheet()
	{
		return targetSheet;
	}

	public boolean hasTargetSheet()
	{
		return targetSheet != null;
	}

	public boolean isOtherSheet()
	{
		// A null target is never another sheet.
		return targetSheet != null && targetSheet != sourceSheet;
	}

	/** Sets the sheet pair that the copy is working on now. */
	public void setSheets(SheetImpl target, SheetImpl source)
	{
		targetSheet = target;
		sourceSheet = source;
	}

	public boolean isSheetScoped()
	{
		return sheetScoped;
	}

	/** Sets the flag and returns the new value. */
	public boolean setSheetScoped(boolean scoped)
	{
		sheetScoped = scoped;
		return scoped;
	}

	/** The data source in the target book that copied queries are bound to. */
	public Source getTargetSource()
	{
		return targetSource;
	}

	public void setTargetSource(Source source)
	{
		targetSource = source;
	}
}
