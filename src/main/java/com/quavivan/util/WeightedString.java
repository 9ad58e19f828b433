package com.quavivan.util;

/// A WeightedString is an array of chars along with a corresponding array of weights.
/// That is, weights[i] is the weight of chars[i].

public final class WeightedString {
    public char chars[];
    public short weights[];
    protected int hash;

    /// Construct a WeightedString from a String using the group's weight table.
    public WeightedString(Group group, String s) {
        // The weights come from the parse weights for each character.
        this(WeightTable.getWeightTable(group), s.toCharArray());
    }

    public WeightedString(Group group, int sort_id, String s) {
        this(WeightTable.getWeightTable(group, sort_id), s.toCharArray());
    }

    public WeightedString(WeightTable weights, String s) {
        this(weights, s.toCharArray());
    }

    public WeightedString(Group group, char s[]) {
        this(WeightTable.getWeightTable(group), s);
    }

    /**
     * The array is stored as given, not copied, so later changes to it desync chars, weights and
     * hash.
     */
    public WeightedString(WeightTable weights, char s[]) {
        chars = s;
        this.weights = weights.getParseWeights(chars);
        computeHash();
    }

    public WeightedString(WeightTable weights, String s, int start_offset, int slen) {
        // The substring is trimmed, so the weights cover only the trimmed text.
        this(weights, s.substring(start_offset, start_offset + slen).trim().toCharArray());
    }

    /// Construct a WeightedString from a ParseCursor, between offsets.
    public WeightedString(ParseCursor s, int start_offset, int end_offset) {
        // Copies chars and weights already on the cursor, so no table lookup is needed.
        int len = end_offset - start_offset;
        chars = new char[len];
        weights = new short[len];
        for (int i = 0; i < len; ++i) {
            chars[i] = s.chars[start_offset + i];
            weights[i] = s.weights[start_offset + i];
        }
        computeHash();
    }

    /// Construct a WeightedString from all of a ParseCursor.
    public WeightedString(ParseCursor s) {
        this(s, s.start, s.limit);
    }

    /**
     * Return <code>true</code> if specified weights are same as this Objects.
     * <p>
     * @return <code>true</code> if specified weights are same as this Objects, <code>false</code> otherwise.
     */
    public boolean weightsEqual(short[] wt) {
        if (weights.length != wt.length)
            return false;
        for (int i = weights.length; --i >= 0; ) {
            if (weights[i] != wt[i])
                return false;
        }
        return true;
    }

    /**
     * <p>
     * Compute the hash value for this WeightedString.
     * </p>
     */
    protected void computeHash() {
        // The hash rotates left by four bits and XORs in each weight as an unsigned 16-bit value,
        // going from last to first. Equal weight arrays therefore always hash alike.
        int h = 0;
        int i = weights.length;
        while (i > 0) {
            h = (h << 4 | h >>> 28) ^ weights[--i] & 0xFFFF;
        }
        hash = h;
    }

    public int hashCode() {
        return hash;
    }

    /**
     * Equality uses weights only, so strings that differ in chars but share weights are equal. A
     * non-WeightedString argument throws ClassCastException.
     */
    public boolean equals(Object rhs) {
        return sameAs((WeightedString) rhs);
    }

    public boolean sameAs(WeightedString h) {
        return h == this || (hash == h.hash && weightsEqual(h.weights));
    }

    public String toString() {
        return new String(chars);
    }
}
