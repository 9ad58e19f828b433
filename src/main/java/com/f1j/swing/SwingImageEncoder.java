package com.f1j.swing;

import com.f1j.swing.common.ImageEncoder;

/**
 * Puts ImageEncoder in this package without adding any members.
 */
public class SwingImageEncoder extends ImageEncoder {
}
