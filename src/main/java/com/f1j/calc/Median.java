/*
 * Gathers every numeric argument into row 0 of the first operand's grid, then hands that grid to
 * finishGrid in store. Any recorded error is written to the result instead. invokeRange sets data
 * and capacity, so it must run before the accept methods.
 */
package com.f1j.calc;

import com.quavivan.util.CellValue;
import com.quavivan.util.Group;
import com.quavivan.util.ArrayGrid;

class Median
    extends Aggregate
{


    public void invokeRange(CalcContext cc, Operand[] arr, int i, int j)
    {
        cell = arr[i];
        cell.prepareGrid();
        data = cell.array;
        if (data == null)
            data = cell.newGrid();
        capacity = data.getRowLength(0);
        cc.evaluate(this, j, i, true);
    }

    void reset()
    {
        count = 0;
        errorCode = 0;
    }

    void acceptCell(CalcContext ctx, Operand op)
    {
        if (op.isNumber())
            addValue(((CellValue) op).number);
        else
        if (op.isError())
        {
            if (errorCode == 0)
                errorCode = (short) ((CellValue) op).number;
        }
        else
        {
            // Any cell that is neither a number nor an error sets error code 3, unless an earlier
            // error was already kept.
            if (errorCode == 0)
                errorCode = 3;
        }
    }

    void acceptValue(Group grp, CellValue op)
    {
        if (op.isNumber())
            addValue(op.number);
        else
        if (op.isError() && errorCode == 0)
            errorCode = (short) op.number;
    }

    void addValue(double addend)
    {
        if (++count > capacity)
        {
            // The row grows to ceil(count/8)*9 cells, capped at 1024 above count, so count 17
            // gives 27 and count 10000 gives 11024.
            int i = (count + 7) / 8;
            i *= 9;
            if (i - count > 1024)
                i = count + 1024;
            data.resize(1, i);
        }
        data.setSize(1, count);
        data.getCell(0, count - 1).setNumber(addend);
    }

    void store(Operand op)
    {
        if (errorCode != 0)
            op.setError(errorCode);
        else
            cell.finishGrid();
    }

    int count;
    int capacity;
    Operand cell;
    ArrayGrid data;
    short errorCode;
};
