package com.f1j.ui;

import java.util.EventListener;

/**
 * Receives the events of a view that ask for user interface: context menus, dialogs on a double
 * click, commands of the drawing, chart, pivot and report objects.
 */
public interface UIListener extends EventListener {

   /**
    * ChartEvent.getKind tells which handler the event is meant for.
    */
   void handleEvent(ChartEvent event);
}
