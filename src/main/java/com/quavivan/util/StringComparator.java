/*
 * Compares two char ranges by the collation weights of a per-locale WeightTable in three levels:
 * primary weights first, then secondaries (read from the end when m_eCollationType is 1), then
 * tertiaries, each level reached only when the earlier ones tie. _nextWeight turns chars into
 * weights through the Latin-1, local and block tables and expands compressions and sequences;
 * nextSecondary, nextSecondaryFrench and nextTertiary derive the per-level values from it. The
 * cursors m_info0 and m_info1 are instance state reset by each call, so one instance cannot serve
 * two comparisons at once. preparse stores one string's weights in m_preparsedInfo so
 * compareToPreparsed can test many strings against it.
 */
package com.quavivan.util;

public class StringComparator extends LocaleObj implements Marker
{
    // member data
    public WeightTable m_wt;
    /**
     * m_info0 is reused by every call, including preparse and hashCode, and m_info1 by compare and
     * multiPassCompare.
     */
    public WeightCursor m_info0, m_info1;
    /**
     * compare, multiPassCompare and hashCode leave this object untouched, so a preparsed string
     * stays usable until the next preparse or init.
     */
    public PreparsedWeights m_preparsedInfo;
    /**
     * init takes both arrays from m_wt; m_latin1Table is indexed directly by any char below 0x100,
     * and m_localTable by ch - m_chLocalTableMin for chars from m_chLocalTableMin to
     * m_chLocalTableMax.
     */
    public int[] m_latin1Table;
    public int[] m_localTable;
    public char m_chLocalTableMin, m_chLocalTableMax;
    
    // static lookup tables
    
    // s_CRCTable
    //
    //  nibble lookup table for the CRC taken in hashCode()
    protected static int[] s_CRCTable = {
                0x00000000,
                0x0000CC01,
                0x0000D801,
                0x00001400,
                0x0000F001,
                0x00003C00,
                0x00002800,
                0x0000E401,
                0x0000A001,
                0x00006C00,
                0x00007800,
                0x0000B401,
                0x00005000,
                0x00009C01,
                0x00008801,
                0x00004400
            };
    

    /**
     * Obtained once when the class loads, passed to the constructors that take no nObjType and
     * returned by getObjType.
     */
    private static int  s_nObjType = getNextObjType();
    
    /**
     * init runs at the end of construction, so with lcidFormat 0 no table or cursor is created
     * here.
     */
    protected StringComparator(int nObjType,Group group, int lcidFormat, int lcidUI)
    {
        super( nObjType, lcidFormat, lcidUI );
        init( group, lcidFormat, lcidUI );
    }
    
    protected StringComparator( Group group, int lcidFormat, int lcidUI )
    {
        this( s_nObjType, group, lcidFormat, lcidUI );
    }
    
    protected StringComparator()    // if you use this you MUST call init manually
    {
        this( s_nObjType, null, 0, 0 );                                                 // CAUTION, object will not be usable until init is called
    }
  
    // ***********************************************************
    //
    //                          public init()
    //
    // ***********************************************************
    public void init( Group group, int lcidFormat, int lcidUI )
    {
        // init assigns both locale ids itself, so a later call replaces the values the constructor
        // passed to super.
        m_lcidFormat = lcidFormat;
        m_lcidUI = lcidUI;
        
        // With lcidFormat 0, m_wt, the cursors and the tables keep their old values (null on a new
        // object), and preparse, compare and hashCode then throw a NullPointerException on
        // m_info0.
        if( m_lcidFormat != 0 )
        {
            m_wt = WeightTable.getWeightTable( group, m_lcidFormat );
            // Each init with a non-zero lcidFormat creates new cursors and a new PreparsedWeights,
            // so an earlier preparse is lost.
            m_info0 = new WeightCursor();
            m_info1 = new WeightCursor();
            m_preparsedInfo = new PreparsedWeights();
            
            m_latin1Table = m_wt.m_latin1SortTable;
            m_localTable = m_wt.m_localSortTable;
            
            m_chLocalTableMin = m_wt.m_chLocalTableMin;
            m_chLocalTableMax = m_wt.m_chLocalTableMax;
        }
    }
    
    // ***********************************************************
    //
    //                          INTERFACE
    //
    // ***********************************************************

    // preparse() stores the weights of a string for compareToPreparsed()
    //   with bFold it returns true as soon as a '?' or '*' weight is found, false otherwise
    
    public static StringComparator getStringComparator( Group group, int lcidFormat, int lcidUI )
    {
        // The no-argument constructor runs init with locale 0, so the real init call here is what
        // creates the table and cursors.
        StringComparator stringComparator = new StringComparator();
        stringComparator.init( group, lcidFormat, lcidUI );
        return stringComparator;
    }
    
