/*
 * Holds a numeric literal in a formula: evaluation pushes it as a number value, display formats it
 * with the locale decimal separator or in an encoded form, and emit writes it in binary as either
 * a short integer or a double.
 */
package com.f1j.calc.pro;

import com.f1j.calc.CalcContext;
import com.f1j.calc.FormulaToken;
import com.f1j.calc.FormulaWriter;
import com.f1j.calc.RefToken;
import com.f1j.calc.FormulaEncoder;
import com.f1j.spreadsheet.BookCopyOptions;
import com.quavivan.util.CellValue;
import com.quavivan.util.TextBuffer;

public class NumberPtg extends RefToken {
    /**
     * Written directly when FormulaCompiler copies a folded constant into an operator token.
     */
    public double value;

    public NumberPtg(int position) {
        super((short)31, position);
    }

    public NumberPtg(double value, int position) {
        super((short)31, position);
        this.value = value;
    }

    public RefToken relocate(BookCopyOptions options) {
        return new NumberPtg(this.value, this.getPosition());
    }

    /**
     * Matches only when the base comparison passes and the doubles are equal under ==, so NaN
     * never matches itself while 0.0 and -0.0 match.
     */
    public boolean sameAs(RefToken other) {
        if (!super.sameAs(other)) {
            return false;
        } else {
            NumberPtg number = (NumberPtg)other;
            return this.value == number.value;
        }
    }

    public void writeTo(CalcContext context) {
        context.classCode = this.classCode;
        CellValue result = context.pushValue();
        result.type = 1;
        result.number = this.value;
    }

    public void hashInto(FormulaToken token) {
        super.hashInto(token);
        // Truncates to int, so 2.1 and 2.9 hash alike; sameAs settles equality.
        token.addHash((int)this.value);
    }

    public void applyTo(FormulaWriter writer) {
        if ((writer.flags & 262144) != 0) {
            // The buffer index is advanced before use, so the text goes into the next buffer.
            TextBuffer buffer = writer.buffers[++writer.row2];
            buffer.appendChar('#');
            buffer.appendChar('#');
            buffer.appendEncodedDouble(this.value);
        } else {
            writer.engine.group.append(this.value, writer.buffers[++writer.row2], writer.localeInfo.m_ctDecimalSeparator);
        }

    }

    public void emit(FormulaEncoder encoder) {
        // Whole values that fit in 16 bits use the short integer form (30), others the double form (31)
        int shortValue = (int)this.value & '\uffff';
        if (shortValue == this.value) {
            encoder.writeByte(30);
            encoder.writeShort(shortValue);
        } else {
            encoder.writeByte(31);
            encoder.writeDouble(this.value);
        }

    }

}
