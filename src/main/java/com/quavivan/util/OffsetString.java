package com.quavivan.util;

public class OffsetString extends ParseCursor {
    public int count;
    public boolean leading;
    public boolean trailing;

    public OffsetString(Group g) {
        super(g);
    }

    public void offsetDigits(char zero) {
        int offset = zero - '0';
        for (int i = 0; i < limit; ++i) {
            chars[i] += offset;
        }
    }
}