    public final boolean preparse( char[] chBuf0, int nChBuf0Len, boolean bFold )
    {
        return preparse( chBuf0, 0, nChBuf0Len, bFold );
    }
    
    public boolean preparse( char[] chBuf0, int nCh0Start, int nChBuf0Len, boolean bFold )
    {
        // Only the range is set; scanWeights resets m_info0 before reading.
        m_info0.setRange( chBuf0, nCh0Start, nChBuf0Len );        
        return m_preparsedInfo.scanWeights( this, bFold );
    }
    
    // ***********************************************************
    //
    //                          INTERNAL
    //
    // ***********************************************************
    
    // compareToPreparsed()
    //   compares a string with the string last given to preparse()
    public final int compareToPreparsed( char[] chBuf0, int nChBuf0Len, boolean bFold )
    {
        return compareToPreparsed( chBuf0, 0, nChBuf0Len, bFold );
    }
    
    public int compareToPreparsed( char[] chBuf0, int nCh0Start, int nChBuf0Len, boolean bFold )
    {
        int nW0;
        
        // m_info0 now holds the new string, while the preparsed string is read only from
        // m_preparsedInfo's stored weights.
        m_info0.setRange( chBuf0, nCh0Start, nChBuf0Len );
        m_info0.reset();// must prep delta/seq info
        m_preparsedInfo.reset();
        
        // primary weights
        // note: we compare secondary, tert. and case but NOT fold/width as case contains width and isPlain
        while( _nextWeight( m_info0 ) )
        {
            // The &= changes only the cursor's current weight; the stored buffer and the chars
            // behind m_info0 keep full weights, which the later passes reread after reset.
            nW0 = ( m_info0.weight &= WeightTableBase.PRIMARY_MASK );            // use leading 9+8=17 bits to compare
            
            // Weights with zero primary bits are skipped on both sides, so they count only from
            // the secondary pass on.
            if( nW0 == 0 )
                continue;
            
            // Fetches the next non-zero primary on the preparsed side; if that side runs out
            // first, the new string is longer at this level, hence 1.
            do
            {
                // match preparsedInfo.nextWeight() to string compare variables
                if( ! _nextWeight( m_preparsedInfo ) )
                    return 1;// this string is greater, o/w we would have returned on nW0 != nW1        
            } while( ( m_preparsedInfo.weight &= WeightTableBase.PRIMARY_MASK ) == 0 );
            
            // The sign of the difference orders the strings; equal primaries move on to the next
            // pair.
            if( m_info0.weight != m_preparsedInfo.weight )
                return( m_info0.weight - m_preparsedInfo.weight );
        }
        // The new string is used up; any non-zero primary still left on the preparsed side makes
        // it the greater, e.g. "ab" against a preparsed "abc" returns -1 once the weight of 'c' is
        // seen, if all three have non-zero primaries.
        while( _nextWeight( m_preparsedInfo ) )
        {
            if( ( m_preparsedInfo.weight & WeightTableBase.PRIMARY_MASK ) == 0 )
                continue;
            
            return -1;
        }
        
        // French collation compares the secondaries from the end of the strings
        if( m_wt.m_eCollationType == 1 )
        {
            int nCt0, nCt1;
            // let them reset() then move the cursor to frenchCompression mode
            m_info0.resetToEnd();
            // For the preparsed side, resetToEnd sets pos to count-1, so its stored weights are
            // read back in reverse without table lookups.
            m_preparsedInfo.resetToEnd();
            while( true )
            {
                nCt0 = nextSecondaryFrench( m_info0 );
                // nextSecondaryFrench returns 0 only when its side is used up, so a value still
                // left on the preparsed side makes the new string the smaller.
                if( nCt0 == 0 )
                {
                    if( nextSecondaryFrench( m_preparsedInfo ) != 0 )
                        return -1;
                    // else continue
                    break;
                }
                nCt1 = nextSecondaryFrench( m_preparsedInfo );
                if( nCt1 == nCt0 )
                    continue;
                    
                return nCt0 - nCt1;
            }
        }
        else
        {
            // secondaries
            m_info0.reset();    // must prep delta/seq info
            // Both walks restart from the beginning because the primary pass left the cursors at
            // the end; reset also zeroes weight so the first nextSecondary fetches.
            m_preparsedInfo.reset();
            // Secondaries are paired one by one, and a 0 means that side has none left, so the
            // loop ends when the new string does.
            while( ( nW0 = nextSecondary( m_info0 ) ) != 0 )
            {
                int nW1 = nextSecondary( m_preparsedInfo );
                if( nW1 == nW0 )
                    continue;
                    
                return( nW0 - nW1 );
            }
            // The same length rule as for primaries: leftover secondaries on the preparsed side
            // make it the greater.
            if( nextSecondary( m_preparsedInfo ) != 0 )
                return -1;
        }
        
        // tertiaries
        if( bFold )
        {
            int nCt0, nCt1;
            
            // normal tertiary compare, but use this fold bFold for WIDTH compares
            m_info0.reset();        // must prep delta/seq info
            m_preparsedInfo.reset();
            while( true )
            {
                // foldCaseAndWidth is applied to both sides before comparing, so tertiaries it
                // maps to one value tie; a 0 after folding ends this side's walk.
                nCt0 = WeightTableBase.foldCaseAndWidth( nextTertiary( m_info0 ) );
                if( nCt0 == 0 )
                {
                    if( WeightTableBase.foldCaseAndWidth( nextTertiary( m_preparsedInfo ) ) != 0 )
                        return -1;
                    // else continue
                    break;
                }
                
                nCt1 = WeightTableBase.foldCaseAndWidth( nextTertiary( m_preparsedInfo ) );
                if( nCt1 == nCt0 )
                    continue;
                
                return( nCt0 - nCt1 );
            }
        }
        else
        {
            // normal tertiaries
            m_info0.reset(); // must prep delta/seq info
            m_preparsedInfo.reset();
            while( ( nW0 = nextTertiary( m_info0 ) ) != 0 )
            {
                int nW1 = nextTertiary( m_preparsedInfo );
                if( nW1 == nW0 )
                    continue;
                
                // nextTertiary returns values masked by 0x7c000000, so both lie between 0 and
                // 0x7c000000 and the difference cannot overflow.
                return( nW0 - nW1 );
            }
            
            if( nextTertiary( m_preparsedInfo ) != 0 )
                return -1;
        }
        
        // All three levels tie, so the strings count as equal under this table even if their chars
        // differ.
        return 0;
    }

