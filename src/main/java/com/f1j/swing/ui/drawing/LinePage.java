/*
 * Provides a drop-down control for the dash style of a shared LineFormat. createPanel returns a
 * popup holding a DashStylePalette, and createRendererComponent returns a closed face holding a
 * DashStylePreview. Both views are built lazily, on first show, size query, layout or paint, under
 * the lock of the format's group. The control is enabled only while the format is both editable
 * and visible.
 */
package com.f1j.swing.ui.drawing;

import com.quavivan.drawing.LineFormat;
import com.f1j.stdgui.ui.drawing.DashStylePreview;
import com.f1j.stdgui.ui.drawing.DashStylePalette;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.PanelComboBox;
import com.quavivan.util.Group;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

public class LinePage extends PanelComboBox {
	
	LineFormat lineFormat;
	
	LinePage(LineFormat format) {
        lineFormat = format;
    }
    
    public Panel createPanel(Adapter adapter) {
        return new Panel(adapter) {
            // Stays null until ensureView runs, and is then reused for the life of the panel.
            DashStylePalette view;
            
            {
                adapter.setContainer(this);
            }
            
            public void ensureView() {
            	LinePage.this.getGroup().getLock();
                try{
                	if(view == null) {
                        // Checking and assigning under the group lock means a single palette is
                        // built per panel.
                        view = new DashStylePalette(adapter, lineFormat);
                    }
                } finally {
                	LinePage.this.getGroup().releaseLock();
                }
            }
            
            public void setVisible(boolean value) {
                if(value) {
                	LinePage.this.getGroup().getLock();
                    try {
                        ensureView();
                    } finally {
                    	LinePage.this.getGroup().releaseLock();
                    }
                }
                // The palette is built before the panel is made visible, so showing the panel
                // never displays an empty panel.
                super.setVisible(value);
            }
            
            public Dimension getPreferredSize() {
            	LinePage.this.getGroup().getLock();
                try {
                	ensureView();
                    // The preferred size is taken from the palette content, so measuring the panel
                    // builds the palette.
                    return new Dimension(view.content.getPreferredWidth(), view.content.getPreferredHeight());
                } finally {
                	LinePage.this.getGroup().releaseLock();
                }
            }
            
            // Minimum and maximum return the preferred size, which pins the popup to the palette's
            // size.
            public Dimension getMinimumSize() { return getPreferredSize(); }
            public Dimension getMaximumSize() { return getPreferredSize(); }
            
        };
    }
    
    public Component createRendererComponent(Adapter adapter) {
        return new Panel(adapter) {
            DashStylePreview view;
            
            {
                adapter.setContainer(this);
            }
            
            public void ensureView() {
            	LinePage.this.getGroup().getLock();
                try {
                    if(view == null) {
                        view = new DashStylePreview(adapter, lineFormat);
                    }
                } finally {
                	LinePage.this.getGroup().releaseLock();
                }
            }
            
            // The preview is built on first layout or paint, whichever comes first.
            public void doLayout() {
                ensureView();
                super.doLayout();
            }
            
            public void paint(Graphics g) {
                ensureView();
                super.paint(g);
            }
            
        };
    }
    
    /**
     * Keeps the inherited height and forces the width to 100, so a computed 80x20 becomes 100x20.
     */
    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        dimension.width = 100;
        return dimension;
    }
    
    public Dimension getMinimumSize() { return getPreferredSize(); }
    public Dimension getMaximumSize() { return getPreferredSize(); }
    void updateEnabled() { 
    	// Both conditions must hold; an editable line that is not visible still disables the
    	// control.
    	setEnabled(lineFormat.isEditable() && lineFormat.isVisible());
    }
    
    Group getGroup() { return lineFormat.getGroup(); }

}
