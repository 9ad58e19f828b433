/*
 * An abstract read-only position giving a row, a column and equality with another copyable.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.Copyable;
import com.quavivan.util.ObjConst;

public abstract class CellPointBase extends ObjConst {

    public abstract boolean equals(Copyable object);

    public abstract int getRow();

    public abstract int getColumn();

}
