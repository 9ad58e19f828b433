/*
 * Provides a drop-down control for picking the style of the begin or end arrowhead of a shared
 * LineFormat. The popup panel holds an ArrowheadStylePalette and the closed face holds an
 * ArrowheadPreview. Each panel creates its view lazily, under the lock of the format's group. The
 * control is enabled only while the line is visible and the chosen arrowhead's style property is
 * in use.
 */
package com.f1j.swing.ui.drawing;

import com.quavivan.drawing.LineFormat;
import com.f1j.stdgui.ui.drawing.ArrowheadPreview;
import com.f1j.stdgui.ui.drawing.ArrowheadStylePalette;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.PanelComboBox;
import com.quavivan.util.Group;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

public class ArrowheadStylePage extends PanelComboBox {
    
    LineFormat lineFormat;
    /**
     * Selects the begin-arrowhead properties when true and the end ones when false; it is passed
     * unchanged to both views.
     */
    boolean isBeginArrowhead;
    
    ArrowheadStylePage(LineFormat format, boolean beginArrowhead) {
        lineFormat = format;
        isBeginArrowhead = beginArrowhead;
    }
    
    public Panel createPanel(Adapter adapter) {
        return new Panel(adapter) {
            ArrowheadStylePalette view;
            
            {
                adapter.setContainer(this);
            }
            
            public void ensureView() {
            	ArrowheadStylePage.this.getGroup().getLock();
            	try {
                    if(view == null) {
                        // Built only once per panel, because the null check and the assignment
                        // both run while the group lock is held.
                        view = new ArrowheadStylePalette(adapter, lineFormat, isBeginArrowhead);
                    }
                } finally {
                	ArrowheadStylePage.this.getGroup().releaseLock();
                }
            }
            
            public void setVisible(boolean value) {
                if(value) {
                	// ensureView takes the same group lock again while it is already held here.
                	ArrowheadStylePage.this.getGroup().getLock();
                    try {
                        ensureView();
                    } finally {
                    	ArrowheadStylePage.this.getGroup().releaseLock();
                    }
                }
                super.setVisible(value);
            }
            
            public Dimension getPreferredSize() {
            	ArrowheadStylePage.this.getGroup().getLock();
                try {
                	ensureView();
                    // Measuring the popup builds the palette if needed and reports the palette
                    // content's own preferred width and height.
                    return new Dimension(view.content.getPreferredWidth(), view.content.getPreferredHeight());
                } finally {
                	ArrowheadStylePage.this.getGroup().releaseLock();
                }
            }
            
            // Pinning minimum and maximum to the preferred size keeps the popup at the palette's
            // exact size.
            public Dimension getMinimumSize() { return getPreferredSize(); }
            public Dimension getMaximumSize() { return getPreferredSize(); }
            
        };
    }
    
    public Component createRendererComponent(Adapter adapter) {
        return new Panel(adapter) {
            ArrowheadPreview view;
            {
                adapter.setContainer(this);
            }
            
            public void ensureView() {
            	ArrowheadStylePage.this.getGroup().getLock();
                try {
                    if(view == null) {
                        view = new ArrowheadPreview(adapter, lineFormat, isBeginArrowhead);
                    }
                } finally {
                	ArrowheadStylePage.this.getGroup().releaseLock();
                }
            }
            
            // Layout and painting both make sure the preview exists, so the closed face can be
            // drawn before the popup was ever opened.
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
     * Replaces only the width of the inherited preferred size with 100; the height is left as
     * computed.
     */
    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        dimension.width = 100;
        return dimension;
    }
    
    public Dimension getMinimumSize() { return getPreferredSize(); }
    public Dimension getMaximumSize() { return getPreferredSize(); }
    
    void updateEnabled() {
        // Unlike the length page, this check does not look at the style value itself, only at
        // visibility and whether the style property is in use.
        setEnabled(lineFormat.isVisible() && lineFormat.isUsed(isBeginArrowhead ? LineFormat.eBeginArrowheadStyle : LineFormat.eEndArrowheadStyle));
    }
    
    Group getGroup() { return lineFormat.getGroup(); }
	
}
