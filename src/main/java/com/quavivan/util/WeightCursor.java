/*
 * Holds a char range of one string and the state StringComparator keeps while walking it: pos in
 * the chars, seqPos and seqEnd inside an expanded sort sequence, and the last weight read.
 */
package com.quavivan.util;

public class WeightCursor
{
    public char[] buffer;         // chars being compared
    public int pos;
    public int start;
    public int end;
    public int seqPos;    // position in the current sort sequence
    public int seqEnd;
    public int weight;
    
    public void setRange( char[] chBuf, int nCh1Start, int nCh1Len )
    {
        buffer = chBuf;
        start  = nCh1Start;
        // end is exclusive: start 4 with length 3 gives end 7.
        end    = nCh1Start + nCh1Len;
    }
    
    public void reset()
    {
        seqEnd = 0;
        seqPos = 0;
        pos = start;
        weight = 0;
    }
    
    public void resetToEnd()
    {
        seqEnd = 0;
        seqPos = 0;
        pos = end-1;
        weight = 0;
    }
    
}
