/*
 * Turns keyboard and mouse input on a sheet view into selection moves, cell edits and tool
 * choices, and runs each cell edit from its start to its commit. startEdit fills the one
 * FormulaEditor (editState) from the active cell's entry and format, records the selection and
 * sheets, and makes it activeEdit. While that edit is open, selection moves reach
 * buildDisplayFormula or insertRangeReference, which write references into the formula text.
 * endEdit goes through tryFinishEdit and commitEditor to store the text, put back the recorded
 * selection and clear activeEdit. findMouseHandler picks one mouse tool per press in a fixed
 * order, overlays added with addOverlay can veto an edit or its commit, and undo steps are taken
 * before a change and handed to the undo listeners after it.
 */
package com.f1j.spreadsheet;

import com.obvivio.util.DebugLog;
import com.f1j.data.DataRange;
import com.quavivan.drawing.DrawController;
import com.quavivan.drawing.TextBody;
import com.quavivan.drawing.DrawingTool;
import com.f1j.mvc.Controller;
import com.f1j.mvc.MouseHandler;
import com.f1j.mvc.ShapeView;
import com.quavivan.paint.FormatRunList;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Rect;
import com.quavivan.paint.TextFont;
import com.f1j.ss.pivot.PivotCellInfo;
import com.f1j.ss.pivot.PivotNavigation;
import com.f1j.ss.pivot.PivotRange2;
import com.f1j.ss.report.ReportController;
import com.f1j.ss.report.ReportRange;
import com.f1j.ui.InputListener;
import com.f1j.ui.TextFieldListener;
import com.f1j.ui.UIComponent;
import com.f1j.ui.UITextArea;
import com.f1j.ui.UITextField;
import com.quavivan.util.CanceledException;
import com.quavivan.util.CellValue;
import com.quavivan.util.DateTime;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.ObjConst;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.RscBase;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.TextSegmenter;
import com.quavivan.util.WeightTable;
import com.quavivan.util.WeightTableBase;