    public final int compare( char[] chBuf0, int nChBuf0Len, char[] chBuf1, int nChBuf1Len, boolean bFold )
    {
        return compare( chBuf0, 0, nChBuf0Len, chBuf1, 0, nChBuf1Len, bFold );
    }
    
    // CRC over the bytes of the primary weights, the length goes in the top byte
    public int hashCode( char[] chBuf0, int nChBuf0Len )
    {
        int nCrc = 0;
        
        // Always starts at offset 0 and walks m_info0, so it overwrites that cursor the same way
        // compare does.
        m_info0.setRange( chBuf0, 0, nChBuf0Len );
        m_info0.reset();
        // Every weight, including those with zero primary bits, feeds four bytes of its primary,
        // most significant first (shifts of 24, 16, 8 and 0).
        while( _nextWeight( m_info0 ) )
        {
            for( int i = 0; i < 4; i++ )
            {
                int nByte = ( ( m_info0.weight & WeightTableBase.PRIMARY_MASK ) >>> ( ( 3 - i ) * 8 ) ) & 0xff;
                // Each byte goes in as two table steps, low nibble then high nibble; nCrc stays
                // within 16 bits because every table entry and the shifted 12-bit part do.
                int nTmp = ( ( nCrc >> 4 ) & 0xfff ) ^ s_CRCTable[nCrc & 0xf] ^ s_CRCTable[nByte & 0xf];
                nCrc = ( ( nTmp >> 4 ) & 0xfff ) ^ s_CRCTable[nTmp & 0xf] ^ s_CRCTable[( nByte >> 4 ) & 0xf];
            }
        }
        
        // The low 8 bits of the length land in bits 24 to 31, and bits 16 to 23 stay 0, e.g.
        // length 300 (0x12C) contributes 0x2C000000.
        return nCrc | ( nChBuf0Len << 24 );
    }
    
