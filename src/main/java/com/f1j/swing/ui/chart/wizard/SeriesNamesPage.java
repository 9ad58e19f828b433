/*
 * Lists the entries of a ChartUserFileList built on the wizard's working model. Selecting an entry
 * applies it to that model, shows its description and shows the chart. With nothing selected, the
 * placeholder label takes the chart's place. Add runs CreateDlg, which calls createEntry, and
 * remove deletes the selected entry. Both set created, which keeps the footer enabled, and save
 * commits the list only when created is set.
 */
package com.f1j.swing.ui.chart.wizard;

import com.f1j.chart.ChartUserFileList;
import com.f1j.swing.tools.RulerTextPane;
import com.f1j.swing.tools.SortedListPane;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ControlSpec;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;

class SeriesNamesPage extends AbstractChartPage {

  /** The template and title of the page. */
  private static final int SERIES_TABS = 1073741895;

  SeriesNamesPage(AbstractChartDialog dialog)
  {
    // SERIES_TABS serves as both ends of the resource range.
    super(dialog, SERIES_TABS);
    // new entries copy the wizard's chart, and a chosen entry is applied to it
    dataSource = new ChartUserFileList(getModel());
  }

  protected void initControls()
  {
    super.initControls();
    list = getListPane(1073873176);
    addButton = getButton(1073873183);
    removeButton = getButton(1073873184);
    descriptionField = getBuilder().getGrid(1073873186);
    descriptionField.setEnabled(false);
    descriptionField.getTextArea().setWrapStyleWord(true);
    emptyText = getResourceString(1073741842);
  }

  public JComponent createCustomControl(ControlSpec spec)
  {
    switch(spec.controlId)
    {
      case 1073873178:
        // The page's own JChart is placed in the layout as this control.
        return getChart();

      case 1073873187:
        // shown in place of the chart while no entry is selected
        return placeholder = createLabel(1073741843, getChart());
    }
    return super.createCustomControl(spec);
  }

  public void actionPerformed(ActionEvent e)
  {
    try {
      Object source = e.getSource();
      if(source == addButton)
      {
        CreateDlg dlg = new CreateDlg(this);
        dlg.setVisible(true);
        // The entry itself was added by CreateDlg.set through createEntry; here only the changed
        // flag is set, and only if the dialog was not canceled.
        if(!dlg.wasCanceled())
        {
          created = true;
          super.actionPerformed(e);
        }
      } else
      if(source == removeButton)
      {
        int index = list.getSelectedIndex();
        dataSource.removeEntry(index);
        created = true;
        // Selection moves to the previous entry: removing index 2 selects 1, and removing index 0
        // selects the new first entry. An emptied list clears the view inside refreshList.
        refreshList(Math.max(0, index - 1));
        updateButtons();
        super.actionPerformed(e);
      }
    } catch(F1Exception f1e) {
    }
  }

  public void valueChanged(ListSelectionEvent lse)
  {
    int index = list.getSelectedIndex();
    // Repeated events for the same index are ignored, so an entry is not applied to the model
    // twice.
    if(lastIndex == index)
    {
      return;
    } else
    {
      lastIndex = index;
      updateView();
      super.valueChanged(lse);
      return;
    }
  }

  public boolean canActivate()
  {
    if(!super.canActivate())
    {
      return false;
    } else
    {
      // The footer is enabled when the list was changed or an entry is selected.
      getHost().getFooter().setEnabled(created || list.getSelectedIndex() > -1);
      updateView();
      return true;
    }
  }

  public JComponent getPageFocusControl()
  {
    return list.getList();
  }

  protected void updateButtons()
  {
    // Add stays enabled; remove needs a selected entry.
    boolean disableButtons = false;
    addButton.setEnabled(disableButtons == false);
    removeButton.setEnabled((disableButtons == false) && (list.getSelectedIndex() != -1));
  }

  public void load() throws Throwable
  {
    refreshList(0);
  }

  public void save() throws Throwable
  {
    if(created)
    {
      // The flag is cleared before committing, so a second save without changes commits nothing.
      created = false;
      dataSource.commit();
    }
  }

  void createEntry(String title,String text) throws F1Exception
  {
    dataSource.addEntry(title, text);
    // New entries are appended, so size() - 1 selects the entry just added.
    refreshList(dataSource.size() - 1);
    updateButtons();
  }

  private void refreshList(int index)
  {
    try {
      int count = dataSource.size();
      Vector nuItems = new Vector(count);
      for(int i = 0; i < count; i++)
      {
        String item = dataSource.getName(i);
        // Blank or missing names are shown with the resource text.
        if(item == null || item.length() == 0) {
          item = emptyText;
        }
        nuItems.addElement(item);
      }

      list.setItems(nuItems);
      // With an empty list or an index past the end, lastIndex is reset to -1 and the view is
      // updated directly, which shows the placeholder.
      if(count > 0 && index < count)
      {
        list.setSelectedIndex(index);
      } else
      {
        lastIndex = -1;
        updateView();
      }
    } catch(F1Exception f1e) {
    }
  }

  private void updateView()
  {
    try {
      int index = list.getSelectedIndex();
      if(index >= 0)
      {
        // Applying the entry to the working model changes what the preview chart draws.
        getModel().applyFileEntry(dataSource.getEntry(index));
        descriptionField.setText(dataSource.getDescription(index));
        // The chart and placeholder are swapped only when visibility differs, so moving between
        // entries does not trigger revalidation.
        if(!getChart().isVisible())
        {
          placeholder.setVisible(false);
          getChart().setVisible(true);
          getHost().getFooter().setEnabled(true);
          validateIfNeeded();
        }
      } else
      if(getChart().isVisible())
      {
        placeholder.setVisible(true);
        getChart().setVisible(false);
        // With no selection, the footer stays enabled only if the list was changed.
        getHost().getFooter().setEnabled(created);
        validateIfNeeded();
      }
    } catch(F1Exception f1e) {
    }
  }

  private JLabel placeholder;

  private JButton addButton;

  private JButton removeButton;

  private SortedListPane list;

  private RulerTextPane descriptionField;

  private ChartUserFileList dataSource;

  private boolean created;

  private String emptyText;

  /**
   * Starts at 0, so a first selection of entry 0 is skipped by valueChanged; canActivate's
   * updateView still brings the view up to date.
   */
  private int lastIndex;
}
