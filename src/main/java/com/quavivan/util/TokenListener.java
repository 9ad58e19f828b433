package com.quavivan.util;

/**
 * Receives tokens.
 */

public interface TokenListener
{
   /**
    * Process the given token.
    */
   public void onToken(Token tk);
}
