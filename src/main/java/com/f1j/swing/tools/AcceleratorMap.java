/*
 * Maps a command id to the KeyStroke that runs it; setting a null key removes the entry, so
 * getAccelerator then returns null.
 */
package com.f1j.swing.tools;

import java.util.Hashtable;

import javax.swing.KeyStroke;

/**
 * The keys that run commands, by command id.
 */
public class AcceleratorMap {

  /**
   * Keys are boxed Integer ids; Hashtable rejects null values, so a null key is kept as no entry
   * at all.
   */
  private final Hashtable keys = new Hashtable();

  public void setAccelerator(int commandId, KeyStroke key) {
    if (key == null) {
      this.keys.remove(new Integer(commandId));
    } else {
      this.keys.put(new Integer(commandId), key);
    }
  }

  public KeyStroke getAccelerator(int commandId) {
    return (KeyStroke)this.keys.get(new Integer(commandId));
  }
}
