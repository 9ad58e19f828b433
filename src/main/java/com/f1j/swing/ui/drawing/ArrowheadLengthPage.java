/*
 * Provides a drop-down control for picking the length of one arrowhead of a shared LineFormat;
 * which arrowhead, begin or end, is fixed at construction. createPanel builds the open popup,
 * which holds an ArrowheadSizePalette, and createRendererComponent builds the closed face, which
 * holds an ArrowheadSizePreview. Each panel builds its view lazily the first time it is shown,
 * measured, laid out or painted, and does so under the lock of the format's group. updateEnabled
 * decides from the format's state whether the control can be used.
 */
package com.f1j.swing.ui.drawing;

import com.quavivan.drawing.LineFormat;
import com.f1j.stdgui.ui.drawing.ArrowheadSizePreview;
import com.f1j.stdgui.ui.drawing.ArrowheadSizePalette;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.PanelComboBox;
import com.quavivan.util.Group;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

public class ArrowheadLengthPage extends PanelComboBox {
    
	LineFormat lineFormat;
	/**
	 * True makes both views and updateEnabled work on the begin-arrowhead properties of
	 * lineFormat; false makes them work on the end ones.
	 */
	boolean isBeginArrowhead;
	
    ArrowheadLengthPage(LineFormat format, boolean beginArrowhead) {
        lineFormat = format;
        isBeginArrowhead = beginArrowhead;
    }
    
    public Panel createPanel(Adapter adapter) {
        return new Panel(adapter) {
            // Stays null until ensureView first runs, so the palette is not built until the popup
            // is shown or measured.
            ArrowheadSizePalette view;
            {
                // Registers this panel as the adapter's container before any view is built with
                // the same adapter.
                adapter.setContainer(this);
            }
            
            public void ensureView() {
            	ArrowheadLengthPage.this.getGroup().getLock();
                try
                {
                    // The null check runs under the group lock, so concurrent callers cannot each
                    // build a palette for this panel.
                    if(view == null)
                        view = new ArrowheadSizePalette(adapter, lineFormat, isBeginArrowhead);
                }
                finally {
                	ArrowheadLengthPage.this.getGroup().releaseLock();
                }
            }
            
            public void setVisible(boolean value) {
                if(value) {
                	ArrowheadLengthPage.this.getGroup().getLock();
                    try {
                        ensureView();
                    }
                    finally {
                    	ArrowheadLengthPage.this.getGroup().releaseLock();
                    }
                }
                // Hiding skips view creation, while showing builds the palette first so it exists
                // before the panel becomes visible.
                super.setVisible(value);
            }
            
            public Dimension getPreferredSize() {
            	ArrowheadLengthPage.this.getGroup().getLock();
                try {
                	ensureView();
                    // The size comes from the palette's content, so any size query forces the view
                    // to be built.
                    return new Dimension(view.content.getPreferredWidth(), view.content.getPreferredHeight());
                }
                finally {
                	ArrowheadLengthPage.this.getGroup().releaseLock();
                }
            }
            
            // Minimum and maximum both return the preferred size, so layout managers cannot
            // stretch or shrink the popup.
            public Dimension getMinimumSize() { return getPreferredSize(); }
            public Dimension getMaximumSize() { return getPreferredSize(); }
            
        };
    }
    
    public Component createRendererComponent(Adapter adapter) {
        return new Panel(adapter) {
            ArrowheadSizePreview view;
            {
                adapter.setContainer(this);
            }
            
            public void ensureView() {
            	ArrowheadLengthPage.this.getGroup().getLock();
                try {
                    if(view == null) {
                        view = new ArrowheadSizePreview(adapter, lineFormat, isBeginArrowhead);
                    }
                } finally {
                	ArrowheadLengthPage.this.getGroup().releaseLock();
                }
            }
            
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
     * Keeps the inherited preferred height but fixes the width at 100, so a computed 140x22
     * becomes 100x22; minimum and maximum return the same size.
     */
    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        dimension.width = 100;
        return dimension;
    }
    
    public Dimension getMinimumSize() { return getPreferredSize(); }
    public Dimension getMaximumSize() { return getPreferredSize(); }
    
    void updateEnabled() {
    	// A line that is not visible disables the control, whatever the arrowhead settings are.
    	boolean enable = lineFormat.isVisible();
        if(enable) {
            if(isBeginArrowhead) {
                // An undefined style counts as possibly having an arrowhead, so only a style that
                // is defined as none disables the length choice.
                enable = lineFormat.isUsed(LineFormat.eBeginArrowheadLength) && 
                		(lineFormat.isUndefined(LineFormat.eBeginArrowheadStyle) || 
                				lineFormat.getBeginArrowheadStyle() != LineFormat.eArrowheadNone);
            } else {
                enable = lineFormat.isUsed(LineFormat.eEndArrowheadLength) && 
                		(lineFormat.isUndefined(LineFormat.eEndArrowheadStyle) || 
                				lineFormat.getEndArrowheadStyle() != LineFormat.eArrowheadNone);
            }
        }
        setEnabled(enable);
    }
    
    /**
     * The format's group supplies the lock that view creation and size queries take.
     */
    Group getGroup() { return lineFormat.getGroup(); }
	
}
