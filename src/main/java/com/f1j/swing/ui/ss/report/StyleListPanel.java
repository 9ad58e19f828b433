package com.f1j.swing.ui.ss.report;

import com.f1j.data.wizard.StyleLayoutCatalog;

/**
 * Page of data wizard properties dialog.
 */
class StyleListPanel extends ListIconPanel
{
  StyleListPanel( DialogHost controller )
  {
    super( controller, 1073742099 );
    
    setItems( StyleLayoutCatalog.loadStyleNames( getGroup()),
      StyleLayoutCatalog.loadStyleIcons( getGroup()));
    setFinishAllowed( true );
  }

  protected void initControls()
  {
    super.initControls();
    initList( 1073873141, 1073873139 );
  }

  /**
   * Applies data to model.
   *
   * @return true (if it is needed to switch page)
   */
  protected boolean apply() throws Throwable
  {
    // The chosen style is stored in the builder's cache and used by createReport.
    getReportBuilder().getDefaultValue().setValue( getSelectedLabel());

    return true;
  }  
}
