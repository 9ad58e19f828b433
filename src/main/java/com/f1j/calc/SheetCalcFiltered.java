package com.f1j.calc;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.MultiSelection;

/**
 * Derived CalcSession, works on a subset of sheets in filterGroup. 
 */
public class SheetCalcFiltered
    extends CalcSession
{
    public SheetCalcFiltered( BookImpl book, MultiSelection filterGroup)
    {
        super( book, filterGroup );
    }

    protected void prepareCopy( CalcEngine engine )
    {
        // cleanup engine sheet refs
        int size = engine.bookRefs.getSize();
        while( size-- > 0 )
        {
            SheetRef ref = engine.sheetRef(size);
            
            // retention depends on this book and the sheet group
            ref.setRetainedIn( ref.book == book, sheetGroup );
        }
        
        // fast clear
        clearAll( engine );

        // perform inherited prepare step
        super.prepareCopy( engine );
    }
}
