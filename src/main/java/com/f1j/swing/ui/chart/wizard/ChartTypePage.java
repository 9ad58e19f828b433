package com.f1j.swing.ui.chart.wizard;

import com.f1j.chart.ChartModel;
import com.f1j.swing.tools.SortedListPane;
import com.quavivan.util.ControlSpec;
import com.quavivan.util.F1Exception;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;

/**
 * Chart type step of the chart wizard: a list of the chart types, the buttons of the variants of
 * the type chosen (one ChartTypePanel per type) and a sample of the chart. Each choice is made on
 * the wizard's copy of the chart at once. The offsets are the chart type and the variant button
 * chosen, kept in the wizard state so that the step opens on them again.
 */
class ChartTypePage extends AbstractChartPage {

  ChartTypePage(ChartWizardDialog dialog, int offsetX, int offsetY)
  {
    super(dialog, 1073741997, 1073741998);
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }

  public JComponent createCustomControl(ControlSpec spec)
  {
    switch(spec.controlId)
    {
      case 1073873178:
        return getChart();

      case 1073873189:
        return createTypeCards();
    }
    return super.createCustomControl(spec);
  }

  private JPanel createTypeCards()
  {
    cards = new CardLayout();
    typeCards = new JPanel(cards);
    // Each card is named by its type index as a string, which is the name showType uses to bring
    // it up.
    for(int i = 0; i < TYPE_COUNT; i++)
    {
      typePanels[i] = new ChartTypePanel(this, i);
      typeCards.add(typePanels[i], Integer.toString(i));
    }
    return typeCards;
  }

  protected void initControls()
  {
    super.initControls();
    typeList = getListPane(1073873188);
    getBuilder().setListItems(typeList, 1073741989);
    typeList.addSelectionListener(this);
  }

  public JComponent getPageFocusControl()
  {
    return typeList == null ? null : typeList.getList();
  }

  public void load() throws Throwable
  {
    showType(offsetX, offsetY);
  }

  /**
   * Shows the buttons of the chart type and selects the variant given, or the one that suits the
   * data when the index is out of range.
   */
  private void showType(int type, int variant)
  {
    // A type out of range falls back to the first type.
    if(type < 0 || type >= TYPE_COUNT)
      type = 0;
    ChartTypePanel panel = typePanels[type];
    boolean changed = current != panel;
    // set first, so the list event of the selection below finds the type already shown
    current = panel;
    // The list is set only when it differs, so no needless list event is fired.
    if(typeList.getSelectedIndex() != type)
      typeList.setSelectedIndex(type);
    if(changed)
    {
      cards.show(typeCards, Integer.toString(type));
      panel.setVisible(true);
    }
    // A negative variant keeps the panel's own selection. A panel with nothing selected then picks
    // a variant from the data.
    if(variant >= 0)
      panel.selectButton(variant);
    if(panel.getSelected() < 0)
      panel.selectFromDataSource();
    selectionChanged();
  }

  public void valueChanged(ListSelectionEvent e)
  {
    // Intermediate selection events are skipped; only the final selection shows a type.
    if(e.getValueIsAdjusting())
      return;
    int type = typeList.getSelectedIndex();
    // This ignores the event raised by showType's own list selection, because current is already
    // that type.
    if(type >= 0 && (current == null || current.getChartType() != type))
      showType(type, -1);
  }

  /**
   * Makes the chosen variant the type of the wizard's chart: the low byte of its code is the chart
   * type, the next one the grouping (1 stacked, 2 stacked to 100%), and bit 0x800000 a 3-D chart.
   */
  void selectionChanged()
  {
    // With nothing chosen, the model and the offsets are left as they were.
    if(current == null || current.getSelected() < 0)
      return;
    offsetX = current.getChartType();
    offsetY = current.getSelected();
    int code = current.getFormatCode();
    ChartModel model = getModel();
    // The lock is held while the four settings are written together, and released in finally even
    // when a setter fails.
    model.getLock();
    try {
      // For example, code 0x800105 gives chart type 5, grouping 1 (stacked) and 3-D. Grouping 0 or
      // 3 is neither stacked nor percent.
      model.setChartType((short)(code & 0xFF));
      int grouping = (code >> 8) & 0x3;
      model.setPlotStacked(grouping == 1);
      model.setPlotPercent(grouping == 2);
      model.set3Dimensional((code & 0x800000) != 0);
    } catch(F1Exception e) {
      reportError(e);
    } finally {
      model.releaseLock();
    }
    getChart().repaint();
    setModified(true);
  }

  int getOffsetX()
  {
    return offsetX;
  }

  int getOffsetY()
  {
    return offsetY;
  }

  private static final int TYPE_COUNT = 13;

  private final ChartTypePanel[] typePanels = new ChartTypePanel[TYPE_COUNT];

  private ChartTypePanel current;

  private CardLayout cards;

  private JPanel typeCards;

  private SortedListPane typeList;

  private int offsetX;

  private int offsetY;
}
