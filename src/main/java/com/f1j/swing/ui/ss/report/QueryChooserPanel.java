/*
 * Wizard page where the user picks the data query. createCustomControl builds its QueryChooser
 * with the builder's current query, and onShow reloads the selection when needed. apply commits
 * the selection and passes the chosen query to the builder's setQuery, which resets the dependent
 * models and pages.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.ToggleState;
import com.quavivan.util.ControlSpec;

import javax.swing.JComponent;

class QueryChooserPanel extends ReportPage
{
  private QueryChooser queryChooser;

  public QueryChooserPanel( DialogHost d )
  {
    super( d, 1073742086 );
    setFinishAllowed( true );
  }

  public JComponent createCustomControl( ControlSpec spec )
  {
    switch( spec.id )
    {
      case 1073873123:
        queryChooser = new QueryChooser( this, getBookModel(), 
          getReportBuilder().getCurrentQuery(), getHost().getQueryOptions() );
        return queryChooser;
      default:
        return super.createCustomControl( spec );
    }
  }

  protected void onShow( ToggleState direction ) throws Throwable
  {
    super.onShow( direction );
    if( needsReload() )
      queryChooser.loadSelection();
  }

  /**
   * Applies the chosen query to the model.
   *
   * @return true (if it is needed to switch page)
   */
  protected boolean apply() throws Throwable
  {
    queryChooser.commitSelection();

    getReportBuilder().setQuery( queryChooser.getSelectedQuery() );
    
    // Always returns true, so the wizard moves on after the query is set.
    return true;
  }

  protected boolean isKeyFilterEnabled()
  {
    return false;
  }
}