    public int compare( char[] chBuf0, int nCh0Start, int nChBuf0Len, char[] chBuf1, int nCh1Start, int nChBuf1Len, boolean bFold )
    {
        int nW0;
        
        m_info0.setRange( chBuf0, nCh0Start, nChBuf0Len );
        // setRange only stores the array references, so both arrays must stay unchanged until the
        // call returns.
        m_info1.setRange( chBuf1, nCh1Start, nChBuf1Len );
        
        // primary weights
        // note: we compare secondary, tert. and case but NOT fold/width as case contains width and isPlain
        m_info0.reset();
        m_info1.reset();
        while( _nextWeight( m_info0 ) )
        {
            // E.g. primaries 5, 0, 7 against 5, 7: the 0 is skipped, 7 meets 7, and the strings
            // tie at this level.
            nW0 = ( m_info0.weight &= WeightTableBase.PRIMARY_MASK );            // use leading 9+8=17 bits to compare
            
            if( nW0 == 0 )
                continue;
                
            do
            {
                if( !_nextWeight( m_info1 ) )
                    return 1;// this string is greater, o/w we would have returned on nW0 != nW1        
            } while( ( m_info1.weight &= WeightTableBase.PRIMARY_MASK ) == 0 );
            
            // The raw difference is returned, not -1 or 1, so only its sign carries meaning.
            if( m_info0.weight != m_info1.weight )
                return m_info0.weight - m_info1.weight;
        }
        // Only non-zero primaries left in the second string make it the greater; trailing zero
        // primaries still tie.
        while( _nextWeight( m_info1 ) )
        {
            if( ( m_info1.weight & WeightTableBase.PRIMARY_MASK ) == 0 )
                continue;
            
            return -1;
        }
        
        // French collation compares the secondaries from the end of the strings
        if( m_wt.m_eCollationType == 1 )
        {
            int nCt0, nCt1;
            // let them reset() then move the cursor to frenchCompression mode
            m_info0.resetToEnd();
            // E.g. secondaries s1, s2 against s1, s3 are compared s2 with s3 first, so the last
            // differing secondary decides.
            m_info1.resetToEnd();
            while( true )
            {
                nCt0 = nextSecondaryFrench( m_info0 );
                if( nCt0 == 0 )
                {
                    if( nextSecondaryFrench( m_info1 ) != 0 )
                        return -1;
                    // else continue
                    break;
                }
                nCt1 = nextSecondaryFrench( m_info1 );
                if( nCt1 == nCt0 )
                    continue;
                   
                return nCt0 - nCt1;
            }
        }
        else
        {
            // secondaries
            m_info0.reset();
            // The primary pass left both cursors at the end and stripped their current weights to
            // primaries, so both restart.
            m_info1.reset();
            while( ( nW0 = nextSecondary( m_info0 ) ) != 0 )
            {
                int nW1 = nextSecondary( m_info1 );
                if( nW1 == nW0 )
                    continue;
                    
                return( nW0 - nW1 );
            }
            if( nextSecondary( m_info1 ) != 0 )
                return -1;
        }
        
        // tertiaries
        if( bFold )
        {
            int nCt0, nCt1;
            
            // normal tertiary compare, but use this fold bFold for WIDTH compares
            m_info0.reset();
            // Both cursors restart, since the secondary pass moved them forward or, in the French
            // branch, backward.
            m_info1.reset();
            while( true )
            {
                nCt0 = WeightTableBase.foldCaseAndWidth( nextTertiary( m_info0 ) );
                if( nCt0 == 0 )
                {
                    if( WeightTableBase.foldCaseAndWidth( nextTertiary( m_info1 ) ) != 0 )
                        return -1;
                    // else continue
                    break;
                }
                nCt1 = WeightTableBase.foldCaseAndWidth( nextTertiary( m_info1 ) );
                if( nCt1 == nCt0 )
                    continue;
           
                return( nCt0 - nCt1 );
            }
        }
        else
        {
            // normal tertiaries
            m_info0.reset();
            m_info1.reset();
            while( ( nW0 = nextTertiary( m_info0 ) ) != 0 )
            {
                int nW1 = nextTertiary( m_info1 );
                if( nW1 == nW0 )
                    continue;
                
                return( nW0 - nW1 );
            }
            if( nextTertiary( m_info1 ) != 0 )
                return -1;
        }
        
        // Equal at all three levels.
        return 0;
    }

    public final int multiPassCompare( int nPass, char[] chBuf0, int nChBuf0Len, char[] chBuf1, int nChBuf1Len, boolean bFold )
    {
        return multiPassCompare( nPass, chBuf0, 0, nChBuf0Len, chBuf1, 0, nChBuf1Len, bFold );
    }

