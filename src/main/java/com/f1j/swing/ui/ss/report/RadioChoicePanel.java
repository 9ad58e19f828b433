/*
 * Wizard page with two radio buttons; each time it is shown, the first is disabled and the second
 * selected, so the user cannot change the choice here.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.ToggleState;

import javax.swing.JRadioButton;

class RadioChoicePanel extends ReportPage
{
  private JRadioButton disabledRadio, selectedRadio;

  public RadioChoicePanel( DialogHost d )
  {
    super( d, 1073742084 );
  }

  protected void initControls()
  {
    super.initControls();
    disabledRadio = getRadioButton( 1073873117 );
    selectedRadio = getRadioButton( 1073873118 );
  }

  protected void onShow( ToggleState direction ) throws Throwable
  {
    super.onShow( direction );

    // disable disabled
    disabledRadio.setEnabled( false );
    // select selected
    selectedRadio.setSelected( true );
  }

  /**
   * Key filtering is turned off for this page.
   */
  protected boolean isKeyFilterEnabled()
  {
    return false;
  }
}
