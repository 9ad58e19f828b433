package com.f1j.calc;

import com.quavivan.util.IndexObj;

/**
 * An entry of the engine's reference tables; singleCell tells that it names a single cell.
 */
public class RangeBase extends IndexObj {
   /**
    * True when the entry's reference is one cell rather than a block.
    */
   boolean singleCell;
}
