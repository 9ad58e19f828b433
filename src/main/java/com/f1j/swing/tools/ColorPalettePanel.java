package com.f1j.swing.tools;

import com.quavivan.paint.Palette;
import com.quavivan.util.Group;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A grid of the editable palette colours (indexes 8 to 63, eight to a row) for a colour popup:
 * clicking a colour selects its index and tells the action listener.
 */
public class ColorPalettePanel extends JPanel implements ActionListener {

  public static final long serialVersionUID = 1L;
  private static final int COLUMNS = 8;
  /**
   * Cell i shows palette index i + FIRST_EDITABLE.
   */
  private final JButton[] cells = new JButton[Palette.COUNT - Palette.FIRST_EDITABLE];
  private int selectedIndex = -1;
  private ActionListener listener;
  private String command;

  /**
   * rows and columns of space around the grid, in cells; with the border shown the grid is framed.
   */
  public ColorPalettePanel(Group group, Palette palette, int marginX, int marginY, boolean border) {
    // Zero rows means as many rows as needed, eight columns, with 1 px gaps.
    super(new GridLayout(0, COLUMNS, 1, 1));
    // Each unit of margin is 2 px: a marginX of 3 gives 6 px on the left and right.
    this.setBorder(BorderFactory.createEmptyBorder(marginY * 2, marginX * 2, marginY * 2, marginX * 2));
    if (border) {
      // The etched frame goes outside the empty margin.
      this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), this.getBorder()));
    }

    for (int i = 0; i < this.cells.length; i++) {
      JButton b = new JButton();
      b.setBackground(new Color(palette.getColor(i + Palette.FIRST_EDITABLE)));
      b.setPreferredSize(new Dimension(14, 14));
      b.setBorder(BorderFactory.createLineBorder(Color.gray));
      b.setFocusable(false);
      b.addActionListener(this);
      this.cells[i] = b;
      this.add(b);
    }
  }

  public int getSelectedIndex() {
    return this.selectedIndex;
  }

  /**
   * Marks the colour with the palette index as selected; other indexes select nothing.
   */
  public void setSelectedIndex(int index) {
    // Any index is stored as given; one outside the grid leaves every cell grey but is still
    // returned by getSelectedIndex.
    this.selectedIndex = index;
    for (int i = 0; i < this.cells.length; i++) {
      this.cells[i].setBorder(BorderFactory.createLineBorder(i + Palette.FIRST_EDITABLE == index ? Color.black : Color.gray, i + Palette.FIRST_EDITABLE == index ? 2 : 1));
    }
  }

  /**
   * The listener gets an event with this command, from this panel, when a colour is clicked.
   */
  public void setActionListener(ActionListener listener, String command) {
    this.listener = listener;
    this.command = command;
  }

  public void actionPerformed(ActionEvent e) {
    for (int i = 0; i < this.cells.length; i++) {
      if (this.cells[i] == e.getSource()) {
        // The selection is set before the listener is told, so it reads the new index.
        this.setSelectedIndex(i + Palette.FIRST_EDITABLE);
        if (this.listener != null) {
          // The event's source is this panel, not the clicked button.
          this.listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, this.command));
        }
      }
    }
  }
}