    // multiPassCompare()
    //   compares one level per call: pass 0 primary, pass 1 secondary and pass 2 tertiary weights
    public int multiPassCompare( int nPass, char[] chBuf0, int nCh0Start, int nChBuf0Len, char[] chBuf1, int nCh1Start, int nChBuf1Len, boolean bFold )
    {
        int nW0;
        
        // Only the level chosen by nPass is compared; calling passes 0, 1 and 2 in turn and
        // stopping at the first non-zero result walks the same levels as compare.
        m_info0.setRange( chBuf0,nCh0Start, nChBuf0Len );
        m_info1.setRange( chBuf1, nCh1Start, nChBuf1Len );
        
        // note: we compare secondary, tert. and case but NOT fold/width as case contains width and isPlain
        switch( nPass )
        {
            case 0:
                // primary weights
                m_info0.reset();
                m_info1.reset();
                while( _nextWeight( m_info0 ) )
                {
                    nW0 = ( m_info0.weight &= WeightTableBase.PRIMARY_MASK );    // use leading 9+8=17 bits to compare
                    
                    if( nW0 == 0 )
                        continue;
                        
                    do
                    {
                        if( !_nextWeight( m_info1 ) )
                            return 1;   // this string is greater, o/w we would have returned on nW0 != nW1            
                    } while( ( m_info1.weight &= WeightTableBase.PRIMARY_MASK ) == 0 );
                    
                    if( m_info0.weight != m_info1.weight )
                        return m_info0.weight - m_info1.weight;
                }
                
                // Unlike compare, this tail itself returns 0 when the second string has no
                // non-zero primary left either.
                do
                {
                    if( !_nextWeight( m_info1 ) )
                        return 0;
                    
                } while( ( m_info1.weight & WeightTableBase.PRIMARY_MASK ) == 0 );
                
                return -1;
                
            // Each pass resets the cursors itself, so a pass can run without the passes before it.
            case 1: // case 1
            {
                // French collation compares the secondaries from the end of the strings
                if( m_wt.m_eCollationType == 1 )
                {
                    int nCt0, nCt1;
                    
                    m_info0.resetToEnd();// must prep delta/seq info
                    m_info1.resetToEnd();
                    
                    while( true )
                    {
                        nCt0 = nextSecondaryFrench( m_info0 );  // we can call this because we did resetToEnd() above
                        if( nCt0 == 0 )
                        {
                            if( nextSecondaryFrench( m_info1 ) == 0 )
                                break;
                            
                            return -1;
                        }
                        
                        nCt1 = nextSecondaryFrench( m_info1 );
                        if( nCt1 == nCt0 )
                            continue;
                        
                        return( nCt0 - nCt1 );
                    }
                }
                
                else
                {
                    int nCt0, nCt1;
                    
                    // secondaries
                    m_info0.reset();
                    m_info1.reset();
                    
                    while( true )
                    {
                        nCt0 = nextSecondary( m_info0 );
                        if( nCt0 == 0 )
                        {
                            if( nextSecondary( m_info1 ) == 0 )
                                break;
                            
                            return -1;
                        }
                        
                        nCt1 = nextSecondary( m_info1 );
                        if( nCt1 == nCt0 )
                            continue;
                        
                        return( nCt0 - nCt1 );
                    }
                }
            }
                // Ties in either secondary branch leave the switch and reach the final return 0.
                break; // case 1:
                
            case 2:
                
                // tertiaries
                if( bFold )
                {
                    int nCt0, nCt1;
                    
                    // normal tertiary compare, but use this fold bFold for WIDTH compares
                    m_info0.reset();
                    m_info1.reset();
                    
                    while( true )
                    {
                        nCt0 = WeightTableBase.foldCaseAndWidth( nextTertiary( m_info0 ) );
                        if( nCt0 == 0 )
                        {
                            if( WeightTableBase.foldCaseAndWidth( nextTertiary( m_info1 ) ) == 0 )
                                break;
                            
                            return -1;
                        }
                        
                        nCt1 = WeightTableBase.foldCaseAndWidth( nextTertiary( m_info1 ) );
                        if( nCt1 == nCt0 )
                            continue;
                        
                        return( nCt0 - nCt1 );
                    }
                    
                }
                else
                {
                    int nCt0, nCt1;
                    
                    // normal tertiaries
                    m_info0.reset();
                    m_info1.reset();
                    
                    while( true )
                    {
                        nCt0 = nextTertiary( m_info0 );
                        if( nCt0 == 0 )
                        {
                            if( nextTertiary( m_info1 ) == 0 )
                                break;
                            
                            return -1;
                        }
                        nCt1 = nextTertiary( m_info1 );
                        if( nCt1 == nCt0 )
                            continue;
                        
                        return( nCt0 - nCt1 );
                    }
                }
        } // switch
        
        // Also reached for any nPass other than 0, 1 or 2, without reading either string.
        return 0;
    }
    
