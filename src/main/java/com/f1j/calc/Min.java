package com.f1j.calc;

import com.quavivan.util.CellValue;
import com.quavivan.util.Group;

/**
 * Keeps the smallest value with the same acceptance rules as Max.
 */
class Min
    extends Aggregate
{


    public void invokeRange(CalcContext cc, Operand[] arr, int i, int j)
    {
        cc.evaluate(this, j, i, true);
    }

    void reset()
    {
        // Starts at the largest finite double so that any real value replaces it.
        min = 1.7976931348623157E308;
        count = 0;
        errorCode = 0;
    }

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
                // Empty values count as 0 and other kinds are skipped; setting number here changes
                // the operand passed in.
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
        if (((CellValue) op).number < min)
            min = ((CellValue) op).number;
        count++;
    }

    void acceptValue(Group grp, CellValue op)
    {
        if (op.isNumber())
        {
            if (op.number < min)
                min = op.number;
            count++;
        }
        else
        if (op.isText())
        {
            // Text counts as 0, so it only lowers a positive minimum.
            if (min > 0.0)
                min = 0.0;
            count++;
        }
        else
        if (op.isLogical())
        {
            if (op.number < min)
                min = op.number;
            count++;
        }
        else
        if (op.isError() && errorCode == 0)
            errorCode = (short) op.number;
    }

    /**
     * With no values the result is 0, not an error.
     */
    void store(Operand op)
    {
        if (! op.isError())
            if (errorCode != 0)
                op.setError(errorCode);
            else
            if (count == 0)
                op.setNumber(0.0);
            else
                op.setNumber(min);
    }

    double min;
    int count;
    short errorCode;
};
