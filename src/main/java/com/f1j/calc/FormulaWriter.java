package com.f1j.calc;

import com.f1j.spreadsheet.SearchHandler;
import com.f1j.spreadsheet.UnparsableToken;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CellValue;
import com.quavivan.util.Locale;
import com.quavivan.util.TextBuffer;

/**
 * FormulaWriter is the class that builds the display formula, in text form, from the byte code structure of a 
 * formula.
 */
public class FormulaWriter
    extends EvalContext
{
    public char argSeparator;
    public char arrayColSeparator;
    public char arrayRowSeparator;
    public BasicLocaleInfo localeInfo;
    public char separatorBuffer[];
    public CalcEngine engine;
    public UnparsableToken context;
    public int row2;
    public int flags;
    public SearchHandler searchHandler;
    public CellValue scratchValue;
    public TextBuffer buffers[];
    public Resources resources;

    /**
     * Set the search handler for this writer.
     * @param searchHandler The search handler.
     */
    public void setSearchHandler( SearchHandler searchHandler )
    {
        this.searchHandler = searchHandler;
    }

    /**
     * Builds a TextBuffer instance that contains a linear representation of this formula. All the text specific 
     * formatting rules are observed.
     * @param row The index of the result buffer.
     * @param localeInfo The BasicLocaleInfo instance that governs the text formatting.
     * @param flags
     * @param context 
     * @return The TextBuffer instance that contains the formula.
     */
    public TextBuffer format( int row, BasicLocaleInfo localeInfo, int flags, UnparsableToken context )
    {
        this.localeInfo = localeInfo;
        this.flags = flags;
        this.context = context;
        resources = !Locale.isAnyInternalLocale(localeInfo.m_lcidUI) ? 
            Resources.getResources(engine.group, localeInfo.m_lcidUI):
            null;
            
        if ( !Locale.isAnyInternalLocale(localeInfo.m_lcidFormat) )
        {
            separatorBuffer[0] = argSeparator = localeInfo.m_ctListSeparator.ch;
            // Outside the internal locales the separators follow the format locale, so a list
            // separator other than a comma changes every argument boundary written.
            arrayColSeparator = localeInfo.m_ctArrayColSeparator.ch;
            arrayRowSeparator = localeInfo.m_ctArrayRowSeparator.ch;
        } else
        {
            // Internal locales always use a comma (44) between arguments and array columns and a
            // semicolon (59) between array rows.
            separatorBuffer[0] = argSeparator = 44;
            arrayColSeparator = 44;
            arrayRowSeparator = 59;
        }

        // Token writers read row2 to find their output slot; buffers[row2 + 1] is cleared as
        // scratch space before each token writes.
        row2 = row;
        RefToken token = super.firstToken;
        do
        {
            buffers[row2 + 1].clear();
            token.applyTo(this);
            // Each parenthesis counted on the token wraps the whole current buffer once, so a
            // count of 2 turns "A1" into "((A1))".
            for(int prefixIndex = token.getParenCount(); prefixIndex > 0; prefixIndex--)
            {
                TextBuffer buffer = buffers[row2];
                buffer.insertChar('(', 0);
                buffer.appendChar(')');
            }

        } while( (token = token.next) != null );
        // The result lives in the shared buffers array, so the next format call at the same row
        // overwrites it.
        return buffers[row2];
    }

    /**
     * Creation of a FormulaWriter entities needs a CalcEngine object and array of TextBuffers.for storing results.
     * @param calcEngine The calcEngine object
     * @param buffers The TextBuffers array.
     */
    FormulaWriter( CalcEngine calcEngine, TextBuffer buffers[] )
    {
        separatorBuffer = new char[1];
        engine = calcEngine;
        this.buffers = buffers;
        scratchValue = new CellValue();
        // Type 0 is set once here; scratchValue is reused for every format call.
        scratchValue.setType((short) 0);
    }

    FormulaWriter parent;

    /** Next free writer in the engine's pool. */
    FormulaWriter nextFree;
}
