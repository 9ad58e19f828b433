/*
 * Collects the numbers of one range or operand into row 0 of that operand's grid, growing the row
 * as needed. store then finishes the grid. Frequency uses it through invokeRange to gather its bin
 * bounds.
 */
package com.f1j.calc;

import com.quavivan.util.ArrayGrid;

class SeriesBuffer
    extends Function
{


    public void invokeRange(CalcContext cc, Operand[] arr, int i, int j)
    {
        cell = arr[i];
        invokeOperand(cc, cell, i, j);
    }

    public void invokeOperand(CalcContext cc, Operand op, int i, int j)
    {
        cell = op;
        // Empty, text and logical values (not references or arrays) are converted first, so that
        // prepareGrid works on a value that can hold a grid.
        if (cell.kind == Operand.VALUE && (cell.isEmpty() || cell.isText() || cell.isLogical()))
            cell.resolveNumber(cc);
        cell.prepareGrid();
        data = cell.array;
        if (data == null)
            data = cell.newGrid();
        capacity = data.getRowLength(0);
        cc.evaluate(this, j, i);
    };

    /**
     * Does exactly what invokeRange does.
     */
    public void collect(CalcContext cc, Operand[] arr, int i, int j)
    {
        invokeRange(cc, arr, i, j);
    }

    void reset()
    {
        count = 0;
    }

    void addValue(double addend)
    {
        if (++count > capacity)
        {
            // For count 17, i is 27 and the row is resized to 44 cells; i itself is capped at
            // count + 1024.
            int i = (count + 7) / 8;
            i *= 9;
            if (i - count > 1024)
                i = count + 1024;
            data.resize(1, count + i);
            capacity = data.getCols();
            // If the grid did not grow enough, the value is dropped and count is rolled back, so
            // setSize never exceeds the real width.
            if (count > capacity)
            {
                --count;
                return;
            }
        }
        data.setSize(1, count);
        data.getCell(0, count - 1).setNumber(addend);
    }

    void store(Operand op)
    {
        if (! cell.isError())
        {
            cell.finishGrid();
        }
    }

    int count;
    int capacity;
    Operand cell;
    ArrayGrid data;
};