/**************************************************************************
  SheetController routes keyboard and mouse input for a sheet view
  and manages in-cell and formula bar editing.
**************************************************************************/
public class SheetController extends Controller
	implements Constants, InputListener, TextFieldListener, DrawingTool
{

	/**
	 * True only when the last findMouseHandler call picked the drag handle; each call resets it,
	 * and isHandled reports it.
	 */
	private boolean mouseHandled = false;
	/**
	 * Number of live overlays; only the first listenerCount slots of listeners are used.
	 */
	private int listenerCount;
	/**
	 * Overlays in the order addOverlay received them, with room for two at first and doubled when
	 * full.
	 */
	private SheetOperations[] listeners = new SheetOperations[2];
	/**
	 * Scratch buffer shared by refreshEditorText and the merged-cell case of buildDisplayFormula;
	 * each use clears or sets it before reading it.
	 */
	TextBuffer buffer = new TextBuffer();
	
	/**
	 * Made on the first getEditor call and then reused for fills, clears and range copies.
	 */
	transient SheetEditor fillTool;
	
	final transient View view;
	
	transient MouseHandler chartHandle;
	transient MouseHandler shapeHandle;
	transient MouseHandler imageHandle;
	transient MouseHandler dragHandle;
	private transient PivotNavigation pivotHelper;
	transient MouseHandler objectHandle;
	transient MouseHandler selectionHandler;
	transient MouseHandler resizeHandler;
	transient MouseHandler rowHeightHandle;
	transient MouseHandler dropdownHandle;
	transient MouseHandler hyperlinkHandle;
	/**
	 * Reused by layoutEditor and fitEditorBounds to measure the edited cell, so no rectangle is
	 * allocated per layout.
	 */
	transient Rect editorBounds;
	/**
	 * Source range of a pending fill: selectRangeAll sets it, applyFillRange takes and clears it,
	 * and the key code 27 branch of handleKey drops it.
	 */
	transient CellRange pendingRange;
	/**
	 * Active cell at the last saveEditState, stored in the argument order lastCell.set receives;
	 * autoFillFollowup measures the step from it.
	 */
	transient CellPoint lastCell;
	/**
	 * Set by markDirty and consumed by flushPendingRefresh, which then syncs the formula bar text
	 * once.
	 */
	transient boolean needsRefresh;
	/**
	 * The single FormulaEditor, made on the first getEditState call; activeEdit points to it only
	 * while an edit is open.
	 */
	transient FormulaEditor editState;
	transient FormulaEditor activeEdit;
	
	/**
	 * savedFlag keeps quickEdit and savedFlag2 keeps whether the formula bar was used; both are
	 * set by saveEditState before an edit closes and read back by autoFillFollowup.
	 */
	transient boolean savedFlag;
	transient boolean savedFlag2;
	/**
	 * True only when autofill is enabled and an edit was open at the last saveEditState.
	 */
	transient boolean autoFillPending;
	/**
	 * Raised by refreshAfterChange and by the version message in commitEditor; key handlers
	 * compare it before and after endEdit and skip their cursor move when it changed.
	 */
	transient int changeCount;
	/**
	 * Set while startEdit reports a locked cell, so a report that calls back into startEdit shows
	 * no second message.
	 */
	transient boolean reentrant;
	
	/**
	 * Bounds last given to the in-cell editor by layoutEditor or fitEditorBounds; fitEditorBounds
	 * returns false when asked for the same bounds again.
	 */
	private HitRect overlayBounds = new HitRect();
	/**
	 * Part of the summed scroll offsets that is smaller than one step, kept with its sign across
	 * scrollBy calls.
	 */
	private int scrollRemainder = 0;
	private int scrollUnit = 0;
	/**
	 * Edits text inside shapes; the DrawingTool methods near the end forward to it.
	 */
	private CellEditor editorDelegate = new CellEditor(this);
	
	/**
	 * Names of the functions with ids 358, 65 and 66 in the UI locale, looked up on the first need
	 * in buildDisplayFormula and then kept.
	 */
	private transient String pivotFunctionName;
	private transient String dateFunctionName;
	private transient String timeFunctionName;
	/**
	 * Pane order for key code 117: forwardCycle[p] is the next pane, so a forward walk runs 0, 2,
	 * 3, 1 and back to 0, while backwardCycle runs 0, 1, 3, 2, the same ring reversed.
	 */
	static final transient int[] forwardCycle = { 2, 0, 3, 1};
	static final transient int[] backwardCycle = { 1, 3, 0, 2};
	
	/**
	 * Appends an overlay; one added twice is asked twice. Example: with both starting slots full,
	 * the third add copies them into an array of four.
	 */
	public void addOverlay(SheetOperations overlay)
	{
		if (listenerCount == listeners.length)
		{
			SheetOperations[] grown = new SheetOperations[listeners.length * 2];
			System.arraycopy(listeners, 0, grown, 0, listenerCount);
			listeners = grown;
		}
		listeners[listenerCount++] = overlay;
	}
	
	/**
	 * Counts a change and then closes any open edit without storing it, so a key handler watching
	 * changeCount drops its follow-up move.
	 */
	public void refreshAfterChange()
	{
		changeCount++;
		endEdit(false, false);
	}
	
	public void clearPendingRange()
	{
		pendingRange = null;
	}
	
	/**
	 * Builds every mouse tool once, each bound to this controller, and marks the editor text dirty
	 * so the first flushPendingRefresh loads the active cell's entry into the formula bar.
	 */
	public SheetController(View view)
	{
		super(view);
		this.view = view;
		objectHandle = new SelectionTool(this);
		selectionHandler = new RangeMoveTool2(this);
		resizeHandler = new CellToolBase(this, false);
		rowHeightHandle = new RowHeightDragTool(this);
		shapeHandle = new ShapeTracker(this);
		imageHandle = new ImageTracker(this);
		// the drag handle leaves a link's cells to the hyperlink handle tested after it
		dragHandle = new SelectionTool(this)
		{
			public boolean isInCellArea()
			{
				return super.isInCellArea() && !getView().isOverHyperlink(getX(), getY());
			}
		};
		chartHandle = new ChartTracker(this);
		dropdownHandle = new DropdownTracker(this);
		hyperlinkHandle = new HyperlinkTool(this);
		editorBounds = new Rect();
		lastCell = new CellPoint();
		markDirty();
	}
	
	/**
	 * Clears contents on every selected range, with the kind of clear in the low two bits of
	 * fillType and fillFlags as the editor's clear flags. Example: the key code 127 branch of
	 * handleKey passes type 2 with flags 15.
	 */
	public void applySelectionOp(short fillType, short fillFlags)
		throws AccessDeniedException, DataConflictException,
		InvalidArgumentException, F1Exception
	{
		RangeSelection2 selection = getSelection().getRangeSelection();
		// Zero in the low bits asks first: with a selection, a message box is shown, and only an
		// answer of 4 repeats the call with type 3; any other answer clears nothing.
		if ((fillType & 3) == 0)
		{
			RscBase resources = Resources.getResources(getBook3().getGroup(), getHost().getUILocale());
			if (selection.getRangeCount() != 0)
			{
				if (view.messageBox(
						resources.getString(1073741877),
						resources.getString(1073741878),
						(short)12) == 4)
					applySelectionOp((short)3, fillFlags);
			}
		}
		else if ((fillType & ~3) != 0)
			throw new InvalidArgumentException(com.quavivan.util.InvalidArgumentException.eGeneric);
		else
		{
			// Type 1 adds flag 0x4000 to whatever flags the caller passed.
			if (fillType == 1)
				fillFlags |= 0x4000;
			// The flags are set on the shared editor once before the loop, so every range is
			// cleared with the same flags.
			getEditor().setClearFlags(fillFlags);
			for (int i = 0; i < selection.getRangeCount(); i++)
				getEditor().clearRange(selection.getRange(i), false, (short)0, fillType, true);
		}
	}

	/**
	 * Closes the open edit and returns true when none remains. For the formula editor it first
	 * goes back to the sheet and sheet selection recorded by startEdit, then restores the recorded
	 * range selection, and only then commits, so the entry lands in the cell where the edit began
	 * even after clicks elsewhere picked references.
	 */
	private boolean tryFinishEdit(boolean commit, boolean keepEditing)
	{
		if (activeEdit != null)
		{
			view.refresh();
			// Any editor other than editState is only hidden, leaving activeEdit set, so the
			// method returns false.
			if (activeEdit == getEditState())
			{
				if (getCurrentSheet() != null
						&& (getCurrentSheet().getSheetNumber() != editState.mode
								|| !ObjConst.isEqual(getSheetSelection().sheets,
										editState.flags)))
				{
					getSheetSelection().sheets = ObjConst.copy(editState.flags);
					// committed is true only while setSheet runs; buildDisplayFormula writes
					// nothing into a committed edit, so a call during the switch leaves the
					// formula alone.
					editState.committed = true;
					view.setSheet(getActiveBook().getSheet(editState.mode));
					editState.committed = false;
				}
				getSelection().getRangeSelection().copyFrom(editState.mnHelper,
						getBook3().getCopyInfo());
				// When commitEditor refuses (formula not allowed, overlay veto, failed store), the
				// edit stays open and the method returns false.
				if (commitEditor(commit, keepEditing))
				{
					View editView = view;
					// activeEdit is cleared before the view drops its editor, so isEditing is
					// already false for anything the view calls back.
					activeEdit = null;
					editView.setActiveEditor((EditorControl)null);
					editState.active = false;
					editState.currentField = null;
					restoreEditorFocus();
					view.requestFocus();
					markDirtyAndRepaint();
				}
			}
			else
				showEditor((UITextField)null);
		}
		return activeEdit == null;
	}

	/**
	 * The shape-text editor is ended first with the same commit flag; duringMouseEvent then
	 * reaches commitEditor as its array-formula flag.
	 */
	public boolean endEdit(boolean commit, boolean duringMouseEvent)
	{
		setEditing(commit);
		return tryFinishEdit(commit, duringMouseEvent);
	}

	/**
	 * Returns true unless an edit fails to start. A text-field event the base controller ignores
	 * becomes the shown editor during an edit, or starts an edit from the cell's current entry;
	 * any other event cancels the view's tracker when the view has focus.
	 */
	public boolean handleInput(UIComponent event)
	{
		boolean handled = true;
		if (!super.handleInput(event))
		{
			if (event instanceof UITextField)
			{
				if (isEditing())
					showEditor((UITextField)event);
				else
					handled = startEdit(false, false, false, 0, null);
			}
			else
				cancelIfFocused();
		}
		return handled;
	}
	
	/**
	 * Created on first use and kept for the life of the controller.
	 */
	public SheetEditor getEditor()
	{
		SheetEditor editor;
		if (this.fillTool != null)
			editor = this.fillTool;
		else
			this.fillTool = editor = new SheetEditor(this);
		return editor;
	}
	
	public Book getBook3()
	{
		return view.getBook();
	}

	public BookViewInfo getSheetSelection()
	{
		return view.getBookViewInfo();
	}
	
	public DrawController newDrawingHelper()
	{
		return new DrawController(this,
				getView2().getDrawingLayer());
	}
	
	public PivotNavigation newPivotHelper()
	{
		return new PivotNavigation(this,
				getView2().getPivotLayer());
	}

	/** On a sheet with pivot tables, the tool of a press on a pivot cell, its helper made on first use. */
	private MouseHandler getPivotCells()
	{
		// A sheet without pivot ranges gets no helper, so none is built for plain sheets.
		if (getSheetImpl().getPivotRangeCount() == 0)
			return null;
		if (pivotHelper == null)
			pivotHelper = newPivotHelper();
		return pivotHelper.getCellHandler();
	}
	
	/** Draws the border lines of the report designs on the current sheet. */
	public com.f1j.ss.report.ReportFormatter getReportFormatter()
	{
		return new com.f1j.ss.report.ReportFormatter(getSheetImpl());
	}

	ReportController newReportHelper()
	{
		return new ReportController(this,
				getView2().getReportLayer());
	}

	/** In report design mode the tracker of the band tabs, its controller made on first use. */
	private MouseHandler getReportBands()
	{
		com.f1j.ss.report.ReportModel report = getView2().getReport();
		if (report == null)
			return null;
		// A report without an editor gets a new ReportController, given the host, before its
		// highlighter is read.
		if (report.getEditor() == null)
			newReportHelper().setHost(getHost());
		return report.getEditor().getHighlighter();
	}

	public Sheet getSheet2()
	{
		return view.getCurrentSheet();
	}
	
	public SheetImpl getSheetImpl()
	{
		return view.getCurrentSheet();
	}
	
	public SheetOptions getSelection()
	{
		return view.getSheetOptions();
	}
	
	/**
	 * Writes the first and last index of the selected sheets into result[0] and result[1]; they
	 * must form one unbroken run. Example: of five sheets with 1, 2 and 3 selected the result is
	 * [1, 3]; with only 1 and 3 selected the check at index 3 throws error 35. result needs at
	 * least two slots.
	 */
	public void getSelectedTabs(int[] result) throws F1Exception
	{
		int position = 0;
		int count = getActiveBook().getSheetCount();
		BookViewInfo info = getSheetSelection();
		// Reaching the sheet count without a selected sheet throws error 35.
		while (!info.isSheetSelected(position))
		{
			if (++position == count)
				ObjConst.throwError((short)35);
		}
		int last;
		// The empty loop only advances last over the selected sheets that follow the first one.
		for (last = position; last + 1 < count && info.isSheetSelected(last + 1); last++)
		{
		}
		// A selected sheet after the run breaks the contiguity and throws error 35.
		for (int i = last + 1; i < count; i++)
		{
			if (info.isSheetSelected(i))
				ObjConst.throwError((short)35);
		}
		result[0] = position;
		result[1] = last;
	}
	
	public View getView2()
	{
		return view;
	}

	public void markDirty()
	{
		needsRefresh = true;
	}
	
	/**
	 * Unlike markDirty, also asks the view to schedule a repaint.
	 */
	public void markDirtyAndRepaint()
	{
		needsRefresh = true;
		view.scheduleRepaint();
	}
	
	/**
	 * True only while activeEdit is set and still active, so a hidden editor that keeps activeEdit
	 * answers false.
	 */
	public boolean isEditing()
	{
		return activeEdit != null && activeEdit.isActive();
	}

	public boolean hasPendingRange()
	{
		return pendingRange != null;
	}

	/**
	 * True when any selected sheet is protected; no selected sheet gives false.
	 */
	public boolean hasProtectedSheet()
	{
		for (int i = 0; i < getActiveBook().getSheetCount(); i++)
		{
			if (getSheetSelection().isSheetSelected(i))
				if (getActiveBook().getSheet(i).isProtected())
					return true;
		}
		return false;
	}
	
	/**
	 * Every selected sheet must allow flag; with no sheet selected the answer is true.
	 */
	public boolean allSelectedSheetsAllow(int flag)
	{
		for (int i = 0; i < getActiveBook().getSheetCount(); i++)
		{
			if (getSheetSelection().isSheetSelected(i))
				if (!getActiveBook().getSheet(i).isAllowed(flag))
				return false;
		}
		return true;
	}
	
	public boolean handleKey(UIComponent event, int keyCode)
	{
		// a key of a shape's text editor, or any key while no cell is edited, goes to the drawing
		// layer first (Escape ends the text edit; with shapes selected, Delete deletes them)
		boolean handled = super.handleKey(event, keyCode) || (handlesEvent(event) || !isEditing())
				&& getView2().getDrawingLayer().getController().handleKeyPress(event, keyCode);
		// The cell handling below runs only when the base controller and drawing layer left the
		// key; key codes are matched as numbers, and an F1Exception from any branch is reported,
		// not thrown.
		if (!handled)
		{
			// A tracker that is mid-drag owns input, so the key is left to it by returning false.
			if (hasActiveOverlay())
				return false;
			CellGeometry geometry = view.getGeometry(view.getActivePane(), 63);
			// Cell keys are skipped while Alt is down; the key then stays unhandled.
			if (!isAltDown())
			{
				boolean isWritable = getSelection().getRangeSelection().isEditable();
				boolean allowRanges = getSelection().getRangeSelection().getRangeCount() > 0;
				// moveAfterEnter gates both the move after a commit and every navigation key in
				// the default branch.
				boolean simulateClick = getSelection().moveAfterEnter();
				boolean fillMultipleCells = getSelection().allowMultiline();
				boolean didAlt = isAltDown();
				boolean didControl = isControlDown();
				// didMultipleCells means control with a selection, and didShiftMultipleCells means
				// shift with a selection.
				boolean didMultipleCells = allowRanges && didControl;
				boolean didShift = isShiftDown();
				boolean didShiftMultipleCells = allowRanges && didShift;
				boolean didScrollLock = isScrollLock();
				// True only with shift and control both down and a selection; commits then skip
				// saving state, moving the cursor and autofill.
				boolean discardTab = didShiftMultipleCells & didMultipleCells;
				// True when neither Alt, control nor shift is down; several branches act only
				// then.
				boolean isNotDefaultRect = !didAlt && !didControl && !didShift;
				
				Sheet sheet = getCurrentSheet();
				try
				{
					keySwitch: switch (keyCode)
					{
						case 9:
						{
							// Control is excluded here, so discardTab is false in this branch and
							// the state is always saved.
							if (!didControl)
							{
								handled = true;
								// Taken before endEdit so that a change counted during the commit
								// cancels the move.
								int changeCountBefore = changeCount;
								if (!discardTab)
									saveEditState();
								// With tab handling off the key stays unhandled; autoFillFollowup
								// still runs but, with the cell unmoved, its step is zero and it
								// starts nothing.
								if (getSelection().allowTab)
								{
									// Moves sideways, backwards with shift, only when the edit
									// closed, ranges exist, moveAfterEnter is on and no change was
									// counted meanwhile.
									if (endEdit(true, discardTab) && !discardTab
											&& allowRanges
											&& simulateClick
											&& changeCount == changeCountBefore)
										moveCursor(true, didShiftMultipleCells);
								}
								else
									handled = false;
								if (!discardTab)
									autoFillFollowup();
							}
							break;
						}
						case 10:
						{
							handled = true;
							// A pending editor operation is completed instead of a cell edit being
							// committed.
							if (getEditor().isPending())
								getEditor().complete(true);
							else
							{
								int changeCountBefore = changeCount;
								if (!discardTab)
									saveEditState();
								// Same rule as the code 9 branch, but moving down the column
								// instead of across the row.
								if (endEdit(true, discardTab) && !discardTab
										&& allowRanges
										&& simulateClick
										&& changeCount == changeCountBefore)
									moveCursor(false, didShiftMultipleCells);
								if (!discardTab)
									autoFillFollowup();
							}
							break;
						}
						case 27:
						{
							if (isNotDefaultRect)
							{
								handled = true;
								// Cancels the editor's running operation when there is one;
								// otherwise it drops a pending fill source and discards any open
								// edit.
								if (getEditor().isActive())
									getEditor().cancel();
								else
								{
									clearPendingRange();
									if (activeEdit != null)
										endEdit(false, false);
								}
							}
							break;
						}
						case 113:
						{
							if (isNotDefaultRect)
							{
								handled = true;
								// By precedence, an open edit skips the line-break test; without
								// one, an edit must start on a selection and its text must hold a
								// line break. allowMultiline must be on in both cases.
								if ((isEditing()
										|| (allowRanges || (isWritable && isSingleSheetProtected()))
												&& startEdit(false, true, false, 0, null)
												&& editState.currentField.indexOf('\n') >= 0)
										&& fillMultipleCells)
								{
									// Shows the text in a host dialog with the field's selection
									// and writes the result back, repeating until endEdit commits;
									// a cancelled dialog returns null and discards the edit.
									do
									{
										RscBase resource = Resources.getResources(getBook3()
												.getGroup(),
												getHost().getUILocale());
										String newText = getHost()
												.editText(resource
														.getString(1073741881),
														editState.currentField
																.getText(),
														6,
														50,
														editState.currentField
																.getSelectionStart(),
														editState.currentField
																.getSelectionEnd());
										if (newText == null)
										{
											refreshAfterChange();
											break;
										}
										editState.currentField
												.setCheckedText(newText);
									}
									while (!endEdit(true, false));
								}
							}
							break;
						}
						case 114:
						{
							// onToggle receives true when control is up; in this class its body is
							// empty.
							if (isNotDefaultRect && getSheetSelection().canToggle())
							{
								handled = true;
								onToggle(!isControlDown());
							}
							break;
						}
						case 115:
						{
							if (isNotDefaultRect)
							{
								handled = true;
								// Only a formula edit is touched: the reference at the caret is
								// rewritten by insertRangeReference.
								if (activeEdit != null
										&& activeEdit.isFormula())
									insertRangeReference();
							}
							break;
						}
						case 117:
						{
							if (!didMultipleCells)
							{
								handled = true;
								// Pane cycling runs only when splitPanes is false.
								if (!getSelection().splitPanes)
								{
									int oldPane = view.getActivePane();
									int newPane = oldPane;
									// Steps through the ring, skipping hidden panes, until a
									// visible pane or the start is reached. Example: from pane 0
									// with panes 2 and 3 hidden, the forward walk tries 2, 3, then
									// settles on 1.
									do
									{
										newPane = didShiftMultipleCells ? backwardCycle[newPane]
												: forwardCycle[newPane];
									}
									while ((newPane != oldPane)
											&& !view.isPaneVisible(newPane));
									if (newPane != oldPane)
										view.setActivePane(newPane, true);
								}
							}
							break;
						}
						// These two codes fall out with handled still false.
						case 118:
						case 123:
							break;
						case 120:
						{
							handled = true;
							// Recalculation waits until the edit commits; with control and shift
							// down a forced recalc runs before the normal one.
							if (endEdit(true, false))
							{
								if (isControlDown() && isShiftDown())
									getActiveBook().forceRecalc();
								getActiveBook().recalc();
							}
							break;
						}
						case 127:
						{
							// Acts only with no open edit and no modifier down.
							if ((activeEdit == null) & isNotDefaultRect)
							{
								handled = true;
								if (getSelection().canClear()
										&& allowRanges)
								{
									view.showActiveCell();
									SheetViewBase viewTool = null;
									// The undo step is taken before the clear, so it holds the
									// state to go back to; it is added only if applySelectionOp
									// returns without throwing.
									if (isUndoEnabled())
									{
										viewTool = SheetViewBase.forResource(view, 1073741906);
									}
									applySelectionOp((short)2, (short)15);
									if (viewTool != null)
										addUndo(viewTool);
								}
							}
							break;
						}
						default:
						{
							// Navigation starts from the selection's corner when shift extends a
							// selection, else from the active cell; findDataEdge moves this copy
							// in place.
							CellPoint activeCellPoint = new CellPoint(
									didShiftMultipleCells ? getSelection()
											.getRangeSelection().cornerPoint
											: getSelection()
													.getRangeSelection().getActiveCell());
							// Navigation needs moveAfterEnter on and no open edit other than a
							// quick edit; otherwise the key is left unhandled.
							if (!simulateClick
									|| activeEdit != null && !activeEdit.quickEdit)
								break;
							// Set here for the listed codes; any other code reaches the line after
							// the inner switch, which sets it back to false.
							handled = true;
							switch (keyCode)
							{
								case 33:
								case 34:
								{
									// Control with a selection changes sheets instead: the nearest
									// sheet before or after whose hidden state is 0, or a beep
									// when there is none.
									if (didMultipleCells)
									{
										int sheetNumber = getCurrentSheet()
												.getSheetNumber();
										int sheetPage = sheetNumber;
										if (keyCode == 33)
										{
											while (--sheetPage >= 0)
											{
												if (getActiveBook().getSheet(sheetPage).getHiddenState() == 0)
												{
													sheetNumber = sheetPage;
													break;
												}
											}
										}
										else
										{
											while (++sheetPage < getActiveBook().getSheetCount())
											{
												if (getActiveBook().getSheet(sheetPage).getHiddenState() == 0)
												{
													sheetNumber = sheetPage;
													break;
												}
											}
										}
										if (sheetNumber != getCurrentSheet()
												.getSheetNumber())
											view.setSheet(getActiveBook()
													.getSheet(sheetNumber));
										else
											DebugLog.beep2();
										break keySwitch;
									}
									// Scrolls one page up or down; unless scroll lock is on, it
									// then selects the new first visible row, or, when the scroll
									// left the first visible row unchanged, the first or last
									// visible row.
									GridLayout rows = geometry.colLayout;
									boolean keyUp = keyCode == 33;
									int startRow = rows.getFirstVisible();
									moveActiveCell(!didMultipleCells, keyUp ? 3
											: 2, 0, true);
									if (!didScrollLock)
									{
										int newRow = rows.getFirstVisible();
										if (startRow == newRow)
											newRow = keyUp ? rows.getFirstVisible()
													: rows.getLastVisible();
										if (didMultipleCells)
											selectCell(activeCellPoint.getRow(),
													newRow, didShiftMultipleCells,
													false);
										else
											selectCell(newRow,
													activeCellPoint.getColumn(),
													didShiftMultipleCells, false);
									}
									break keySwitch;
								}
								case 35:
								{
									// Control goes to the bottom-right corner of the sheet's
									// active range.
									if (didControl)
									{
										RangeRef current = sheet
												.getActiveRange();
										selectCell(current.getRow2(),
												current.getCol2(),
												didShiftMultipleCells, false);
										break keySwitch;
									}
									// Without control, goes to the last used column of the current
									// row; a negative answer, an empty row, gives column 0.
									int lastColForRow = sheet
											.getLastColForRow(activeCellPoint
													.getRow());
									selectCell(
											activeCellPoint.getRow(),
											lastColForRow < 0 ? 0
													: lastColForRow,
											didShiftMultipleCells, false);
									break keySwitch;
								}
								case 36:
								{
									SheetOptions sel = getSelection();
									// Control with a selection goes to the split row in split
									// panes or row 0, otherwise the row stays; the column is the
									// split column or 0.
									selectCell(
											(didMultipleCells ? sel.splitPanes ? sel
													.getSplitRow()
													: 0
													: activeCellPoint
															.getRow()),
											sel.splitPanes ? sel.getSplitCol() : 0,
											didShiftMultipleCells, false);
									break keySwitch;
								}
								case 37:
								{
									// For codes 37 to 40 alike: with arrow keys off the key is
									// unhandled, scroll lock scrolls the view, control jumps to
									// the data edge in directions 0, 2, 1 and 3, and otherwise the
									// cell moves one step.
									if (!getSelection().allowArrowKeys)
									{
										handled = false;
										break keySwitch;
									}
									if (didScrollLock)
										moveActiveCell(false, 1, 0, true);
									else if (didMultipleCells)
									{
										((SheetImpl)sheet)
												.findDataEdge((short)0,
														activeCellPoint);
										selectCell(
												activeCellPoint.getRow(),
												activeCellPoint.getColumn(),
												didShiftMultipleCells, false);
									}
									else
										moveByOffset(0, -1, didShiftMultipleCells);
									break keySwitch;
								}
								case 38:
								{
									if (!getSelection().allowArrowKeys)
									{
										handled = false;
										break keySwitch;
									}
									if (didScrollLock)
										moveActiveCell(true, 1, 0, true);
									else if (didMultipleCells)
									{
										((SheetImpl)sheet)
												.findDataEdge((short)2,
														activeCellPoint);
										selectCell(
												activeCellPoint.getRow(),
												activeCellPoint.getColumn(),
												didShiftMultipleCells, false);
									}
									else
										moveByOffset(-1, 0, didShiftMultipleCells);
									break keySwitch;
								}
								case 39:
								{
									if (!getSelection().allowArrowKeys)
									{
										handled = false;
										break keySwitch;
									}
									if (didScrollLock)
										moveActiveCell(false, 0, 0, true);
									else if (didMultipleCells)
									{
										((SheetImpl)sheet)
												.findDataEdge((short)1,
														activeCellPoint);
										selectCell(
												activeCellPoint.getRow(),
												activeCellPoint.getColumn(),
												didShiftMultipleCells, false);
									}
									else
										moveByOffset(0, 1, didShiftMultipleCells);
									break keySwitch;
								}
								case 40:
								{
									if (!getSelection().allowArrowKeys)
									{
										handled = false;
										break keySwitch;
									}
									if (didScrollLock)
										moveActiveCell(true, 0, 0, true);
									else if (didMultipleCells)
									{
										((SheetImpl)sheet)
												.findDataEdge((short)3,
														activeCellPoint);
										selectCell(
												activeCellPoint.getRow(),
												activeCellPoint.getColumn(),
												didShiftMultipleCells, false);
									}
									else
										moveByOffset(1, 0, didShiftMultipleCells);
									break keySwitch;
								}
								default:
									break;
							}
							handled = false;
							break;
						}
					}
				}
				catch (F1Exception e)
				{
					// The error is shown and handled keeps whatever value the branch had set.
					view.reportError(e);
				}
			}
		}
		return handled;
	}

	/**
	 * During an edit, printable characters go into the field while the host has focus; otherwise a
	 * printable character or backspace starts a quick edit with that character as the whole entry.
	 */
	public boolean handleKeyChar(UIComponent event, char keyChar)
	{
		if (super.handleKeyChar(event, keyChar))
			return true;
		if (hasActiveOverlay())
			return false;
		WeightTableBase table = WeightTable
				.getWeightTable(getBook3().getGroup());
		if (isEditing())
		{
			// Typing % just before the trailing % that startEdit added moves the caret past it.
			// Example: typing 5 in a percent cell gives "5%" with the caret at 1; typing % then
			// sets the caret to 2 instead of giving "5%%".
			if (editState.currentField.isFocus()
					&& editState.dirty
					&& keyChar == '%')
			{
				int selectionStart = editState.currentField
						.getSelectionStart();
				String text = editState.currentField.getText();
				if (selectionStart >= 0
						&& (selectionStart == editState.currentField
								.getSelectionEnd())
						&& (selectionStart == text.length() - 1)
						&& text.charAt(selectionStart) == '%')
				{
					editState.currentField.setCaretPosition(selectionStart + 1);
					return true;
				}
			}
			// Only characters at or above space are inserted; control characters are left to other
			// handlers.
			if (getHost().isFocus() && keyChar >= ' ')
			{
				editState.currentField.replaceSelection(String
						.valueOf(keyChar));
				return true;
			}
		}
		else if ((isControlDown() == isAltDown()
				|| (ParseCursor.isPrintable(keyChar) && !table
						.isLetterOrDigit(table.getParseWeight(keyChar))))
				&& (keyChar == '\b' || ParseCursor.isPrintable(keyChar)))
		{
			// Backspace starts an empty entry; a plain character is accepted when control and Alt
			// are both up or both down, or when it is printable but not a letter or digit.
			String initialText = keyChar == '\b' ? "" : new Character(
					keyChar).toString();
			// Opens a replacing quick edit in the in-cell area; the caret goes after the typed
			// character, which for a percent cell is just before the added %.
			if (startEdit(true, true, true, keyChar, initialText)
					&& getEditState().currentField != null)
			{
				editState.currentField.setCaretPosition(initialText.length());
				return true;
			}
		}
		return false;
	}

	private boolean hasActiveOverlay()
	{
		// True only while the view's tracker is mid-drag.
		return view.getActiveTracker() != null
				&& view.getActiveTracker().isTracking();
	}

	/**
	 * Handlers are tried in a fixed priority: dropdown, base controller, selection handles,
	 * shapes, charts, images, row boundaries, pivot cells, drag, hyperlinks, objects, and finally
	 * resize. The first hit wins.
	 */
	protected boolean findMouseHandler(MouseHandler[] handlers)
	{
		// Reset first, so only a drag-handle pick in this call leaves it true.
		mouseHandled = false;
		// The dropdown arrow wins before the base controller and every cell tool.
		boolean found = dropdownHandle.hitTest();
		if (found)
			handlers[0] = dropdownHandle;
		else if (!(found = super.findMouseHandler(handlers)))
		{
			int mouseX = getHost().getMouseX();
			int mouseY = getHost().getMouseY();
			// Cell tools answer only in the active view or when the sheet options' mode is 1.
			if (view.isActive()
					|| view.getSheetOptions().mode == 1)
			{
				int pane = view.paneAt(mouseX, mouseY);
				// The press must lie in the view rectangle of a real pane.
				if (pane >= 0 && getGeometry(pane, 63).getViewRect().contains(mouseX, mouseY))
				{
					// For a BookImpl the book's current listener view is used; its controller lets
					// a non-interactive view take a press on an object while that view edits a
					// formula.
					ShapeView listener = getOwner();
					if (getActiveBook() instanceof BookImpl)
						listener =
							(View)((BookImpl)getActiveBook()).cache
								.getCurrentBookListener();
					SheetController controller = listener == null ? null :
						(SheetController)listener.getController();
					if (getSelection().mouseEnabled)
					{
						found = true;
						// A locked view picks no cell tool, though the resize test below still
						// runs.
						if (view.isLocked())
							found = false;
						else if (view.interactive)
						{
							// showHandles gates the drawing grips, range move, shape and chart
							// tools.
							boolean layoutSelection = getSelection().showHandles;
							// in drawing mode the drawing layer's handler inserts the chosen shape; a
							// grip of the selected shape resizes it, a click into its text edits it
							DrawController drawing = getView2().getDrawingLayer().getController();
							// One-slot array filled by chooseHandler or by the grip and text
							// finders.
							com.f1j.mvc.InputHandler[] inserter = new com.f1j.mvc.InputHandler[1];
							MouseHandler bands = getReportBands();
							MouseHandler pivotCells = getPivotCells();
							// Drawing mode (selection mode 0 or more) comes first, then the report
							// band tabs, then the grips or text of the selected shape.
							if (drawing.getSelectionMode() >= 0 && drawing.chooseHandler(inserter))
								handlers[0] = inserter[0];
							else if (bands != null && bands.hitTest())
								handlers[0] = bands;
							else if (layoutSelection && allSelectedSheetsAllow(8) && !getHost().isPopupTrigger()
									&& ((inserter[0] = drawing.findGripHandler()) != null
									|| (inserter[0] = drawing.findTextHandler()) != null))
								handlers[0] = inserter[0];
							else if (layoutSelection && allSelectedSheetsAllow(1073741824)
									&& selectionHandler.hitTest())
								handlers[0] = selectionHandler;
							else if (layoutSelection && allSelectedSheetsAllow(8)
									&& shapeHandle.hitTest())
								handlers[0] = shapeHandle;
							else if (layoutSelection && allSelectedSheetsAllow(16)
									&& chartHandle.hitTest())
								handlers[0] = chartHandle;
							else if (!hasProtectedSheet()
									&& imageHandle.hitTest())
								handlers[0] = imageHandle;
							else if (!hasProtectedSheet()
									&& rowHeightHandle.hitTest())
								handlers[0] = rowHeightHandle;
							else if (pivotCells != null && pivotCells.hitTest())
								handlers[0] = pivotCells;
							else if (!hasProtectedSheet()
									&& dragHandle.hitTest())
							{
								handlers[0] = dragHandle;
								// Only the drag handle marks the press as handled for isHandled.
								mouseHandled = true;
							}
							else if (hyperlinkHandle.hitTest())
								handlers[0] = hyperlinkHandle;
							else if (objectHandle.hitTest())
								handlers[0] = objectHandle;
							else
								found = false;
						}
						else if (controller != null
								&& listener.isActive()
								&& controller.activeEdit == controller.getEditState()
								&& controller.activeEdit.isFormula()
								&& objectHandle.hitTest())
							handlers[0] = objectHandle;
						else
							found = false;
					}
					// The resize tool is the last resort whenever nothing above was picked, even
					// with the mouse disabled in the sheet options.
					if (!found)
					{
						found = true;
						if (resizeHandler.hitTest())
							handlers[0] = resizeHandler;
						else
							found = false;
					}
				}
			}
		}
		return found;
	}

	/**
	 * Removes every occurrence of overlay and keeps the rest in order.
	 */
	public void removeOverlay(SheetOperations overlay)
	{
		int fill = 0;
		for (int i = 0; i < listenerCount; i++)
			if (listeners[i] != overlay)
				listeners[fill++] = listeners[i];
		listenerCount = fill;
	}

	public void showEditor(UITextField field)
	{
		// Only a change of field counts; for a new non-null field the open edit takes focus when
		// the view has it.
		if (getEditState().setField(field))
		{
			if (field != null)
				commitIfFocused();
		}
	}

	/**
	 * Opens a cell edit on the active cell and returns true when one is open. replaceExisting
	 * starts from initialText (or from empty) instead of the cell's entry, focusOnly prefers the
	 * in-cell area over the formula bar, and overrideActive becomes quickEdit. With an edit
	 * already open it only cancels the editor's operation and returns true.
	 */
	public boolean startEdit(boolean replaceExisting, boolean focusOnly, boolean overrideActive, int initialKey, String initialText)
	{
		getEditor().cancel();
		// Initial text without replaceExisting ends with the whole entry selected. Example:
		// autoFillFollowup passes the next series entry this way, so typing over it replaces it.
		int initialStartAnchor = !replaceExisting && initialText != null ? 1 : 0;
		boolean addPercentSign = false;
		if (activeEdit == null)
		{
			// A locked cell, or a protected selected sheet while the selection is editable,
			// refuses the edit; the error is shown only if showLockedError allows it.
			if (isCellLocked()
					|| (view.getSelection().isEditable() && isSingleSheetProtected()))
			{
				if (!reentrant)
				{
					reentrant = true;
					if (getSelection().showLockedError())
					{
						AccessDeniedException exception = new AccessDeniedException(AccessDeniedException.eLockedCells);
						view.reportError(exception);
					}
					reentrant = false;
				}
				return false;
			}
			else
			{
				// RangeSelection2.isEditable answers whether protection hides the selection (the
				// check above); an edit here needs a cell selection protection lets through.
				if (view.isLocked() || !view.getSelection().isVisibleSelection())
				{
					return false;
				}
			}
			
			// Stays null when no editor can be shown, which ends in a beep.
			UITextField field = null;
			getEditState().quickEdit = overrideActive;
			// An edit needs either a formula bar field or in-cell editing turned on.
			if ((editState.textField != null)
					|| getSelection().inCellEditing())
			{
				view.prepareEdit();
				editState.beginEdit(
						getCurrentSheet().getBook().getDefaultFont());
				// Without a replacement the entry is read from the cell; an array formula loses
				// its first and last characters, and a failed read leaves initialText null.
				if (initialText == null && !replaceExisting)
				{
					try
					{
						initialText = view.getCellAccess().getEntry();
						if (getCurrentSheet()
							.isArrayFormula(view.getActiveRow(), view.getActiveCol()))
						{
								initialText = initialText.substring(
									1, initialText.length() - 1);
						}
					}
					catch (F1Exception e) { }
				}
				CellRecord record = getCurrentSheet().getCell(view.getActiveRow(),
						view.getActiveCol());
				// An empty cell takes the format of the range at that position.
				CellFormatState fmtState = record != null ? record.getFormat()
						: getCurrentSheet().getRangeAt(view.getActiveRow(),
								view.getActiveCol(), 1);
				byte pickMode = 1;
				if (replaceExisting)
				{
					// For a percent-formatted cell, typed text made only of digits and minus signs
					// gets a trailing %. Example: "12" becomes "12%", "1a" stays as it is, and no
					// typed text gives "%".
					if (fmtState.numberFormat.getType() == 5)
					{
						addPercentSign = true;
						if (initialText != null)
						{
							WeightTableBase table = 
									getBook3().getGroup().getWeightTable();
							// Scans from the end; the first character that is neither a digit nor
							// weight 45 stops the scan and drops the sign.
							int charCount = initialText.length();

							// Append a percent sign only to plain digits and minus signs
							while (addPercentSign && charCount > 0)
							{
								short weight = table.getParseWeight(initialText
										.charAt(--charCount));
								addPercentSign &= (table.isDigit(weight)
										|| weight == 45);
							}
							if (addPercentSign)
								initialText = initialText + "%";
						}
						else
							initialText = "%";
					}
				}
				// In report mode 1 an editable report range at the cell is bound to the edit;
				// buildDisplayFormula later uses it to name cells.
				if (getBook3().getReportMode() == 1)
				{
					DataRange range = getSheet2().getDataRangeCollection()
							.find(view.getActiveRow(), view.getActiveCol());
					if (range != null && range.isReportRange())
					{
						ReportRange rrange = (ReportRange)range;
						if (rrange.isEditable())
							editState.setReportRange((ReportRange)range);
					}
				}
				if (initialText != null)
				{
					editState.setEntryText(initialText);
					if (fmtState != null)
					{
						editState.setFormat(fmtState.font);
						// When the cell is being replaced only the font of its first run is kept;
						// otherwise the edit gets its own copy of all runs, so editing cannot
						// change the cell's list.
						if (record != null
							&& record.getFormatRuns() != null)
						{
							if (replaceExisting)
								editState.setFormat(record.getFormatRuns().getItem(0));
							else
							{
								FormatRunList copy = new FormatRunList();
								copy.copyFrom(record.getFormatRuns());
								editState.setFormatRuns(copy);
							}
						}
						editState.setWrapText(fmtState.wrapText);
						// Alignment 0 follows the content (3 for numbers, 1 otherwise); 4 and 6
						// map to 2, 5 to 3, and 1 to 3 are kept.
						switch (fmtState.verticalAlignment)
						{
							case 0:
							{
								if (record == null)
									editState.setVerticalAlignment(1);
								else if (record.isNumber())
									editState.setVerticalAlignment(3);
								else if (record.isText())
									editState.setVerticalAlignment(1);
								else
									editState.setVerticalAlignment(1);
								break;
							}
							case 1:
							{
								editState.setVerticalAlignment(1);
								break;
							}
							case 2:
							{
								editState.setVerticalAlignment(2);
								break;
							}
							case 3:
							{
								editState.setVerticalAlignment(3);
								break;
							}
							case 4:
							{
								editState.setVerticalAlignment(2);
								break;
							}
							case 5:
							{
								editState.setVerticalAlignment(3);
								break;
							}
							case 6:
							{
								editState.setVerticalAlignment(2);
								break;
							}
						}
						// Horizontal alignment keeps 1 and 2; every other value becomes 0.
						switch (fmtState.halign)
						{
							case 1:
							{
								editState.setHorizontalAlignment(1);
								break;
							}
							case 2:
							{
								editState.setHorizontalAlignment(2);
								break;
							}
							default:
							{
								editState.setHorizontalAlignment(0);
							}
						}
						// Cells with dropdown flags pass their dropdown mode to showDropdown;
						// others use 1.
						if (fmtState.dropdownFlags != 0)
							pickMode = (byte) fmtState.dropdownMode;
					}
				}
				// With formula entry off, only a non-formula cell opens, and only when the initial
				// key is not 61.
				if (getSelection().allowFormulaEntry()
						|| (record == null
								|| !record.isFormula())
						&& initialKey != 61)
				{
					int changeCountBefore = changeCount;
					// An overlay veto, or a change counted while overlays were asked, abandons the
					// edit before anything is shown.
					if (dispatchInsert(editState.getTextBuffer())
							|| changeCountBefore != changeCount)
						return false;
					else
					{
						showDropdown(pickMode);
						// The formula bar field is used unless it is absent, or focusOnly is set
						// and an in-cell area exists.
						if ((field = editState.textField) == null
								|| ((focusOnly) && (editState
										.getEditArea() != null)))
							field = editState.getEditArea();
					}
				}
			}
			if (field != null)
			{
				// Range selection, sheet selection and sheet number are recorded so tryFinishEdit
				// can restore them before committing.
				editState.mnHelper.copyFrom(
						getSelection().getRangeSelection(), getBook3().getCopyInfo());

				editState.flags = ObjConst.copy(
						getSheetSelection().sheets);
				editState.mode = getCurrentSheet().getSheetNumber();

				activeEdit = editState;
				view.setActiveEditor(editState);
				editState.active = true;
				// dirty is true only when a % was added, which is what handleKeyChar tests before
				// skipping a typed %.
				editState.dirty = addPercentSign;

				// With an added % the caret sits just before it: "12%" puts the caret at 2.
				// Otherwise it goes to the end.
				if (addPercentSign)
					editState.selStart = editState.selEnd = editState
							.getTextBuffer().length() - 1;
				else
				{
					editState.selStart = editState.selEnd = editState
							.getTextBuffer().length();
					if (initialStartAnchor != 0)
						editState.selStart = 0;
				}
				// -1 means no reference has been inserted into this edit yet.
				editState.selAnchor = -1;
				// The area is laid out before showEditor and focus, so it is placed before it
				// appears.
				layoutEditor();
				showEditor(field);
				field.requestFocus();
			}
			else
				DebugLog.beep2();
			view.refresh();
		}
		return activeEdit != null;
	}

	/**
	 * Needs exactly one selected range, else error 14; that range becomes the source for the next
	 * applyFillRange.
	 */
	public void selectRangeAll() throws F1Exception
	{
		RangeSelection2 selection = getSelection().getRangeSelection();
		if (selection.getRangeCount() != 1)
			ObjConst.throwError((short)14);
		pendingRange = new CellRange(selection.getRange(0));
		view.repaintSelection();
	}

	/**
	 * Does nothing; fields are attached through attachEditor.
	 */
	public void addEditorListener(UITextField listener)
	{
	}

	/**
	 * Asks overlays in the order added; the first veto stops the rest and cancels the edit.
	 */
	boolean dispatchInsert(TextBuffer text)
	{
		for (int i = 0; i < listenerCount; i++)
			if (listeners[i].vetoEdit(text, false))
				return true;
		return false;
	}
	
	/**
	 * Same order and stop rule as dispatchInsert, but for the commit of the text.
	 */
	boolean dispatchRemove(TextBuffer text)
	{
		for (int i = 0; i < listenerCount; i++)
			if (listeners[i].vetoCommit(text, false))
				return true;
		return false;
	}
	
	void dispatchString(String text, int flag)
	{
		// Asks the most recently added overlay first and stops at the first that takes the text.
		for (int i = listenerCount - 1; i >= 0; i--)
			if (listeners[i].handleText(text, flag))
				return;
	}
	
	void refreshListeners()
	{
		for (int i = 0; i < listenerCount; i++)
			listeners[i].refresh();
	}

	void showMessage(String message)
	{
		getOwner().setStatus(message);
	}
	
	// Copies the text, doubling every quote character
	private void copyTokens(ParseCursor lexer, TextBuffer tokens, TextBuffer text)
	{
		// Example: Sales "Q1" becomes Sales ""Q1"". The lexer only steps through the text;
		// position tracks the same character in text.
		tokens.clear();
		lexer.setText(text);
		int position = 0;
		while (lexer.remaining() > 0)
		{
			if (lexer.nextChar() == '"')
				tokens.appendChar(text.charAt(position));
			tokens.appendChar(text.charAt(position++));
		}
	}
	
	/**
	 * Runs when the selection moves during an edit. For a formula edit it writes a reference to
	 * the new selection in place of the field's selection, or of the last inserted reference, and
	 * returns true. A plain edit is committed with the new selection kept; with no open edit, or a
	 * committed one, only setEditing(true) runs. Both of those return false.
	 */
	boolean buildDisplayFormula()
	{
		if (activeEdit != null && !activeEdit.committed)
		{
			if (activeEdit.isFormula())
			{
				String formula = null;
				RangeSelection2 selection = getSelection().getRangeSelection();
				// A single area that exactly covers a merged range is named by its first cell
				// alone.
				if (selection.getRangeCount() == 1)
				{
					AreaRef area = selection.getRange(0);
					int row = area.getRow1();
					int col = area.getCol1();
					CellRecord record = getCurrentSheet().getCell(
							row, col);
					if (record != null)
					{
						if (record.format.merged
								&& ((SheetImpl)getCurrentSheet()).getMergedRange(row, col)
										.sameAs(area))
						{
							buffer.clear();
							RangeReferenceFormatter.format(row, col, false, false,
									buffer);
							formula = buffer.toString();
						}
					}
				}
				AreaRef area = null;
				SheetImpl sheet = null;
				int top = 0, bottom = 0, left = 0, right = 0;
				if (selection.getRangeCount() > 0)
				{
					area = selection.getRange(0);
					sheet = (selection.getSheetCount() != 0 ? selection
							.getSheet(0) : (SheetImpl)getCurrentSheet());
					top = area.getRow1();
					bottom = area.getRow2();
					left = area.getCol1();
					right = area.getCol2();
				}
				// A single selected cell on a sheet with pivot tables may be named by a pivot
				// lookup formula instead.
				if (selection.getRangeCount() == 1
					&& sheet.getPivotRangeCount() > 0
					&& (top == bottom)
					&& left == right) // Need a single cell selection in a pivot area to continue
				{
					PivotRange2 range = sheet
							.findPivotTable(area);
					if (range != null)
					{
						Group group = getBook3().getGroup();
						// The three function names are looked up once per controller and reused.
						if (pivotFunctionName == null)
							pivotFunctionName =
								((BookImpl)getActiveBook()).getFormulaEngine()
									.getFunctionName(group
											.getBasicLocaleInfo().m_lcidUI,
											(short)358);
						if (dateFunctionName == null)
								dateFunctionName = ((BookImpl)getActiveBook()).getFormulaEngine()
									.getFunctionName(group
											.getBasicLocaleInfo().m_lcidUI,
											(short)65);
						if (timeFunctionName == null)
							timeFunctionName =
								((BookImpl)getActiveBook()).getFormulaEngine()
										.getFunctionName(group
												.getBasicLocaleInfo().m_lcidUI,
												(short)66);
						PivotCellInfo pivotHelper =
							range.getDataLocator();
						pivotHelper.locate(top, right);
						TextBuffer defaultCaption = pivotHelper.getDataField();
						int fnCount = pivotHelper.getItemCount();
						ParseCursor lexer =
							group.getStringParser();
						try
						{
							if (defaultCaption != null
									&& pivotFunctionName != null
									&& dateFunctionName != null
									&& timeFunctionName != null)
							{
								// A located cell with at most 14 items gets the call; otherwise
								// format name token 4 is written instead.
								if (!pivotHelper.isInvalid() && fnCount <= 14)
								{
									// The result has the shape NAME("caption",
									// REF,"field1",item1,"field2",item2), where REF is the
									// absolute top-left cell of the source range.
									String buf = pivotFunctionName + '(';
									TextBuffer temp = new TextBuffer();
									CellRange sourceRange = range.getSourceRange();
									// The reference gets a sheet prefix when the edited view shows
									// another sheet, and a [book] prefix when it belongs to
									// another book.
									if (activeEdit.getView().getCurrentSheet() == getCurrentSheet())
										RangeReferenceFormatter.formatRange(
											sourceRange.getRow1(),
											sourceRange.getCol1(),
											sourceRange.getRow1(),
											sourceRange.getCol1(), true, true,
											true, true, false, temp);
									else
									{
										RangeReferenceFormatter.formatRange(getCurrentSheet(),
											sourceRange.getRow1(),
											sourceRange.getCol1(),
											sourceRange.getRow1(),
											sourceRange.getCol1(), true, true,
											true, true, false, temp);
										if (activeEdit.getView().getBook() != getActiveBook())
										{
											temp.insertChar(']', 0);
											temp.insertString(getActiveBook().getName(), 0);
											temp.insertChar('[', 0);
										}
									}
									TextBuffer token = new TextBuffer();
									copyTokens(
											lexer, token, defaultCaption);
									buf += '"' + token.toString() + "\", "
											+ temp.toString();
									for (int i = 0; i < fnCount; i++)
									{
										copyTokens(
											lexer, temp, pivotHelper.getFieldName(i));
										buf += ",\"" + temp.toString() + "\",";
										// A null or empty item leaves nothing after its comma;
										// text is quoted with doubled quotes; dates and times
										// become function calls; other values use the locale's
										// number format.
										CellValue value = pivotHelper.getItemValue(i);
										if (value == null)
											continue;
										else if (value.isEmpty())
											continue;
										else if (value.isText())
										{
											token.clear();
											value.formatTo(temp, group);
											copyTokens(
													lexer, token, temp);
											buf += '"' + token.toString() + '"';
										}
										else if (!value.isLogical()
												&& !value.isError()
												&& (!value.isNumber()
														|| pivotHelper.isDateField(i)))
										{
											// date/time value
											DateTime date = new DateTime(value.number);
											date.numberToDateTime(value.number, 0);
											String whole;
											// Example: 3.0 gives only the date call, 0.25 only the
											// time call, and 3.25 the date call plus the time
											// call.
											if (value.number >= 1.0)
											{
												whole = buf + dateFunctionName
													+ '(';
												temp.clear();
												group.append(date.m_nYear, temp,
															group.getBasicLocaleInfo().m_ctDecimalSeparator);
												temp.appendChar(',');
												group.append(date.m_nMonth,
														temp, group.getBasicLocaleInfo().m_ctDecimalSeparator);
												temp.appendChar(',');
												group.append(date.m_nDay,
														temp, group.getBasicLocaleInfo().m_ctDecimalSeparator);
												buf = whole + temp.toString() + ')';
												if (value.number % 1.0 > 0.0)
													buf += '+';
											}
											if (value.number % 1.0 > 0.0)
											{
												buf += timeFunctionName + '(';
												temp.clear();
												group.append(date.m_nHour, temp,
														group.getBasicLocaleInfo().m_ctDecimalSeparator);
												temp.appendChar(',');
												group.append(date.m_nMinute, temp,
														group.getBasicLocaleInfo().m_ctDecimalSeparator);
												temp.appendChar(',');
												group.append(date.m_nSecond, temp,
														group.getBasicLocaleInfo().m_ctDecimalSeparator);
												buf += temp.toString() + ')';
											}
										}
										else
										{
											temp.clear();
											value.formatTo(temp,
													group, group.getBasicLocaleInfo());
											buf += temp;
										}
									}
									formula = buf + ')';
								}
								else
									formula =
										CellValue.getFormatNameToken(
											(short)4, group,
											group.getUILocale()).toString();
							}
						}
						finally
						{
							// The parser borrowed from the group is handed back even when
							// formatting throws.
							group.release(lexer);
						}
					}
				}
				// Otherwise the selection's own reference is used, possibly naming a report
				// anchor.
				if (formula == null)
				{
					int activeRow = selection.getRange(0).getRow1();
					int activeCol = selection.getRange(0).getCol1();
					String cellName = null;
					ReportRange reportRange = activeEdit.getReportRange();
					if (reportRange != null
						&& reportRange.intersects(activeRow, activeCol))
					{
						// The anchor is the cell where the edit began, taken from the selection
						// recorded by startEdit.
						int anchorRow = activeEdit.mnHelper.getArea(0).getRow1();
						int anchorCol = activeEdit.mnHelper.getArea(0).getCol1();
						String activeCoord = reportRange.getCellName(activeRow, activeCol);
						String anchorCoord = reportRange.getCellName(anchorRow, anchorCol);
						// When both cells have the same report name no name is passed.
						if (!activeCoord.equals(anchorCoord))
						{
							// Name the anchor cell only when it lies outside the active cell's layout
							cellName = reportRange.getLayout(activeRow, activeCol).contains(
									reportRange.getLayout(anchorRow, anchorCol)) ? null : anchorCoord;
							if (cellName != null && cellName.length() > 0)
							{
								// Surround name with quotes if it is not a valid name.
								WeightTableBase table = 
										getOwner().getGroup().getWeightTable();
								FormulaEngine calculator = 
										((BookImpl)getBook3()).getFormulaEngine();
								// A name is quoted when its first character fails
								// isValidNameFirstChar or any later character fails
								// isValidNameChar.
								short[] weights = table.getParseWeights(cellName
										.toCharArray());
								boolean doQuote = !calculator.isValidNameFirstChar(
										table, weights[0]);
								for (int i = 1; i < weights.length && !doQuote; i++)
									doQuote = !calculator.isValidNameChar(table,
											weights[i]);
								if (doQuote)
									cellName = '\'' + cellName + '\'';
							}
						}
					}
					formula = selection
							.formatReference(getBook3().getGroup().getBasicLocaleInfo(),
									cellName).toString();
				}
				// formulaLength grows with every prefix written below, so the final selAnchor
				// spans the whole insertion.
				int formulaLength = formula.length();
				int start = activeEdit.currentField.getSelectionStart();
				int sinceCaret = activeEdit.currentField.getSelectionEnd();
				// Position 0 is never replaced; a selection starting there is moved to start at 1.
				if (start < 1)
				{
					if (sinceCaret < 1)
						sinceCaret = 1;
					activeEdit.currentField.select(start = 1, sinceCaret);
				}
				// A collapsed caret still at the end of the last insertion reselects that
				// insertion so a new click replaces it. Example: a two-character reference
				// inserted at 5 leaves selAnchor 5 and caret 7; the next click reselects 5 to 7.
				if (start == sinceCaret
						&& start == activeEdit.caret)
				{
					activeEdit.currentField.select(
							activeEdit.selAnchor, activeEdit.caret);
				}
				String sheetName = null;
				// A reference into another book is prefixed with [name], adding 2 for the
				// brackets.
				if (activeEdit.getView().getBook() != getActiveBook())
				{
					sheetName = getActiveBook().getName();
					formulaLength += sheetName.length() + 2;
					activeEdit.currentField.replaceSelection('[' + sheetName + ']');
				}
				// A sheet prefix is written for another book, another sheet than the one the edit
				// began on, or a changed sheet selection. Example: sheets Jan to Mar write
				// "Jan:Mar!", 3 + 1 + 3 + 1 = 8 characters.
				if ((sheetName != null)
						|| (getCurrentSheet().getSheetNumber() != getEditState().mode)
						|| !ObjConst.isEqual(
									getSheetSelection().sheets, editState.flags))
				{
					int[] range = new int[2];
					try
					{
						getSelectedTabs(range);
						sheetName = getActiveBook().getSheet(range[0]).getName();
						formulaLength += sheetName.length() + 1;
						activeEdit.currentField.replaceSelection(sheetName);
						if (range[1] != range[0])
						{
							sheetName = getActiveBook().getSheet(range[1]).getName();
							formulaLength += sheetName.length() + 1;
							activeEdit.currentField.replaceSelection(":" + sheetName);
						}
						activeEdit.currentField.replaceSelection("!");
					}
					catch (F1Exception ignore) { }
				}
				activeEdit.currentField.replaceSelection(formula);
				activeEdit.textChanged();
				sinceCaret = activeEdit.currentField.getSelectionEnd();
				// The anchor is set back by the inserted length, so the next reference replaces
				// this one.
				activeEdit.selAnchor = sinceCaret - formulaLength;
				activeEdit.caret = sinceCaret;
				return true;
			}
			// The clone is taken before endEdit because tryFinishEdit copies back the selection
			// recorded at the start; after a commit the clone puts the new selection into the
			// active pane.
			RangeSelection2 selection = getSelection().getRangeSelection()
					.cloneFor(getSelection());
			if (endEdit(true, false))
				getSelection().selections[getSelection().activePane] = selection;
		}
		else
			setEditing(true);
		return false;
	}

	void applyFillRange(boolean displayMessages) throws AccessDeniedException,
			CanceledException, DataConflictException,
			InvalidArgumentException, SelectionException, F1Exception
	{
		// a drag that ends while the format painter holds a format puts it on the new selection
		if (isFormatPainting())
			stopFormatPainting();
		// Applies only to a SheetImpl with a pending source; otherwise nothing is filled.
		if (getSheet2() instanceof SheetImpl && pendingRange != null)
		{
			// The source is taken and cleared first, so any throw below also drops the pending
			// fill.
			CellRange source = pendingRange;
			pendingRange = null;
			RangeSelection2 selection = getSelection().getRangeSelection();
			if (selection.getRangeCount() != 1)
				throw new SelectionException(SelectionException.eOnlyOneArea);
			CellRange target = new CellRange(selection.getRange(0));
			// Overlapping source and target are refused with a message and a cancel.
			if (target.intersects(source))
			{
				showMessage(Resources.getResources(getBook3().getGroup(), getHost().getUILocale())
						.getString(1073741882));
				throw new CanceledException();
			}
			SheetEditor editor = getEditor();
			// Example: 2 selected sheets times 10 rows times 10 columns gives 200 cells.
			int cellCount = (view.getSelectedSheetCount()
					* target.getRowCount() * target.getColCount());
			editor.setRange(target.getRow1(), target.getCol1(), target.getRow2(),
					target.getCol2(), (short)45);
			editor.setMode(4);
			if (cellCount >= 100 && displayMessages)
			{
				// Counts the cells the ColumnIterator visits within the target on every sheet the
				// editor steps through.
				int alreadyFilled = 0;
				editor.captureContext();
				while (editor.nextSheet())
				{
					SheetImpl sheet = (SheetImpl)editor.getSheet();
					ColumnIterator iterator = new ColumnIterator(sheet, target);
					if (iterator.first())
					{
						do
						{
							alreadyFilled++;
						}
						while (iterator.next());
					}
				}
				// Example: 200 cells with 50 visited gives 150, above 100, so the user is asked;
				// an answer of 2 stops the fill.
				if (cellCount - alreadyFilled > 100)
				{
					RscBase res = Resources.getResources(getBook3().getGroup(), getHost().getUILocale());
					if (view.messageBox(res.formatString(
									1073741883,
									Integer.toString(cellCount - alreadyFilled)),
							res.getString(1073741884),
							(short)3) == 2)
						return;
				}
			}
			// The undo step is taken before the copy and added only when the copy returns without
			// throwing.
			SheetViewBase viewTool = null;
			if (isUndoEnabled())
			{
				viewTool = SheetViewBase.forResource(view, 1073741907);
			}
			editor.copyRange(target, source, (short)0, false, (short)4);
			if (viewTool != null)
				addUndo(viewTool);
		}
	}

	UITextField getEditorControl()
	{
		return getEditState().textField;
	}
	
	public void attachEditor(UITextField editor)
	{
		UITextField old = getEditorControl();
		// Nothing happens when the same field is attached again.
		if (old != editor)
		{
			if (old != null)
				old.removeListener(this);
			if (editor == null)
				getHost().removeListeners((java.awt.Component) old);
			else
			{
				getHost().addListeners((java.awt.Component) editor);
				editor.addListener(this);
			}
			// Any open edit is discarded before the field is swapped.
			endEdit(false, false);
			editState.textField = (com.f1j.ui.TextEditField) editor;
		}
	}

	FormulaEditor getEditState()
	{
		if (editState == null)
			editState = new FormulaEditor(this);
		return editState;
	}

	void saveEditState()
	{
		// Taken before an edit closes, because closing it changes these values; autoFillFollowup
		// reads them afterwards.
		savedFlag = getEditState().quickEdit;
		savedFlag2 = getEditState().usesFormulaBar();
		autoFillPending = getSelection().isAutoFillEnabled()
				&& isEditing();
		lastCell.set(getSelection().getRangeSelection().getActiveCell().getColumn(), getSelection().getRangeSelection().getActiveCell().getRow());
	}
	
	void autoFillFollowup() throws F1Exception
	{
		// Acts only when autofill was enabled and an edit was open at the last saveEditState.
		if (autoFillPending)
		{
			// Step from the saved cell. Example: saved row 5, column 2, now row 6, column 2 gives
			// a step of one row and none across.
			CellPoint current = new CellPoint(getSelection().getRangeSelection().getActiveCell());
			current.subtract(lastCell);
			// Continue a series only after a single step down or right
			if ((current.getRow() == 1 && current.getColumn() == 0)
					|| (current.getColumn() == 1 && current.getRow() == 0))
			{
				TextSegmenter[] segmenters = new TextSegmenter[1];
				int[] digits = new int[1];
				// The row or column is passed only along the axis moved; the other is 0.
				if (getActiveBook()
						.getAutoFiller().findSeries(
								getCurrentSheet(), lastCell.getRow(),
								lastCell.getColumn(), segmenters, digits, null,
								current.getRow() != 0 ? lastCell.getRow() : 0,
								current.getColumn() != 0 ? lastCell.getColumn() : 0))
				{
					String nextEntry = segmenters[0].getText(digits[0]);
					// Opens an edit on the next entry without replacing, in the in-cell area
					// unless the formula bar was used, with the saved quick-edit flag.
					startEdit(false, !savedFlag2, savedFlag,
							0, nextEntry);
				}
			}
		}
	}

	public void refreshEditorText()
	{
		// Only the formula bar field is synced, and only while no edit is open.
		if ((editState != null)
				&& (editState.textField != null) && activeEdit == null)
		{
			try
			{
				buffer.setString(view.getCellAccess()
						.getEntry());
				// The field is rewritten only when its text differs, so its selection is otherwise
				// left alone.
				if (!buffer.equalsString(editState.textField.getText()))
				{
					editState.textField.setCheckedText(buffer.toString());
					editState.textField.select(0, 0);
				}
			}
			catch (F1Exception e) { }
		}
	}
	
	void flushPendingRefresh()
	{
		if (needsRefresh)
		{
			refreshEditorText();
			needsRefresh = false;
		}
	}

	void moveCursor(boolean horizontal, boolean reverse)
	{
		// Advances the selection one step and scrolls the view so the active cell shows.
		getSelection().getRangeSelection().advanceSelection(horizontal, reverse);
		view.showActiveCell();
	}
	
	/**
	 * Rewrites the reference at the caret, or the last inserted one, with the fixed parts the
	 * parser reports for it.
	 */
	void insertRangeReference()
	{
		int start = activeEdit.currentField.getSelectionStart();
		int sinceCaret = activeEdit.currentField.getSelectionEnd();
		// A collapsed caret at the end of the last insertion reselects that insertion.
		if (start == sinceCaret && start == activeEdit.caret)
			activeEdit.currentField.select(start = activeEdit.selAnchor,
					sinceCaret = activeEdit.caret);
		// The buffer holds the field's text only once it is read from the field.
		activeEdit.saveSelection();
		ParseCursor cursor = new ParseCursor(getHost()
				.getGroup());
		cursor.setText(activeEdit.getTextBuffer().chars, start,
				sinceCaret);
		// Skip a sheet prefix in front of the reference
		int j = cursor.limit;
		// Scans back from the end for '!'; a sheet prefix is stepped over and kept. Example: in
		// "Data!B2" the start moves past the '!'.
		while (--j > cursor.start)
		{
			if (cursor.chars[j] == '!')
			{
				cursor.start = start = j + 1;
				break;
			}
		}
		CellRangeParser parser = new CellRangeParser();
		// The parse must use up the whole span; anything left over, or a failed parse, only beeps.
		if (!parser.parseRange(cursor, true) || !cursor.atEnd())
			DebugLog.beep2();
		else
		{
			TextBuffer buffer = new TextBuffer();
			// A parsed range gives two parts, joined with ':'.
			int refCount = parser.rangeParsed ? 2 : 1;
			for (int i = 0; i < refCount; i++)
			{
				boolean fixRow = false;
				boolean fixCol = false;
				int row = parser.rows[i];
				int col = parser.cols[i];
				// Flag 1 fixes both parts, 2 only the row, 3 only the column; any other flag fixes
				// neither.
				switch (parser.flags[i])
				{
					case 1:
					{
						fixCol = true;
						fixRow = true;
						break;
					}
					case 2:
					{
						fixRow = true;
						break;
					}
					case 3:
					{
						fixCol = true;
						break;
					}
				}
				// formatRCNr receives true for each part that is not fixed.
				buffer.appendString(getActiveBook()
						.formatRCNr(row, col, !fixRow,
								!fixCol));
				if (i + 1 != refCount)
					buffer.appendChar(':');
			}
			// The span is reselected from the start found above, so a sheet prefix stays in front
			// of the new text.
			activeEdit.currentField.select(start, sinceCaret);
			activeEdit.currentField.replaceSelection(buffer
					.toString());
			activeEdit.textChanged();
			sinceCaret = activeEdit.currentField.getSelectionEnd();
			// The anchor spans the new text so that the next call finds it again.
			activeEdit.selAnchor = sinceCaret - buffer.length();
			activeEdit.caret = sinceCaret;
		}
	}

	void onToggle(boolean state) { }

	/**
	 * Selects a cell, or with useOldCell extends the selection to it, switching pane first when
	 * split panes put the cell in another pane.
	 */
	void selectCell(int row, int col, boolean useOldCell, boolean disableScrolling)
	{
		SheetOptions options = getSelection();
		int activePane = options.activePane;
		if (options.splitPanes)
		{
			// Bit 1 of the pane flips when the row lies on the other side of the split row, bit 2
			// likewise for columns. Example: split row 10, pane 0 and row 5 flip to pane 1.
			if ((activePane & 1) == 0 ? row < options.getSplitRow()
					: row >= options.getSplitRow())
				activePane = activePane ^ 1;
			if ((activePane & 2) == 0 ? col < options.getSplitCol()
					: col >= options.getSplitCol())
				activePane = activePane ^ 2;
			// The pane is switched only for a plain select; an extension keeps the current pane.
			if (!useOldCell && activePane != options.activePane)
				view.switchPane(activePane);
		}
		CellPoint anchorPoint = useOldCell ? options.getRangeSelection().cornerPoint
				: options.getRangeSelection().anchor;
		CellGeometry geometry = getGeometry(activePane, 35);
		row = geometry.colLayout.constrain(anchorPoint.getRow(), row);
		col = geometry.rowLayout.constrain(anchorPoint.getColumn(), col);
		// When selectRange fails the cursor is advanced instead: horizontally when the column
		// changed, backwards when moving up or left.
		if (useOldCell)
			moveToCell(row, col, disableScrolling);
		else if (!view.selectRange(row, col, row, col, row, col, row, col, disableScrolling))
				moveCursor(col != anchorPoint.column, row < anchorPoint.row
						|| col < anchorPoint.column);
	}
	
	void moveToCell(int row, int col, boolean showSingleRange)
	{
		// showSingleRange passes -1, which makes setSelectedCell skip scrolling.
		setSelectedCell(row, col,
				showSingleRange ? -1 : view.getActivePane());
	}
	
	void setSelectedCell(int row, int col, int flags)
	{
		RangeSelection2 selection = getSelection().getRangeSelection();
		boolean rowChanged = selection.getCursorRow() != row;
		boolean colChanged = selection.getCursorCol() != col;
		// Nothing is done when the cursor is already there.
		if (rowChanged | colChanged)
		{
			selection.setCursor(row, col);
			// an open edit takes the extended selection, as View.selectRange tells it for a move
			if (isEditing())
				buildDisplayFormula();
			// Scrolls toward the changed coordinate and keeps the anchor's value for the unchanged
			// one.
			if (flags >= 0)
				view.scrollToCell(flags, rowChanged ? row
							: selection.getAnchorRow(),
						colChanged ? col : selection
									.getAnchorColumn());
			view.refresh();
		}
	}

	void moveByOffset(int verticalOffset, int horizontalOffset, boolean idleForCopy) throws F1Exception
	{
		// State is saved first so autoFillFollowup can measure this one step.
		saveEditState();
		CellPoint sourcePt = idleForCopy ? getSelection()
				.getRangeSelection().cornerPoint
				: getSelection().getRangeSelection().anchor;
		// Example: with B2:D2 merged and a move right from B2, C2 and D2 belong to the same merge,
		// so the cursor lands on E2. Merges are compared as the same object.
		int newRow = sourcePt.getRow() + verticalOffset;
		int newCol = sourcePt.getColumn() + horizontalOffset;

		if (getSheet2() instanceof SheetImpl)
		{
			SheetImpl sheet = (SheetImpl)getSheet2();
			CellRange merge = sheet
					.getMergedRange(sourcePt.getRow(), sourcePt.getColumn());
			if (merge != null)
			{
				// Step over the rest of a merged range
				while (sheet.getMergedRange(newRow, newCol) == merge)
				{
					newRow += verticalOffset;
					newCol += horizontalOffset;
					// The walk stops at the sheet bounds, rows 0 to 1073741823 and columns 0 to
					// 32767.
					if (newRow < 0
							|| newRow > 1073741823
							|| newCol < 0
							|| newCol > 32767)
						break;
				}
			}
		}
		selectCell(newRow, newCol, idleForCopy, false);
		autoFillFollowup();
	}
	
	/**
	 * True when any selected sheet is protected, whatever the number of selected sheets.
	 */
	public boolean isSingleSheetProtected()
	{
		for (int i = 0; i < getActiveBook().getSheetCount(); i++)
		{
			if (getSheetSelection().isSheetSelected(i))
				if (getActiveBook().getSheet(i).isProtected())
					return true;
		}
		return false;
	}
	
	/**
	 * True when the active cell is locked on any selected protected sheet.
	 */
	public boolean isCellLocked()
	{
		int row = view.getActiveRow();
		int col = view.getActiveCol();
		for (int i = 0; i < getActiveBook().getSheetCount(); i++)
		{
			if (getSheetSelection().isSheetSelected(i))
			{
				Sheet sheet = getActiveBook().getSheet(i);
				if (sheet.isProtected()
						&& sheet.getRangeForCell(sheet.getCell(row, col), row,
								col, 0).isLocked())
					return true;
			}
		}
		return false;
	}
	
	void moveActiveCell(boolean top, int rowStep, int colStep, boolean expandAreas)
	{
		view.scrollPage(top, false, rowStep, colStep, expandAreas);
	}
	
	/**
	 * Adds offset to the remainder and scrolls one page step for each whole unit of extent/unit;
	 * unit must not be zero. Example: extent 120, unit 40 gives steps of 3; a remainder of -7
	 * scrolls back 2 steps and keeps -1.
	 */
	public void scrollBy(int offset, int extent, int unit)
	{
		scrollRemainder += offset;
		scrollUnit = extent / unit;
		int activePane = view.getScrollFlags();
		// Negative remainders are counted as positive and negated back, so the leftover keeps its
		// sign.
		if (scrollRemainder <= -scrollUnit)
		{
			scrollRemainder = -scrollRemainder;
			int steps = 0;
			while (scrollRemainder >= scrollUnit)
			{
				scrollRemainder -= scrollUnit;
				steps++;
			}
			scrollRemainder = -scrollRemainder;
			// Row step 0 scrolls back and 1 forward; bit 1 of the scroll flags picks the second
			// argument.
			view.scrollPage(true, (activePane & 1) == 0, 0, 0,
					true, steps);
		}
		else if (scrollRemainder >= scrollUnit)
		{
			int steps = 0;
			while (scrollRemainder >= scrollUnit)
			{
				scrollRemainder -= scrollUnit;
				steps++;
			}
			view.scrollPage(true, (activePane & 1) == 0, 1, 0,
					true, steps);
		}
	}
	
	void showDropdown(int defaultSelection)
	{
		// Creates the in-cell editor area once per edit, only with in-cell editing on.
		if (getSelection().inCellEditing()
				&& getEditState().getEditArea() == null)
		{
			try
			{
				UITextArea controls = editState.createEditArea(
						view.editorHost != null ? view.editorHost.container : null, defaultSelection);
				controls.setEditorStyle(getSelection().getEditorStyle()); 
				controls.setController(this);
				view.addComponent(controls.getPeer(), true, 3);
				controls.setActive(true);
			}
			catch (Throwable ignored) { }
		}
	}
	
	void layoutEditor()
	{
		if (editState != null)
		{
			UITextArea area = editState.getEditArea();
			if (area != null)
			{
				area.setEditorStyle(getSelection().getEditorStyle());
				area.setController(this);
				// Placed over the cell where the edit began, widened to its whole merged range.
				CellPointBase point = editState.mnHelper.getActiveCell();
				int row = point.getRow();
				int lastRow = row;
				int col = point.getColumn();
				int lastCol = col;
				if (getSheet2() instanceof SheetImpl)
				{
					// Cover the whole merged range of the cell.
					CellRange mergedRange = ((SheetImpl)getSheet2()).getMergedRange(row, col);
					if (mergedRange != null)
					{
						row = mergedRange.getRow1();
						col = mergedRange.getCol1();
						lastRow = mergedRange.getRow2();
						lastCol = mergedRange.getCol2();
					}
				}
				// On another sheet than the edit began on, the bounds count as not visible.
				int viewResult = getCurrentSheet().getSheetNumber() != editState.mode ? 0 :
						view.getCellBounds(row, col, lastRow, lastCol, editorBounds);

				// A cell that is not visible parks the editor at -1000, -1000 with zero size.
				if (viewResult != 1)
					editorBounds.set(-1000, -1000, 0,
							0);
				else
				{
					// Grown by 2 on each side, then stretched to the area's preferred size when
					// that is larger.
					editorBounds.inflate(2, 2);
					int preferredHeight = area.getPreferredSize().height;
					
					if (editorBounds.getHeight() < preferredHeight)
						editorBounds.bottom = editorBounds.top + preferredHeight;
					
					int preferredWidth = area.getPreferredSize().width;
					if (editorBounds.getWidth() < preferredWidth)
						editorBounds.right = editorBounds.left + preferredWidth;
					
					area.setCellBounds(editorBounds.left,
							editorBounds.top,
							editorBounds.right, editorBounds.bottom);
					
					CellGeometry geometry = view.getGeometry(view.getActivePane(), 35);
					// The clip spans the visible rows and columns plus 2 on each side, with the
					// last values capped at each layout's limit.
					int firstCol = geometry.rowLayout.firstVisible + 1;
					int firstRow = geometry.colLayout.firstVisible + 1;
					int lastVisibleCol = geometry.rowLayout.lastVisibleRow + 1;
					int lastVisibleRow = geometry.colLayout.lastVisibleRow + 1;
					if (lastVisibleCol > geometry.rowLayout.limit)
						lastVisibleCol = geometry.rowLayout.limit;
					if (lastVisibleRow > geometry.colLayout.limit)
						lastVisibleRow = geometry.colLayout.limit;
					area.setClip(firstCol - 2, firstRow - 2,
							lastVisibleCol + 2,
							lastVisibleRow + 2);
				}

				// The bounds are recorded so that fitEditorBounds can tell whether a later request
				// is new.
				area.setBounds(
					overlayBounds.x = editorBounds.left, 
					overlayBounds.y = editorBounds.top, 
					overlayBounds.width = editorBounds.getWidth(), 
					overlayBounds.height = editorBounds.getHeight());

				view.refresh();
			}
		}
	}
	
	void restoreEditorFocus()
	{
		if (editState != null)
		{
			UITextArea area = editState.getEditArea();
			if (area != null)
			{
				// Focus is checked before removal so the view can take it back.
				boolean focused = area.isFocus();
				view.removeComponent(area.getPeer(), true);
				editState.hideEditArea();
				if (focused)
					view.requestFocus();
			}
		}
	}
	
	/**
	 * Stores the edited text in the active cell and returns true, or leaves the editor open and
	 * returns false. Nothing is stored when no editor field exists or acceptChanges is false;
	 * listeners are only refreshed then.
	 */
	boolean commitEditor(boolean acceptChanges, boolean activeArrayFormula)
	{
		boolean updateCell = false;
		UITextField commonEditor = getEditState().currentField;
		int row = view.getActiveRow();
		int col = view.getActiveCol();
		// Without a current field the formula bar or the in-cell area is used, whichever the edit
		// used.
		if (commonEditor == null && activeEdit == editState)
			commonEditor = editState.usesFormulaBar() && editState.textField != null ? editState.textField : editState.getEditArea();
		if (commonEditor == null)
			acceptChanges = false;
		if (commonEditor != null && acceptChanges)
		{
			try
			{
				// The cell's current entry is loaded for comparison; an array formula loses its
				// first and last characters, as in startEdit.
				String newEntry = view.getCellAccess().getEntry();
				if (getCurrentSheet()
					.isArrayFormula(row, col))
				{
					newEntry = newEntry.substring(
							1, newEntry.length()-1);
				}
				editState.setEntryText(newEntry);
				// A store happens when the text changed or the array-formula flag differs from
				// what the cell is.
				if (editState.isModified()
						|| activeArrayFormula != getCurrentSheet()
								.isArrayFormula(row,col))
				{
					updateCell = true;
					activeEdit.textChanged();
					if (activeEdit.isFormula())
					{
						// A formula with formula entry off beeps and reopens the editor with quick
						// edit off.
						if (!getSelection().allowFormulaEntry())
						{
							DebugLog.beep2();
							editState.quickEdit = false;
							showEditor(commonEditor);
							return false;
						}
					}
					else
						activeArrayFormula = false;
				}
			}
			catch (F1Exception ignored) { }
		}
		showEditor((UITextField)null);
		TextBuffer text = editState.getTextBuffer();
		// The exact text getVersion() with control and shift down shows the book's version string
		// instead of storing anything.
		if (text.equalsString("getVersion()")
				&& isControlDown() && isShiftDown())
		{
			changeCount++;
			view.messageBox(getActiveBook()
					.getVersionString(), null, (short)1);
			refreshListeners();
		}
		else if (updateCell)
		{
			SheetViewBase viewTool = null;
			try
			{
				boolean refuse = dispatchRemove(text);
				// An overlay may end the edit while asked; the method then returns false.
				if (activeEdit == null)
					return false;
				if (refuse)
				{
					showEditor(commonEditor);
					return false;
				}
				SheetEditor editor = getEditor();
				if (text.length() != 0)
				{
					FormatRunList formatRuns = null;
					if (editState.getEditArea() != null)
						formatRuns = editState.getFormatRuns();
					// The array formula covers the view's first selected area; the font of the
					// first format run is then put on the active cell if it differs.
					if (activeArrayFormula)
					{
						if (isUndoEnabled())
						{
							viewTool = SheetViewBase.forResource(view, 1073741897);
						}
						TextFont formatEntry = null;
						if (formatRuns != null
							&& formatRuns.size() > 0)
						{
							formatEntry = ((BookImpl)getActiveBook())
									.internFont(formatRuns.getItem(0));
						}
						AreaRef area = view.getSelection().getArea(0);
						editor.enterArrayFormula(view, area.getRow1(), area.getCol1(),
								area.getRow2(), area.getCol2(), text);
						if (formatEntry != null)
						{
							CellRecord cell = getCurrentSheet().getCell(row,col);
							if (cell != null
								&& !cell.format.font.equals(formatEntry))
								cell.setBaseFormat(formatEntry);
						}
					}
					else
					{
						FormatRunList formatListCopy = null;
						if (formatRuns != null
								&& formatRuns.size() > 0)
						{
							formatListCopy = new FormatRunList();
							formatListCopy.copyFrom(formatRuns);
						}
						// Apply formula and format
						int applyResults = view.getCellAccess()
								.setEntry(text.toString(), formatListCopy);
						// Bit 0x10 of the result drops the runs from the stored cell.
						if ((applyResults & 0x10) != 0)
						{
							getCurrentSheet().getCell(row,col).setFormatRuns((FormatRunList)null);
						}
					}
				}
				else
				{
					// Empty text clears the cell instead of storing an entry.
					if (isUndoEnabled())
					{
						viewTool = SheetViewBase.forResource(view, 1073741897);
					}
					editor.clearCells(row,col,row,col,false, (short)11, (short)2, false);
				}
				if (viewTool != null)
				{
					addUndo(viewTool);
					viewTool = null;
				}
			}
			catch (Throwable thrown)
			{
				// Out of memory becomes error 3, and validation failures are not reported here;
				// the editor reopens with focus and quick edit off, so navigation keys no longer
				// reach the default branch of handleKey.
				Throwable exception = thrown;
				if (exception instanceof OutOfMemoryError)
					exception = new F1Exception ((short)3);
				if (!(exception instanceof ValidationException))
					view.reportError(exception);
				editState.quickEdit = false;
				showEditor(commonEditor);
				commonEditor.requestFocus();
				return false;
			}
			finally
			{
				// A step not yet added, because of a throw, is disposed here.
				if (viewTool != null)
					viewTool.dispose();
			}
		}
		else
			refreshListeners();
		return true;
	}
	
	void commitIfFocused()
	{
		// Gives the open edit keyboard focus when the view is active and focused.
		if (view.isActive() && view
				.isFocus()
				&& isEditing())
			activeEdit.focusEditor();
	}

	void cancelIfFocused()
	{
		// Cancels the view's tracker when the view is active and focused.
		if (view.isActive()
				&& view.isFocus() && view.getActiveTracker() != null)
			view.getActiveTracker().cancel();
	}
	
	Book getActiveBook()
	{
		return view.book;
	}
	
	Sheet getCurrentSheet()
	{
		return view.getCurrentSheet();
	}
	
	CellGeometry getGeometry(int pane, int width)
	{
		return view.getGeometry(pane, width);
	}

	CellGeometry getCurrentRowMetrics()
	{
		return getGeometry(view.getActivePane(), 0);
	}
	
	/**
	 * Grows the editor range from its cell, or merged range, until its bounds cover cellBounds,
	 * writes the result back into cellBounds and returns true. Returns false for bounds equal to
	 * the last ones or with no edit area.
	 */
	public boolean fitEditorBounds(HitRect cellBounds)
	{
		view.beginUpdate();
		try
		{
			if (cellBounds.sameAs(overlayBounds))
				return false;
			else
			{
				view.refresh();
				if (editState == null
						|| editState.getEditArea() == null)
					return false;
				else
				{
					CellPointBase anchor = editState.mnHelper.getActiveCell();
					int topRow = anchor.getRow();
					int bottomRow = anchor.getRow();
					int leftCol = anchor.getColumn();
					int rightCol = anchor.getColumn();
					if (getSheet2() instanceof SheetImpl)
					{
						// Cover the whole merged range of the cell.
						CellRange mergedRange = ((SheetImpl)getSheet2())
								.getMergedRange(topRow, leftCol);
						if (mergedRange != null)
						{
							topRow = mergedRange.getRow1();
							leftCol = mergedRange.getCol1();
							bottomRow = mergedRange.getRow2();
							rightCol = mergedRange.getCol2();
						}
					}
	
					boolean expanding = true;
					// Both limits come from the same getMaxIndex call.
					int maxRows = getSelection().getMaxIndex();
					int maxCols = getSelection().getMaxIndex();
					// Each pass adds at most one row or column per side; the loop ends when
					// nothing grows, a limit is reached or the bounds stop being visible.
					while (expanding && (getCurrentSheet()
								.getSheetNumber() != editState.mode ?
								0 :
								view.getCellBounds(
  									topRow, leftCol, bottomRow, rightCol,
									editorBounds)
							) == 1)
					{
						editorBounds.inflate(2, 2);
						// The height is stretched before the checks, so a taller request adds no
						// rows.
						if (editorBounds.getHeight() < cellBounds.height)
							editorBounds.bottom = editorBounds.top + cellBounds.height;
						expanding = false;
						if (cellBounds.x < editorBounds.left
								&& leftCol > 0)
						{
							expanding = true;
							leftCol--;
						}
						if (cellBounds.y < editorBounds.top
								&& topRow > 0)
						{
							expanding = true;
							topRow--;
						}
						if (cellBounds.x + cellBounds.width > editorBounds.right && rightCol < maxCols)
						{
							expanding = true;
							rightCol++;
						}
						if (cellBounds.y + cellBounds.height > editorBounds.bottom && bottomRow < maxRows)
						{
							expanding = true;
							bottomRow++;
						}
					}
					cellBounds.x = editorBounds.left;
					cellBounds.y = editorBounds.top;
					cellBounds.width = editorBounds.right - editorBounds.left;
					cellBounds.height = editorBounds.bottom - editorBounds.top;
					// Keep the editor inside the pane.
					if (cellBounds.getRight() > getCurrentRowMetrics().getViewRect().right)
						cellBounds.width = getCurrentRowMetrics().getViewRect().right - cellBounds.x;
					// Stored so a repeat call with these bounds returns false.
					overlayBounds.copyFrom(cellBounds);
					return true;
				}
			}
		}
		finally
		{
			// Runs on every path, matching the beginUpdate above.
			view.endUpdate();
		}
	}
		
	public UITextArea getEditorComponent()
	{
		// Null unless an edit is open.
		return isEditing() ? activeEdit.getEditArea() : null;
	}

	public void onTextChanged(UITextField editor, int changeType, int pointingAction, int options)
	{
		// While a tracker drags, text changes repaint the selection, except during view updates.
		if (!view.updating && view.getActiveTracker() != null
				&& view.getActiveTracker().isTracking())
			view.repaintSelection();
	}
	
	public boolean isHandled()
	{
		return mouseHandled;
	}

	/**
	 * Shows a dialog with the value read for keyCode and writes the answer back, asking again
	 * after each failed write until it succeeds or the dialog is cancelled.
	 */
	protected void editCellValue(int keyCode)
	{
		// A book prohibiting flag Integer.MIN_VALUE gets a protected-book error and no dialog.
		if (!getActiveBook().isProhibited(Integer.MIN_VALUE))
		{
			do
			{
				TextBuffer buffer = new TextBuffer();
				view.readValue(keyCode, buffer);
				RscBase resources = 
						Resources.getResources(view.getGroup(), view.getAdapter().getUILocale());
				String newText = 
						view.getAdapter().editText(resources.getString(1073741885),
								buffer.toString(), 1, 
								40, -1, -1);
				if (newText == null)
					return;
				try
				{
					view.writeValue(keyCode, newText);
					break;
				}
				catch (F1Exception e)
				{
					view.reportError(e);
				}
			}
			while (true);
		}
		else
			view.reportError(new AccessDeniedException(AccessDeniedException.eBookIsProtected));
	}

	/**
	 * Passes the commit flag to the shape-text editor; endEdit calls this before the cell edit
	 * closes.
	 */
	public void setEditing(boolean editing)
	{
		editorDelegate.endEdit(editing);
	}

	public UITextArea getTextArea()
	{
		return editorDelegate.getTextArea();
	}

	public boolean canHandle(TextBody shape)
	{
		return editorDelegate.isEditingCell(shape);
	}

	public boolean handlesEvent(UIComponent component)
	{
		return editorDelegate.isEditingObject(component);
	}

	public void setBounds(Rect bounds)
	{
		editorDelegate.updateBounds(bounds);
	}

	public void setBoundsFor(TextBody shape, Rect bounds)
	{
		editorDelegate.startEdit(shape, bounds);
	}

	// Undo steps: each is handed to the window that keeps the undo history (the designer's frame,
	// found as ChartTool.commitAction finds it) and to the undo listeners added here

	private final java.util.ArrayList undoListeners = new java.util.ArrayList();

	/**
	 * Listeners added here receive every step, besides the panel's undo listener.
	 */
	public void addUndoEditListener(com.f1j.mvc.UndoEditListener listener)
	{
		undoListeners.add(listener);
	}

	public void removeUndoEditListener(com.f1j.mvc.UndoEditListener listener)
	{
		undoListeners.remove(listener);
	}

	private java.awt.Component getPanel()
	{
		// Null when there is no host or its panel is not an AWT component.
		Object panel = getHost() == null ? null : getHost().getPanel();
		return panel instanceof java.awt.Component ? (java.awt.Component) panel : null;
	}

	/** Steps are recorded only while someone keeps them. */
	public boolean isUndoEnabled()
	{
		// Either the panel's undo listener or a listener added here is enough.
		return com.f1j.swing.common.Panel.findUndoableEditListener(getPanel()) != null || !undoListeners.isEmpty();
	}

	/**
	 * Records a step made before a change (it holds the state to go back to) as an undo edit of the
	 * grid's document, whose undo and redo swap the book with the step's copy; with no one to keep
	 * it, the step is closed.
	 */
	public void addUndo(com.f1j.mvc.SheetChartRef step)
	{
		if (step == null)
			return;
		// Committed before anything else, so a step is committed even when it is then disposed for
		// lack of a keeper.
		step.commit();
		java.awt.Component panel = getPanel();
		// Copied so that listeners may add or remove themselves during dispatch without changing
		// this loop.
		java.util.ArrayList listeners = new java.util.ArrayList(undoListeners);
		Object history = com.f1j.swing.common.Panel.findUndoableEditListener(panel);
		if (history != null)
			listeners.add(history);
		if (listeners.isEmpty())
		{
			step.dispose();
			return;
		}
		// The frame is null when the panel does not sit inside a JInternalFrame.
		javax.swing.event.UndoableEditEvent event = new javax.swing.event.UndoableEditEvent(this, new com.f1j.swing.tools.UndoEdit(step,
				(javax.swing.JInternalFrame) javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JInternalFrame.class, panel)));
		for (int i = 0; i < listeners.size(); i++)
			((com.f1j.mvc.UndoEditListener) listeners.get(i)).undoableEditHappened(event);
	}

	// State of the controller

	private boolean enabled = true;

	/** A disabled controller takes no edits. */
	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public View getOwner()
	{
		return view;
	}

	/** Scroll Lock is on: arrow keys scroll the view rather than move the cell. */
	public boolean isScrollLock()
	{
		try
		{
			// Where the toolkit cannot read the lock state it throws
			// UnsupportedOperationException, and the answer is false.
			return java.awt.Toolkit.getDefaultToolkit().getLockingKeyState(java.awt.event.KeyEvent.VK_SCROLL_LOCK);
		}
		catch (UnsupportedOperationException e)
		{
			return false;
		}
	}

	/** Ends an open cell edit, keeping what was typed. */
	public boolean finishEdit()
	{
		// Same as endEdit(true, false): returns true when no edit remains open.
		return endEdit(true, false);
	}

	// Format painter: the active cell's format is taken, then put on the selection

	private CellFormatState paintFormat;

	public boolean isFormatPainting()
	{
		return paintFormat != null;
	}

	/** Takes the format of the active cell. */
	public void startFormatPainting()
	{
		Sheet sheet = getCurrentSheet();
		int row = view.getActiveRow(), col = view.getActiveCol();
		// Takes the range format at the active cell (mode 1), which also covers an empty cell.
		paintFormat = sheet.getRangeForCell(sheet.getCell(row, col), row, col, 1);
	}

	/** Puts the taken format on every area of the selection, and ends the painting. */
	public void stopFormatPainting()
	{
		CellFormatState format = paintFormat;
		// Cleared first, so painting ends even when nothing is applied.
		paintFormat = null;
		if (format == null || !(getCurrentSheet() instanceof SheetImpl))
			return;
		SheetImpl sheet = (SheetImpl) getCurrentSheet();
		RangeSelection2 selection = getSelection().getRangeSelection();
		for (int i = 0; i < selection.getRangeCount(); i++)
		{
			AreaRef area = selection.getRange(i);
			// A full-column area stops at the sheet's last row, but not before its own first row.
			// Example: column C with data to row 40 is painted from the area's first row to 40.
			int lastRow = area.isFullColumns() ? Math.max(sheet.getLastRow(), area.getRow1()) : area.getRow2();
			int lastCol = area.isFullRows() ? Math.max(sheet.getLastCol(), area.getCol1()) : area.getCol2();
			// cell by cell, so that empty cells past the sheet's data take the format too
			for (int row = area.getRow1(); row <= lastRow; row++)
				for (int col = area.getCol1(); col <= lastCol; col++)
					sheet.setRangeFormat(row, col, row, col, format);
		}
		// Every row is invalidated so the new formats are redrawn.
		sheet.invalidateRows(0, SheetImpl.MAX_ROW);
	}

	// User-interface events (the in-cell editor's mouse events) go to the host's UI listeners

	public class UIEventSource
	{
		public boolean wantsUIEvents()
		{
			// Reads the host's listeners on each call, so listeners added later are seen.
			return getHost().getUIListeners().length > 0;
		}

		public void fireUIEvent(com.f1j.ui.ChartEvent event)
		{
			com.f1j.ui.UIListener[] listeners = getHost().getUIListeners();
			for (int i = 0; i < listeners.length; i++)
				listeners[i].handleEvent(event);
		}
	}

	public UIEventSource getEventSource()
	{
		// A new source per call; each reads the outer controller's host when used.
		return new UIEventSource();
	}
}
