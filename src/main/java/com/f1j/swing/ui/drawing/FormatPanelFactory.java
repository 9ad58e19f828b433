/*
 * Provides a drop-down control for a generic FormatBase that belongs to a drawing panel. Its popup
 * panel holds a FormatPalette and its closed face holds a FormatPreview, and each panel builds its
 * view lazily under the lock of the format's group. The popup itself comes from createPopup as an
 * ItemFactory, whose item opens a FormatDialog on the same panel and format. The control is
 * enabled while the format is editable.
 */
package com.f1j.swing.ui.drawing;

import com.f1j.stdgui.ui.drawing.FormatPreview;
import com.f1j.stdgui.ui.drawing.FormatPalette;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.Panel;
import com.f1j.swing.engine.drawing.DrawingPanel;
import com.f1j.swing.tools.PanelComboBox;
import com.quavivan.util.FormatBase;
import com.quavivan.util.Group;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 *
 * Factory for creating a panel to manage formatting properties.
 *
 * @see ItemFactory
 */
public class FormatPanelFactory extends PanelComboBox {
	protected FormatBase format;
	/**
	 * Kept only so that ItemFactory can open a FormatDialog on this panel; the views do not use
	 * it.
	 */
	protected DrawingPanel drawingPanel;
	
    public FormatPanelFactory(FormatBase format, DrawingPanel drawingPanel) {
        this.format = format;
        this.drawingPanel = drawingPanel;
    }
    
    public Panel createPanel(Adapter adapter) {
        return new Panel(adapter) {
            FormatPalette view;
            
            {
                adapter.setContainer(this);
            }
            
            public void ensureView() {
            	FormatPanelFactory.this.getGroup().getLock();
                try{
                    if(view == null) {
                        // The palette is built once per panel, because the null check and the
                        // assignment run while the group lock is held.
                        view = new FormatPalette(adapter, format);
                    }
                } finally {
                    FormatPanelFactory.this.getGroup().releaseLock();
                }
            }
            
            public void setVisible(boolean value) {
                if(value) {
                	FormatPanelFactory.this.getGroup().getLock();
                    try {
                        ensureView();
                    } finally {
                    	FormatPanelFactory.this.getGroup().releaseLock();
                    }
                }
                // Showing the panel builds the palette first, and hiding it does not build
                // anything.
                super.setVisible(value);
            }
            
            public Dimension getPreferredSize() {
            	FormatPanelFactory.this.getGroup().getLock();
                try{
                	ensureView();
                    // The preferred size is the palette content's preferred width and height, so a
                    // size query forces the palette to be built.
                    return new Dimension(view.content.getPreferredWidth(), view.content.getPreferredHeight());
                } finally {
                	FormatPanelFactory.this.getGroup().releaseLock();
                }
            }
            
            // Minimum and maximum equal the preferred size, which keeps the popup at the palette's
            // exact size.
            public Dimension getMinimumSize() { return getPreferredSize(); }
            public Dimension getMaximumSize() { return getPreferredSize(); }
            
        };
    }
    
    public Component createRendererComponent(Adapter adapter) {
        return new Panel(adapter) {
            FormatPreview view;
            
            {
                adapter.setContainer(this);
            }
            
            public void ensureView() {
            	FormatPanelFactory.this.getGroup().getLock();
                try {
                    if(view == null) {
                        view = new FormatPreview(adapter, format);
                    }
                } finally {
                	FormatPanelFactory.this.getGroup().releaseLock();
                }
            }
            
            // Layout and painting build the preview on demand, so the closed face can be drawn
            // without the popup ever opening.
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
    
    void updateEnabled() { setEnabled(format.isEditable()); }
	/**
	 * This is protected, unlike the package-private lock accessors of the line pages.
	 */
	protected Group getGroup() { return format.getGroup(); }
    
    public ComboPopupImpl createPopup() {
        // Replaces the default popup with one whose adapter is a DialogItem.
        return new ItemFactory(this);
    }
	
}
