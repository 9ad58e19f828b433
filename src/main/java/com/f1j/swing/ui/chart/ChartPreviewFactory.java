/*
 * Builds the previews for a combo box of chart line formats. createPanel gives a panel that builds
 * a LineSample on first need and takes its fixed size from that sample. createRendererComponent
 * gives a panel that builds a WeightSample before its first layout or paint. Both samples draw the
 * factory's one LineFormat. Each lazy build and each size query runs under the lock of that
 * format's group, and the combo itself is held at 100 pixels wide.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.LineFormat;
import com.f1j.stdgui.ui.chart.LineSample;
import com.f1j.stdgui.ui.chart.WeightSample;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.PanelComboBox;
import com.quavivan.util.Group;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

public class ChartPreviewFactory extends PanelComboBox
{
    /**
     * Format drawn by every preview this factory makes; its group also supplies the lock used
     * below.
     */
    LineFormat lineFormat;

    ChartPreviewFactory(LineFormat lf)
    {
        lineFormat = lf;
    }

    public Panel createPanel(Adapter adapter)
    {
      return new Panel(adapter) {
        LineSample chart;
        {
          // Hands this panel to the adapter as its container before any sample is built from that
          // adapter.
          adapter.setContainer(this);
        }

        public void ensureCreated()
        {
          // The null check and the build run under the group lock, so concurrent callers cannot
          // build two samples.
          ChartPreviewFactory.this.getGroup().getLock();
          try {
            if(chart == null)
              chart = new LineSample(super.adapter, lineFormat);
          } finally {
            ChartPreviewFactory.this.getGroup().releaseLock();
          }
        }

        public void setVisible(boolean visible)
        {
          // Only showing the panel forces the sample to exist; hiding it leaves the sample as it
          // is.
          if(visible) {
            ChartPreviewFactory.this.getGroup().getLock();
            try {
              ensureCreated();
            } finally {
              ChartPreviewFactory.this.getGroup().releaseLock();
            }
          }
          super.setVisible(visible);
        }

        public Dimension getPreferredSize()
        {
          ChartPreviewFactory.this.getGroup().getLock();
          try {
            ensureCreated();
            // The size comes straight from the sample, so the panel is exactly as large as the
            // drawn line preview.
            return new Dimension(chart.sample.getSampleWidth(), chart.sample.getSampleHeight());
          } finally {
            ChartPreviewFactory.this.getGroup().releaseLock();
          }
        }

        public Dimension getMinimumSize()
        {
          // Minimum and maximum both equal the preferred size, so layout managers can neither
          // stretch nor shrink the preview.
          return getPreferredSize();
        }

        public Dimension getMaximumSize()
        {
          return getPreferredSize();
        }
      };
    }

    public Component createRendererComponent(Adapter adapter)
    {
         return new Panel(adapter) {
            WeightSample weightSample;
            {
              adapter.setContainer(this);
            }

            public void ensureCreated()
            {
              ChartPreviewFactory.this.getGroup().getLock();
              try {
                if(weightSample == null)
                  weightSample = new WeightSample(super.adapter, lineFormat);
              } finally {
                ChartPreviewFactory.this.getGroup().releaseLock();
              }
            }

            public void doLayout()
            {
              // Layout and paint each build the sample first, because a renderer can be laid out
              // or painted without ever being shown.
              ensureCreated();
              super.doLayout();
            }

            public void paint(Graphics g)
            {
              ensureCreated();
              super.paint(g);
            }
          };
    }

    public Dimension getPreferredSize()
    {
        Dimension dim = super.getPreferredSize();
        // Keeps the height from the superclass and fixes only the width; for example, 240x22
        // becomes 100x22, and the minimum and maximum sizes follow.
        dim.width = 100;
        return dim;
    }

    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public Dimension getMaximumSize()
    {
        return getPreferredSize();
    }

    // group whose lock guards access to the line format
    Group getGroup()
    {
        return lineFormat.getGroup();
    }

}
