package com.f1j.calc;

import com.quavivan.util.ArrayGrid;
import com.quavivan.util.CellValue;

class SmallFunction
    extends Function
{
    Operand resultOp;
    Operand dataOp;
    int capacity;
    CellValue buffer[] = null;
    int count;
    int limit;
    
    public void evaluate( CalcContext calc, Operand operands[], int argCount )
    {     
        resultOp = operands[ argCount ];
        dataOp   = operands[ argCount+1 ];

        boolean isArray = dataOp.isReference() || dataOp.isArray();

        // A scalar k that does not convert to a number is an argument error.
        if ( ! isArray && ! dataOp.resolveNumber(calc) )
        {
            calc.rejectArgs(2,argCount);
            return;
        }
        
        limit   = 0;

        ArrayGrid aArg = null;

        if ( isArray )
        {
            // make sure we have an ArrayGrid, so we have valid row/col indexes
            if ( dataOp.isReference() ) 
            {
                // A matrix sharing storage with the reference would be overwritten by the copy, so
                // a new one is made.
                if ( dataOp.source == dataOp.array || dataOp.array == null )
                    // regular op, create a matrix
                    dataOp.array = new ArrayGrid();

                dataOp.array.copyFrom( dataOp.source );
            }
            
            // array arg in args, scan for largest index
            aArg = dataOp.array;
            for ( int row = 0; row < aArg.getRowCount(); row++ )
            {
                for ( int col = 0; col < aArg.getColumnCount(); col++ )
                {
                    CellValue cV0 = aArg.get(row, col);
                    if ( ! cV0.tryParse( calc.sheet.getBook().getGroup() ) )
                    {
                        // the error code is held in the number member
                        resultOp.setError((short)cV0.number);
                        return;
                    }
                    // Each k must lie from 1 to the largest int; it is then truncated, so 2.9
                    // picks the 2nd smallest.
                    if ( cV0.number < 1 || cV0.number > 2.147483647E09 )
                    {
                        resultOp.setError((short)6);
                        return;
                    }

                    cV0.number = (int)cV0.number; // force int

                    if ( cV0.number > limit )
                        limit = (int)cV0.number;
                }
            }
        }
        else
        {
            // Value as literal argument
            limit = (int)((CellValue)dataOp).number;
            // Truncation happens before the check, so 0.5 becomes 0 and gives error code 6.
            if ( limit <= 0 )
            {
                resultOp.setError((short)6);
                return;
            }
        }

        capacity = 0;
         
        // initialize space to hold the values
        if ( resultOp.hasArrayValue() )
            capacity = resultOp.array.getRowSize( 0 );

        // feed the values of the data argument to addValue()
        calc.evaluate( this, 1, argCount );

        if ( resultOp.isError() )
            return;

        // Fewer data values than the largest k gives error code 6.
        if ( count < limit )
        {
            resultOp.setError((short)6);
            return;
        }
        
        // For k above 10 every value was collected unsorted and is sorted here; for k up to 10
        // addValue kept them sorted already.
        if ( limit > 10 )
            Sorter.shellSort( resultOp.array.getRow( 0 ), count, false );
        
        if ( isArray )
        {
            // get values matching indexes
            for ( int row = 0; row < aArg.getRowCount(); row++ )    
                for ( int col = 0; col < aArg.getColumnCount(); col++ )
                {
                    CellValue cV0 = aArg.get(row, col);
                    
                    // Each k cell is replaced in place by the k-th smallest value, then the whole
                    // grid becomes the result.
                    cV0.setNumber( ( resultOp.array.get(0, ( (int) cV0.number) - 1) ).number);
                }
            
            resultOp.resetArray();
            resultOp.array.copyFrom( aArg );
        }
        else
            // get the n-th smallest value
            resultOp.setNumber( (resultOp.array.get(0, limit-1)).number );
    }

    void reset()
    {
        count = 0;
    }

    void addValue(double value)
    {
        // For k up to 10 only the k smallest values are kept, sorted ascending in a buffer of
        // length k.
        if ( limit <= 10 ) // insertion sort algorithm at front of ArrayGrid
        {
            count++;
            if ( count == 1 )
            {
                resultOp.allocArray( 1, limit );
                buffer = resultOp.array.getRow(0);
                buffer[count-1].setNumber( value );
                return;
            }
            // Once the buffer is full, a value not below the current largest kept one is dropped.
            if ( count > limit && 
                 !( value < buffer[limit-1].number ) )
                 return;
    
            // When full, the new value overwrites the last slot and bubbles down; with k 3 and
            // buffer [1,4,7], 2 gives [1,2,4].
            int index = (count > limit ? limit : count) - 2;
            buffer[index+1].setNumber( value );
            while ( index >= 0 && value < buffer[index].number )
            {
                // move element up one spot
                CellValue tmp = buffer[index];
                buffer[index]   = buffer[index+1];
                buffer[index+1] = tmp;
                index--;
            }
            return;
        }
    
        count++;
        // see if room for new value, grow by about an eighth but at most 1024
        if ( count > capacity )
        {
            // set up the matrix on the first growth
            if ( capacity == 0 )
                resultOp.resetArray();
            // Growth is about an eighth: count 9 gives capacity 18, count 100 gives 117; the spare
            // is capped at 1024.
            capacity = 9 * ((count + 7) / 8);
            if ( capacity - count > 1024 )
                capacity = count + 1024;
    
            resultOp.ensureArray().resize( 1, capacity );
            capacity = resultOp.array.getColumnCount();
            // If allocate gave fewer columns than asked, the value is dropped and count is undone.
            if ( count > capacity )
            {
                count--;
                return;
            }
        }
        if ( count > 0 )
            resultOp.array.setSize( 1, count );
        else return;

        (resultOp.array.get(0, count-1) ).setNumber( value );
    }

    void store(Operand operand)
    {
    }
}
