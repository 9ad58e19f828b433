/*
 * Swing component for a horizontal ruler that keeps its marker ticks in a TickModel and takes its
 * painting from a RulerUI found through UIManager. Each mutator passes the change to the model and
 * then fires a "value" property change. The ruler also listens to the model and repaints on every
 * change event. A left-edge offset, insets and a tick width, which starts at 10, set where ticks
 * fall on screen.
 */
package com.f1j.swing.tools;

import com.quavivan.util.ClassNameMapper;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColumnRuler extends JComponent implements ChangeListener {
    /**
     * Left package-private and also read through getModel; setModel swaps it and moves the change
     * listener across.
     */
    TickModel m_model;
    private int m_tickWidth = 10;
    private int m_leftOffset;
    private Insets m_insets;

    public ColumnRuler() {
        init(new TickModel());
    }

    public ColumnRuler(TickModel model) {
        init(model);
    }

    public ColumnRuler(int[] values) {
        init(new TickModel(values));
    }

    /**
     * Null old and new values still fire the event, because only equal non-null values are
     * suppressed.
     */
    public void add(int value) {
        m_model.add(value);
        firePropertyChange("value", null, null);
    }

    public boolean find(int value) {
        return m_model.find(value);
    }

    public int getLeftEdge() {
        return m_leftOffset;
    }

    public Insets getInsets() {
        return m_insets;
    }

    protected TickModel getModel() {
        return m_model;
    }

    public int getTickWidth() {
        return m_tickWidth;
    }

    /**
     * UIManager.getUI in updateUI looks up the delegate by whatever name ClassNameMapper returns
     * for the RulerUI class.
     */
    public String getUIClassID() {
        return ClassNameMapper.map("com.f1j.swing.tools.RulerUI");
    }

    public int[] getValues() {
        return m_model.getValues();
    }

    /**
     * The listener, sizes and insets are set before updateUI, so the installed delegate sees a
     * complete component; the preferred width of 4000 leaves room for about 400 ticks at the
     * default width.
     */
    protected void init(TickModel model) {
        m_model = model;
        m_leftOffset = 0;

        m_model.addChangeListener(this);

        setMinimumSize(new Dimension(200, 30));
        setPreferredSize(new Dimension(4000, 30));
        m_insets = new Insets(0, 0, 0, 0);

        updateUI();
    }

    public void remove(int value) {
        m_model.remove(value);
        firePropertyChange("value", null, null);
    }

    /**
     * Fires "leftEdgeOffset" only when the value changes, but always repaints.
     */
    public void setLeftEdge(int edge) {
        int offset = getLeftEdge();
        if (edge != offset) {
            m_leftOffset = edge;
            this.firePropertyChange("leftEdgeOffset", offset, edge);
        }
        repaint();
    }

    /**
     * Changes the same Insets object that getInsets hands out, so anyone holding it sees the new
     * values.
     */
    public void setInsets(int top, int left, int bottom, int right) {
        m_insets.top = top;
        m_insets.left = left;
        m_insets.bottom = bottom;
        m_insets.right = right;
        repaint();
    }

    /**
     * A null model is replaced by an empty one; the ruler moves its listener from the old model to
     * the new model.
     */
    public void setModel(TickModel model) {
        TickModel old = m_model;
        if (model == null) {
            model = new TickModel();
        }

        old.removeChangeListener(this);
        m_model = model;
        m_model.addChangeListener(this);
        this.firePropertyChange("model", old, m_model);
    }

    public void setTickWidth(int tickWidth) {
        m_tickWidth = tickWidth;
    }

    public void setUI(RulerUI ui) {
        super.setUI(ui);
    }

    /**
     * Uses the same nearest-tick rounding as the UI's getTick; with width 10 and offset 0, p.x=44
     * selects tick 4.
     */
    public void setValue(Point p) {
        m_model.select(((p.x + m_leftOffset + (m_tickWidth / 2)) / m_tickWidth));
        firePropertyChange("value", null, null);
    }

    /**
     * A null array is ignored and fires nothing.
     */
    public void setValues(int[] values) {
        if (values != null) {
            m_model.setValues(values);
            firePropertyChange("value", null, null);
        }
    }

    public void stateChanged(ChangeEvent e) {
        repaint();
    }

    public void updateUI() {
        setUI((RulerUI) UIManager.getUI(this));
        invalidate();
    }
}
