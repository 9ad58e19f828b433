/*
 * Runs a modal dialog around a ReportPanel, and the dialog hands itself to the panel as both
 * session and owner, so the panel reaches the definition through getQueryDefinition. The
 * definition the panel works on is either a clone of the query's stored one or a new one. The
 * panel's divider and any pending layout are dealt with when the window first opens. OK goes
 * through apply under the book's lock, and afterwards the caller asks wasCanceled whether the
 * query was given the definition.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.QueryDefinition;
import com.f1j.data.query.JdbcQuery;
import com.f1j.stdgui.tools.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogButton;
import com.quavivan.util.CopyInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The query designer of a database query: the tables and their relations above, the grid of
 * the query's fields below. OK writes the fields into the definition and the definition's SQL
 * into the query; a warning about the fields keeps the designer open. With popFromQuery the
 * designer asks for the tables first when none is shown.
 */
class ReportContext extends JDialog implements ReportSession, ReportOwner
{
   private final JBook book;
   private final JdbcQuery query;
   private final QueryDefinition definition;
   private final ReportPanel panel;
   /**
    * Stays true until apply succeeds, so both Cancel and closing the window report a canceled
    * edit.
    */
   private boolean canceled = true;

   ReportContext(JBook book, JdbcQuery query, boolean popFromQuery)
   {
      super(SwingUtilities.getWindowAncestor(book), query.getName(), ModalityType.APPLICATION_MODAL);
      this.book = book;
      this.query = query;
      QueryDefinition kept = query.getQueryDefinition();
      // With no stored definition, a new one is built for the query; either way, the query only
      // receives the panel's definition in apply, through setQuery.
      this.definition = kept == null ? new QueryDefinition(query) : (QueryDefinition) kept.clone(new CopyInfo(book.getBook().getGroup()));
      this.panel = new ReportPanel(book, this, this);
      // This only records whether to ask for tables; the check itself waits for windowOpened, when
      // the dialog is on screen.
      panel.setPendingLayout(popFromQuery);

      Resources resources = Resources.getResources(book.getBook().getGroup());
      DialogButton ok = new DialogButton(resources.getString(1073741834));
      DialogButton cancel = new DialogButton(resources.getString(1073741835));
      ok.addActionListener(e -> apply());
      cancel.addActionListener(e -> dispose());
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(ok);
      buttons.add(cancel);
      getContentPane().add(panel, BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      addWindowListener(new WindowAdapter()
      {
         public void windowOpened(WindowEvent e)
         {
            // Runs when the window is first opened, after setSize has given the dialog its size.
            panel.resetDivider();
            panel.checkPendingLayout();
         }
      });
      setSize(new Dimension(640, 480));
      setLocationRelativeTo(book);
   }

   public QueryDefinition getQueryDefinition()
   {
      return definition;
   }

   public ReportContext getReportContext()
   {
      return this;
   }

   boolean wasCanceled()
   {
      return canceled;
   }

   private void apply()
   {
      // The lock covers both writing the fields and setting the query, and finally releases it
      // whether apply succeeds or shows a message.
      book.getLock();
      try
      {
         // The fields go into the definition before setQuery hands it to the query; a
         // WarningException thrown here skips setQuery, leaves canceled true and keeps the dialog
         // open.
         panel.applyColumns(0);
         query.setQuery(definition);
         canceled = false;
         dispose();
      }
      catch (QueryEditor.WarningException e)
      {
         // The warning's text is looked up by its resource id through the panel; other exceptions
         // show their localized message with a different box style, and in both cases the dialog
         // stays open for another try.
         book.messageBox(panel.resourceString(e.getResourceId()), book.getApplicationName(), (short) 48);
      }
      catch (Exception e)
      {
         book.messageBox(e.getLocalizedMessage(), book.getApplicationName(), (short) 16);
      }
      finally
      {
         book.releaseLock();
      }
   }
}
