/*
 * Builds a modal chooser from the collection's query names: three grouped radio buttons above a
 * list of the names, with a row of two buttons below. The list can only be used while the copy
 * radio is selected, and the copy radio can only be picked when there are names. OK stores the
 * selected radio as the choice and disposes the dialog. The caller reads the choice and the picked
 * name through the getters once the dialog has closed.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataQueryCollection;
import com.f1j.stdgui.tools.Resources;
import com.f1j.swing.tools.Dialog;
import com.f1j.swing.tools.DialogButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Asks how a new database query starts: designed in the query designer (choice 0), typed as SQL
 * (1), or as a copy of a query of the source (2, with the query chosen in the list). The choice
 * is -1 when the dialog is canceled.
 */
class QueryPickerDialog extends JDialog
{
  private final JRadioButton designRadio = new JRadioButton();
  private final JRadioButton sqlRadio = new JRadioButton();
  private final JRadioButton copyRadio = new JRadioButton();
  private final JList queryList;
  /**
   * Stays -1 unless OK gets past its check, so both the cancel button and closing the window
   * report -1.
   */
  private int choice = -1;

  QueryPickerDialog( Dialog owner, DataQueryCollection queries )
  {
    super( owner, ModalityType.APPLICATION_MODAL );
    String[] names = queries.getNames();
    // A null name array gives an empty list, so the list never holds null.
    queryList = new JList( names == null ? new String[0] : names );
    queryList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    ButtonGroup group = new ButtonGroup();
    group.add( designRadio );
    group.add( sqlRadio );
    group.add( copyRadio );
    designRadio.setSelected( true );
    // Copying needs at least one query name; with none, the copy radio cannot be picked.
    copyRadio.setEnabled( names != null && names.length > 0 );
    // Starts disabled because the design radio starts selected; from then on, the item listener
    // below keeps the list in step with the copy radio.
    queryList.setEnabled( false );
    copyRadio.addItemListener( e -> queryList.setEnabled( copyRadio.isSelected() ) );

    JPanel radios = new JPanel( new GridLayout( 3, 1 ) );
    radios.add( designRadio );
    radios.add( sqlRadio );
    radios.add( copyRadio );
    Resources resources = Resources.getResources( owner.getGroup() );
    DialogButton ok = new DialogButton( resources.getString( 1073741834 ) );
    DialogButton cancel = new DialogButton( resources.getString( 1073741835 ) );
    ok.addActionListener( e -> {
      // If copy is selected but no name is picked, OK does nothing and the dialog stays open, so
      // choice 2 always comes with a selected name.
      if( copyRadio.isSelected() && queryList.getSelectedIndex() < 0 )
        return;
      // For example, with the sql radio selected this gives 1; when neither the design nor the sql
      // radio is selected it gives 2.
      choice = designRadio.isSelected() ? 0 : sqlRadio.isSelected() ? 1 : 2;
      dispose();
    } );
    cancel.addActionListener( e -> dispose() );
    JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
    buttons.add( ok );
    buttons.add( cancel );
    getContentPane().add( radios, BorderLayout.NORTH );
    getContentPane().add( new JScrollPane( queryList ), BorderLayout.CENTER );
    getContentPane().add( buttons, BorderLayout.SOUTH );
    pack();
    setLocationRelativeTo( owner );
  }

  int getChoice()
  {
    return choice;
  }

  /** The name of the query to copy (choice 2). */
  String getSelectedQueryName()
  {
    // The cast holds because the list is built from a String array; the result is null when
    // nothing is selected.
    return (String) queryList.getSelectedValue();
  }
}
