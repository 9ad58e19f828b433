package com.f1j.swing.tools;

/** A plain frame container of a dialog template. */
public class FramePanel extends GroupContainer {
}
