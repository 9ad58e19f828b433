/*
 * Turns mouse input on a chart into cursor tracking, tips and drags of chart parts. begin
 * hit-tests the press into the host's render context and records the anchor point. handleHover,
 * reached from both drag and hitTest, either updates the cursor or, while tracking with the left
 * button, opens a view of a detached hit item and sizes it to the pointer. drop closes that view
 * and hands any prepared undo action to the input handler. A pending hit test queues run on the
 * group's thread pool, which refreshes the cursor under the host lock after 500 ms.
 */
package com.f1j.chart;

import com.f1j.mvc.MouseTool;
import com.f1j.mvc.SheetChartRef;
import com.quavivan.paint.Offset;
import com.f1j.ui.ChartEvent;

public class ChartMouseTool extends MouseTool implements Runnable {
  ChartHost chartHost;
  private ChartRegion dragTarget;
  private SheetChartRef pendingAction;
  private Offset anchorPoint;
  private ChartRenderContext hitTestState;
  private boolean invokePending;
  
  ChartMouseTool(ChartHost chartHost, ChartInputHandler toolbox) {
    super(toolbox, (short) 0, false, 
        ChartDefaults.DEFAULT_HANDLER);
    this.chartHost = chartHost;
    // Starting at (-100, -100) means the first hover at any other point passes the anchor check in
    // handleHover.
    anchorPoint = new Offset(-100, -100);
  }
  
  public boolean click() {
    switch (getButton()) {
      case 1:
        getCursorState().reset();
        break;
    }
    return super.click();
  }
  
  public boolean begin() {
    if (isInitialState()) {
      // While a queued run is outstanding, a new press skips the hit test but still starts
      // tracking; run clears the flag after refreshing.
      if (!invokePending) {
        int x = getX();
        int y = getY();
        ChartRenderContext state = getCursorState();
        state.hitTest(x, y, (short) 2);
        // A part dragged from here moves by the distance from the press.
        anchorPoint.set(x, y);
        getChartView().processInput(null, state);
        if (state.isPending()) {
            invokePending = true;
            chartHost.getGroup().getThreadPool().invokeLater(this);
        }
        else {
            state.setVisible(true);
        }
        switch (getButton()) {
          case 1: 
            // A left press on hit type 1 tells the handler's listener a move is starting; without
            // a handler the null handler ignores it.
            if (state.getHitType() == 1) {
              getInputHandler().getListener().userMove();
            }
            break;
          case 3: 
            state.reset();
            break;
        }
      }
      super.begin();
      return true;
    }
    return false;
  }
  
  public String getTipText() {
    // Tips are looked up only while the group's chart tip flag is set; otherwise the cached
    // hit-test context is dropped and no tip is returned.
    if (chartHost.getGroup().m_bShowChartTips) {
      chartHost.lock();
      try {
        if (hitTestState == null) {
          hitTestState = new ChartRenderContext(chartHost);
        }
        return chartHost.hitTest(getX(), getY(), hitTestState).getTipText();
      }
      finally {
        chartHost.unlock();
      }
    }
    hitTestState = null;
    return null;
  }
  
  public boolean canShowTip() {
    return !isTracking() && getPaintSource().isEditable() && 
      chartHost.isTrackingEnabled() &&
      getChartView().contains(getX(), getY());
  }
  
  public boolean drag() {
    return handleHover();
  }

  public boolean hitTest() {
    return handleHover();
  }

  // 1 is the left button, 3 the popup (right) button.
  private int getButton() {
    return owner.isPopupTrigger() ? 3 : owner.isLeftButtonDown() ? 1 : 0;
  }

  public boolean handleHover() {

    int x = getX();
    int y = getY();
    
    // A pointer still at the anchor does nothing; after any other move the anchor becomes the
    // current point.
    if (!anchorPoint.matches(x, y)) {
      if (isTracking()) {
        if (getButton() == 1) {
          if (hasDragTarget()) {
            dragTarget.setSize(x, y);
          }
          else {
            ChartRenderContext state = getCursorState();
            ChartItem target = state.getHitItem();
            // Only a detached item is dragged; its view starts at the anchor and the highlight
            // stays off until drop restores it.
            if (target != null && target.isDetached()) {
              dragTarget = target.createView(this);
              dragTarget.setPosition(anchorPoint.horizontal, anchorPoint.vertical);
              state.reset();
              state.setHighlight(false);
              try {
                // An undo action is prepared only when a window keeps an undo history; any failure
                // here is ignored, so the drag still goes ahead.
                if (getInputHandler().isRecording()) {
                  int flags = isInitialState()? 
                      1073741827 : 
                        1073741828;
                  int id = dragTarget.getCount();
                  ChartModel2 model = getChartView();
                  String groupText = model.formatString(flags, target.getName());
                  if (groupText == null) {
                    groupText = target.getName();
                  }
                  pendingAction = chartHost.createLink(groupText);
                }
              }
              catch (Throwable t) {
              }
              dragTarget.setSize(x, y);
            }
          }
        }
      }
      else {
        setCursor(getCursorState().getCursor(x, y, false));
      }
      anchorPoint.set(x, y);
    }
    return true;
  }

  public void run() {
    try {
      Thread.sleep(500);
      chartHost.lock();
      try {
        chartHost.refreshCursor(1);
      }
      finally {
        invokePending = false;
        chartHost.unlock();
      }
    } catch (Throwable ex) {
    }
  }
  
  public boolean drop() {
    // With no drag in progress this returns false. Otherwise the view is closed, the highlight
    // restored and the host told the drag ended before record commits the prepared action.
    if (hasDragTarget()) {
      dragTarget.close();
      getCursorState().setHighlight(true);
      dragTarget = null;
      chartHost.endDrag();
      if (pendingAction != null) {
        getInputHandler().record(pendingAction);
        pendingAction = null;
      }
      return true;
    }
    return false;
  }
  
  public boolean supportsTooltip() {
    return true;
  }

  
  ChartHost getPaintSource() {
    return chartHost;
  }

  ChartInputHandler getInputHandler() {
    return (ChartInputHandler) super.owner;
  }

  ChartHost getChartHost() {
    return chartHost;
  }
  
  ChartModel2 getChartView() {
    return chartHost.getChartView();
  }
  
  ChartRenderContext getCursorState() {
    return chartHost.getRenderContext();
  }
  
  boolean isInitialState() {
    return !isTracking();
  }
  
  private boolean hasDragTarget() {
    return dragTarget != null;
  }

  protected ChartEvent createEvent(Object factory) {
    return new ChartDefaults(this, factory);
  }
}
