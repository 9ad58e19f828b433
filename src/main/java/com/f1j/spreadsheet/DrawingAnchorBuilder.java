/*
 * Builds and finds drawing anchors over cell areas for the layout base class. Each area is
 * converted to long edges, where left and top are the first cell and right and bottom lie one past
 * the last cell. buildAnchorList links the anchors found in an area into a chain through setNext.
 * notifyAnchors walks such a chain and adjusts the anchors hit by a sheet change, and
 * releaseAnchors frees a chain.
 */
package com.f1j.spreadsheet;

import com.quavivan.paint.Layout;
import com.quavivan.paint.LayoutItem;
import com.quavivan.paint.LayoutVisitor;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Obj;

public class DrawingAnchorBuilder extends Layout {
	
	protected LayoutVisitor cloneAnchor( LayoutVisitor anchor, CopyInfo info ) {
        return (( DrawingAnchor ) anchor).getClonedAnchor( info );
    }
	
	public final static long encodeLeft( int left ) {
        return left;
    }

    public final static long encodeTop( int top ) {
        return top;
    }

    /**
     * Right and bottom edges are exclusive: a single cell at column 3 spans edges 3 to 4. The sum
     * is done in long, so column 2147483647 gives 2147483648 without overflow.
     */
    public final static long encodeRight( int right ) {
        return right + 1L;
    }

    public final static long encodeBottom( int bottom ) {
        return bottom + 1L;
    }
    
    /**
     * Takes row before column and anchors exactly one cell.
     */
    public LayoutVisitor createAnchor( int row, int col, LayoutItem drawing ) {
        return createAnchorAt( encodeLeft( col ), encodeTop( row ), 
        		encodeRight( col ), encodeBottom( row ), drawing );
    }
    
    public LayoutVisitor createAnchorForRange( AreaRef rr, LayoutItem drawing ) {
        return createAnchorAt( 
        		encodeLeft( rr.getCol1() ), encodeTop( rr.getRow1() ),
        		encodeRight( rr.getCol2() ), encodeBottom( rr.getRow2() ), drawing );
    }
    
    /**
     * Arguments come top, left, bottom, right, unlike the findAnchors order of left, top, right,
     * bottom.
     */
    public LayoutVisitor createAnchorBounds( int top, int left, int bottom, int right, LayoutItem drawing ) {
        return createAnchorAt( encodeLeft( left ), encodeTop( top ), 
        		encodeRight( right ), encodeBottom( bottom ), drawing );
    }
    
	public LayoutBox createSpanAnchor( LayoutItem drawing, AreaRef rng ) {
        return findAnchors( drawing, 
        		encodeLeft( rng.getCol1() ), encodeTop( rng.getRow1() ),
        		encodeRight( rng.getCol2() ), encodeBottom( rng.getRow2() ));
	}    
    
    /**
     * Searches with the edges of both ranges passed to findAnchorsBetween, the first range's four
     * edges before the second's.
     */
    public  LayoutBox createSpanAnchorPair( LayoutItem drawing, 
    		AreaRef r1, AreaRef r2 ) {
        return findAnchorsBetween( drawing, 
        		encodeLeft( r1.getCol1() ), encodeTop( r1.getRow1() ), 
        		encodeRight( r1.getCol2() ),encodeBottom( r1.getRow2() ), 
        		encodeLeft( r2.getCol1() ), encodeTop( r2.getRow1() ), 
        		encodeRight( r2.getCol2() ), encodeBottom( r2.getRow2() ));
    }
	
	public LayoutBox createSpanAnchorBounds( LayoutItem drawing, 
			int top, int left, int bottom, int right ) {
		return findAnchors( 
                drawing, encodeLeft( left ),
                encodeTop( top ), encodeRight( right ),
                encodeBottom( bottom ) );
    }
	
	/**
	 * Collects anchors in the area with no drawing given to the search.
	 */
	DrawingAnchor buildAnchorChain( int top, int left, int bottom, int right ) {
        return buildAnchorList( null, top, left, bottom, right );
    }
    
    // links all anchors found in the area into a chain, the last found first
    DrawingAnchor buildAnchorList( LayoutItem drawing, int top, int left,
    		int bottom, int right ) {
        // Each anchor found is pushed onto the front, so the chain ends with the first one found.
        DrawingAnchor first = null;
        LayoutBox iter = createSpanAnchorBounds( drawing, 
        		top, left, bottom, right );
        try {
	        while( iter.hasNext() ) {
	            DrawingAnchor anc = ( DrawingAnchor ) iter.next();
	            anc.setNext( first );
	            first = anc;
	        }
        }
        finally {
        	iter.touch();
        }
        return first;
    }
	
	/**
	 * A null chain is ignored.
	 */
	public final static void releaseAnchors( 
			DrawingAnchor anchor ) {
        if( anchor != null ) {
            anchor.releaseAll();
        }
    }

    void notifyAnchors( DrawingAnchor anchor, SheetChange change, 
    		int leftCell, int topCell, int rightCell, int bottomCell ) throws DataConflictException {
        // Acts only on changes of type 1 that are neither the first nor the second part; all
        // others leave the anchors untouched. Passing a null change is allowed.
        if( change == null || change.getType() != 1 || change.isSecond() )
            return;
        
        if( change.isFirst() )
            return;

        // Walks the chain built by buildAnchorList and adjusts only anchors intersecting the given
        // cell bounds. DataConflictException from adjust stops the walk, leaving later anchors
        // unadjusted.
        for( DrawingAnchor ptr = anchor; ptr != null; ptr = ptr.getNext() ) {
            if( ptr.intersects( leftCell, topCell, rightCell, bottomCell )) {
                ptr.adjust( change );
            }
        }
    }

  
}