    /**
     * Returns the next non-zero secondary of the cursor's string, or 0 once it is used up.
     * info.weight acts as a one-weight lookahead: after reset it is 0, so the first call fetches,
     * and each call leaves the weight after the ones it used there for the next call.
     */
    public int nextSecondary( WeightCursor info )
    {
        int nIn;
        
        while( true )
        {
            if( info.weight == 0 )
            {
                if( !_nextWeight( info ) )
                    return 0;
                continue;
            }
            
            nIn = ( info.weight & WeightTableBase.SECONDARY_MASK );                 // secondary bits
            // a plain char followed by a weight without primary takes that weight's secondary
            if( _nextWeight( info ) && ( info.weight & WeightTableBase.PRIMARY_MASK ) == 0 && nIn == WeightTableBase.PLAIN_SECONDARY && ( info.weight & WeightTableBase.SECONDARY_MASK ) != 0 )
            {
                nIn = ( info.weight & WeightTableBase.SECONDARY_MASK );
                _nextWeight( info );                       // advance past that weight
            }
            
            // A zero secondary is skipped, and the lookahead weight already in info.weight is
            // examined next.
            if( nIn != 0 )
                return nIn;
        }
    }
    
    /**
     * The same merge over a preparsed string's stored weights, so both sides of compareToPreparsed
     * pair secondaries alike.
     */
    public int nextSecondary( PreparsedWeights info )
    {
        int nIn;
        
        while( true )
        {
            if( info.weight == 0 )
            {
                if( !_nextWeight( info ) )
                    return 0;
                continue;
            }
            
            nIn = ( info.weight & WeightTableBase.SECONDARY_MASK );                 // secondary bits
            // a plain char followed by a weight without primary takes that weight's secondary
            if( _nextWeight( info ) && ( info.weight & WeightTableBase.PRIMARY_MASK ) == 0 && nIn == WeightTableBase.PLAIN_SECONDARY && ( info.weight & WeightTableBase.SECONDARY_MASK ) != 0 )
            {
                nIn = ( info.weight & WeightTableBase.SECONDARY_MASK );
                _nextWeight( info );                       // advance past that weight
            }
            
            if( nIn != 0 )
                return nIn;
        }
    }
    
    /**
     * Walks backwards, so info has to come from resetToEnd; the same lookahead rule as
     * nextSecondary holds, and 0 is returned only when the walk runs out.
     */
    public int nextSecondaryFrench( WeightCursor info )
    {
        int nCase;
        
        while( true )
        {
            if( info.weight == 0 )
            {
                if( ! _nextWeightBackwards( info ) )
                    return 0;
                continue;
            }
            
            nCase = info.weight;
            // a weight without primary is reduced to its secondary and a plain char before it is skipped
            if( _nextWeightBackwards( info ) && ( nCase & WeightTableBase.PRIMARY_MASK ) == 0 && ( nCase &= WeightTableBase.SECONDARY_MASK ) != 0
                    && ( info.weight & WeightTableBase.SECONDARY_MASK ) == WeightTableBase.PLAIN_SECONDARY )
                _nextWeightBackwards( info );
            
            if( nCase != 0 )
                return nCase;
        }
    }
    
    /**
     * Reverse walk over stored weights, starting from pos count-1 set by resetToEnd.
     */
    public int nextSecondaryFrench( PreparsedWeights info )
    {
        int nCase;
        
        while( true )
        {
            if( info.weight == 0 )
            {
                if( ! _nextWeightBackwards( info ) )
                    return 0;
                continue;
            }
            
            nCase = info.weight;
            // a weight without primary is reduced to its secondary and a plain char before it is skipped
            if( _nextWeightBackwards( info ) && ( nCase & WeightTableBase.PRIMARY_MASK ) == 0 && ( nCase &= WeightTableBase.SECONDARY_MASK ) != 0
                    && ( info.weight & WeightTableBase.SECONDARY_MASK ) == WeightTableBase.PLAIN_SECONDARY )
                _nextWeightBackwards( info );
            
            if( nCase != 0 )
                return nCase;
        }
    }
    
    /**
     * Returns the next non-zero tertiary, the bits under 0x7c000000, or 0 once the string is used
     * up, with the same lookahead in info.weight as nextSecondary.
     */
    public int nextTertiary( WeightCursor info )
    {
        int nCase, nIn;
        
        while( true )
        {
            if( info.weight == 0 )
            {
                if( !_nextWeight( info ) )
                    return 0;
                continue;
            }
            
            nCase = info.weight;
            // skip a weight without primary that follows a plain char
            if( _nextWeight( info ) && ( info.weight & WeightTableBase.PRIMARY_MASK ) == 0 && ( nCase & WeightTableBase.SECONDARY_MASK ) == WeightTableBase.PLAIN_SECONDARY && ( info.weight & WeightTableBase.SECONDARY_MASK ) != 0 )
                _nextWeight( info );
            
            nIn = ( nCase & 0x7c000000 );
            if( nIn != 0 )
                return nIn;
        }
    }
    
