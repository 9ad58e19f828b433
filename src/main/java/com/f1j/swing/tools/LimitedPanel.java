/*
 * Holds an integer limit that is fixed when the panel is constructed.
 */
package com.f1j.swing.tools;

import javax.swing.JPanel;

public class LimitedPanel extends JPanel {

    LimitedPanel(int limit) {
        this.limit = limit;
    }

    private int limit;
}
