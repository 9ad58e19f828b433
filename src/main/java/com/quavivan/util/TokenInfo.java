package com.quavivan.util;

/**
 * Plain holder of a token character and its positions.
 */
public class TokenInfo {
    public char token;
    public int start;
    public int end;
    public int length;
}
