package com.quavivan.util;

/**
 * Plain holder of a token character and its positions.
 */
public class TokenInfo {
    public char ch;
    public int position;
    public int end;
    public int length;
    /** Widths the painter measures: the text before the token, the token's own, and extra spacing. */
    public int prefixWidth;
    public int width;
    public int spacing;
}
