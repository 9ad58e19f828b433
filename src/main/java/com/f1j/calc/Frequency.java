/*
 * Builds a histogram. The bin bounds from the second argument are collected into that operand's
 * grid and sorted. Each value of the first argument is then counted into the first bin whose bound
 * it does not exceed, with one extra bin for values above all bounds. store maps the counts back
 * to the bounds' original order and writes them as a column of size+1 cells. invokeAt must run
 * first, because addValue and store rely on the rows and size it sets up.
 */
package com.f1j.calc;

import com.quavivan.util.CellValue;

class Frequency extends Function
{


    public void invokeAt(CalcContext ctx, Operand[] arr, int i)
    {
        input = arr[i];
        output = arr[i + 1];

        output.prepareGrid();
        // 1st step: prepare area for histogram computation
        cellWriter.invokeRange(ctx, arr, i + 1, 1);
        size = output.array.getCols();
        if (size > 0)
        {
            // Rows 0 to 3 then serve as counts, bounds, boundCopy and results, each indexed up to
            // size for the overflow cell.
            output.array.resize(4, size + 1);
            output.array.resize(2, size + 1);
            counts = output.array.getRow(0);
            bounds = output.array.getRow(1);
            boundCopy = output.array.getRow(2);
            results = output.array.getRow(3);

            // the collected values become the bin bounds, the counters start at zero
            for (int j = 0; j < size; j++)
            {
                bounds[j].number = counts[j].number;
                boundCopy[j].number = counts[j].number;
                counts[j].number = 0.0;
                results[j].number = 0.0;
            }

            // 1 more element for the values above the highest bound
            counts[size].number = 0.0;
            results[size].number = 0.0;

            // 2nd step: compute histogram
            Sorter.shellSort(output.array.getRow(1), size, false);

            ctx.evaluate(this, 1, i);
        }
    }

    void reset()
    {
        calls = 0;
    }

    void addValue(double d)
    {
        calls++; // actual count
        int j = 0;
        // With bounds 10 and 20, the value 15 stops at j = 1, while 25 runs to j = size, the
        // overflow bin.
        while (j < size && !(d <= bounds[j].number))
            j++;
        if (j < size)
            counts[j].number++;
        else
            // the rest to be located in last bin
            counts[j].number++;
    }

    void store(Operand op)
    {
        if (!op.isError())
        {
            if (calls > 0)
            {
                // 3th step: copy histogram to result
                int j = 0;
                while (j < size)
                {
                    if (counts[j].number > 0)
                    {
                        double d = bounds[j].number;
                        int k = 0;
                        // Finds the sorted bound's original position in the unsorted copy. With
                        // equal bounds, only the first original position receives the count.
                        while (k < size && !(boundCopy[k].number == d))
                            k++;
                        if (k < size)
                            results[k].number = counts[j].number;
                    }
                    j++;
                }

                // element reserved for rest
                results[size].number = counts[size].number;

                op.resize(size + 1, 1);
                for (j = 0;j <= size; j++)
                    op.array.getCell(j, 0).setNumber(results[j].number);

            }
            else
                op.setError((short) 6);
        }
    }

    int size;
    int calls;
    SeriesBuffer cellWriter = new SeriesBuffer();
    Operand input;
    Operand output;
    CellValue[] counts;
    CellValue[] bounds;
    CellValue[] boundCopy;
    CellValue[] results;
};
