/*
 * Wizard page holding the text the report range is taken from, managed by a SheetNameHelper. The
 * helper is initialized with the controls and loaded from the builder's RangeBuilder on reload.
 * apply writes the text back together with the current query. getTextField exposes the field so
 * createReport can attach its errors to it.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.ToggleState;

import javax.swing.JTextField;

class TextInputPanel extends ReportPage
{
  private SheetNameHelper textHelper = new SheetNameHelper( this );

  TextInputPanel( DialogHost d )
  {
    super( d, 1073742088 );
    setFinishAllowed( true );
  }

  protected void initControls()
  {
    super.initControls();
    textHelper.initialize();
  }

  protected void onShow( ToggleState direction ) throws Throwable
  {
    super.onShow( direction );
    if( needsReload() )
      textHelper.load( getReportBuilder().getRangeBuilder(), false );
  }

  JTextField getTextField()
  {
    return textHelper.getRangeField();
  }
 
  /**
   * Applies data to model.
   *
   * @return true (if it is needed to switch page)
   */
  protected boolean apply() throws Throwable
  {
    textHelper.apply( getReportBuilder().getRangeBuilder(), getReportBuilder().getCurrentQuery() );
    
    return true;
  }
}
