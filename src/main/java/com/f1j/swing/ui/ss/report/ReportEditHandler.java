/*
 * Routes report design commands for a JBook: it takes events aimed at the report canvas listeners,
 * opens the context menu on a popup trigger and passes every event on to a ReportContextMenu.
 * executeCommand runs copy, paste, border and format-cells commands under the book's lock, records
 * the changing ones as an undo step through commitAction, and hands ids in the band range to the
 * context menu. updateCommandState refreshes a ReportEditState and derives each command's enabled
 * flag from it. applyBorderStyle turns a border code into a call on the sheet's report formatter,
 * with extents taken from the data band of the report range under the selection.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.spreadsheet.AccessDeniedException;
import com.f1j.spreadsheet.AreaRef;
import com.f1j.spreadsheet.Constants;
import com.f1j.spreadsheet.DataConflictException;
import com.f1j.spreadsheet.GridRef;
import com.f1j.spreadsheet.InvalidArgumentException;
import com.f1j.spreadsheet.RangeSelection2;
import com.f1j.spreadsheet.SheetController;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.spreadsheet.SheetViewBase;
import com.f1j.spreadsheet.View;
import com.f1j.ss.report.ReportCanvas;
import com.f1j.ss.report.ReportRange;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ChartTool;
import com.f1j.swing.tools.CommandState;
import com.f1j.swing.ui.ss.FormatCellsDlg;
import com.f1j.swing.ui.ss.report.ReportEditState;
import com.f1j.ui.ChartEvent;
import com.quavivan.util.F1Exception;

import java.awt.Component;

/**
 * Handles the report editing commands: copy, paste, report borders and cell formatting.
 */

public class ReportEditHandler extends ChartTool implements Constants
{
    /**
     * Read only by updateCommandState, which refreshes it on each call.
     */
    private ReportEditState editState;
	/**
	 * Receives every event this tool handles and runs the band commands.
	 */
	private ReportContextMenu eventHandler;
	/** The undo step of the command being run: its view is taken before the change. */
	private SheetViewBase textView;
	
    
	public ReportEditHandler(JBook book)
	{
		super(book, Resources.lockAndGetResources(book.getAdapter().getGroup()));
		editState = new ReportEditState(book);
		eventHandler = new ReportContextMenu(book);
	}
	
	public void handleEvent(final ChartEvent event)
	{
        //show the context menu at the event position.
        if (event.getTarget() == ReportCanvas.ZERO_LISTENER && event.isPopupTrigger())
        {
            // The same event still goes on to eventHandler below after the popup is shown.
            showPopupMenu(1073742057, 1073742058, event.getX(), event.getY());
        }
		eventHandler.handleEvent(event);
	}	

	/** The ids of the band menu's commands. */
	private static boolean isBandCommand(int id)
	{
		// Inclusive range; the default branch of both command switches relies on it.
		return id >= 1073742060 && id <= 1073742080;
	}

	/** The events of a report in design mode: its cells and its band tabs. */
	public boolean takes(ChartEvent event)
	{
		return event.getTarget() == ReportCanvas.ZERO_LISTENER || event.getTarget() == ReportCanvas.EMPTY_LISTENER;
	}
	
	public void reset()
	{
		// Clears the undo state of both this tool and the context menu.
		super.resetUndo();
		eventHandler.resetUndo();
	}
    
    
	private void setTextView(SheetViewBase view)
	{
		textView = view;
	}

	private SheetViewBase createTextView(int desc) throws F1Exception
	{
		// Returns null when undo is disabled; commitAction then gets null and the error path skips
		// dispose.
		return isUndoEnabled() ? SheetViewBase.createTextView(((JBook) super.panel).getSSView(),
				rsc.getShortPresentationString(desc)) : null;
	}

	
    // //////////////
    // //
    // // Objects
    // //
    // //////////////
    private JBook getBook()
    {
        return (JBook) super.panel;
    }

    private View getSSView2()
    {
        return getBook().getSSView();
    }

    private RangeSelection2 getSelection()
    {
        return getSSView2().getSelection();
    }

    private SheetImpl getSheet()
    {
        return getSSView2().getCurrentSheet();
    }

    final SheetController getDocument()
    {
        return getSSView2().getController();
    }

    // /////////////////
    // //
    // // Cell format helpers
    // //
    // //////////////////

