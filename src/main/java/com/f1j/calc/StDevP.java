/*
 * Computes the population standard deviation in one pass from a running sum, sum of squares and
 * count. reset must run before the accept methods, and store reads the totals they leave.
 */
package com.f1j.calc;

import com.quavivan.util.CellValue;
import com.quavivan.util.Group;

class StDevP
    extends Aggregate
{


    public void invokeRange(CalcContext cc, Operand[] arr, int i, int j)
    {
        cc.evaluate(this, j, i, true);
    }

    void reset()
    {
        sum = 0.0;
        sumSquares = 0.0;
        count = 0;
        errorCode = 0;
    }

    /**
     * An empty cell adds 0 and counts, text and logical cells count only if resolveNumber converts
     * them, and other non-numeric cells are skipped. Only the first error seen is kept.
     */
    void acceptCell(CalcContext ctx, Operand op)
    {
        if (! op.isNumber())
        {
            if (! op.isText() && ! op.isLogical())
            {
                if (op.isError())
                {
                    if (errorCode == 0)
                        errorCode = (short) ((CellValue) op).number;
                    return;
                }
                if (! op.isEmpty())
                    return;
                ((CellValue) op).number = 0.0;
            }
            else
            if (! op.resolveNumber(ctx))
            {
                if (errorCode == 0)
                    errorCode = (short) ((CellValue) op).number;
                return;
            }
        }
        sum += ((CellValue) op).number;
        sumSquares += ((CellValue) op).number * ((CellValue) op).number;
        count++;
    }

    /**
     * Text counts as a zero value and a truthy logical as 1, and both raise count.
     */
    void acceptValue(Group grp, CellValue op)
    {
        if (op.isNumber())
        {
            sum += op.number;
            sumSquares += op.number * op.number;
            count++;
        }
        else
        if (op.isText())
            count++;
        else
        if (op.isLogical())
        {
            if (op.isTruthy(grp, true))
            {
                sum++;
                sumSquares++;
            }
            count++;
        }
        else
        if (op.isError() && errorCode == 0)
            errorCode = (short) op.number;
    }

    /**
     * Uses √((nΣx² − (Σx)²)/n²), so 2, 4, 6 give √(24/9) ≈ 1.633. With no values, error code 2 is
     * written.
     */
    void store(Operand op)
    {
        if (! op.isError())
            if (errorCode != 0)
                op.setError(errorCode);
            else
            if (count <= 0)
                op.setError((short) 2);
            else
                op.setNumber(Math.sqrt((count * sumSquares - sum * sum) / ((double) count
                    * count)));
    }

    double sum;
    double sumSquares;
    int count;
    short errorCode;
};
