package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.stdgui.tools.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogButton;
import com.f1j.swing.tools.ListenerScope;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Lets the user pick the query a report range reads, among the queries of the book's data
 * sources (those whose result is rows). OK takes the query selected; Cancel keeps the one the
 * range had.
 */
class QueryBrowserDlg extends JDialog
{
  private final QueryChooser chooser;
  /**
   * Starts true, so closing the window by any means but OK counts as cancel.
   */
  private boolean canceled = true;

  QueryBrowserDlg( ListenerScope page, JBook book, DataQuery current )
  {
    super( SwingUtilities.getWindowAncestor( page ), ModalityType.APPLICATION_MODAL );
    chooser = new QueryChooser( page, book, current, QueryChooser.ROW_QUERIES );
    // The list is filled and the current query selected before the dialog is shown.
    chooser.loadSelection();
    Resources resources = Resources.getResources( book.getBook().getGroup() );
    DialogButton ok = new DialogButton( resources.getString( 1073741834 ) );
    DialogButton cancel = new DialogButton( resources.getString( 1073741835 ) );
    ok.addActionListener( e -> {
      // The choice is committed before dispose so that getSelectedQuery returns it. Cancel never
      // commits, so it returns the query passed in.
      chooser.commitSelection();
      canceled = false;
      dispose();
    } );
    cancel.addActionListener( e -> dispose() );
    JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
    buttons.add( ok );
    buttons.add( cancel );
    getContentPane().add( chooser, BorderLayout.CENTER );
    getContentPane().add( buttons, BorderLayout.SOUTH );
    pack();
    setLocationRelativeTo( page );
  }

  boolean wasCanceled()
  {
    return canceled;
  }

  DataQuery getSelectedQuery()
  {
    return chooser.getSelectedQuery();
  }
}