    public static void applyBorderStyle(short border, final boolean actOnDataRegion, final RangeSelection2 selection, final SheetImpl sheet,
			final SheetController sc) throws AccessDeniedException, DataConflictException, InvalidArgumentException,
			F1Exception
    {
		// for the relative range identification take the first area of the selection
        AreaRef area = selection.getRange(0);

		// now get the data region at the start edge of the selection area in order to accurately determine the 
		// data column and row range.
        ReportRange rr = (ReportRange) sheet.getDataRangeCollection().find(area.getRow1(), area.getCol1());

		// The cell at the first area's top-left must lie in a ReportRange, since the cast and
		// getBands rely on it.
		GridRef dr = rr.getBands().getDataBand().getArea();

		// The bits in 0x70 form the side and the remaining bits pick the branch. For 98 (0x62) the
		// side is 0x60 and the rest is 2, so the row branch runs and, as 0x60 has bit 0x20, both
		// rows shift by one; 81 (0x51) leaves 1, so the column branch runs with no shift.
		short side = (short) (border & 0x70);

        if ((short)(border & ~0x70) == 2)
        {
            // Rows come from the selection's first area, while the columns always span the data
            // band.
            int outerEndRow   = area.getRow1();
			int innerEndRow   = area.getRow2();
            if ((side & 0x20) > 0)
			{
				outerEndRow   += 1;
				innerEndRow   += 1;
			}
            // Only the two commands that pass true here act on the data region.
            if (actOnDataRegion)
                sc.getReportFormatter().applyDataRegionBorder(outerEndRow, dr.getCol1(), innerEndRow,
					dr.getCol2(), border);
            else
                sc.getReportFormatter().applyBorder(	outerEndRow, dr.getCol1(), innerEndRow,
					dr.getCol2(), border);
        }
        else
        {
            // Columns come from the selection, while the rows always span the data band.
            int leftCol = area.getCol1();
			int rightCol = area.getCol2();
            if ((side & 0x20) > 0)
            {
			    leftCol  += 1;
			    rightCol += 1;
            }
            if(actOnDataRegion)
                sc.getReportFormatter().applyDataRegionBorder(
					dr.getRow1(), leftCol, dr.getRow2(), rightCol, border);
            else
                sc.getReportFormatter().applyBorder(
					dr.getRow1(), leftCol, dr.getRow2(), rightCol, border);
        }
    }
    

	private final void applyBorderStyle(short border, final boolean actOnDataRegion) throws AccessDeniedException,
			DataConflictException, InvalidArgumentException, F1Exception
    {
        // Feeds the current view's selection, sheet and controller into the static version.
        applyBorderStyle(border, actOnDataRegion, getSelection(), getSheet(), getDocument());
    }

	public boolean executeCommand(int commandId, int arg0, Component c)
	{
		// The lock is held for the whole command and released in finally, including the default
		// branch's early return and the error path.
		getBook().getLock();
        try 
		{
			// command ids of the report edit resources
			switch (commandId)
			{
				case 1073742050:
				{
					setTextView(createTextView(commandId));
					applyBorderStyle((short) 82, false);
					break;
				}
				case 1073742051:
				{
					setTextView(createTextView(commandId));
                    applyBorderStyle((short) 98, false);
					break;
				}
				case 1073742052:
				{
					setTextView(createTextView(commandId));
					applyBorderStyle((short) 81, false);
					break;
				}
				case 1073742053:
				{
					setTextView(createTextView(commandId));
					applyBorderStyle((short) 97, false);
					break;
				}
				case 1073742054:
				{
					setTextView(createTextView(commandId));
					applyBorderStyle((short) 2, true);
					break;
				}
				case 1073742055:
				{
					setTextView(createTextView(commandId));
					applyBorderStyle((short) 1, true);
					break;
				}
                case 1073742048:
                {
                    // Copy and Format Cells set no view, so commitAction receives null for them.
                    getBook().editCopy();
                    break;
                }
                case 1073742049:
                {
                    setTextView(createTextView(commandId));
                    getBook().editPaste();
                    break;
                }
                case 1073742056:
                {
                    showDialog(new FormatCellsDlg(getBook()));
                    break;
                }

				// This return skips commitAction; finally still clears textView and releases the
				// lock.
				default:
					// the band commands act on the band tab last clicked
					return isBandCommand(commandId) && eventHandler.executeCommand(commandId, arg0, c);
			}
			// The change is recorded as an undo step named by the view set for it.
			commitAction(textView);
		}
		catch (Throwable e)
		{
			// A view created for a failed command is disposed, the error is reported, and true
			// tells the caller the command was handled.
			if (textView != null)
				textView.dispose();
			handleError(e);
			return true;
		}
		finally
		{
			// Clearing it keeps a later command from committing or disposing this view.
			textView = null;
			getBook().releaseLock();
		}
		return true;
	}
	
	
	public boolean updateCommandState(CommandState commandState, Component c)
	{
		getBook().getLock();
        try 
		{
			// Refreshed before the switch so every flag reflects the current selection.
			editState.update();
			switch (commandState.id)
			{
				case 1073742050:
				case 1073742051:
				{
					// The pair applying codes 82 and 98 shares flag 64, and the pair applying 81
					// and 97 shares flag 32.
					commandState.enabled = editState.isEnabled(64);
					break;
				}
				case 1073742052:
				case 1073742053:
				{
					commandState.enabled = editState.isEnabled(32);
					break;
				}
				case 1073742054:
				{
					commandState.enabled = editState.isEnabled(512);
					break;
				}
				case 1073742055:
				{
					commandState.enabled = editState.isEnabled(256);
					break;
				}
	            case 1073742048:
	            {
	                // Copy needs selected cells or selected objects.
	                commandState.enabled = editState.cellsSelected || editState.objectsSelected;
	                break;
	            }
	            case 1073742049:
	            {
	                // Paste needs a writable report and the book's own paste check.
	                commandState.enabled = !editState.readOnly && getBook().canEditPaste();
	                break;
	            }
				case 1073742056:
				{
					commandState.enabled = editState.canFormatCells();
					break;
				}

				default:
					// Unknown ids return false so another handler can take the command; the band
					// commands are the band menu's.
					return isBandCommand(commandState.id) && eventHandler.updateCommandState(commandState, c);
			}
		}
		finally
		{
			getBook().releaseLock();
		}
			
		// Every id handled above returns true after setting its flag.
		return true;
	}

	public void dispose()
	{
		// The context menu is disposed before the superclass releases its own state.
		eventHandler.dispose();
		super.dispose();
	}

}
