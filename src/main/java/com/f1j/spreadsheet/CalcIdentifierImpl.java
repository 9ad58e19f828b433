/*
 * Wraps a WeightedString as a token that unparses by appending its bytes to a TextBuffer; copy and
 * clone share the same token reference rather than copying it.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightedString;

public class CalcIdentifierImpl
    extends Obj
    implements UnparsableToken {
    WeightedString token;

    public CalcIdentifierImpl(WeightedString token) {
        this.token = token;
    }

    public void unparse(TextBuffer tb) {
        tb.appendAllBytes(token);
    }

    public WeightedString getUnparsedToken() {
        return token;
    }

    /**
     * The token is its own inner token and refers to no parsable object.
     */
    public UnparsableToken getInner() {
        return this;
    }

    public ParsableObject getReference() {
        return null;
    }

    public void copy(Copyable copyable, CopyInfo info) {
        token = ((CalcIdentifierImpl) copyable).token;
    }

    public Copyable clone(CopyInfo info) {
        return new CalcIdentifierImpl(token);
    }

    /**
     * Gives only 0 or 1, so it tests equality, not order; any other type, null included, gives 1.
     */
    public int compare(Copyable obj) {
        if (obj == this) {
            return 0;
        } else {
            if (!(obj instanceof CalcIdentifierImpl)) {
                return 1;
            } else {
                return token.equals(((CalcIdentifierImpl) obj).token) ? 0 : 1;
            }
        }
    }
}
