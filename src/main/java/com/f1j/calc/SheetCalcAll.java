package com.f1j.calc;

import com.f1j.spreadsheet.BookImpl;

/**
 * Derived CalcSession, works with entire workbook
 */
public class SheetCalcAll
    extends CalcSession
{
    public SheetCalcAll( BookImpl book)
    {
        super( book );
    }

    protected void prepareCopy( CalcEngine engine )
    {
        // cleanup engine sheet refs
        int size = engine.bookRefs.getSize();
        while( size-- > 0 )
        {
            SheetRef ref = engine.sheetRef(size);

            // only objects on this book are retained
            ref.setRetained( ref.book == book );
        }

        // fast clear
        clearAll( engine );

        // perform inherited prepare step
        super.prepareCopy(engine);
    }
}
