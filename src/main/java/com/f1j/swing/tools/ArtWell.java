package com.f1j.swing.tools;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * The title well at the top of a dialog: a banner with the dialog's title text and picture.
 */
public class ArtWell extends JLabel {
	public ArtWell() {
		// Margins of 4 pixels above and below, and 7 on each side.
		setBorder(BorderFactory.createEmptyBorder(4, 7, 4, 7));
	}
}
