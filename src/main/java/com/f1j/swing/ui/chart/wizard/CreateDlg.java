/*
 * Dialog that collects a name and a description and passes them to SeriesNamesPage.createEntry
 * when set runs. A failure there is turned into an error message bound to the name field.
 */
package com.f1j.swing.ui.chart.wizard;

import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.RulerTextPane;

import javax.swing.JComponent;
import javax.swing.JTextField;

/*  Dialog that asks for the name and description of a new entry
 *  of the series names page.
 */
class CreateDlg extends AbstractWizardDialog
{
  public CreateDlg(SeriesNamesPage series)
  {
    super(series.getPanel(), true, 1073741937);
    m_tabUser = series;
  }

  protected void initLayout()
  {
    super.initLayout();
    m_txtName = getTextField(1073873127);
    m_txtDescription = getBuilder().getGrid(1073873175);
  }

  protected JComponent getFocusControl()
  {
    return m_txtName;
  }

  public void set() throws Throwable
  {
    try {
      m_tabUser.createEntry(m_txtName.getText(), m_txtDescription.getText());
    } catch(Throwable t) {
      // Any Throwable from createEntry is caught here, so set never throws; the message resource
      // is bound to the name field.
      bindComponent(m_txtName, Resources.class, 1073741938);
    }
  }

  private RulerTextPane m_txtDescription;

  private JTextField m_txtName;

  private SeriesNamesPage m_tabUser;
}