    /**
     * The same walk over a preparsed string's stored weights.
     */
    public int nextTertiary( PreparsedWeights info )
    {
        int nCase, nIn;
        
        while( true )
        {
            if( info.weight == 0 )
            {
                if( ! _nextWeight( info ) )
                    return 0;
                continue;
            }
            
            nCase = info.weight;
            // skip a weight without primary that follows a plain char
            if( _nextWeight( info ) && ( info.weight & WeightTableBase.PRIMARY_MASK ) == 0 && ( nCase & WeightTableBase.SECONDARY_MASK ) == WeightTableBase.PLAIN_SECONDARY && ( info.weight & WeightTableBase.SECONDARY_MASK ) != 0 )
                _nextWeight( info );
            
            nIn = ( nCase & 0x7c000000 );
            if( nIn != 0 )
                return nIn;
        }
    }
    
    /**
     * Produces the next weight of the cursor's string, draining a pending sequence before reading
     * another char, and returns false with weight 0 once both the sequence and the char range are
     * used up.
     */
    public boolean _nextWeight( WeightCursor info )
    {
        char ch0;
        
        if( info.seqPos < info.seqEnd )
        {
            info.weight = m_wt.m_sortSequences[info.seqPos++];
            return true;
        }
        
        if( info.pos >= info.end )
        {
            info.weight = 0;
            return false;
        }
        
        ch0 = info.buffer[info.pos++];
        
        // Chars below 0x100 always use m_latin1Table, even when the local range also covers them.
        if( ch0 < 0x100 )
        {
            // latin1
            info.weight = m_latin1Table[ch0];
        }
        else if( ch0 <= m_chLocalTableMax && ch0 >= m_chLocalTableMin )
        {
            // specific locale defined
            info.weight = m_localTable[(ch0-m_chLocalTableMin)];
        }
        else
        {
            // definitely not specific locale defined, but may or may not be sequence
            int[] sortTableIndex = m_wt.m_sortTable[ch0>>>10];
            
            // The block table splits chars by their top 6 bits, e.g. 0x4E00 selects block 19 and
            // index 0x200 in it; a null block yields a weight built from the char value with
            // PLAIN_SECONDARY and TERTIARY_BASE.
            info.weight = ( sortTableIndex == null ? ( ch0 | 0x10000 | WeightTableBase.PLAIN_SECONDARY | WeightTableBase.TERTIARY_BASE ) : sortTableIndex[ch0 & 0x3ff] );
        }
        
        // A negative table value is a reference into m_wt, not a final weight: with bit 0x40000000
        // clear it starts a compression chain at index weight & 0xffff, and with that bit set it
        // starts a sequence.
        if( info.weight < 0 )
        {
            if( ( info.weight & 0x40000000 ) == 0 )
            {
                // is compressed: walk the compression chain for the following chars
                int nNext;
                int compression = ( info.weight & 0xffff );
                char ch1, ch2 = 0;
                // ch1 is the char after ch0, or 0 at the end of the range; ch2 is read only when a
                // two-char entry matches ch1, and 0xffff means it has not been read yet.
                ch1 = ( info.pos >= info.end ? 0 : info.buffer[info.pos] );
                ch2 = 0xffff;
                
                for( ;; )
                {
                    // Each entry's low 16 bits name the char to match (0xffff marks a two-char
                    // entry whose chars sit in the next int, low half first), and its high 16 bits
                    // link the next entry. E.g. with m_compressions[5] = (9<<16)|'h' and 'h' next,
                    // pos advances by one and the weight is m_compressions[6]; otherwise the walk
                    // moves to entry 9.
                    nNext = m_wt.m_compressions[compression];
                    
                    if( nNext == -65536 ) // end of the chain
                        break;
                    
                    if( ( nNext & 0xffff ) == 0xffff ) // entry for two following chars
                    {
                        int nPair = m_wt.m_compressions[++compression];
                        
                        if( ( nPair & 0xffff ) == ch1 )
                        {
                            if( ch2 == 0xffff )
                                ch2 = ( info.pos + 1 >= info.end ? 0 : info.buffer[info.pos + 1] );
                            
                            if( nPair >>> 16 == ch2 )
                            {
                                // consume the matched chars
                                info.pos += 2;
                                break;
                            }
                        }
                    }
                    else
                    {
                        if( ( nNext & 0xffff ) == ch1 )
                        {
                            // consume the matched char
                            info.pos++;
                            break;
                        }
                    }// letter mismatch, try the next entry
                    
                    compression = nNext >>> 16;
                }
                
                // At the end marker no char is consumed and the int after the marker supplies the
                // weight; for a two-char entry, compression already points at its pair int, so +1
                // still lands on the weight.
                info.weight = m_wt.m_compressions[compression + 1];
            }
            else// sequence
            {
                // The low 16 bits index m_sortSequences and bits 16 to 20 give a length of up to
                // 31; e.g. index 10 with length 3 returns entry 10 now, and later calls return 11
                // and 12 through the check at the top.
                info.seqPos = ( info.weight & 0xffff );
                info.seqEnd = info.seqPos + ( ( info.weight & 0x1f0000 ) >>> 16 );
                info.weight = m_wt.m_sortSequences[info.seqPos++];
            }
        }
        
        return true;
    }
    
