/*
 * Keeps one string's expanded collation weights so they can be compared many times. scanWeights
 * fills buffer and count through the comparator's m_info0 cursor. The comparator then steps pos
 * and weight after reset or resetToEnd.
 */
package com.quavivan.util;

// a cacheable object for use in quick comparisons

public class PreparsedWeights
{
    public int[]  buffer;
    public int    pos;
    public int    count;
    public int    weight;
    
    // stores the weights of comparator.m_info0's range;
    //   with bFold returns true as soon as a '?' or '*' weight is found
    public boolean scanWeights( StringComparator comparator, boolean bFold )
    {
        WeightCursor info = comparator.m_info0;
        int nIsPlain = ( comparator.m_latin1Table['?']&0x3ffffff );
        int nIsStrikethru = ( comparator.m_latin1Table['*']&0x3ffffff );
        
        // The array is kept across calls and is reallocated, at twice info.end, only when it is
        // shorter than info.end.
        if( buffer == null || buffer.length < info.end )
            buffer = new int[info.end*2];
        
        count = 0;
        
        info.reset();
        while( comparator._nextWeight( info ) )
        {
            if( bFold )
            {
                int nTmpCase = ( info.weight&0x3ffffff );
                
                // Returning here leaves count covering only the weights stored before the match.
                if( nTmpCase == nIsPlain || nTmpCase == nIsStrikethru )
                    return true;
            }
            
            // A sequence can give one char several weights, so the array may still fill up.
            if( count >= buffer.length )
            {
                int tmpBuffer[] = new int[count + info.end];
                System.arraycopy( buffer, 0, tmpBuffer, 0, count );
                buffer = tmpBuffer;
            }
            
            buffer[count++] = info.weight;
        }
        
        return false;
    }

    public void reset()
    {
        pos = 0;
        weight = 0;
    }
    
    public void resetToEnd()
    {
        pos = count-1;
        weight = 0;
    }
}
