package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataSourceCollection;
import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.f1j.spreadsheet.BookModel;
import com.f1j.swing.tools.ListenerScope;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lists the queries of a book's data sources, as "source: query", for a wizard page to pick
 * one. The page's list listener hears of each change of the selection; the page reads the
 * choice after commitSelection.
 */
public class QueryChooser extends JPanel
{
  /** Options: every query of the book is listed. */
  public static final int ALL_QUERIES = 0;
  /** Options: only queries whose result comes as rows (what pivot tables and reports read). */
  public static final int ROW_QUERIES = 1;

  private final BookModel model;
  private final int options;
  private final ArrayList queries = new ArrayList();
  private final DefaultListModel listModel = new DefaultListModel();
  private final JList list = new JList( listModel );
  private DataQuery selected;

  public QueryChooser( ListenerScope page, BookModel model, DataQuery current, int options )
  {
    super( new BorderLayout() );
    this.model = model;
    this.options = options;
    this.selected = current;
    list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    // The page hears every selection change, including those loadSelection makes itself.
    list.addListSelectionListener( page );
    add( new JScrollPane( list ), BorderLayout.CENTER );
  }

  /**
   * Lists the book's queries again and selects the chosen one.
   */
  public void loadSelection()
  {
    // Both are cleared and filled together; they stay parallel by index, which commitSelection
    // relies on.
    queries.clear();
    listModel.clear();
    // The sources are read under the book lock, which is released even if a source throws.
    model.getLock();
    try
    {
      DataSourceCollection sources = model.getDataSourceCollection();
      Source[] all = sources.get();
      for( int i = 0; i < all.length; i++ )
      {
        DataQuery[] sourceQueries = all[i].getDataQueryCollection().get();
        for( int j = 0; j < sourceQueries.length; j++ )
        {
          // options is a bit set. With ROW_QUERIES set, a query whose result type fails isH4 is
          // left out.
          if( ( options & ROW_QUERIES ) != 0 && !sourceQueries[j].getResultType().isH4() )
            continue;
          queries.add( sourceQueries[j] );
          listModel.addElement( all[i].getName() + ": " + sourceQueries[j].getName() );
        }
      }
    }
    finally
    {
      model.releaseLock();
    }
    // Matching uses equals. A chosen query that is no longer listed clears the list selection, but
    // selected keeps it until commitSelection.
    int index = queries.indexOf( selected );
    if( index >= 0 )
    {
      list.setSelectedIndex( index );
      list.ensureIndexIsVisible( index );
    }
    else
      list.clearSelection();
  }

  /**
   * The query selected in the list becomes the choice (none when nothing is selected).
   */
  public void commitSelection()
  {
    int index = list.getSelectedIndex();
    // With nothing selected, the choice becomes null.
    selected = index < 0 ? null : (DataQuery) queries.get( index );
  }

  public DataQuery getSelectedQuery()
  {
    return selected;
  }

  public boolean hasSelection()
  {
    // Reads the list, not the committed choice, so before commitSelection the two can differ.
    return list.getSelectedIndex() >= 0;
  }
}
