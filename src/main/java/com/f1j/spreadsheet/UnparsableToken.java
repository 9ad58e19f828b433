package com.f1j.spreadsheet;

import com.quavivan.util.Element2;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightedString;

/**
 * Formula token that can be written back to text, can wrap an inner token, and can point at a
 * referenced object.
 */
public interface UnparsableToken extends Element2 {

    /**
     * prints the token to the text buffer
     */
    public void unparse( TextBuffer tb);

    /**
     * @return the unparsed token
     */
    public WeightedString getUnparsedToken();

    /**
     * returns the inner token
     */
    public UnparsableToken getInner();

    /**
     * returns the parsable object of this token
     */
    public ParsableObject getReference();
}
