package com.quavivan.util;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;

public abstract class ListenerNotifier extends ListenerList
{
  /**
   * Fires the event on each listener from earliest
   * registered to latest, stopping when a listener throws
   * an exception.
   * @param event the event to fire
   * @exception F1Exception thrown by any listener when the
   * listener notification process is to be stopped
   */
  public void fireEvent(EventObject event) throws F1Exception
  {
    // Iterates the live list, so a listener that adds or removes listeners during the call makes
    // the iterator fail.
    Iterator it = iterator();
    while (it.hasNext())
    {
      EventListener listener = (EventListener)it.next();
      // An F1Exception from one listener skips every later one.
      notifyListener(listener, event);
    }
  }

  /**
   * Notifies the supplied listener of the supplied event.
   * @param listener a listener in the list
   * @param event the event to fire
   * @exception F1Exception thrown if subsequent notifications
   * are to be stopped
   */
  protected abstract void notifyListener(EventListener listener, EventObject event) throws F1Exception;
}
