package com.f1j.swing.ui.ss.report;

import com.f1j.data.wizard.StyleLayoutCatalog;

/**
 * Page of data wizard properties dialog.
 */
class ChoiceListPanel extends ListIconPanel
{
  ChoiceListPanel( DialogHost controller  )
  {
    super( controller, 1073742097 );

    // The layout names and icons must be parallel arrays. ListIconPanel looks icons up by label
    // index.
    setItems( StyleLayoutCatalog.loadLayoutNames( getGroup()),
      StyleLayoutCatalog.loadLayoutIcons( getGroup()));
    setFinishAllowed( true );
  }

  protected void initControls()
  {
    super.initControls();
    initList( 1073873137, 1073873135 );
  }

  /**
   * Applies data to model.
   *
   * @return true (if it is needed to switch page)
   */
  protected boolean apply() throws Throwable
  {
    getReportBuilder().getDefaultChoice().setValue( getSelectedLabel());

    return true;
  }
}
