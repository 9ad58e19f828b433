/*
 * Wizard page that edits the report's grouping model through a SortOrderPane. createCustomControl
 * builds the pane, onShow loads it from the builder's grouping model when a reload is needed, and
 * apply writes it back. After apply, the builder resets its sort and column models and refreshes
 * pages 4 and 5.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.ToggleState;
import com.quavivan.util.ControlSpec;

import javax.swing.JComponent;

class ItemChooserPanel extends ReportPage
{
  private SortOrderPane itemChooser;

  ItemChooserPanel( DialogHost d )
  {
    super( d, 1073742089 );
    setFinishAllowed( true );
  }

  public JComponent createCustomControl( ControlSpec spec )
  {
    switch( spec.id )
    {
      case 1073873126:
        itemChooser = new SortOrderPane( this, 
          getGroup(), true );
        return itemChooser;
      default:
        return super.createCustomControl( spec );
    }
  }

  protected void onShow( ToggleState direction ) throws Throwable
  {
    super.onShow(direction);
    if( needsReload() )
      itemChooser.setModel( getReportBuilder().getGroupingModel() );
  }

  protected void focusFirstControl()
  {
    itemChooser.startEditing();
  }

  /**
   * Applies data to model.
   *
   * @return true (if it is needed to switch page)
   */
  protected boolean apply() throws Throwable
  {
    itemChooser.applyToModel();

    // recreate dependent wizard data model:
    getReportBuilder().refreshSort();
    
    return super.apply();
  }

  protected boolean finish() throws Throwable
  {
    // Finishing applies first, so edits made on this page reach the model before the report is
    // built.
    apply();
    return super.finish();
  }
}
