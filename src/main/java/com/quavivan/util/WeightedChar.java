/*
 * Pairs a char with the parse weight its weight table gives it, read once at construction. The
 * Group constructors use the group's table, or the table for a sort id.
 */
package com.quavivan.util;

//------------------------------------------------------------------------------------------------------------------
//  WeightedChar -- a character plus its weight
//------------------------------------------------------------------------------------------------------------------

public final class WeightedChar {
    public char ch;
    public short weight;

    public WeightedChar(Group group, char c) {
        this(WeightTable.getWeightTable(group), c);
    }

    public WeightedChar(Group group, int sortId, char c) {
        this(WeightTable.getWeightTable(group, sortId), c);
    }

    public WeightedChar(WeightTable w, char c) {
        ch = c;
        weight = w.getParseWeight(ch);
    }

    public WeightedChar(WeightTable w, String s, int index) {
        this(w, s.charAt(index));
    }

    /**
     * Compares weights only, so two different chars that the table weighs alike count as the same.
     */
    public boolean sameWeight(WeightedChar h) {
        return weight == h.weight;
    }
}
