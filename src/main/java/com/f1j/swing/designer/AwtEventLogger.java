/*
 * Logs the string form of every AWT event that the default toolkit delivers for its mask. Creating
 * an instance is enough to start logging, and this class never removes the listener.
 */
package com.f1j.swing.designer;

import com.obvivio.util.DebugLog;
import com.quavivan.util.Obj;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;

/**
 * Registers itself with the default toolkit on construction and logs every matching AWT event at
 * debug level.
 */
class AwtEventLogger extends Obj implements AWTEventListener {
  AwtEventLogger() {
    (Toolkit.getDefaultToolkit()).addAWTEventListener(this, 16L);
  }
  
  public void eventDispatched(AWTEvent event) {
    DebugLog.log(event.toString());
  }
}
