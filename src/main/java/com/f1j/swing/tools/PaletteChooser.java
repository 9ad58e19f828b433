/*
 * Shows palette colors as a grid of cells and maps between cell positions and palette indices,
 * starting at index 8. Optional leading and trailing label cells (firstLabel, secondLabel) stand
 * for the stored selectedSlot and trailingSlot. Colors come from the adapter when one is set,
 * otherwise from the palette.
 */
package com.f1j.swing.tools;

import com.quavivan.paint.Palette;
import com.f1j.stdgui.tools.Resources;
import com.f1j.swing.common.Adapter;

import java.awt.Color;
import java.awt.Graphics;

public class PaletteChooser extends GridPanel
{
  private Adapter adapter;
  private Palette palette;
  private int selectedSlot = 0;
  private int trailingSlot;

  public PaletteChooser(Adapter adapter)
  {
    this(Resources.lockAndGetResources(adapter.getGroup()));
    setAdapter(adapter);
  }

  public PaletteChooser(Resources resources)
  {
    super(8, 7, 14, 14, 4, 4, resources, 1073741889, -1);
  }

  public int fireAction()
  {
    // The cell index from getSelected is translated back to a palette index or one of the two
    // special slots.
    return toColorIndex(getSelected());
  }

  public void paintItem(Graphics g, int idx, int x, int y, int width, int height)
  {
    Color c;
    if (adapter == null)
      c = new Color(palette.getColor(idx + 8));
    else {
      c = adapter.getColor(idx + 8);
    }
    if (!isEnabled()) {
      // Disabled cells are drawn darker rather than hidden.
      c = c.darker();
    }
    g.setColor(c);
    g.fillRect(x, y, width, height);
  }

  public void setAdapter(Adapter adapter) {
    this.adapter = adapter;
    this.adapter.initColors();
    palette = this.adapter.getPalette();
  }

  public void cellBounds(int selectedSlot) {
    this.selectedSlot = selectedSlot;
    // The cell is only rehighlighted when the new slot matches the color index currently selected.
    if (selectedSlot == fireAction()) {
      repaintCell(selectedSlot);
    }
  }

  public void selectColor(Color color)
  {
    int idx = Palette.toRGB(color.getRed(), color.getGreen(), color.getBlue());
    // The nearest palette match is shifted back by 8 to become a cell index. For example, a match
    // at 12 becomes cell 4, or cell 5 with a leading label.
    idx = palette.findNearest(idx, 8) - 8;
    if (firstLabel != null) {
      idx++;
    }
    super.setHighlight(idx);
  }

  public void repaintCell(int slot)
  {
    if ((firstLabel != null) && (selectedSlot == slot))
      super.setHighlight(0);
    else if ((secondLabel != null) && (trailingSlot == slot))
      super.setHighlight(getCellCount() - 1);
    else if ((slot < 8) || (slot > 63))
    {
      if (adapter != null)
      {
        Color color = adapter.getColor(slot);

        selectColor(color); } 
    }
    else {
      // For example, slot 10 gives cell 2, or cell 3 when a leading label occupies cell 0.
      int idx = slot - 8;
      if (firstLabel != null) {
        idx++;
      }
      super.setHighlight(idx);
    }
  }

  // Cells map to palette indices from 8 on, shifted by one when a leading label cell is shown.
  private int toColorIndex(int colorIdx)
  {
    if ((firstLabel != null) && (colorIdx == 0))
      return selectedSlot;
    if ((secondLabel != null) && (colorIdx >= getCellCount() - 1))
      return trailingSlot;
    if (firstLabel != null) {
      colorIdx--;
    }
    // Example: with a leading label, cell 3 becomes 2 and returns palette index 10. A negative
    // index such as -1 (no selection) returns -1.
    return colorIdx >= 0 ? colorIdx + 8 : -1;
  }

  public void setTrailingSlot(int slot) {
    trailingSlot = slot;
  }
}
