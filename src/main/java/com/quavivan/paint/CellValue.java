/*
 * Stores one cell's row, column, numeric type code, an optional String or byte[] payload and a
 * dirty flag. Static helpers sort type codes into ranges, and the instance queries combine the
 * code with the payload's runtime type. A new cell starts dirty, as type 1 at row 1, column 0.
 * While the cell is dirty, the row, column and type setters report a change even for an unchanged
 * value, and then clear the flag.
 */
package com.quavivan.paint;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Identifiable;
import com.quavivan.util.Guid;

public class CellValue extends CellValueBase implements Identifiable {

    private int row;
    private int col;
    private int type;
    private boolean dirty;
    private Object value;

    public static Guid[] pool = null;

    public CellValue() {
        setDirty(true);
    }

    public void copyFrom(CellValue other) {
        this.row = other.row;
        this.col = other.col;
        this.type = other.type;
        this.dirty = other.dirty;
        // Shares the payload reference rather than copying the String or array.
        this.value = other.value;
    }

    public void copyFrom(CellValueBase other) {
        // Any other CellValueBase subclass leaves this cell unchanged.
        if (other instanceof CellValue) {
            copyFrom((CellValue) other);
        }
    }

    // --- equality ---

    private boolean arrayEquals(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Byte arrays are compared element by element; payloads of any other type count as equal
        // only when they are the same reference.
        if (a instanceof byte[] && b instanceof byte[]) {
            byte[] ba = (byte[]) a;
            byte[] bb = (byte[]) b;
            if (ba.length != bb.length) {
                return false;
            }
            for (int i = 0; i < ba.length; i++) {
                if (ba[i] != bb[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private boolean stringEquals(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).equals(b);
        }
        return false;
    }

    private boolean valuesEqual(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Picks the helper from the first value's type; a String against a byte[] gives false in
        // either helper.
        return (a instanceof String) ? stringEquals(a, b) : arrayEquals(a, b);
    }

    public int compare(Copyable other, CopyInfo info) {
        if (other == this) {
            return 0;
        }
        if (!(other instanceof CellValue)) {
            return 1;
        }
        CellValue o = (CellValue) other;
        // Returns 0 only when position, type, dirty flag and payload all match, and 1 otherwise.
        return (row == o.row && col == o.col && type == o.type && dirty == o.dirty && valuesEqual(value, o.value)) ? 0 : 1;
    }

    // --- queries ---

    public int getRow() {
        return row;
    }

    public int getType() {
        return type;
    }

    public String getStringValue() {
        return isStringValue() ? (String) value : null;
    }

    public int getCol() {
        return col;
    }

    public static boolean isFormulaType(int type) {
        // Covers codes 51 through 64 inclusive; code 50 falls in no named range, yet isValidCode
        // still accepts it.
        return type >= 51 && type <= 64;
    }

    public boolean isFormula() {
        return isFormulaType(type);
    }

    public boolean isEmpty() {
        return type == 0;
    }

    // type codes: 0 empty, 1 flag, 2-49 numbers, 51-64 formulas, 65-88 logical,
    // 89 string, 90 binary (also counted as a number), 91 array
    public static boolean isNumberCode(int code) {
        // Code 90 counts as a number as well as binary; for example, isNumberCode(90) is true.
        return (code >= 2 && code <= 49) || isBinaryCode(code);
    }

    public static boolean isLogicalCode(int code) {
        return code >= 65 && code <= 88;
    }

    public static boolean isStringCode(int code) {
        return code == 89;
    }

    public static boolean isBinaryCode(int code) {
        return code == 90;
    }

    public static boolean isArrayCode(int code) {
        return code == 91;
    }

    public static boolean isComplexCode(int code) {
        return isLogicalCode(code) || isStringCode(code) || isArrayCode(code);
    }

    public boolean isNumberValue() {
        // True for codes 2 through 49 and for 90, whatever the payload holds.
        return isNumberCode(type) || isBinaryValue();
    }

    public boolean isFlagType() {
        return type == 1;
    }

    public void setFlagType() {
        type = 1;
    }

    public boolean isLogicalValue() {
        return isLogicalCode(type);
    }

    public boolean isStringValue() {
        // Needs both code 89 and a String payload; a cell typed 89 with no value stored yet
        // reports false.
        return type == 89 && value != null && value instanceof String;
    }

    public boolean isBinaryValue() {
        return type == 90 && value != null && value instanceof byte[];
    }

    public boolean isArrayValue() {
        return type == 91 && value != null && value instanceof byte[];
    }

    public boolean hasValue() {
        // Logical codes count without any payload check, while string and array codes need a
        // payload of the matching type; binary code 90 never counts.
        return isLogicalValue() || isStringValue() || isArrayValue();
    }

    public static boolean isValidCode(int code) {
        // Together the three tests cover every code from 0 to 91, so only negative codes and codes
        // above 91 fail.
        return (code >= 0 && code <= 89) || isComplexCode(code) || isNumberCode(code);
    }

    // --- mutation ---

    public boolean update(int type, int row, int col, boolean dirty) {
        // Leaves the payload untouched; only type, row, col and dirty are compared and assigned
        // together.
        boolean changed = this.type != type || this.row != row || this.col != col || this.dirty != dirty;
        if (changed) {
            this.type = type;
            this.row = row;
            this.col = col;
            this.dirty = dirty;
        }
        return changed;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        if (dirty) {
            // Marking the cell dirty resets it to flag type 1 at row 1, column 0, and the payload
            // keeps its old value.
            update(1, 1, 0, dirty);
        }
    }

    public boolean setRow(int row) {
        // Example: on a new cell, setRow(1) returns true because dirty is set, and it clears the
        // flag; a second setRow(1) then returns false.
        if (this.row != row || dirty) {
            dirty = false;
            this.row = row;
            return true;
        }
        return false;
    }

    public boolean setType(int type) {
        if (this.type != type || dirty) {
            dirty = false;
            this.type = type;
            return true;
        }
        return false;
    }

    public boolean setCol(int col) {
        if (this.col != col || dirty) {
            dirty = false;
            this.col = col;
            return true;
        }
        return false;
    }

    public boolean setString(String s) {
        if (s == null) {
            // Null makes the cell empty (type 0) but leaves the old payload in place.
            return setType(0);
        }
        // An equal string already stored as a string value is not treated as a change.
        if (isStringValue() && s.equals(this.value)) {
            return false;
        }
        // Returns true even when the code was already 89 and only the text changed.
        setType(89);
        this.value = s;
        return true;
    }

    public String toString() {
        return super.toString();
    }

    public void swapRowCol() {
        // Swaps the two values in place without touching dirty and without reporting a change.
        int tmp = this.col;
        this.col = this.row;
        this.row = tmp;
    }
}
