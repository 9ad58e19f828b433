package com.f1j.swing.tools;

import java.awt.Dimension;

/**
 * A tool bar item that tells the size all items of its bar should share.
 */
public interface SizedComponent {

  /**
   * IconButton answers with its own preferred size.
   */
  Dimension getSizeHint();
}