    // like straight-up _nextWeight()
    public boolean _nextWeight( PreparsedWeights info )
    {
        // Stored weights were already expanded by scanWeights, so reading them needs no table
        // lookups.
        if( info.pos >= info.count )
        {
            info.weight = 0;
            return false;
        }
        else
            info.weight = info.buffer[info.pos++];
        
        return true;
    }
    
    /**
     * Mirrors _nextWeight walking down from pos, so the cursor has to come from resetToEnd;
     * returns false with weight 0 once pos drops below 0.
     */
    public boolean _nextWeightBackwards( WeightCursor info )
    {
        char ch0;
        
        // seqPos above seqEnd means a sequence is being drained from its last entry toward its
        // first.
        if( info.seqPos > info.seqEnd )
        {
            info.weight = m_wt.m_sortSequences[info.seqPos--];
            return true;
        }
        
        if( info.pos < 0 )
        {
            info.weight = 0;
            return false;
        }
        
        ch0 = info.buffer[info.pos--];
        
        if( ch0 < 0x100 )
        {
            // latin1
            info.weight = m_latin1Table[ch0];
        }
        else if( ch0 <= m_chLocalTableMax && ch0 >= m_chLocalTableMin )
        {
            // specific locale defined
            info.weight = m_localTable[(ch0-m_chLocalTableMin)];
        }
        else
        {
            // definitely not specific locale defined, but may or may not be sequence
            int[] sortTableIndex = m_wt.m_sortTable[ch0>>>10];
            
            info.weight = ( sortTableIndex == null ? ( ch0 | 0x10000 | WeightTableBase.PLAIN_SECONDARY | WeightTableBase.TERTIARY_BASE ) : sortTableIndex[ch0 & 0x3ff] );
        }
        
        if( ( info.weight < 0 ) )
        {
            if( ( info.weight & 0x40000000 ) == 0 )
            {
                // is compressed: walk the compression chain for the preceding chars
                int nNext;
                int compression  = ( info.weight & 0xffff );
                char ch1, ch2 = 0;
                // The lookahead runs backwards: ch1 is the char before ch0 and ch2 the one before
                // that, so the same chain entries are matched against preceding chars.
                ch1 = ( info.pos < 0 ? 0 : info.buffer[info.pos] );
                ch2 = 0xffff;
                
                for( ;;)
                {
                    nNext = m_wt.m_compressions[compression];
                    
                    if( nNext == -65536 )// end of the chain
                        break;
                    
                    if( ( nNext & 0xffff )    == 0xffff )// entry for two chars
                    {
                        int nPair = m_wt.m_compressions[++compression];
                        if( ( nPair & 0xffff ) == ch1 )
                        {
                            if( ch2 == 0xffff )
                                ch2 = ( info.pos < 1 ? 0 : info.buffer[info.pos - 1] );
                            
                            if( nPair>>>16 == ch2 )
                            {
                                info.pos -= 2;
                                break;
                            }
                        }
                    }
                    else
                    {
                        if( ( nNext & 0xffff ) == ch1 )
                        {
                            info.pos--;
                            break;
                        }
                    }// letter mismatch, try the next entry
                    
                    compression = ( nNext >>> 16 );
                }
                
                info.weight = m_wt.m_compressions[compression + 1];
            }
            else
            {
                // sequence
                info.seqEnd = ( info.weight & 0xffff ) - 1;
                // seqEnd sits one below the first entry and seqPos on the last, e.g. index 10 with
                // length 3 returns entry 12 now, then 11 and 10 in later calls.
                info.seqPos = info.seqEnd + ( ( info.weight & 0x01F0000 )>>>16 );
                info.weight = m_wt.m_sortSequences[info.seqPos--];
            }
        }
        
        return true;
    }
    
    // like straight-up _nextWeightBackwards()
    public boolean _nextWeightBackwards( PreparsedWeights info )
    {
        // Steps pos down from count-1 as set by resetToEnd.
        if( info.pos < 0 )
        {
            info.weight = 0;
            return false;
        }
        else
            info.weight = info.buffer[info.pos--];
        
        return true;
    }
    
    public static int getObjType()
    {
        return s_nObjType;
    }
    
    
}
