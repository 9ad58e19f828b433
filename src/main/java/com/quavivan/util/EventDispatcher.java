package com.quavivan.util;

import java.util.Vector;

public class EventDispatcher
{
  Vector  handlers;

  /**
   * Add a handler to this dispatcher.
   */
  public void addHandler(TokenListener handler)
  {
    // The vector is only created on the first handler, so a dispatcher with no handlers does
    // nothing.
    if(handlers==null)
      handlers=new Vector(1);
    handlers.addElement(handler);
  }

  /**
   * Dispatch a token to any handlers.
   */
  public void dispatch(Token token)
  {
    if(handlers!=null)
    {
      // size is read on each pass, so a handler added during dispatch is also called for this
      // token.
      for(int i=0; i<handlers.size(); i++)
        ((TokenListener)handlers.elementAt(i)).onToken(token);
    }
  }
}
