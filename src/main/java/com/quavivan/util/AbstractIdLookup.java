package com.quavivan.util;

/**
 * Looks up resource ids in a resource data table made of 5-character
 * entries.
 */
public abstract class AbstractIdLookup implements Tagged
{
    private RscBase       core;
    protected String      data;
    protected short       column;

    /**
     * Loads the table of resource data type 8 once, at construction. Each 5-character entry holds
     * an id read from position 0, a tag in the low 5 bits of position 2, and column values from
     * position 3.
     */
    public AbstractIdLookup(final RscBase resources, final int type, final short subcolumn)
    {
        core   = resources;
        data   = core.getResourceData((short) 8, type);
        // Selects which value character, pos+3+column, is compared. It must keep that position
        // inside the 5-character entry.
        column = subcolumn;
    }

    /**
     * Map the user provided argument to the expected 'tag' value.
     * @param ch value to map to the tag used in the search.
     */
    abstract protected int mapIndex(final int ch);
    /**
     * The default maps every character to 0.
     */
    protected int mapChar(final char c) {return 0; }
    /**
     * Scans the table for an entry whose tag matches the mapped index and
     * whose column value matches dw, and returns its normalized id, or 0.
     * Entries whose tag has bit 0x10 set are compared directly; the others
     * are compared through mapChar().
     */
    public int findIdForValue(final int dw,
                              int index)
    {
        int mIndex = mapIndex(index);

        // The loop assumes the data length is a multiple of 5; otherwise charAt() throws on the
        // last partial entry.
        for (int pos = 0; pos < data.length(); pos += 5 )
        {
            data.charAt(pos+3+column);
            // A tag with 0x10 set matches when the stored character equals dw. A tag without it
            // matches only through mapChar(). Both tests use the same mapped index.
            if (((data.charAt(pos+2) & 0x1f) == (mIndex | 0x10) &&
               data.charAt(pos+3+column) == dw) ||
               ((data.charAt(pos+2) & 0x1f) == mIndex &&
               mapChar(data.charAt(pos+3+column)) == dw) )
            {
                // The first matching entry wins. Later duplicates are never reached.
                return core.normalizeID(RscBase.readId(data,pos));
            }
        }
        return 0;
    }
    /**
     * Scans the table for an entry whose tag matches the mapped index and
     * whose column character is cFirst, and returns its normalized id, or 0.
     */
    public int findId(final char cFirst,
                      int index )
    {
       int mIndex = mapIndex(index);

       // Unlike findIdForValue(), this matches only the tag without the 0x10 bit, and it compares
       // the character directly.
       for (int pos = 0; pos < data.length(); pos += 5 )
       {
           if ((data.charAt(pos+2) & 0x1F) == mIndex &&
               data.charAt(pos+3+column) == cFirst)
               return core.normalizeID(RscBase.readId(data,pos));
       }
       return 0;
    }

}
