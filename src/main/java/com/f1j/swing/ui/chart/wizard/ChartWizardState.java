/*
 * Carries the chart wizard's data between its dialogs: the target model and its working copy, the
 * last dialog's bounds, the type page offsets, a finished flag and a configured level, name flag
 * and name. apply writes the working copy's document into the target under the target's lock. It
 * merges when merge is set and copies otherwise.
 */
package com.f1j.swing.ui.chart.wizard;

import com.f1j.chart.ChartDocument;
import com.f1j.chart.ChartModel;
import com.f1j.swing.tools.Dialog;
import com.quavivan.util.Obj;

import java.awt.Rectangle;

public class ChartWizardState extends Obj{

  /**
   * The first argument becomes model, the target of apply; the second becomes otherModel, the
   * source that the pages edit.
   */
  public ChartWizardState(ChartModel copy, ChartModel victim)
  {
    model = copy;
    otherModel = victim;
  }

  public void finish()
  {
    done = true;
  }

  public void apply()
  {
    model.getLock();
    try {
      ChartDocument delegate = model.getDocument();
      ChartDocument other = otherModel.getDocument();
      if(merge)
        delegate.mergeFrom(other);
      else
        delegate.copyFrom(other);
    } catch(Exception e) {
      // Any exception ends apply without a report; finally still releases the lock.
      return;
    } finally {
      model.releaseLock();
    }
  }

  public String getName()
  {
    return name;
  }

  public int getLevel()
  {
    return level;
  }

  public ChartModel getOtherModel()
  {
    return otherModel;
  }

  public int getOffsetY()
  {
    return offsetY;
  }

  public int getOffsetX()
  {
    return offsetX;
  }

  public boolean hasBounds()
  {
    return bounds != null;
  }

  public boolean isFinished()
  {
    return done;
  }

  public boolean isConfigured()
  {
    return configured;
  }

  public boolean isNameFlagged()
  {
    return nameFlag;
  }

  public void setMerge(boolean b)
  {
    merge = b;
  }

  public void configure(int level, boolean nameFlag, String name)
  {
    this.level = level;
    this.nameFlag = nameFlag;
    this.name = name;
    configured = true;
  }

  public void setBounds(Rectangle bounds)
  {
    this.bounds = bounds;
  }

  /**
   * Packs the dialog to learn its real size, then aligns its bottom-right corner with that of the
   * saved bounds, clamped at 0. For example, bounds (50,40,400,300) and a 300x200 dialog give
   * (150,140), while a 500-wide dialog gives left -50, clamped to 0. Needs hasBounds. The null
   * layout set last leaves components where pack put them.
   */
  public void positionDialog(Dialog dlg)
  {
    dlg.pack();
    double width = dlg.getBounds().getWidth();
    double height = dlg.getBounds().getHeight();
    int tLeft = (int)(bounds.getX() + bounds.getWidth() - width);
    int tTop = (int)(bounds.getY() + bounds.getHeight() - height);
    dlg.setLocation(Math.max(tLeft, 0), Math.max(tTop, 0));
    dlg.getContentPane().setLayout(null);
  }

  public void setOffset(int x, int y)
  {
    offsetX = x;
    offsetY = y;
  }

  private ChartModel model;

  private ChartModel otherModel;

  private Rectangle bounds;

  private boolean merge;

  private boolean done;

  private int offsetX;

  private int offsetY;

  private int level;

  private boolean nameFlag;

  private String name;

  private boolean configured;
}
