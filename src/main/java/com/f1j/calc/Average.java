/*
 * Averages numeric arguments. reset clears the running sum, count and first error, the accept
 * methods fold in each value, and store writes sum/count or an error into the result.
 */
package com.f1j.calc;

import com.quavivan.util.CellValue;
import com.quavivan.util.Group;

class Average
    extends Aggregate
{


    public void invokeRange(CalcContext cc, Operand[] arr, int i, int j)
    {
        cc.evaluate(this, j, i, true);
    }

    void reset()
    {
        sum = 0.0;
        count = 0;
        errorCode = 0;
    }

    /**
     * An empty cell counts as 0, because its number is overwritten with 0.0. Text and logical
     * cells count only if resolveNumber converts them, and any other non-numeric cell is skipped.
     * Only the first error seen is kept.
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
        count++;
    }

    /**
     * Here text adds nothing but still counts, and a truthy logical adds 1, so 4, a truthy logical
     * and a text value average to 5/3.
     */
    void acceptValue(Group grp, CellValue op)
    {
        if (op.isNumber())
        {
            sum += op.number;
            count++;
        }
        else
        if (op.isText())
            count++;
        else
        if (op.isLogical())
        {
            if (op.isTruthy(grp, true))
                sum++;
            count++;
        }
        else
        if (op.isError() && errorCode == 0)
            errorCode = (short) op.number;
    }

    /**
     * A result that already holds an error is left untouched. With no counted values, error code 2
     * is written.
     */
    void store(Operand op)
    {
        if (! op.isError())
        {
            if (errorCode != 0)
                op.setError(errorCode);
            else
            if (count <= 0)
                op.setError((short) 2);
            else
                op.setNumber(sum / count);
        }
    }

    double sum;
    int count;
    short errorCode;
};
