package com.f1j.swing.ui.ss.report;

import com.f1j.spreadsheet.BookModel;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Dialog;
import com.f1j.swing.tools.DialogButton;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * The report wizard: turns through its pages (report kind, query, name and place, groups,
 * measures, column formats, layout, style) over one PivotReportBuilder; Finish creates the
 * report range. Next stores the page shown before turning; Back leaves it as it is.
 */
class DialogHost extends Dialog
{
  private final JBook book;
  private final PivotReportBuilder builder;
  private ReportPage[] pages;
  private JPanel pagePanel;
  private CardLayout cards;
  private int currentPage;
  private DialogButton backButton;
  private DialogButton nextButton;
  private DialogButton finishButton;

  DialogHost( JBook book )
  {
    // A modal dialog; the same id is passed for both the dialog and its variant.
    super( book, book.getAdapter(), Resources.lockAndGetResources( book.getAdapter().getGroup() ), true, 1073742084, 1073742084 );
    this.book = book;
    this.builder = new PivotReportBuilder( book );
    builder.setWizard( this );
  }

  protected void initLayout()
  {
    super.initLayout();
    cards = new CardLayout();
    pagePanel = new JPanel( cards );
    // This order is the order of turning. Each page's card name is its index as a string, which
    // showPage uses to show it.
    pages = new ReportPage[] { new RadioChoicePanel( this ), new QueryChooserPanel( this ), new TextInputPanel( this ),
      new ItemChooserPanel( this ), new SelectedItemsPanel( this ), new ColumnFormatPanel( this ),
      new ChoiceListPanel( this ), new StyleListPanel( this ) };
    for( int i = 0; i < pages.length; i++ )
      pagePanel.add( pages[i], Integer.toString( i ) );
    getContentPane().add( pagePanel );
    backButton = addFooterButton( 1073872936 );
    nextButton = addFooterButton( 1073872937 );
    finishButton = addFooterButton( 1073872938 );
    // A cancel button is added only when the footer does not already have one.
    if( getCancelButton() == null )
      getFooter().add( createCancelButton() );
    setApplyVisible( false );
  }

  public void populate()
  {
    showPage( 0 );
  }

  PivotReportBuilder getReportBuilder()
  {
    return builder;
  }

  BookModel getBookModel()
  {
    return book;
  }

  /** The query page lists only queries whose result is rows: a report reads rows. */
  int getQueryOptions()
  {
    return QueryChooser.ROW_QUERIES;
  }

  ReportPage getPage( int index )
  {
    return pages[index];
  }

  int getPageCount()
  {
    return pages.length;
  }

  ReportPage getCurrentPage()
  {
    return pages[currentPage];
  }

  void setCurrentPage( int index )
  {
    showPage( index );
  }

  /** Turns the wizard's cancel, back, next and finish buttons on or off. */
  void enableButtons( boolean cancel, boolean back, boolean next, boolean finish )
  {
    if( getCancelButton() != null )
      getCancelButton().setEnabled( cancel );
    backButton.setEnabled( back );
    nextButton.setEnabled( next );
    finishButton.setEnabled( finish );
  }

  private void showPage( int index )
  {
    try
    {
      ReportPage page = pages[index];
      // The index is set before the page is shown, so if onShow fails this page still counts as
      // the current one.
      currentPage = index;
      cards.show( pagePanel, Integer.toString( index ) );
      page.onShow( builder );
      // Back is enabled only after the first page and Next only before the last. These buttons
      // keep turn from going past either end of the array.
      enableButtons( true, index > 0, index < pages.length - 1, page.isFinishAllowed() );
    }
    catch( Throwable t )
    {
      handleError( t );
    }
  }

  private void turn( boolean forward )
  {
    // The lock covers both the apply and the showing of the next page, and the finally block
    // releases it even when either one fails.
    getLock();
    try
    {
      // Back never applies the page. Next turns only when apply returns true, so a page that
      // refuses keeps the wizard where it is.
      if( !forward || pages[currentPage].apply() )
        showPage( forward ? currentPage + 1 : currentPage - 1 );
    }
    catch( Throwable t )
    {
      handleError( t );
    }
    finally
    {
      releaseLock();
    }
  }

  public void actionPerformed( ActionEvent event )
  {
    Object source = event.getSource();
    if( source == nextButton )
      turn( true );
    else if( source == backButton )
      turn( false );
    else if( source == finishButton )
      onOk();
    else
      super.actionPerformed( event );
  }

  /** Finish stores the page shown, then builds the report; a refusal keeps the wizard open. */
  public void set() throws Throwable
  {
    if( pages[currentPage].finish() )
      builder.createReport();
  }
}
