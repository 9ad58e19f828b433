/*
 * Splits a char array into segments separated by characters whose parse weight in the weight table
 * equals weightClass.weight. getCount counts the segments, charOffset finds where segment n starts
 * and charLength measures up to the next separator. getText and matchesAt combine these two to
 * read or compare a single segment.
 */
package com.quavivan.util;

/**
 * Text segmenter.
 *
 */
public class TextSegmenter extends Obj {
    public WeightedChar weightClass;

    public char[] chars;
    WeightTable weights;

    public void clear() {
        this.chars = null;
    }

    /**
     * Lengths must match first. Characters are then compared from the segment's end back to its
     * start, and the first mismatch returns false.
     */
    public boolean matchesAt(TextBuffer buffer, int start) throws InvalidArgumentException {
        int pos = this.charOffset(start);
        int len = this.charLength(pos);
        if (buffer.length() != len) {
            return false;
        } else {
            do {
                if (len <= 0) {
                    return true;
                }
                --len;
            } while (buffer.charAt(len) == this.chars[pos + len]);
            return false;
        }
    }

    public String getText(int start) throws InvalidArgumentException {
        int pos = this.charOffset(start);
        int len = this.charLength(pos);
        return new String(this.chars, pos, len);
    }

    public int charLength(int start) {
        int end = start;

        while (end < this.chars.length && this.weights.getParseWeight(this.chars[end]) != this.weightClass.weight) {
            ++end;
        }

        return end - start;
    }

    /**
     * Returns the character offset at which the segment with the given index starts.
     */
    public int charOffset(int index) throws InvalidArgumentException {
        // Each pass skips one segment and the separator after it while counting index down. For
        // "a,b" with ',' as separator, index 0 gives 0, 1 gives 2, 2 gives the array end 3, and 3
        // throws, as do null chars.
        if (this.chars != null) {
            for (int pos = 0; pos < this.chars.length; ) {
                int remaining = index;
                index = remaining - 1;
                if (remaining == 0) {
                    return pos;
                }

                while (pos < this.chars.length && this.weights.getParseWeight(this.chars[pos++]) != this.weightClass.weight) {
                    ;
                }

                if (index == 0) {
                    return pos;
                }
            }
        }
        throw new InvalidArgumentException();
    }

    /**
     * Each outer pass is one segment, so "a,b" counts 2, "a," counts 1 and null chars count 0.
     */
    public int getCount() {
        int count = 0;
        if (this.chars != null) {
            int pos = 0;

            while (pos < this.chars.length) {
                ++count;

                while (pos < this.chars.length && this.weights.getParseWeight(this.chars[pos++]) != this.weightClass.weight) {
                    ;
                }
            }
        }

        return count;
    }

    public TextSegmenter(WeightTable weights, WeightedChar weightClass) {
        this.weights = weights;
        this.weightClass = weightClass;
    }

    public void setChars(char[] chars) {
        this.chars = chars;
    }

    /**
     * Set text to be segmented.
     *
     * @param text Text to set.
     */
    public void setText(String text) {
        if (text != null && text.length() != 0) {
            this.setChars(text.toCharArray());
        } else {
            this.clear();
        }

    }
}
