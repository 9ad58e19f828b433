package com.f1j.swing.ui.ss.report;

import java.util.Vector;

/**
 * Splits the folder paths typed in the report dialogs: parts are separated by '/', and a '\\'
 * is taken as '/'.
 */
final class PathTokens {
    private PathTokens() {
    }

    /** The text trimmed, with each '\\' turned into '/'. */
    static String normalize(String text) {
        // Trims first, then swaps separators: " a\b " gives "a/b".
        return text.trim().replace('\\', '/');
    }

    /**
     * The parts between separators ('/' and any character of extraSeparators), each trimmed;
     * empty parts are kept, so "a//b" gives "a", "" and "b".
     */
    static String[] split(String path, String extraSeparators) {
        // Neither argument may be null. split("a/ b;c", ";") gives "a", "b" and "c", and "/a/"
        // gives "", "a" and "".
        Vector parts = new Vector();
        StringBuffer part = new StringBuffer();
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '/' || extraSeparators.indexOf(c) >= 0) {
                parts.addElement(part.toString().trim());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        // The last part is added after the loop, so the result always has at least one element; an
        // empty path gives one "".
        parts.addElement(part.toString().trim());
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
