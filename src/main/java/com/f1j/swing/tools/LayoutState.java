package com.f1j.swing.tools;

/**
 * Where a floating panel is: docked or floating, which dock and slot, and its floating position
 * (-1 until it has one).
 */
public class LayoutState {

  public boolean docked = true;
  public short dockIndex;
  public int slotIndex;
  public int savedX = -1;
  public int savedY = -1;

  /**
   * The state as "docked;dockIndex;slotIndex;x;y", as kept in the designer's settings.
   */
  public String toString() {
    // Docked at dock 2, slot 0, never floated, gives "1;2;0;-1;-1".
    return (this.docked ? 1 : 0) + ";" + this.dockIndex + ";" + this.slotIndex + ";" + this.savedX + ";" + this.savedY;
  }

  /**
   * Reads a value made by toString; a malformed value leaves the state unchanged.
   */
  public void parse(String value) {
    if (value == null) {
      return;
    }

    String[] parts = value.split(";");
    // Any other number of parts is ignored.
    if (parts.length == 5) {
      try {
        // Any value other than 0 counts as docked.
        boolean d = Integer.parseInt(parts[0]) != 0;
        short dock = Short.parseShort(parts[1]);
        int slot = Integer.parseInt(parts[2]);
        int x = Integer.parseInt(parts[3]);
        int y = Integer.parseInt(parts[4]);
        // Fields change only after all five parts parse, so a bad part, including a dock index
        // beyond the range of a short, leaves every field as it was.
        this.docked = d;
        this.dockIndex = dock;
        this.slotIndex = slot;
        this.savedX = x;
        this.savedY = y;
      } catch (NumberFormatException e) {
      }
    }
  }
}
