/*
 * Contract for a wizard report layout. StyleLayoutCatalog creates each one reflectively, calls
 * initialize once with the report source, and reads the name and icon for display.
 */
package com.f1j.data.wizard;

import com.f1j.data.ReportSourceListener;

import javax.swing.ImageIcon;

public interface WizardLayout
{
    public String getName();
    public ImageIcon getIcon();
    public int getPreviewWidth();
    public int getPreviewHeight();
    public void initialize(ReportSourceListener reportSource);
    public void reset();
    public void setMargin(int pixels);
    public void setSpacing(int pixels);
    public void validateLayout();
    public void apply();
    public void refresh();
    public void dispose();
}
