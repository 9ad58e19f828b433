/*
 * Wraps a line-wrapping text area in a scroll pane that can show a column ruler as its header and
 * draws vertical guide lines at chosen character columns. Listener, focus, enable and text calls
 * are forwarded to the inner text area so that callers treat the pane as the editor.
 */
package com.f1j.swing.tools;

import java.awt.Graphics;
import java.awt.event.KeyListener;
import java.util.EventListener;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentListener;

public class RulerTextPane extends JScrollPane
{
  private ColumnMarkTextArea textArea;
  private ColumnRuler ruler = null;

  public RulerTextPane(int rows, int cols)
  {
    textArea = new ColumnMarkTextArea(rows, cols);
    textArea.setLineWrap(true);
    setViewportView(textArea);
  }

  public void addDocumentListener2(EventListener l)
  {
    textArea.getDocument().addDocumentListener((DocumentListener)l);
  }

  /**
   * Overridden so a key listener added to the pane, for example by ComponentBinder.addComponent,
   * receives keystrokes typed in the text area.
   */
  public void addKeyListener(KeyListener l)
  {
    textArea.addKeyListener(l);
  }

  public int getCharWidth()
  {
    // The width of "a" is taken as the width of every column; the result is also cached for paint.
    textArea.columnWidth = textArea.getFontMetrics(textArea.getFont()).stringWidth("a");

    return textArea.columnWidth;
  }

  public String getText() {
    return textArea.getText();
  }

  public JTextArea getTextArea()
  {
    return textArea;
  }

  public ColumnMarkTextArea getEditorArea() {
    return textArea;
  }

  public void removeDocumentListener2(EventListener l)
  {
    textArea.getDocument().removeDocumentListener((DocumentListener)l);
  }

  public void removeKeyListener(KeyListener l) {
    textArea.removeKeyListener(l);
  }

  public void requestFocus()
  {
    super.requestFocus();
    // Focus goes on to the text area, since the scroll pane itself is not where typing happens.
    textArea.requestFocus();
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    textArea.setEnabled(enabled);
  }

  public void setText(String text)
  {
    textArea.setText(text);
  }

  public void setRuler(ColumnRuler ruler) {
    setColumnHeaderView(ruler);
    this.ruler = ruler;
  }

  public ColumnRuler getRuler()
  {
    return ruler;
  }

  public void selectAll() {
    textArea.selectAll();
  }

  class ColumnMarkTextArea extends JTextArea {
    private int[] markColumns = null;
    protected int columnWidth = 0;

    ColumnMarkTextArea(int rows, int cols) {
      super(rows, cols);
      setLineWrap(true);
      setWrapStyleWord(true);
    }

    // Draws a vertical guide line at each marked column.
    public void paint(Graphics g) {
      super.paint(g);
      columnWidth = getFontMetrics(getFont()).stringWidth("a");
      if (markColumns != null) {
        for (int i = 0; i < markColumns.length; i++) {
          // Example: column 10 at a character width of 7 gives a line at x = 70, drawn from the
          // top down to y = 2000.
          g.drawLine(markColumns[i] * columnWidth, 0, markColumns[i] * columnWidth, 2000);
        }
      }
    }

    public void setMarkColumns(int[] mc) {
      markColumns = mc;
      // The lines are drawn only in paint, so a repaint is needed for new marks to appear.
      invalidate();
      repaint();
    }
  }
}
