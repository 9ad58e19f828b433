/*
 * Wizard page where the user picks which names of the builder's SortModel to include, using a
 * ListChooserPanel. When a reload is needed, onShow loads the selected names and the full name
 * list. apply rejects an empty selection with a ReportException, then stores the list in the sort
 * model and resets the column model through refreshColumns.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.ReportException;
import com.f1j.swing.tools.ToggleState;
import com.quavivan.util.ControlSpec;

import javax.swing.JComponent;

class SelectedItemsPanel extends ReportPage
{
  private ListChooserPanel selectionList;
  private SortModel sortModel;

  SelectedItemsPanel( DialogHost d )
  {
    super( d, 1073742092 );
    setFinishAllowed( true );
  }

  public JComponent createCustomControl( ControlSpec spec )
  {
    switch( spec.id )
    {
      case 1073873128:
        selectionList = new ListChooserPanel( this );
        return selectionList;
      default:
        // Any other custom control id gets no component.
        return null;
    }
  }

  protected void onShow( ToggleState direction ) throws Throwable
  {
    super.onShow( direction );

    if( needsReload() )
    {
      sortModel = getReportBuilder().getSortModel();

      // set available choices:
      String[] names = sortModel.getSelectedNames();
      // Selected names are added, the full list is set, and each selected name is then removed
      // with removeItem.
      selectionList.addItems( names );
      selectionList.setItems(sortModel.getAllNames());

      for( int i = 0; i < names.length; i++ )
        selectionList.removeItem( names[i] );
    }
  }

  private void applySelection()
  {
    selectionList.getListItems();
    
    sortModel.setSelectedNames( selectionList.getListItems() );

    // Resets the column model from the new selection and refreshes page 5.
    getReportBuilder().refreshColumns();
  }

  /**
   * Applies data to model.
   *
   * @return true (if it is needed to switch page)
   * @throws ReportException
   *             when nothing is selected
   */
  protected boolean apply() throws Throwable
  {
    String[] selectedItems = selectionList.getListItems();

    // A null or empty list is reported against the list control with page text 1073742100.
    if( selectedItems == null || selectedItems.length == 0 )
      throw new ReportException( selectionList,
        getPageText( 1073742100 ) );

    applySelection();

    return super.apply();
  }

  protected boolean finish() throws Throwable
  {
    // finish skips the empty-selection check that apply makes.
    applySelection();
    return super.finish();
  }
}
