package com.f1j.spreadsheet;

import com.quavivan.util.Array;
import com.quavivan.util.CellValue;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Locale;
import com.quavivan.util.ObjConst;
import com.quavivan.util.RscBase;
import com.quavivan.util.WeightTable;
import com.quavivan.util.TextSegmenter;

// The constructor reads the auto fill lists from the resources into TextSegmenter objects.
// These are used to compare the data in a range of cells to see if a repeating
// string pattern exists.  If so, it is followed when the user fills a selection.
public class AutoFillLists extends Array {
    Book book;
    static Class urClassRef;

    public void append( String s) throws F1Exception {
        // Appends by inserting at the current size.
        setItem( getSize(), s);
    }

    public void removeAt( int index) {
        remove( index, 1);
        shrink();
    }

    public String getItem( int index) {
        TextSegmenter segmenter = (TextSegmenter) elements[index];
        // an empty list (as the resource lists are in this build) holds no chars
        return( segmenter.chars == null ? "" : new String( segmenter.chars));
    }

    public void setItem( int index, String s)
        throws F1Exception {

        TextSegmenter segmenter = new TextSegmenter(
            WeightTable.getWeightTable(book.getGroup()),
            Locale.getDefaultBasicLocaleInfo().m_ctAutoFillSeparator);
        segmenter.setText( s);

        // Each set inserts a new slot at index, shifting later items, rather than overwriting.
        ensureSize( index + 1);
        insertSlot( index);
        elements[index] = segmenter;
    }

    AutoFillLists( Book b)
        throws F1Exception {
        // The element class is loaded once and cached in urClassRef.
        super( urClassRef == null ? (urClassRef = loadClass( "com.quavivan.util.TextSegmenter")) : urClassRef);

        book = b;

        RscBase rsc = Resources.getResources( book.getGroup());
        final int initialValues[] = {
            1073741860, 1073741861, 1073741862,
            1073741863, 1073741864, 1073741865,
            1073741866, 1073741867, 1073741868,
            1073741869, 1073741870, 1073741871
        };
        for (int i = 0; i < initialValues.length; i++) {
            // The twelve resource strings are the default lists; each one is split on the locale's
            // auto fill separator.
            String s = rsc.getString( initialValues[i]);
            // ";" marks an unused list
            if ( !s.equals( ";"))
                append( s);
        }
    }

    // Fills the cells after (ds, de) with the sequence that the cells before it follow.
    void fillSeries(
        Sheet object, int ds, int de, int step,
        int dtbs, int dtbe, int dtlo, int dtln)
        throws F1Exception {
        // Check if a sequence is available
        TextSegmenter available[]= new TextSegmenter[1];

        // position of the next value in the sequence
        int    offset[]= new int[1];

        // number of cells that matched
        int    matchCount[]= new int[1];

        boolean ok;
        ok= findSeries( object, ds, de, available, offset, matchCount, dtbe, dtlo);
        // Fills only if the matching run of cells reaches the required length dtln; otherwise
        // error 1 is raised.
        if( ok &&
            ( matchCount[0] >= dtln)) {

            // loop through sequential series and fill
            int    segmentSize= available[0].getCount();
            do{
                // Get next value and set
                if( step > 0) {
                    ++ds;
                    --step;
                } else {
                    ++de;
                    --dtbs;
                }
                object.setText( ds, de, available[0].getText( offset[0]));
                // Wraps at the end of the list, so the series cycles.
                offset[0]= ++offset[0] % segmentSize;
            }while( ( step | dtbs) != 0);
        } else {
            ObjConst.throwError( (short) 1);
        }
    }

    // Searches for a matching pattern starting with the cell at (y, x) and returns the
    // matching sequence and the offset into this sequence for next value.
    // At the end of the search 'matchingSections[0]' will hold
    // the longest matching sequence while 'offset[0]' will give the
    // next value to be set from that sequence.

    boolean findSeries(
        Sheet object, int y, int x,
        TextSegmenter matchingSections[], int offset[],
        int matchedCells[],
        int calculatedMaxCount,
        int skipSize) throws F1Exception {

        CellValue   fbtfc;
        fbtfc= object.getCell( y, x);

        int    countedMatches= 0;
        TextSegmenter  s= null;
        int    fxccs= 0;

        if( ( fbtfc != null) &&
            fbtfc.isText()) {
            // Check available sequences
            // for matches.

            for( int j= 0; j < getSize(); ++j) {
                TextSegmenter    ls= (TextSegmenter)elements[j];
                int    segmentCount= ls.getCount();

                // step through offsets of sequence
                for( int sectionNdx= 0; sectionNdx < segmentCount; ++sectionNdx) {
                    if( ls.matchesAt( fbtfc.text, sectionNdx)) {
                        int    currentMatchCount;
                        int    countDown;
                        int    tmpOffset;
                        int    row= y;
                        int    column= x;

                        currentMatchCount= 1;
                        // Limits how many cells are walked back, using the larger of the two
                        // limits.
                        countDown= ( calculatedMaxCount > skipSize) ? calculatedMaxCount:skipSize;
                        tmpOffset= sectionNdx;

                        while( ( currentMatchCount < segmentCount) &&
                            ( countDown-- > 0)) {

                            //Step cell back
                            if( calculatedMaxCount != 0)
                                --row;
                            else --column;

                            CellValue prior = object.getCell( row, column);
                            if( ( prior == null) ||	!prior.isText()) break;
                            // Expected item steps back through the list with wraparound, e.g. from
                            // offset 0 to the last item.
                            if( tmpOffset == 0)
                                tmpOffset= segmentCount;
                            --tmpOffset;
                            if( !ls.matchesAt( prior.text, tmpOffset))
                                break;
                            ++currentMatchCount;
                        }

                        // The longest run wins; ties keep the first list found.
                        if( currentMatchCount > countedMatches) {
                            // Next value follows the matched item, e.g. item 6 of a 7-item list
                            // gives 0.
                            fxccs= ( sectionNdx + 1) % segmentCount;
                            s= ls;
                            countedMatches= currentMatchCount;
                        }

                        // Only the first matching position in each list is tried.
                        break;
                    }
                }
            }
        }

        if( matchedCells != null)
            matchedCells[0]= countedMatches;
        matchingSections[0]= s;
        offset[0]= fxccs;

        return( countedMatches != 0);
    }

    public static Class loadClass( String classPath) {
        try {
            return( Class.forName( classPath));
        } catch( ClassNotFoundException e) {
            // A missing class becomes an Error, so the constructor fails without a checked
            // exception.
            throw new NoClassDefFoundError( e.getMessage());
        }
    }
}
