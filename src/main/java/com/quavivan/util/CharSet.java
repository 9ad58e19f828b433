/*
 * Keeps a set of characters in a String. addChar skips a character already present, but the String
 * constructor and append take text as given, so repeats can enter that way. contains and
 * removeChar search with indexOf, and removeChar drops only the first occurrence.
 */
package com.quavivan.util;

public class CharSet {
    private String text = "";

    public CharSet() {
        text = new String("");
    }

    public CharSet(char c) {
        char[] tmp = {c};
        text = new String(tmp);
    }

    public CharSet(String s) {
        text = s;
    }

    public void addChar(char c) {
        if (text.indexOf(c) == -1) {
            char[] tmp = {c};
            String t = new String(tmp);
            text = text + t;
        }
    }

    public void append(String s) {
        text = text + s;
    }

    public boolean contains(char c) {
        if (text.indexOf(c) == -1)
            return false;
        return true;
    }

    public void removeChar(char c) {
        int idx = text.indexOf(c);
        int len = text.length();
        // Example: removing 'b' from "abc" finds index 1 and joins "a" with "c". Removing the only
        // character of a one-character set leaves the empty string.
        if (idx != -1) {
            if (len == 1) {
                text = "";
            } else if (idx == 0) {
                text = text.substring(1);
            } else if (idx == len - 1) {
                text = text.substring(0, len - 1);
            } else {
                text = text.substring(0, idx) + text.substring(idx + 1, len);
            }
        }
    }

    public void clear() {
        text = "";
    }

    public boolean isEmpty() {
        return text.length() == 0;
    }

    public String toString() {
        return text;
    }
}
